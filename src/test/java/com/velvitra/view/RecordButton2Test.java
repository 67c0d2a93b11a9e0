package com.velvitra.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordButton2Test {
    private final StringBuilder calls = new StringBuilder();
    private int duration;

    private RecordButton2 button() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordButton2 button = new RecordButton2(activity, null);
        activity.setContentView(button);
        button.setListener(new RecordListener.RecordStateListener() {
            @Override
            public void startRecording() {
                calls.append("start ");
            }

            @Override
            public void onRecordStopped(int durationMs) {
                duration = durationMs;
                calls.append("stop ");
            }

            @Override
            public void onPhotoTaken() {
                calls.append("photo ");
            }
        });
        return button;
    }

    private static void touch(RecordButton2 button, int action) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void tapTakesPhoto() {
        RecordButton2 button = button();
        touch(button, MotionEvent.ACTION_DOWN);
        idle(100);
        touch(button, MotionEvent.ACTION_UP);
        idle(ViewConfiguration.getLongPressTimeout() * 2);
        assertEquals("photo ", calls.toString());
    }

    @Test
    public void longPressRecordsUntilRelease() {
        RecordButton2 button = button();
        touch(button, MotionEvent.ACTION_DOWN);
        idle(ViewConfiguration.getLongPressTimeout() + 10);
        assertEquals("start ", calls.toString());
        idle(2000);
        touch(button, MotionEvent.ACTION_UP);
        assertEquals("start stop ", calls.toString());
        assertTrue(duration >= 2000 && duration < 2100);
    }
}
