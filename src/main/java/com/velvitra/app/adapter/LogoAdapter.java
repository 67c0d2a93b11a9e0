/*
 * Shows drawable resource ids in a RecyclerView, loading each one through Glide, and reports taps
 * as a (view, position) pair. The adapter itself is the click listener for every row, and each
 * row's tag holds the position it was last bound to.
 */
package com.velvitra.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.camera.muscle.photo.editor.R;

public class LogoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    private Context context;
    private int[] resIds;
    private LayoutInflater inflater;
    private OnLogoClickListener clickListener;

    public LogoAdapter(Context context, int[] resIds) {
        this.context = context;
        this.resIds = resIds;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Every row created here shares this adapter as its click listener.
     */
    public LogoViewHolder createLogoViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sticker_item, parent, false);
        LogoViewHolder holder = new LogoViewHolder(view);
        view.setOnClickListener(this);
        return holder;
    }

    public void bindLogo(final LogoViewHolder holder, int position) {
        // With a null array the item count is 0, so no row is bound.
        if (resIds != null) {
            Glide.with(context)
                    .load(resIds[position])
                    .into(holder.logo);
            // Rewritten on each bind, so a recycled row reports the position it shows now.
            holder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        return resIds != null ? resIds.length : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLogo((LogoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLogoViewHolder(parent, viewType);
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored until a listener is set.
        if (clickListener != null) {
            // Unboxes the Integer tag set in bindLogo.
            clickListener.onItemClick(view, (int) view.getTag());
        }
    }

    public void setOnItemClickListener(OnLogoClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    class LogoViewHolder extends RecyclerView.ViewHolder {
        ImageView logo;

        public LogoViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.iv_logo);
        }
    }

    public interface OnLogoClickListener {
        void onItemClick(View view, int position);
    }
}
