/*
 * Sizes an image view to a width-to-height ratio set at runtime, and measures as a plain ImageView
 * until both parts of the ratio are positive.
 */
package com.velvitra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that, once given a size, keeps that aspect ratio at the width it is laid out with. */
public class AspectImageView extends ImageView {
    private int aspectWidth;
    private int aspectHeight;

    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectSize(int width, int height) {
        aspectWidth = width;
        aspectHeight = height;
        // Measuring depends on the ratio, so a new ratio needs a new layout pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectWidth <= 0 || aspectHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Without a width limit from the parent, the aspect width itself is used as pixels;
        // otherwise the offered size is taken, even under AT_MOST.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? aspectWidth : MeasureSpec.getSize(widthMeasureSpec);
        // Multiplies in long so a large width times the ratio cannot overflow int; e.g. 1080 wide
        // at 16:9 gives 1080 * 9 / 16 = 607 after truncation.
        setMeasuredDimension(width, (int) ((long) width * aspectHeight / aspectWidth));
    }
}
