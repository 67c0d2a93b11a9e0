// Stand-in for the ad service's NativeAd (the real ad SDK is not available): every load ends in
// onAdFailed with "no fill", posted on the main thread; it never has content.
package com.velvitra.ad.core;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NativeAd {
    private AdListener listener;
    private boolean destroyed;

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onAdFailed(NativeAd.this, new AdError("no fill"));
                }
            }
        });
    }

    public void preload() {
        load();
    }

    /** Shows the ad, loading it first (HomeActivity shows ads it never loaded); ends as load() does. */
    public void show() {
        load();
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    public void recordImpression() {
    }

    public String getImageUrl() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public void registerView(View view) {
    }
}
