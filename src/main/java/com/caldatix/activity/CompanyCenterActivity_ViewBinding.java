/*
 * Binds a CompanyCenterActivity's views in the constructor and undoes it in unbind: the two fields
 * get their views from the source tree, and the back image's clicks are routed to the activity's
 * onClick through a DebouncingOnClickListener. The back view is kept in a field only so unbind can
 * remove its listener again.
 */
package com.caldatix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galravio.vm.jiuyun.R;
import com.caldatix.widget.SwitchView;

public class CompanyCenterActivity_ViewBinding implements Unbinder {
  private CompanyCenterActivity target;

  private View view2131427450;

  @UiThread
  public CompanyCenterActivity_ViewBinding(CompanyCenterActivity target) {
    // The one-argument form searches the window's decor view, so the activity's content view must
    // be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CompanyCenterActivity_ViewBinding(final CompanyCenterActivity target, View source) {
    this.target = target;

    View view;
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.activity_v2_companycenter_textview_version, "field 'tvVersion'", TextView.class);
    target.switchView = Utils.findRequiredViewAsType(source, R.id.activity_v2_companycenter_switchview, "field 'switchView'", SwitchView.class);
    // The quoted text is the description the required lookup reports when this id is absent from
    // the tree.
    view = Utils.findRequiredView(source, R.id.activity_v2_companycenter_imageview_back, "method 'onClick'");
    view2131427450 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CompanyCenterActivity target = this.target;
    // target is cleared right after this check, so a second unbind throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVersion = null;
    target.switchView = null;

    // Detaching the listener drops its reference to target, so the activity is no longer held
    // through the back view.
    view2131427450.setOnClickListener(null);
    view2131427450 = null;
  }
}
