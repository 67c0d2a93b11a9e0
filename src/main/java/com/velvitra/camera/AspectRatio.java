/*
 * Lists the preview aspect ratios in declaration order, 16:9, 4:3 and 1:1, each with its display
 * name and its long-to-short value. The names round-trip through getSupportedNames and fromName.
 */
package com.velvitra.camera;

/**
 * Preview aspect ratios, long side to short side. The first one is the one a camera starts with.
 */
public enum AspectRatio {
    RATIO_16_9("16:9", 16f / 9f),
    RATIO_4_3("4:3", 4f / 3f),
    RATIO_1_1("1:1", 1f);

    private final String ratioName;
    private final float value;

    AspectRatio(String ratioName, float value) {
        this.ratioName = ratioName;
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public static String[] getSupportedNames() {
        AspectRatio[] ratios = values();
        String[] names = new String[ratios.length];
        for (int i = 0; i < ratios.length; i++) {
            // The names keep declaration order: "16:9", "4:3", "1:1".
            names[i] = ratios[i].ratioName;
        }
        return names;
    }

    public static AspectRatio fromName(String name) {
        for (AspectRatio ratio : values()) {
            if (ratio.ratioName.equals(name)) {
                return ratio;
            }
        }
        // A name that doesn't match, null included since equals(null) is false, throws rather than
        // falling back.
        throw new IllegalArgumentException("No aspect ratio " + name);
    }
}
