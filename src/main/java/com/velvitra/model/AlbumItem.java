package com.velvitra.model;

import java.io.File;

/**
 * One cell of the album grid: type 0 placeholder, 1 video, 2 photo, 3 ad; duration in ms (videos).
 * Saved files are named by their time in millis, so the natural order (larger name first) puts the
 * newest first.
 */
public class AlbumItem implements Comparable<AlbumItem> {
    private int type;
    private String path;
    private long duration;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    private long time() {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        try {
            return Long.parseLong(dot < 0 ? name : name.substring(0, dot));
        } catch (NumberFormatException e) {
            return new File(path).lastModified();
        }
    }

    @Override
    public int compareTo(AlbumItem other) {
        return Long.compare(other.time(), time());
    }
}
