package com.velvitra.view;

/**
 * Holds the listener of {@link RecordButton2}.
 */
public interface RecordListener {

    /**
     * A tap on the record button takes a photo; a long press records until the finger lifts.
     */
    interface RecordStateListener {
        void startRecording();

        void onRecordStopped(int durationMs);

        void onPhotoTaken();
    }
}
