package com.velvitra.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.camera.muscle.photo.editor.R;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void resourcesLoad() {
        assertEquals("Muscle Photo Editor", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
