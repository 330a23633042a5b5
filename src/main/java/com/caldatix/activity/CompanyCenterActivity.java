/*
 * Shows a settings-style screen with the app version and a switch that turns push notifications on
 * or off. The switch starts from the value stored under "AlarmNotify". Each flip tells JPush to
 * resume or stop, then writes the new state back under that same key, so the next visit opens with
 * the last choice.
 */
package com.caldatix.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.galravio.vm.jiuyun.R;
import com.caldatix.util.BaseTool;
import com.caldatix.widget.BaseActivity;
import com.caldatix.widget.SwitchView;

public class CompanyCenterActivity extends BaseActivity {

    @BindView(R.id.activity_v2_companycenter_textview_version)
    TextView tvVersion;

    @BindView(R.id.activity_v2_companycenter_switchview)
    SwitchView switchView;

    private final Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_v2_companycenter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }


    @Override
    protected void initWidget() {
        // Appends the version from BaseTool to the text the layout already gave the view, so the
        // label's own prefix is kept.
        tvVersion.setText(tvVersion.getText().toString() + new BaseTool().getVertion(context));
    }

    @Override
    protected void initData() {

        String alarmStr=getValuesByKey("AlarmNotify");
        // Only a stored value other than "true" turns the switch off, and a missing key counts as
        // on. For example, null or "true" opens it, while "false" closes it.
        if (alarmStr!=null&&!alarmStr.equals(String.valueOf(true))){
            switchView.setOpened(false);
        }else {
            switchView.setOpened(true);
        }

        switchView.setOnSwithState(new SwitchView.SwitchStateChanged() {
            @Override
            public void state(boolean state) {
                if (state){
                    JPushInterface.resumePush(getApplicationContext());
                }else {
                    JPushInterface.stopPush(getApplicationContext());
                }

                // Saved as "true" or "false", the exact strings the check above reads back.
                setValuesByKey("AlarmNotify",String.valueOf(state));
            }
        });


    }


    @OnClick({R.id.activity_v2_companycenter_imageview_back
    })
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.activity_v2_companycenter_imageview_back:

                finish();

                break;

            default:
                break;
        }
    }


}
