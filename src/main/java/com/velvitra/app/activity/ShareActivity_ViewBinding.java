package com.velvitra.app.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.camera.muscle.photo.editor.R;

/**
 * Fills ShareActivity's view fields from source by id. Clicks on the watermark and back buttons go
 * to target.onClick, which dispatches by id.
 */
public class ShareActivity_ViewBinding implements Unbinder {
    private ShareActivity target;

    private View viewBtnBack;
    private View viewImgWatermark;

    public ShareActivity_ViewBinding(ShareActivity target, View source) {
        this.target = target;

        View view;
        target.mVideoPlay = b_2.a(source, R.id.videoplay, "field 'mVideoPlay'", VideoView.class);
        // The watermark view is both a bound field and a click source.
        view = b_2.a(source, R.id.img_watermark, "field 'rmWatermarkBtn' and method 'onClick'");
        target.rmWatermarkBtn = b_2.b(view, R.id.img_watermark, "field 'rmWatermarkBtn'", ImageButton.class);
        viewImgWatermark = view;
        view.setOnClickListener(new a_2() {
            @Override
            public void a(View clicked) {
                target.onClick(clicked);
            }
        });
        target.imageView = b_2.a(source, R.id.imageView, "field 'imageView'", ImageView.class);
        target.recyclerView = b_2.a(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        // The back button is wired for clicks only; no field holds it.
        view = b_2.a(source, R.id.btn_back, "method 'onClick'");
        viewBtnBack = view;
        view.setOnClickListener(new a_2() {
            @Override
            public void a(View clicked) {
                target.onClick(clicked);
            }
        });
    }
}
