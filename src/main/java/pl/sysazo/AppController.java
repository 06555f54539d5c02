/*
 * Application subclass that serves as the process-wide hub: onCreate creates the notification
 * channel, publishes the instance for static access, registers a connectivity receiver and applies
 * the saved night mode. It lazily builds one Volley request queue and image loader, and keeps a
 * feature-flag list and a session token in memory only. Profiles, offline codes, activation state
 * and ids are persisted as strings or flags through SharedPrefHelper keys, and
 * unregisterApplicationFinalize blanks them. Static helpers that read mInstance need onCreate to
 * have run, and CheckSystemIsNightModeActive needs setContext to have been called first.
 */
package pl.sysazo;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import pl.sysazo.Common.GsonUtil;
import pl.sysazo.Common.LocaleManager;
import pl.sysazo.Common.LruBitmapCache;
import pl.sysazo.Common.SharedPrefHelper;
import pl.sysazo.Models.Codes;
import pl.sysazo.Models.CustomerInfo;
import pl.sysazo.Models.Enabled;
import pl.sysazo.Models.GoogleSessionTokenModel;
import pl.sysazo.Models.Package;
import pl.sysazo.Receivers.ConnectionReceiver;

public class AppController extends Application {

    public static final String TAG = "AppController";
    /**
     * Assigned in onCreate; GetAppVersion and GetAppLanguage dereference it, so they cannot be
     * used before that.
     */
    private static AppController mInstance;
    /**
     * Set only through setContext and read by CheckSystemIsNightModeActive; stays null until
     * something calls setContext.
     */
    private static Context mContext;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    /**
     * Null until setEnabled is called; both lookups below treat a null list as having no entries.
     */
    private List<Enabled> mEnabled;
    /**
     * Held only in memory, so it is lost when the process ends, unlike the values kept in shared
     * preferences.
     */
    private GoogleSessionTokenModel mToken = null;

    /**
     * Returns null if called before onCreate has stored the instance.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }



    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
        mInstance = this;
        // One receiver for the app's lifetime hands connectivity changes to the listener that
        // setConnectionListener keeps.
        registerReceiver(new ConnectionReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // GetAppDisplayMode turns the stored int into a String, so it is parsed back here; with
        // nothing stored it yields MODE_NIGHT_FOLLOW_SYSTEM.
        int mode = Integer.parseInt(GetAppDisplayMode());
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the saved locale before the Application starts using it for
        // resources.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the saved locale again after each configuration change.
        LocaleManager.setLocale(this);
    }

    private void createNotificationChannel() {
        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Anything posting notifications to this channel must use this same id; running this
            // on every start is harmless because re-creating an existing channel only updates its
            // name and description.
            NotificationChannel channel = new NotificationChannel("sysazo_chanel_1", name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Built lazily on first use from the application context, so the queue holds no reference to
     * an activity.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        // Makes sure mRequestQueue is non-null, because the ImageLoader below reads the field
        // directly rather than calling the getter.
        getRequestQueue();
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(this.mRequestQueue, new LruBitmapCache());
        }
        return this.mImageLoader;
    }


    public void setEnabled(List<Enabled> enabled) {
        this.mEnabled = enabled;
    }

    /**
     * Linear scan that returns the first entry whose name matches; null when the list is unset or
     * nothing matches.
     */
    public Enabled getEnabledByName(String name){
       if (mEnabled == null) return null;

       for(int i=0; i < mEnabled.size(); i++){
           if(mEnabled.get(i).getName().equals(name)) {
               return  mEnabled.get(i);
           }
       }
        return null;
    }

    /**
     * Returns the first matching entry's status, or 0 when the list is unset or the name is
     * absent, so a missing flag reads the same as status 0.
     */
    public Integer getEnabledStatusByName(String name){
        Integer status = 0;
        if (mEnabled == null) return status;

        for(int i=0; i < mEnabled.size(); i++){
            if(mEnabled.get(i).getName().equals(name)) {
                status = mEnabled.get(i).getStatus();
                break;
            }
        }

        return status;
    }

    public void setToken(String token){
        this.mToken = new GoogleSessionTokenModel(token);
    }

    /**
     * Returns an empty string rather than null when no token has been set.
     */
    public String getToken(){
       return this.mToken != null ? mToken.GetToken() : "";
    }

