/*
 * Advances a ViewPager one page at a time on a repeating timer posted to the view's own message
 * queue, and the caller starts and stops it.
 */
package com.velvitra.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** A ViewPager that moves to its next page (wrapping to the first) every delayMs once started. */
public class AutoScrollViewPager extends ViewPager {
    private int delayMs;

    private final Runnable scroller = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                // Modulo wraps the last page to the first: on page 4 of 5, (4 + 1) % 5 gives 0.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
            }
            // Reposts itself even with an empty adapter, so the timer keeps running until
            // stopAutoScroll.
            postDelayed(this, delayMs);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll(int delayMs) {
        this.delayMs = delayMs;
        // Removing any pending run first keeps a second start from running two timers at once.
        removeCallbacks(scroller);
        postDelayed(scroller, delayMs);
    }

    public void stopAutoScroll() {
        removeCallbacks(scroller);
    }
}
