/*
 * Shows a full-width promotional image read from the ad folder, picked by the number passed in the
 * intent. When an ad slot id is also passed and the ad manager returns a native ad, the ad's own
 * picture replaces that image and the default view is hidden. The view fields are filled by
 * ButterKnife.bind in onCreate, so loadAd has to run after it. The back button closes the screen
 * with a fade.
 */
package com.velvitra.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.camera.muscle.photo.editor.R;
import com.velvitra.ad.core.AdManager;
import com.velvitra.ad.core.NativeAd;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.DensityUtils;
import com.velvitra.utils.ImageUtils;
import com.velvitra.view.AspectImageView;

public class AdActivity extends BaseActivity {

    @BindView(R.id.img_ad)
    AspectImageView mImage;
    @BindView(R.id.ad_container)
    LinearLayout mAdView;
    @BindView(R.id.ad_defalut)
    View mAdDefault;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        ButterKnife.bind(this);

        loadAd();
    }

    private void loadAd() {
        // Missing extras give image 0 and slot -1, and -1 means no ad is requested at all.
        int id = getIntent().getIntExtra("img_id", 0);
        int adSid = getIntent().getIntExtra("ad_sid", -1);

        Bitmap bitmap = ImageUtils.loadBitmap("ad" + "/" + id + ".jpg");
        mImage.setImageBitmap(bitmap);

        // Fit the image to the screen width while keeping its aspect ratio
        float scale = (1f * DensityUtils.getScreenWidth()) / bitmap.getWidth();
        // For example, a 1080px-wide screen and a 540x300 bitmap give a scale of 2.0 and a
        // 1080x600 view.
        mImage.setAspectSize(DensityUtils.getScreenWidth(),
                (int) (bitmap.getHeight() * scale));

        NativeAd nativeAd = null;
        if (adSid != -1)
            nativeAd = AdManager.getInstance().loadAd(adSid);

        // The default view stays visible when no slot was given or the manager returned nothing.
        // Otherwise Glide loads the ad picture into the same view that holds the local bitmap,
        // replacing it.
        if (adSid == -1 || nativeAd == null) {
            mAdDefault.setVisibility(View.VISIBLE);
        } else {
            mAdDefault.setVisibility(View.GONE);
            Glide.with(this).load(nativeAd.getImageUrl()).into(mImage);
        }

    }

    @OnClick({R.id.btn_back})
    public void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
        // The fade is applied after finish() so it affects the closing transition.
        AppUtils.applyFadeTransition(this);
    }
}
