/*
 * Shows a finished photo or video named by the "video_play_path" extra, and offers share targets,
 * saving to the album, a watermark-removal offer and a rating prompt. onCreate binds views and
 * runs init, which builds the share helper, shows the media, shows the rating guide and fills the
 * share list; after that it starts loading two native ads with this activity as their listener.
 * onAdLoaded fills a bottom ad view for one ad and only marks the other as ready for the watermark
 * dialog. After the media view's first layout, adjustWatermarkPosition lines the watermark button
 * up with the right edge of the shown content. Every tap on a share entry first runs
 * applyWatermark, which for a photo saves a watermarked bitmap back to the same path, at most once
 * and only while not ad-free. onStart re-reads the ad-free state, and a change from not ad-free to
 * ad-free dismisses the task dialog and shows a congratulations dialog.
 */
package com.velvitra.app.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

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
import com.velvitra.app.AppDirs;
import com.velvitra.app.activity.feedback.FeedbackActivity;
import com.velvitra.share.ShareAdapter;
import com.velvitra.share.ShareItem;
import com.velvitra.share.ShareTargetResolver;
import com.velvitra.analytics.Analytics;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.DensityUtils;
import com.velvitra.utils.FileUtils;
import com.velvitra.utils.ImageUtils;
import com.velvitra.utils.Logger;
import com.velvitra.utils.Prefs;
import com.velvitra.utils.ShareHelper;
import com.velvitra.utils.ToastManager;
import com.velvitra.view.RoundAngleImageView;
import com.velvitra.watermark.CongratulationsDialog;
import com.velvitra.watermark.WatermarkStatus;
import com.velvitra.watermark.WatermarkTaskDialog;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class ShareActivity extends BaseActivity implements View.OnClickListener, AdListener {
    /**
     * Star views animated one after another by animateStars; starIndex picks the current one, so
     * the chain covers exactly these five ids.
     */
    private static final int[] starIds = {
            R.id.iv_star1, R.id.iv_star2, R.id.iv_star3, R.id.iv_star4, R.id.iv_star5
    };
    @BindView(R.id.videoplay)
    VideoView mVideoPlay;
    @BindView(R.id.img_watermark)
    ImageButton rmWatermarkBtn;
    @BindView(R.id.imageView)
    ImageView imageView;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Set by onAdLoaded for any loaded ad that is not resultAd; showWatermarkDialog opens the
     * dialog only after this becomes true.
     */
    private boolean watermarkAdLoaded;
    private NativeAd watermarkAd, resultAd;
    private WatermarkTaskDialog watermarkDialog;
    private boolean adFree = true; // assumed until the first check in onStart, so that check shows no dialog
    private ShareHelper shareHelper;
    /**
     * Set in onDestroy so that an ad callback arriving afterwards does not inflate or fill views.
     */
    private boolean isDestroyed;
    private View nativeAdView;
    private RequestOptions placeholderGrayOptions;
    private RequestOptions placeholderOptions;
    /**
     * Read from the "ext_from" extra, defaulting to 0; 1 relabels the back button and logs
     * FROM_ALBUM, and the rating guide appears only when this is 0.
     */
    private int sourceType;
    /**
     * Keeps applyWatermark to a single write per activity, although every share tap calls it.
     */
    private boolean watermarkSaved;
    private View gpGuideView;
    /**
     * Index into starIds; it is never reset, so the star animation runs only once per activity
     * instance.
     */
    private int starIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Binding must come before init, because init and the methods it calls use imageView,
        // mVideoPlay and recyclerView.
        ButterKnife.bind(this);
        init();
        // Both ads report to this activity; onAdLoaded and onAdClicked tell them apart by object
        // identity with resultAd and watermarkAd.
        resultAd = AdManager.getInstance().loadAd(137968);
        resultAd.setAdListener(this);
        resultAd.load();
        watermarkAd = AdManager.getInstance().loadAd(138219);
        watermarkAd.setAdListener(this);
        watermarkAd.load();

        placeholderGrayOptions = new RequestOptions();
        placeholderGrayOptions
                .placeholder(R.drawable.default_img_gray)
                .error(R.drawable.default_img_gray);
        placeholderOptions = new RequestOptions();
        placeholderOptions
                .placeholder(R.drawable.default_img)
                .error(R.drawable.default_img);
    }

    /**
     * Does nothing when the extra is null or empty; a ".jpg" path is decoded and shown as a still
     * image, and any other path is played in the VideoView.
     */
    protected void showMedia() {
        final String path = getIntent().getStringExtra("video_play_path");
        if (path != null && !path.isEmpty()) {
            if (path.endsWith(".jpg")) {
                try {
                    FileInputStream in = new FileInputStream(path);
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // If decoding returns null the image stays empty, and both views keep their
                    // visibility.
                    in.close();
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        mVideoPlay.setVisibility(View.GONE);
                        // Clearing the field makes onResume skip starting playback for a photo.
                        mVideoPlay = null;
                        // Waits for the first layout because adjustWatermarkPosition divides by
                        // the view's width and height; the listener removes itself, so the
                        // repositioning runs once.
                        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                adjustWatermarkPosition();
                                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                findViewById(R.id.imageView).setVisibility(View.GONE);
                // Playback is set up 100 ms after this call instead of at once.
                mVideoPlay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVideoPlay.setVideoURI(Uri.parse(path));
                        MediaController controller = new MediaController(ShareActivity.this);
                        // The controller is attached but kept invisible, so no playback controls
                        // appear.
                        controller.setVisibility(View.INVISIBLE);
                        mVideoPlay.setMediaController(controller);
                        // Restarting on completion makes the video loop.
                        mVideoPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mVideoPlay.start();
                            }
                        });
                        mVideoPlay.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                // Returning false leaves the error to VideoView's own handling.
                                return false;
                            }
                        });
                        mVideoPlay.start();
                    }
                }, 100);
                // Same one-shot layout wait as for the photo, so the button moves once the video
                // view has a size.
                mVideoPlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        adjustWatermarkPosition();
                        mVideoPlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

            }
        }
    }

    protected void init() {
        Intent intent = getIntent();
        final String path = intent.getStringExtra("video_play_path");
        sourceType = intent.getIntExtra("ext_from", 0);
        if (sourceType == 1) {
            TextView btnBack = findViewById(R.id.btn_back);
            btnBack.setText(R.string.album_title);
            Analytics.logEvent("Operation", "View_Result", "FROM_ALBUM");
            Analytics.logScreenEvent("View_Result", "FROM_ALBUM");
        } else {
            Analytics.logEvent("Operation", "View_Result", "FROM_CAMERA");
            Analytics.logScreenEvent("View_Result", "FROM_CAMERA");
        }
        // The last argument is 0 for a ".jpg" path and 1 for any other path.
        shareHelper = new ShareHelper(getApplicationContext(), path, path.endsWith(".jpg") ? 0 : 1);
        showMedia();
        showGpGuide();
        setupShareList();
        // Logged only when the watermark entry is offered, that is, while not ad-free.
        if (!WatermarkStatus.isAdFree()) {
            Analytics.logEvent("Operation", "Action_Ad_Watermark_EntryShow");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Example: the user returns after becoming ad-free, so oldAdFree is false and adFree is
        // true; the open task dialog is dismissed and the congratulations dialog is shown. The
        // watermark button is hidden whenever adFree is true and is never shown again here.
        boolean oldAdFree = adFree;
        adFree = WatermarkStatus.isAdFree();
        if (adFree) {
            rmWatermarkBtn.setVisibility(View.INVISIBLE);
        }
        if (!oldAdFree && adFree) {
            if (watermarkDialog != null) {
                watermarkDialog.dismiss();
            }
            new CongratulationsDialog(this).show();
        }
    }

    /**
     * Receives the bound back and watermark clicks and also the two rating-guide buttons that
     * showGpGuide registers; both guide buttons set "pref_gp_star", so the guide is not shown
     * again.
     */
    @Override
    @OnClick({R.id.img_watermark, R.id.btn_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.img_watermark:
                showWatermarkDialog();
                Analytics.logEvent("Operation", "Action_Ad_Watermark_EntryClick");
                break;
            case R.id.btn_google_play:
                AppUtils.openPlayStore(this, getPackageName());
                Prefs.put("pref_gp_star", true);
                Analytics.logEvent("Operation", "Action_Gp_Click");
                break;
            case R.id.btn_feedback:
                FeedbackActivity.start(this);
                Prefs.put("pref_gp_star", true);
                Analytics.logEvent("Operation", "Action_Feedback");
                break;
        }
    }

    /**
     * Copies the media into the save directory under a name made from the current time in
     * milliseconds; the extension is ".mp4" only when the source ends in ".mp4", otherwise ".jpg",
     * e.g. "<saveDir>/<millis>.mp4".
     */
    private void saveToAlbum() {
        String albumPath = AppDirs.getSaveDir();
        String filePath = getIntent().getStringExtra("video_play_path");
        String fileName;
        if (filePath.endsWith(".mp4")) {
            fileName = albumPath + "/" + System.currentTimeMillis() + ".mp4";
        } else {
            fileName = albumPath + "/" + System.currentTimeMillis() + ".jpg";
        }
        FileUtils.copyFile(filePath, fileName);
        // The scan comes after the copy so the new file is indexed once it is complete.
        FileUtils.scanFile(getApplicationContext(), fileName);
        Toast.makeText(getApplicationContext(), String.format(getString(R.string.album_save), fileName), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the video on every resume; for a photo mVideoPlay was set to null in showMedia
        // and this is skipped.
        if (mVideoPlay != null) {
            mVideoPlay.start();
        }
        if (resultAd != null) {
            resultAd.resume();
        }
        if (watermarkAd != null) {
            watermarkAd.resume();
        }
    }

    @Override
    public void onAdFailed(NativeAd ad, AdError error) {
        Logger.log("onError", "load add error " + error.getMessage());
    }

    @Override
    public void onAdLoaded(NativeAd ad) {
        // Any ad other than resultAd is treated as the watermark ad and only marks it as ready.
        if (ad == resultAd) {
            if (!isDestroyed) {
                Analytics.logEvent("Operation", "Action_Ad_ResultBot_Show");
                // A ViewStub replaces itself when inflated, so the inflated view is cached and
                // later loads reuse it instead of looking up the stub again.
                if (nativeAdView == null) {
                    nativeAdView = ((ViewStub) findViewById(R.id.vs_native_ad)).inflate();
                    nativeAdView.setVisibility(View.VISIBLE);
                }
                RoundAngleImageView adImage = nativeAdView.findViewById(R.id.ad_image);
                ImageView icon = nativeAdView.findViewById(R.id.ad_icon);
                TextView title = nativeAdView.findViewById(R.id.ad_title);
                TextView desc = nativeAdView.findViewById(R.id.ad_desc);
                Button downBtn = nativeAdView.findViewById(R.id.btn_install);

                Glide.with(this)
                        .load(ad.getImageUrl())
                        .apply(placeholderGrayOptions)
                        .into(adImage);

                Glide.with(this)
                        .load(ad.getIconUrl())
                        .apply(placeholderOptions)
                        .into(icon);

                title.setText(ad.getTitle());
                desc.setText(ad.getDescription());
                downBtn.setText(ad.getCallToAction());

                // Only the install button is registered with the ad.
                ad.registerView(downBtn);
            }
        } else {
            watermarkAdLoaded = true;
        }
    }

    @Override
    public void onAdClicked(NativeAd ad) {
        if (ad == resultAd) {
            Analytics.logEvent("Operation", "Action_Ad_ResultBot_Click");
        } else if (ad == watermarkAd) {
            Analytics.logEvent("Operation", "Action_Ad_Watermark_Click");
        }
    }

    // Moves the watermark button towards the right edge of the displayed media.
    private void adjustWatermarkPosition() {
        // Example for a 1080x1920 video in a 720x720 view on a 720-pixel-wide screen: scale is
        // max(1.5, 2.667) = 2.667, currentWidth 405, left 202, space 360 + 202 = 562, and
        // rightMargin becomes 720 - 562 + old = old + 158, which moves the button inward by the
        // empty strip to the right of the content.
        int left = 0;
        int space = 0;
        String path = getIntent().getStringExtra("video_play_path");

        // Video size comes from the file's metadata; missing or non-numeric values leave a
        // dimension at 0.
        if (FileUtils.exists(path) && path.endsWith(".mp4")) {
            MediaMetadataRetriever metaDataRetriever = new MediaMetadataRetriever();
            metaDataRetriever.setDataSource(path);
            String heightStr = metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String widthStr = metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            int bitmapWidth = 0;
            int bitmapHeight = 0;
            if (heightStr != null && TextUtils.isDigitsOnly(heightStr)) {
                bitmapHeight = Integer.valueOf(heightStr);
            }
            if (widthStr != null && TextUtils.isDigitsOnly(widthStr)) {
                bitmapWidth = Integer.valueOf(widthStr);
            }
            try {
                // Declared to throw IOException since API 29.
                metaDataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            double scale = Math.max(bitmapWidth / (double) mVideoPlay.getWidth(), bitmapHeight / (double) mVideoPlay.getHeight());
            int currentWidth = (int) (bitmapWidth / scale);
            left = currentWidth / 2;
            // The video branch measures from the screen width, while the image branch below
            // measures from imageView's width.
            space = DensityUtils.getScreenWidth() / 2 + left;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rmWatermarkBtn.getLayoutParams();
            int oldMargin = params.rightMargin;
            // The old margin is added rather than replaced, so each call shifts the button
            // further; the self-removing layout listeners keep this to one call.
            params.rightMargin = DensityUtils.getScreenWidth() - space + oldMargin;
            rmWatermarkBtn.setLayoutParams(params);
        } else if (imageView.getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            double scale = Math.max(bitmap.getWidth() / (double) imageView.getWidth(), bitmap.getHeight() / (double) imageView.getHeight());
            int currentWidth = (int) (bitmap.getWidth() / scale);
            left = currentWidth / 2;
            space = imageView.getWidth() / 2 + left;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rmWatermarkBtn.getLayoutParams();
            int oldMargin = params.rightMargin;
            params.rightMargin = imageView.getWidth() - space + oldMargin;
            rmWatermarkBtn.setLayoutParams(params);

        }
    }

    /**
     * Saves the watermarked bitmap over the file at the shared path, so later shares and album
     * copies, which read that path, carry the watermark; the displayed image itself is not
     * changed.
     */
    private void applyWatermark() {
        String path = getIntent().getStringExtra("video_play_path");
        // A photo that showMedia could not decode leaves no BitmapDrawable, and gets no watermark.
        if (watermarkSaved || !path.endsWith(".jpg") || adFree || !(imageView.getDrawable() instanceof BitmapDrawable)) {
            return;
        }
        // The watermark drawable is decoded on each call, but the guard above limits this to one
        // call per activity.
        ImageUtils.saveBitmap(ImageUtils.addWatermark(((BitmapDrawable) imageView.getDrawable()).getBitmap(),
                BitmapFactory.decodeResource(getResources(), R.drawable.watermark),
                DensityUtils.dpToPx(2.0F), DensityUtils.dpToPx(4.0F)), path);
        watermarkSaved = true;
    }

    /**
     * Does nothing for ad-free users. Otherwise the dialog is created once and reused, and the ad
     * is bound after each show. Until watermarkAdLoaded is set, the user gets only a
     * network-unavailable toast.
     */
    private void showWatermarkDialog() {
        if (!adFree) {
            if (watermarkAdLoaded) {
                if (watermarkDialog == null) {
                    watermarkDialog = new WatermarkTaskDialog(this);
                }
                watermarkDialog.show();
                watermarkDialog.bindAd(watermarkAd);
                Analytics.logEvent("Operation", "Action_Ad_Watermark_Show");
            } else {
                ToastManager.showResource(R.string.network_unavailable);
            }
        }
    }

    /**
     * Shown only when "pref_gp_star" is unset and the screen was opened with sourceType 0; the
     * guide is inflated once, and the listeners route to onClick.
     */
    private void showGpGuide() {
        if (Prefs.get("pref_gp_star", false) || sourceType != 0) {
            return;
        }
        if (gpGuideView == null) {
            gpGuideView = ((ViewStub) findViewById(R.id.vs_gp_guide)).inflate();
        }
        gpGuideView.findViewById(R.id.btn_feedback).setOnClickListener(this);
        gpGuideView.findViewById(R.id.btn_google_play).setOnClickListener(this);

        Analytics.logEvent("Operation", "Action_Gp_Show");
        animateStars();
    }

    /**
     * Plays a 300 ms fade and scale on the star at starIndex; when it ends, the index advances and
     * the next star starts, until all five have played.
     */
    private void animateStars() {
        final View starView = findViewById(starIds[starIndex]);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(starView, "alpha", 1f, 0.1f, 1f, 0.5f, 1f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(starView, "scaleX", 0.2f, 1.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(starView, "scaleY", 0.2f, 1.2f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.log("ObjectAnimator", "onAnimationStart");
                // Each star becomes visible only when its own animation starts.
                starView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.log("ObjectAnimator", "onAnimationEnd");
                starIndex++;
                if (starIndex < starIds.length) {
                    animateStars();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Logger.log("ObjectAnimator", "onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Logger.log("ObjectAnimator", "onAnimationRepeat");
            }
        });
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(alpha, scaleX, scaleY);
        animatorSet.start();
    }

    /**
     * Lists the share targets found for the media's MIME type, then appends the save and more
     * entries that the click handler finds by position.
     */
    private void setupShareList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        String path = getIntent().getStringExtra("video_play_path");
        String type = path.endsWith(".mp4") ? "video/*" : "image/*";
        final List<ShareItem> shareItems = ShareTargetResolver.getInstance(this)
                .queryShareTargets(type, path);

        ShareItem saveItem = new ShareItem();
        ShareItem moreItem = new ShareItem();
        saveItem.icon = getResources().getDrawable(R.drawable.save);
        moreItem.icon = getResources().getDrawable(R.drawable.more);

        // the last two entries are "save" and "more"
        shareItems.add(saveItem);
        shareItems.add(moreItem);
        final ShareAdapter adapter = new ShareAdapter(this, shareItems);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ShareAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Runs before every branch so the file that is shared or saved already has the
                // watermark when one is due.
                applyWatermark();
                // Example: 3 resolved targets give a size of 5, so position 4 opens the chooser, 3
                // saves, and 0 to 2 share to that target's package.
                if (position == shareItems.size() - 1) {
                    shareHelper.shareChooser();
                    Analytics.logEvent("Operation", "Action_Share",
                            "PACKAGE-" + "more" + "|STRICKER-" + getStickerName());
                } else if (position == shareItems.size() - 2) {
                    saveToAlbum();
                    Analytics.logEvent("Operation", "Action_Save",
                            getStickerName());
                } else {
                    ShareItem item = shareItems.get(position);
                    shareHelper.shareToPackage(item.packageName, "");
                    Analytics.logEvent("Operation", "Action_Share",
                            "PACKAGE-" + item.name + "|STRICKER-" + getStickerName());
                }
            }
        });
    }

    /**
     * Returns the "ext_sticker" extra, or "NONE" when it is null or empty.
     */
    private String getStickerName() {
        String stickerName = getIntent().getStringExtra("ext_sticker");
        if (stickerName == null || stickerName.isEmpty()) {
            stickerName = "NONE";
        }
        return stickerName;
    }

    @Override
    protected void onDestroy() {
        // The flag is set before super.onDestroy so ad callbacks check it as soon as teardown
        // begins.
        isDestroyed = true;
        super.onDestroy();
    }
}
