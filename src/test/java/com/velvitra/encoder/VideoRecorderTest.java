package com.velvitra.encoder;

import static org.junit.Assert.assertTrue;

import com.velvitra.app.AppDirs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoRecorderTest {
    /** The share screen tells videos by ".mp4"; the album lists its folder, which may not exist yet. */
    @Test
    public void recordsIntoAnMp4InTheAlbum() throws Exception {
        VideoRecorder recorder = new VideoRecorder();
        String path = recorder.getOutputPath();
        assertTrue(path, path.startsWith(AppDirs.getSaveDir() + "/") && path.endsWith(".mp4"));
        recorder.prepare();
        assertTrue(new File(path).getParentFile().isDirectory());
        recorder.release();
    }
}