    /**
     * The preference holds a whole CustomerInfo as JSON; a missing or blank value (including after
     * unregistering) yields null, otherwise only its profile part is returned.
     */
    public Package getCurrentProfile() {
        String profile = SharedPrefHelper.getSettingValue("mProfile", "");
        if (empty(profile))
            return null;

        CustomerInfo customerInfo = GsonUtil.fromJson(profile, new TypeToken<CustomerInfo>() {
        }.getType());
        return customerInfo.getProfile();
    }
    /**
     * True for null, "" or whitespace-only input such as "  ".
     */
    public static boolean empty( final String s ) {
        // Null-safe, short-circuit evaluation.
        return s == null || s.trim().isEmpty();
    }
    /**
     * Stores the whole CustomerInfo, and getCurrentProfile later reads only its profile back out.
     */
    public void setCurentProfile(CustomerInfo p) {
        SharedPrefHelper.setSettingValue("mProfile", GsonUtil.toJson(p));
    }

    /**
     * Kept as the raw JSON list of CustomerInfo; getProfiles parses it on every call.
     */
    public void setProfiles(String packagesJson){
        SharedPrefHelper.setSettingValue("mPackagesJson", packagesJson);
    }

    /**
     * Null when nothing has been stored or after unregistering has set the key to "".
     */
    public List<CustomerInfo> getProfiles() {
        String json = SharedPrefHelper.getSettingValue("mPackagesJson", "");
        if(json !=null && !json.isEmpty()) {
            return GsonUtil.fromJson(json, new TypeToken<List<CustomerInfo>>() {
            }.getType());
        }

        return null;
    }

    /**
     * Returns an empty list, never null, and keeps only the first Package for each numeric id,
     * marked as selected when it matches the current profile.
     */
    public List<Package> getProfilesDistinct(){
        List<Package> result=new ArrayList<>();
        Package currentPackage = getCurrentProfile();
        List<CustomerInfo> packages = getProfiles();//get all data from shared prefs
        List<Integer> ids = new ArrayList<>();

        if(packages  == null) return result;

        for(int i=0;i<packages.size(); i++) {
            Package packageItem = packages.get(i).getProfile();
            // Ids are compared as strings here, and the selected flag is set before the duplicate
            // check, so a duplicate that is later dropped may also be marked.
            if(currentPackage!=null && currentPackage.getId().equals(packageItem.getId())){
                packageItem.setSelected(true);
            }
            packageItem.setThumbnailUrl(packageItem.getThumbnailUrl().replaceFirst("^http:","https:"));

            // Ids are parsed as ints, so "7" and "007" count as the same package and a non-numeric
            // id throws NumberFormatException; with ids 5, 7, 5 the result holds 5 and 7.
            if (!ids.contains(Integer.parseInt(packageItem.getId()))) {
                result.add(packageItem);
                ids.add(Integer.parseInt(packageItem.getId()));
            }
        }

        return result;
    }

    /**
     * Stored as the raw JSON string; getCodesOffLine parses it back into a list.
     */
    public void setCodesOffLine(String codes){
        SharedPrefHelper.setSettingValue("codes-offline", codes);
    }

    /**
     * Null when nothing has been stored or after unregistering has set the key to "".
     */
    public List<Codes> getCodesOffLine(){
        String json = SharedPrefHelper.getSettingValue("codes-offline", "");
        if(json != null && !json.isEmpty()){
            return GsonUtil.fromJson(json, new TypeToken<List<Codes>>(){}.getType());
        }
        return null;
    }

    public void setActivatedStatus(){
        SharedPrefHelper.setSettingValue("isActivated", true);
    }

    /**
     * Defaults to false until setActivatedStatus has been called.
     */
    public boolean getActivatedStatus(){
        return SharedPrefHelper.getSettingValue("isActivated", false);
    }

    /**
     * Writes empty or false values instead of removing keys, and the getters treat these as
     * absent; DeviceID and MODE_NIGHT are not touched, so the device id survives unregistering.
     */
    public void unregisterApplicationFinalize(){
        SharedPrefHelper.setSettingValue("mPhoneNumber", "");
        SharedPrefHelper.setSettingValue("isActivated", false);
        SharedPrefHelper.setSettingValue("codes-offline", "");
        SharedPrefHelper.setSettingValue("mProfile", "");
        SharedPrefHelper.setSettingValue("mPackagesJson", "");
        SharedPrefHelper.setSettingValue("AppId", "");
    }

