/*
 * Converts dp to pixels and reports the screen's pixel size, each call reading the display metrics
 * anew from the app context.
 */
package com.velvitra.utils;

import android.util.DisplayMetrics;

import com.velvitra.app.VelviTraApp;

public class DensityUtils {
    private static DisplayMetrics metrics() {
        return VelviTraApp.getAppContext().getResources().getDisplayMetrics();
    }

    /** dp to px, rounded to the nearest pixel. */
    public static int dpToPx(float dp) {
        // At density 2.75, 10 dp gives 27.5, which rounds up to 28.
        return Math.round(dp * metrics().density);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}
