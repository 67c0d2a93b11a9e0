/*
 * Sets up app-wide services when the process starts and exposes the application object through
 * static accessors. onCreate stores the instance first, then runs initServices and logs a launch
 * event, but only in the main process or when the process name cannot be found. initServices
 * starts crash reporting and the Samsung clipboard hook, then fires two asynchronous fetches whose
 * JSON results are cached in Prefs, and then initialises NetworkClient and AppInitializer.
 * getTracker builds the analytics tracker lazily, on first use, under double-checked locking.
 */
package com.velvitra.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.baidu.crabsdk.CrabSDK;
import com.camera.muscle.photo.editor.R;
import com.velvitra.analytics.Analytics;
import com.velvitra.core.init.AppInitializer;
import com.velvitra.network.ApiClient;
import com.velvitra.network.download.NetworkClient;
import com.velvitra.network.entity.ApkEntity;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.Prefs;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Method;
import java.util.List;

public class VelviTraApp extends Application {

    /**
     * volatile, so the unlocked null check in getTracker never sees a tracker that is only partly
     * built.
     */
    private volatile Tracker tracker;
    /**
     * Filled in by onCreate; getAppContext and getInstance return null if they are called before
     * that.
     */
    private static Application instance;
    public static int initCount = 0;

    public static Context getAppContext(){
        return instance;
    }

    /**
     * Always returns true, so the fetches and network setup in initServices always run.
     */
    public static boolean isFeatureEnabled() {
        return true;
    }


    /**
     * Both failure callbacks are empty and an HTTP error has no body, so a failed fetch writes
     * nothing and the JSON stored earlier under each Prefs key stays in place.
     */
    private void initServices() {
        initCrashReporting();
        initSamsungClipboard();
        if (isFeatureEnabled()) {
            // enqueue returns at once, so onCreate never waits for the network, and the two
            // fetches can finish in either order.
            ApiClient.getInstance().getStickerCategories().enqueue(new Callback<List<StickerCategoryEntity>>() {
                @Override
                public void onResponse(Call<List<StickerCategoryEntity>> call, Response<List<StickerCategoryEntity>> response) {
                    List<StickerCategoryEntity> stickerCategories = response.body();
                    if (stickerCategories == null) return;
                    // The list is stored as JSON text because Prefs holds strings; readers must
                    // parse it back from key_sticker_category.
                    String json = ApiClient.getInstance().toJson(stickerCategories);
                    Prefs.put("key_sticker_category", json);
                }

                @Override
                public void onFailure(Call<List<StickerCategoryEntity>> call, Throwable t) {
                }
            });
            ApiClient.getInstance().getStickerStore().enqueue(new Callback<List<ApkEntity>>() {
                @Override
                public void onResponse(Call<List<ApkEntity>> call, Response<List<ApkEntity>> response) {
                    List<ApkEntity> apks = response.body();
                    if (apks == null) return;
                    String json = ApiClient.getInstance().toJson(apks);
                    Prefs.put("key_sticker_store", json);
                }

                @Override
                public void onFailure(Call<List<ApkEntity>> call, Throwable t) {
                }
            });

            NetworkClient.getInstance();
            AppInitializer.init(getApplicationContext());
        }
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so that code running during start-up can already reach the
        // context through getAppContext.
        instance = this;
        super.onCreate();

        // only initialise in the main process
        String processName = getProcessName(getApplicationContext());
        // A null name means the lookup failed, and it is treated as the main process. A secondary
        // process such as "pkg:remote" differs from the package "pkg", so it skips all set-up.
        if (processName == null || processName.equals(getPackageName())) {
            initServices();
            Analytics.logEvent("Operation", "Action_App_Launch");
        }
    }

    /**
     * Finds this process's name by matching its own pid against the running-process list; returns
     * null when the list is null or no entry matches.
     */
    private String getProcessName(Context context) {

        int myPid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfo
                = am.getRunningAppProcesses();
        if (processInfo != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : processInfo) {
                if (appProcess.pid == myPid) {
                    return appProcess.processName;
                }
            }
        }

        return null;
    }
    
    private void initCrashReporting() {
        Context context = getApplicationContext();
        CrabSDK.init(this, "YOUR_CRAB_APP_KEY");
        // Tags crash reports with the app's version name under the key "revision".
        CrabSDK.setUsersCustomKV("revision", AppUtils.getVersionName(context));
    }
    
    private void initSamsungClipboard() {
        String manufacturer = Build.MANUFACTURER;
        // The check ignores case, so any casing of the manufacturer name matches; other brands
        // skip the reflection entirely.
        if ("samsung".equalsIgnoreCase(manufacturer)) {
            try {
                // Calls a hidden static getInstance(Context) through reflection. A missing class
                // or method, or a failed call, is caught and only printed, so start-up carries on.
                Class<?> clipboardUIManagerClass
                        = Class.forName("android.sec.clipboard.ClipboardUIManager");
                Method method = clipboardUIManagerClass.getDeclaredMethod(
                        "getInstance", Context.class);
                method.setAccessible(true);
                method.invoke(null, VelviTraApp.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static VelviTraApp getInstance() {
        return (VelviTraApp) instance;
    }

    /**
     * The first caller builds the tracker, with local dispatch every 10 seconds and automatic
     * activity tracking; every later call returns the same object.
     */
    public Tracker getTracker() {
        if (tracker == null) {
            synchronized (VelviTraApp.class){
                // Checked again inside the lock, because a second thread may have built the
                // tracker while this one waited.
                if (tracker == null) {
                    GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
                    analytics.setLocalDispatchPeriod(10);
                    tracker = analytics.newTracker(R.xml.global_tracker);
                    tracker.enableAutoActivityTracking(true);
                }
            }
        }

        return tracker;
    }
}
