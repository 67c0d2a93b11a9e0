/*
 * Shows an image file, given by path, in a GPU-rendered view; the user can pick a filter from a
 * horizontal list and place stickers from a grid panel onto an overlay. start() passes the path as
 * the "extra_path" extra, which initViews reads during onCreate. Every button click goes through
 * onClick, which toggles the filter list, shows or hides the sticker panel, leaves, or saves.
 * Saving runs on a TaskExecutor worker: it captures the filtered image, merges it with the sticker
 * layer, writes it to the configured output path and hands that path to ShareActivity.
 */
package com.velvitra.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.camera.muscle.photo.editor.R;
import com.velvitra.app.AppConfig;
import com.velvitra.app.adapter.ImageListAdapter;
import com.velvitra.app.adapter.LogoAdapter;
import com.velvitra.filters.gpuimage.GPUImageFilterFactory;
import com.velvitra.utils.DensityUtils;
import com.velvitra.utils.ImageUtils;
import com.velvitra.utils.TaskExecutor;
import com.velvitra.utils.ToastManager;
import com.velvitra.view.HorizontalListView;
import com.velvitra.view.stickerview.StickerItem;
import com.velvitra.view.stickerview.StickerView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class PhotoEditorActivity extends BaseActivity implements View.OnClickListener {

    private HorizontalListView filterListView;
    private GPUImageView gpuImageView;
    private View stickerLayout;
    private StickerView stickerView;

    /**
     * initViews makes this activity the click listener of each id here, and onClick needs a case
     * for an id before clicking it does anything.
     */
    private static final int [] buttonIds = new int [] {
            R.id.btn_back, R.id.btn_close, R.id.btn_confirm, R.id.btn_filter, R.id.btn_sticker
    };

    public static void start(Context context, String filepath) {
        Intent intent = new Intent(context, PhotoEditorActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, so the flag lets any context call this.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_path", filepath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        initViews();
    }

    private void initViews() {
        // If the "extra_path" extra is missing, filepath is null and new File(null) throws
        // NullPointerException.
        final String filepath = getIntent().getStringExtra("extra_path");
        gpuImageView = findViewById(R.id.gpu_imageview);
        Bitmap bitmap = ImageUtils.decodeBitmap(new File(filepath), DensityUtils.getScreenWidth(), DensityUtils.getScreenHeight());
        gpuImageView.setImage(bitmap);

        // sticker
        stickerLayout = findViewById(R.id.sticker_layout);
        stickerView = findViewById(R.id.sticker_view);
        stickerView.init();
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        for (int id: buttonIds)
            findViewById(id).setOnClickListener(this);

        // filterNames and filterIcons are indexed by the same list position, so both arrays must
        // list filters in the same order. filterNames must be at least as long as filterIcons, or
        // a tap near the end throws ArrayIndexOutOfBoundsException.
        final String [] filterNames = getResources().getStringArray(R.array.filter_name);
        TypedArray ta = getResources().obtainTypedArray(R.array.filter_icon);
        final int N = ta.length();
        int [] filterIcons = new int [N];
        for (int i = 0; i < N; ++ i) {
            // An entry that is not a resource reference yields 0.
            filterIcons[i] = ta.getResourceId(i, 0);
        }
        // The TypedArray is recycled before the variable is reused for the sticker array.
        ta.recycle();
        final ImageListAdapter adapter = new ImageListAdapter(this, filterIcons, R.layout.filter_item);
        // Only the highlight is set here; the view gets no filter until an item is tapped.
        adapter.setSelectedPosition(0);
        filterListView = findViewById(R.id.filter_listview);
        filterListView.setAdapter(adapter);
        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is stored first, then notifyDataSetChanged redraws the list so the
                // highlight moves to the tapped item.
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                // The filter comes from the name at the tapped position, so tapping the third icon
                // uses filterNames[2].
                GPUImageFilter filter = GPUImageFilterFactory.createFilter(getApplicationContext(), filterNames[position]);
                gpuImageView.setFilter(filter);
            }
        });

        // initialize sticker recyclerview
        final int [] stickers;
        ta = getResources().obtainTypedArray(R.array.stickers);
        int stickerN = ta.length();
        stickers = new int [stickerN];
        for (int i = 0; i < stickerN; ++ i) {
            stickers[i] = ta.getResourceId(i, 0);
        }
        ta.recycle();
        RecyclerView stickerRecyclerview = findViewById(R.id.sticker_recyclerview);
        // Four columns per row, so 10 stickers fill three rows.
        stickerRecyclerview.setLayoutManager(new GridLayoutManager(this, 4));
        stickerRecyclerview.setHasFixedSize(true);
        final LogoAdapter stickerAdapter = new LogoAdapter(this, stickers);
        stickerRecyclerview.setAdapter(stickerAdapter);
        stickerAdapter.setOnItemClickListener(new LogoAdapter.OnLogoClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Each tap builds a new drawable and StickerItem, so tapping the same sticker
                // twice adds two separate copies.
                Drawable stickerDrawable = ContextCompat.getDrawable(PhotoEditorActivity.this, stickers[position]);
                StickerItem item = new StickerItem(stickerDrawable);
                stickerView.addSticker(item);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the sticker panel is open, Back only hides it. The superclass handler is not
        // called, so this press does not reach the activity's default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && (stickerLayout.getVisibility() == View.VISIBLE)) {
            stickerLayout.setVisibility(View.GONE);
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_filter:
                // Any state other than VISIBLE, such as GONE or INVISIBLE, becomes VISIBLE;
                // VISIBLE becomes GONE.
                int visibility = filterListView.getVisibility() != View.VISIBLE ?
                        View.VISIBLE : View.GONE;
                filterListView.setVisibility(visibility);
                break;
            case R.id.btn_confirm:
                saveAndShare();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_sticker:
                // This button only shows the panel; btn_close and the Back key hide it.
                stickerLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_close:
                stickerLayout.setVisibility(View.GONE);
                break;
        }
    }

    private void saveAndShare() {
        // The dialog is shown on the calling thread before the work is queued, and the finally
        // block below dismisses it.
        showProgressDialog(R.string.dialog_process);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Lowers the worker thread's priority so the capture and file write compete less
                // with the UI thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                Bitmap b = null;
                WeakReference<Bitmap> wrBitmap = null;
                try {
                    // merge the filtered image with the sticker layer
                    b = ImageUtils.mergeBitmaps(gpuImageView.capture(), stickerView.createBitmap());
                    // wrBitmap is created even when b is null, and the finally block checks
                    // wrBitmap rather than b.
                    wrBitmap = new WeakReference<Bitmap>(b);
                    if (b != null) {
                        // A false result is turned into an IOException so it takes the catch path:
                        // a toast is shown and the editor is not closed.
                        if (!ImageUtils.saveBitmap(b, AppConfig.getOutputPath())) {
                            throw new IOException("cannot write " + AppConfig.getOutputPath());
                        }
                        Intent intent = new Intent(PhotoEditorActivity.this, ShareActivity.class);
                        // The saved file's path is passed to ShareActivity under the
                        // "video_play_path" key.
                        intent.putExtra("video_play_path", AppConfig.getOutputPath());
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The editor stays open with the user's edits for another try.
                    wrBitmap = null;
                    ToastManager.showResource(R.string.save_fail);
                } finally {
                    // The merged bitmap is recycled on every path once it exists, including when
                    // saving failed.
                    if (b != null) b.recycle();
                    // wrBitmap stays set only once capture, merge and save succeeded, so the
                    // editor closes only then; if any failed, it stays open for another try.
                    if (wrBitmap != null) {
                        wrBitmap.clear();
                        finish();
                    }
                    // Runs after both success and failure, so the dialog never stays up.
                    dismissProgressDialog();
                }
            }
        });
    }
}
