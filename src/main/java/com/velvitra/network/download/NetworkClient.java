/*
 * Links sticker downloads in DownloadManager to their stickers. startDownload or resumeDownload
 * records a download id against a sticker. The completion broadcast looks up that id and checks
 * the row's status and local file. The zip is then unpacked on a TaskExecutor thread, and the
 * outcome is posted to the main thread, which sets the sticker's status and tells listeners of
 * successes. A finished id that was never recorded, or was already handled or cancelled, is
 * ignored.
 */
package com.velvitra.network.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.velvitra.app.AppDirs;
import com.velvitra.app.VelviTraApp;
import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.utils.TaskExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads sticker archives through the system DownloadManager. When one finishes, the zip (icon.png
 * and sticker.png at its root) is unpacked into AppDirs.getStickerDir(name) and then the listeners
 * hear of it on the main thread. One client per Application: it registers for the completion
 * broadcast on the app context.
 */
public class NetworkClient {
    /**
     * Replaced whenever the application context differs from the one it was built with, and each
     * construction registers its own receiver.
     */
    private static NetworkClient instance;

    private final Context context;
    private final DownloadManager manager;
    /**
     * Keyed by DownloadManager id. An entry lives from enqueue or resume until its completion is
     * handled or cancelAll runs; callers and the receiver both touch it.
     */
    private final Map<Long, StickerDetailEntity> downloads = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so notifying iterates a snapshot that a listener added meanwhile does not
     * disturb.
     */
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface DownloadListener {
        void onDownloadComplete(StickerDetailEntity entity);
    }

    public static class DownloadRecord {
        public String url;
        public long id;
    }

    private NetworkClient(Context context) {
        this.context = context;
        manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                onDownloadFinished(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public static synchronized NetworkClient getInstance() {
        Context app = VelviTraApp.getAppContext();
        if (instance == null || instance.context != app) {
            instance = new NetworkClient(app);
        }
        return instance;
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void startDownload(Uri uri, StickerDetailEntity entity) {
        // Title and file name come from the sticker name: a sticker named cat is saved as cat.zip
        // in the app's external Download folder.
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setTitle(entity.getN())
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, entity.getN() + ".zip");
        downloads.put(manager.enqueue(request), entity);
    }

    /** Follows a download started earlier (e.g. before the app restarted). */
    public void resumeDownload(long id, StickerDetailEntity entity) {
        downloads.put(id, entity);
    }

    /** The downloads whose status is one of statuses. */
    public List<DownloadRecord> getDownloadRecords(int[] statuses) {
        // DownloadManager statuses are single bits (pending 1, running 2, paused 4, successful 8,
        // failed 16), so OR-ing builds a mask; pending and running give 3. An empty array gives 0,
        // and the bit test below then rejects every row.
        int filter = 0;
        for (int status : statuses) {
            filter |= status;
        }
        List<DownloadRecord> records = new ArrayList<>();
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterByStatus(filter))) {
            while (cursor != null && cursor.moveToNext()) {
                if ((cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) & filter) != 0) {
                    DownloadRecord record = new DownloadRecord();
                    record.url = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                    record.id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                    records.add(record);
                }
            }
        }
        return records;
    }

    public void cancelAll() {
        // Removing an id cancels it in DownloadManager, and clearing the map afterwards makes any
        // late completion broadcast find nothing.
        for (long id : downloads.keySet()) {
            manager.remove(id);
        }
        downloads.clear();
    }

    private void onDownloadFinished(long id) {
        // Removing the entry first means a repeated broadcast for the same id does nothing.
        final StickerDetailEntity entity = downloads.remove(id);
        if (entity == null) {
            return;
        }
        String localUri = null;
        // Starts as failed, so a missing row or a null cursor counts as a failure.
        int status = DownloadManager.STATUS_FAILED;
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id))) {
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            }
        }
        if (status != DownloadManager.STATUS_SUCCESSFUL || localUri == null) {
            // 1 puts the sticker back to not downloaded; listeners are not told of failures.
            entity.setDownStatus((byte) 1);
            return;
        }
        final File archive = new File(Uri.parse(localUri).getPath());
        // Unzipping stays off the main thread; only the status change and the listener calls are
        // posted back to it.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final boolean unpacked = unpack(archive, new File(AppDirs.getStickerDir(entity.getN())));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!unpacked) {
                            entity.setDownStatus((byte) 1);
                            return;
                        }
                        entity.setDownStatus((byte) 3);
                        for (DownloadListener listener : listeners) {
                            listener.onDownloadComplete(entity);
                        }
                    }
                });
            }
        });
    }

    /** Unpacks the archive's files into a temporary folder renamed to dir, so dir exists only when whole. */
    static boolean unpack(File archive, File dir) {
        // For dir .../cat the work folder is .../cat.tmp, emptied first so leftovers of an earlier
        // attempt don't mix in.
        File tmp = new File(dir.getPath() + ".tmp");
        deleteTree(tmp);
        tmp.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    // Only the file name is kept: the archive is flat, and no entry can escape tmp.
                    try (OutputStream out = new FileOutputStream(new File(tmp, new File(entry.getName()).getName()))) {
                        // Each read stops at the end of the current entry, so copy writes only
                        // this entry; when two entries share a file name, the later one wins.
                        copy(zip, out);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a read or write error, dir and the archive stay as they were.
            deleteTree(tmp);
            return false;
        }
        // The old dir is removed before the rename, and the archive is deleted whatever the
        // rename's outcome; that outcome alone decides the result.
        deleteTree(dir);
        archive.delete();
        return tmp.renameTo(dir);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Children are removed first because File.delete removes only empty folders. For a plain or
     * missing file, listFiles gives null and only the delete runs.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
