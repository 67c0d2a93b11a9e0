/*
 * Runs the camera screen: opens the camera through CameraController, tracks faces on preview
 * frames, draws sticker overlays and filters on a GL preview, and records video or takes photos.
 * Camera frames arrive in onFrameAvailable and are held one at a time in pendingFrame. The
 * tracking ticker calls onRenderTick, which tracks and aligns faces into the static faceInfos, and
 * a second ticker asked for a rate of 12 runs drawFaceRunnable to render the overlay from them.
 * onCameraInfo must deliver the preview size before the sticker renderer is built and before
 * overlay ticks do any work. Sticker, category and filter pickers, aspect-ratio and camera
 * switching, and the record controls are wired up in onCreate.
 */
package com.velvitra.app.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceSDK;
import com.camera.muscle.photo.editor.R;
import com.velvitra.analytics.Analytics;
import com.velvitra.app.VelviTraApp;
import com.velvitra.app.adapter.ImageListAdapter;
import com.velvitra.app.adapter.StickerActions;
import com.velvitra.app.adapter.StickerCategoryAdapter;
import com.velvitra.app.adapter.StickerCategoryPagerAdapter;
import com.velvitra.app.adapter.StickerListAdapter;
import com.velvitra.app.adapter.StickerListAdapter.StickerItem;
import com.velvitra.camera.AspectRatio;
import com.velvitra.camera.CameraController;
import com.velvitra.camera.CameraInfo;
import com.velvitra.camera.FocusIndicator;
import com.velvitra.camera.FrameTicker;
import com.velvitra.camera.face.FaceAligner;
import com.velvitra.encoder.AudioEncoder;
import com.velvitra.encoder.Recorder;
import com.velvitra.encoder.VideoEncoder;
import com.velvitra.encoder.VideoRecorder;
import com.velvitra.filters.RecordCallback;
import com.velvitra.filters.gpuimage.GPUImageFilterFactory;
import com.velvitra.frame.BufferPool;
import com.velvitra.frame.FrameData;
import com.velvitra.network.ApiClient;
import com.velvitra.network.download.NetworkClient;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.network.entity.ThemeStickerEntity;
import com.velvitra.sticker.render.StickerListener;
import com.velvitra.sticker.render.StickerRenderer;
import com.velvitra.sticker.view.CameraGLSurfaceView;
import com.velvitra.tracker.FaceTracker;
import com.velvitra.tracker.TrackResult;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.Prefs;
import com.velvitra.utils.DensityUtils;
import com.velvitra.utils.StickerImageUtil;
import com.velvitra.utils.ToastManager;
import com.velvitra.view.HorizontalListView;
import com.velvitra.view.RecordButton2;
import com.velvitra.view.RecordListener;
import com.google.gson.reflect.TypeToken;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The activity is its own camera-open, camera-state, frame-tick, record-button and sticker-action
 * listener, so the controller, the tracking ticker, the record button and the sticker highlighter
 * all call back into this one instance.
 */
