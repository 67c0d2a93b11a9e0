/*
 * Encodes H.264 video from frames drawn into a codec-made input surface. prepare configures and
 * starts the codec and exposes the surface. record drains output until the inherited stop flag is
 * set, then ends the stream. release frees the surface after the parent's cleanup.
 */
package com.velvitra.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

/**
 * H.264 track fed through its input surface: the preview draws each new camera frame into it
 * while this encoder is set on the view (between onRecorderStarted and onRecorderStopped).
 */
public class VideoEncoder extends Recorder {
    private static final String MIME = "video/avc";
    private final int width;
    private final int height;
    private volatile Surface inputSurface;

    public VideoEncoder(VideoRecorder recorder, RecorderListener listener, int width, int height) {
        super(recorder, listener);
        // Clearing the lowest bit rounds odd sizes down, e.g. 641 becomes 640, and leaves even
        // sizes unchanged.
        this.width = width & ~1; // encoders want even sizes
        this.height = height & ~1;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    @Override
    protected void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // About four bits per pixel per second: 1280 x 720 gives 3,686,400 bits/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MIME);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec allows creating the input surface only after configure and before start.
        inputSurface = codec.createInputSurface();
        codec.start();
    }

    @Override
    protected void record() {
        while (!stopRequested) {
            drain(false);
        }
        // End of stream is signalled on the codec itself, since surface input has no input buffers
        // to flag.
        codec.signalEndOfInputStream();
        drain(true);
    }

    @Override
    protected void release() {
        super.release();
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }
}
