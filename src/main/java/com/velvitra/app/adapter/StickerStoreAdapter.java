/*
 * Lists sticker apps in a RecyclerView. Each row shows the app icon loaded by Glide and an open or
 * install badge, depending on whether the package is already installed. Tapping a row opens the
 * market page for that package. The referrer and the analytics event are chosen by whether the
 * adapter was built with a HomeActivity context. The last row gets a 12dp bottom margin, and every
 * other row has it reset to zero.
 */
package com.velvitra.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.camera.muscle.photo.editor.R;
import com.velvitra.analytics.Analytics;
import com.velvitra.app.VelviTraApp;
import com.velvitra.app.activity.HomeActivity;
import com.velvitra.network.entity.ApkEntity;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerStoreAdapter extends RecyclerView.Adapter<StickerStoreAdapter.StoreViewHolder> {

    private Context context;
    private List<ApkEntity> apks;
    private RequestOptions options;

    public StickerStoreAdapter(Context ctx, List<ApkEntity> apks) {
        context = ctx;
        this.apks = apks;
        // A null list becomes an empty one, so getItemCount returns 0 instead of failing.
        if (this.apks == null) {
            this.apks = new ArrayList<>(0);
        }

        options = new RequestOptions()
                .centerCrop()
                .error(R.drawable.default_img_gray)
                .placeholder(R.drawable.default_img_gray);
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_store_item, parent, false);
        return new StoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StoreViewHolder holder, int position) {
        ApkEntity apkEntity = apks.get(position);
        Glide.with(VelviTraApp.getAppContext())
                .load(apkEntity.getIc()).apply(options).into(holder.stickerImage);

        // Installation is checked again on every bind, so badges follow installs once rows are
        // rebound.
        if (AppUtils.isPackageInstalled(apkEntity.getPkg())) {
            holder.installImage.setImageResource(R.drawable.selector_store_item_open);
        } else {
            holder.installImage.setImageResource(R.drawable.ic_install);
        }

        // The entity is kept as the view tag, so the listener acts on whatever entity is currently
        // bound to the recycled row.
        holder.itemView.setTag(apkEntity);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag != null && tag instanceof ApkEntity) {
                    ApkEntity tagged = (ApkEntity) tag;
                    // The constructor's context decides the source. A HomeActivity gives the
                    // homepage referrer and event, and anything else, including null, gives the
                    // sticker-store ones.
                    if (context != null && context instanceof HomeActivity) {
                        AppUtils.openMarketPage(tagged.getPkg(), AppUtils.getHomepageReferrer());
                        Analytics.logEvent("Operation", "Action_Homepage_Store_Sticker", tagged.getN());
                    } else {
                        AppUtils.openMarketPage(tagged.getPkg(), AppUtils.getStickerReferrer());
                        Analytics.logEvent("Operation", "Action_Sticker_Store_Sticker", tagged.getN());
                    }
                }
            }
        });

        // Extra bottom space below the last item only
        if (position == apks.size() - 1) {
            // The margin is changed in place on the row's existing params; params that aren't
            // margin params are left as they are.
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) lp;
                p.bottomMargin = DensityUtils.dpToPx(12.0F);
            }
        } else {
            // The reset is needed because a recycled row that was once last would otherwise keep
            // the extra margin.
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) lp;
                p.bottomMargin = 0;
            }
        }
    }

    @Override
    public int getItemCount() {
        return apks.size();
    }

    /**
     * Holds the icon and the install badge of one row, both looked up once when the row is
     * created.
     */
    public static class StoreViewHolder extends RecyclerView.ViewHolder {
        ImageView stickerImage;
        ImageView installImage;

        public StoreViewHolder(View itemView) {
            super(itemView);
            stickerImage = itemView.findViewById(R.id.img_sticker_desc);
            installImage = itemView.findViewById(R.id.img_install);
        }
    }
}
