/*
 * Wires AdActivity's three view fields and its back-button click handler to views found under the
 * given root, and unbind clears them again. Each lookup is a required one, so a layout missing any
 * of these ids fails at construction rather than on first use.
 */
package com.velvitra.app.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.camera.muscle.photo.editor.R;
import com.velvitra.view.AspectImageView;

public class AdActivity_ViewBinding implements Unbinder {
  private AdActivity target;

  /**
   * Kept so unbind can detach the click listener set in the constructor.
   */
  private View backButton;

  public AdActivity_ViewBinding(final AdActivity target, View source) {
    this.target = target;

    View view;
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'mAdView'", LinearLayout.class);
    target.mAdDefault = Utils.findRequiredView(source, R.id.ad_defalut, "field 'mAdDefault'");
    target.mImage = Utils.findRequiredViewAsType(source, R.id.img_ad, "field 'mImage'", AspectImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onButtonClick'");
    backButton = view;
    // The debouncing listener drops rapid repeat taps before forwarding to onButtonClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonClick(v);
      }
    });
  }

  public void unbind() {
    AdActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdView = null;
    target.mAdDefault = null;
    target.mImage = null;

    backButton.setOnClickListener(null);
    backButton = null;
  }
}
