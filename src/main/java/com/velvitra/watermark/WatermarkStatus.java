package com.velvitra.watermark;

import com.velvitra.utils.Prefs;

/**
 * The stored ad-free state, which spares photos the watermark. Nothing in the app grants it.
 */
public class WatermarkStatus {
    public static final String KEY_AD_FREE = "pref_ad_free";

    public static boolean isAdFree() {
        return Prefs.get(KEY_AD_FREE, false);
    }
}
