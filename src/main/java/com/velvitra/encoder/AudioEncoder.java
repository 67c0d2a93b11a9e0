/*
 * Encodes microphone audio as the AAC track of a VideoRecorder on the Recorder's thread. prepare
 * sets up AudioRecord and the encoder. record then alternates between filling an input buffer with
 * PCM and draining output into the muxer until a stop is requested. Last it queues an empty
 * end-of-stream buffer and drains to the end. Input timestamps come from System.nanoTime in
 * microseconds.
 */
package com.velvitra.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC track of the microphone: 44.1 kHz mono PCM from AudioRecord, encoded by MediaCodec.
 */
public class AudioEncoder extends Recorder {
    private static final String MIME = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private AudioRecord audioRecord;
    private long lastPtsUs;

    public AudioEncoder(VideoRecorder recorder, RecorderListener listener) {
        super(recorder, listener);
    }

    @Override
    protected void prepare() throws IOException {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4096) * 2);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            // A failed setup becomes an IOException, which Recorder.run logs before calling
            // release.
            throw new IOException("AudioRecord not initialized");
        }
        MediaFormat format = MediaFormat.createAudioFormat(MIME, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        codec = MediaCodec.createEncoderByType(MIME);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        // The codec is started before recording begins, so the first read already has a codec to
        // feed.
        audioRecord.startRecording();
    }

    @Override
    protected void record() {
        // 2048 bytes hold 1024 mono 16-bit samples, about 23 ms at 44.1 kHz.
        byte[] pcm = new byte[2048];
        while (!stopRequested) {
            queue(pcm, 0);
            drain(false);
        }
        queue(pcm, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        drain(true);
    }

    /** Fills a codec input buffer from the microphone (an empty one at the end of stream). */
    private void queue(byte[] pcm, int flags) {
        // If no input buffer frees within 10 ms, nothing is read or queued this round and the
        // samples wait in AudioRecord's buffer. This includes the end-of-stream call, after which
        // drain(true) stops once output has been silent for a second.
        int index = codec.dequeueInputBuffer(10000);
        if (index >= 0) {
            ByteBuffer buffer = codec.getInputBuffer(index);
            buffer.clear();
            int length = 0;
            if (flags == 0) {
                // The read is capped at the buffer's room, and a negative error code becomes a
                // zero-length buffer.
                length = Math.max(0, audioRecord.read(pcm, 0, Math.min(pcm.length, buffer.remaining())));
                buffer.put(pcm, 0, length);
            }
            // same clock as the camera frames' timestamps, never going back
            lastPtsUs = Math.max(System.nanoTime() / 1000, lastPtsUs + 1);
            codec.queueInputBuffer(index, 0, length, lastPtsUs, flags);
        }
    }

    @Override
    protected void release() {
        super.release();
        if (audioRecord != null) {
            // prepare can throw with an uninitialized AudioRecord, which is not stopped, only
            // released.
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.stop();
            }
            audioRecord.release();
            audioRecord = null;
        }
    }
}
