package com.velvitra.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velvitra.app.VelviTraApp;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Sticker theme packs: other installed packages whose assets hold a "stickers" folder. In it,
 * ic_main_pack.png is the pack's icon and each sticker is a folder named after it, holding
 * icon.png (its list icon) and sticker.png (the image drawn over the face).
 */
public class StickerImageUtil {
    private static final String DIR = "stickers";
    private static final String PACK_ICON = "ic_main_pack.png";

    /** The asset path, inside its pack, of the image a theme sticker draws over the face. */
    public static String getStickerPath(String stickerName) {
        return getAssetPath(stickerName) + "/sticker.png";
    }

    public static String getAssetPath(String path) {
        return DIR + "/" + path;
    }

    public static String getCategoryIcon() {
        return PACK_ICON;
    }

    /** Installed packages other than this app holding sticker assets; empty when none. */
    public static List<String> getInstalledStickerPackages() {
        Context app = VelviTraApp.getAppContext();
        List<String> packages = new ArrayList<>();
        for (PackageInfo info : app.getPackageManager().getInstalledPackages(0)) {
            if (info.packageName.equals(app.getPackageName())) {
                continue;
            }
            Context context = AppUtils.createPackageContext(info.packageName);
            String[] files = listStickerFiles(context);
            if (files != null && files.length > 0) {
                packages.add(info.packageName);
            }
        }
        return packages;
    }

    /** The entries of a pack's "stickers" folder; null without a context or on failure. */
    public static String[] listStickerFiles(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getAssets().list(DIR);
        } catch (Exception e) {
            return null;
        }
    }

    /** The pack icon (a .png name) or a sticker's list icon from pack pkg; null if missing. */
    public static Bitmap loadStickerBitmap(String pkg, String name) {
        Context context = AppUtils.createPackageContext(pkg);
        if (context == null || name == null) {
            return null;
        }
        String path = name.endsWith(".png") ? getAssetPath(name) : getAssetPath(name) + "/icon.png";
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
