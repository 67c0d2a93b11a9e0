package com.velvitra.tracker;

/**
 * An upright grey pixel grid (values 0..255, row by row) made from one preview frame.
 */
public class TrackResult {
    private final int[] pixels;
    private final int rows;
    private final int cols;

    TrackResult(int[] pixels, int rows, int cols) {
        this.pixels = pixels;
        this.rows = rows;
        this.cols = cols;
    }

    public int[] getPixels() {
        return pixels;
    }

    public int getRows() {
        return rows;
    }

    public int getCols() {
        return cols;
    }
}
