/*
 * Checks the application's start job against a StickerServer launched once for the class on its
 * default port from the stub data directory. Each test first runs the main looper until both Prefs
 * keys hold JSON. One test compares them with what the app's own ApiClient makes of the served
 * files. The other replaces the cache with markers and reruns the job, first with the server
 * stopped and then with one serving an empty directory. The static server is shared by all tests,
 * so a test that stops it must start it again before it ends.
 */
package com.velvitra.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;
import com.velvitra.network.ApiClient;
import com.velvitra.network.entity.ApkEntity;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.server.StickerServer;
import com.velvitra.utils.Prefs;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The start job: VelviTraApp fetches both lists from the sticker server (the one the setting
 * sticker_server_url names, 127.0.0.1:8089) and caches their JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class VelviTraAppTest {
    /**
     * Root the server serves from; list.json and apk.json in it are what the app should cache.
     */
    private static final File DATA = new File("stubs/sticker-server-data");
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StickerServer.start(DATA, StickerServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Runs the main looper (where Retrofit delivers) until both keys are cached, for up to 10 s. */
    private static void awaitCached() throws InterruptedException {
        // Stops as soon as both keys are set; 500 rounds of idling plus a 20 ms sleep bound the
        // wait near 10 s, and a timeout just returns, leaving the assertions to fail.
        for (int i = 0; i < 500 && (Prefs.get("key_sticker_category", null) == null
                || Prefs.get("key_sticker_store", null) == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, long enough for failed fetches to be reported. */
    private static void settle() throws InterruptedException {
        // A fixed 50 rounds of 20 ms, about 1 s, since there is no value to wait for when nothing
        // should be written.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String served(String name, TypeToken<?> type) throws Exception {
        String json = new String(Files.readAllBytes(new File(DATA, name).toPath()), "UTF-8");
        // Parsing into the typed list and serializing again gives the form the app writes, so
        // field order or whitespace in the stub file cannot cause a mismatch.
        return ApiClient.getInstance().toJson(ApiClient.getInstance().fromJson(json, type.getType()));
    }

    @Test
    public void startCachesBothListsFromServer() throws Exception {
        awaitCached();
        assertEquals(served("list.json", new TypeToken<List<StickerCategoryEntity>>() {}),
                Prefs.get("key_sticker_category", null));
        assertEquals(served("apk.json", new TypeToken<List<ApkEntity>>() {}),
                Prefs.get("key_sticker_store", null));
    }

    @Test
    public void startWithServerDownOrFailingWritesNothing() throws Exception {
        // Waits for the fetch the application began at startup, so it cannot overwrite the markers
        // later.
        awaitCached();
        Prefs.put("key_sticker_category", "[cached]");
        Prefs.put("key_sticker_store", "[cached store]");
        server.stop(0);
        File empty = Files.createTempDirectory("empty-data").toFile();
        try {
            // server down: nothing listens on the port
            RuntimeEnvironment.getApplication().onCreate();
            // The onCreate above reruns the start job with nothing listening on the port; settle
            // gives the failed fetches time to be reported.
            settle();
            assertEquals("[cached]", Prefs.get("key_sticker_category", null));
            assertEquals("[cached store]", Prefs.get("key_sticker_store", null));

            // HTTP error: the server answers 404 for both lists
            HttpServer failing = StickerServer.start(empty, StickerServer.DEFAULT_PORT);
            // The failing server is stopped in finally, so the port is free for the restart below
            // even when onCreate throws.
            try {
                RuntimeEnvironment.getApplication().onCreate();
                settle();
            } finally {
                failing.stop(0);
            }
            assertEquals("[cached]", Prefs.get("key_sticker_category", null));
            assertEquals("[cached store]", Prefs.get("key_sticker_store", null));
        } finally {
            // Reassigning the field keeps the class's other tests served and lets stopServer stop
            // the live instance.
            server = StickerServer.start(DATA, StickerServer.DEFAULT_PORT);
        }
    }
}
