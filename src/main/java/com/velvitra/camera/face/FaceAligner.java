package com.velvitra.camera.face;

import android.content.Context;

import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceSDK;

/**
 * Finds the faces in a grey pixel grid with the face SDK, by one align
 * method: 7 points (SDM_7PTS, the default) or the fuller CDNN set.
 */
public class FaceAligner {
    private final FaceSDK.AlignMethodType method;

    public FaceAligner(Context context) {
        this(context, FaceSDK.AlignMethodType.SDM_7PTS);
    }

    private FaceAligner(Context context, FaceSDK.AlignMethodType method) {
        this.method = method;
    }

    public static FaceAligner create(Context context, FaceSDK.AlignMethodType method) {
        return new FaceAligner(context, method);
    }

    public FaceInfo[] align(int[] pixels, int rows, int cols) {
        return FaceSDK.detect(pixels, rows, cols, method);
    }
}
