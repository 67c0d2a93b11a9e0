/*
 * Sends analytics hits through the tracker that VelviTraApp.getInstance().getTracker() returns.
 * logEvent builds an event hit from category, action and an optional label. logScreen sets the
 * tracker's screen name and sends a screen-view hit. logScreenEvent sets the screen name and then
 * sends an event hit whose category is the screen and whose action is the label.
 */
package com.velvitra.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velvitra.app.VelviTraApp;

/** Sends events and screen views through the app's tracker. */
public class Analytics {
    public static void logEvent(String category, String action) {
        logEvent(category, action, null);
    }

    public static void logEvent(String category, String action, String label) {
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder().setCategory(category).setAction(action);
        // A null label leaves the label unset, which is why the two-argument overload passes null.
        if (label != null) {
            event.setLabel(label);
        }
        tracker().send(event.build());
    }

    public static void logScreen(String screen) {
        Tracker tracker = tracker();
        tracker.setScreenName(screen);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /** A screen view labelled with how the screen was reached. */
    public static void logScreenEvent(String screen, String label) {
        Tracker tracker = tracker();
        // The screen name stays set on the shared tracker, so later hits sent through it carry
        // this screen.
        tracker.setScreenName(screen);
        tracker.send(new HitBuilders.EventBuilder().setCategory(screen).setAction(label).build());
    }

    private static Tracker tracker() {
        return VelviTraApp.getInstance().getTracker();
    }
}
