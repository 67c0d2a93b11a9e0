/*
 * Looks up the seven view fields of WatermarkTaskDialog by id in the given tree and assigns them,
 * then clears them all on unbind. Each instance can be unbound only once.
 */
package com.velvitra.watermark;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.camera.muscle.photo.editor.R;

public class WatermarkTaskDialog_ViewBinding implements Unbinder {
  private WatermarkTaskDialog target;

  public WatermarkTaskDialog_ViewBinding(WatermarkTaskDialog target, View source) {
    this.target = target;

    target.installBtn = Utils.findRequiredViewAsType(source, R.id.btn_install, "field 'installBtn'", Button.class);
    target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'cancelBtn'", Button.class);
    target.adImg = Utils.findRequiredViewAsType(source, R.id.img_ad, "field 'adImg'", ImageView.class);
    target.iconImg = Utils.findRequiredViewAsType(source, R.id.img_app_icon, "field 'iconImg'", ImageView.class);
    target.appNameTv = Utils.findRequiredViewAsType(source, R.id.txt_app_name, "field 'appNameTv'", TextView.class);
    target.appDescTv = Utils.findRequiredViewAsType(source, R.id.txt_app_desc, "field 'appDescTv'", TextView.class);
    // Unlike the six lookups above, this one does no class check, so a view of any type with the
    // content_panel id is accepted.
    target.contentView = Utils.findRequiredView(source, R.id.content_panel, "field 'contentView'");
  }

  @Override
  public void unbind() {
    WatermarkTaskDialog target = this.target;
    // Because target is nulled before the fields are cleared, a repeated unbind reaches this check
    // and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the dialog's references to the views of the bound tree.
    target.installBtn = null;
    target.cancelBtn = null;
    target.adImg = null;
    target.iconImg = null;
    target.appNameTv = null;
    target.appDescTv = null;
    target.contentView = null;
  }
}
