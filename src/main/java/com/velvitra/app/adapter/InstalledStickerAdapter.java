/*
 * Lists the sticker images found in an installed theme package as a grid, with a "none" entry
 * first. The constructor makes a context for the package, registers with StickerActions and starts
 * a background scan that adds entries one by one. A tap forwards the entry to
 * StickerActions.select. The highlight changes only in the selection callbacks: other sticker
 * kinds clear it, and a theme sticker from this package marks the entry that was passed in.
 */
package com.velvitra.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.camera.muscle.photo.editor.R;
import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.network.entity.ThemeStickerEntity;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.Logger;
import com.velvitra.utils.StickerImageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InstalledStickerAdapter extends BaseAdapter implements StickerActions.StickerActionListener {

    private List<ThemeStickerEntity> stickers;
    /**
     * Used both to report taps and, through addListener, to receive selection events from the
     * other sticker adapters.
     */
    private StickerActions listener;
    private Context context;
    /**
     * Used to load each bitmap and to check that a selected theme sticker belongs to this grid.
     */
    private String themePackage;

    /**
     * The list starts with a none entry at index 0. Package entries are found in doInBackground
     * and appended on the main thread in onProgressUpdate, so the grid is told of each one.
     * context is checked for null below.
     */
    public InstalledStickerAdapter(StickerActions listener, String pkg) {
        this.themePackage = pkg;
        this.listener = listener;
        // The result can be null; the scan then accepts file names without checking assets.
        context = AppUtils.createPackageContext(pkg);
        Logger.log("CategoryInstalledAdapter", "List Installed Theme Pack Stickers:" + pkg);
        stickers = new ArrayList<>(1);
        ThemeStickerEntity none = new ThemeStickerEntity();
        none.setNone(true);
        stickers.add(none);
        // Registered so that a selection made in any other grid clears the highlight here.
        this.listener.addListener(this);
        new AsyncTask<Void, String, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // A null result becomes an empty array, so nothing but the none entry appears.
                String[] paths = StickerImageUtil.listStickerFiles(context);
                if (paths == null) {
                    paths = new String[0];
                }
                for (String path : paths) {
                    if (context != null) {
                        try {
                            // With a context, a path is added only if its asset folder lists at
                            // least one entry; an IOException skips just that path.
                            if (context.getAssets().list(StickerImageUtil.getAssetPath(path)).length > 0) {
                                Logger.log("CategoryInstalledAdapter", "add path:" + path);
                                publishProgress(path);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without a context, every non-null name except ic_main_pack.png is added
                        // unchecked.
                        if (path != null && !path.equals("ic_main_pack.png")) {
                            publishProgress(path);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... paths) {
                // Runs on the main thread, so the list is changed only there. Each publishProgress
                // call carries one path, so only paths[0] is used.
                addSticker(paths[0]);
                notifyDataSetChanged();
            }
        }.execute();
    }

    private void addSticker(String path) {
        ThemeStickerEntity entity = new ThemeStickerEntity();
        entity.setPkgName(themePackage);
        entity.setStickerName(path);
        entity.setSelected(false);
        stickers.add(entity);
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Object getItem(int position) {
        return stickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        ThemeStickerViewHolder holder;

        if (convertView != null) {
            view = convertView;
            holder = (ThemeStickerViewHolder) convertView.getTag();
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sticker_grid_item, parent, false);
            holder = new ThemeStickerViewHolder(view);
            view.setTag(holder);
        }

        final ThemeStickerEntity sticker = stickers.get(position);
        if (sticker.isNone()) {
            holder.icon.setImageResource(R.drawable.ic_sticker_close);
        } else {
            // The bitmap is loaded during getView on the main thread; a null result shows
            // default_img instead.
            Bitmap bitmap = StickerImageUtil.loadStickerBitmap(themePackage, sticker.getStickerName());
            if (bitmap != null) {
                holder.icon.setImageBitmap(bitmap);

            } else {
                holder.icon.setImageResource(R.drawable.default_img);
            }
        }
        // A fresh listener on each bind, so a recycled cell reports the entry it shows now.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    listener.select(v, sticker);
                }
            }

        });
        // Redone on each bind, because a recycled cell may still carry the old highlight.
        updateSelectionBackground(sticker, view);
        return view;
    }

    private void updateSelectionBackground(ThemeStickerEntity entity, View view) {
        if (entity.isSelected()) {
            view.setBackgroundResource(R.drawable.shape_sticker_selected);
        } else {
            view.setBackground(null);
        }
    }

    private void clearSelection() {
        for (ThemeStickerEntity entity : stickers) {
            entity.setSelected(false);
        }
    }

    @Override
    public void onStickerSelected(View view, StickerDetailEntity entity) {
        clearSelection();
        notifyDataSetChanged();
    }

    @Override
    public void onStickerNameSelected(View view, String stickerName) {
        clearSelection();
        notifyDataSetChanged();
    }

    @Override
    public void onThemeStickerSelected(View view, ThemeStickerEntity themeStickerEntity) {
        clearSelection();
        // The none entry and stickers from other packages leave this grid with nothing
        // highlighted.
        if (!themeStickerEntity.isNone() && themePackage.equals(themeStickerEntity.getPkgName())) {
            themeStickerEntity.setSelected(true);
        }
        notifyDataSetChanged();
    }


    private static class ThemeStickerViewHolder {
        ImageView icon;
        ImageView downloadIcon;
        ImageView downloadingIcon;

        public ThemeStickerViewHolder(View view) {
            icon = view.findViewById(R.id.img_ic);
            downloadIcon = view.findViewById(R.id.img_download);
            downloadingIcon = view.findViewById(R.id.img_downing);
            // This grid has no download state, so both download indicators are hidden once, when
            // the holder is made.
            downloadIcon.setVisibility(View.GONE);
            downloadingIcon.setVisibility(View.GONE);
        }
    }


}
