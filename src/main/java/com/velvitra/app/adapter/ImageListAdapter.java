/*
 * Shows one drawable per row from an array of resource ids and marks a single row as selected,
 * using the view's selected state. Rows are recycled through a holder kept in each view's tag.
 */
package com.velvitra.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.camera.muscle.photo.editor.R;

public class ImageListAdapter extends BaseAdapter{
    private Context context;
    private int[] resIds;
    private LayoutInflater inflater;
    /**
     * Starts at 1, so the second row shows as selected until setSelectedPosition is called.
     */
    private int selectedPosition = 1;
    private int itemLayout;

    /**
     * itemLayout is inflated for each row, and it must contain img_list_item.
     */
    public ImageListAdapter(Context ctx, int[] res, int itemLayout) {

        this.context = ctx;
        this.resIds = res;
        this.itemLayout = itemLayout;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return resIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the resource id.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageListViewHolder holder;
        if (convertView == null) {
            holder = new ImageListViewHolder();
            convertView = inflater.inflate(itemLayout, null);
            holder.icon = convertView.findViewById(R.id.img_list_item);
            convertView.setTag(holder);
        } else {
            holder = (ImageListViewHolder) convertView.getTag();
        }
        // Set on every bind, because a recycled row may still carry the selected state of the
        // position it showed before.
        if (position == selectedPosition) {
            convertView.setSelected(true);
        } else {
            convertView.setSelected(false);
        }

        holder.icon.setImageResource(resIds[position]);

        return convertView;
    }

    /**
     * Only stores the index; rows that are already visible change only when getView runs again,
     * for example after notifyDataSetChanged.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    private static class ImageListViewHolder {
        private ImageView icon;
    }
}
