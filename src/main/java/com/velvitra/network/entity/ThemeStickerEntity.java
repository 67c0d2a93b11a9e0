/*
 * Mutable holder for one theme-pack sticker, filled through its setters; nothing here checks the
 * fields or ties them together.
 */
package com.velvitra.network.entity;

/** One sticker of an installed theme pack. */
public class ThemeStickerEntity {
    /**
     * Both flags start false and both names start null until set.
     */
    private boolean none;
    private String pkgName;
    private String stickerName;
    private boolean selected;

    public boolean isNone() {
        return none;
    }

    public void setNone(boolean none) {
        this.none = none;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getStickerName() {
        return stickerName;
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
