/*
 * Dims an image button to 60% opacity while it is pressed and restores full opacity on release,
 * following its drawable state changes.
 */
package com.velvitra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** An image button that lightens while pressed. */
public class LightImageButton extends ImageButton {

    public LightImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() ? 0.6f : 1f);
    }
}
