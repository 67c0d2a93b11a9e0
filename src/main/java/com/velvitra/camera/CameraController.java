/*
 * openCamera closes any open camera and picks one by facing. It sets an NV21 preview of the
 * best-fitting size, works out the rotation and upright size into a CameraInfo, attaches callback
 * buffers and starts the preview. Each frame is copied into a BufferPool frame, its buffer goes
 * straight back to the camera, and the copy goes to the state listener. The GL texture may arrive
 * before or after the camera opens. Either order ends with the preview on that texture, because
 * the texture field is written only on the main thread and startPreview attaches it when present.
 */
package com.velvitra.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.View;

import com.velvitra.frame.BufferPool;
import com.velvitra.frame.FrameData;
import com.velvitra.sticker.view.CameraGLSurfaceView;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Runs android.hardware.Camera on the main thread: opens it by the app's facing values (0 front,
 * 1 back) with the preview size that best fits the aspect ratio, shows the preview through the
 * GL view's SurfaceTexture and hands each preview frame, copied into a pooled buffer, to the
 * state listener.
 */
public class CameraController implements Camera.PreviewCallback, CameraGLSurfaceView.SurfaceTextureCallback {
    /**
     * A size with a longer side above 1280 loses to any size that fits. For example, 1920x1080
     * loses to 640x480.
     */
    private static final int MAX_PREVIEW_SIDE = 1280;
    /**
     * Three byte arrays circulate between the camera and onPreviewFrame, each handed back right
     * after it is copied.
     */
    private static final int CALLBACK_BUFFERS = 3;

    private final Activity activity;
    private final CameraGLSurfaceView view;
    private CameraInfo.CameraOpenListener openListener;
    private CameraInfo.CameraStateListener stateListener;
    private Camera camera;
    private CameraInfo info;
    private BufferPool pool;
    private int frameWidth, frameHeight;
    /**
     * openCamera overwrites this with the side of the camera it actually opened, which can differ
     * from the one requested.
     */
    private int facing = 0;
    /**
     * The ratio is 16:9 until setAspectRatio is called.
     */
    private AspectRatio aspectRatio = AspectRatio.values()[0];
    private SurfaceTexture texture;

    public CameraController(Activity activity, CameraGLSurfaceView view) {
        this.activity = activity;
        this.view = view;
        view.setSurfaceTextureCallback(this);
    }

    public void setCameraOpenListener(CameraInfo.CameraOpenListener listener) {
        openListener = listener;
    }

    public void setCameraStateListener(CameraInfo.CameraStateListener listener) {
        stateListener = listener;
    }

