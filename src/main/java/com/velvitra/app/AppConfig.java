package com.velvitra.app;

import java.io.File;

public class AppConfig {
    /** The photo editor's output, rewritten by each save. */
    public static String getOutputPath() {
        return new File(VelviTraApp.getAppContext().getExternalFilesDir(null), "photo_edit.jpg").getAbsolutePath();
    }
}
