package com.velvitra.tracker;

import android.view.OrientationEventListener;

import com.baidu.idl.facesdk.FaceInfo;

/**
 * Turns NV21 preview frames into the grey grid the face aligner reads: upright and mirrored as
 * the preview shows it, turned further by the device's orientation so that faces stand upright,
 * and scaled down to about GRID_SIDE pixels on the short side. setFaces maps the faces found in
 * that grid back into preview coordinates.
 */
public class FaceTracker {
    private static final int GRID_SIDE = 240;

    private int width, height;
    private int frameWidth, frameHeight;
    private int previewRotation;
    private boolean front;
    private int scale = 1;
    private int turn;
    private volatile int orientation;
    private int[] pixels = new int[0];

    /**
     * height and width of the upright preview; previewRotation turns a frame upright (it already
     * holds the camera's mounting rotation).
     */
    public synchronized void setup(int height, int width, int previewRotation, int cameraRotation, boolean front) {
        this.height = height;
        this.width = width;
        this.previewRotation = previewRotation;
        this.front = front;
        boolean sideways = previewRotation % 180 != 0;
        frameWidth = sideways ? height : width;
        frameHeight = sideways ? width : height;
        scale = Math.max(1, Math.min(width, height) / GRID_SIDE);
    }

    /** The device's angle from OrientationEventListener; unknown angles keep the last one. */
    public void setOrientation(int angle) {
        if (angle != OrientationEventListener.ORIENTATION_UNKNOWN) {
            orientation = angle;
        }
    }

    /**
     * With followOrientation false the grid is only turned upright for the screen. A frame of
     * another size than the one set up gives an empty grid.
     */
    public synchronized TrackResult track(byte[] nv21, boolean followOrientation) {
        turn = followOrientation ? (orientation + 45) / 90 % 4 * 90 : 0;
        boolean sideways = turn % 180 != 0;
        int cols = (sideways ? height : width) / scale;
        int rows = (sideways ? width : height) / scale;
        if (nv21.length < frameWidth * frameHeight) {
            rows = cols = 0;
        }
        if (pixels.length != rows * cols) {
            pixels = new int[rows * cols];
        }
        int[] point = new int[2];
        for (int gy = 0; gy < rows; gy++) {
            for (int gx = 0; gx < cols; gx++) {
                toSource(turn, width, height, gx * scale, gy * scale, point);
                if (front) {
                    point[0] = width - 1 - point[0];
                }
                toSource(previewRotation, frameWidth, frameHeight, point[0], point[1], point);
                pixels[gy * cols + gx] = nv21[point[1] * frameWidth + point[0]] & 0xff;
            }
        }
        return new TrackResult(pixels, rows, cols);
    }

    /** Maps the faces found in the last grid into preview coordinates, in place. */
    public synchronized void setFaces(FaceInfo[] faces) {
        if (faces == null) {
            return;
        }
        int[] point = new int[2];
        for (FaceInfo face : faces) {
            toSource(turn, width, height, face.centerX * scale, face.centerY * scale, point);
            face.centerX = point[0];
            face.centerY = point[1];
            int w = face.width * scale, h = face.height * scale;
            face.width = turn % 180 != 0 ? h : w;
            face.height = turn % 180 != 0 ? w : h;
        }
    }

    /**
     * The point of a w x h source image that lands on (x, y) once the image is turned clockwise
     * by rotation degrees.
     */
    private static void toSource(int rotation, int w, int h, int x, int y, int[] out) {
        switch (rotation) {
            case 90: out[0] = y; out[1] = h - 1 - x; break;
            case 180: out[0] = w - 1 - x; out[1] = h - 1 - y; break;
            case 270: out[0] = w - 1 - y; out[1] = x; break;
            default: out[0] = x; out[1] = y; break;
        }
    }
}
