/*
 * Copies the two Button views of CongratulationsDialog out of a view tree into its fields, and
 * clears those fields again on unbind. Each instance can be unbound only once.
 */
package com.velvitra.watermark;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.camera.muscle.photo.editor.R;

public class CongratulationsDialog_ViewBinding implements Unbinder {
  private CongratulationsDialog target;

  public CongratulationsDialog_ViewBinding(CongratulationsDialog target, View source) {
    this.target = target;

    target.wowBtn = Utils.findRequiredViewAsType(source, R.id.btn_wow, "field 'wowBtn'", Button.class);
    target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'cancelBtn'", Button.class);
  }

  @Override
  public void unbind() {
    CongratulationsDialog target = this.target;
    // Target is cleared before the fields, so a second unbind finds null here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wowBtn = null;
    target.cancelBtn = null;
  }
}
