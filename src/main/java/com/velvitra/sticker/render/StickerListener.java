package com.velvitra.sticker.render;

public interface StickerListener {
    /**
     * isSDM true: the sticker needs only the 7-point alignment (FaceSDK SDM_7PTS); false: the
     * fuller CDNN alignment.
     */
    void onAlignModeChanged(boolean isSDM);
}
