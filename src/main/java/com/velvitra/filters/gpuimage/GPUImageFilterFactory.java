/*
 * Maps a filter name to a GPUImage filter, building a new instance on each call.
 */
package com.velvitra.filters.gpuimage;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Makes the GPUImage filter for a name of R.array.filter_name; "Normal" and unknown names give
 * the pass-through filter.
 */
public class GPUImageFilterFactory {

    /**
     * Names match exactly, case included, with the constant on the left, so a null name needs no
     * check and, like any unmatched name, yields the plain GPUImageFilter.
     */
    public static GPUImageFilter createFilter(Context context, String name) {
        if ("Sepia".equals(name)) return new GPUImageSepiaToneFilter();
        if ("Grayscale".equals(name)) return new GPUImageGrayscaleFilter();
        if ("Sketch".equals(name)) return new GPUImageSketchFilter();
        if ("Vignette".equals(name)) return new GPUImageVignetteFilter();
        return new GPUImageFilter();
    }
}