    public int getCameraFacing() {
        return facing;
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    /** Takes effect at the next openCamera. */
    public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * Closes the open camera and opens the one facing the given way, or the first camera when
     * none does.
     */
    public void openCamera(int facing) {
        closeCamera();
        // App facing 0 maps to front, and any other value maps to back.
        int wanted = facing == 0 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // The fallback is camera 0 when no camera faces the wanted way. -1 only when the device
        // reports no cameras.
        int id = Camera.getNumberOfCameras() > 0 ? 0 : -1;
        // Because the loop walks down from the last id, the last match kept is the lowest-numbered
        // camera with the wanted facing.
        for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == wanted) {
                id = i;
            }
        }
        if (id < 0) {
            return;
        }
        // cameraInfo holds the last camera looped over, index 0, so the chosen id is read again.
        Camera.getCameraInfo(id, cameraInfo);
        boolean front = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        this.facing = front ? 0 : 1;
        try {
            camera = Camera.open(id);
            Camera.Parameters params = camera.getParameters();
            Camera.Size size = choosePreviewSize(params.getSupportedPreviewSizes());
            params.setPreviewSize(size.width, size.height);
            params.setPreviewFormat(ImageFormat.NV21);
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(params);
            frameWidth = size.width;
            frameHeight = size.height;
            // getRotation returns 0 to 3, so a display turned to ROTATION_90 gives 90 degrees.
            int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
            // Clockwise turn that makes a frame upright on screen; the front picture is mirrored after it.
            int rotation = front ? (cameraInfo.orientation + degrees) % 360
                    : (cameraInfo.orientation - degrees + 360) % 360;
            // For example, a back camera mounted at 90 on an unrotated display gives rotation 90,
            // which is sideways. A 1280x720 frame then becomes a 720x1280 preview in CameraInfo.
            boolean sideways = rotation % 180 != 0;
            info = new CameraInfo(sideways ? frameHeight : frameWidth, sideways ? frameWidth : frameHeight,
                    cameraInfo.orientation, rotation, this.facing, aspectRatio);
            // NV21 has 12 bits per pixel, so 1280x720 needs 1280*720*12/8 = 1,382,400 bytes.
            int bytes = frameWidth * frameHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            pool = new BufferPool(bytes);
            camera.setPreviewCallbackWithBuffer(this);
            for (int i = 0; i < CALLBACK_BUFFERS; i++) {
                camera.addCallbackBuffer(new byte[bytes]);
            }
            view.setFrontCamera(front);
            view.setPreviewSize(frameWidth, frameHeight, rotation);
            startPreview();
        } catch (RuntimeException e) {
            closeCamera();
            if (stateListener != null) {
                stateListener.onCameraEvent(info, CameraInfo.EVENT_OPEN_FAILED, e);
            }
            return;
        }
        // Only a successful open reaches the open listener.
        notifyOpened(info);
    }

    /** The listener lays the preview out by the view's width, so it hears once the view is laid out. */
    private void notifyOpened(final CameraInfo opened) {
        if (view.isLaidOut()) {
            if (openListener != null) {
                openListener.onCameraInfo(opened);
            }
            return;
        }
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The one-shot layout listener removes itself, and the post defers the call until
                // after the current layout pass.
                v.removeOnLayoutChangeListener(this);
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        // A notice goes stale if the camera was closed or a later open replaced
                        // info while it waited, and a stale notice is dropped.
                        if (camera != null && info == opened && openListener != null) {
                            openListener.onCameraInfo(opened);
                        }
                    }
                });
            }
        });
    }

    private void startPreview() {
        if (texture == null) {
            // Frames can flow without a surface on some cameras; the preview starts again once
            // the GL view's texture exists.
            try {
                camera.startPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            return;
        }
        // An IOException is wrapped unchecked so that openCamera's RuntimeException handler covers
        // it.
        try {
            camera.setPreviewTexture(texture);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        camera.startPreview();
    }

    /**
     * Sizes that fit MAX_PREVIEW_SIDE come first, then the closest ratio, then the larger (or,
     * past the limit, the smaller) size.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            // The first size seeds best, and each later size replaces it only if isBetter says so.
            // An empty list returns null, and openCamera's catch turns the resulting failure into
            // EVENT_OPEN_FAILED.
            if (best == null || isBetter(size, best)) {
                best = size;
            }
        }
        return best;
    }

    private boolean isBetter(Camera.Size a, Camera.Size b) {
        boolean aFits = Math.max(a.width, a.height) <= MAX_PREVIEW_SIDE;
        boolean bFits = Math.max(b.width, b.height) <= MAX_PREVIEW_SIDE;
        // A size that fits the side limit beats one that doesn't, whatever its ratio.
        if (aFits != bFits) {
            return aFits;
        }
        float da = ratioDistance(a), db = ratioDistance(b);
        // Ratios within 0.01 count as equal. Otherwise the closer one wins: for a 4:3 target of
        // about 1.333, 640x480 at 1.333 beats 1280x720 at 1.778.
        if (Math.abs(da - db) > 0.01f) {
            return da < db;
        }
        // When both sizes fit, the larger area wins. When both exceed the limit, aFits is false,
        // so the smaller area wins.
        return aFits == a.width * a.height > b.width * b.height;
    }

    private float ratioDistance(Camera.Size size) {
        // Taking long over short side makes 720x1280 and 1280x720 both measure 1.778.
        return Math.abs((float) Math.max(size.width, size.height) / Math.min(size.width, size.height)
                - aspectRatio.getValue());
    }

    /** Called on the GL thread; the texture is attached on the main thread. */
    @Override
    public void onSurfaceTextureCreated(final SurfaceTexture surfaceTexture) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                texture = surfaceTexture;
                if (camera != null) {
                    // A preview started without a surface is stopped, so that startPreview can
                    // attach the texture.
                    camera.stopPreview();
                    startPreview();
                }
            }
        });
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames from a camera that was closed or replaced are dropped, and their buffer is not
        // requeued.
        if (cam != camera) {
            return;
        }
        FrameData frame = pool.obtain();
        // The copy is limited to the shorter of the two arrays, so a size mismatch can't overflow.
        System.arraycopy(data, 0, frame.getData(), 0, Math.min(data.length, frame.getData().length));
        // Returning the buffer right after the copy lets the camera refill it while the listener
        // still holds the pooled frame.
        cam.addCallbackBuffer(data);
        if (stateListener != null) {
            stateListener.onFrameAvailable(frame, frameWidth, frameHeight, info);
        } else {
            // With no receiver, the frame goes back to the pool at once.
            frame.release();
        }
    }

    public boolean isFocusSupported() {
        return camera != null
                && camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /**
     * Focuses and meters on the tapped point: x in the view, y in its parent (the view's top is
     * taken off). The point is turned back into sensor coordinates (-1000..1000).
     */
    public void focus(float x, float y, int viewWidth, int viewHeight) {
        if (camera == null) {
            return;
        }
        // Trace: a tap at the view's centre gives u = v = 0.5, so cx = cy = 0 and the focus area
        // is (-100,-100,100,100).
        float u = x / viewWidth, v = (y - view.getTop()) / viewHeight;
        if (facing == 0) {
            // The front picture is mirrored on screen, so the tap is un-mirrored before the
            // rotation is undone.
            u = 1 - u;
        }
        float sx = u, sy = v;
        // This undoes the clockwise turn. With rotation 90, u=0.25 and v=0.5 give sx=0.5 and
        // sy=0.75, so cx=0, cy=500 and the area is (-100,400,100,600).
        switch (info.getPreviewRotation()) {
            case 90: sx = v; sy = 1 - u; break;
            case 180: sx = 1 - u; sy = 1 - v; break;
            case 270: sx = 1 - v; sy = u; break;
        }
        int cx = (int) (sx * 2000 - 1000), cy = (int) (sy * 2000 - 1000);
        // Clamping trims the square at the edges: cx = 1000 gives left 900 and right 1000.
        Rect rect = new Rect(clamp(cx - 100), clamp(cy - 100), clamp(cx + 100), clamp(cy + 100));
        List<Camera.Area> areas = Collections.singletonList(new Camera.Area(rect, 1000));
        Camera.Parameters params = camera.getParameters();
        // Areas are set only where the camera reports support for at least one.
        if (params.getMaxNumFocusAreas() > 0) {
            params.setFocusAreas(areas);
        }
        if (params.getMaxNumMeteringAreas() > 0) {
            params.setMeteringAreas(areas);
        }
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(params);
        // Any focus sweep in progress is cancelled before the new one starts. The null callback
        // ignores the result.
        camera.cancelAutoFocus();
        camera.autoFocus(null);
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    public void closeCamera() {
        if (camera != null) {
            // The frame callback is cleared first, so stop and release don't deliver frames to
            // this object.
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            // camera = null is what onPreviewFrame, focus and notifyOpened check. info and pool
            // keep their last values.
            camera = null;
        }
    }

    public void release() {
        closeCamera();
        // Detaching the callback and dropping the texture mean a later openCamera previews without
        // a surface until a new texture is delivered.
        view.setSurfaceTextureCallback(null);
        texture = null;
    }
}
