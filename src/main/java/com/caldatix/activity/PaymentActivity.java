/*
 * Keeps four unit counts in counts, each shown by the text view at the same index of tvCounts. The
 * add and reduce buttons go through onClick to changeCount, which updates a count and its text,
 * and that text change in turn calls showTotal. getTotal multiplies each count by its PRICES entry
 * and leaves insurance out while the check box is clear, so the total shown and the amount handed
 * to PayClient come from the same sum. The two payment layouts call pay with their channel, and
 * its callback either closes the screen with a result or keeps it open with a toast.
 */
package com.caldatix.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import billing.PayClient;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.galravio.vm.jiuyun.R;
import com.caldatix.widget.BaseActivity;
import com.caldatix.widget.ToastUtil;

/**
 * Renewal of a vehicle's services. Extras: "id" (the vehicle), "date" (the service's end date),
 * "payment" = 1 when the monitor blocked an action because the service has expired. The add and
 * reduce buttons change four counts; the total follows the counts and the insurance check box.
 * A payment that goes through returns RESULT_PAID (the monitor's request code) and closes.
 */
public class PaymentActivity extends BaseActivity {

    private static final int RESULT_PAID = 240;

    // Indexes into counts and PRICES.
    private static final int ELECTRIC_MONTH = 0;
    private static final int ELECTRIC_YEAR = 1;
    private static final int INSURANCE = 2;
    private static final int VEHICLE_YEAR = 3;

    /**
     * Price in yuan of one unit of each count: electric service month, electric service year,
     * insurance, vehicle service year.
     */
    private static final int[] PRICES = {10, 100, 50, 30};

    @BindView(R.id.activity_v2_vehicles_textview_title)
    TextView activityV2VehiclesTextviewTitle;
    @BindView(R.id.activity_v2_payment_textview_total)
    TextView tvTotalMoney;
    @BindView(R.id.activity_v2_payment_layout_service)
    LinearLayout layoutService;
    @BindView(R.id.activity_v2_payment_layout_insurance)
    LinearLayout layoutInsurance;
    @BindView(R.id.activity_v2_payment_enddate)
    TextView tvEndDate;
    @BindView(R.id.activity_v2_payment_textview_electric_month)
    TextView tvEletricMonth;
    @BindView(R.id.activity_v2_payment_textview_electric_year)
    TextView tvEletricYear;
    @BindView(R.id.activity_v2_payment_textview_insurance)
    TextView tvInsurance;
    @BindView(R.id.activity_v2_payment_textview_vehicle_year)
    TextView tvVehicleYear;
    @BindView(R.id.activity_v2_payment_checkbox_insurance)
    CheckBox cbInsurance;
    @BindView(R.id.layout_payment_layout_weixin)
    LinearLayout tvWeiXin;
    @BindView(R.id.layout_payment_layout_zfb)
    LinearLayout tvZFB;

