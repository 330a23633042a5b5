package com.activity.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.galravio.bean.AlarmBean;
import com.galravio.vm.jiuyun.R;
import com.caldatix.widget.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Opened from the alarm notification: lists the records of the AlarmBean in extra "myMessage",
 * each with its plate, vehicle type, alarm time and alarm text.
 */
public class CarAlarmNotifActvitiy extends BaseActivity implements View.OnClickListener {

    private ImageView imageViewBack = null;
    private ListView listView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_notif);
    }

    @Override
    protected void initWidget() {
        imageViewBack = (ImageView) findViewById(R.id.activity_alarm_notif_imageview_back);
        listView = (ListView) findViewById(R.id.activity_alarm_notif_listview);
        imageViewBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
        AlarmBean alarmBean = (AlarmBean) getIntent().getSerializableExtra("myMessage");
        if (alarmBean != null && alarmBean.getLists() != null) {
            lists = alarmBean.getLists();
        }
        // The record values already carry their labels (车牌号:, 车辆类型:, 报警时间:, 报警:); a
        // record without "warm" leaves that line empty.
        SimpleAdapter adapter = new SimpleAdapter(this, lists, R.layout.item_alarm_notif,
                new String[] { "people", "type", "time", "warm" },
                new int[] { R.id.item_alarm_notif_plate, R.id.item_alarm_notif_type,
                        R.id.item_alarm_notif_time, R.id.item_alarm_notif_warm });
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v == imageViewBack) {
            finish();
        }
    }
}
