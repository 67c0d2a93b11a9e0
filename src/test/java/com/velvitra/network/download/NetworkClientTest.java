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
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** Sticker downloads: a finished archive is unpacked into the sticker's folder, then reported. */
@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    private final List<StickerDetailEntity> reported = new ArrayList<>();

    private StickerDetailEntity start(String name) {
        StickerDetailEntity sticker = ApiClient.getInstance().fromJson(
                "{\"n\":\"" + name + "\",\"dl\":\"http://127.0.0.1:8089/stickers/" + name + ".zip\"}",
                StickerDetailEntity.class);
        assertEquals(1, sticker.getDownStatus());
        sticker.setDownStatus((byte) 2); // as the sticker grid does
        NetworkClient.getInstance().startDownload(Uri.parse(sticker.getDl()), sticker);
        return sticker;
    }

    /** Makes the system's download id finish with status, its file holding archive, and announces it. */
    private void finish(StickerDetailEntity sticker, long id, int status, File archive) throws Exception {
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(manager).getRequest(id));
        request.setStatus(status);
        if (archive != null) {
            File destination = new File(request.getDestination().getPath());
            destination.getParentFile().mkdirs();
            Files.copy(archive.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        for (int i = 0; i < 250 && sticker.getDownStatus() == 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private long onlyDownloadId() {
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        }
    }

    @Test
    public void finishedDownloadIsUnpackedThenReported() throws Exception {
        NetworkClient.getInstance().addListener(new NetworkClient.DownloadListener() {
            @Override
            public void onDownloadComplete(StickerDetailEntity entity) {
                // the folder is complete before the listeners hear of it
                assertTrue(new File(AppDirs.getStickerDir(entity.getN()), "sticker.png").isFile());
                reported.add(entity);
            }
        });
        StickerDetailEntity sticker = start("heart");
        long id = onlyDownloadId();

        // a running download is listed for resuming; a finished one no more
        Shadow.<ShadowDownloadManager.ShadowRequest>extract(shadowOf(manager).getRequest(id))
                .setStatus(DownloadManager.STATUS_RUNNING);
        int[] active = {DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING};
        List<NetworkClient.DownloadRecord> records = NetworkClient.getInstance().getDownloadRecords(active);
        assertEquals(1, records.size());
        assertEquals(sticker.getDl(), records.get(0).url);
        assertEquals(id, records.get(0).id);

        finish(sticker, id, DownloadManager.STATUS_SUCCESSFUL, new File("stubs/sticker-server-data/stickers/heart.zip"));
        assertEquals(1, reported.size());
        assertEquals("heart", reported.get(0).getN());
        assertEquals(3, sticker.getDownStatus());
        assertTrue(new File(AppDirs.getStickerDir("heart"), "icon.png").isFile());
        assertTrue(NetworkClient.getInstance().getDownloadRecords(active).isEmpty());
    }

    @Test
    public void failedDownloadIsNotReportedAndCanStartAgain() throws Exception {
        NetworkClient.getInstance().addListener(new NetworkClient.DownloadListener() {
            @Override
            public void onDownloadComplete(StickerDetailEntity entity) {
                reported.add(entity);
            }
        });
        StickerDetailEntity sticker = start("star");
        finish(sticker, onlyDownloadId(), DownloadManager.STATUS_FAILED, null);
        assertTrue(reported.isEmpty());
        assertEquals(1, sticker.getDownStatus());
        assertFalse(new File(AppDirs.getStickerDir("star")).exists());
    }
}
