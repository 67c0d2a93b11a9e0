/*
 * Drives the album screen over files created in the app's save directory. save writes empty files
 * named by millisecond timestamps and the activity lists them. tap renders one grid cell through
 * the adapter, clicks its image and returns the intent the activity then started. Media files come
 * newest first and other files are left out, while an empty directory yields a single placeholder
 * that leads to the camera.
 */
package com.velvitra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.camera.muscle.photo.editor.R;
import com.velvitra.app.AppDirs;
import com.velvitra.model.AlbumItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    /**
     * Creates the directory if needed and an empty file; only the name matters to the listing, and
     * the absolute path is what the items report.
     */
    private static String save(String name) throws Exception {
        File dir = new File(AppDirs.getSaveDir());
        dir.mkdirs();
        File f = new File(dir, name);
        f.createNewFile();
        return f.getAbsolutePath();
    }

    private static Intent tap(AlbumActivity album, int position) {
        GridView grid = album.findViewById(R.id.grid_view);
        // The cell is built fresh with no convertView, so the click handler bound in getView is
        // the one exercised.
        View cell = grid.getAdapter().getView(position, null, grid);
        cell.findViewById(R.id.imageview).performClick();
        return shadowOf(album).getNextStartedActivity();
    }

    @Test
    public void listsNewestFirstAndOpensEachCell() throws Exception {
        String older = save("1700000000000.jpg");
        String video = save("1700000100000.mp4");
        String newer = save("1700000200000.jpg");
        // A non-media file, which the count of 3 below shows is skipped.
        save("notes.txt");
        // The shadow retriever returns this duration for the video path, although the file itself
        // is empty.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "42500");
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();

        GridView grid = album.findViewById(R.id.grid_view);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(3, adapter.getCount());
        String[] paths = {newer, video, older};
        // Per these assertions 2 marks a photo and 1 a video; 0 is the placeholder in the next
        // test.
        int[] types = {2, 1, 2};
        for (int i = 0; i < 3; i++) {
            assertEquals(paths[i], ((AlbumItem) adapter.getItem(i)).getPath());
            assertEquals(types[i], ((AlbumItem) adapter.getItem(i)).getType());
        }
        TextView length = adapter.getView(1, null, grid).findViewById(R.id.txt);
        // 42500 ms is expected as 00:42, so the half second is dropped rather than rounded up.
        assertEquals("00:42", length.getText().toString());

        Intent photo = tap(album, 0);
        assertEquals(PhotoEditorActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(newer, photo.getStringExtra("extra_path"));

        Intent share = tap(album, 1);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(video, share.getStringExtra("video_play_path"));
        assertEquals(1, share.getIntExtra("ext_from", 0));
    }

    @Test
    public void emptyAlbumPlaceholderOpensCamera() {
        // An existing but empty save directory, so the listing finds no files.
        new File(AppDirs.getSaveDir()).mkdirs();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        ListAdapter adapter = ((GridView) album.findViewById(R.id.grid_view)).getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals(0, ((AlbumItem) adapter.getItem(0)).getType());

        Intent camera = tap(album, 0);
        assertEquals(MainActivity.class.getName(), camera.getComponent().getClassName());
        // Tapping the placeholder also finishes the album, not only starting the camera.
        assertTrue(album.isFinishing());
    }
}
