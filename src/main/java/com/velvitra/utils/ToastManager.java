/*
 * The shared manager is created lazily by getInstance. Its constructor builds one text toast,
 * applies the custom background and padding where the toast has a view, places it at the bottom
 * centre 188 dp up, and creates a handler on the main looper. Each request starts a short-lived
 * thread that posts to that handler, so the toast is changed and shown on the main thread whatever
 * thread called. Under the lock the text and duration of that same toast are replaced before it is
 * shown again. The static helpers resolve string resources through the application context.
 */
package com.velvitra.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.camera.muscle.photo.editor.R;
import com.velvitra.app.VelviTraApp;

/**
 * Shows toasts on the main thread through a single shared toast instance.
 */
public class ToastManager {
    private static ToastManager instance = null;

    private Handler handler = null;
    private Toast toast = null;
    private Toast fallbackToast = null;

    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    /**
     * A zero-length array used only as the monitor for the synchronized block in showText.
     */
    private byte[] lock = new byte[0];

    @SuppressLint("ShowToast")
    private ToastManager() {
        // Left and right padding are both 12 dp and top is 12 dp, while bottom is 15 dp.
        paddingLeft = DensityUtils.dpToPx(12.0F);
        paddingRight = paddingLeft;
        paddingTop = DensityUtils.dpToPx(12.0F);
        paddingBottom = DensityUtils.dpToPx(15.0F);
        toast = Toast.makeText(VelviTraApp.getAppContext(), "", Toast.LENGTH_SHORT);
        // A text toast has no view of its own from API 30 on (and under Robolectric): it then keeps
        // the system look.
        if (toast.getView() != null) {
            toast.getView().setBackgroundResource(R.drawable.toast_bg);
            toast.getView().setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dpToPx(188.0F));
        fallbackToast = new Toast(VelviTraApp.getAppContext());
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized so that concurrent first calls still create one instance.
     */
    public synchronized static ToastManager getInstance() {
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    public static void showResource(int stringId) {
        showResourceWithDuration(stringId, Toast.LENGTH_LONG);
    }

    public static void showResourceWithDuration(int stringId, int duration) {
        ToastManager.getInstance().showMessage(VelviTraApp.getAppContext(), VelviTraApp.getAppContext().getString(stringId), duration);
    }

    /**
     * The context argument is not used; the toast keeps the application context it was built with.
     */
    public void showMessage(Context context, String text, int duration) {
        showText(text, duration);
    }

    public void showText(final String text, final int duration) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ToastManager.this.handler.post(new Runnable() {
                    public void run() {
                        synchronized (ToastManager.this.lock) {
                            cancelToast(ToastManager.this.fallbackToast);
                            cancelToast(ToastManager.this.toast);
                            toast.setText(text);
                            toast.setDuration(duration);
                        }
                        toast.show();
                    }
                });
            }
        }).start();
    }

    /**
     * Calls cancel only below API 14; on API 14 and above it returns without touching the toast.
     */
    private void cancelToast(Toast toast) {
        if (toast == null) {
            return;
        }

        if (!hasApi14()) {
            toast.cancel();
        }
    }

    /**
     * ICE_CREAM_SANDWICH is API level 14.
     */
    private boolean hasApi14() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
