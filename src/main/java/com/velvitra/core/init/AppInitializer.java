package com.velvitra.core.init;

import android.content.Context;

import com.velvitra.app.AppDirs;

import java.io.File;

/** Sets up at start what the static helpers rely on. */
public class AppInitializer {
    public static void init(Context context) {
        new File(AppDirs.getSaveDir()).mkdirs();
        new File(AppDirs.getStickerDir("")).mkdirs();
    }
}
