/*
 * Launches the home screen as the launcher does and checks what each control starts. launch and
 * tap advance the main looper by 50 ms, which runs pending work and lets the shared click debounce
 * expire before the next tap. Tests other than the first set pref_first_launch to false, so the
 * automatic camera start does not become the next started activity that tap reads.
 */
package com.velvitra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.camera.muscle.photo.editor.R;
import com.velvitra.network.entity.ApkEntity;
import com.velvitra.utils.Prefs;
import com.velvitra.watermark.WatermarkTaskDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static HomeActivity launch() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle();
        return home;
    }

    private static void idle() {
        // idleFor moves the looper clock forward, running messages due within the next 50 ms as
        // well as those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Taps v, lets the tap's debounce pass (ButterKnife's is static) and returns what it started. */
    private static Intent tap(HomeActivity home, View v) {
        v.performClick();
        idle();
        return shadowOf(home).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void firstLaunchOpensCameraOnce() {
        HomeActivity first = launch();
        // The first launch opens the camera by itself.
        assertEquals(MainActivity.class.getName(), screen(shadowOf(first).getNextStartedActivity()));
        // A second launch in the same test sees the stored first-launch state and starts nothing.
        assertNull(shadowOf(launch()).getNextStartedActivity());
    }

    @Test
    public void storeRowsShowFirstThreeAndOpenMarketPage() {
        Prefs.put("pref_first_launch", false);
        // Four cached store entries; only the first three become rows, each tagged with its
        // ApkEntity.
        Prefs.put("key_sticker_store", "[{\"pkg\":\"p.a\",\"n\":\"A\"},{\"pkg\":\"p.b\",\"n\":\"B\"},"
                + "{\"pkg\":\"p.c\",\"n\":\"C\"},{\"pkg\":\"p.d\",\"n\":\"D\"}]");
        HomeActivity home = launch();
        assertEquals(3, home.stickerList.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals("p." + (char) ('a' + i), ((ApkEntity) home.stickerList.getChildAt(i).getTag()).getPkg());
        }
        home.stickerList.getChildAt(1).performClick();
        // Clicking the second row, p.b, starts the store page for that package.
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The referrer is percent-encoded, so utm_source=FaceSwap&utm_medium=homepage travels as a
        // single query value.
        assertEquals("market://details?id=p.b&referrer=utm_source%3DFaceSwap%26utm_medium%3Dhomepage",
                market.getDataString());
    }

    @Test
    public void buttonsOpenTheirScreens() {
        Prefs.put("pref_first_launch", false);
        HomeActivity home = launch();
        assertEquals(MainActivity.class.getName(), screen(tap(home, home.findViewById(R.id.btn_camera))));
        assertEquals(AlbumActivity.class.getName(), screen(tap(home, home.findViewById(R.id.btn_album))));
        // The gift button opens a dialog rather than an activity, so the check goes through
        // ShadowDialog.
        tap(home, home.adGift);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WatermarkTaskDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void adPanelOpensOnAdViewPagerPageOpensAdAndBackClosesIt() {
        Prefs.put("pref_first_launch", false);
        HomeActivity home = launch();
        tap(home, home.mAdView);
        assertEquals(View.VISIBLE, home.adPanel.getVisibility());
        assertEquals(View.VISIBLE, home.adDefault.getVisibility()); // the top ad found no fill
        idle();

        // Each laid-out page (at left = position * width) opens AdActivity on its own image.
        Intent ad = null;
        // Without at least one laid-out page the loop below would check nothing.
        assertTrue(home.imgAdVp.getChildCount() > 0);
        for (int i = 0; i < home.imgAdVp.getChildCount(); i++) {
            View page = home.imgAdVp.getChildAt(i);
            ad = tap(home, page);
            assertEquals(AdActivity.class.getName(), screen(ad));
            // Pages sit at left = position * width, so the division recovers the page index; a
            // page at left 720 in a 360-wide pager must send img_id 2.
            assertEquals(page.getLeft() / home.imgAdVp.getWidth(), ad.getIntExtra("img_id", -1));
        }
        // AdActivity shows that image (360x180) fitted to the screen width.
        AdActivity adActivity = Robolectric.buildActivity(AdActivity.class, ad).setup().get();
        // The last page's intent builds AdActivity, and idling lets its image load and lay out.
        idle();
        assertEquals(adActivity.getWindow().getDecorView().getWidth(), adActivity.mImage.getWidth());
        // The image is 360x180, a 2:1 ratio, so fitted to any width its height is half that width.
        assertEquals(adActivity.mImage.getWidth() / 2, adActivity.mImage.getHeight());

        // Back closes the ad panel instead of leaving the screen.
        home.onBackPressed();
        assertEquals(View.GONE, home.adPanel.getVisibility());
    }
}
