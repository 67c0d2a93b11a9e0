/*
 * Shows a caller-owned list of ShareItem as icon-and-name rows and forwards taps to one optional
 * listener. Each holder gets its click handler once, when created. That handler looks up the
 * position and the listener at tap time, so rebinding and late listener changes need no extra
 * wiring.
 */
package com.velvitra.share;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.muscle.photo.editor.R;

import java.util.List;

/**
 * The share row: each item's icon and name; a tap reports the item's position.
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final LayoutInflater inflater;
    /**
     * Kept as given, not copied: changes to the caller's list show only after the matching notify
     * call.
     */
    private final List<ShareItem> items;
    private OnItemClickListener listener;

    public ShareAdapter(Context context, List<ShareItem> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        final ViewHolder holder = new ViewHolder(inflater.inflate(R.layout.share_item, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time so that moves since binding don't report a stale index;
                // NO_POSITION, as for an item being removed, drops the tap.
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ShareItem item = items.get(position);
        holder.icon.setImageDrawable(item.icon);
        holder.name.setText(item.name);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.share_icon);
            name = itemView.findViewById(R.id.share_name);
        }
    }
}
