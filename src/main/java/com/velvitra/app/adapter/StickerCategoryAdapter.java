/*
 * Feeds sticker categories to an adapter view, drawing each category icon in grayscale except the
 * selected one, which is shown in full color and marked selected. Icons of type-3 categories are
 * decoded from local package files through StickerImageUtil, falling back to a default image when
 * that yields null. Other icons are fetched by Glide from the icon value. setSelectedPosition
 * stores the index and redraws every row.
 */
package com.velvitra.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.camera.muscle.photo.editor.R;
import com.velvitra.app.VelviTraApp;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.utils.StickerImageUtil;

import java.util.ArrayList;
import java.util.List;

public class StickerCategoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<StickerCategoryEntity> categories;
    private int selectedPosition = 0;
    private RequestOptions options;

    public StickerCategoryAdapter(Context context, List<StickerCategoryEntity> categories) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.categories = categories;
        // A null list becomes an empty one, so getCount and getView never meet null.
        if (this.categories == null) {
            this.categories = new ArrayList<>(0);
        }
        options = new RequestOptions().centerCrop().error(R.drawable.default_img).placeholder(R.drawable.default_img);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        CategoryViewHolder viewHolder;
        if (view == null) {
            viewHolder = new CategoryViewHolder();

            view = inflater.inflate(R.layout.sticker_title_item, viewGroup, false);
            viewHolder.icon = view.findViewById(R.id.img_list_item);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CategoryViewHolder) view.getTag();
        }

        // Only the selected category is shown in full color
        if (position == selectedPosition) {
            // Saturation 1 keeps the original colors, while 0 turns them to gray.
            applySaturation(1f, viewHolder.icon);
            view.setSelected(true);
        } else {
            applySaturation(0f, viewHolder.icon);
            view.setSelected(false);
        }

        // The application context keeps these Glide loads from being tied to the hosting screen's
        // lifecycle.
        Context appContext = VelviTraApp.getAppContext();
        if (categories.get(position).getT() == 3) {
            Bitmap bitmap = StickerImageUtil.loadStickerBitmap(categories.get(position).getPkg(), categories.get(position).getIc());
            if (bitmap != null) {
                viewHolder.icon.setImageBitmap(bitmap);
            } else {
                viewHolder.icon.setImageResource(R.drawable.default_img);
            }
        } else {
            Glide.with(appContext).load(categories.get(position).getIc()).apply(options).into(viewHolder.icon);
        }

        return view;
    }

    /**
     * Each call replaces any earlier filter on the view, so a recycled row never keeps the
     * previous row's color state.
     */
    private void applySaturation(float saturation, ImageView imageView) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * Position 0 is selected until this is called; a value outside the list leaves every row gray.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    private static class CategoryViewHolder {
        private ImageView icon;
    }
}
