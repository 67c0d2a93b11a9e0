/*
 * Links MainActivity's annotated fields to views in its layout and sends six views' clicks to
 * their handler methods. The constructor finds each required view by id and casts it to the field
 * type. The back, aspect-ratio, beauty, camera-switch, filter and store views get
 * DebouncingOnClickListeners that call exit, switchAspectRatio, switchBeautyFilter, switchCamera,
 * switchFilterClick and gotoStickerStore. unbind nulls the activity's fields and detaches those
 * six listeners, and it may run only once. Lists, record button, toolbars and other display-only
 * views are bound to fields with no listener.
 */
package com.velvitra.app.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.camera.muscle.photo.editor.R;
import com.velvitra.view.HorizontalListView;
import com.velvitra.view.RecordButton2;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * The target is null after unbind, which makes a second unbind throw.
   */
  private MainActivity target;

  /**
   * These references exist only so unbind can detach the click listeners. layout_store has no
   * field in the activity.
   */
  private View viewBack;

  private View viewAspectRatio;

  private View viewBeauty;

  private View viewCameraSwitch;

  private View viewFilter;

  private View viewStore;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is missing or the view has a different type. The
    // quoted text names the field for the error message.
    target.mStickerListView = Utils.findRequiredViewAsType(source, R.id.horizon_listview, "field 'mStickerListView'", HorizontalListView.class);
    target.mFilterListView = Utils.findRequiredViewAsType(source, R.id.filter_listview, "field 'mFilterListView'", HorizontalListView.class);
    target.mBtnRecord = Utils.findRequiredViewAsType(source, R.id.btn_record, "field 'mBtnRecord'", RecordButton2.class);
    target.layoutCategory = Utils.findRequiredViewAsType(source, R.id.layout_category, "field 'layoutCategory'", RelativeLayout.class);
    target.mTopToolbar = Utils.findRequiredViewAsType(source, R.id.layout_toolbar, "field 'mTopToolbar'", ViewGroup.class);
    target.mBottomToolbar = Utils.findRequiredViewAsType(source, R.id.layout_bottom_toolbar, "field 'mBottomToolbar'", ViewGroup.class);
    target.mStickerStore = Utils.findRequiredViewAsType(source, R.id.img_sticker_store, "field 'mStickerStore'", ImageButton.class);
    target.hlvStickerCategory = Utils.findRequiredViewAsType(source, R.id.hlv_sticker_category, "field 'hlvStickerCategory'", HorizontalListView.class);
    target.vpCategory = Utils.findRequiredViewAsType(source, R.id.vp_category, "field 'vpCategory'", ViewPager.class);
    // The same view fills the mBtnBack field and sends clicks to exit, so a missing id fails with
    // a message naming both.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'mBtnBack' and method 'exit'");
    target.mBtnBack = Utils.castView(view, R.id.btn_back, "field 'mBtnBack'", ImageButton.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.exit(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_aspect_ratio, "field 'mBtnAspectRatio' and method 'switchAspectRatio'");
    target.mBtnAspectRatio = Utils.castView(view, R.id.switch_aspect_ratio, "field 'mBtnAspectRatio'", ImageButton.class);
    viewAspectRatio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchAspectRatio(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_beauty, "field 'mBtnBeauty' and method 'switchBeautyFilter'");
    target.mBtnBeauty = Utils.castView(view, R.id.btn_beauty, "field 'mBtnBeauty'", ImageButton.class);
    viewBeauty = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // switchBeautyFilter takes an ImageButton, so the clicked View is cast first. The names
        // passed in describe the mismatch if the cast fails.
        target.switchBeautyFilter(Utils.castParam(v, "doClick", 0, "switchBeautyFilter", 0, ImageButton.class));
      }
    });
    // mBtnAd is bound as a field only; no click listener is installed for it here.
    target.mBtnAd = Utils.findRequiredViewAsType(source, R.id.btn_ad, "field 'mBtnAd'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.switch_camera_mode, "field 'mBtnCamearSwitch' and method 'switchCamera'");
    target.mBtnCamearSwitch = Utils.castView(view, R.id.switch_camera_mode, "field 'mBtnCamearSwitch'", ImageButton.class);
    viewCameraSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchCamera(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_filter, "field 'mBtnFilter' and method 'switchFilterClick'");
    target.mBtnFilter = Utils.castView(view, R.id.btn_filter, "field 'mBtnFilter'", ImageButton.class);
    viewFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchFilterClick(v);
      }
    });
    target.mStickerMore = Utils.findRequiredViewAsType(source, R.id.img_more, "field 'mStickerMore'", ImageView.class);
    // layout_store is bound only for its click handler, with no activity field.
    view = Utils.findRequiredView(source, R.id.layout_store, "method 'gotoStickerStore'");
    viewStore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoStickerStore(v);
      }
    });
  }

  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws IllegalStateException, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStickerListView = null;
    target.mFilterListView = null;
    target.mBtnRecord = null;
    target.layoutCategory = null;
    target.mTopToolbar = null;
    target.mBottomToolbar = null;
    target.mStickerStore = null;
    target.hlvStickerCategory = null;
    target.vpCategory = null;
    target.mBtnBack = null;
    target.mBtnAspectRatio = null;
    target.mBtnBeauty = null;
    target.mBtnAd = null;
    target.mBtnCamearSwitch = null;
    target.mBtnFilter = null;
    target.mStickerMore = null;

    // Detaching each listener stops the views from keeping the activity reachable after unbind.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewAspectRatio.setOnClickListener(null);
    viewAspectRatio = null;
    viewBeauty.setOnClickListener(null);
    viewBeauty = null;
    viewCameraSwitch.setOnClickListener(null);
    viewCameraSwitch = null;
    viewFilter.setOnClickListener(null);
    viewFilter = null;
    viewStore.setOnClickListener(null);
    viewStore = null;
  }
}
