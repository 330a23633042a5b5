/*
 * Connects ZHMonitorActivity's layout to its fields and its click handling. The constructor finds
 * four views for the activity's fields and gives eight views a debouncing click listener that
 * forwards to onCustomClick; ivSetting and ivPen are both fields and click targets. Each clickable
 * view is also kept in its own field so that unbind can detach its listener. unbind clears target
 * first, so a second call throws instead of working on views that are already cleared.
 */
package com.activity.menu.zh;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galravio.vm.jiuyun.R;

public class ZHMonitorActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, and a null value marks the binding as already cleared.
     */
    private ZHMonitorActivity target;

    /**
     * These views are kept only so unbind can remove their listeners.
     */
    private View view2131427508;
    private View view2131427552;
    private View view2131427549;
    private View view2131427550;
    private View view2131427551;
    private View view2131427506;
    private View view2131427554;
    private View view2131427555;

    @UiThread
    public ZHMonitorActivity_ViewBinding(ZHMonitorActivity target) {
        // Uses the window's decor view as the root for every lookup.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ZHMonitorActivity_ViewBinding(final ZHMonitorActivity target, View source) {
        this.target = target;

        View view;
        // The quoted description is used in the error when the id is missing or the view has the
        // wrong type, so layout mismatches show up at bind time.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.activity_monitor_textview_title, "field 'tvTitle'", TextView.class);
        // The description names both the field and the method because this one view serves both.
        view = Utils.findRequiredView(source, R.id.activity_v2_monitor_textview_center, "field 'ivSetting' and method 'onCustomClick'");
        target.ivSetting = Utils.castView(view, R.id.activity_v2_monitor_textview_center, "field 'ivSetting'", ImageView.class);
        view2131427508 = view;
        // The debouncing listener filters rapid repeated clicks before doClick runs. It passes the
        // clicked view on, so onCustomClick can tell the eight sources apart.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCustomClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_pen_btn, "field 'ivPen' and method 'onCustomClick'");
        target.ivPen = Utils.castView(view, R.id.img_pen_btn, "field 'ivPen'", ImageView.class);
        view2131427552 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCustomClick(p0);
            }
        });
        target.tvMileAge = Utils.findRequiredViewAsType(source, R.id.activity_v2_monitor_textview_mileage, "field 'tvMileAge'", TextView.class);
        // From here on, the views get click handling only and have no field in the activity.
        view = Utils.findRequiredView(source, R.id.img_maptype_btn, "method 'onCustomClick'");
        view2131427549 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCustomClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_traffic_btn, "method 'onCustomClick'");
        view2131427550 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCustomClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_street_btn, "method 'onCustomClick'");
        view2131427551 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCustomClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_v2_monitor_textview_guider, "method 'onCustomClick'");
        view2131427506 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCustomClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_v2_monitor_textview_pathmnotes, "method 'onCustomClick'");
        view2131427554 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCustomClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_v2_monitor_textview_alarmnotes, "method 'onCustomClick'");
        view2131427555 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCustomClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ZHMonitorActivity target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's fields drops its references to the views.
        target.tvTitle = null;
        target.ivSetting = null;
        target.ivPen = null;
        target.tvMileAge = null;

        // Removing each listener means the views no longer call back into the cleared target.
        view2131427508.setOnClickListener(null);
        view2131427508 = null;
        view2131427552.setOnClickListener(null);
        view2131427552 = null;
        view2131427549.setOnClickListener(null);
        view2131427549 = null;
        view2131427550.setOnClickListener(null);
        view2131427550 = null;
        view2131427551.setOnClickListener(null);
        view2131427551 = null;
        view2131427506.setOnClickListener(null);
        view2131427506 = null;
        view2131427554.setOnClickListener(null);
        view2131427554 = null;
        view2131427555.setOnClickListener(null);
        view2131427555 = null;
    }
}
