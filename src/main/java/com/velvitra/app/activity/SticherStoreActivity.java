/*
 * Lists sticker-store apps from a JSON list of entries: onCreate loads a cached copy from prefs
 * or, when none is stored, the bundled "apk.json", then asks the list view to refresh. onRefresh
 * fetches the list over the network and, when the answer is non-empty, replaces the entries in the
 * same list the adapter displays. Load-more does nothing and push refresh is turned off.
 */
package com.velvitra.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.camera.muscle.photo.editor.R;
import com.velvitra.app.adapter.StickerStoreAdapter;
import com.velvitra.network.ApiClient;
import com.velvitra.network.entity.ApkEntity;
import com.velvitra.analytics.Analytics;
import com.google.gson.reflect.TypeToken;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.Prefs;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SticherStoreActivity extends AppCompatActivity implements PullLoadMoreRecyclerView.PullLoadMoreListener {
    @BindView(R.id.pullLoadMoreRecyclerView)
    PullLoadMoreRecyclerView mStorePullLoadView;
    private List<ApkEntity> apkList;
    private StickerStoreAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticher_store);
        ButterKnife.bind(this);
        mStorePullLoadView.setLinearLayout();
        mStorePullLoadView.setOnPullLoadMoreListener(this);
        // Push refresh is off and onLoadMore is empty, so only the pull-to-refresh path fetches
        // data.
        mStorePullLoadView.setPushRefreshEnable(false);
        apkList = new ArrayList<>();
        String apkJsonStr = Prefs.get("key_sticker_store", "");
        if (TextUtils.isEmpty(apkJsonStr)) {
            apkJsonStr = AppUtils.readTextFile(null, "apk.json", true);
        }
        if (!TextUtils.isEmpty(apkJsonStr)) {
            Type apkType = new TypeToken<List<ApkEntity>>() {
            }.getType();
            // A null parse result leaves the list empty; the adapter is still created and the
            // network refresh can fill it later.
            List<ApkEntity> apks = ApiClient.getInstance().fromJson(apkJsonStr, apkType);
            if (apks != null) {
                apkList.clear();
                apkList.addAll(apks);
            }
        }
        // The adapter holds this same list object, so clearing and refilling it in onRefresh,
        // followed by notifyDataSetChanged, updates the rows.
        adapter = new StickerStoreAdapter(this, apkList);
        mStorePullLoadView.setAdapter(adapter);
        mStorePullLoadView.refresh();
        Analytics.logEvent("Operation", "View_Sticker_Store");
        Analytics.logScreen("View_Sticker_Store");
    }

    @OnClick(R.id.btn_back)
    void clickBack(View view) {
        finish();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        ApiClient.getInstance().getStickerStore().enqueue(new Callback<List<ApkEntity>>() {
            @Override
            public void onResponse(Call<List<ApkEntity>> call, Response<List<ApkEntity>> response) {
                // Retrofit gives a null body for an unsuccessful HTTP response, which the check
                // below handles like an empty list.
                List<ApkEntity> apks = response.body();
                // A null or empty response keeps the current entries; every answer ends the refresh.
                if (apks != null && !apks.isEmpty()) {
                    apkList.clear();
                    apkList.addAll(apks);
                    adapter.notifyDataSetChanged();
                }
                mStorePullLoadView.setPullLoadMoreCompleted();
            }

            @Override
            public void onFailure(Call<List<ApkEntity>> call, Throwable t) {
                mStorePullLoadView.setPullLoadMoreCompleted();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are redrawn each time the screen comes back to the foreground, even when the list
        // itself has not changed.
        adapter.notifyDataSetChanged();
    }
}
