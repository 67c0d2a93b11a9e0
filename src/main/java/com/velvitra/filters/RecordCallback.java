package com.velvitra.filters;

/**
 * Told by the camera preview which filter of R.array.filter_name it switched to.
 */
public interface RecordCallback {
    void onListItemSelected(int index);
}
