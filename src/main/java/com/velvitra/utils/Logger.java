/*
 * Sends a message to the platform log at debug level under the given tag.
 */
package com.velvitra.utils;

import android.util.Log;

public class Logger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
