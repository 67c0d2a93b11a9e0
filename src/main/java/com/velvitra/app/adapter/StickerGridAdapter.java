/*
 * Shows one downloadable sticker category as a grid and tracks each sticker's download and
 * selection state. The constructor puts a none entry at index 0, registers with StickerActions and
 * NetworkClient, and starts refreshDownloadStatus. Status 1 means not downloaded, 2 downloading
 * and 3 downloaded. Tapping a status-1 sticker starts a download, and tapping a status-3 sticker
 * selects it. onDownloadComplete calls markDownloaded, which sets status 3. State lives on the
 * entity objects, so the background tasks change it and then call notifyDataSetChanged on the main
 * thread.
 */
package com.velvitra.app.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.camera.muscle.photo.editor.R;
import com.velvitra.analytics.Analytics;
import com.velvitra.app.AppDirs;
import com.velvitra.app.VelviTraApp;
import com.velvitra.network.download.NetworkClient;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.network.entity.ThemeStickerEntity;
import com.velvitra.utils.NetworkUtil;
import com.velvitra.utils.ToastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerGridAdapter extends BaseAdapter implements StickerActions.StickerActionListener,
        NetworkClient.DownloadListener {

    private StickerCategoryEntity category;
    private StickerActions listener;
    /**
     * The cell last tapped for a downloaded sticker, so that onStickerSelected can tell this
     * grid's own tap from one made elsewhere.
     */
    private View selectedView;
    /**
     * Built once and shared by every bind, with default_img both while loading and on error.
     */
    private RequestOptions imageOptions;


    StickerGridAdapter(StickerCategoryEntity category, StickerActions listener) {
        this.category = category;
        StickerDetailEntity none = new StickerDetailEntity();
        none.setNone(true);
        imageOptions = new RequestOptions().centerCrop().error(R.drawable.default_img)
                .placeholder(R.drawable.default_img);
        if (this.category == null) {
            this.category = new StickerCategoryEntity();
        }
        if (this.category.getD() == null) {
            this.category.setD(new ArrayList<StickerDetailEntity>(1));
        }
        // Inserted into the category's own list, so from here on each index in getD() is one more
        // than in the fetched data.
        this.category.getD().add(0, none);
        this.listener = listener;
        this.listener.addListener(this);
        refreshDownloadStatus();
        // Registered so that onDownloadComplete reaches markDownloaded.
        NetworkClient.getInstance().addListener(this);
    }

    public void refreshDownloadStatus() {
        if (category == null || category.getD() == null || category.getD().isEmpty()) {
            return;
        }

        // First task: marks an entry as 3 when its sticker folder already exists on disk.
        new AsyncTask<StickerDetailEntity, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(StickerDetailEntity... params) {

                for (StickerDetailEntity entity : params) {
                    checkDownloaded(entity);
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                notifyDataSetChanged();
            }
        }.execute(category.getD().toArray(new StickerDetailEntity[0]));



        // Second task: re-attaches entries to DownloadManager jobs that are still pending or
        // running. execute uses AsyncTask's serial executor, so this runs after the disk check,
        // and stickers already found on disk (now 3) are skipped.
        new AsyncTask<StickerDetailEntity, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(StickerDetailEntity... params) {
                resumeDownloads(params);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    notifyDataSetChanged();
                }
            }
        }.execute(category.getD().toArray(new StickerDetailEntity[0]));
    }

    public void markDownloaded(StickerDetailEntity entity) {
        if (category == null || category.getD() == null || category.getD().isEmpty()) {
            return;
        }

        new AsyncTask<StickerDetailEntity, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(StickerDetailEntity... params) {
                if (params != null && params[0] != null) {
                    for (StickerDetailEntity detailEntity : category.getD()) {
                        // Matches by getN(), so the first entry with the same name is updated
                        // whether or not it is the same object; the task returns false when
                        // nothing matches, and then no refresh happens.
                        if (params[0].getN().equals(detailEntity.getN())) {
                            detailEntity.setDownStatus((byte) 3);
                            return true;
                        }
                    }
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    notifyDataSetChanged();
                }
            }
        }.execute(new StickerDetailEntity[]{entity});
    }

    @Override
    public int getCount() {
        // Relies on the constructor, which always leaves category and its list non-null.
        return category.getD().size();
    }

    @Override
    public Object getItem(int position) {
        if (category == null || category.getD() == null) {
            return null;
        } else {
            return category.getD().get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        StickerViewHolder holder;
        final StickerDetailEntity sticker = category.getD().get(position);
        if (convertView != null) {
            view = convertView;
            holder = (StickerViewHolder) convertView.getTag();
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sticker_grid_item, parent, false);
            holder = new StickerViewHolder(view);
            view.setTag(holder);
        }

        // A recycled cell may still show another entry's download state.
        hideDownloadViews(holder);
        if (sticker.isNone()) {
            holder.icon.setImageResource(R.drawable.ic_sticker_close);
            // The none entry keeps the indicator's space, INVISIBLE rather than GONE, right after
            // the reset above.
            holder.downloadIcon.setVisibility(View.INVISIBLE);
        } else {
            // 1: not downloaded, 2: downloading, 3: downloaded
            switch (sticker.getDownStatus()) {
                case 1:
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    showDownloading(holder);
                    break;
                // Status 3, or any other value, shows no indicator.
                default:
                    hideDownloadViews(holder);
                    break;
            }
            Glide.with(parent.getContext())
                    .load(sticker.getIc())
                    .apply(imageOptions)
                    .into(holder.icon);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (sticker.isNone()) {
                    // The none entry goes straight to StickerActions with no local change of
                    // state.
                    listener.select(v, sticker);
                } else {
                    switch (sticker.getDownStatus()) {
                        case 1:
                            // Offline, a toast is shown and the status stays at 1, so a later tap
                            // tries again.
                            if (NetworkUtil.isNetworkAvailable(VelviTraApp.getAppContext())) {
                                Uri uri = Uri.parse(sticker.getDl());
                                // The tag is the holder set when the cell was inflated, so the
                                // spinner starts before any rebind.
                                showDownloading((StickerViewHolder) v.getTag());

                                Analytics.logEvent("Operation", "Action_Sticker_Download",
                                        sticker.getN());
                                // Set to 2 before the download starts, so a rebind shows the
                                // spinner and resumeDownloads, which only takes status 1, leaves
                                // the entry alone.
                                sticker.setDownStatus((byte) 2);
                                NetworkClient.getInstance().startDownload(uri, sticker);
                            } else {
                                ToastManager.showResource(R.string.network_error);
                            }
                            break;
                        case 3:
                            // Only a downloaded sticker changes the highlight here. A tap at
                            // status 2 changes nothing locally, but every tap still reaches
                            // select.
                            clearSelection();
                            sticker.setSelected(true);
                            selectedView = v;
                            break;
                    }
                    listener.select(v, sticker);
                }
            }

        });

        updateSelectionBackground(sticker, view);

        return view;
    }

    @Override
    public void onStickerSelected(View view, StickerDetailEntity entity) {
        // For example, a tap on a downloaded sticker here sets selectedView to that cell, so when
        // the event comes back with the same view the selection is kept; an event from another
        // grid clears it.
        if (view != selectedView) {
            // selection came from another view
            clearSelection();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onStickerNameSelected(View view, String name) {
        // The none label clears everything. Any other name is looked up only in a category whose t
        // is 1; an unknown name gives -1, which leaves nothing selected.
        if (view.getContext().getString(R.string.sticker_none).equals(name)) {
            clearSelection();
        } else {
            if (category.getT() == 1
                    && category.getD() != null) {
                selectPosition(indexOfSticker(name, category));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onThemeStickerSelected(View view, ThemeStickerEntity entity) {
         // A theme-pack sticker was chosen, so nothing in this grid stays highlighted.
         clearSelection();
        notifyDataSetChanged();
    }

    private void updateSelectionBackground(StickerDetailEntity entity, View view) {
        if (entity.isSelected()) {
            view.setBackgroundResource(R.drawable.shape_sticker_selected);
        } else {
            view.setBackground(null);
        }
    }

    private void clearSelection() {
        for (StickerDetailEntity entity : category.getD()) {
            if (entity.isSelected()) {
                entity.setSelected(false);
            }
        }
        selectedView = null;
    }

    private void selectPosition(int position) {
        clearSelection();
        // -1 or an index out of range only clears the selection.
        if (position != -1 && position < category.getD().size()) {
            category.getD().get(position).setSelected(true);
        }
    }

    /**
     * A linear scan that returns the first entry whose n equals the name; the none entry at index
     * 0 is included.
     */
    private static int indexOfSticker(String name, StickerCategoryEntity category) {
        int index = 0;
        for (StickerDetailEntity entity : category.getD()) {
            if (name.equals(entity.getN())) {
                return index;
            }
            index++;
        }
        return -1;
    }

    private static void checkDownloaded(StickerDetailEntity entity) {
        // Skips the none entry and entries already marked downloaded.
        if (entity.isNone() || entity.getDownStatus() == 3) {
            return;
        }

        try {
            String name = getNameOrEmpty(entity);
            if (!TextUtils.isEmpty(name)) {
                // An entry counts as downloaded when the folder from AppDirs.getStickerDir exists;
                // an empty name is never checked.
                File file = new File(AppDirs.getStickerDir(name));
                if (file.exists()) {
                    entity.setDownStatus((byte) 3);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void resumeDownloads(StickerDetailEntity[] entities) {
        List<NetworkClient.DownloadRecord> records = NetworkClient.getInstance().getDownloadRecords(
                new int[]{DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING}
        );
        if (!records.isEmpty()) {
            for (NetworkClient.DownloadRecord record : records) {
                for (StickerDetailEntity entity : entities) {
                    // An entry is re-attached only if its status is still 1 and its dl URL equals
                    // the job's URL; it then shows the spinner and follows that job's id.
                    if (!entity.isNone()
                            && entity.getDownStatus() == 1
                            && record.url.equals(entity.getDl())) {
                        entity.setDownStatus((byte) 2);
                        NetworkClient.getInstance().resumeDownload(record.id, entity);
                    }
                }

            }
        }
    }

    private static String getNameOrEmpty(StickerDetailEntity entity) {
        return TextUtils.isEmpty(entity.getN()) ? "" : entity.getN();
    }

    private static void showDownloading(StickerViewHolder holder) {
        holder.downloadingIcon.setVisibility(View.VISIBLE);
        holder.downloadIcon.setVisibility(View.GONE);
        // Dims the sticker image while the download runs; hideDownloadViews restores full opacity.
        holder.icon.setAlpha(0.4f);

        // The animator is stored in the icon's tag, so it is started once while the cell shows a
        // download. hideDownloadViews cancels it and clears the tag.
        if (holder.downloadingIcon.getTag() == null) {
            ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(holder.downloadingIcon, "rotation", 0f, 360f);
            // One full turn every second, repeating until hideDownloadViews cancels it.
            rotateAnimator.setDuration(1000);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.start();
            holder.downloadingIcon.setTag(rotateAnimator);
        }
    }

    private static void hideDownloadViews(StickerViewHolder holder) {
        holder.downloadingIcon.setVisibility(View.GONE);
        holder.downloadIcon.setVisibility(View.GONE);
        holder.icon.setAlpha(1.0f);
        if (holder.downloadingIcon.getTag() != null) {
            ((ObjectAnimator) holder.downloadingIcon.getTag()).cancel();
            holder.downloadingIcon.setTag(null);
        }
    }

    @Override
    public void onDownloadComplete(StickerDetailEntity entity) {
        // Called by NetworkClient; the status change and refresh happen through markDownloaded's
        // background task.
        markDownloaded(entity);
    }


    private static class StickerViewHolder {
        ImageView icon;
        ImageView downloadIcon;
        ImageView downloadingIcon;

        public StickerViewHolder(View view) {
            icon = view.findViewById(R.id.img_ic);
            downloadIcon = view.findViewById(R.id.img_download);
            downloadingIcon = view.findViewById(R.id.img_downing);
        }
    }
}
