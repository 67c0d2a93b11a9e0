package com.velvitra.sticker.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.app.AppDirs;
import com.velvitra.sticker.view.CameraGLSurfaceView;
import com.velvitra.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the current face sticker and draws it over the faces of the face cover bitmap. A sticker
 * is one image, sticker.png: in a downloaded sticker's folder (AppDirs.getStickerDir), at a path
 * in a theme pack's assets, or for built-in stickers in this app's assets under
 * stickers/name/. A sticker that can't be read leaves no sticker.
 */
public class StickerRenderer {
    private static final String STICKER_FILE = "sticker.png";

    private final Context context;
    private final CameraGLSurfaceView view;
    private final int maxWidth;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private StickerListener listener;
    private int previewHeight, previewWidth;
    private Bitmap sticker;
    private String currentSticker, currentPackage;
    private boolean paused;

    /**
     * maxWidth: sticker images are scaled down to it. The named sticker is loaded at once, local
     * (downloaded) or built-in.
     */
    public StickerRenderer(Context context, StickerListener listener, int maxWidth, String stickerName,
                           CameraGLSurfaceView view, int previewHeight, int previewWidth, boolean local) {
        this.context = context;
        this.listener = listener;
        this.maxWidth = maxWidth;
        this.view = view;
        setPreviewSize(previewHeight, previewWidth);
        if (local) {
            loadSticker(stickerName);
        } else {
            loadPackageSticker(null, stickerName);
        }
    }

    public synchronized void setStickerListener(StickerListener listener) {
        this.listener = listener;
    }

    /** The size of the preview the faces are found in. */
    public synchronized void setPreviewSize(int previewHeight, int previewWidth) {
        this.previewHeight = previewHeight;
        this.previewWidth = previewWidth;
    }

    public void loadSticker(String name) {
        Bitmap bitmap = BitmapFactory.decodeFile(AppDirs.getStickerDir(name) + File.separator + STICKER_FILE);
        setSticker(bitmap, name, null);
    }

    /** pkg null: a built-in sticker of this app's assets by name; else a theme pack's sticker by path. */
    public void loadPackageSticker(String pkg, String name) {
        Context source = pkg == null ? context : AppUtils.createPackageContext(pkg);
        String path = pkg == null ? "stickers/" + name + "/" + STICKER_FILE : name;
        Bitmap bitmap = null;
        if (source != null) {
            try (InputStream in = source.getAssets().open(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setSticker(bitmap, name, pkg);
    }

    private synchronized void setSticker(Bitmap bitmap, String name, String pkg) {
        if (bitmap == null) {
            clearSticker();
            return;
        }
        if (bitmap.getWidth() > maxWidth && maxWidth > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxWidth * bitmap.getHeight() / bitmap.getWidth(), true);
        }
        sticker = bitmap;
        currentSticker = name;
        currentPackage = pkg;
        // One image over the face box needs only the 7 landmark points.
        if (listener != null) {
            listener.onAlignModeChanged(true);
        }
    }

    public synchronized void clearSticker() {
        sticker = null;
        currentSticker = null;
        currentPackage = null;
        view.setFaceCoverBitmap(null);
        if (listener != null) {
            listener.onAlignModeChanged(false);
        }
    }

    /**
     * Draws the sticker at each face, as wide as the face box and centred on it; face
     * coordinates are those of the preview, the bitmap is width x height.
     */
    public synchronized void drawFaceCover(FaceInfo[] faces, Bitmap bitmap, int width, int height, boolean clear) {
        if (clear) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        if (paused || sticker == null || faces == null || previewWidth == 0 || previewHeight == 0) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        float sx = (float) width / previewWidth, sy = (float) height / previewHeight;
        for (FaceInfo face : faces) {
            float w = face.width * sx;
            float h = w * sticker.getHeight() / sticker.getWidth();
            float cx = face.centerX * sx, cy = face.centerY * sy;
            canvas.drawBitmap(sticker, null, new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2), paint);
        }
    }

    public synchronized String getCurrentSticker() {
        return currentSticker;
    }

    public synchronized String getCurrentPackage() {
        return currentPackage;
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
    }

    public synchronized void release() {
        sticker = null;
        currentSticker = null;
        currentPackage = null;
    }
}
