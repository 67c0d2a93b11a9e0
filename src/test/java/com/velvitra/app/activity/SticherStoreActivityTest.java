/*
 * Tests that the sticker store first shows the list cached in Prefs and then refreshes it from a
 * local HTTP server that serves files from a temporary folder. A served apk.json replaces the
 * cached rows, while a 404 leaves them in place. Each test calls open() first, which starts the
 * server that stopServer shuts down afterwards, and only then calls list() and shown().
 */
package com.velvitra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.velvitra.network.entity.ApkEntity;
import com.velvitra.server.StickerServer;
import com.velvitra.utils.Prefs;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The sticker store on its cached list, refreshed from the sticker server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SticherStoreActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    /**
     * Set only by open(). stopServer dereferences it, so every test must call open().
     */
    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static String entry(String pkg) {
        return "{\"pkg\":\"" + pkg + "\",\"n\":\"" + pkg + "\",\"ic\":\"\"}";
    }

    /** Opens the store on one cached entry, the server answering apk.json from data, and waits for the refresh. */
    private SticherStoreActivity open() throws Exception {
        // Started before the activity is built so the activity's first refresh can reach it. The
        // port is fixed, so the server from the previous test must already be stopped by
        // stopServer.
        server = StickerServer.start(data.getRoot(), StickerServer.DEFAULT_PORT);
        // Written before setup() so the cached entry is available when the activity is created.
        Prefs.put("key_sticker_store", "[" + entry("com.example.cached") + "]");
        SticherStoreActivity activity = Robolectric.buildActivity(SticherStoreActivity.class).setup().get();
        PullLoadMoreRecyclerView pull = activity.findViewById(com.camera.muscle.photo.editor.R.id.pullLoadMoreRecyclerView);
        // Polls for up to 10 s. Each round sleeps 20 ms and idles the main looper so callbacks
        // posted from the request get delivered, and the loop ends as soon as the indicator
        // clears.
        for (long end = System.currentTimeMillis() + 10000; pull.isRefreshing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("the refresh indicator ends", pull.isRefreshing());
        return activity;
    }

    private static RecyclerView list(SticherStoreActivity activity) {
        PullLoadMoreRecyclerView pull = activity.findViewById(com.camera.muscle.photo.editor.R.id.pullLoadMoreRecyclerView);
        // This loop has no upper bound; it stops at the first child that is a RecyclerView.
        for (int i = 0; ; i++) {
            if (pull.getChildAt(i) instanceof RecyclerView) return (RecyclerView) pull.getChildAt(i);
        }
    }

    private static List<String> shown(RecyclerView list) {
        List<String> pkgs = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row's view tag carries its ApkEntity. findViewHolderForAdapterPosition returns
            // null for a row that is not laid out, so this expects every row to be attached.
            pkgs.add(((ApkEntity) list.findViewHolderForAdapterPosition(i).itemView.getTag()).getPkg());
        }
        return pkgs;
    }

    @Test
    public void refreshReplacesTheCachedList() throws Exception {
        // Neither served entry is the cached one, so the equality shows the list was replaced, not
        // appended to.
        Files.write(new File(data.getRoot(), "apk.json").toPath(),
                ("[" + entry("com.example.one") + "," + entry("com.example.two") + "]").getBytes());
        assertEquals(List.of("com.example.one", "com.example.two"), shown(list(open())));
    }

    @Test
    public void failedRefreshKeepsTheCachedListAndARowOpensItsMarketPage() throws Exception {
        RecyclerView list = list(open()); // no apk.json: the server answers 404
        assertEquals(List.of("com.example.cached"), shown(list));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // %3D and %26 encode '=' and '&', so the referrer value itself holds two utm_ pairs.
        assertEquals("market://details?id=com.example.cached&referrer=utm_source%3DFaceSwap%26utm_medium%3Dstickerlist",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
