/*
 * Fans sticker selections out to every interested receiver. select and showStickerName each build
 * a fresh receiver list: first the listeners added in order, then the sticker list adapter, then
 * the action listener last. Each call goes to every receiver in that order, so the adapters have
 * updated before the action listener applies the selection.
 */
package com.velvitra.app.adapter;

import android.view.View;

import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.network.entity.ThemeStickerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker panel's hub: a selection made in any grid or list goes to every sticker adapter
 * (the grids, then the plain list) and last to the action listener, which applies it.
 */
public class StickerActions {
    /**
     * This list has no duplicate check, so a listener that is added twice is called twice.
     */
    private final List<StickerActionListener> listeners = new ArrayList<>();
    /**
     * Being added to the receivers requires StickerListAdapter to implement StickerActionListener.
     * The adapter is kept apart so that it always follows the added listeners.
     */
    private StickerListAdapter stickerAdapter;
    private StickerActionListener actionListener;

    public void addListener(StickerActionListener listener) {
        listeners.add(listener);
    }

    public void setStickerAdapter(StickerListAdapter adapter) {
        stickerAdapter = adapter;
    }

    public void setActionListener(StickerActionListener listener) {
        actionListener = listener;
    }

    public void select(View view, StickerDetailEntity sticker) {
        for (StickerActionListener listener : receivers()) {
            listener.onStickerSelected(view, sticker);
        }
    }

    public void select(View view, ThemeStickerEntity sticker) {
        for (StickerActionListener listener : receivers()) {
            listener.onThemeStickerSelected(view, sticker);
        }
    }

    public void showStickerName(View view, String name) {
        for (StickerActionListener listener : receivers()) {
            listener.onStickerNameSelected(view, name);
        }
    }

    private List<StickerActionListener> receivers() {
        // The copy means a listener added while the event is being sent doesn't change the loop
        // that is running. The adapter or action listener is left out while it is null.
        List<StickerActionListener> receivers = new ArrayList<>(listeners);
        if (stickerAdapter != null) {
            receivers.add(stickerAdapter);
        }
        if (actionListener != null) {
            receivers.add(actionListener);
        }
        return receivers;
    }

    public interface StickerActionListener {
        void onStickerSelected(View view, StickerDetailEntity sticker);

        void onStickerNameSelected(View view, String name);

        void onThemeStickerSelected(View view, ThemeStickerEntity sticker);
    }
}
