/*
 * Shows an untitled dialog, flagged fullscreen, that displays a native ad. onCreate inflates one
 * of two layouts, chosen by useWatermarkLayout, binds the seven view fields through ButterKnife
 * and wires only the cancel button. bindAd then copies the ad's images, title, description and
 * call-to-action into those views and hands the content panel to the ad. bindAd depends on the
 * fields bound in onCreate, so it must run after the dialog has been created, for example after
 * show(). Called earlier, it meets null fields.
 */
package com.velvitra.watermark;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.camera.muscle.photo.editor.R;
import com.velvitra.ad.core.NativeAd;

public class WatermarkTaskDialog extends Dialog
{
    @BindView(R.id.btn_install)
    Button installBtn;

    @BindView(R.id.btn_cancel)
    Button cancelBtn;

    @BindView(R.id.img_ad)
    ImageView adImg;

    @BindView(R.id.img_app_icon)
    ImageView iconImg;

    @BindView(R.id.txt_app_name)
    TextView appNameTv;

    @BindView(R.id.txt_app_desc)
    TextView appDescTv;

    @BindView(R.id.content_panel)
    View contentView;

    /**
     * Defaults to true, so the one-argument constructor uses layout_watermark_task, while false
     * selects layout_homepage_gift_ad. Both layouts need every id that is bound.
     */
    private boolean useWatermarkLayout = true;

    public WatermarkTaskDialog(Context context)
    {
        super(context);
    }

    public WatermarkTaskDialog(Context context, boolean useWatermarkLayout)
    {
        super(context);
        this.useWatermarkLayout = useWatermarkLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(useWatermarkLayout ? View.inflate(getContext(), R.layout.layout_watermark_task, null)
                : View.inflate(getContext(), R.layout.layout_homepage_gift_ad, null));
        // Has to follow setContentView so the lookups see the layout that was just inflated, and
        // it fails if any bound id is missing from it.
        ButterKnife.bind(this);

        final Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        setCancelable(true);

        // Only the cancel button gets a listener in onCreate, and installBtn gets none here.
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancel();
            }
        });
    }

    public void bindAd(NativeAd ad)
    {
        // A null ad leaves the views as the layout defines them.
        if (ad != null)
        {
            // Glide loads each URL asynchronously, so the images can appear after bindAd has
            // returned.
            Glide.with(getContext())
                    .load(ad.getImageUrl())
                    .into(adImg);
            Glide.with(getContext())
                    .load(ad.getIconUrl())
                    .into(iconImg);
            appDescTv.setText(ad.getDescription());
            appNameTv.setText(ad.getTitle());
            installBtn.setText(ad.getCallToAction());
            ad.registerView(contentView);
        }
    }
}
