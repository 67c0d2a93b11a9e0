/*
 * Shows the app's saved photos and videos in a three-column grid, with one native ad cell inserted
 * once the ad finishes loading. setupViews scans the save folder into items, attaches the adapter,
 * computes the cell size and starts the ad load. onAdLoaded later inserts an ad entry into the
 * same list and redraws. Entries carry a type code: 0 is the empty-album placeholder, 1 a video, 2
 * a photo and 3 the ad. Tapping an entry opens the camera, editor or share screen depending on
 * that type.
 */
package com.velvitra.app.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.camera.muscle.photo.editor.R;
import com.velvitra.ad.core.AdError;
import com.velvitra.ad.core.AdListener;
import com.velvitra.ad.core.AdManager;
import com.velvitra.ad.core.NativeAd;
import com.velvitra.analytics.Analytics;
import com.velvitra.app.AppDirs;
import com.velvitra.model.AlbumItem;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AlbumActivity extends BaseActivity implements View.OnClickListener, AdListener {
    /**
     * Backing list for the grid, read directly by the adapter; filled once from the save folder
     * and later extended with the ad entry.
     */
    private ArrayList<AlbumItem> items;
    private AlbumAdapter adapter;
    private GridView gridView;
    /**
     * Native ad for this screen; its icon fills the type-3 cell, the cell view is registered with
     * it, and it is destroyed in onDestroy.
     */
    private NativeAd adLoader;
    /**
     * Pixel height of each grid cell, used by getView for the thumbnail height and for the ad
     * icon's size and offset.
     */
    private int itemSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        setupViews();
    }

    private void setupViews() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumActivity.this.finish();
            }
        });
        // The list must exist before the adapter is attached, because getCount and getView read it
        // directly.
        items = loadMediaItems();
        adapter = new AlbumAdapter();
        gridView = findViewById(R.id.grid_view);
        gridView.setAdapter(adapter);
        // Cell height is one third of the screen width minus four 3dp gaps. For example, 1080px at
        // density 3 gives 360 - 36 = 324px.
        itemSize = DensityUtils.getScreenWidth() / 3 - DensityUtils.dpToPx(3) * 4;
        adLoader = AdManager.getInstance().loadAd(138392);
        // Loading starts here, and its results arrive in onAdLoaded or onAdFailed through the
        // listener registered next.
        adLoader.load();
        adLoader.setAdListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onAdClicked(NativeAd nativeAd) {
        Log.d("AlbumActivity", "onClick: ");
        Analytics.logEvent("Operation", "Action_Ad_Album_Click");
    }

    @Override
    public void onAdFailed(NativeAd nativeAd, AdError error) {
        Log.d("AlbumActivity", "onError: " + error.toString());
    }

    /**
     * Turns the loaded ad into a type-3 entry and places it in the grid. Only the ad's image URL
     * is stored as the path; the cell itself draws the icon and a fixed background.
     */
    @Override
    public void onAdLoaded(NativeAd nativeAd) {
        Log.d("AlbumActivity", "onAdLoaded: " + nativeAd.getTitle());
        AlbumItem albumItem = new AlbumItem();
        albumItem.setType(3);
        albumItem.setPath(nativeAd.getImageUrl());
        // The ad takes the fifth slot, or goes last in shorter lists
        if (items.size() < 5) {
            // With 3 items the ad is appended as the fourth. With 10 items it goes in at index 4
            // and the rest shift down one. In an empty album it follows the placeholder entry.
            items.add(albumItem);
        } else {
            items.add(4, albumItem);
        }
        adapter.notifyDataSetChanged();
        Analytics.logEvent("Operation", "Action_Ad_Album_Show");
    }


    /**
     * Releases the native ad when the screen goes away; adLoader is null only if setupViews never
     * reached the load.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adLoader != null) {
            adLoader.destroy();
        }
    }

    /**
     * Lists only the files directly in the save folder, not subfolders. If the folder is missing
     * or can't be listed, the result is an empty list with no placeholder. A readable folder with
     * no media yields just the placeholder. Otherwise photos and videos are returned, sorted by
     * AlbumItem's own comparison.
     */
    private ArrayList<AlbumItem> loadMediaItems() {
        ArrayList<AlbumItem> items = new ArrayList<>();
        File file = new File(AppDirs.getSaveDir());
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        // endsWith is case-sensitive, so names such as "IMG.JPG" and any other
                        // extension are skipped.
                        if (files[i].getName().endsWith(".jpg") || files[i].getName().endsWith(".mp4")) {
                            AlbumItem item = new AlbumItem();
                            String path = files[i].getAbsolutePath();
                            item.setPath(path);
                            if (files[i].getName().endsWith(".jpg")) {
                                item.setType(2);
                            } else {
                                item.setType(1);
                                // The duration lookup is best-effort. If the retriever can't open
                                // the file, or the duration is missing and parseLong fails, the
                                // error is printed, the duration stays unset and the video is
                                // still listed.
                                try {
                                    final MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                                    try {
                                        metadataRetriever.setDataSource(path);
                                        String durationStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                        long duration = Long.parseLong(durationStr);
                                        item.setDuration(duration);
                                    } finally {
                                        // Release runs even when reading fails, freeing the
                                        // retriever before the outer catch handles the error.
                                        metadataRetriever.release();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            items.add(item);
                        }
                    }
                }
                // An empty album shows a single placeholder entry
                if (items.isEmpty()) {
                    AlbumItem albumItem = new AlbumItem();
                    albumItem.setType(0);
                    items.add(albumItem);
                } else {
                    Collections.sort(items);
                }
            }
        }
        return items;
    }

    /**
     * Draws each entry according to its type code. Cells are reused through AlbumViewHolder, so
     * each branch sets the badge visibility it needs; a recycled cell may still carry another
     * type's state.
     */
    private class AlbumAdapter extends BaseAdapter {
        /**
         * Built lazily for the first photo, video or ad cell, then reused by every later cell.
         */
        private RequestOptions options;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null only when the list is empty; a position past the end still goes through
            // to get().
            return items.isEmpty() ? null : items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            AlbumViewHolder viewHolder;
            if (view == null) {
                viewHolder = new AlbumViewHolder();
                view = LayoutInflater.from(AlbumActivity.this).inflate(R.layout.album_item, viewGroup, false);
                viewHolder.thumbnail = view.findViewById(R.id.imageview);
                viewHolder.durationText = view.findViewById(R.id.txt);
                viewHolder.adMark = view.findViewById(R.id.ad_mark);
                viewHolder.adIcon = view.findViewById(R.id.ad_icon_imageview);
                view.setTag(viewHolder);
                // Only the thumbnail gets the fixed height. It is set once, when the cell is
                // inflated, since itemSize is computed before any cell exists.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize);
                viewHolder.thumbnail.setLayoutParams(params);
            } else {
                viewHolder = (AlbumViewHolder) view.getTag();
            }
            if (items.get(position).getType() == 0) {
                viewHolder.adMark.setVisibility(View.GONE);
                viewHolder.adIcon.setVisibility(View.GONE);
                viewHolder.thumbnail.setImageResource(R.drawable.album_empty_icon);
                // Tapping the placeholder opens the camera screen and closes the album.
                viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Analytics.logScreenEvent("View_Camera", "LAUNCH_FROM_ALBUM");
                        Analytics.logEvent("Operation", "View_Camera", "LAUNCH_FROM_ALBUM");
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        AppUtils.applyFadeTransition(AlbumActivity.this);
                        finish();
                    }
                });
            } else {
                if (options == null) {
                    options = new RequestOptions();
                    options.centerCrop().error(R.drawable.default_img).placeholder(R.drawable.default_img);
                }
                if (items.get(position).getType() == 2) {
                    viewHolder.adMark.setVisibility(View.GONE);
                    viewHolder.adIcon.setVisibility(View.GONE);
                    viewHolder.durationText.setVisibility(View.GONE);
                    Glide.with(getApplicationContext()).load(items.get(position).getPath()).apply(options).into(viewHolder.thumbnail);
                    // The listener reads the entry by the captured position when it is tapped, not
                    // when it is bound.
                    viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PhotoEditorActivity.start(AlbumActivity.this, items.get(position).getPath());
                            AppUtils.applyFadeTransition(AlbumActivity.this);
                            Analytics.logEvent("Operation", "Action_Album_Resource_Click");
                        }
                    });
                } else if (items.get(position).getType() == 1) {
                    viewHolder.adMark.setVisibility(View.GONE);
                    viewHolder.adIcon.setVisibility(View.GONE);
                    viewHolder.durationText.setVisibility(View.VISIBLE);
                    // Milliseconds truncate to whole seconds, so 42500 gives 42, shown as "00:42",
                    // and 90000 gives "01:30".
                    long second = items.get(position).getDuration() / 1000;
                    // Minutes are not capped at 59, so a 3725-second clip shows "62:05".
                    String durationStr = String.format("%02d:%02d", second / 60, second % 60);
                    viewHolder.durationText.setText(durationStr);
                    Glide.with(getApplicationContext()).load(items.get(position).getPath()).apply(options).into(viewHolder.thumbnail);
                    viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The video path and source flag go to the share screen as intent
                            // extras; the album stays open underneath.
                            Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                            intent.putExtra("video_play_path", items.get(position).getPath());
                            intent.putExtra("ext_from", 1);
                            startActivity(intent);
                            AppUtils.applyFadeTransition(AlbumActivity.this);
                            Analytics.logEvent("Operation", "Action_Album_Resource_Click");
                        }
                    });
                } else if (items.get(position).getType() == 3) {
                    viewHolder.durationText.setVisibility(View.GONE);
                    viewHolder.adIcon.setVisibility(View.VISIBLE);
                    // Icon size and offset scale with the cell size
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize * 72 / 116, itemSize * 72 / 116);
                    params.setMargins(itemSize * 25 / 116, itemSize * 30 / 116, 0, 0);
                    viewHolder.adIcon.setLayoutParams(params);
                    viewHolder.adMark.setVisibility(View.VISIBLE);
                    Glide.with(view.getContext()).load(adLoader.getIconUrl()).apply(options).into(viewHolder.adIcon);
                    Glide.with(view.getContext()).load(R.drawable.album_ad_bg).apply(options).into(viewHolder.thumbnail);
                    // Hands the whole cell view to the native ad object for its own handling.
                    adLoader.registerView(view);
                }
            }
            return view;
        }
    }

    /**
     * Child views of one grid cell, looked up once at inflation and stored as the cell's tag.
     */
    public final class AlbumViewHolder {
        public ImageView thumbnail;
        public TextView durationText;
        public ImageView adIcon;
        public ImageView adMark;
    }
}
