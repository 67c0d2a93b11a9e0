// Stand-in for the ad service's AdListener (the real ad SDK is not available).
package com.velvitra.ad.core;

public interface AdListener {
    void onAdLoaded(NativeAd ad);

    void onAdClicked(NativeAd ad);

    void onAdFailed(NativeAd ad, AdError error);
}
