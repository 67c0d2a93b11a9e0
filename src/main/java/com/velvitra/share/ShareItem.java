package com.velvitra.share;

import android.graphics.drawable.Drawable;

/**
 * One entry of the share row: an app that accepts the file, or (with no package) "save" / "more".
 */
public class ShareItem {
    public Drawable icon;
    public String packageName;
    public String name;
}
