package com.velvitra.frame;

/**
 * One preview frame (NV21 bytes) held out of its BufferPool until release().
 */
public class FrameData {
    private final BufferPool pool;
    private final byte[] data;

    FrameData(BufferPool pool, byte[] data) {
        this.pool = pool;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void release() {
        pool.recycle(this);
    }
}
