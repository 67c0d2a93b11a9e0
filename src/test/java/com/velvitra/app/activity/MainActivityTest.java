/*
 * Drives the camera screen on a shadowed device whose cameras ShadowCamera supplies, feeding
 * preview frames through the shadow and reading private state by reflection. start builds the
 * activity and keeps the controller that tearDown pauses, stops and destroys, so each test calls
 * start. Sticker unpacking, face tracking and cover drawing finish off the main thread, so await
 * alternates looper idling with real sleeps until a condition holds. The tests cover downloading a
 * sticker and drawing it on a detected face, category paging, the filter, beauty, aspect and
 * facing controls, and the record button.
 */
package com.velvitra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.idl.facesdk.FaceInfo;
import com.camera.muscle.photo.editor.R;
import com.velvitra.app.AppDirs;
import com.velvitra.camera.AspectRatio;
import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.utils.DensityUtils;
import com.velvitra.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

/** The camera screen as HomeActivity starts it, on a device with a back (id 0) and a front (id 1) camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {
    /**
     * Set by start and used by tearDown; a test that never called start would leave it null there.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private View preview;

    @Before
    public void setUp() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // faceInfos is static, so a value left by an earlier test would satisfy the face waits at
        // once.
        MainActivity.faceInfos = null;
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        activity = controller.get();
        preview = activity.findViewById(R.id.face_camera_preview);
        // 300 ms lets the camera open and the preview lay out before assertions read it.
        idle(300);
    }

    @After
    public void tearDown() {
        idle(100); // ButterKnife's click debounce is static: its re-enable must run before the next test
        controller.pause().stop().destroy();
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main thread while background work (tickers, downloads) runs, until done holds. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 200 rounds of 20 ms looper time plus 20 ms of sleep, about 4 s of wall time; the
        // final assertion turns a timeout into a failure.
        for (int i = 0; i < 200 && !done.call(); i++) {
            idle(20);
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private <T> T field(Object owner, String name) {
        // ReflectionHelpers reads private fields, with the result typed by the caller's target.
        return ReflectionHelpers.getField(owner, name);
    }

    private View stickerCell(String name) {
        for (int i = 0; i < activity.vpCategory.getChildCount(); i++) {
            GridView grid = (GridView) activity.vpCategory.getChildAt(i).findViewById(R.id.grid_category);
            for (int j = 0; grid != null && j < grid.getChildCount(); j++) {
                // Child j of a grid shows adapter position firstVisible + j, so only cells
                // currently laid out can be found.
                Object item = grid.getAdapter().getItem(grid.getFirstVisiblePosition() + j);
                if (item instanceof StickerDetailEntity && name.equals(((StickerDetailEntity) item).getN())) {
                    return grid.getChildAt(j);
                }
            }
        }
        // Reached when no attached page shows a sticker with that name.
        throw new AssertionError("no sticker " + name);
    }

    private static int drawableId(ImageView view) {
        // The resource id the drawable was created from lets icon checks avoid comparing bitmaps.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time equals event time and the point is (5,5) in the view's coordinates, which for
        // the decor view is the window's top-left corner.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    @Test
    public void downloadedStickerIsDrawnOverTheFaceOfAFedFrame() throws Exception {
        start();
        // the front camera (the code's facing 0) opens; the preview is laid out at its 640x480 upright
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The 640x480 preview stands upright, so its height is width * 640 / 480; a width of 720
        // would give 960.
        assertEquals(preview.getWidth() * 640 / 480, preview.getHeight());

        // the panel lists the bundled categories; a tap on a sticker not downloaded starts its download
        activity.mStickerMore.performClick();
        // 500 ms lets the panel open before its visibility is checked.
        idle(500);
        assertEquals(View.VISIBLE, activity.layoutCategory.getVisibility());
        // Three categories come bundled, before any server data.
        assertEquals(3, activity.hlvStickerCategory.getAdapter().getCount());
        stickerCell("heart").performClick();
        // a cell recycled from the downloading heart shows the none entry and a sticker not
        // downloaded without the spinner or dimming
        GridView love = (GridView) stickerCell("heart").getParent();
        GridView party = (GridView) stickerCell("star").getParent();
        // The downloading heart cell is passed as convertView to position 0 of its grid and to
        // position 1 of the party grid, so a view keeping the spinner or the dimmed alpha would
        // fail below.
        for (View cell : new View[]{love.getAdapter().getView(0, love.getAdapter().getView(1, null, love), love),
                party.getAdapter().getView(1, love.getAdapter().getView(1, null, love), party)}) {
            assertEquals(View.GONE, cell.findViewById(R.id.img_downing).getVisibility());
            assertEquals(1f, cell.findViewById(R.id.img_ic).getAlpha(), 0);
        }
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        long id;
        // Try-with-resources closes the cursor; its first row is the only download requested so
        // far.
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            assertTrue(cursor.moveToFirst());
            assertEquals("http://127.0.0.1:8089/stickers/heart.zip",
                    cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)));
            id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        }
        // the sticker server's archive arrives: unpacked, the sticker is downloaded; a tap selects it
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(manager).getRequest(id));
        // The request is marked successful and the stub archive placed at its destination path
        // before the broadcast, so the completion handler sees a finished download with its file
        // present.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        File zip = new File(request.getDestination().getPath());
        zip.getParentFile().mkdirs();
        Files.copy(new File("stubs/sticker-server-data/stickers/heart.zip").toPath(), zip.toPath());
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Position 1 of the heart grid is the heart entry, position 0 being the none entry.
        final StickerDetailEntity heart = (StickerDetailEntity) ((GridView) stickerCell("heart").getParent())
                .getAdapter().getItem(1);
        // Unpacking completes off the main thread, so the status is polled rather than read once.
        await(() -> heart.getDownStatus() == 3);
        stickerCell("heart").performClick();
        assertEquals("heart", ((com.velvitra.sticker.render.StickerRenderer) field(activity, "stickerRenderer"))
                .getCurrentSticker());

        // a frame (640x480, sensor turned 270 degrees, shown mirrored) with a bright region at
        // x 100..259, y 80..199 shows it upright at x 280..399, y 380..539
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // The luma plane at a dark 30; the chroma plane after it at 128 is neutral, so the frame
        // is gray.
        Arrays.fill(frame, 0, 640 * 480, (byte) 30);
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        // A 160x120 block at luma 220 forms the bright region the tracker reports as a face.
        for (int y = 80; y < 200; y++) {
            Arrays.fill(frame, y * 640 + 100, y * 640 + 260, (byte) 220);
        }
        // The camera the controller opened, read by reflection so its shadow can invoke the
        // preview callback.
        Camera camera = field(field(activity, "cameraController"), "camera");
        shadowOf(camera).invokePreviewCallback(frame);
        // (found in the tracker's half-size grid, then mapped into the preview)
        await(() -> MainActivity.faceInfos != null && MainActivity.faceInfos.length == 1
                && MainActivity.faceInfos[0].width > 90);
        // The wait above requires a width over 90, so an early, smaller detection does not end it.
        FaceInfo face = MainActivity.faceInfos[0];
        // Turned upright the region spans x 280..399 and y 380..539, so its centre is (340, 460),
        // and after the quarter turn it is 120 wide and 160 tall; 4 px of slack allows for the
        // half-size tracking grid.
        assertTrue(face.centerX + "," + face.centerY, Math.abs(face.centerX - 340) <= 4 && Math.abs(face.centerY - 460) <= 4);
        assertTrue(face.width + "x" + face.height, Math.abs(face.width - 120) <= 4 && Math.abs(face.height - 160) <= 4);

        // the face cover holds the heart sticker there, and nothing far from the face
        int color = BitmapFactory.decodeFile(AppDirs.getStickerDir("heart") + "/sticker.png").getPixel(24, 24);
        // The cover must carry the sticker's colour, sampled from pixel (24, 24) of the unpacked
        // sticker.png, at the face centre and stay fully transparent at (100, 100), far from the
        // face.
        Callable<Boolean> stickerOnFace = () -> {
            Bitmap cover = field(activity, "faceCoverBitmap");
            return cover.getPixel(340, 460) == color && cover.getPixel(100, 100) == 0;
        };
        await(stickerOnFace);

        // in 4:3, then 1:1, the camera opens again, and a fed frame with the face still gets the sticker
        for (int i = 0; i < 2; i++) {
            // Each tap moves to the next ratio; from the 16:9 start two taps reach 1:1, reopening
            // the camera each time.
            activity.mBtnAspectRatio.performClick();
            idle(300);
            // Clearing the static faces lets the cover empty at the face centre, so the later
            // match must come from the new frame.
            MainActivity.faceInfos = null;
            await(() -> ((Bitmap) field(activity, "faceCoverBitmap")).getPixel(340, 460) == 0);
            // The camera is fetched again because the ratio change opened a new one.
            shadowOf((Camera) field(field(activity, "cameraController"), "camera")).invokePreviewCallback(frame);
            await(stickerOnFace);
        }
        assertEquals(AspectRatio.RATIO_1_1, ((com.velvitra.camera.CameraController) field(activity, "cameraController")).getAspectRatio());
    }

    @Test
    public void pagesFollowTheirTabsAfterAJump() {
        StringBuilder json = new StringBuilder("[");
        // Six categories of type 2 with packages p0..p5 and names n0..n5 are cached before start
        // so the panel loads them.
        for (int i = 0; i < 6; i++) {
            json.append(i > 0 ? "," : "").append("{\"t\":2,\"pkg\":\"p").append(i).append("\",\"n\":\"n").append(i).append("\"}");
        }
        Prefs.put("key_sticker_category", json.append("]").toString());
        start();
        // installed after load, so the pages stay and selecting one does not open its store page
        for (int i = 0; i < 6; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "p" + i;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        activity.mStickerMore.performClick();
        // Jumps from the first tab straight to the sixth, skipping the pages between.
        activity.hlvStickerCategory.performItemClick(null, 5, 5);
        idle(1000);
        assertEquals(5, activity.vpCategory.getCurrentItem());
        for (int i = 0; i < activity.vpCategory.getChildCount(); i++) {
            View page = activity.vpCategory.getChildAt(i);
            // ViewPager keeps each page's adapter position in a private LayoutParams field, and
            // attached pages need not be in position order among the children, so each is checked
            // against its own position.
            int position = ReflectionHelpers.getField(page.getLayoutParams(), "position");
            // The page at position 4 must read "Get n4 on Google Play"; a page bound to another
            // tab's data would show a different name.
            assertEquals("Get n" + position + " on Google Play",
                    ((TextView) page.findViewById(R.id.tv_gp_down)).getText().toString());
        }
    }

    @Test
    public void filterBeautyAspectAndFacingSwitches() {
        start();
        activity.mBtnFilter.performClick();
        idle(100); // clicks are debounced until the next frame
        assertEquals(View.VISIBLE, activity.mFilterListView.getVisibility());
        // Item 1 of the filter list is sepia, which the preview holds as its next filter.
        activity.mFilterListView.performItemClick(activity.mFilterListView.getChildAt(1), 1, 1);
        assertTrue(field(preview, "nextFilter") instanceof GPUImageSepiaToneFilter);
        // a touch above the filter list closes it, and the sticker panel can be opened again
        touch(activity.getWindow().getDecorView(), MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, activity.mStickerMore.getVisibility());

        activity.mBtnBeauty.performClick();
        assertEquals(false, field(preview, "beauty"));
        // Beauty starts on, so one tap turns it off; in 16:9 the off icon is the white one.
        assertEquals(R.drawable.beauty_off_white, drawableId(activity.mBtnBeauty));
        idle(100);

        // 16:9 -> 4:3: the camera opens again and the preview moves below the toolbar
        activity.mBtnAspectRatio.performClick();
        idle(300);
        assertEquals(AspectRatio.RATIO_4_3, ((com.velvitra.camera.CameraController) field(activity, "cameraController")).getAspectRatio());
        assertEquals(R.drawable.ratio3_4, drawableId(activity.mBtnAspectRatio));
        // In the 4:3 layout the same off state uses the black icon.
        assertEquals(R.drawable.beauty_off_black, drawableId(activity.mBtnBeauty));
        // 56 dp is 112 px at the xhdpi density this test runs at.
        assertEquals(DensityUtils.dpToPx(56), ((RelativeLayout.LayoutParams) preview.getLayoutParams()).topMargin);

        // Lets the click debounce expire before the switch tap.
        idle(100);
        activity.mBtnCamearSwitch.performClick();
        // Switching away from the front camera opens the back camera, id 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(false, field(preview, "frontCamera"));
    }

    @Test
    public void recordButtonTapTakesAPictureAndLongPressRecordsAVideo() throws Exception {
        start();
        // A down followed at once by an up is a tap, which requests a picture.
        touch(activity.mBtnRecord, MotionEvent.ACTION_DOWN);
        touch(activity.mBtnRecord, MotionEvent.ACTION_UP);
        // The preview's pictureRequest reference is set once the tap's capture is requested; await
        // covers work that runs after the touch returns.
        final AtomicReference<?> picture = field(preview, "pictureRequest");
        await(() -> picture.get() != null);

        touch(activity.mBtnRecord, MotionEvent.ACTION_DOWN);
        // Holding past the long-press timeout turns the press into video recording.
        idle(ViewConfiguration.getLongPressTimeout() + 10);
        assertNotNull(field(activity, "recorder"));
        assertEquals(View.INVISIBLE, activity.mStickerMore.getVisibility());
        // One second of recording before release.
        idle(1000);
        touch(activity.mBtnRecord, MotionEvent.ACTION_UP);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("video_play_path").endsWith(".mp4"));
        // After release the sticker button shows again.
        assertEquals(View.VISIBLE, activity.mStickerMore.getVisibility());
    }
}
