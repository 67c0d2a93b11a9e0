/*
 * Gives a ViewPager one page per sticker category and chooses the layout by category.getT(). A
 * value of 1 shows a StickerGridAdapter, 3 shows an InstalledStickerAdapter for the category's
 * package, and any other value shows a store prompt. Each page is built once, on first use, and
 * kept in views by position. Later calls to instantiateItem reuse the cached page, so its grid
 * adapter and listener registrations are built only once.
 */
package com.velvitra.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.muscle.photo.editor.R;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerCategoryPagerAdapter extends PagerAdapter {

    private List<StickerCategoryEntity> categories;
    /**
     * One slot per category, filled on first display and never cleared.
     */
    private List<View> views;
    private StickerActions listener;

    public StickerCategoryPagerAdapter(List<StickerCategoryEntity> categories, StickerActions listener) {
        this.categories = categories;
        // A null list is treated as empty, so getCount returns 0.
        if (this.categories == null) {
            this.categories = new ArrayList<>(0);
        }
        // nCopies gives a fixed list of nulls; it is copied into an ArrayList so that
        // instantiateItem can set slots.
        views = new ArrayList<>(Collections.<View>nCopies(this.categories.size(), null));
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the page; the view stays cached in views and comes back on the next
        // instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        final StickerCategoryEntity category = categories.get(position);
        if (views.get(position) != null) {
            // reuse
            view = views.get(position);
        } else {
            if(category.getT() == 1) {
                view = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.sticker_category_item, container, false);
                GridView gridView = view.findViewById(R.id.grid_category);
                gridView.setAdapter(new StickerGridAdapter(categories.get(position), listener));
            } else if(category.getT() == 3) {
                view = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.sticker_category_item, container, false);
                GridView gridView = view.findViewById(R.id.grid_category);
                gridView.setAdapter(new InstalledStickerAdapter(listener, category.getPkg()));
            } else {
                view = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.sticker_category_item2, container, false);
                TextView textView = view.findViewById(R.id.tv_gp_down);
                ImageView imageView = view.findViewById(R.id.img_gp);
                // Fills the gp_download string with category.getN() as its format argument.
                textView.setText(String.format(container.getContext().getResources().getString(R.string.gp_download), category.getN()));
                final String pkg = category.getPkg();
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Opens the store page for the category's package, passing the app's
                        // referrer.
                        AppUtils.openMarketPage(pkg, AppUtils.getMarketReferrer());
                    }
                });
            }

            views.set(position, view);
        }
        // A cached page may still be attached to a container; adding a view that already has a
        // parent throws IllegalStateException, so it is detached first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes notifyDataSetChanged rebuild every page; the rebuilt pages still come from the
        // cache.
        return POSITION_NONE;
    }
}
