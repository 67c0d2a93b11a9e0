// Stand-in for the ad service's AdError (the real ad SDK is not available).
package com.velvitra.ad.core;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError: " + message;
    }
}
