/*
 * The home screen either sends the user straight to the camera screen or shows a menu with camera
 * and album buttons, a short sticker list and three native ad slots. onCreate binds the views and
 * calls setupAds, which fills the teaser pager, tiles the mask image, builds the sticker list and
 * requests the top, mid and gift ads. All three ads report back to this activity as their
 * AdListener, and each callback compares the ad by reference to decide which views to fill, hide
 * or log. The top ad appears only after the ad_view teaser is tapped: that opens adPanel with a
 * looping loading animation, and btn_back or the back key closes it and picks the next teaser.
 * onDestroy releases the ads, stops the pager and cancels the loading animator.
 */
package com.velvitra.app.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.camera.muscle.photo.editor.R;
import com.velvitra.ad.core.AdError;
import com.velvitra.ad.core.AdListener;
import com.velvitra.ad.core.AdManager;
import com.velvitra.ad.core.NativeAd;
import com.velvitra.analytics.Analytics;
import com.velvitra.app.VelviTraApp;
import com.velvitra.app.adapter.AdPagerAdapter;
import com.velvitra.app.adapter.StickerStoreAdapter;
import com.velvitra.network.ApiClient;
import com.velvitra.network.entity.ApkEntity;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.DensityUtils;
import com.velvitra.utils.ImageUtils;
import com.velvitra.utils.Prefs;
import com.velvitra.view.AutoScrollViewPager;
import com.velvitra.view.LightImageButton;
import com.velvitra.view.RoundAngleImageView;
import com.velvitra.watermark.WatermarkTaskDialog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements AdListener {
    @BindView(R.id.btn_adgift)
    LightImageButton adGift;
    @BindView(R.id.ad_view)
    ImageView mAdView;
    @BindView(R.id.ad_view_mask)
    ImageView mAdMask;

    @BindView(R.id.list_sticker)
    RecyclerView stickerList;

    @BindView(R.id.nestScroll)
    NestedScrollView headScrollView;

    @BindView(R.id.btn_funnygif)
    ImageView btnFunnyGif;

    @BindView(R.id.tv_ad)
    TextView tvAd;

    @BindView(R.id.ad_title_home_mid)
    TextView adTitleHomeMid;

    @BindView(R.id.adPanel)
    View adPanel;

    @BindView(R.id.ad_container)
    View adContainer;

    @BindView(R.id.img_ad_vp)
    AutoScrollViewPager imgAdVp;
    @BindView(R.id.ad_image)
    RoundAngleImageView adBigImage;
    @BindView(R.id.ad_icon)
    ImageView adIcon;
    @BindView(R.id.ad_title)
    TextView adTitle;
    @BindView(R.id.ad_desc)
    TextView adDesc;
    @BindView(R.id.btn_install)
    Button adBtnInstall;

    @BindView(R.id.ad_defalut)
    View adDefault;

    @BindView(R.id.loading)
    View loading;

    @BindView(R.id.layout_bottom_toolbar)
    View mBottomToolbar;

    /**
     * Ad handles are compared by reference in onAdLoaded, onAdFailed and onAdClicked to tell the
     * slots apart. They are set only in setupAds, so they stay null if onCreate returned early.
     */
    private NativeAd topAd;
    private NativeAd midAd;
    private NativeAd giftAd;

    /**
     * Created on the first gift click and reused for later clicks.
     */
    private WatermarkTaskDialog taskDialog;

    private AdPagerAdapter adPagerAdapter;
    /**
     * Holds at most three entries; see setupStickerList.
     */
    private List<ApkEntity> apkList;
    private StickerStoreAdapter stickerAdapter;
    /**
     * Glide placeholder and error images for the top ad's big image and icon, used in onAdLoaded.
     */
    private RequestOptions bigImageOptions;
    private RequestOptions iconOptions;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the feature off, the activity opens the camera and finishes without inflating a
        // layout or loading ads, which is why onDestroy null-checks every field.
        if(!VelviTraApp.isFeatureEnabled()) {
            gotoCamera();
            finish();
            return;
        }

        // The flag defaults to true, so only the first run enters this branch. It is cleared
        // before the camera opens, and the home layout is still built below, leaving this screen
        // in the back stack behind the camera.
        if(Prefs.get("pref_first_launch", true)) {
            // 首次启动
            Prefs.put("pref_first_launch", false);
            gotoCamera();
            Analytics.logScreenEvent("View_Camera", "IS_FIRST_LAUNCH");
            Analytics.logEvent("Operation", "View_Camera", "IS_FIRST_LAUNCH");
        }

        this.setContentView(R.layout.activity_home);

        // Binding has to come before setupAds, because setupAds uses the bound pager, mask and
        // list.
        ButterKnife.bind(this);
        setupAds();

        bigImageOptions = new RequestOptions();
        bigImageOptions.placeholder(R.drawable.default_img_gray)
                .error(R.drawable.default_img_gray);

        iconOptions = new RequestOptions();
        iconOptions.placeholder(R.drawable.default_img)
                .error(R.drawable.default_img);

        Analytics.logEvent("Operation", "View_Homepage");
        Analytics.logScreen("View_Homepage");
    }

    private void setupAds() {
        if (adPagerAdapter == null) {
            adPagerAdapter = new AdPagerAdapter(this);
        }
        imgAdVp.setAdapter(adPagerAdapter);
        // refreshAdImage reads from adPagerAdapter, so it must run after the adapter exists.
        refreshAdImage();

        // The mask bitmap repeats in both directions across mAdMask's background instead of being
        // stretched over it.
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ad_img_mask);
        BitmapDrawable bmDrawable = new BitmapDrawable(b);
        bmDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mAdMask.setBackgroundDrawable(bmDrawable);

        setupStickerList();

        topAd = AdManager.getInstance().loadAd(137966);
        topAd.setAdListener(this);

        midAd = AdManager.getInstance().loadAd(137967);
        midAd.setAdListener(this);

        giftAd = AdManager.getInstance().loadAd(138549);
        giftAd.setAdListener(this);
    }

    /**
     * Moves the adapter to its next image, loads the asset "ad/<name>.jpg" and rounds its corners
     * by 2dp. It runs at setup and whenever the ad panel closes, so each close leaves a different
     * teaser on ad_view.
     */
    private void refreshAdImage() {
        adPagerAdapter.pickNext();
        Bitmap src = ImageUtils.loadBitmap("ad/" + adPagerAdapter.currentImageName() + ".jpg");
        Bitmap bitmap = ImageUtils.roundCorners(src, DensityUtils.dpToPx(2.0F));
        mAdView.setImageBitmap(bitmap);
    }

    /**
     * Stored JSON under key_sticker_store comes first, and the bundled apk.json is used only when
     * that is empty. The text is parsed with a Gson TypeToken into a list and cut to its first
     * three items: 5 entries keep indices 0, 1 and 2, and 2 entries keep both. An empty or
     * unparsable source leaves apkList empty, but the adapter is still attached.
     */
    private void setupStickerList() {
        apkList = new ArrayList<ApkEntity>(3);
        String jsonStore = Prefs.get("key_sticker_store", "");

        if(TextUtils.isEmpty(jsonStore)) {
            jsonStore = AppUtils.readTextFile(null, "apk.json", true);
        }

        if(!TextUtils.isEmpty(jsonStore)) {
            List<ApkEntity> list = ApiClient.getInstance().fromJson(jsonStore, new TypeToken<List<ApkEntity>>() {}.getType());
            if(list != null) {
                if(list.size() <= 3) {
                    apkList.addAll(list);
                } else {
                    apkList.add(list.get(0));
                    apkList.add(list.get(1));
                    apkList.add(list.get(2));
                }

            }
        }

        stickerList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Nested scrolling is turned off so the list moves with the surrounding NestedScrollView
        // instead of scrolling on its own.
        stickerList.setNestedScrollingEnabled(false);
        stickerAdapter = new StickerStoreAdapter(this, apkList);
        stickerList.setAdapter(stickerAdapter);
    }

    private void gotoCamera() {
        startActivity(new Intent(this, MainActivity.class));
        AppUtils.applyFadeTransition(this);
    }

    /**
     * One handler serves six views. Every branch, including ones that start no activity, ends at
     * the applyFadeTransition call below the switch.
     */
    @OnClick({R.id.btn_camera, R.id.btn_album, R.id.btn_adgift,
              R.id.ad_view, R.id.btn_funnygif, R.id.btn_back
    })
    public void onButtonClick(View v) {
        switch (v.getId()) {
            // Resets the panel: stop auto-scroll, go back to page 0, show a new teaser and hide
            // the panel. Then the top ad is preloaded for the next open.
            case R.id.btn_back:
                imgAdVp.stopAutoScroll();
                imgAdVp.setCurrentItem(0);
                refreshAdImage();
                adPanel.setVisibility(View.GONE);
                topAd.preload();
                break;
            case R.id.btn_adgift:
                Analytics.logEvent("Operation", "Action_Ad_HomeIntersti_EntryClick");
                if (taskDialog == null) {
                    taskDialog = new WatermarkTaskDialog(this, false);
                }
                // The dialog is shown before the gift ad is bound to it and shown.
                taskDialog.show();
                taskDialog.bindAd(giftAd);

                Analytics.logEvent("Operation", "Action_Ad_HomeIntersti_Show");
                giftAd.show();
                break;
            case R.id.ad_view:
                Analytics.logEvent("Operation", "Action_Ad_HomeTop_EntryClick");
                // The panel opens in a loading state. The default and content views stay hidden
                // until onAdLoaded or onAdFailed swaps out the spinner.
                adPanel.setVisibility(View.VISIBLE);
                adDefault.setVisibility(View.GONE);
                adContainer.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);

                // The view's tag holds the AnimatorSet, so the looping animation is built only
                // once. onDestroy reads the tag back to cancel it.
                if (loading.getTag() == null) {
                    // There are 15 scale keyframes, giving 14 segments that alternate 1 to 1.5 and
                    // back. Over the 8000 ms cycle that makes 7 pulses of about 571 ms per
                    // half-pulse.
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(loading, "scaleX", 1, 1.5f, 1, 1.5f, 1, 1.5f, 1, 1.5f, 1, 1.5f, 1, 1.5f, 1, 1.5f, 1);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(loading, "scaleY", 1, 1.5f, 1, 1.5f, 1, 1.5f, 1, 1.5f, 1, 1.5f, 1, 1.5f, 1, 1.5f, 1);
                    scaleX.setRepeatCount(ValueAnimator.INFINITE);
                    scaleY.setRepeatCount(ValueAnimator.INFINITE);
                    // There are 17 keyframes in steps of 45 degrees, giving 16 segments of 500 ms
                    // each over 8000 ms. The spinner alternately holds its angle and turns 45
                    // degrees, reaching 360 after eight turns.
                    ObjectAnimator rotation = ObjectAnimator.ofFloat(loading, "rotation", 0, 0, 360 / 8, 360 / 8, 360 / 8 * 2, 360 / 8 * 2, 360 / 8 * 3, 360 / 8 * 3,
                            360 / 8 * 4, 360 / 8 * 4, 360 / 8 * 5, 360 / 8 * 5, 360 / 8 * 6, 360 / 8 * 6, 360 / 8 * 7, 360 / 8 * 7, 360);
                    rotation.setRepeatCount(ValueAnimator.INFINITE);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(scaleX, scaleY, rotation);
                    set.setDuration(8000);
                    set.setInterpolator(new LinearInterpolator());
                    set.start();
                    loading.setTag(set);
                }
                animateAdIn();

                topAd.show();
                imgAdVp.startAutoScroll(1000);
                break;

            case R.id.btn_funnygif:
                // Opens an external app's page by package name. No activity of this app starts
                // here, but the fade below still runs.
                AppUtils.openAppPage("com.funny.gifmaker");
                Analytics.logEvent("Operation", "Action_Homepage_Internal_Diversion");
                break;

            case R.id.btn_camera:
                gotoCamera();
                Analytics.logScreenEvent("View_Camera", "NOT_FIRST_LAUNCH");
                Analytics.logEvent("Operation", "View_Camera", "NOT_FIRST_LAUNCH");
                break;
            case R.id.btn_album:
                startActivity(new Intent(getApplicationContext(), AlbumActivity.class));
                Analytics.logEvent("Operation", "Action_Homepage_Albums");
                break;
        }
        AppUtils.applyFadeTransition(this);
    }

    private void animateAdIn() {
        // The pager starts half a screen height above its place and the container half a screen
        // below. Both slide to 0 and fade in over 400 ms; with a 1920 px screen the offsets are
        // -960 and 960.
        ObjectAnimator containerAniTy = ObjectAnimator.ofFloat(adContainer, "translationY", DensityUtils.getScreenHeight() / 2, 0);
        ObjectAnimator viewPagerAniTy = ObjectAnimator.ofFloat(imgAdVp, "translationY", -DensityUtils.getScreenHeight() / 2, 0);
        ObjectAnimator containerAniAp = ObjectAnimator.ofFloat(adContainer, "alpha", 0f, 1f);
        ObjectAnimator viewPagerAniAp = ObjectAnimator.ofFloat(imgAdVp, "alpha", 0f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(400).playTogether(viewPagerAniTy, containerAniTy, containerAniAp, viewPagerAniAp);
        animatorSet.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sticker rows are rebound each time the screen comes back to the foreground.
        stickerAdapter.notifyDataSetChanged();

        // The top ad is preloaded so it can be ready when ad_view is tapped. The mid and gift
        // slots are shown on every resume.
        topAd.preload();
        midAd.show();
        giftAd.show();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open ad panel with the same reset as btn_back, minus the preload. The
        // activity itself closes only when the panel is hidden.
        if (adPanel.getVisibility() == View.VISIBLE) {
            adPanel.setVisibility(View.GONE);
            imgAdVp.stopAutoScroll();
            imgAdVp.setCurrentItem(0);
            refreshAdImage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These null checks cover the early return in onCreate, where no ads or views were set up.
        if (topAd != null) {
            topAd.destroy();
        }

        if (midAd != null) {
            midAd.destroy();
        }

        if (giftAd != null) {
            giftAd.destroy();
        }
        if (imgAdVp != null) {
            imgAdVp.stopAutoScroll();
        }
        // The set repeats forever, so it keeps running until it is cancelled here.
        if (loading != null && loading.getTag() != null) {
            ((AnimatorSet) loading.getTag()).cancel();
        }
    }

    // load  error
    @Override
    public void onAdFailed(NativeAd ad, AdError error) {
        // When the top ad fails, the spinner is swapped for the default view.
        if (ad == topAd) {
            adContainer.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            adDefault.setVisibility(View.VISIBLE);
        } else if (ad == midAd){
            // A failed mid ad still records an impression and hides its labels. btnFunnyGif gets a
            // plain listener that sends taps to onButtonClick's btn_funnygif branch.
            ad.recordImpression();

            tvAd.setVisibility(View.GONE);
            adTitleHomeMid.setVisibility(View.GONE);

            btnFunnyGif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(v);
                }
            });
        } else if (ad == giftAd) {
            adGift.setVisibility(View.GONE);
        }
    }

    // load   ok
    @Override
    public void onAdLoaded(NativeAd ad) {
        if (ad == midAd) {
            // An empty image URL falls back to the icon URL.
            String imageUrl = ad.getImageUrl();
            if (imageUrl.isEmpty()) {
                imageUrl = ad.getIconUrl();
            }
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.home_funnygif)
                    .error(R.drawable.default_img_gray);
            Glide.with(this).load(imageUrl).apply(options).into(btnFunnyGif);

            ad.registerView(btnFunnyGif);

            tvAd.setVisibility(View.VISIBLE);
            adTitleHomeMid.setText(ad.getTitle());
            adTitleHomeMid.setVisibility(View.VISIBLE);

            Analytics.logEvent("Operation", "Action_Ad_HomeMid_Show");
        } else if (ad == topAd) {
            // The spinner is swapped for the filled ad container.
            adContainer.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);

            Glide.with(this).load(ad.getImageUrl()).apply(bigImageOptions).into(adBigImage);
            Glide.with(this).load(ad.getIconUrl()).apply(iconOptions).into(adIcon);
            adTitle.setText(ad.getTitle());
            adDesc.setText(ad.getDescription());
            adBtnInstall.setText(ad.getCallToAction());
            ad.registerView(adContainer);

            Analytics.logEvent("Operation", "Action_Ad_HomeTop_Show");
        } else if (ad == giftAd) {
            adGift.setVisibility(View.VISIBLE);
        }
    }
    // click
    @Override
    public void onAdClicked(NativeAd ad) {
        if (ad == midAd) {
            Analytics.logEvent("Operation", "Action_Ad_HomeMid_Click");
        } else if (ad == topAd) {
            Analytics.logEvent("Operation", "Action_Ad_HomeTop_Click");
        } else if (ad == giftAd) {
            Analytics.logEvent("Operation", "Action_Ad_HomeIntersti_Click");
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The toolbar is pushed 100dp down as soon as the window attaches. 200 ms later it slides
        // back to 0 over 500 ms.
        final float offset = DensityUtils.dpToPx(100.0F);
        mBottomToolbar.setTranslationY(offset);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator oa = ObjectAnimator.ofFloat(mBottomToolbar, "translationY", offset, 0);
                oa.setDuration(500).start();
            }
        }, 200);
    }
}
