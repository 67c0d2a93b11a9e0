/*
 * Drives a periodic callback from one background thread. start creates the thread unless one is
 * running. Each loop calls the listener and sleeps the rest of the interval. stop interrupts the
 * thread and forgets it.
 */
package com.velvitra.camera;

/**
 * Calls its listener at a set rate on a background thread, from start() until stop().
 */
public class FrameTicker {
    private final FrameListener listener;
    /**
     * The field is volatile because setFrameRate writes it from another thread while the loop
     * reads it. The default is 1000/15 = 66 ms.
     */
    private volatile long intervalMillis = 1000 / 15;
    private Thread thread;

    public FrameTicker(FrameListener listener) {
        this.listener = listener;
    }

    public void setFrameRate(int fps) {
        // fps must be above zero. Integer division makes 30 fps 33 ms.
        intervalMillis = 1000 / fps;
    }

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new Thread("FrameTicker") {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    long start = System.currentTimeMillis();
                    listener.onRenderTick(FrameTicker.this);
                    // Time spent in the listener comes off the wait: with a 66 ms interval and a
                    // 20 ms tick, it sleeps 46 ms. A tick that runs over still sleeps 1 ms.
                    long wait = intervalMillis - (System.currentTimeMillis() - start);
                    try {
                        Thread.sleep(Math.max(wait, 1));
                    } catch (InterruptedException e) {
                        // An interrupt during the sleep ends the thread, and one during the tick
                        // ends it at the next check.
                        return;
                    }
                }
            }
        };
        thread.start();
    }

    public synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    public void release() {
        stop();
    }

    public interface FrameListener {
        void onRenderTick(FrameTicker ticker);
    }
}
