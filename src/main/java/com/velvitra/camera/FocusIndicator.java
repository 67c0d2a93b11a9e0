package com.velvitra.camera;

import android.view.View;

/**
 * Shows the focus mark centred on a tapped point, shrinking into place and then fading out.
 */
public class FocusIndicator {
    private final View view;

    public FocusIndicator(View view) {
        this.view = view;
    }

    public void showAt(float x, float y) {
        view.animate().cancel();
        view.setX(x - view.getWidth() / 2f);
        view.setY(y - view.getHeight() / 2f);
        view.setAlpha(1f);
        view.setScaleX(1.5f);
        view.setScaleY(1.5f);
        view.setVisibility(View.VISIBLE);
        view.animate().scaleX(1f).scaleY(1f).setStartDelay(0).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().alpha(0f).setStartDelay(600).setDuration(300);
            }
        });
    }
}
