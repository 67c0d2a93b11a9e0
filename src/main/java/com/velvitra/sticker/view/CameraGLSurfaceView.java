package com.velvitra.sticker.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.baidu.idl.facesdk.FaceInfo;
import com.camera.muscle.photo.editor.R;
import com.velvitra.app.AppDirs;
import com.velvitra.encoder.VideoEncoder;
import com.velvitra.filters.RecordCallback;
import com.velvitra.filters.gpuimage.GPUImageFilterFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * The camera preview, drawn with OpenGL ES 2.0. Each frame of the camera's SurfaceTexture is drawn
 * upright (and mirrored for the front camera) into a framebuffer of the frame's size, smoothed
 * there when beauty is on, then drawn to the screen through the chosen GPUImage filter with the
 * face cover bitmap blended over it. While a video encoder is set, each new camera frame of the
 * screen is also drawn into the encoder's input surface; takePicture saves the screen as a .jpg.
 * A horizontal fling switches to the next or previous filter of R.array.filter_name and tells
 * the filter change listener. The setters may be called from any thread; all GL work happens on
 * the GL thread.
 */
public class CameraGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "CameraGLSurfaceView";
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    /** For textures from bitmaps, whose first row is the top one. */
    private static final float[] TEXTURE_FLIPPED = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    private static final String OES_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 textureMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n"
            + "}";
    private static final String OES_FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    /** Told, on the GL thread, of the SurfaceTexture the camera previews into. */
    public interface SurfaceTextureCallback {
        void onSurfaceTextureCreated(SurfaceTexture texture);
    }

    private static class PictureRequest {
        final Activity activity;
        final String stickerName;

        PictureRequest(Activity activity, String stickerName) {
            this.activity = activity;
            this.stickerName = stickerName;
        }
    }

    // Written by any thread, read on the GL thread.
    private volatile SurfaceTextureCallback surfaceTextureCallback;
    private volatile SurfaceTexture deliveredTexture;
    private volatile GPUImageFilter nextFilter;
    private volatile boolean beauty = true;
    private volatile boolean frontCamera;
    private volatile boolean cameraOpen;
    private volatile int previewWidth;
    private volatile int previewHeight;
    private volatile int previewRotation;
    private volatile Bitmap faceCoverBitmap;
    private volatile FaceInfo[] faceInfos;
    private volatile VideoEncoder videoEncoder;
    private final AtomicReference<PictureRequest> pictureRequest = new AtomicReference<>();
    private boolean rendererSet;
    private RecordCallback filterChangeListener;
    private final GestureDetector flingDetector;

    // GL thread only.
    private SurfaceTexture surfaceTexture;
    private int oesTexture;
    private int oesProgram;
    private final float[] textureMatrix = new float[16];
    private final float[] oesCoords = new float[8];
    private final int[] frameBuffers = new int[2];
    private final int[] frameTextures = new int[2];
    private int frameWidth;
    private int frameHeight;
    private GPUImageFilter filter;
    private GPUImageFilter copyFilter;
    private GPUImageFilter beautyFilter;
    private int coverTexture;
    private Bitmap uploadedCover;
    private int viewWidth;
    private int viewHeight;
    private int outputTexture;
    private VideoEncoder currentEncoder;
    private EGLSurface encoderSurface;
    private long lastEncodedTimestamp;
    private final FloatBuffer cubeBuffer = floatBuffer(CUBE);
    private final FloatBuffer textureBuffer = floatBuffer(TEXTURE);
    private final FloatBuffer flippedBuffer = floatBuffer(TEXTURE_FLIPPED);
    private final FloatBuffer oesBuffer = floatBuffer(oesCoords);

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    switchFilter(velocityX < 0 ? 1 : -1);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        flingDetector.onTouchEvent(event);
        return true;
    }

    /** Moves by step along R.array.filter_name from the filter shown (whichever way it was chosen). */
    private void switchFilter(int step) {
        String[] names = getResources().getStringArray(R.array.filter_name);
        GPUImageFilter current = nextFilter;
        int index = 0;
        for (int i = 0; i < names.length && current != null; i++) {
            if (GPUImageFilterFactory.createFilter(getContext(), names[i]).getClass() == current.getClass()) {
                index = i;
            }
        }
        index = (index + step + names.length) % names.length;
        setFilter(GPUImageFilterFactory.createFilter(getContext(), names[index]));
        if (filterChangeListener != null) {
            filterChangeListener.onListItemSelected(index);
        }
    }

    /** Starts the GL thread, with an EGL config whose surfaces can also be a video encoder's. */
    public void setupRenderer() {
        setEGLContextClientVersion(2);
        setEGLConfigChooser(new EGLConfigChooser() {
            @Override
            public javax.microedition.khronos.egl.EGLConfig chooseConfig(javax.microedition.khronos.egl.EGL10 egl,
                    javax.microedition.khronos.egl.EGLDisplay display) {
                javax.microedition.khronos.egl.EGLConfig[] configs = new javax.microedition.khronos.egl.EGLConfig[1];
                int[] count = new int[1];
                int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                        EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                        EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
                if (!egl.eglChooseConfig(display, attribs, configs, 1, count) || count[0] == 0) {
                    attribs[attribs.length - 3] = EGL14.EGL_NONE; // without the recordable flag
                    egl.eglChooseConfig(display, attribs, configs, 1, count);
                }
                return configs[0];
            }
        });
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        rendererSet = true;
    }

    /**
     * The camera's SurfaceTexture goes to the callback on the GL thread once it exists (at the
     * next frame if it exists already), and again whenever the GL context had to be remade.
     */
    public void setSurfaceTextureCallback(SurfaceTextureCallback callback) {
        surfaceTextureCallback = callback;
        deliveredTexture = null;
        render();
    }

    /**
     * The camera's preview size as it delivers frames, and the clockwise rotation that turns its
     * frames upright (for the front camera: before the mirroring, i.e. its sensor orientation on an
     * upright device); the camera's display orientation is left unset.
     */
    public void setPreviewSize(int width, int height, int rotationDegrees) {
        previewWidth = width;
        previewHeight = height;
        previewRotation = (rotationDegrees % 360 + 360) % 360;
        render();
    }

    public void setFilterChangeListener(RecordCallback listener) {
        filterChangeListener = listener;
    }

    public void setFilter(GPUImageFilter filter) {
        nextFilter = filter;
        render();
    }

    public void setIsBeauty(boolean isBeauty) {
        beauty = isBeauty;
        render();
    }

    /** The front camera's preview is shown mirrored, as in a mirror. */
    public void setFrontCamera(boolean isFront) {
        frontCamera = isFront;
    }

    /** Until the camera is open the preview shows black. */
    public void setCameraOpenStatus(boolean open) {
        cameraOpen = open;
        render();
    }

    /** The stickers over the faces, as big as the upright preview; null for none. */
    public void setFaceCoverBitmap(Bitmap bitmap) {
        faceCoverBitmap = bitmap;
    }

    /** The faces for the cover: without faces there is nothing to blend. */
    public void setFaceInfos(FaceInfo[] faces) {
        faceInfos = faces;
    }

    /** Set while recording: each new camera frame goes to the encoder's input surface too. */
    public void setVideoEncoder(VideoEncoder encoder) {
        videoEncoder = encoder;
    }

    /**
     * Saves the next frame shown as a .jpg in the album and opens the share screen on it.
     */
    public void takePicture(Activity activity, String stickerName) {
        pictureRequest.set(new PictureRequest(activity, stickerName));
        render();
    }

    private void render() {
        if (rendererSet) {
            requestRender();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config) {
        // A new context: the old one's names are gone (deleting them here touches nothing).
        if (filter != null) {
            filter.destroy();
            filter = null;
        }
        frameWidth = 0;
        frameHeight = 0;
        outputTexture = 0;
        uploadedCover = null;
        currentEncoder = null;
        releaseEncoderSurface(); // the window can take a new EGL surface only once the old one is gone
        oesProgram = OpenGlUtils.loadProgram(OES_VERTEX_SHADER, OES_FRAGMENT_SHADER);
        oesTexture = createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        coverTexture = createTexture(GLES20.GL_TEXTURE_2D);
        copyFilter = new GPUImageFilter();
        copyFilter.ifNeedInit();
        beautyFilter = new GPUImageBilateralBlurFilter();
        beautyFilter.ifNeedInit();
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(oesTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        copyFilter.onOutputSizeChanged(width, height);
        if (filter != null) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        SurfaceTextureCallback callback = surfaceTextureCallback;
        if (callback != null && deliveredTexture != surfaceTexture) {
            deliveredTexture = surfaceTexture;
            callback.onSurfaceTextureCreated(surfaceTexture);
        }
        surfaceTexture.updateTexImage();
        updateFilter();
        updateEncoder();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        int rotation = previewRotation;
        int width = rotation % 180 == 0 ? previewWidth : previewHeight;
        int height = rotation % 180 == 0 ? previewHeight : previewWidth;
        if (!cameraOpen || width == 0 || height == 0) {
            return;
        }
        int texture = drawCameraFrame(width, height, rotation);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        (filter != null ? filter : copyFilter).onDraw(texture, cubeBuffer, textureBuffer);
        drawFaceCover();
        PictureRequest request = pictureRequest.getAndSet(null);
        if (request != null) {
            savePicture(request);
        }
        long timestamp = surfaceTexture.getTimestamp();
        if (encoderSurface != null && timestamp != lastEncodedTimestamp) {
            lastEncodedTimestamp = timestamp;
            encodeFrame(timestamp);
        }
    }

    private void updateFilter() {
        GPUImageFilter next = nextFilter;
        if (next != filter) {
            if (filter != null) {
                filter.destroy();
            }
            filter = next;
            if (filter != null) {
                filter.ifNeedInit();
                filter.onOutputSizeChanged(viewWidth, viewHeight);
            }
        }
    }

    /** Draws the camera frame upright into a framebuffer of its size; returns the texture holding it. */
    private int drawCameraFrame(int width, int height, int rotation) {
        if (width != frameWidth || height != frameHeight) {
            createFrameBuffers(width, height);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(oesProgram);
        surfaceTexture.getTransformMatrix(textureMatrix);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(oesProgram, "textureMatrix"), 1, false,
                textureMatrix, 0);
        computeOesCoords(rotation, frontCamera);
        int position = GLES20.glGetAttribLocation(oesProgram, "position");
        int coordinate = GLES20.glGetAttribLocation(oesProgram, "inputTextureCoordinate");
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(position);
        oesBuffer.position(0);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, oesBuffer);
        GLES20.glEnableVertexAttribArray(coordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(oesProgram, "inputImageTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        if (!beauty) {
            return frameTextures[0];
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[1]);
        beautyFilter.onDraw(frameTextures[0], cubeBuffer, textureBuffer);
        return frameTextures[1];
    }

    /**
     * Texture coordinates for the screen's corners: the screen point, mirrored for the front
     * camera, turned back by the frame's clockwise rotation.
     */
    private void computeOesCoords(int rotation, boolean mirror) {
        double angle = Math.toRadians(rotation);
        int cos = (int) Math.round(Math.cos(angle));
        int sin = (int) Math.round(Math.sin(angle));
        for (int i = 0; i < 4; i++) {
            float x = mirror ? -CUBE[2 * i] : CUBE[2 * i];
            float y = CUBE[2 * i + 1];
            oesCoords[2 * i] = (x * cos - y * sin + 1f) / 2f;
            oesCoords[2 * i + 1] = (x * sin + y * cos + 1f) / 2f;
        }
        oesBuffer.position(0);
        oesBuffer.put(oesCoords);
    }

    private void createFrameBuffers(int width, int height) {
        if (frameWidth != 0) {
            GLES20.glDeleteFramebuffers(2, frameBuffers, 0);
            GLES20.glDeleteTextures(2, frameTextures, 0);
        }
        GLES20.glGenFramebuffers(2, frameBuffers, 0);
        for (int i = 0; i < 2; i++) {
            frameTextures[i] = createTexture(GLES20.GL_TEXTURE_2D);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameTextures[i], 0);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        frameWidth = width;
        frameHeight = height;
        beautyFilter.onOutputSizeChanged(width, height);
    }

    private void drawFaceCover() {
        Bitmap cover = faceCoverBitmap;
        FaceInfo[] faces = faceInfos;
        if (cover == null || faces == null || faces.length == 0) {
            return;
        }
        if (cover != uploadedCover) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, coverTexture);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, cover, 0);
            uploadedCover = cover;
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA); // bitmaps are premultiplied
        copyFilter.onDraw(coverTexture, cubeBuffer, flippedBuffer);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /** Reads the screen as drawn; a worker saves it and starts the share screen. */
    private void savePicture(final PictureRequest request) {
        final int width = viewWidth;
        final int height = viewHeight;
        final ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                pixels.rewind();
                bitmap.copyPixelsFromBuffer(pixels);
                Matrix flip = new Matrix();
                flip.preScale(1f, -1f); // GL rows run bottom up
                Bitmap picture = Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
                File file = new File(AppDirs.getSaveDir() + "/" + System.currentTimeMillis() + ".jpg");
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
                } catch (IOException e) {
                    Log.e(TAG, "can't save " + file, e);
                    return;
                }
                final Intent intent = new Intent()
                        .setClassName(request.activity, "com.velvitra.app.activity.ShareActivity")
                        .putExtra("video_play_path", file.getAbsolutePath())
                        .putExtra("ext_from", 0)
                        .putExtra("ext_sticker", request.stickerName);
                request.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        request.activity.startActivity(intent);
                    }
                });
            }
        }, "SavePicture").start();
    }

    /** Makes or drops the EGL window surface on the encoder's input surface, in this context. */
    private void updateEncoder() {
        VideoEncoder encoder = videoEncoder;
        if (encoder == currentEncoder) {
            return;
        }
        releaseEncoderSurface();
        currentEncoder = encoder;
        if (encoder == null || encoder.getInputSurface() == null) {
            return;
        }
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        int[] configId = new int[1];
        EGL14.eglQueryContext(display, EGL14.eglGetCurrentContext(), EGL14.EGL_CONFIG_ID, configId, 0);
        android.opengl.EGLConfig[] configs = new android.opengl.EGLConfig[1];
        int[] count = new int[1];
        EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_CONFIG_ID, configId[0], EGL14.EGL_NONE}, 0,
                configs, 0, 1, count, 0);
        try {
            encoderSurface = EGL14.eglCreateWindowSurface(display, configs[0], encoder.getInputSurface(),
                    new int[]{EGL14.EGL_NONE}, 0);
        } catch (IllegalArgumentException e) { // the encoder stopped meanwhile
            Log.e(TAG, "no encoder surface", e);
        }
        if (encoderSurface == EGL14.EGL_NO_SURFACE) {
            encoderSurface = null;
        }
    }

    /** Copies the screen as drawn into the encoder's surface, stamped with the camera frame's time. */
    private void encodeFrame(long timestampNs) {
        if (outputTexture == 0) {
            outputTexture = createTexture(GLES20.GL_TEXTURE_2D);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, outputTexture);
        GLES20.glCopyTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, 0, 0, viewWidth, viewHeight, 0);
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLContext context = EGL14.eglGetCurrentContext();
        EGLSurface drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        EGL14.eglMakeCurrent(display, encoderSurface, encoderSurface, context);
        GLES20.glViewport(0, 0, currentEncoder.getWidth(), currentEncoder.getHeight());
        copyFilter.onDraw(outputTexture, cubeBuffer, textureBuffer);
        EGLExt.eglPresentationTimeANDROID(display, encoderSurface, timestampNs);
        boolean sent = EGL14.eglSwapBuffers(display, encoderSurface);
        EGL14.eglMakeCurrent(display, drawSurface, readSurface, context);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        if (!sent) { // the encoder has gone: stop feeding it
            releaseEncoderSurface();
        }
    }

    private void releaseEncoderSurface() {
        if (encoderSurface != null) {
            EGL14.eglDestroySurface(EGL14.eglGetCurrentDisplay(), encoderSurface);
            encoderSurface = null;
        }
    }

    private static int createTexture(int target) {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(target, texture[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return texture[0];
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
