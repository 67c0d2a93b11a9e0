package com.velvitra.network.entity;

/** One sticker pack of the store (apk.json): pkg, n (name), ic (picture URL). */
public class ApkEntity {
    private String pkg;
    private String n;
    private String ic;

    public String getPkg() {
        return pkg;
    }

    public String getN() {
        return n;
    }

    public String getIc() {
        return ic;
    }
}
