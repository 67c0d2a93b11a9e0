package com.velvitra.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.muscle.photo.editor.R;
import com.velvitra.app.AppDirs;
import com.velvitra.app.activity.feedback.FeedbackActivity;
import com.velvitra.utils.Prefs;
import com.velvitra.watermark.WatermarkStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** The share screen as the camera (ext_from 0) and the album (ext_from 1) open it. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File photo, video;

    @Before
    public void setUp() throws Exception {
        photo = new File(app.getCacheDir(), "result.jpg");
        // TYPE_INT_RGB starts all zero, so the JPEG is black and a white watermark stands out.
        ImageIO.write(new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        video = new File(app.getCacheDir(), "result.mp4");
        // Eight bytes opening an MP4 ftyp box; the tests only share and copy the file, so it need
        // not play.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Each target accepts ACTION_SEND for one MIME type, so only the one matching the media is
        // offered.
        addSendTarget("com.example.photos", "image/*");
        addSendTarget("com.example.videos", "video/*");
    }

    private void addSendTarget(String pkg, String type) throws Exception {
        ComponentName send = new ComponentName(pkg, pkg + ".Send");
        // The activity must exist before an intent filter can be attached to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(send);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType(type);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(send, filter);
    }

    private ShareActivity open(File media, int from) {
        Intent intent = new Intent(app, ShareActivity.class).putExtra("video_play_path", media.getPath())
                .putExtra("ext_from", from).putExtra("ext_sticker", "heart");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // Lets work posted during setup finish before any view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the share row's item `fromEnd` places before its end (0 = "more", 1 = "save"). */
    private Intent tap(ShareActivity activity, int fromEnd) {
        RecyclerView row = activity.findViewById(R.id.recyclerView);
        // Position count - 1 - fromEnd; with three items, fromEnd 2 is position 0, the single
        // matching send target.
        row.findViewHolderForAdapterPosition(row.getAdapter().getItemCount() - 1 - fromEnd).itemView.performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private File[] album() {
        File[] files = new File(AppDirs.getSaveDir()).listFiles();
        // listFiles returns null when the directory does not exist, which becomes an empty array.
        return files == null ? new File[0] : files;
    }

    @Test
    public void photoIsSharedWatermarkedOnceSavedAndOffered() throws Exception {
        ShareActivity activity = open(photo, 0);
        assertNotNull(((ImageView) activity.findViewById(R.id.imageView)).getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.videoplay).getVisibility());
        View button = activity.findViewById(R.id.img_watermark);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue("the watermark button sits on the photo", button.getRight() <= activity.findViewById(R.id.imageView).getRight());
        // Only the app taking images is listed, then "save" and "more".
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // The share tap writes the watermark into the photo file itself before sending it.
        Intent shared = tap(activity, 2);
        assertEquals("com.example.photos.Send", shared.getComponent().getClassName());
        assertEquals("image/*", shared.getType());
        assertEquals(Uri.fromFile(photo), shared.getParcelableExtra(Intent.EXTRA_STREAM));
        BufferedImage image = ImageIO.read(photo);
        // (140, 110) lies in the bottom-right corner of the 160x120 image; masking with 0xff reads
        // the blue channel.
        assertTrue("white watermark at the bottom right", (image.getRGB(140, 110) & 0xff) > 200);
        assertTrue("black photo elsewhere", (image.getRGB(5, 5) & 0xff) < 50);
        // The watermarked bytes, which the saved copy must match.
        byte[] marked = Files.readAllBytes(photo.toPath());

        // A known modification time shows whether save writes the photo again.
        photo.setLastModified(1000);
        // Save starts no activity, so nothing is queued.
        assertNull(tap(activity, 1));
        assertEquals("the watermark is written only once", 1000, photo.lastModified());
        File[] saved = album();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        // The album copy is byte for byte the already watermarked file.
        assertArrayEquals(marked, Files.readAllBytes(saved[0].toPath()));
        assertEquals(app.getString(R.string.album_save, saved[0].getPath()), ShadowToast.getTextOfLatestToast());

        // More wraps the share in a system chooser.
        assertEquals(Intent.ACTION_CHOOSER, tap(activity, 0).getAction());
    }

    @Test
    public void adFreePhotoKeepsNoWatermark() throws Exception {
        // With ad-free set, the watermark button is hidden and the file is never marked.
        Prefs.put(WatermarkStatus.KEY_AD_FREE, true);
        byte[] original = Files.readAllBytes(photo.toPath());
        ShareActivity activity = open(photo, 0);
        // INVISIBLE rather than GONE, so the button still takes up its place in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.img_watermark).getVisibility());
        tap(activity, 1);
        assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
        // album()[0] is the only saved file, copied from the unmarked original.
        assertArrayEquals(original, Files.readAllBytes(album()[0].toPath()));
    }

    @Test
    public void missingPhotoIsSharedUnmarked() {
        // The file is removed before opening, so the screen has nothing to mark.
        assertTrue(photo.delete());
        Intent shared = tap(open(photo, 0), 2);
        assertEquals("com.example.photos.Send", shared.getComponent().getClassName());
        // Sharing does not create the file again.
        assertFalse(photo.exists());
    }

    @Test
    public void videoFromAlbumIsSharedAndSaved() throws Exception {
        // Opened from the album with ext_from 1, the photo view is gone and the back button reads
        // the album title.
        ShareActivity activity = open(video, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.imageView).getVisibility());
        assertEquals(app.getString(R.string.album_title), ((TextView) activity.findViewById(R.id.btn_back)).getText().toString());
        assertNull("no rating guide for album results", activity.findViewById(R.id.btn_google_play));
        // Three items again: the video target, save and more.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        Intent shared = tap(activity, 2);
        assertEquals("com.example.videos.Send", shared.getComponent().getClassName());
        assertEquals("video/*", shared.getType());
        tap(activity, 1);
        // The copy keeps the .mp4 extension and the original bytes.
        assertTrue(album()[0].getName().endsWith(".mp4"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(album()[0].toPath()));
    }

    @Test
    public void ratingGuideShowsOnceAndFeedbackIsMailed() {
        ShareActivity activity = open(photo, 0);
        // Pressing feedback counts as using the guide, so the next open leaves it out.
        activity.findViewById(R.id.btn_feedback).performClick();
        Intent feedback = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertNull("shown only until a button was used", open(photo, 0).findViewById(R.id.btn_feedback));

        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        ((EditText) form.findViewById(R.id.et_feedback)).setText("More stickers please");
        form.findViewById(R.id.btn_send).performClick();
        // The send button starts a chooser whose EXTRA_INTENT holds the mail intent.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The typed text becomes the mail body.
        assertEquals("More stickers please", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
