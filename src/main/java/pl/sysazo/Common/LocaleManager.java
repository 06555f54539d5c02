package pl.sysazo.Common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Keeps the chosen language code ("pl", "en", "uk") in its own preferences file, read through the
 * given Context, because AppController.attachBaseContext calls it before the app instance exists.
 */
public class LocaleManager {

    private static final String LANGUAGE_KEY = "language_key";

    public static Context setLocale(Context c) {
        return updateResources(c, getLanguagePref(c));
    }

    public static Context setNewLocale(Context c, String language) {
        c.getSharedPreferences("LocaleSettings", Context.MODE_PRIVATE).edit().putString(LANGUAGE_KEY, language).commit();
        return updateResources(c, language);
    }

    /**
     * Never null: "pl" until a language has been chosen.
     */
    public static String getLanguagePref(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("LocaleSettings", Context.MODE_PRIVATE);
        return prefs.getString(LANGUAGE_KEY, "pl");
    }

    /**
     * The language's name in that language, e.g. "polski" for "pl".
     */
    public static String getLocaleName(String code) {
        Locale locale = new Locale(code);
        return locale.getDisplayLanguage(locale);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        // Also updated in place, for callers such as onConfigurationChanged that ignore the result.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
