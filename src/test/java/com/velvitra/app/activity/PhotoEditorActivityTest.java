/*
 * Opens the photo editor on a 120x90 solid-blue JPEG in the cache directory, building it from the
 * intent PhotoEditorActivity.start sends. Before the activity is created, a lifecycle callback
 * makes the device report OpenGL ES 2.0 so the GPUImageView in the layout can inflate. One test
 * selects a filter with a real touch sequence. The other places a sticker, drags it and merges the
 * sticker layer onto the photo, then checks that the saved file keeps the photo's size and shows
 * the sticker.
 */
package com.velvitra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.camera.muscle.photo.editor.R;
import com.velvitra.app.AppConfig;
import com.velvitra.utils.ImageUtils;
import com.velvitra.view.stickerview.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorActivityTest {

    private PhotoEditorActivity activity;
    private Bitmap photo;

    @Before
    public void openEditorOnPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GPUImageView inflates only where the device reports OpenGL ES 2.0.
        app.registerActivityLifecycleCallbacks(new SimpleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity a, Bundle state) {
                ConfigurationInfo gles2 = new ConfigurationInfo();
                // reqGlEsVersion keeps the major version in the high 16 bits and the minor in the
                // low 16, so 0x20000 is 2.0.
                gles2.reqGlEsVersion = 0x20000;
                shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
            }
        });
        photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        // A uniform blue photo makes any sticker pixel show up as a drop in the blue channel.
        photo.eraseColor(Color.BLUE);
        File file = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // start is handed the application, so the intent it sends is read back from the
        // application's shadow.
        PhotoEditorActivity.start(app, file.getPath());
        Intent started = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(PhotoEditorActivity.class, started).setup().get();
    }

    @Test
    public void filterTapSelectsFilter() {
        ViewGroup list = activity.findViewById(R.id.filter_listview);
        // Five filter entries are laid out.
        assertEquals(5, list.getChildCount());
        View grayscale = list.getChildAt(2);
        // The touch point is the centre of the third child in the list's coordinates.
        float x = grayscale.getLeft() + grayscale.getWidth() / 2f, y = grayscale.getHeight() / 2f;
        // A down and an up at the same point, 10 ms apart, go through the list's own touch
        // handling as a tap, unlike performClick.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Runs anything the list posted for the tap before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(list.getChildAt(2).isSelected());
        assertTrue(((GPUImageView) activity.findViewById(R.id.gpu_imageview)).getFilter() instanceof GPUImageGrayscaleFilter);
    }

    @Test
    public void stickerTapPlacesMovableStickerAndSaveWritesOutput() {
        activity.findViewById(R.id.btn_sticker).performClick();
        // Lets the sticker panel lay out before its first cell is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.sticker_recyclerview);
        grid.getChildAt(0).performClick();

        StickerView stickers = activity.findViewById(R.id.sticker_view);
        int cx = stickers.getWidth() / 2, cy = stickers.getHeight() / 2;
        // A new sticker is placed at the centre of the view, leaving the corner at (5,5)
        // transparent.
        assertTrue(Color.alpha(stickers.createBitmap().getPixel(cx, cy)) > 0);
        assertEquals(0, Color.alpha(stickers.createBitmap().getPixel(5, 5)));

        // one finger drags the sticker 100 px right
        stickers.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));
        stickers.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, cx + 100, cy, 0));
        stickers.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, cx + 100, cy, 0));
        Bitmap layer = stickers.createBitmap();
        // The layer now has sticker pixels 100 px to the right of where the sticker started.
        assertTrue(Color.alpha(layer.getPixel(cx + 100, cy)) > 0);

        // what the confirm button's worker does after GPUImageView.capture() (GL, not run here)
        Bitmap merged = ImageUtils.mergeBitmaps(photo, layer);
        // The merged bitmap is written to the app's output path and read back from disk.
        ImageUtils.saveBitmap(merged, AppConfig.getOutputPath());
        Bitmap saved = BitmapFactory.decodeFile(AppConfig.getOutputPath());
        // The merge is sized to the photo, not to the sticker view.
        assertEquals(photo.getWidth(), saved.getWidth());
        // The layer point is scaled into the saved image as savedWidth * (cx + 100) / layerWidth
        // and savedHeight * cy / layerHeight; x 300 of a 600-wide layer lands at x 60 of the
        // 120-wide photo.
        int px = saved.getPixel(saved.getWidth() * (cx + 100) / layer.getWidth(), saved.getHeight() * cy / layer.getHeight());
        // Blue under 128 where the photo is pure blue shows the sticker covers that spot.
        assertTrue(Color.blue(px) < 128);
    }

    /**
     * Abstract with empty bodies so the anonymous callback above has to supply only the pre-create
     * hook.
     */
    private abstract static class SimpleCallbacks implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity a, Bundle b) {}
        public void onActivityStarted(Activity a) {}
        public void onActivityResumed(Activity a) {}
        public void onActivityPaused(Activity a) {}
        public void onActivityStopped(Activity a) {}
        public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        public void onActivityDestroyed(Activity a) {}
    }
}
