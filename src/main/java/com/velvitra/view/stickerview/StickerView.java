/*
 * Keeps an ordered list of stickers drawn bottom to top and edits their matrices by touch. A down
 * event picks the topmost sticker under the finger and moves it to the end of the list so it draws
 * last. Later moves translate it by the shift in finger position, and with two fingers also scale
 * it by the change in their distance and rotate it by the change in their angle, both about the
 * fingers' midpoint. The previous finger values are kept between events as the reference for each
 * step.
 */
package com.velvitra.view.stickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of stickers over the photo: one finger drags the touched sticker, two fingers scale and
 * rotate it about their midpoint.
 */
public class StickerView extends View {

    private final List<StickerItem> stickers = new ArrayList<>();
    /**
     * The sticker being edited; it is reset on each down and stays null when the touch missed
     * every sticker.
     */
    private StickerItem current;
    private boolean locked;
    private boolean constrained;
    /**
     * Reference values from the previous event; a lastDistance of 0 means there is no two-finger
     * reference, and scaling is skipped.
     */
    private float lastX, lastY, lastDistance, lastAngle;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts with no stickers. */
    public void init() {
        stickers.clear();
        current = null;
        invalidate();
    }

    /** A locked view ignores touches. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** A constrained view keeps each sticker's centre inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    /** Puts the sticker in the middle of the view, a third of the view's width wide, on top. */
    public void addSticker(StickerItem item) {
        // Scales the sticker to a third of the view's width: a 300 px wide drawable in a 1080 px
        // view gets 1080 / 3 / 300 = 1.2. Before the view has a size, the sticker keeps its own
        // size.
        float scale = getWidth() > 0 ? getWidth() / 3f / item.drawable.getBounds().width() : 1f;
        item.matrix.setScale(scale, scale);
        // Centres the scaled bounds: each offset is (view size minus scaled size) / 2.
        item.matrix.postTranslate((getWidth() - item.drawable.getBounds().width() * scale) / 2,
                (getHeight() - item.drawable.getBounds().height() * scale) / 2);
        stickers.add(item);
        current = item;
        invalidate();
    }

    /** The sticker layer as a transparent bitmap the size of the view. */
    public Bitmap createBitmap() {
        // Each side is at least 1 because createBitmap rejects zero sizes; draw also renders the
        // view's background, if it has one.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (StickerItem item : stickers) item.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on down lets the touches pass to the views beneath.
        if (locked) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = null;
                // Searches from the end of the list, where the last raised sticker draws on top,
                // so the visible sticker wins where stickers overlap.
                for (int i = stickers.size() - 1; i >= 0 && current == null; i--) {
                    if (stickers.get(i).contains(event.getX(), event.getY())) current = stickers.get(i);
                }
                // A miss declines the gesture, so no later events of it come here.
                if (current == null) return false;
                // Moving the touched sticker to the end of the list raises it above the others.
                stickers.remove(current);
                stickers.add(current);
                remember(event);
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Resets the references whenever the finger count changes, so the next move does
                // not jump by the gap between the old and new midpoints.
                remember(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current == null) return false;
                float x = midX(event), y = midY(event);
                // Translates by the midpoint shift first, then scales and rotates about the new
                // midpoint, so the sticker follows both fingers.
                current.matrix.postTranslate(x - lastX, y - lastY);
                if (event.getPointerCount() > 1 && lastDistance > 0) {
                    // E.g. fingers moving from 200 px apart to 300 px apart scale the sticker by
                    // 1.5.
                    float scale = distance(event) / lastDistance;
                    current.matrix.postScale(scale, scale, x, y);
                    current.matrix.postRotate(angle(event) - lastAngle, x, y);
                }
                if (constrained) keepInside(current);
                remember(event);
                invalidate();
                return true;
        }
        // Other actions, such as ACTION_UP, are consumed only while a sticker is selected.
        return current != null;
    }

    /** Notes where the fingers are; on ACTION_POINTER_UP the lifted finger is left out. */
    private void remember(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // Picks the finger that stays: whichever of the first two pointers was not lifted.
            int keep = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(keep);
            lastY = event.getY(keep);
            // A zero distance skips the scale and rotate on the next move, since the pair of
            // fingers being compared has changed.
            lastDistance = 0;
            return;
        }
        lastX = midX(event);
        lastY = midY(event);
        lastDistance = event.getPointerCount() > 1 ? distance(event) : 0;
        lastAngle = event.getPointerCount() > 1 ? angle(event) : 0;
    }

    private void keepInside(StickerItem item) {
        float[] c = item.center();
        // Clamps the centre into 0..width and 0..height and moves the sticker by the difference;
        // e.g. a centre at x = -40 moves 40 px right.
        float dx = Math.max(0, Math.min(getWidth(), c[0])) - c[0];
        float dy = Math.max(0, Math.min(getHeight(), c[1])) - c[1];
        item.matrix.postTranslate(dx, dy);
    }

    private static float midX(MotionEvent e) {
        // With more than two fingers, only the first two count.
        return e.getPointerCount() > 1 ? (e.getX(0) + e.getX(1)) / 2 : e.getX();
    }

    private static float midY(MotionEvent e) {
        return e.getPointerCount() > 1 ? (e.getY(0) + e.getY(1)) / 2 : e.getY();
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    /**
     * atan2 gives the direction from the first finger to the second in degrees; its change between
     * events is the rotation.
     */
    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
