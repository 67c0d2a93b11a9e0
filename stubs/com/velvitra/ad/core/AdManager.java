// Stand-in for the ad service's AdManager (the real ad SDK is not available): hands out native ads
// that never fill.
package com.velvitra.ad.core;

public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public NativeAd loadAd(int placementId) {
        return new NativeAd();
    }
}
