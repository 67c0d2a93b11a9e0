/*
 * Binds SticherStoreActivity's pull-to-refresh list to its field and routes debounced clicks on
 * the back button to clickBack; unbind clears the field and the listener and may be called only
 * once.
 */
package com.velvitra.app.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.camera.muscle.photo.editor.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

public class SticherStoreActivity_ViewBinding implements Unbinder {
    private SticherStoreActivity target;

    /**
     * Kept so that unbind can detach the back button's listener.
     */
    private View viewBtnBack;

    public SticherStoreActivity_ViewBinding(SticherStoreActivity target, View source) {
        this.target = target;

        View view;
        target.mStorePullLoadView = Utils.findRequiredViewAsType(source, R.id.pullLoadMoreRecyclerView, "field 'mStorePullLoadView'", PullLoadMoreRecyclerView.class);
        // A missing back button makes this required lookup throw, so binding fails at once.
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'clickBack'");
        viewBtnBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.clickBack(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        SticherStoreActivity target = this.target;
        // A second unbind call finds target already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mStorePullLoadView = null;

        viewBtnBack.setOnClickListener(null);
        viewBtnBack = null;
    }
}
