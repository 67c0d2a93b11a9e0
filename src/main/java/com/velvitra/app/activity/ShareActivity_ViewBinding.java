/*
 * Binds ShareActivity's video view, watermark button, image view and share list to its fields and
 * routes the watermark and back buttons to its onClick, then undoes all of it in unbind. The
 * lookups are ButterKnife's required-view helpers, and DebouncingOnClickListener drops rapid
 * repeated clicks before they reach onClick.
 */
package com.velvitra.app.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.camera.muscle.photo.editor.R;

public class ShareActivity_ViewBinding implements Unbinder {
    private ShareActivity target;

    /**
     * Both click views are kept only so that unbind can detach their listeners.
     */
    private View viewBtnBack;
    private View viewImgWatermark;

    public ShareActivity_ViewBinding(ShareActivity target, View source) {
        this.target = target;

        View view;
        target.mVideoPlay = Utils.findRequiredViewAsType(source, R.id.videoplay, "field 'mVideoPlay'", VideoView.class);
        // A single lookup serves both the field and the click handler for this button.
        view = Utils.findRequiredView(source, R.id.img_watermark, "field 'rmWatermarkBtn' and method 'onClick'");
        target.rmWatermarkBtn = Utils.castView(view, R.id.img_watermark, "field 'rmWatermarkBtn'", ImageButton.class);
        viewImgWatermark = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
        viewBtnBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        ShareActivity target = this.target;
        // unbind may run only once; a second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVideoPlay = null;
        target.rmWatermarkBtn = null;
        target.imageView = null;
        target.recyclerView = null;

        viewImgWatermark.setOnClickListener(null);
        viewImgWatermark = null;
        viewBtnBack.setOnClickListener(null);
        viewBtnBack = null;
    }
}
