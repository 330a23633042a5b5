/*
 * Binds a VehiclesActivity to its layout. The two-argument constructor looks up the track text
 * view, the plate search field and the delete icon, and sends debounced clicks on the back image
 * to onClickBack. The one-argument constructor searches from the window's decor view. unbind nulls
 * those three fields and removes the back-image listener. The track and delete clicks are not
 * wired here; the activity's initWidget wires them.
 */
package com.caldatix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galravio.vm.jiuyun.R;

public class VehiclesActivity_ViewBinding implements Unbinder {
  private VehiclesActivity target;

  /**
   * Kept so unbind can detach the click listener from the back image.
   */
  private View view2131427529;

  @UiThread
  public VehiclesActivity_ViewBinding(VehiclesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VehiclesActivity_ViewBinding(final VehiclesActivity target, View source) {
    this.target = target;

    View view;
    target.textViewMap = Utils.findRequiredViewAsType(source, R.id.activity_v2_vehicles_textview_track, "field 'textViewMap'", TextView.class);
    target.autoCompleteTextView = Utils.findRequiredViewAsType(source, R.id.activity_v2_vehicles_autotext_plate, "field 'autoCompleteTextView'", AutoCompleteTextView.class);
    target.imageViewDelete = Utils.findRequiredViewAsType(source, R.id.activity_v2_vehicles_imageview_delete, "field 'imageViewDelete'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.activity_v2_vehicles_imageview_back, "method 'onClickBack'");
    view2131427529 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VehiclesActivity target = this.target;
    // Clearing target first means a second unbind call fails here instead of touching the views
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewMap = null;
    target.autoCompleteTextView = null;
    target.imageViewDelete = null;

    view2131427529.setOnClickListener(null);
    view2131427529 = null;
  }
}
