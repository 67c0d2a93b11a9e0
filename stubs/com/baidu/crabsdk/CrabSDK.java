// Stand-in for Baidu CrabSDK (crash reporting; not on Maven Central): keeps the custom key-values
// and logs an uncaught crash with them before the default handler runs.
package com.baidu.crabsdk;

import android.app.Application;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CrabSDK {
    private static final Map<String, String> customKV = new ConcurrentHashMap<>();
    private static String appKey;

    public static synchronized void init(Application application, String key) {
        if (appKey != null) {
            appKey = key;
            return;
        }
        appKey = key;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                Log.e("CrabSDK", "crash (app " + appKey + ", " + customKV + ")", error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }

    public static void setUsersCustomKV(String key, String value) {
        customKV.put(key, value);
    }
}
