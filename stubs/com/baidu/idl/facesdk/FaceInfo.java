/*
 * Stand-in for com.baidu.idl.facesdk.FaceInfo of the Baidu IDL face SDK (a vendor jar with native
 * libraries, not on Maven Central): one face found by FaceSDK, in the pixel grid it was found in.
 */
package com.baidu.idl.facesdk;

public class FaceInfo {
    /** Centre and size of the face box. */
    public int centerX, centerY, width, height;

    public FaceInfo(int centerX, int centerY, int width, int height) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.width = width;
        this.height = height;
    }
}
