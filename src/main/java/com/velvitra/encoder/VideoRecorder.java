package com.velvitra.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.velvitra.app.AppDirs;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Muxes the tracks of its attached encoders into one .mp4 in the album folder. The muxer starts
 * once every encoder that runs has added its track, and stops when the last one finishes.
 */
public class VideoRecorder {
    private static final String TAG = "VideoRecorder";
    private final List<Recorder> recorders = new ArrayList<>();
    private final String outputPath;
    private MediaMuxer muxer;
    private int expectedTracks;
    private int addedTracks;
    private int running;
    private boolean muxerStarted;

    public VideoRecorder() {
        outputPath = AppDirs.getSaveDir() + "/" + System.currentTimeMillis() + ".mp4";
    }

    void addRecorder(Recorder recorder) {
        recorders.add(recorder);
    }

    public void prepare() throws IOException {
        File dir = new File(outputPath).getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Can't create " + dir);
        }
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        expectedTracks = recorders.size();
    }

    public synchronized void start() {
        running = recorders.size();
        for (Recorder recorder : recorders) {
            recorder.start();
        }
    }

    public void stop() {
        for (Recorder recorder : recorders) {
            recorder.stop();
        }
    }

    /** Stops the encoders; the muxer is released when the last of them has finished. */
    public synchronized void release() {
        stop();
        if (running == 0 && muxer != null) {
            muxer.release();
            muxer = null;
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    synchronized int addTrack(MediaFormat format) {
        int track = muxer.addTrack(format);
        addedTracks++;
        startIfReady();
        return track;
    }

    private void startIfReady() {
        if (!muxerStarted && addedTracks > 0 && addedTracks == expectedTracks) {
            muxer.start();
            muxerStarted = true;
            notifyAll();
        }
    }

    /** Waits up to a second for the other tracks before the muxer starts; drops the sample after that. */
    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        for (int i = 0; i < 20 && !muxerStarted && muxer != null; i++) {
            try {
                wait(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        if (muxerStarted && muxer != null) {
            muxer.writeSampleData(track, data, info);
        }
    }

    /** An encoder's thread has ended, with or without having added its track. */
    synchronized void recorderFinished(boolean addedTrack) {
        if (!addedTrack) {
            expectedTracks--;
            startIfReady();
        }
        if (--running == 0 && muxer != null) {
            try {
                if (muxerStarted) {
                    muxer.stop();
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "muxer stop failed", e);
            }
            muxer.release();
            muxer = null;
        }
    }
}
