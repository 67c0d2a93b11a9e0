package com.velvitra.network.entity;

import java.util.List;

/**
 * One sticker category of list.json: t 1 downloadable stickers, 2 a pack to get from the store,
 * 3 an installed theme pack (added at runtime); pkg, n (name), ic (icon), d (stickers).
 */
public class StickerCategoryEntity {
    private int t;
    private String pkg;
    private String n;
    private String ic;
    private List<StickerDetailEntity> d;

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getN() {
        return n;
    }

    public String getIc() {
        return ic;
    }

    public void setIc(String ic) {
        this.ic = ic;
    }

    public List<StickerDetailEntity> getD() {
        return d;
    }

    public void setD(List<StickerDetailEntity> d) {
        this.d = d;
    }
}