    /**
     * Kept so the anonymous callback in pay can reach the activity as a Context; inside that
     * callback this means the callback.
     */
    private final Context context = this;
    private final int[] counts = new int[4];
    private TextView[] tvCounts;
    private String vehicleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_payment);
    }

    @Override
    protected void initWidget() {
        // The order must match the index constants, since tvCounts[i] shows counts[i] everywhere
        // below.
        tvCounts = new TextView[]{tvEletricMonth, tvEletricYear, tvInsurance, tvVehicleYear};
        // The extra defaults to 0, so without it the title keeps the layout's text.
        if (getIntent().getIntExtra("payment", 0) == 1) {
            activityV2VehiclesTextviewTitle.setText("服务已到期,请续费");
        }
        tvEndDate.setText(getIntent().getStringExtra("date"));
        // The check box's starting state comes from the layout, and onCheckedChanged fires only on
        // later changes, so the layout's visibility is matched here once.
        layoutInsurance.setVisibility(cbInsurance.isChecked() ? View.VISIBLE : View.GONE);
        for (int i = 0; i < counts.length; i++) {
            tvCounts[i].setText(String.valueOf(counts[i]));
        }
        // Every count starts at 0, so the first total shown is 0.
        showTotal();
    }

    @Override
    protected void initData() {
        // Null when the intent has no "id"; it is passed to PayClient as it is.
        vehicleId = getIntent().getStringExtra("id");
    }

    /**
     * All four count views share this handler, so the setText in changeCount is what refreshes the
     * total after each click.
     */
    @OnTextChanged({R.id.activity_v2_payment_textview_electric_month, R.id.activity_v2_payment_textview_electric_year,
            R.id.activity_v2_payment_textview_insurance, R.id.activity_v2_payment_textview_vehicle_year})
    void afterTextChanged(Editable s) {
        showTotal();
    }

    @OnCheckedChanged(R.id.activity_v2_payment_checkbox_insurance)
    void onCheckedChanged(CheckBox checkBox, boolean isChecked) {
        // Only the layout's visibility follows the box; the insurance count is kept, so clearing
        // the box and ticking it again brings its amount back into the total.
        layoutInsurance.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        showTotal();
    }

    @OnClick({R.id.layout_payment_layout_weixin, R.id.layout_payment_layout_zfb, R.id.activity_history_imageview_back,
            R.id.activity_v2_payment_textview_electric_month_reduce, R.id.activity_v2_payment_textview_electric_month_add,
            R.id.activity_v2_payment_textview_electric_year_reduce, R.id.activity_v2_payment_textview_electric_year_add,
            R.id.activity_v2_payment_textview_insurance_reduce, R.id.activity_v2_payment_textview_insurance_add,
            R.id.activity_v2_payment_textview_vehicle_year_reduce, R.id.activity_v2_payment_textview_vehicle_year_add})
    void onClick(View view) {
        // Each add or reduce id maps to one index and a step of plus or minus one; the payment
        // layouts choose the channel.
        switch (view.getId()) {
            case R.id.activity_history_imageview_back:
                finish();
                break;
            case R.id.activity_v2_payment_textview_electric_month_reduce:
                changeCount(ELECTRIC_MONTH, -1);
                break;
            case R.id.activity_v2_payment_textview_electric_month_add:
                changeCount(ELECTRIC_MONTH, 1);
                break;
            case R.id.activity_v2_payment_textview_electric_year_reduce:
                changeCount(ELECTRIC_YEAR, -1);
                break;
            case R.id.activity_v2_payment_textview_electric_year_add:
                changeCount(ELECTRIC_YEAR, 1);
                break;
            case R.id.activity_v2_payment_textview_insurance_reduce:
                changeCount(INSURANCE, -1);
                break;
            case R.id.activity_v2_payment_textview_insurance_add:
                changeCount(INSURANCE, 1);
                break;
            case R.id.activity_v2_payment_textview_vehicle_year_reduce:
                changeCount(VEHICLE_YEAR, -1);
                break;
            case R.id.activity_v2_payment_textview_vehicle_year_add:
                changeCount(VEHICLE_YEAR, 1);
                break;
            case R.id.layout_payment_layout_weixin:
                pay(PayClient.WECHAT);
                break;
            case R.id.layout_payment_layout_zfb:
                pay(PayClient.ALIPAY);
                break;
            default:
                break;
        }
    }

    /**
     * A count never goes below 0. Its text view's change recomputes the total.
     */
    private void changeCount(int index, int step) {
        // At 0 a reduce click gives -1 and is ignored, so neither the text nor the total changes.
        if (counts[index] + step >= 0) {
            counts[index] += step;
            tvCounts[index].setText(String.valueOf(counts[index]));
        }
    }

    /**
     * Sum of each count times its price; insurance counts only while its check box is ticked.
     */
    private int getTotal() {
        int total = 0;
        for (int i = 0; i < counts.length; i++) {
            // Example: counts {2, 1, 1, 3} give 2*10 + 1*100 + 3*30 = 210 with the box clear, and
            // 210 + 1*50 = 260 with it ticked.
            if (i != INSURANCE || cbInsurance.isChecked()) {
                total += counts[i] * PRICES[i];
            }
        }
        return total;
    }

    private void showTotal() {
        tvTotalMoney.setText(String.valueOf(getTotal()));
    }

    private void pay(String channel) {
        // The amount is the total at the moment of the click, the same sum showTotal displays.
        PayClient.pay(channel, vehicleId, getTotal(), new PayClient.PayCallback() {
            @Override
            public void onResult(boolean paid) {
                // Only a paid result closes the screen with a result code; otherwise it stays open
                // so the user can pay again.
                if (paid) {
                    setResult(RESULT_PAID);
                    finish();
                } else {
                    ToastUtil.show(context, "支付未成功,服务未续费");
                }
            }
        });
    }
}
