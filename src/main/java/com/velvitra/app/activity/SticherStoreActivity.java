package com.velvitra.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import c.d;
import c.l;

import com.camera.muscle.photo.editor.R;
import com.velvitra.app.adapter.StickerStoreAdapter;
import com.velvitra.network.ApiClient;
import com.velvitra.network.entity.ApkEntity;
import com.velvitra.stats.Analytics;
import com.velvitra.utils.FileUtils;
import com.velvitra.utils.Prefs;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists sticker packs, starting from the cached JSON in prefs or, if that is empty, the bundled
 * "apk.json" asset. A fetch that returns entries replaces the list.
 */
public class SticherStoreActivity extends AppCompatActivity implements PullLoadMoreRecyclerView.a_2 {
    @BindView
    PullLoadMoreRecyclerView mStorePullLoadView;
    private List<ApkEntity> apkList;
    private StickerStoreAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticher_store);
        ButterKnife.a(this);
        mStorePullLoadView.a();
        mStorePullLoadView.setOnPullLoadMoreListener(this);
        mStorePullLoadView.setPushRefreshEnable(false);
        apkList = new ArrayList<>();
        String apkJsonStr = Prefs.get("key_sticker_store", "");
        if (TextUtils.isEmpty(apkJsonStr)) {
            apkJsonStr = FileUtils.readAsset(getApplicationContext(), "apk.json");
        }
        if (!TextUtils.isEmpty(apkJsonStr)) {
            Type apkType = new com.google.a.c.a_2<List<ApkEntity>>() {
            }.b();
            // If parsing yields null, the list stays empty.
            List<ApkEntity> apks = (List<ApkEntity>) ApiClient.getInstance().fromJson(apkJsonStr, apkType);
            if (apks != null) {
                // apkList is cleared and refilled, never reassigned, so it stays the same list
                // instance that was passed to StickerStoreAdapter.
                apkList.clear();
                apkList.addAll(apks);
            }
        }
        adapter = new StickerStoreAdapter(this, apkList);
        mStorePullLoadView.setAdapter(adapter);
        mStorePullLoadView.b();
        Analytics.logEvent("Operation", "View_Sticker_Store");
        Analytics.logEvent("View_Sticker_Store");
    }

    @OnClick
    void clickBack(View view) {
        finish();
    }

    @Override
    public void k() {

    }

    @Override
    public void j() {
        ApiClient.getInstance().getApkService().a(new d<List<ApkEntity>>() {
            @Override
            public void a(c.b_2<List<ApkEntity>> call, l<List<ApkEntity>> response) {
                List<ApkEntity> apks = response.a();
                // A null or empty response keeps the current entries and skips d(); a failed call
                // still invokes it.
                if (apks != null && !apks.isEmpty()) {
                    apkList.clear();
                    apkList.addAll(apks);
                    adapter.notifyDataSetChanged();
                    mStorePullLoadView.d();
                }
            }

            @Override
            public void a(c.b_2<List<ApkEntity>> call, Throwable t) {
                mStorePullLoadView.d();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes every row each time the screen resumes.
        adapter.notifyDataSetChanged();
    }
}
