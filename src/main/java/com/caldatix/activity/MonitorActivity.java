/*
 * Shows a map screen with buttons to go back, open the company center, open a guide screen, and
 * pop up a history panel above the notes label. The MapView's lifecycle is forwarded from the
 * activity's onResume, onPause and onDestroy, and its zoom controls are hidden in initData. The
 * history popup is built once, on the first window focus, because it takes its width from the
 * notes label, which has no size until layout has run. Its measured height is kept so the click
 * handler can place it above the label.
 */
package com.caldatix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.activity.menu.zh.ZHMonitorActivity;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapView;
import com.galravio.vm.jiuyun.R;
import com.caldatix.util.ParamsKiller;
import com.caldatix.widget.BaseActivity;

public class MonitorActivity extends BaseActivity {

    @BindView(R.id.activity_v2_monitor_textview_notes)
    TextView tvNotes;
    @BindView(R.id.activity_v2_monitor_textview_center)
    TextView tvCenter;
    @BindView(R.id.activity_v2_monitor_mapview)
    MapView mapView;

    private PopupWindow windowHistory;
    /**
     * Holds the history content's measured width and height, with the height padded by
     * transformDpToPx(2). It is filled by initWindowHistory and read when the popup is shown.
     */
    private int[] vHistorySize;


    // history
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The null check makes this run only on the first focus gain; later focus changes reuse
        // the same PopupWindow.
        if (hasFocus && windowHistory == null) {
            initWindowHistory(tvNotes);
        }
    }

    private final Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_v2_monitor);

    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时必须调用mMapView.onDestroy()
        mapView.onDestroy();
    }


    @Override
    protected void initWidget() {

    }

    @Override
    protected void initData() {
        mapView.showZoomControls(false);
    }


    private void initWindowHistory(View view) {

        View vHistory = inflate(R.layout.layout_v2_history);


        windowHistory = new PopupWindow(context);
        // The width is the anchor's width plus transformDpToPx(2), so the panel comes out slightly
        // wider than the notes label.
        windowHistory.setWidth(view.getWidth() + new ParamsKiller().transformDpToPx(2));
        windowHistory.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background, together with outside-touchable and focusable, lets a tap outside
        // or the back key dismiss the popup.
        windowHistory.setBackgroundDrawable(new ColorDrawable());
        windowHistory.setOutsideTouchable(true);
        windowHistory.setFocusable(true);


        // Sizes are adjusted before measuring, so the measured size below reflects them.
        new ParamsKiller().setViewsSize(vHistory);
        windowHistory.setContentView(vHistory);
        vHistorySize = new int[2];
        // Passing 0 for both specs measures with MeasureSpec.UNSPECIFIED, which gives the
        // content's natural size before it is ever shown.
        vHistory.measure(0, 0);

        vHistorySize[0] = vHistory.getMeasuredWidth();
        vHistorySize[1] = vHistory.getMeasuredHeight() + new ParamsKiller().transformDpToPx(2);

    }


    @OnClick({R.id.activity_v2_monitor_imageview_back
            , R.id.activity_v2_monitor_textview_center
            , R.id.activity_v2_monitor_textview_notes
            , R.id.activity_v2_monitor_textview_guider
    })
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.activity_v2_monitor_imageview_back:

                finish();

                break;

            case R.id.activity_v2_monitor_textview_guider:
                startActivity(new Intent(context, ZHMonitorActivity.class));

                break;
            case R.id.activity_v2_monitor_textview_notes:

                int[] location = new int[2];
                view.getLocationOnScreen(location);

                // Puts the popup's top edge vHistorySize[1] pixels above the label's top, so it
                // opens upward. For example, a label top at 1500px, a content height of 300px and
                // a 6px pad give y = 1194, which leaves the pad between the popup's bottom and the
                // label.
                windowHistory.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - vHistorySize[1]);

                break;
            case R.id.activity_v2_monitor_textview_center:
                startActivity(new Intent(context, CompanyCenterActivity.class));

                break;

            default:
                break;
        }
    }


}
