/*
 * Backs a sticker strip that mixes built-in entries, given as drawable ids, with downloaded
 * packages named in a comma-separated preference. loadClickedStickers first strips earlier local
 * entries and then inserts one entry per package whose folder exists, starting at index 1, so
 * repeated refreshes don't duplicate them. As a StickerActionListener it tracks the highlighted
 * row. The "none" choice selects index 0. A download status of 3, or a theme sticker, clears the
 * highlight with -1, and the download case also reloads the local entries.
 */
package com.velvitra.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.camera.muscle.photo.editor.R;
import com.velvitra.app.AppDirs;
import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.network.entity.ThemeStickerEntity;
import com.velvitra.utils.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StickerListAdapter extends BaseAdapter implements StickerActions.StickerActionListener {

    private Context context;
    private LayoutInflater inflater;
    private List<StickerItem> items;
    private int layoutId;
    private int selectedIndex = 0;

    public StickerListAdapter(final Context context, List<StickerItem> stickers, int layoutId) {
        this.context = context;
        this.items = stickers;
        // A null list is replaced by a new one, so the static loaders can add to it.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.layoutId = layoutId;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static void loadClickedStickers(List<StickerItem> items) {
        removeLocalStickers(items);
        String packages = Prefs.get("pref_clicked_stickers", "");
        if (!TextUtils.isEmpty(packages)) {
            // Preference "a,b" with both folders present gives [first, a, b, rest...]. A package
            // whose folder is gone is skipped without advancing the index. Insertion starts at
            // index 1, so the list is expected to already hold its first entry.
            String[] packageArr = packages.split(",");
            // Local stickers are inserted after the first entry
            int index = 1;
            for (String packageName : packageArr) {
                File file = new File(AppDirs.getStickerDir(packageName));
                if (file.exists()) {
                    StickerItem item = new StickerItem();
                    item.local = true;
                    item.packageName = packageName;
                    // The icon is expected at icon.png in the package folder root; a missing or
                    // unreadable file falls back to default_img in getView.
                    item.iconPath = AppDirs.getStickerDir(packageName) + File.separator + "icon.png";
                    items.add(index++, item);
                }
            }
        }
    }

    private static void removeLocalStickers(List<StickerItem> items) {
        // Removing through the iterator avoids the ConcurrentModificationException that
        // list.remove inside a for-each loop would raise.
        Iterator<StickerItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            StickerItem item = iterator.next();
            if (item.local) {
                iterator.remove();
            }
        }
    }

    public void refresh() {
        loadClickedStickers(this.items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ListViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ListViewHolder();

            view = inflater.inflate(layoutId, null);
            viewHolder.imageView = view.findViewById(R.id.img_list_item);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ListViewHolder) view.getTag();
        }

        // The highlight is recomputed from selectedIndex on each bind, and -1 matches no row.
        if (position == selectedIndex) {
            view.setSelected(true);
        } else {
            view.setSelected(false);
        }

        StickerItem item = items.get(position);
        if (item.local) {
            Bitmap bitmap = BitmapFactory.decodeFile(item.iconPath);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(viewGroup.getResources(), R.drawable.default_img);
            }
            viewHolder.imageView.setImageBitmap(bitmap);
        } else {
            viewHolder.imageView.setImageResource(item.resId);
        }

        return view;
    }

    /**
     * Only stores the index; rows pick it up on the next redraw, such as the one refresh()
     * triggers.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public void onStickerSelected(View parent, StickerDetailEntity sticker) {
        if (sticker.isNone()) {
            setSelectedIndex(0);
        } else {
            if (sticker.getDownStatus() == 3) {
                setSelectedIndex(-1);
                refresh();
            }
        }
    }

    @Override
    public void onStickerNameSelected(View parent, String name) {

    }

    @Override
    public void onThemeStickerSelected(View parent, ThemeStickerEntity themeSticker) {
        if (themeSticker.isNone()) {
            setSelectedIndex(0);
        } else {
            setSelectedIndex(-1);
        }
    }

    private static class ListViewHolder {
        private ImageView imageView;
    }

    /**
     * One strip entry. Built-in entries use resId only, while local ones set local, packageName
     * and iconPath.
     */
    public static class StickerItem {
        public int resId;
        public boolean local;
        public String packageName;
        public String iconPath;
    }

}
