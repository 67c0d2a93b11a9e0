package com.velvitra.app.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.camera.muscle.photo.editor.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

/**
 * Binds the pull-load view by id and sends back-button clicks to clickBack, which finishes the
 * activity.
 */
public class SticherStoreActivity_ViewBinding implements Unbinder {
    private SticherStoreActivity target;

    private View viewBtnBack;

    public SticherStoreActivity_ViewBinding(SticherStoreActivity target, View source) {
        this.target = target;

        View view;
        target.mStorePullLoadView = b_2.a(source, R.id.pullLoadMoreRecyclerView, "field 'mStorePullLoadView'", PullLoadMoreRecyclerView.class);
        view = b_2.a(source, R.id.btn_back, "method 'clickBack'");
        viewBtnBack = view;
        view.setOnClickListener(new a_2() {
            @Override
            public void a(View clicked) {
                target.clickBack(clicked);
            }
        });
    }
}