    /**
     * Falls back to an empty string if the package lookup fails.
     */
    public static String GetAppVersion(){
        PackageInfo pInfo;
        try {
            pInfo = mInstance.getPackageManager().getPackageInfo(mInstance.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A new UUID is generated on every call but saved only when none is stored yet, so the first
     * value is returned from then on until the app data is cleared.
     */
    public static String GetDeviceID(){
        String deviceId = UUID.randomUUID().toString();
        if(SharedPrefHelper.getSettingValue("DeviceID","").isEmpty()){
            SharedPrefHelper.setSettingValue("DeviceID", deviceId);
        }else {
            deviceId = SharedPrefHelper.getSettingValue("DeviceID",deviceId);
        }
        return deviceId;
    }

    /**
     * Empty string if no id has been set yet or after unregistering.
     */
    public static String GetAppId(){
        return SharedPrefHelper.getSettingValue("AppId","");
    }

    public static void SetAppId(String appId){
        SharedPrefHelper.setSettingValue("AppId",appId);
    }

    public static String GetAppLanguage(){
        return LocaleManager.getLanguagePref(mInstance);
    }

    /**
     * MODE_NIGHT is stored as an int; the String form is what onCreate parses.
     */
    public static String GetAppDisplayMode(){
        return String.valueOf(SharedPrefHelper.getSettingValue("MODE_NIGHT",AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM));
    }

    public boolean IsNightModeActive(){
       // The stored value uses AppCompatDelegate mode constants, not UiModeManager ones.
       int mode = SharedPrefHelper.getSettingValue("MODE_NIGHT",AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

       if(mode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            return CheckSystemIsNightModeActive();

        // Any other stored mode counts as day.
        return mode == AppCompatDelegate.MODE_NIGHT_YES ? true : false;
    }

    /**
     * Reads mContext, so setContext must have been called first. YES and NO are answered directly,
     * a custom schedule is checked against the current time, and any other mode, such as
     * automatic, counts as day.
     */
    public static boolean CheckSystemIsNightModeActive(){
        UiModeManager uiModeManager = (UiModeManager) getContext().getSystemService(Context.UI_MODE_SERVICE);
        int mode = uiModeManager.getNightMode();

        if(mode == UiModeManager.MODE_NIGHT_YES) return true;
        if(mode == UiModeManager.MODE_NIGHT_NO) return false;

        boolean isNight = false;

        if (mode == UiModeManager.MODE_NIGHT_CUSTOM)
        {
            // Below API 30 the custom window cannot be read, so a custom schedule is assumed to
            // mean night.
            isNight = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                LocalTime start = uiModeManager.getCustomNightModeStart();
                LocalTime end = uiModeManager.getCustomNightModeEnd();
                // For a window from 22:00 to 06:00, 23:00 and 05:00 count as night and 12:00 does
                // not; for 08:00 to 20:00, only times in that range count.
                LocalTime now = LocalTime.now();
                // The custom night window may span midnight
                if (start.isAfter(end))
                    isNight = !now.isBefore(start) || now.isBefore(end);
                else
                    isNight = !now.isBefore(start) && now.isBefore(end);
            }
        }

        return isNight;
    }

    /**
     * Stored in a static field of ConnectionReceiver, so each call replaces the previous listener
     * and only one is notified at a time.
     */
    public void setConnectionListener(ConnectionReceiver.ConnectionReceiverListener listener) {
        ConnectionReceiver.connectionReceiverListener = listener;
    }

    /**
     * Needs an Activity context, because the dialog needs a window; the positive button opens the
     * system settings screen and the negative one just closes the dialog.
     */
    public static  void showAlertOffline(final Context ctx){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.text_error).setMessage(R.string.text_no_internet).setCancelable(true).setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        ctx.startActivity(intent);
                        dialog.cancel();

                    }
                }).setNegativeButton("Anuluj",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showAlert(final Context context, String tittle, String message){

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        // Not cancelable, so the dialog closes only through its single button.
        builder.setTitle(tittle).setMessage(message).setCancelable(false).setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    public static  void updateApplication(Context context){
        String pn =  context.getApplicationContext().getPackageName();
        try {
            // Tries the store app's market link first; if no app handles it, the catch opens the
            // same page as a web URL.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pn)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pn)));
        }
    }

    /**
     * Null until setContext has been called.
     */
    public static Context getContext() {
        return mContext;
    }

    public static void setContext(Context mContext) {
        AppController.mContext = mContext;
    }

    public boolean isShowGoogleMap(){
     // True only when the flag's status is exactly 1; a missing flag gives 0 and so false.
     return    getInstance().getEnabledStatusByName("map-google-new") == 1 ? true : false;
    }

    public boolean showLogoOnQRCode(){
        // Same rule as isShowGoogleMap: a status of 1 enables it, and anything else, including a
        // missing flag, disables it.
        return getInstance().getEnabledStatusByName("qr-logo") ==1 ? true : false;
    }
}
