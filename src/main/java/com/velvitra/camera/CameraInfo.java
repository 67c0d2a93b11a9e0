package com.velvitra.camera;

import com.velvitra.frame.FrameData;

/**
 * What an opened camera delivers. Preview width and height are those of the upright picture on
 * screen; the frames themselves come in the camera's own orientation and are turned upright by
 * a clockwise rotation of getPreviewRotation() degrees (the front camera's picture is then also
 * mirrored). Facing uses the app's values: 0 front, 1 back.
 */
public class CameraInfo {
    public static final int EVENT_OPEN_FAILED = 1;

    private final int previewWidth;
    private final int previewHeight;
    private final int cameraRotation;
    private final int previewRotation;
    private final int facing;
    private final AspectRatio aspectRatio;

    public CameraInfo(int previewWidth, int previewHeight, int cameraRotation, int previewRotation,
                      int facing, AspectRatio aspectRatio) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.cameraRotation = cameraRotation;
        this.previewRotation = previewRotation;
        this.facing = facing;
        this.aspectRatio = aspectRatio;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /** The sensor's mounting angle. */
    public int getCameraRotation() {
        return cameraRotation;
    }

    public int getPreviewRotation() {
        return previewRotation;
    }

    public int getFacing() {
        return facing;
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public interface CameraOpenListener {
        /** Called on the main thread each time a camera has opened and its preview started. */
        void onCameraInfo(CameraInfo info);
    }

    public interface CameraStateListener {
        void onCameraEvent(CameraInfo info, int event, Object message);

        /** A preview frame of width x height (camera orientation); the receiver releases it. */
        void onFrameAvailable(FrameData frame, int width, int height, CameraInfo info);
    }
}
