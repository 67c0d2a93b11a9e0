/*
 * Links HomeActivity's annotated fields to views in its layout and sends six views' clicks to
 * onButtonClick. The constructor finds each required view by id and casts it to the field type.
 * For each clickable view it keeps a reference and installs a DebouncingOnClickListener that calls
 * the activity. unbind nulls the activity's fields, detaches every listener and clears the target;
 * it works once, and a second call throws IllegalStateException. Assigning directly requires that
 * HomeActivity's bound fields are not private.
 */
package com.velvitra.app.activity;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.camera.muscle.photo.editor.R;
import com.velvitra.view.AutoScrollViewPager;
import com.velvitra.view.LightImageButton;
import com.velvitra.view.RoundAngleImageView;

public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * The target becomes null once unbind runs, and unbind's guard relies on that.
   */
  private HomeActivity target;

  /**
   * These views are kept only so unbind can detach their listeners. Album, camera and back have no
   * matching field in the activity.
   */
  private View viewAdView;

  private View viewAlbum;

  private View viewFunnyGif;

  private View viewBack;

  private View viewAdGift;

  private View viewCamera;

  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from the layout. The quoted text names the
    // field and method for that error message.
    view = Utils.findRequiredView(source, R.id.ad_view, "field 'mAdView' and method 'onButtonClick'");
    target.mAdView = Utils.castView(view, R.id.ad_view, "field 'mAdView'", ImageView.class);
    viewAdView = view;
    // The debouncing listener filters out rapid repeat clicks before they reach onButtonClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonClick(v);
      }
    });
    target.stickerList = Utils.findRequiredViewAsType(source, R.id.list_sticker, "field 'stickerList'", RecyclerView.class);
    target.headScrollView = Utils.findRequiredViewAsType(source, R.id.nestScroll, "field 'headScrollView'", NestedScrollView.class);
    view = Utils.findRequiredView(source, R.id.btn_funnygif, "field 'btnFunnyGif' and method 'onButtonClick'");
    target.btnFunnyGif = Utils.castView(view, R.id.btn_funnygif, "field 'btnFunnyGif'", ImageView.class);
    viewFunnyGif = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonClick(v);
      }
    });
    target.tvAd = Utils.findRequiredViewAsType(source, R.id.tv_ad, "field 'tvAd'", TextView.class);
    target.adTitleHomeMid = Utils.findRequiredViewAsType(source, R.id.ad_title_home_mid, "field 'adTitleHomeMid'", TextView.class);
    // adPanel, adContainer, adDefault, loading and mBottomToolbar are plain View fields, so no
    // cast is needed.
    target.adPanel = Utils.findRequiredView(source, R.id.adPanel, "field 'adPanel'");
    target.adContainer = Utils.findRequiredView(source, R.id.ad_container, "field 'adContainer'");
    target.imgAdVp = Utils.findRequiredViewAsType(source, R.id.img_ad_vp, "field 'imgAdVp'", AutoScrollViewPager.class);
    target.adBigImage = Utils.findRequiredViewAsType(source, R.id.ad_image, "field 'adBigImage'", RoundAngleImageView.class);
    target.adIcon = Utils.findRequiredViewAsType(source, R.id.ad_icon, "field 'adIcon'", ImageView.class);
    target.adTitle = Utils.findRequiredViewAsType(source, R.id.ad_title, "field 'adTitle'", TextView.class);
    target.adDesc = Utils.findRequiredViewAsType(source, R.id.ad_desc, "field 'adDesc'", TextView.class);
    target.adBtnInstall = Utils.findRequiredViewAsType(source, R.id.btn_install, "field 'adBtnInstall'", Button.class);
    target.adDefault = Utils.findRequiredView(source, R.id.ad_defalut, "field 'adDefault'");
    target.loading = Utils.findRequiredView(source, R.id.loading, "field 'loading'");
    view = Utils.findRequiredView(source, R.id.btn_adgift, "field 'adGift' and method 'onButtonClick'");
    target.adGift = Utils.castView(view, R.id.btn_adgift, "field 'adGift'", LightImageButton.class);
    viewAdGift = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonClick(v);
      }
    });
    target.mAdMask = Utils.findRequiredViewAsType(source, R.id.ad_view_mask, "field 'mAdMask'", ImageView.class);
    target.mBottomToolbar = Utils.findRequiredView(source, R.id.layout_bottom_toolbar, "field 'mBottomToolbar'");
    // This is a method-only binding: the view has no field in the activity and is kept here only
    // so its listener can be removed.
    view = Utils.findRequiredView(source, R.id.btn_album, "method 'onButtonClick'");
    viewAlbum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_camera, "method 'onButtonClick'");
    viewCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onButtonClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonClick(v);
      }
    });
  }

  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so later calls hit the guard even if nulling fails
    // partway.
    this.target = null;

    target.mAdView = null;
    target.stickerList = null;
    target.headScrollView = null;
    target.btnFunnyGif = null;
    target.tvAd = null;
    target.adTitleHomeMid = null;
    target.adPanel = null;
    target.adContainer = null;
    target.imgAdVp = null;
    target.adBigImage = null;
    target.adIcon = null;
    target.adTitle = null;
    target.adDesc = null;
    target.adBtnInstall = null;
    target.adDefault = null;
    target.loading = null;
    target.adGift = null;
    target.mAdMask = null;
    target.mBottomToolbar = null;

    // Removing the listeners stops these views from holding the activity through the anonymous
    // listener classes.
    viewAdView.setOnClickListener(null);
    viewAdView = null;
    viewFunnyGif.setOnClickListener(null);
    viewFunnyGif = null;
    viewAdGift.setOnClickListener(null);
    viewAdGift = null;
    viewAlbum.setOnClickListener(null);
    viewAlbum = null;
    viewCamera.setOnClickListener(null);
    viewCamera = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
