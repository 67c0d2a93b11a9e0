package com.velvitra.frame;

import java.util.ArrayDeque;

/**
 * Hands out frame buffers of one size. A released buffer goes back to the pool and is handed out
 * again, so new buffers are allocated only while all earlier ones are still held.
 */
public class BufferPool {
    private final int bytes;
    private final ArrayDeque<FrameData> free = new ArrayDeque<>();

    public BufferPool(int bytes) {
        this.bytes = bytes;
    }

    public synchronized FrameData obtain() {
        FrameData frame = free.poll();
        return frame != null ? frame : new FrameData(this, new byte[bytes]);
    }

    synchronized void recycle(FrameData frame) {
        free.push(frame);
    }
}
