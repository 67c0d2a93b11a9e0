/*
 * Maps a Uri to a file system path: a file Uri gives its path directly, and a content Uri is
 * queried for its DATA column.
 */
package com.velvitra.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** The file path behind a file:// or media content:// Uri, or null. */
public class UriPathResolver {
    public static String resolvePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                // Only the first row is read; a null cursor or an empty result falls through to
                // null.
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (Exception e) {
                // A failed query, or a result without the DATA column (getColumnIndexOrThrow), is
                // printed and also yields null.
                e.printStackTrace();
            }
        }
        // Any other scheme has no path here.
        return null;
    }
}
