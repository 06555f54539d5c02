/*
 * Reads and writes single string, boolean and integer settings by key through AppController's
 * instance. The static type of the default or value argument picks the overload. Reading a key
 * with a different type than it was stored with makes SharedPreferences throw ClassCastException.
 */
package pl.sysazo.Common;

import android.content.SharedPreferences;

import pl.sysazo.AppController;

import static android.content.Context.MODE_PRIVATE;

/**
 * All settings live in the "SysaZoSettings" file, and every write commits synchronously.
 */
public class SharedPrefHelper {

    public static String getSettingValue(String keyName, String defaultValue) {
        SharedPreferences prefs = AppController.getInstance().getSharedPreferences("SysaZoSettings", MODE_PRIVATE);
        return prefs.getString(keyName, defaultValue);
    }

    public static void setSettingValue(String keyName, String value) {
        AppController.getInstance().getSharedPreferences("SysaZoSettings", MODE_PRIVATE).edit().putString(keyName, value).commit();
    }

    /**
     * A null Boolean default is unboxed by getBoolean and throws NullPointerException.
     */
    public static Boolean getSettingValue(String keyName, Boolean defaultValue) {
        SharedPreferences prefs = AppController.getInstance().getSharedPreferences("SysaZoSettings", MODE_PRIVATE);
        return prefs.getBoolean(keyName, defaultValue);
    }

    /**
     * A null Integer default is unboxed by getInt and throws NullPointerException.
     */
    public static Integer getSettingValue(String keyName, Integer defaultValue) {
        SharedPreferences prefs = AppController.getInstance().getSharedPreferences("SysaZoSettings", MODE_PRIVATE);
        return prefs.getInt(keyName, defaultValue);
    }

    /**
     * A null value is unboxed and throws before anything is written; the same holds for the
     * Integer setter.
     */
    public static void setSettingValue(String keyName, Boolean value) {
        AppController.getInstance().getSharedPreferences("SysaZoSettings", MODE_PRIVATE).edit().putBoolean(keyName, value).commit();
    }

    public static void setSettingValue(String keyName, Integer value) {
        AppController.getInstance().getSharedPreferences("SysaZoSettings", MODE_PRIVATE).edit().putInt(keyName, value).commit();
    }
}
