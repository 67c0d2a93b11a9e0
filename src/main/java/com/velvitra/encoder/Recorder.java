package com.velvitra.encoder;

import android.media.MediaCodec;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One encoder track of a {@link VideoRecorder}. It runs on its own thread: it sets its MediaCodec
 * up, feeds it until stopped, then drains it to the end of stream into the recorder's muxer, so
 * nothing waits for a codec on the caller's thread.
 */
public abstract class Recorder implements Runnable {
    private static final String TAG = "Recorder";
    private static final long TIMEOUT_US = 10000;

    public interface RecorderListener {
        void onRecorderStarted(Recorder recorder);

        void onRecorderStopped(Recorder recorder);
    }

    protected final VideoRecorder recorder;
    private final RecorderListener listener;
    protected MediaCodec codec;
    protected volatile boolean stopRequested;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private int trackIndex = -1;

    Recorder(VideoRecorder recorder, RecorderListener listener) {
        this.recorder = recorder;
        this.listener = listener;
        recorder.addRecorder(this);
    }

    void start() {
        new Thread(this, getClass().getSimpleName()).start();
    }

    void stop() {
        stopRequested = true;
    }

    @Override
    public void run() {
        boolean started = false;
        try {
            prepare();
            started = true;
            listener.onRecorderStarted(this);
            record();
        } catch (Exception e) {
            Log.e(TAG, "recording failed", e);
        } finally {
            if (started) {
                listener.onRecorderStopped(this);
            }
            release();
            recorder.recorderFinished(trackIndex >= 0);
        }
    }

    /** Creates and starts the codec (and its source); runs on this recorder's thread. */
    protected abstract void prepare() throws IOException;

    /** Feeds the codec until {@link #stopRequested}, then ends its stream and drains it. */
    protected abstract void record() throws Exception;

    protected void release() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (RuntimeException ignored) {
            }
            codec.release();
            codec = null;
        }
    }

    /**
     * Moves the codec's output into the muxer: until the codec has nothing more for now, or with
     * endOfStream until it reports the end of the stream (or stays silent for a second).
     */
    protected void drain(boolean endOfStream) {
        int idle = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++idle > 100) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                trackIndex = recorder.addTrack(codec.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0; // already in the track's format
                }
                if (bufferInfo.size > 0 && trackIndex >= 0) {
                    recorder.writeSampleData(trackIndex, data, bufferInfo);
                }
                codec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }
}
