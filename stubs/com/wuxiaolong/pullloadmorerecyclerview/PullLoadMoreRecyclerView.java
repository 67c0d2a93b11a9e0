// Stand-in for PullLoadMoreRecyclerView (com.wuxiaolong.pullloadmorerecyclerview, not served by Maven Central),
// written from SticherStoreActivity's calls: a SwipeRefreshLayout around a RecyclerView. Pulling down or refresh()
// calls onRefresh; setPullLoadMoreCompleted() ends it. The store turns push refresh (load more) off, so it has none.
package com.wuxiaolong.pullloadmorerecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class PullLoadMoreRecyclerView extends SwipeRefreshLayout {
    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    private final RecyclerView recyclerView;
    private PullLoadMoreListener listener;

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnRefreshListener(() -> {
            if (listener != null) listener.onRefresh();
        });
    }

    public void setLinearLayout() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        this.listener = listener;
    }

    public void setPushRefreshEnable(boolean enable) {
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /** Shows the refresh indicator and asks the listener for fresh data. */
    public void refresh() {
        setRefreshing(true);
        if (listener != null) listener.onRefresh();
    }

    public void setPullLoadMoreCompleted() {
        setRefreshing(false);
    }
}