public class MainActivity extends BaseActivity implements
        StickerActions.StickerActionListener, CameraInfo.CameraStateListener, CameraInfo.CameraOpenListener,
        FrameTicker.FrameListener, RecordCallback, RecordListener.RecordStateListener {

    /**
     * Extra keys for the Intent that hands a finished video to ShareActivity in onRecordStopped;
     * they carry the output path, the value 0 and the current sticker name.
     */
    private static final String RECORD_PATH = "video_play_path";
    private static final String APP_FROM = "ext_from";
    private static final String STICKER_NAME = "ext_sticker";
    @BindView(R.id.btn_ad)
    ImageButton mBtnAd;
    @BindView(R.id.btn_back)
    ImageButton mBtnBack;
    @BindView(R.id.img_sticker_store)
    ImageButton mStickerStore;
    @BindView(R.id.img_more)
    ImageView mStickerMore;
    @BindView(R.id.switch_aspect_ratio)
    ImageButton mBtnAspectRatio;
    @BindView(R.id.btn_beauty)
    ImageButton mBtnBeauty;
    @BindView(R.id.switch_camera_mode)
    ImageButton mBtnCamearSwitch;
    @BindView(R.id.btn_filter)
    ImageButton mBtnFilter;
    @BindView(R.id.btn_record)
    RecordButton2 mBtnRecord;
    @BindView(R.id.horizon_listview)
    HorizontalListView mStickerListView;
    @BindView(R.id.filter_listview)
    HorizontalListView mFilterListView;
    @BindView(R.id.layout_toolbar)
    ViewGroup mTopToolbar;
    @BindView(R.id.layout_bottom_toolbar)
    ViewGroup mBottomToolbar;
    @BindView(R.id.layout_category)
    RelativeLayout layoutCategory;
    @BindView(R.id.hlv_sticker_category)
    HorizontalListView hlvStickerCategory;
    @BindView(R.id.vp_category)
    ViewPager vpCategory;
    /**
     * Latest aligned faces, written under the activity lock by onRenderTick on each tracking tick
     * and read by drawFaceRunnable on the overlay tick; it is static, so it is shared by every
     * instance of this activity.
     */
    public static FaceInfo[] faceInfos;
    private CameraController cameraController;
    private int aspectRatioIndex = 0;
    private String[] aspectRatioNames;
    private CameraGLSurfaceView cameraView;
    private FrameTicker trackingTicker;
    private FrameTicker frameTicker;
    private BufferPool bufferPool;
    /**
     * Newest camera frame not yet tracked; onFrameAvailable replaces it and onRenderTick takes it
     * and sets it back to null, so at most one frame waits at a time.
     */
    private volatile FrameData pendingFrame;
    private int cameraRotation;
    private int previewWidth, previewHeight;
    private int previewRotation;
    private FocusIndicator focusIndicator;
    /**
     * False until onCameraInfo has laid out the preview for the current aspect ratio;
     * switchAspectRatio resets it so the next camera open lays the view out again, and
     * scheduleFocus does nothing while it is false.
     */
    private boolean sizeApplied = false;
    /**
     * When true, the next overlay tick takes a picture instead of updating the preview;
     * onPhotoTaken and a video of 800 or less set it.
     */
    private boolean recordStopped = false;
    private boolean beautyEnabled = true;
    private ImageListAdapter filterAdapter;
    private StickerListAdapter stickerAdapter;
    private List<StickerItem> stickerItems;
    private OrientationListener orientationListener;
    private FaceTracker faceTracker;
    private FaceAligner faceAligner;
    private StickerRenderer stickerRenderer;
    private AlertDialog mainPackDialog;
    private VideoRecorder recorder;
    private StickerCategoryPagerAdapter categoryPagerAdapter;
    private StickerCategoryAdapter categoryTabAdapter;
    private StickerActions stickerHighlighter;
    private List<StickerCategoryEntity> stickerCategories;
    private Bitmap faceCoverBitmap;
    private Runnable focusRunnable; //延迟加载聚焦
    private AlertDialog guideDialog;
    private View guideCloseView;
    private ImageView goToStoreImage;
    /**
     * Gates the plain sticker list adapter.
     */
    private boolean useLegacyList = false;
    /**
     * Overlay work for one tick of frameTicker: builds the renderer if needed, draws the sticker
     * cover for faceInfos into a preview-sized bitmap, then either captures a picture or pushes
     * the bitmap and faces to the preview.
     */
    private Runnable drawFaceRunnable = new Runnable() {
        @Override
        public void run() {
            initStickerRenderer();
            // A fresh ARGB_8888 bitmap is allocated on every tick at the current preview size, so
            // a size change after an aspect-ratio switch is picked up on the next tick.
            faceCoverBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
            stickerRenderer.drawFaceCover(faceInfos, faceCoverBitmap, previewWidth, previewHeight, true);
            // The flag is cleared before takePicture, so one request yields one picture, taken
            // with the sticker that is active at that moment.
            if (recordStopped) {
                recordStopped = false;
                cameraView.takePicture(MainActivity.this, stickerRenderer.getCurrentSticker());
            } else {
                if (faceCoverBitmap != null) {
                    cameraView.setFaceCoverBitmap(faceCoverBitmap);
                }
                cameraView.setFaceInfos(faceInfos);
                cameraView.requestRender();
            }
        }
    };

    /**
     * Overlay ticks are ignored until onCameraInfo has set a preview height, because
     * drawFaceRunnable builds the renderer and a bitmap from the preview size and a zero size
     * cannot be used for either.
     */
    private FrameTicker.FrameListener frameListener = new FrameTicker.FrameListener() {
        @Override
        public void onRenderTick(FrameTicker ticker) {
            if (previewHeight != 0) {
                drawFaceRunnable.run();
            }
        }
    };
    private boolean filterListVisible = false;

    /**
     * Builds the sticker renderer once, seeded with the first entry of stickerItems, so that list
     * must be non-empty. It is synchronized on the activity because both onCameraInfo and the
     * overlay tick call it, and only one renderer may be created.
     */
    private synchronized void initStickerRenderer() {
        if (stickerRenderer == null) {
            StickerItem item = stickerItems.get(0);
            stickerRenderer = new StickerRenderer(getApplicationContext(),
                    null, previewWidth, item.packageName, cameraView, previewHeight, previewWidth, item.local);
            stickerRenderer.setStickerListener(new StickerListener() {
                @Override
                public void onAlignModeChanged(boolean isSDM) {
                    synchronized (MainActivity.this) {
                        if (isSDM) {
                            faceAligner = FaceAligner.create(getApplicationContext(), FaceSDK.AlignMethodType.SDM_7PTS);
                        } else {
                            faceAligner = FaceAligner.create(getApplicationContext(), FaceSDK.AlignMethodType.CDNN);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Binding has to happen before initStickerAndFilterLists, which sets adapters and
        // listeners on the bound list views and buttons.
        ButterKnife.bind(this);
        cameraView = findViewById(R.id.face_camera_preview);
        bufferPool = new BufferPool(1024 * 1024 * 4);
        initStickerAndFilterLists();
        cameraController = new CameraController(this, cameraView);
        cameraController.setCameraOpenListener(this);
        cameraController.setCameraStateListener(this);
        // Two tickers are used: trackingTicker calls this activity's onRenderTick to track faces,
        // while frameTicker calls frameListener to draw the overlay.
        trackingTicker = new FrameTicker(this);
        frameTicker = new FrameTicker(frameListener);
        frameTicker.setFrameRate(12);
        faceAligner = new FaceAligner(getApplicationContext());
        cameraView.setupRenderer();
        cameraView.setFilterChangeListener(this);
        //Focus indicator
        focusIndicator = new FocusIndicator(findViewById(R.id.focus_iv));
        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The preview's top offset is added so the tap point uses the same coordinates as
                // the centre point focused after camera open, which adds getTop() in the same way.
                scheduleFocus(event.getX(), event.getY() + cameraView.getTop());
                // Returning false leaves the touch unconsumed, so the preview still handles it
                // after focusing is scheduled.
                return false;
            }
        });
        //Orientation listener feeding the face tracker
        orientationListener = new OrientationListener(getApplicationContext());
        // When the feature flag is off the back button is hidden, and the sticker "more" button
        // shows the pack dialogs instead of the category panel.
        if (!VelviTraApp.isFeatureEnabled()) {
            mBtnBack.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        orientationListener.enable();
        // Drops any overlay bitmap left on the preview from before the pause, before the camera is
        // opened again.
        cameraView.setFaceCoverBitmap(null);
        super.onResume();
        resumeCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        orientationListener.disable();
        pauseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
        NetworkClient.getInstance().cancelAll();
    }

    /**
     * The tracking ticker and the overlay ticker both run while the camera runs.
     */
    public void resumeCamera() {
        if (stickerRenderer != null) {
            stickerRenderer.resume();
        }
        // Reopens whichever camera was last in use, so a front or back choice made with
        // switchCamera survives a pause.
        cameraController.openCamera(cameraController.getCameraFacing());
        trackingTicker.start();
        frameTicker.start();
    }

    public void pauseCamera() {
        cameraController.closeCamera();
        trackingTicker.stop();
        frameTicker.stop();
        cameraView.setCameraOpenStatus(false);
        if (stickerRenderer != null) {
            stickerRenderer.pause();
        }
    }

    public void releaseCamera() {
        // Pauses first so the camera is closed and both tickers are stopped before the controller,
        // tickers and renderer are released.
        pauseCamera();
        cameraController.release();
        trackingTicker.release();
        frameTicker.release();
        if (stickerRenderer != null) {
            stickerRenderer.release();
        }
    }

    @Override
    public void onCameraInfo(final CameraInfo info) {
        previewHeight = info.getPreviewHeight();
        previewWidth = info.getPreviewWidth();
        cameraRotation = info.getCameraRotation();
        previewRotation = info.getPreviewRotation();
        aspectRatioNames = AspectRatio.getSupportedNames();
        // The tracker may already exist because onRenderTick also creates it on demand; either way
        // it is set up again with this camera's sizes and rotations.
        if (faceTracker == null) {
            faceTracker = new FaceTracker();
        }
        // The last argument is true for facing 0, which switchCamera treats as the front camera.
        faceTracker.setup(previewHeight, previewWidth, previewRotation, cameraRotation, info.getFacing() == 0);
        // The layout, the aspect-ratio button and the fade-in run once per aspect-ratio setting;
        // switchAspectRatio clears sizeApplied so a reopen after a switch runs them again, while
        // other reopens skip them.
        if (!sizeApplied) {
            sizeApplied = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyAspectRatio(info.getAspectRatio());
                    if (aspectRatioNames.length > 1) {
                        mBtnAspectRatio.setVisibility(View.VISIBLE);
                    }
                }
            });
            if (stickerRenderer != null) {
                stickerRenderer.setPreviewSize(previewHeight, previewWidth);
            }
            // Fades the preview back in from alpha 0 to 1, undoing the fade-out that
            // switchAspectRatio starts before reopening the camera.
            cameraView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fadeView(cameraView, 100, 0, 1);
                }
            }, 100);
        }
        // The aspect-ratio button, disabled while switching, is enabled again and the preview is
        // marked open 150 after camera info arrives; the button change is forced onto the UI
        // thread.
        cameraView.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBtnAspectRatio.setEnabled(true);
                    }
                });
                cameraView.setCameraOpenStatus(true);
            }
        }, 150);
        // The preview size is now known, so the renderer can be created here if the overlay ticker
        // has not already done so.
        initStickerRenderer();
        // After a delay of 800 the camera focuses on the centre of the preview, again offset by
        // the view's top.
        cameraView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleFocus(cameraView.getWidth() / 2, cameraView.getHeight() / 2 + cameraView.getTop());
            }
        }, 800);
    }

    @Override
    public void onCameraEvent(CameraInfo info, int event, Object message) {
    }

    @Override
    public void onFrameAvailable(FrameData frame, int width, int height, CameraInfo info) {
        // A frame that is still pending is released before being replaced, so frames that arrive
        // faster than the tracking ticker runs are dropped instead of being held.
        synchronized (this) {
            if (pendingFrame != null) {
                pendingFrame.release();
            }
            pendingFrame = frame;
        }
    }

    @Override
    public void onListItemSelected(int index) {
        filterAdapter.setSelectedPosition(index);
        filterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStickerSelected(View v, StickerDetailEntity detail) {
        // A "none" entry clears the current sticker; otherwise only details whose getDownStatus()
        // is 3 are loaded, and other statuses are only logged.
        if (detail.isNone()) {
            // clean sticker
            if (stickerRenderer != null) {
                stickerRenderer.clearSticker();
                Analytics.logEvent("Operation", "Action_Sticker_Menu_Sticker", "NONE");
            }
        } else {
            Analytics.logEvent("Operation", "Action_Sticker_Menu_Sticker", detail.getN());
            if (detail.getDownStatus() == 3) {
                if (stickerRenderer != null) {
                    stickerRenderer.loadSticker(detail.getN());
                }
            }
        }
    }

    @Override
    public void onStickerNameSelected(View v, String stickerName) {
    }

    @Override
    public void onThemeStickerSelected(View v, ThemeStickerEntity theme) {
        if (theme.isNone()) {
            if (stickerRenderer != null) {
                stickerRenderer.clearSticker();
            }
        } else {
            if (stickerRenderer != null) {
                stickerRenderer
                        .loadPackageSticker(theme.getPkgName(),
                                StickerImageUtil.getStickerPath(theme.getStickerName()));
            }
        }
    }

    private void initStickerAndFilterLists() {
        int[] stickerIcons;
        TypedArray icons = getResources().obtainTypedArray(R.array.sticker_icon);
        int n = icons.length();
        stickerIcons = new int[n];
        for (int i = 0; i < n; i++) {
            stickerIcons[i] = icons.getResourceId(i, 0);
        }
        icons.recycle();
        String[] stickerNames = getResources().getStringArray(R.array.sticker_name);
        stickerItems = new ArrayList<>();
        // With the feature on, previously clicked stickers go into the list first, ahead of the
        // entries built from the resource arrays.
        if (VelviTraApp.isFeatureEnabled()) {
            StickerListAdapter.loadClickedStickers(stickerItems);
        }
        for (int i = 0; i < n; i++) {
            StickerItem item = new StickerItem();
            item.local = false;
            item.resId = stickerIcons[i];
            item.packageName = stickerNames[i];
            stickerItems.add(item);

        }
        stickerAdapter = new StickerListAdapter(getApplicationContext(), stickerItems, R.layout.face_item);
        if (useLegacyList) {
            mStickerListView.setAdapter(stickerAdapter);
        }
        mStickerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (stickerRenderer != null) {
                    // Tapping the sticker that is already active turns it off: the renderer is
                    // cleared, no item stays selected (-1) and the "none" sticker name is loaded
                    // and shown.
                    if (stickerItems.get(position).packageName.equals(stickerRenderer.getCurrentSticker())) {
                        stickerRenderer.clearSticker();
                        stickerAdapter.setSelectedIndex(-1);
                        stickerRenderer.loadPackageSticker(null, getString(R.string.sticker_none));
                        stickerHighlighter.showStickerName(itemView, getString(R.string.sticker_none));
                    } else {
                        // Local items load by name through loadSticker; others load as package
                        // stickers with a null package.
                        if (stickerItems.get(position).local) {
                            stickerRenderer.loadSticker(stickerItems.get(position).packageName);
                        } else {
                            stickerRenderer.loadPackageSticker(null, stickerItems.get(position).packageName);
                        }
                        stickerAdapter.setSelectedIndex(position);
                        stickerHighlighter.showStickerName(itemView, stickerItems.get(position).packageName);
                        Analytics.logEvent("Operation",
                                "Action_Sticker_List", stickerRenderer.getCurrentSticker());
                    }
                }
                // The list is refreshed even when the renderer does not exist yet, so selection
                // state always redraws.
                stickerAdapter.notifyDataSetChanged();
            }
        });
        mStickerMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the category panel by showing it and hiding the bottom toolbar, with 200
                // alpha animations on both.
                if (VelviTraApp.isFeatureEnabled()) {
                    // 显示贴图面板
                    mBottomToolbar.setVisibility(View.GONE);
                    layoutCategory.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(mBottomToolbar, "alpha", 1, 0).setDuration(200).start();
                    ObjectAnimator.ofFloat(layoutCategory, "alpha", 0, 1).setDuration(200).start();
                    Analytics.logEvent("Operation", "Action_Sticker_More");

                } else {
                    // With the feature off, the pack dialog is shown if that package is installed,
                    // and the download guide dialog otherwise.
                    if (AppUtils.isPackageInstalled("com.camera.snapfliter")) {
                        showMainPackDialog();
                    } else {
                        showGuideDialog();
                    }
                }
            }
        });
        stickerHighlighter = new StickerActions();
        stickerHighlighter.setStickerAdapter(stickerAdapter);
        stickerHighlighter.setActionListener(this);
