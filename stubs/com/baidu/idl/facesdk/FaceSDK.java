/*
 * Stand-in for com.baidu.idl.facesdk.FaceSDK of the Baidu IDL face SDK (a vendor jar with native
 * libraries, not on Maven Central). It finds at most one face, by either align method: the box of
 * the pixels clearly brighter than the frame's mean.
 */
package com.baidu.idl.facesdk;

public class FaceSDK {
    private static final int BRIGHTER = 40;

    public enum AlignMethodType {
        SDM_7PTS, CDNN
    }

    /**
     * pixels: grey values 0..255, row by row (rows x cols). A region counts as a face when it
     * holds at least 1/200 of the frame and fills a quarter of its box.
     */
    public static FaceInfo[] detect(int[] pixels, int rows, int cols, AlignMethodType type) {
        int n = rows * cols;
        if (n == 0) {
            return new FaceInfo[0];
        }
        long sum = 0;
        for (int i = 0; i < n; i++) {
            sum += pixels[i];
        }
        int threshold = (int) (sum / n) + BRIGHTER;
        int minX = cols, minY = rows, maxX = -1, maxY = -1, count = 0;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                if (pixels[y * cols + x] > threshold) {
                    count++;
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        int w = maxX - minX + 1, h = maxY - minY + 1;
        if (count == 0 || count < n / 200 || count * 4 < w * h) {
            return new FaceInfo[0];
        }
        return new FaceInfo[]{new FaceInfo(minX + w / 2, minY + h / 2, w, h)};
    }
}
