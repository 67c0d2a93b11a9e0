/*
 * Tests NetworkClient's sticker downloads against Robolectric's shadow DownloadManager. start()
 * parses a sticker from JSON, marks it as downloading and enqueues its zip URL. getDownloadRecords
 * lists that download while its status is pending or running. finish() forces a final status,
 * broadcasts ACTION_DOWNLOAD_COMPLETE and idles the main looper until the sticker leaves status 2.
 * A failed download must reach no listener, return the sticker to status 1, create no sticker
 * directory and drop out of the active records.
 */
package com.velvitra.network.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.velvitra.app.AppDirs;
import com.velvitra.network.ApiClient;
import com.velvitra.network.entity.StickerDetailEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Sticker downloads: a running one is listed for resuming, a failed one is not reported. */
@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    /**
     * Filled by the listener the test registers; it stays empty when no completion is reported.
     */
    private final List<StickerDetailEntity> reported = new ArrayList<>();

    private StickerDetailEntity start(String name) {
        StickerDetailEntity sticker = ApiClient.getInstance().fromJson(
                "{\"n\":\"" + name + "\",\"dl\":\"http://127.0.0.1:8089/stickers/" + name + ".zip\"}",
                StickerDetailEntity.class);
        // A freshly parsed sticker has status 1, the same value the test expects again after a
        // failure.
        assertEquals(1, sticker.getDownStatus());
        sticker.setDownStatus((byte) 2); // as the sticker grid does
        NetworkClient.getInstance().startDownload(Uri.parse(sticker.getDl()), sticker);
        return sticker;
    }

    /** Makes the system's download id finish with status and announces it. */
    private void finish(StickerDetailEntity sticker, long id, int status) throws Exception {
        // The status must be set on the shadow request before the broadcast, because the code that
        // handles the broadcast reads it back from the DownloadManager.
        Shadow.<ShadowDownloadManager.ShadowRequest>extract(shadowOf(manager).getRequest(id)).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Waits at most 250 rounds of 20 ms (about 5 s). On timeout it returns without failing, so
        // the assertions that follow report the problem.
        for (int i = 0; i < 250 && sticker.getDownStatus() == 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private long onlyDownloadId() {
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            // Exactly one row means startDownload enqueued once; its COLUMN_ID is the id the
            // broadcast must carry.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        }
    }

    @Test
    public void failedDownloadIsNotReportedAndLeavesTheStickerNotDownloaded() throws Exception {
        // The listener is added to the singleton, so it would also see completions from any other
        // download.
        NetworkClient.getInstance().addListener(new NetworkClient.DownloadListener() {
            @Override
            public void onDownloadComplete(StickerDetailEntity entity) {
                reported.add(entity);
            }
        });
        StickerDetailEntity sticker = start("star");
        long id = onlyDownloadId();

        // a running download is listed for resuming; an ended one no more
        Shadow.<ShadowDownloadManager.ShadowRequest>extract(shadowOf(manager).getRequest(id))
                .setStatus(DownloadManager.STATUS_RUNNING);
        // Only these two statuses count as active, so a download that has ended is excluded.
        int[] active = {DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING};
        List<NetworkClient.DownloadRecord> records = NetworkClient.getInstance().getDownloadRecords(active);
        assertEquals(1, records.size());
        // The record pairs the sticker's download URL with the system's download id.
        assertEquals(sticker.getDl(), records.get(0).url);
        assertEquals(id, records.get(0).id);

        finish(sticker, id, DownloadManager.STATUS_FAILED);
        assertTrue(reported.isEmpty());
        assertEquals(1, sticker.getDownStatus());
        assertFalse(new File(AppDirs.getStickerDir("star")).exists());
        // The shadow now reports STATUS_FAILED, so the same active query returns nothing.
        assertTrue(NetworkClient.getInstance().getDownloadRecords(active).isEmpty());
    }
}