// init filter list
        int[] filterIcons;
        TypedArray fIcons = getResources().obtainTypedArray(R.array.filter_icon);
        n = fIcons.length();
        filterIcons = new int[n];
        for (int i = 0; i < n; i++) {
            filterIcons[i] = fIcons.getResourceId(i, 0);
        }
        fIcons.recycle();
        // filterNames and filterIcons are indexed by the same list position, so the two resource
        // arrays must have the same length and order.
        final String[] filterNames = getResources().getStringArray(R.array.filter_name);
        filterAdapter = new ImageListAdapter(getApplicationContext(), filterIcons, R.layout.filter_item);
        filterAdapter.setSelectedPosition(0);
        mFilterListView.setAdapter(filterAdapter);
        mFilterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                filterAdapter.setSelectedPosition(position);
                filterAdapter.notifyDataSetChanged();
                // Each tap builds a new filter from the name at the tapped position and hands it
                // to the preview.
                GPUImageFilter filter = GPUImageFilterFactory.createFilter(getApplicationContext(), filterNames[position]);
                cameraView.setFilter(filter);
            }
        });
        mBtnRecord.setListener(this);
        if (VelviTraApp.isFeatureEnabled()) {
            String cachedList = Prefs.get("key_sticker_category", "");
            // The category list cached in Prefs is used when present; an empty cache falls back to
            // the bundled list.json text.
            cachedList = TextUtils.isEmpty(cachedList) ? AppUtils.readTextFile(null, "list.json", true) : cachedList;
            loadStickerCategories(cachedList);
        }
        // The long-press tip is shown once: the preference is set to false before the toast, so
        // later launches skip it.
        if (Prefs.get("pref_long_press_toast", true)) {
            Prefs.put("pref_long_press_toast", false);
            ToastManager.getInstance().showText(getString(R.string.long_press_record_tip), Toast.LENGTH_LONG);
        }
    }

    /**
     * Parses the category JSON, drops categories and stickers that do not apply, appends installed
     * sticker packages as extra categories, then builds the category pager and tab strip over the
     * result and keeps the two in step.
     */
    private void loadStickerCategories(String json) {
        List<StickerCategoryEntity> stickerCategories = ApiClient.getInstance().fromJson(json,
                new TypeToken<List<StickerCategoryEntity>>() {
                }.getType());
        // A null parse result becomes an empty list, so the filtering loop and the adapters still
        // work on bad or empty JSON.
        if (stickerCategories == null) {
            stickerCategories = new ArrayList<>();
        }
        int currentVersion = AppUtils.getVersionCode(getApplicationContext());
        Iterator<StickerCategoryEntity> itr = stickerCategories.iterator();
        while (itr.hasNext()) {
            StickerCategoryEntity category = itr.next();
            // A category with getT() of 2 is removed when its package name is empty or already
            // installed, so the type-2 entries that remain all point at packages that are not
            // installed yet.
            if (category.getT() == 2
                    && (TextUtils.isEmpty(category.getPkg()) || AppUtils.isPackageInstalled(category.getPkg()))) {
                itr.remove();
                continue;
            }
            List<StickerDetailEntity> stickerDetails = category.getD();
            if (stickerDetails != null && !stickerDetails.isEmpty()) {
                Iterator<StickerDetailEntity> stickers = stickerDetails.iterator();
                while (stickers.hasNext()) {
                    StickerDetailEntity sticker = stickers.next();
                    String versionRange = sticker.getV();
                    // Only a getV() with exactly one comma and digits on either side is checked;
                    // anything else keeps the sticker. With version 15: ",20" keeps it (15 <= 20),
                    // "20," drops it (15 < 20), "10,20" keeps it and "16,30" drops it.
                    if (!TextUtils.isEmpty(versionRange) && versionRange.matches("\\d*,\\d*")) {
                        boolean valid = versionRange.startsWith(",") && currentVersion <= Integer.valueOf(versionRange.replace(",", ""))
                                || versionRange.endsWith(",") && currentVersion >= Integer.valueOf(versionRange.replace(",", ""))
                                || !versionRange.startsWith(",") && !versionRange.endsWith(",")
                                && (currentVersion >= Integer.valueOf(versionRange.split(",")[0])
                                && currentVersion <= Integer.valueOf(versionRange.split(",")[1]));
                        if (!valid) {
                            stickers.remove();
                        }
                    }
                }
            }
        }
        //other stickers
        List<String> osList = StickerImageUtil.getInstalledStickerPackages();
        if (osList != null && !osList.isEmpty()) {
            for (String pkg : osList) {
                StickerCategoryEntity category = new StickerCategoryEntity();
                category.setIc(StickerImageUtil.getCategoryIcon());
                category.setPkg(pkg);
                // Installed sticker packages are added at the end with type 3 and a shared
                // category icon.
                category.setT(3);
                stickerCategories.add(category);
            }
        }
        // The filtered list is copied into the field that both adapters and the page listener
        // index by position.
        this.stickerCategories = new ArrayList<>(stickerCategories.size());
        this.stickerCategories.addAll(stickerCategories);
        categoryPagerAdapter = new StickerCategoryPagerAdapter(this.stickerCategories, stickerHighlighter);
        vpCategory.setAdapter(categoryPagerAdapter);
        categoryTabAdapter = new StickerCategoryAdapter(getApplicationContext(), this.stickerCategories);
        hlvStickerCategory.setAdapter(categoryTabAdapter);
        // Keeps three pages on each side of the current one alive, so switching between nearby
        // categories does not rebuild them.
        vpCategory.setOffscreenPageLimit(3);
        vpCategory.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages are logged from 1, so page 0 is logged as "MENU1".
                Analytics.logEvent("Operation", "Action_Sticker_Menu", "MENU" + (position + 1));
                categoryTabAdapter.setSelectedPosition(position);

                StickerCategoryEntity stickerCategory = MainActivity.this.stickerCategories.get(position);
                // A type-2 category whose package is not installed opens its store page, closes
                // the panel and returns to page 0.
                if (stickerCategory.getT() == 2
                        && !AppUtils.isPackageInstalled(stickerCategory.getPkg())) {
                    AppUtils.openMarketPage(stickerCategory.getPkg(), AppUtils.getMarketReferrer());
                    hideCategoryPanel();
                    vpCategory.setCurrentItem(0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        hlvStickerCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tab tap scrolls the pager, whose onPageSelected then highlights the tab, so
                // tab and page selection stay in step.
                vpCategory.setCurrentItem(position, true);
            }
        });
    }

    @OnClick(R.id.layout_store)
    public void gotoStickerStore(View view) {
        startActivity(new Intent(getApplicationContext(), SticherStoreActivity.class));
        AppUtils.applyFadeTransition(this);
    }

    @OnClick(R.id.btn_beauty)
    public void switchBeautyFilter(ImageButton btn) {
        // The beauty setting is a toggle that starts enabled; the preview and the icon are updated
        // together.
        beautyEnabled = !beautyEnabled;
        cameraView.setIsBeauty(beautyEnabled);
        updateBeautyIcon();
    }

    private void updateBeautyIcon() {
        if (beautyEnabled) {
            mBtnBeauty.setImageResource(R.drawable.beauty_on);
        } else {
            // The off icon is white on a 16:9 preview, which has no top margin, and black on other
            // ratios, matching the other toolbar icons set in applyAspectRatio.
            if (cameraController.getAspectRatio() == AspectRatio.RATIO_16_9) {
                mBtnBeauty.setImageResource(R.drawable.beauty_off_white);
            } else {
                mBtnBeauty.setImageResource(R.drawable.beauty_off_black);
            }
        }
    }

    @OnClick(R.id.btn_back)
    public void exit(View btn) {
        finish();
    }

    @OnClick(R.id.switch_aspect_ratio)
    public void switchAspectRatio(View btn) {
        if (aspectRatioNames != null) {
            // The index is increased before the modulo, so each tap moves to the next supported
            // ratio and wraps: with three names, index 0 becomes 1 and picks names[1], and index 2
            // becomes 3 and picks names[0].
            String ratioName = aspectRatioNames[++aspectRatioIndex % aspectRatioNames.length];
            final AspectRatio aspectRatio = AspectRatio.fromName(ratioName);
            mBtnAspectRatio.setEnabled(false);
            cameraController.setAspectRatio(aspectRatio);
            // Clearing sizeApplied makes the onCameraInfo that follows the reopen lay out the
            // preview for the new ratio and fade it back in.
            sizeApplied = false;
            fadeView(cameraView, 100, 1f, 0f);
            // The camera is closed and opened again so the controller opens with the new aspect
            // ratio.
            pauseCamera();
            cameraView.setFaceCoverBitmap(null);
            resumeCamera();
            // Any recorder is released because its encoder was built for the old preview size.
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }
    }

    private void applyAspectRatio(AspectRatio ar) {
        int width = cameraView.getWidth();
        // The view keeps its width and takes the preview's proportions, using integer division: a
        // width of 1080 with previewHeight 1280 and previewWidth 720 gives a height of 1080 * 1280
        // / 720 = 1920.
        int height = width * previewHeight / previewWidth;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, height);
        // A 16:9 preview starts at the top of the layout and takes white icons; 4:3 and 1:1 sit 56
        // dp lower and take black icons, with the ratio button showing the current ratio.
        if (ar == AspectRatio.RATIO_16_9) {
            params.topMargin = 0;
            mBtnBack.setImageResource(R.drawable.back_white);
            mBtnAd.setImageResource(R.drawable.ad_gif_white);
            mBtnCamearSwitch.setImageResource(R.drawable.switch_camera_white);
            mBtnFilter.setImageResource(R.drawable.btn_filter_white);
            mBtnAspectRatio.setImageResource(R.drawable.ratio9_16);
        } else {
            if (ar == AspectRatio.RATIO_4_3) {
                mBtnAspectRatio.setImageResource(R.drawable.ratio3_4);
            } else { // 1 : 1, default
                mBtnAspectRatio.setImageResource(R.drawable.ratio1_1);
            }
            params.topMargin = DensityUtils.dpToPx(56);
            mBtnBack.setImageResource(R.drawable.back_black);
            mBtnAd.setImageResource(R.drawable.ad_gif_black);
            mBtnCamearSwitch.setImageResource(R.drawable.switch_camera_black);
            mBtnFilter.setImageResource(R.drawable.btn_filter_black);
        }
        updateBeautyIcon();
        cameraView.setLayoutParams(params);
    }

    private void fadeView(final View view, long duration, float... params) {//fade transition animation
        // The varargs are alpha keyframes, so (0, 1) fades the view in and (1f, 0f) fades it out
        // over the given duration.
        ValueAnimator va = ValueAnimator.ofFloat(params);
        va.setDuration(duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                view.setAlpha(value);
            }
        });
        va.start();
    }

    @OnClick(R.id.switch_camera_mode)
    public void switchCamera(View ib) {
        // Facing 1 switches to camera 0, marked as front, and facing 0 switches to camera 1; any
        // other facing opens nothing, although the switch is still logged.
        if (cameraController.getCameraFacing() == 1) {
            cameraController.openCamera(0);
            cameraView.setFrontCamera(true);
        } else if (cameraController.getCameraFacing() == 0) {
            cameraController.openCamera(1);
            cameraView.setFrontCamera(false);
        }
        Analytics.logEvent("Operation", "Action_Camera_Switch");
    }

    @OnClick(R.id.btn_filter)
    public void switchFilterClick(View ib) {
        toggleFilterList(true);
    }

    private void toggleFilterList(boolean visible) {
        // Asking for the state the list is already in does nothing, so repeated taps on the filter
        // button do not restart the animations.
        if (filterListVisible == visible) {
            return;
        }
        filterListVisible = visible;
        if (filterListVisible) {
            mFilterListView.setVisibility(View.VISIBLE);
            mStickerMore.setVisibility(View.INVISIBLE);
            ObjectAnimator.ofFloat(mStickerListView, "alpha", 1, 0).setDuration(200).start();
            // The filter list slides up from 100 dp below while the sticker list fades out; hiding
            // reverses both, leaving the filter list visible but moved down.
            ObjectAnimator.ofFloat(mFilterListView, "translationY", DensityUtils.dpToPx(100), 0).setDuration(300).start();
        } else {
            mStickerMore.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(mStickerListView, "alpha", 0, 1).setDuration(200).start();
            ObjectAnimator.ofFloat(mFilterListView, "translationY", 0, DensityUtils.dpToPx(100)).setDuration(300).start();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and returning true consumes the touch that closes the panel
        // or list, so that tap does not reach the preview or the views beneath.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (layoutCategory.isShown()) {
                Rect pickerRectF = new Rect();
                layoutCategory.getGlobalVisibleRect(pickerRectF);
                if (ev.getY() < pickerRectF.top) {
                    hideCategoryPanel();
                    return true;
                }
            } else if (filterListVisible) {
                Rect pickerRectF = new Rect();
                mFilterListView.getGlobalVisibleRect(pickerRectF);
                // The filter list closes on a touch above or below its band; the category panel
                // closes only on a touch above its top.
                if (ev.getY() < pickerRectF.top || ev.getY() > pickerRectF.bottom) {
                    toggleFilterList(false);
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void scheduleFocus(final float x, final float y) {
        // Focus is debounced: a pending focus is cancelled and the new point runs after 100, so
        // only the last tap of a quick series focuses. Nothing is scheduled before layout or when
        // focus is unsupported.
        if (sizeApplied && cameraController.isFocusSupported()) {
            if (focusRunnable != null) {
                cameraView.removeCallbacks(focusRunnable);
            }
            focusRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        focusIndicator.showAt(x, y);
                        cameraController.focus(x, y, cameraView.getWidth(), cameraView.getHeight());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Exceptions thrown by the indicator or the focus call are printed and swallowed
            // inside the runnable, so focusing cannot crash the screen.
            cameraView.postDelayed(focusRunnable, 100);
        }
    }

    private void hideCategoryPanel() {
        mBottomToolbar.setVisibility(View.VISIBLE);
        layoutCategory.setVisibility(View.GONE);
        ObjectAnimator.ofFloat(mBottomToolbar, "alpha", 0, 1).setDuration(200).start();
        ObjectAnimator.ofFloat(layoutCategory, "alpha", 1, 0).setDuration(200).start();
    }

    //录制视频相关逻辑
    @Override
    public void startRecording() {
        try {
            recorder = new VideoRecorder();
            // The video encoder is sized to the current preview; both encoders are given the
            // recorder and report start and stop through recordingCallback.
            VideoEncoder videoEncoder = new VideoEncoder(recorder, recordingCallback, previewWidth, previewHeight);
            AudioEncoder audioEncoder = new AudioEncoder(recorder, recordingCallback);
            recorder.prepare();
            recorder.start();
            mBtnAspectRatio.setEnabled(false);
            mTopToolbar.setVisibility(View.GONE);
            mBtnFilter.setVisibility(View.GONE);
            mStickerMore.setVisibility(View.INVISIBLE);
            mBtnCamearSwitch.setVisibility(View.GONE);
            mStickerListView.setVisibility(View.GONE);
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException while preparing or starting is rethrown as a RuntimeException, and
            // the controls are not hidden in that case.
            throw new RuntimeException("Start Recording Exception");
        }
    }

    @Override
    public void onRecordStopped(int duration) {
        mTopToolbar.setVisibility(View.VISIBLE);
        mBtnFilter.setVisibility(View.VISIBLE);
        mBtnCamearSwitch.setVisibility(View.VISIBLE);
        mStickerListView.setVisibility(View.VISIBLE);
        mStickerMore.setVisibility(View.VISIBLE);
        mBtnAspectRatio.setEnabled(true);
        // A stop with no recorder only restores the controls. A duration above 800 is treated as a
        // video and opens ShareActivity; a shorter one sets recordStopped so the next overlay tick
        // takes a picture instead.
        if (recorder != null) {
            recorder.stop();
            if (duration > 800) {
                if (stickerRenderer != null) {
                    // For a main-package sticker "cat" on the front camera the label reads
                    // "PACKAGE-MAIN|STRICKER-cat|RATIO-" followed by the current ratio name and
                    // "|CAMERA-FRONT"; the ratio index is read without the increment used in
                    // switchAspectRatio.
                    String label = stickerRenderer.getCurrentPackage() == null ? "PACKAGE-MAIN" : "PACKAGE-"+stickerRenderer.getCurrentPackage();
                    label += stickerRenderer.getCurrentSticker() == null ? "STRICKER-NONE" : "|STRICKER-"+stickerRenderer.getCurrentSticker();
                    label += "|RATIO-" + aspectRatioNames[aspectRatioIndex % aspectRatioNames.length];
                    if (cameraController.getCameraFacing() == 1) {
                        label += "|CAMERA-BACK";
                    } else if (cameraController.getCameraFacing() == 0){
                        label += "|CAMERA-FRONT";
                    }
                    Analytics.logEvent("Operation", "Action_Camera_Video", label);
                }
                Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                intent.putExtra(RECORD_PATH, recorder.getOutputPath());
                intent.putExtra(APP_FROM, 0);
                intent.putExtra(STICKER_NAME, stickerRenderer.getCurrentSticker());
                // The recorder reference is dropped before ShareActivity starts, so a later
                // switchAspectRatio does not release it.
                recorder = null;
                startActivity(intent);
            } else { //record video duration is too short.
                recordStopped = true;
            }
        }
    }

    @Override
    public void onPhotoTaken() {
        // The capture itself is done by drawFaceRunnable on the next overlay tick, which sees this
        // flag and calls takePicture.
        recordStopped = true;
        if (stickerRenderer != null) {
            String label = stickerRenderer.getCurrentPackage() == null ? "PACKAGE-MAIN" : "PACKAGE-"+stickerRenderer.getCurrentPackage();
            label += stickerRenderer.getCurrentSticker() == null ? "STRICKER-NONE" : "|STRICKER-"+stickerRenderer.getCurrentSticker();
            label += "|RATIO-" + aspectRatioNames[aspectRatioIndex % aspectRatioNames.length];
            if (cameraController.getCameraFacing() == 1) {
                label += "|CAMERA-BACK";
            } else if (cameraController.getCameraFacing() == 0){
                label += "|CAMERA-FRONT";
            }
            Analytics.logEvent("Operation", "Action_Camera_Photo", label);
        }
    }

    private final Recorder.RecorderListener recordingCallback = new Recorder.RecorderListener() {
        @Override
        public void onRecorderStarted(final Recorder recorder) {
            // The preview gets the video encoder once it has started and loses it when it stops,
            // so frames reach the encoder only while it is running; the audio encoder is ignored
            // here.
            if (recorder instanceof VideoEncoder) {
                cameraView.setVideoEncoder((VideoEncoder) recorder);
            }
        }

        @Override
        public void onRecorderStopped(Recorder recorder) {
            if (recorder instanceof VideoEncoder) {
                cameraView.setVideoEncoder(null);
            }
        }
    };

    public class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int angle) {
            // The sensor angle goes to the tracker only once it exists; the listener is enabled in
            // onResume and disabled in onPause.
            if (faceTracker != null) {
                faceTracker.setOrientation(angle);
            }
        }
    }

    private void showMainPackDialog() {
        // The dialog is built on first use and shown again afterwards; its positive button opens
        // the pack's store page.
        if (mainPackDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.dialog_open_main_pack_msg));
            builder.setNegativeButton(getString(R.string.dialog_btn_no), null);
            builder.setPositiveButton(getString(R.string.dialog_btn_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    AppUtils.openMarketPage("com.camera.snapfliter",
                            AppUtils.getBannerReferrer(getString(R.string.app_name)));
                }
            });
            mainPackDialog = builder.show();
        } else {
            mainPackDialog.show();
        }
    }

    private void showGuideDialog() {
        if (guideDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
            builder.setView(R.layout.dialog_guide_down_mainpack);
            // The builder is shown before the views are looked up, because the dialog's content
            // exists only once it has been shown.
            guideDialog = builder.show();
            guideCloseView = guideDialog.findViewById(R.id.view_close);

            // set the dialog width according to the screen width and picture aspect
            WindowManager.LayoutParams layoutParams = guideDialog.getWindow().getAttributes();
            layoutParams.width = DensityUtils.getScreenWidth();

            guideDialog.getWindow().setAttributes(layoutParams);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the image bounds are decoded, with no pixels, to get its proportions: a screen
            // width of 1080 with a 600 x 800 image gives a background height of 1080 * 800 / 600 =
            // 1440.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.theme_gift, options);
            int rawHeight = layoutParams.width * options.outHeight / options.outWidth;
            goToStoreImage = guideDialog.findViewById(R.id.imgbtn_gotogp);

            ImageView bgImage = guideDialog.findViewById(R.id.img_bg);
            ViewGroup.LayoutParams bgLayout = bgImage.getLayoutParams();
            bgLayout.height = rawHeight;
            bgLayout.width = layoutParams.width;
            bgImage.setLayoutParams(bgLayout);

            ViewGroup.LayoutParams goGooglePlayLayout = goToStoreImage.getLayoutParams();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.main_pack_hover, options);
            // The store button takes 70% of the screen width, with its height scaled from the
            // bounds of the hover image in the same way.
            goGooglePlayLayout.width = (int) (layoutParams.width * 0.7f);
            goGooglePlayLayout.height = goGooglePlayLayout.width * options.outHeight / options.outWidth;
            goToStoreImage.setLayoutParams(goGooglePlayLayout);

            goToStoreImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMainPackInStore(view);
                }
            });

            guideCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissGuideDialog(v);
                }
            });

        } else {
            guideDialog.show();
        }

    }

    private void openMainPackInStore(View view) {
        AppUtils.openMarketPage("com.camera.snapfliter", AppUtils.getBannerReferrer(getString(R.string.app_name)));
    }

    private void dismissGuideDialog(View view) {
        if (guideDialog != null) {
            guideDialog.dismiss();
        }
    }

    /**
     * Runs on each tracking tick. It takes the pending frame, tracks it outside the lock, aligns
     * faces under the lock and publishes them to faceInfos and the tracker.
     */
    @Override
    public void onRenderTick(FrameTicker ticker) { // Tracks faces on the latest camera frame
        FrameData frame;
        synchronized (this) {
            // Taking and clearing the frame under the same lock that onFrameAvailable uses means
            // each frame is tracked at most once and cannot be released twice.
            frame = pendingFrame;
            pendingFrame = null;
            if (faceTracker == null) {
                faceTracker = new FaceTracker();
            }
        }
        if (frame != null) {
            byte[] bytes = frame.getData();
            // Tracking runs outside the lock, so the camera can hand in newer frames while it
            // works; a frame that arrives meanwhile waits for the next tick.
            TrackResult trackResult = faceTracker.track(bytes, VelviTraApp.isFeatureEnabled());
            // Alignment holds the lock because onAlignModeChanged replaces faceAligner under the
            // same lock.
            synchronized (this) {
                faceInfos = faceAligner.align(trackResult.getPixels(), trackResult.getRows(), trackResult.getCols());
                faceTracker.setFaces(faceInfos);
            }
            // The frame is released once its data has been tracked, so its buffer can be reused
            // for later frames.
            frame.release();
        }
    }
}
