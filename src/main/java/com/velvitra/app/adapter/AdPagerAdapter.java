/*
 * Pages through the app's bundled ad images: the number of files in the assets "ad" folder sets
 * the page count, and each page is an ImageView loaded from "ad/<position>.jpg". The page view
 * itself serves as the pager's key object. A separate cursor, moved by pickNext, names the current
 * image as its index.
 */
package com.velvitra.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velvitra.app.activity.AdActivity;
import com.velvitra.utils.ImageUtils;

import java.io.IOException;

/**
 * Pages of the app's own ad images, the bundled assets ad/0.jpg .. ad/<n-1>.jpg. A tap on a page
 * opens AdActivity on that image ("img_id").
 */
public class AdPagerAdapter extends PagerAdapter {
    private final Context context;
    private int count;
    private int current = -1;

    public AdPagerAdapter(Context context) {
        this.context = context;
        try {
            // If the assets can't be listed, the count is 0 and the pager has no pages.
            count = context.getAssets().list("ad").length;
        } catch (IOException e) {
            count = 0;
        }
    }

    /** Moves on to the next bundled image, wrapping to the first. */
    public void pickNext() {
        // The cursor starts at -1, so the first call gives 0. With 3 images it goes 0, 1, 2, 0.
        // With none it stays at 0.
        current = count == 0 ? 0 : (current + 1) % count;
    }

    public String currentImageName() {
        // Returns the index as text, e.g. "2", and "-1" before any pickNext.
        return String.valueOf(current);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so the match is by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.setImageBitmap(ImageUtils.loadBitmap("ad/" + position + ".jpg"));
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured per page, so each tap opens AdActivity with that page's
                // index as "img_id".
                context.startActivity(new Intent(context, AdActivity.class).putExtra("img_id", position));
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
