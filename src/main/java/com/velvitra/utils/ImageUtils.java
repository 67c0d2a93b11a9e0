package com.velvitra.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.velvitra.app.VelviTraApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {
    /** A bitmap from the app's assets, or null. */
    public static Bitmap loadBitmap(String assetPath) {
        try (InputStream in = VelviTraApp.getAppContext().getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap roundCorners(Bitmap src, int radiusPx) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radiusPx, radiusPx, paint);
        return out;
    }

    /** Decodes the file subsampled by powers of two until it fits within maxW x maxH; null if unreadable. */
    public static Bitmap decodeBitmap(File file, int maxW, int maxH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (options.outWidth / sample > maxW || options.outHeight / sample > maxH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /** A new bitmap: base with overlay drawn over it, stretched to base's size. */
    public static Bitmap mergeBitmaps(Bitmap base, Bitmap overlay) {
        Bitmap out = base.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(out).drawBitmap(overlay, null, new Rect(0, 0, out.getWidth(), out.getHeight()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /** Writes a JPEG (PNG when the path ends in .png), making the folder; false if it could not be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Bitmap.CompressFormat format = path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 95, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** A copy of src with mark drawn padX/padY pixels in from its bottom-right corner. */
    public static Bitmap addWatermark(Bitmap src, Bitmap mark, float padX, float padY) {
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(out).drawBitmap(mark, out.getWidth() - mark.getWidth() - padX,
                out.getHeight() - mark.getHeight() - padY, null);
        return out;
    }
}
