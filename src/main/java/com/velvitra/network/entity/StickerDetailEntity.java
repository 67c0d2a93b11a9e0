package com.velvitra.network.entity;

/**
 * One sticker: n (name), ic (icon URL), dl (archive URL), v ("min,max" version codes). The
 * runtime-only fields are transient, so they never reach the cached JSON.
 */
public class StickerDetailEntity {
    private String n;
    private String ic;
    private String dl;
    private String v;
    /** 1 not downloaded, 2 downloading, 3 downloaded. */
    private transient byte downStatus = 1;
    private transient boolean none;
    private transient boolean selected;

    public String getN() {
        return n;
    }

    public String getIc() {
        return ic;
    }

    public String getDl() {
        return dl;
    }

    public String getV() {
        return v;
    }

    public byte getDownStatus() {
        return downStatus;
    }

    public void setDownStatus(byte downStatus) {
        this.downStatus = downStatus;
    }

    public boolean isNone() {
        return none;
    }

    public void setNone(boolean none) {
        this.none = none;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
