/*
 * Wires WindowInvalid's two TextView fields to views in a given root by id, and clears them again
 * on unbind.
 */
package com.caldatix.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galravio.vm.jiuyun.R;

public class WindowInvalid_ViewBinding implements Unbinder {
  private WindowInvalid target;

  @UiThread
  public WindowInvalid_ViewBinding(WindowInvalid target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not a TextView.
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.layout_invalid_textview_content, "field 'tvContent'", TextView.class);
    target.tvGotIt = Utils.findRequiredViewAsType(source, R.id.layout_invalid_textview_gotit, "field 'tvGotIt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WindowInvalid target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.tvGotIt = null;
  }
}
