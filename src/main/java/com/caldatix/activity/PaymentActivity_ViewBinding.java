/*
 * Connects a PaymentActivity to the views of its layout. Each required view is looked up by id,
 * cast to the expected type and stored in a target field. Listeners are attached that forward
 * events to the target's afterTextChanged, onCheckedChanged and onClick methods: four text views
 * get a TextWatcher, the insurance checkbox gets a checked-change listener, and eleven views get
 * debounced click listeners. Every listened view and every watcher is also kept in a field here,
 * so unbind can detach the exact listener objects and then null the target's fields.
 */
package com.caldatix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galravio.vm.jiuyun.R;

public class PaymentActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses a null here to detect a second call.
   */
  private PaymentActivity target;

  /**
   * Each view that gets a listener is kept, with its watcher alongside, because
   * removeTextChangedListener only removes the very instance that was added.
   */
  private View view2131427514;
  private TextWatcher view2131427514TextWatcher;
  private View view2131427517;
  private TextWatcher view2131427517TextWatcher;
  private View view2131427521;
  private TextWatcher view2131427521TextWatcher;
  private View view2131427524;
  private TextWatcher view2131427524TextWatcher;
  private View view2131427511;
  private View view2131427527;
  private View view2131427528;
  private View view2131427415;
  private View view2131427513;
  private View view2131427515;
  private View view2131427516;
  private View view2131427518;
  private View view2131427520;
  private View view2131427522;
  private View view2131427523;
  private View view2131427525;

  @UiThread
  public PaymentActivity_ViewBinding(PaymentActivity target) {
    // Searches the whole window from its decor view, so the activity's content must already be
    // set. Any id that is not found makes the lookup throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaymentActivity_ViewBinding(final PaymentActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType looks up the id and casts the view. It throws an
    // IllegalStateException naming the quoted field if the view is missing or of another type.
    target.activityV2VehiclesTextviewTitle = Utils.findRequiredViewAsType(source, R.id.activity_v2_vehicles_textview_title, "field 'activityV2VehiclesTextviewTitle'", TextView.class);
    target.tvTotalMoney = Utils.findRequiredViewAsType(source, R.id.activity_v2_payment_textview_total, "field 'tvTotalMoney'", TextView.class);
    target.layoutService = Utils.findRequiredViewAsType(source, R.id.activity_v2_payment_layout_service, "field 'layoutService'", LinearLayout.class);
    target.layoutInsurance = Utils.findRequiredViewAsType(source, R.id.activity_v2_payment_layout_insurance, "field 'layoutInsurance'", LinearLayout.class);
    target.tvEndDate = Utils.findRequiredViewAsType(source, R.id.activity_v2_payment_enddate, "field 'tvEndDate'", TextView.class);
    // A view that both fills a field and receives a listener is found once as a plain View, then
    // cast for the field. The same reference is kept for unbind.
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_textview_electric_month, "field 'tvEletricMonth' and method 'afterTextChanged'");
    target.tvEletricMonth = Utils.castView(view, R.id.activity_v2_payment_textview_electric_month, "field 'tvEletricMonth'", TextView.class);
    view2131427514 = view;
    // Only onTextChanged forwards; the other two callbacks do nothing. The target's
    // afterTextChanged therefore runs on every edit while the text is changing, with the text cast
    // to Editable.
    view2131427514TextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.afterTextChanged(
            (Editable) Utils.castParam(s, "onTextChanged", 0, "afterTextChanged", 0, Editable.class));
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131427514TextWatcher);
    // Same watcher pattern, feeding the same target method. That method gets only the Editable,
    // not which of the four views changed.
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_textview_electric_year, "field 'tvEletricYear' and method 'afterTextChanged'");
    target.tvEletricYear = Utils.castView(view, R.id.activity_v2_payment_textview_electric_year, "field 'tvEletricYear'", TextView.class);
    view2131427517 = view;
    view2131427517TextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.afterTextChanged(
            (Editable) Utils.castParam(s, "onTextChanged", 0, "afterTextChanged", 0, Editable.class));
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131427517TextWatcher);
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_textview_insurance, "field 'tvInsurance' and method 'afterTextChanged'");
    target.tvInsurance = Utils.castView(view, R.id.activity_v2_payment_textview_insurance, "field 'tvInsurance'", TextView.class);
    view2131427521 = view;
    view2131427521TextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.afterTextChanged(
            (Editable) Utils.castParam(s, "onTextChanged", 0, "afterTextChanged", 0, Editable.class));
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131427521TextWatcher);
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_textview_vehicle_year, "field 'tvVehicleYear' and method 'afterTextChanged'");
    target.tvVehicleYear = Utils.castView(view, R.id.activity_v2_payment_textview_vehicle_year, "field 'tvVehicleYear'", TextView.class);
    view2131427524 = view;
    view2131427524TextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.afterTextChanged(
            (Editable) Utils.castParam(s, "onTextChanged", 0, "afterTextChanged", 0, Editable.class));
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131427524TextWatcher);
    // Forwards the checkbox and its new checked state, with castParam narrowing the CompoundButton
    // to CheckBox.
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_checkbox_insurance, "field 'cbInsurance' and method 'onCheckedChanged'");
    target.cbInsurance = Utils.castView(view, R.id.activity_v2_payment_checkbox_insurance, "field 'cbInsurance'", CheckBox.class);
    view2131427511 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(
            (CheckBox) Utils.castParam(p0, "onCheckedChanged", 0, "onCheckedChanged", 0, CheckBox.class), p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_payment_layout_weixin, "field 'tvWeiXin' and method 'onClick'");
    target.tvWeiXin = Utils.castView(view, R.id.layout_payment_layout_weixin, "", LinearLayout.class);
    view2131427527 = view;
    // DebouncingOnClickListener drops further debounced clicks until the main thread runs its
    // re-enable post, so a quick double tap calls target.onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_payment_layout_zfb, "field 'tvZFB' and method 'onClick'");
    target.tvZFB = Utils.castView(view, R.id.layout_payment_layout_zfb, "", LinearLayout.class);
    view2131427528 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The back image only gets a click listener; the target has no field for it.
    view = Utils.findRequiredView(source, R.id.activity_history_imageview_back, "method 'onClick'");
    view2131427415 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The reduce and add buttons for month, year, insurance and vehicle year all route to the
    // single target.onClick, which receives the clicked view.
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_textview_electric_month_reduce, "method 'onClick'");
    view2131427513 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_textview_electric_month_add, "method 'onClick'");
    view2131427515 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_textview_electric_year_reduce, "method 'onClick'");
    view2131427516 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_textview_electric_year_add, "method 'onClick'");
    view2131427518 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_textview_insurance_reduce, "method 'onClick'");
    view2131427520 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_textview_insurance_add, "method 'onClick'");
    view2131427522 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_textview_vehicle_year_reduce, "method 'onClick'");
    view2131427523 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_textview_vehicle_year_add, "method 'onClick'");
    view2131427525 = view;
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
    // The field is cleared before anything else, so a repeated unbind finds null and throws
    // instead of detaching twice.
    PaymentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the target's fields drops its references to the views, so the target must not use
    // them after unbinding.
    target.activityV2VehiclesTextviewTitle = null;
    target.tvTotalMoney = null;
    target.layoutService = null;
    target.layoutInsurance = null;
    target.tvEndDate = null;
    target.tvEletricMonth = null;
    target.tvEletricYear = null;
    target.tvInsurance = null;
    target.tvVehicleYear = null;
    target.cbInsurance = null;
    target.tvWeiXin = null;
    target.tvZFB = null;

    ((TextView) view2131427514).removeTextChangedListener(view2131427514TextWatcher);
    // The watcher was detached just above using the stored instance, and both references are now
    // released. The same pair of steps follows for the other three text views.
    view2131427514TextWatcher = null;
    view2131427514 = null;
    ((TextView) view2131427517).removeTextChangedListener(view2131427517TextWatcher);
    view2131427517TextWatcher = null;
    view2131427517 = null;
    ((TextView) view2131427521).removeTextChangedListener(view2131427521TextWatcher);
    view2131427521TextWatcher = null;
    view2131427521 = null;
    ((TextView) view2131427524).removeTextChangedListener(view2131427524TextWatcher);
    view2131427524TextWatcher = null;
    view2131427524 = null;
    ((CompoundButton) view2131427511).setOnCheckedChangeListener(null);
    // With its listener cleared, the checkbox can still be toggled without calling back into the
    // target.
    view2131427511 = null;
    // The eleven click listeners are removed in the order they were set, and each view reference
    // is dropped right after.
    view2131427527.setOnClickListener(null);
    view2131427527 = null;
    view2131427528.setOnClickListener(null);
    view2131427528 = null;
    view2131427415.setOnClickListener(null);
    view2131427415 = null;
    view2131427513.setOnClickListener(null);
    view2131427513 = null;
    view2131427515.setOnClickListener(null);
    view2131427515 = null;
    view2131427516.setOnClickListener(null);
    view2131427516 = null;
    view2131427518.setOnClickListener(null);
    view2131427518 = null;
    view2131427520.setOnClickListener(null);
    view2131427520 = null;
    view2131427522.setOnClickListener(null);
    view2131427522 = null;
    view2131427523.setOnClickListener(null);
    view2131427523 = null;
    view2131427525.setOnClickListener(null);
    view2131427525 = null;
  }
}
