/*
 * Reads the two extras once in initData and writes them into the two text views; the back image is
 * the only click target, wired in initWidget to onClick.
 */
package com.activity.menu.zh;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.galravio.vm.jiuyun.R;
import com.caldatix.widget.BaseActivity;

/**
 * Guidance screen opened once a route is planned: shows the route's start (extra
 * "routePlanNode") and the car it leads to (extra "carID"); back closes it.
 */
public class BNDemoGuideActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imageViewBack = null;
    /**
     * Found in initWidget and written in initData, so initData needs initWidget to have run first.
     */
    private TextView textViewStart = null, textViewCar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bndemo_guide);
    }

    @Override
    protected void initWidget() {
        imageViewBack = (ImageView) findViewById(R.id.activity_bndemo_guide_imageview_back);
        textViewStart = (TextView) findViewById(R.id.activity_bndemo_guide_textview_start);
        textViewCar = (TextView) findViewById(R.id.activity_bndemo_guide_textview_car);
        imageViewBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Only a node that came with the intent fills the start line; without one the view keeps
        // the layout's own text.
        BNRoutePlanNode node = (BNRoutePlanNode) getIntent().getSerializableExtra("routePlanNode");
        if (node != null) {
            textViewStart.setText("起点:" + node.getName() + "\n经度:" + node.getLongitude()
                    + "  纬度:" + node.getLatitude());
        }
        // A missing "carID" is concatenated as null, so the line then reads 车辆:null.
        textViewCar.setText("车辆:" + getIntent().getStringExtra("carID"));
    }

    @Override
    public void onClick(View v) {
        // The listener is registered only on the back image, so this comparison is the whole
        // dispatch.
        if (v == imageViewBack) {
            finish();
        }
    }
}
