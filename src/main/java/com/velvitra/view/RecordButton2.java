/*
 * Draws a circular shutter and turns touches into three listener calls: a photo on a quick tap,
 * the start of recording once a press outlasts the system long-press timeout, and a stop with the
 * elapsed milliseconds when that press ends. A runnable posted with a delay on touch down decides
 * between the two cases, and lifting before it fires cancels it.
 */
package com.velvitra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The shutter: a tap reports a photo; a press held past the long-press timeout starts a recording
 * that stops, with its length in ms, when the finger lifts.
 */
public class RecordButton2 extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecordListener.RecordStateListener listener;
    private boolean recording;
    /**
     * Uptime at the start of recording; uptime does not move with changes to the wall clock.
     */
    private long recordStart;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            recording = true;
            recordStart = SystemClock.uptimeMillis();
            invalidate();
            if (listener != null) {
                listener.startRecording();
            }
        }
    };

    public RecordButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(RecordListener.RecordStateListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Runs longPress after the platform's long-press delay unless the press ends
                // first.
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancels a pending start so that a quick tap never begins recording.
                removeCallbacks(longPress);
                if (recording) {
                    recording = false;
                    invalidate();
                    if (listener != null) {
                        // Duration is the uptime difference; e.g. a start at 10000 and a release
                        // at 13250 report 3250.
                        listener.onRecordStopped((int) (SystemClock.uptimeMillis() - recordStart));
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                    // A cancelled gesture that never reached recording reports nothing.
                    listener.onPhotoTaken();
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view after DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        paint.setColor(Color.GRAY);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(recording ? Color.RED : Color.LTGRAY);
        // While recording, the inner disc shrinks to half the radius and turns red; otherwise it
        // is light gray at 80%.
        canvas.drawCircle(cx, cy, r * (recording ? 0.5f : 0.8f), paint);
    }
}
