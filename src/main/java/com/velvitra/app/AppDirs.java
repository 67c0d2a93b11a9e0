package com.velvitra.app;

import android.os.Environment;

import java.io.File;

/** Where the app keeps its files. */
public class AppDirs {
    /** The album: saved photos and videos, listed by the album screen; made on first use. */
    public static String getSaveDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MusclePhotoEditor");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The folder of one downloaded sticker (icon.png, sticker.png); it exists once the sticker is downloaded. */
    public static String getStickerDir(String name) {
        return new File(getStickersRoot(), name).getAbsolutePath();
    }

    static File getStickersRoot() {
        return new File(VelviTraApp.getAppContext().getFilesDir(), "stickers");
    }
}
