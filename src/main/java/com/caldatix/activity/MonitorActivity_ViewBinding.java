/*
 * Binds a MonitorActivity: tvNotes and tvCenter are both fields and click sources, mapView is a
 * field only, and the back and guider views are click sources only. Every click goes to the
 * activity's single onClick, which has to tell the four views apart by the view it receives. Each
 * click source is held in its own field so unbind can detach its listener and release it, after
 * the three activity fields are cleared.
 */
package com.caldatix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.galravio.vm.jiuyun.R;

public class MonitorActivity_ViewBinding implements Unbinder {
  private MonitorActivity target;

  private View view2131427507;
  private View view2131427508;
  private View view2131427504;
  private View view2131427506;

  @UiThread
  public MonitorActivity_ViewBinding(MonitorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MonitorActivity_ViewBinding(final MonitorActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both roles: castView checks that the found view is a TextView before it is
    // stored, and the same view then gets the listener.
    view = Utils.findRequiredView(source, R.id.activity_v2_monitor_textview_notes, "field 'tvNotes' and method 'onClick'");
    target.tvNotes = Utils.castView(view, R.id.activity_v2_monitor_textview_notes, "field 'tvNotes'", TextView.class);
    view2131427507 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_v2_monitor_textview_center, "field 'tvCenter' and method 'onClick'");
    target.tvCenter = Utils.castView(view, R.id.activity_v2_monitor_textview_center, "field 'tvCenter'", TextView.class);
    view2131427508 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The map view is bound as a field only; no click listener is set on it here.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.activity_v2_monitor_mapview, "field 'mapView'", MapView.class);
    view = Utils.findRequiredView(source, R.id.activity_v2_monitor_imageview_back, "method 'onClick'");
    view2131427504 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_v2_monitor_textview_guider, "method 'onClick'");
    view2131427506 = view;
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
    MonitorActivity target = this.target;
    // target is cleared right after this check, so a second unbind throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNotes = null;
    target.tvCenter = null;
    target.mapView = null;

    // Each of the four click sources loses its listener here, since only these fields still reach
    // those views after the activity fields are cleared.
    view2131427507.setOnClickListener(null);
    view2131427507 = null;
    view2131427508.setOnClickListener(null);
    view2131427508 = null;
    view2131427504.setOnClickListener(null);
    view2131427504 = null;
    view2131427506.setOnClickListener(null);
    view2131427506 = null;
  }
}
