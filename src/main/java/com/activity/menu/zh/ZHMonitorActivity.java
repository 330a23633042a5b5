package com.activity.menu.zh;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.activity.menu.CarAlarmActivity;
import com.activity.menu.HistoryActivity;
import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.galravio.activity.LoginActivity;
import com.galravio.application.TSApplication;
import com.galravio.bean.CarLatBean;
import com.galravio.data.DataKey;
import com.galravio.interfas.SocketResult;
import com.galravio.service.AlarmService;
import com.galravio.socket.MakeBytes;
import com.galravio.socket.SocketTCP;
import com.galravio.tools.ClickFilter;
import com.galravio.tools.FileTools;
import com.galravio.tools.FormaterByte;
import com.galravio.tools.LocationMapUtil;
import com.galravio.tools.LogSwitch;
import com.galravio.vm.jiuyun.R;
import com.caldatix.activity.CompanyCenterActivity;
import com.caldatix.activity.PaymentActivity;
import com.caldatix.activity.StreetActivity;
import com.caldatix.activity.VehiclesActivity;
import com.caldatix.activity.WebActivity;
import com.caldatix.bean.PenBean;
import com.caldatix.bean.ValidBean;
import com.caldatix.interfas.HttpBuider;
import com.caldatix.interfas.HttpInterface;
import com.caldatix.net.HttpPost;
import com.caldatix.util.BaseTool;
import com.caldatix.util.ParamsKiller;
import com.caldatix.widget.BaseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监控
 */
public class ZHMonitorActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {

    /**
     * Set from getApplication() in initView; supplies allPlate for the vehicle list, objectUser
     * for the CenterTCP address, and the argument every MakeBytes instance is built with.
     */
    private TSApplication application = null;
    private ImageView imageViewBack;
    /**
     * One connection object serves both the company and the personal bind call. When it connects
     * it hands the application to AlarmService and calls startRun; application is already set by
     * then, because myViewHandler binds only after initView has run.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AlarmService.MyBindAlarm binder = (AlarmService.MyBindAlarm) service;
            alarmService = binder.getAlarmService();
            alarmService.setApplication(application);
            alarmService.startRun();
        }
    };
    /**
     * 切换选择车辆
     */
    private TextView textViewSelect;
    /**
     * 上一条，下一条
     */
    private ImageView imageViewLeft, imageViewRight;
    /**
     * 刷新按钮
     */
    private ImageView refresh;
    /**
     * 地图
     */
    private MapView mMapView;

    /**
     * Rebuilt on every showInfoWindows call and shown again by onGetReverseGeoCodeResult once the
     * address text has been appended.
     */
    private InfoWindow infoWindow = null;

    /**
     * 地图UI
     */
    private UiSettings mUiSettings;

    /**
     * 地图Manager
     */
    private BaiduMap mBaiduMap;

    /**
     * 百度地图操作类
     */
    private GeoCoder mSearch = null;


    /**
     * 气泡
     */
    private View viewInfo;

    /**
     * Holds the detail text built by paresJson, plus the address; showInfoWindows clears and hides
     * it each time a marker is chosen, so older details never show for a different vehicle.
     */
    private TextView infoTextView;
    /**
     * Bubble title, always written as the 车牌 label followed by the plate.
     */
    private TextView infoTextViewTitle;

    /**
     * The fence circle drawn for the selected vehicle; non-null means initOverlay must draw it
     * again from penBean after mBaiduMap.clear() has removed it.
     */
    private Overlay overlayPen;

    /**
     * marker
     */
    private Marker[] markers;

    /**
     * Slots: 0 green (state text contains 行驶), 1 gray (any other state), 2 red (故障或报警), 3 stop
     * icon (停车), 4 the blue marker for the phone's own position.
     */
    private BitmapDescriptor[] bitmapDescriptor = new BitmapDescriptor[5];


    /**
     * Index into markers and vehiclePosition; the two line up because initOverlay builds
     * markers[i] from vehiclePosition.get(i). It is kept across refreshes, so the same vehicle
     * stays selected while the list order is unchanged.
     */
    private int currentIndex = 0;


    /**
     * Socket
     */
    private SocketTCP socketTCP;
    /**
     * The list fetch, the real-time detail fetch and command sending each own one socket, and each
     * method closes only its own previous socket before opening a new one, so one kind of request
     * never cuts off another.
     */
    private SocketTCP socketTCPRealTime;
    private SocketTCP socketCMD;

    /**
     * 上下文
     */
    private Context context = null;

    /**
     * 是否第一次刷新地图移动車車
     */
    private int isFirst = 0;


    /**
     * 坐标转化工具
     */
    private CoordinateConverter converter = null;

    /**
     * vehiclePosition
     */
    private List<CarLatBean> vehiclePosition;
    /**
     * Last vehicle parsed on the personal path.
     */
    private CarLatBean bean = null;

    /**
     * lag
     */
    private LatLng lag = null;

    /**
     * Animation
     */
    private Animation anim = null;
    private LinearInterpolator lir = null;

    /**
     * True until the delayed startup message has run; onResume and onKeyDown read it to know
     * whether the map view exists yet.
     */
    private Boolean isOK = true;
    /**
     * Read by the background refresh loop, hence volatile; onDestroy clears it so the loop ends
     * and posts no more refreshes.
     */
    private volatile Boolean isRefresh = true;
    /**
     * Set when the bubble is tapped; while true, each initOverlay refresh also calls
     * getVehicleRealTime so the open details stay current. The previous/next buttons reset it.
     */
    private Boolean iswindowOpen = false;

    private boolean isTraffic = false;
    private LocationMapUtil locationMapUtil = null;

    /**
     * AlarmService
     */
    private AlarmService alarmService = null;

    /**
     * 当前登陆选择的车辆
     */
    private String vehicles;
    /**
     * First part of the selected marker's title: the id used in HTTP URLs, socket commands and the
     * navigation extras.
     */
    private String vehiclesPlate;
    /**
     * Second part of the marker title: the car number shown in the bubble and passed to the
     * navigation, history and alarm screens. It stays null until a marker has been selected.
     */
    private String plate;

    /**
     * Anchor view under which the company or personal menu drops down.
     */
    @BindView(R.id.activity_v2_monitor_textview_center)
    ImageView ivSetting;

    /**
     * 车辆信息
     */
    private Map<String, String> selectVehicles;

    /**
     * 标记订阅状态
     */
    public static boolean isBindPersonalService = false;
    /**
     * Static, so the flags outlive one activity instance and a later monitor screen skips a second
     * bind; onDestroy resets both after unbinding.
     */
    public static boolean isBindConpanyService = false;

    /**
     * Null on a fresh start; onPause pauses the map view only in that case.
     */
    private Bundle saveBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // delayView starts the deferred view setup; the map and its data are not ready when
        // onCreate returns.
        super.onCreate(savedInstanceState);
        saveBundle = savedInstanceState;
        setContentView(R.layout.activity_zh_monitor);
        ButterKnife.bind(this);
        delayView();
        JPushInterface.getConnectionState(this);
        String AlarmNotify = getValuesByKey("AlarmNotify");
        if (AlarmNotify != null) {
            if (AlarmNotify.equals(String.valueOf(true))) {
            }
        }
    }

    /**
     * Doubles as a once-only guard: it stays null until the first focus gain, when the popup
     * windows get built.
     */
    private String TAG;

    public ZHMonitorActivity() {
        context = this;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The three popup windows are created here, on the first focus gain, so they are null
        // before that and are never built twice.
        if (hasFocus && TAG == null) {
            TAG = getClass().getSimpleName();
            initWindowHCenter();
            initPenSetting();
        }
    }

    /**
     * 电子围栏
     */
    private void initPenSetting() {
        // Falls back to 200, the smallest radius the save button accepts.
        String radius = getValuesByKey("PenRadius");
        if (radius == null) {
            radius = "200";
        }
        // Popup for editing the fence radius, stored under the PenRadius key and read later by
        // setVehiclePen.
        View v = inflate(R.layout.layout_v2_pensetting);
        windowPenSetting = new PopupWindow(context);
        windowPenSetting.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        windowPenSetting.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        windowPenSetting.setBackgroundDrawable(new ColorDrawable());
        windowPenSetting.setOutsideTouchable(true);
        windowPenSetting.setFocusable(true);
        new ParamsKiller().setViewsSize(v);
        windowPenSetting.setContentView(v);
        windowPenSetting.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        windowPenSetting.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final TextView tvRemind = (TextView) v.findViewById(R.id.layout_v2_pensetting_remind);
        final EditText etRadius = (EditText) v.findViewById(R.id.layout_v2_pensetting_edittext);
        etRadius.setText(radius);
        // Puts the cursor after the prefilled radius.
        etRadius.setSelection(etRadius.getText().toString().length());
        v.findViewById(R.id.layout_v2_pensetting_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windowPenSetting.dismiss();
            }
        });
        v.findViewById(R.id.layout_v2_pensetting_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String radis = etRadius.getText().toString();
                // Checks run in order: "50" (two characters) turns the hint solid red; "150"
                // parses but is below 200, and "6000" is above 5000, so both turn it
                // semi-transparent red; "300" passes, resets the hint color, is saved and closes
                // the popup.
                if (radis.length() <= 2) {
                    tvRemind.setTextColor(Color.RED);
                } else {
                    int r = Integer.parseInt(radis);
                    if (r < 200 || r > 5000) {
                        tvRemind.setTextColor(Color.parseColor("#80ff0000"));
                    } else {
                        tvRemind.setTextColor(Color.parseColor("#a0232323"));
                        setValuesByKey("PenRadius", radis);
                        windowPenSetting.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 个人中心
     */
    private PopupWindow windowPersonnal;
    private PopupWindow windowCompany;

    private int[] vCenterPersonnalSize;
    private int[] vCenterCompanySize;

    private PopupWindow windowPenSetting;

    /**
     * Builds the personal and company dropdown menus. The personal menu routes every item through
     * one CenterClick; the company menu wires each item inline. Each menu's natural size, plus 2
     * dp, is stored in the matching size array.
     */
    private void initWindowHCenter() {
        View vPersonnal = inflate(R.layout.layout_v2_personnalcenter);
        windowPersonnal = new PopupWindow(context);
        windowPersonnal.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        windowPersonnal.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        windowPersonnal.setBackgroundDrawable(new ColorDrawable());
        windowPersonnal.setOutsideTouchable(true);
        windowPersonnal.setFocusable(true);
        new ParamsKiller().setViewsSize(vPersonnal);
        windowPersonnal.setContentView(vPersonnal);
        CenterClick centerClick = new CenterClick();
        vPersonnal.findViewById(R.id.layout_v2_personnalcenter_service).setOnClickListener(centerClick);
        vPersonnal.findViewById(R.id.layout_v2_personnalcenter_pen).setOnClickListener(centerClick);
        vPersonnal.findViewById(R.id.layout_v2_personnalcenter_oilclose).setOnClickListener(centerClick);
        vPersonnal.findViewById(R.id.layout_v2_personnalcenter_oilopen).setOnClickListener(centerClick);
        vPersonnal.findViewById(R.id.layout_v2_personnalcenter_alarmswitch).setOnClickListener(centerClick);
        vCenterPersonnalSize = new int[2];
        // measure(0, 0) passes unspecified specs, so the measured size is the layout's natural
        // content size.
        vPersonnal.measure(0, 0);
        vCenterPersonnalSize[0] = vPersonnal.getMeasuredWidth();
        vCenterPersonnalSize[1] = vPersonnal.getMeasuredHeight() + new ParamsKiller().transformDpToPx(2);
        View vCompany = inflate(R.layout.layout_v2_companycenter);
        windowCompany = new PopupWindow(context);
        windowCompany.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        windowCompany.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        windowCompany.setBackgroundDrawable(new ColorDrawable());
        windowCompany.setOutsideTouchable(true);
        windowCompany.setFocusable(true);
        new ParamsKiller().setViewsSize(vCompany);
        windowCompany.setContentView(vCompany);
        vCenterCompanySize = new int[2];
        vCompany.measure(0, 0);
        vCenterCompanySize[0] = vCompany.getMeasuredWidth();
        vCenterCompanySize[1] = vCompany.getMeasuredHeight() + new ParamsKiller().transformDpToPx(2);
        // Company menu items close the menu first, then open the radius popup, send a command or
        // open CompanyCenterActivity.
        vCompany.findViewById(R.id.layout_v2_companycenter_pen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windowCompany.dismiss();
                windowPenSetting.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
            }
        });
        vCompany.findViewById(R.id.layout_v2_companycenter_oilclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windowCompany.dismiss();
                // The command text embeds vehiclesPlate; the button whose id reads oilclose sends
                // suffix 14, and the one that reads oilopen sends 15. Before any marker has been
                // selected, vehiclesPlate is null and the string holds the text null.
                sendCMD(new MakeBytes().getCommandBytes("2*2*" + vehiclesPlate + "*14"));
            }
        });
        vCompany.findViewById(R.id.layout_v2_companycenter_oilopen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windowCompany.dismiss();
                sendCMD(new MakeBytes().getCommandBytes("2*2*" + vehiclesPlate + "*15"));
            }
        });
        vCompany.findViewById(R.id.layout_v2_companycenter_alarmswitch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windowCompany.dismiss();
                startActivity(new Intent(context, CompanyCenterActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only when the returned result code equals the request code, for example 240 from
        // the payment screen started with request code 240; the service validity is then fetched
        // again.
        if (requestCode == resultCode) {
            String url = "http://" + DataKey.installServer + "/v1/Install?vehid=" + vehiclesPlate + "&serverTime=0";
            new HttpPost().setRequest(url, new HttpInterface() {
                @Override
                public void requestSuccess(String result) {
                    // A nonzero Flags clears the expired state and restores the buttons; zero
                    // keeps it set and shows the renewal prompt again.
                    valid = JSON.parseObject(result, ValidBean.class);
                    if (valid.Flags != 0) {
                        isInvlidAccount = false;
                    } else {
                        isInvlidAccount = true;
                        showInvalid("您的服务已到期,请您续费!");
                    }
                }

                @Override
                public void requestFail(String describe) {
                }
            });
        }
    }

    /**
     * Click handler for the personal menu; every item closes the menu before acting.
     */
    private class CenterClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            windowPersonnal.dismiss();
            switch (view.getId()) {
                case R.id.layout_v2_personnalcenter_service:
                    // Starts with request code 240, so onActivityResult rechecks validity when the
                    // payment screen returns that code.
                    Intent intent = new Intent(context, PaymentActivity.class);
                    intent.putExtra("id", vehiclesPlate);
                    // Until the service check has answered, the end date is not known.
                    intent.putExtra("date", valid != null ? valid.STime : null);
                    startActivityForResult(intent, 240);
                    break;
                case R.id.layout_v2_personnalcenter_pen:
                    windowPenSetting.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
                    break;
                case R.id.layout_v2_personnalcenter_oilclose:
                    sendCMD(new MakeBytes().getCommandBytes("2*2*" + vehiclesPlate + "*14"));
                    break;
                case R.id.layout_v2_personnalcenter_oilopen:
                    sendCMD(new MakeBytes().getCommandBytes("2*2*" + vehiclesPlate + "*15"));
                    break;
                case R.id.layout_v2_personnalcenter_alarmswitch:
                    startActivity(new Intent(context, CompanyCenterActivity.class));
                    break;
            }
        }
    }

    /**
     * Opens WebActivity with the title as extra "name" and the URL as extra "address".
     */
    public void getJump(String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("name", title);
        intent.putExtra("address", url);
        startActivity(intent);
    }

    @OnClick({R.id.activity_v2_monitor_textview_guider, R.id.activity_v2_monitor_textview_center, R.id.img_street_btn, R.id.img_traffic_btn, R.id.img_maptype_btn, R.id.img_pen_btn, R.id.activity_v2_monitor_textview_pathmnotes, R.id.activity_v2_monitor_textview_alarmnotes})
    public void onCustomClick(View v) {
        // While the service has expired, every button bound here opens the payment screen with
        // payment=1 instead of its own action. valid is non-null in this branch, because
        // isInvlidAccount is set true only after valid has been parsed.
        if (isInvlidAccount) {
            Intent intent = new Intent(context, PaymentActivity.class);
            intent.putExtra("payment", 1);
            intent.putExtra("id", vehiclesPlate);
            intent.putExtra("date", valid.STime);
            startActivityForResult(intent, 240);
        } else {
            switch (v.getId()) {
                case R.id.activity_v2_monitor_textview_guider:
                    // plate stays null until a marker has been selected, so navigation does
                    // nothing before then.
                    if (plate != null) {
                        Intent intentNavi = new Intent(context, BNDemoMainActivity.class);
                        intentNavi.putExtra("plate", plate);
                        startActivity(intentNavi);
                    }
                    break;
                case R.id.activity_v2_monitor_textview_center:
                    // The same readUser test that picks the company data path here picks the
                    // company menu.
                    if (FileTools.readUser(context)) {
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        windowCompany.showAsDropDown(ivSetting);
                    } else {
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        windowPersonnal.showAsDropDown(ivSetting);
                    }
                    break;
                case R.id.img_maptype_btn:
                    // Toggles between normal and satellite map types.
                    if (mBaiduMap.getMapType() == BaiduMap.MAP_TYPE_NORMAL) {
                        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                    } else {
                        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                    }
                    break;
                case R.id.img_traffic_btn:
                    // The view's selected state is the only record of whether the traffic layer is
                    // on.
                    if (v.isSelected()) {
                        mBaiduMap.setTrafficEnabled(false);
                        v.setSelected(false);
                    } else {
                        mBaiduMap.setTrafficEnabled(true);
                        v.setSelected(true);
                    }
                    break;
                case R.id.img_street_btn:
                    if (markers != null) {
                        // Street view receives the current marker's position as
                        // "latitude,longitude", already in the map's converted coordinates.
                        LatLng latLng = markers[currentIndex].getPosition();
                        String position = latLng.latitude + "," + latLng.longitude;
                        Intent intentStreet = new Intent(context, StreetActivity.class);
                        intentStreet.putExtra("street", position);
                        startActivity(intentStreet);
                    }
                    break;
                case R.id.img_pen_btn:
                    // ivPen is selected only after getVehiclePen has found a circle, so a tap on a
                    // selected button deletes the fence and any other tap creates one. Hiding the
                    // button until the reply arrives blocks a second tap.
                    if (ivPen.isSelected()) {
                        setVehiclePen(true);
                    } else {
                        setVehiclePen(false);
                    }
                    ivPen.setVisibility(View.INVISIBLE);
                    break;
                case R.id.activity_v2_monitor_textview_pathmnotes:
                    Intent intentPath = new Intent(context, HistoryActivity.class);
                    intentPath.putExtra("plate", plate);
                    startActivity(intentPath);
                    break;
                case R.id.activity_v2_monitor_textview_alarmnotes:
                    Intent intentAlarm = new Intent(context, CarAlarmActivity.class);
                    intentAlarm.putExtra("plate", plate);
                    startActivity(intentAlarm);
                    break;
            }
        }
    }

    /**
     * 获取电子围栏
     */
    private Map<String, LatLng> mapLatlng;
    /**
     * Kept so that a new request can close the one still pending.
     */
    private HttpPost httpPostSetPen;
    private HttpPost httpPostGetPen;
    @BindView(R.id.img_pen_btn)
    ImageView ivPen;

    @BindView(R.id.activity_v2_monitor_textview_mileage)
    TextView tvMileAge;
    @BindView(R.id.activity_monitor_textview_title)
    TextView tvTitle;

    /**
     * Id whose fence was last queried, on success or failure alike; getVehiclePen returns early
     * for the same id, and setVehiclePen clears it to force a reload.
     */
    private String lastSeachPenID;

    /**
     * Creates a circle of the stored radius around the vehicle's raw position, or deletes it when
     * isClose is true. Either reply leads to getVehiclePen, so the button and the circle on screen
     * follow what the server now holds.
     */
    private void setVehiclePen(boolean isClose) {
        if (httpPostSetPen != null) {
            httpPostSetPen.close();
        }
        String radius = getValuesByKey("PenRadius");
        if (radius == null) {
            radius = "200";
        }
        String url = "http://" + DataKey.installServer + "/v1/Install?vehid=" + vehiclesPlate;
        if (isClose) {
            // Deletion sends only the flag; centre and radius are not needed.
            url += "&deletecircle=1";
        } else {
            LatLng latLng = mapLatlng.get(vehiclesPlate);
            url += "&longitude=" + latLng.longitude + "&latitude=" + latLng.latitude + "&radius=" + radius;
        }
        ivPen.setVisibility(View.INVISIBLE);
        httpPostSetPen = new HttpPost();
        // The plate passed here comes back as id in the callbacks, and getVehiclePen uses it.
        httpPostSetPen.setRequest(url, vehiclesPlate, true, new HttpBuider() {
            @Override
            public void requestSuccess(String result, String id) {
                lastSeachPenID = null;
                getVehiclePen(id);
            }

            @Override
            public void requestFail(String result, String id) {
                // A failure shows the message first, then reloads so the screen matches the server
                // anyway.
                showLoading("操作失败", true);
                lastSeachPenID = null;
                getVehiclePen(id);
            }
        });
    }

    private PenBean penBean;

    /**
     * Asks the server for the vehicle's fence circle and draws it if one is returned, keeping
     * ivPen's selected state in step: selected means a circle is shown.
     */
    private void getVehiclePen(String id) {
        if (httpPostGetPen != null) {
            httpPostGetPen.close();
        }
        // Keeps the text after the first "=": "x=12" gives "12"; with no "=", indexOf returns -1,
        // so "12" stays "12".
        String vehId = id.substring(id.indexOf("=") + 1, id.length());
        // Skips a query for the id already queried, as happens when showInfoWindows reselects the
        // same vehicle on every refresh.
        if (lastSeachPenID != null && lastSeachPenID.equals(vehId)) {
            return;
        }
        ivPen.setVisibility(View.INVISIBLE);
        ivPen.setSelected(false);
        // The old circle comes off before the request, so a circle from the previous vehicle never
        // shows while the reply is pending.
        if (overlayPen != null) {
            overlayPen.remove();
            overlayPen = null;
        }
        String url = "http://" + DataKey.installServer + "/v1/Install?vehid=" + vehId + "&circle=0";
        if (httpPostGetPen != null) {
            httpPostGetPen.close();
        }
        httpPostGetPen = new HttpPost();
        httpPostGetPen.setRequest(url, vehId, new HttpBuider() {
            @Override
            public void requestSuccess(String result, String id) {
                // Success records the id, shows the button as selected (delete on next tap) and
                // draws the circle from the parsed PenBean.
                lastSeachPenID = id;
                ivPen.setVisibility(View.VISIBLE);
                ivPen.setSelected(true);
                penBean = JSON.parseObject(result, PenBean.class);
                // A fill color of 0 is fully transparent, so only the 1 px outline is drawn.
                OverlayOptions ooCircle = new CircleOptions().fillColor(0x0)
                        .center(penBean.getPosition()).stroke(new Stroke(1, Color.parseColor("#bb242b")))
                        .radius(penBean.Radius);
                overlayPen = mBaiduMap.addOverlay(ooCircle);
            }

            @Override
            public void requestFail(String result, String id) {
                // Failure also records the id, so the same vehicle is not queried again, and
                // leaves the button unselected so the next tap creates a fence.
                lastSeachPenID = id;
                ivPen.setVisibility(View.VISIBLE);
                ivPen.setSelected(false);
            }
        });
    }

    /**
     * Toggles the camera between the selected vehicle and the phone; its tag, "car" or "peo",
     * records which one the camera is on.
     */
    private ImageView peo_car;
    /**
     * 定位对象
     */
    public LocationClient mLocationClient = null;
    /**
     * Receives location fixes every 5 s (the scan span set in locationToGps). Fixes with a zero
     * latitude or longitude are skipped; the rest are stored raw in peoLatLng, converted from
     * COMMON into convertLatLng, and used to create the user marker once, then to move it.
     */
    public BDLocationListener myListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(final BDLocation location) {
            if (location == null) {
                return;
            }
            if (location != null) {
                if (location.getLatitude() != 0 && location.getLongitude() != 0) {
                    if (peoLatLng == null) {
                        // Runs only before the first accepted fix, while peoLatLng is still null:
                        // a latitude below 1 triggers the location-permission prompt.
                        if (location.getLatitude() < 1) {
                            showInvalid("请开启应用的定位权限");
                        }
                    }
                    peoLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    CoordinateConverter converter = new CoordinateConverter();
                    converter.coord(peoLatLng);
                    converter.from(CoordinateConverter.CoordType.COMMON);
                    convertLatLng = converter.convert();
                    if (peoMarker == null) {
                        // Filled lazily here in case slot 4 is still empty.
                        if (bitmapDescriptor[4] == null) {
                            bitmapDescriptor[4] = BitmapDescriptorFactory.fromResource(R.drawable.ic_blue_1);
                        }
                        overlayOptions_marker = new MarkerOptions().position(convertLatLng)
                                .icon(bitmapDescriptor[4]).anchor(0.5f, 0.5f);
                        peoMarker = (Marker) mBaiduMap.addOverlay(overlayOptions_marker);
                        // The "location" title lets the marker click listener ignore this marker.
                        peoMarker.setTitle("location");
                    }
                    peoMarker.setPosition(convertLatLng);
                }
            }
        }

    };

    private Marker peoMarker = null;
    private LatLng peoLatLng = null;
    private LatLng vehicleLatLng = null;
    private LatLng convertLatLng = null;


    /**
     * Starts periodic high-accuracy location with address lookup every 5000 ms; onPause stops it
     * and onRestart starts it again.
     */
    private void locationToGps() {
        mLocationClient = new LocationClient(context);
        mLocationClient.registerLocationListener(myListener); //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setScanSpan(5000);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * Defers view setup by 500 ms on a plain thread, then posts to myViewHandler, which was
     * created on the main thread with the activity, so initView runs on the UI thread. isOK lets
     * the message be sent only once.
     */
    private void delayView() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isOK) {
                    myViewHandler.sendEmptyMessage(0);
                    isOK = false;
                }
            }
        }).start();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts the updates that onPause stopped.
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isOK becomes false only after the delayed setup has run, so mMapView exists whenever
        // this call is made.
        if (!isOK)
            mMapView.onResume();
    }

    /**
     * 初始化视图组建
     */
    @SuppressWarnings("deprecation")
    private void initView() {
        // Geocoder results arrive in this activity's onGetGeoCodeResult and
        // onGetReverseGeoCodeResult.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        application = (TSApplication) getApplication();
        // All four car icons are scaled to 20 dp wide before being wrapped as descriptors.
        int iconWidth = new ParamsKiller().transformDpToPx(20);
        Bitmap bitOnline = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_green);
        bitmapDescriptor[0] = BitmapDescriptorFactory.fromBitmap(BaseTool.resizeBitmap(bitOnline, iconWidth));

        Bitmap bitOffline = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_gray);
        bitmapDescriptor[1] = BitmapDescriptorFactory.fromBitmap(BaseTool.resizeBitmap(bitOffline, iconWidth));

        Bitmap bitAlarm = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_red);
        bitmapDescriptor[2] = BitmapDescriptorFactory.fromBitmap(BaseTool.resizeBitmap(bitAlarm, iconWidth));

        Bitmap bitPark = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_stop);
        bitmapDescriptor[3] = BitmapDescriptorFactory.fromBitmap(BaseTool.resizeBitmap(bitPark, iconWidth));

        bitmapDescriptor[4] = BitmapDescriptorFactory.fromResource(R.drawable.ic_blue_1);


        /**
         * 初始化infowindwos资源
         */
        viewInfo = LayoutInflater.from(this).inflate(
                R.layout.layout_infowindow, null);
        // The bubble view is inflated once and reused for every InfoWindow.
        infoTextView = (TextView) viewInfo
                .findViewById(R.id.layout_infowindow_textview_content);
        infoTextViewTitle = (TextView) viewInfo
                .findViewById(R.id.layout_infowindow_textview_title);

        imageViewBack = (ImageView) findViewById(R.id.activity_monitor_imageview_back);
        imageViewBack.setOnClickListener(this);

        // 切换车辆
        textViewSelect = (TextView) findViewById(R.id.activity_history_textview_select);
        textViewSelect.setOnClickListener(this);

        // 上一条 、下一条
        imageViewLeft = (ImageView) findViewById(R.id.activity_monitor_imageview_left);
        imageViewLeft.setOnClickListener(this);

        // 上一条 、下一条
        imageViewRight = (ImageView) findViewById(R.id.activity_monitor_imageview_right);
        imageViewRight.setOnClickListener(this);

        // 刷新按钮
        refresh = (ImageView) findViewById(R.id.activity_monitor_image_refresh);
        refresh.setOnClickListener(this);

        // 当前位置
        peo_car = (ImageView) findViewById(R.id.img_peo_car);
        peo_car.setOnClickListener(this);

        // 获取地图
        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.showZoomControls(true);

        // 获取地图manager
        mBaiduMap = mMapView.getMap();

        mUiSettings = mBaiduMap.getUiSettings();

        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setOverlookingGesturesEnabled(false);


        //设置地图Cli监听
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });

        // 定位
        mBaiduMap.setMyLocationEnabled(true);

        // 设置标注点击事件
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            // Only vehicle markers open the bubble; the user's own marker is titled "location" and
            // is skipped. Returning true consumes the tap.
            public boolean onMarkerClick(Marker marker) {
                if (marker.getTitle() != null) {
                    if (!marker.getTitle().equals("location")) {
                        showInfoWindows(marker);
                    }
                }
                return true;
            }

        });
        // Location updates start last, after the map exists, so myListener can add its marker.
        locationToGps();
    }

    /**
     * 初始化
     */
    private void init() {
        // Reads the application's vehicle map; only 1 to 29 vehicles are fetched and shown with
        // the previous/next arrows. Null, empty or 30+ shows the selection text instead, in red
        // when there are 30 or more.
        selectVehicles = application.allPlate;
        vehiclePosition = new ArrayList<CarLatBean>();
        if (selectVehicles != null
                && (0) < selectVehicles.size()
                && selectVehicles.size() < 30) {

            imageViewLeft.setVisibility(View.VISIBLE);
            imageViewRight.setVisibility(View.VISIBLE);

            Iterator<String> keys = selectVehicles.keySet().iterator();
            StringBuilder builder = new StringBuilder();
            while (keys.hasNext()) {
                String key = keys.next();
                // Builds a comma list from the map's values with a trailing comma: values "11" and
                // "12" give "11,12,".
                builder.append(selectVehicles.get(key) + ",");
            }
            vehicles = builder.toString();
            // 获取数据
            if (vehicles.length() > 1) {
                getVehicleDetail(vehicles);
            }
        } else {
            textViewSelect.setVisibility(View.VISIBLE);
            if (selectVehicles != null && selectVehicles.size() > 29) {
                textViewSelect.setTextColor(Color.RED);
            }
        }
    }

    /**
     * 普通用户
     */
    private void initProson() {
        // The list may already exist from an earlier run; it is created only if null.
        if (vehiclePosition == null) {
            vehiclePosition = new ArrayList<CarLatBean>();
        }
        getVehicleDetailProson();
    }

    /**
     * 展示气泡
     *
     * @param marker
     */

    private void showInfoWindows(Marker marker) {
        // The -30 y offset lifts the bubble above the marker's anchor point.
        infoWindow = new InfoWindow(viewInfo, marker.getPosition(), -30);
        if (markers != null)
            for (int i = 0; i < markers.length; i++) {
                // Locates the chosen marker by title, making it the current one, then shows the
                // distance and loads its fence.
                if (marker.getTitle().equals(markers[i].getTitle())) {
                    currentIndex = i;
                    if (peoLatLng != null) {
                        tvMileAge.setVisibility(View.VISIBLE);
                        // "#.00" always prints two decimals and drops a leading zero: 1234.5 gives
                        // "1234.50" and 0.5 gives ".50".
                        DecimalFormat format = new DecimalFormat("#.00");
                        CoordinateConverter converter = new CoordinateConverter();
                        converter.from(CoordinateConverter.CoordType.COMMON);
                        converter.coord(peoLatLng);
                        // Distance runs from the converted user position to the converted marker
                        // position.
                        double distance = DistanceUtil.getDistance(convertLatLng, markers[currentIndex].getPosition());
                        tvMileAge.setText("距离:" + format.format(distance) + "米");
                    } else {
                        tvMileAge.setVisibility(View.INVISIBLE);
                    }
                    getVehiclePen(vehiclePosition.get(currentIndex).getId());
                }
            }

        // Title "id:plate" sets both fields that the commands and the other screens read.
        String[] titleParts = marker.getTitle().split(":");
        vehiclesPlate = titleParts[0];
        plate = titleParts[1];
        infoTextView.setText("");
        infoTextView.setVisibility(View.GONE);
        infoTextViewTitle.setText("车牌:" + titleParts[1]);
        // Tapping the bubble loads the real-time details and keeps them refreshing through
        // iswindowOpen.
        viewInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getVehicleRealTime();
                iswindowOpen = true;
            }
        });
        mBaiduMap.showInfoWindow(infoWindow);
        // Runs once per activity, and only when readUser returns false; an expired result (Flags
        // 0) switches the guarded buttons over to the payment screen.
        if (isFistCheckValid) {
            if (!FileTools.readUser(context)) {
                isFistCheckValid = false;
                String url = "http://" + DataKey.installServer + "/v1/Install?vehid=" + vehiclesPlate + "&serverTime=0";
                new HttpPost().setRequest(url, new HttpInterface() {
                    @Override
                    public void requestSuccess(String result) {
                        valid = JSON.parseObject(result, ValidBean.class);
                        if (valid.Flags == 0) {
                            isInvlidAccount = true;
                            showInvalid("您的服务已到期,请您续费!");
                        }
                    }

                    @Override
                    public void requestFail(String describe) {
                    }
                });
            }
        }
    }

    /**
     * 刷新overlay
     */
    @SuppressLint("NewApi")
    public void initOverlay() {
        // Redraws the whole map from vehiclePosition. Any exception is logged and swallowed, so a
        // bad record stops the redraw without crashing the refresh.
        try {
            int count = vehiclePosition.size();
            // clear() removes every overlay, including the fence circle and the user's marker,
            // which is why both are added again below.
            mBaiduMap.clear();
            if (overlayPen != null) {
                OverlayOptions ooCircle = new CircleOptions().fillColor(0x0)
                        .center(penBean.getPosition()).stroke(new Stroke(1, Color.parseColor("#bb242b")))
                        .radius(penBean.Radius);
                // Redrawing an existing fence also zooms to level 16.
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16));
                overlayPen = mBaiduMap.addOverlay(ooCircle);
            }

            markers = null;
            markers = new Marker[count];
            if (mapLatlng == null) {
                mapLatlng = new HashMap<>();
            }
            for (int i = 0; i < count; i++) {
                String lg = vehiclePosition.get(i).getLongitude();
                String lat = vehiclePosition.get(i).getLatitude();
                // Value and marker are read by cutting after "=" and dropping the last character:
                // "k=116.4;" yields "116.4". The latitude is cut at the same position found in the
                // longitude string.
                int flag = lg.indexOf("=");
                Double lonDouble = Double.parseDouble(lg.substring(
                        flag + 1, lg.length() - 1));
                Double latDouble = Double.parseDouble(lat.substring(
                        flag + 1, lat.length() - 1));

                LatLng latLngs = new LatLng(latDouble, lonDouble);
                // Stored raw, before conversion, for setVehiclePen's fence centre.
                mapLatlng.put(vehiclePosition.get(i).getVehicleId(), latLngs);
                converter = new CoordinateConverter();
                converter.from(CoordinateConverter.CoordType.COMMON);
                converter.coord(latLngs);
                latLngs = converter.convert();
                String state = vehiclePosition.get(i)
                        .getOnLine();
                // The direction digits become the rotation 360 minus heading: heading 90 gives
                // rotate(270), and 0 gives 360.
                float direction = Integer.valueOf(vehiclePosition.get(i)
                        .getDirection());

                // The first matching text wins: 行驶, then 故障或报警, then 停车; anything else gets the
                // gray icon.
                if (state.contains("行驶")) {
                    overlayOptions_marker = new MarkerOptions()
                            .position(latLngs).icon(bitmapDescriptor[0])
                            .anchor(0.5f, 0.5f).rotate(360 - direction);
                } else if (state.contains("故障或报警")) {
                    overlayOptions_marker = new MarkerOptions()
                            .position(latLngs).icon(bitmapDescriptor[2])
                            .anchor(0.5f, 0.5f).rotate(360 - direction);
                } else if (state.contains("停车")) {
                    overlayOptions_marker = new MarkerOptions().position(latLngs)
                            .icon(bitmapDescriptor[3]).anchor(0.5f, 0.5f)
                            .rotate(360 - direction);
                } else {
                    overlayOptions_marker = new MarkerOptions().position(latLngs)
                            .icon(bitmapDescriptor[1]).anchor(0.5f, 0.5f)
                            .rotate(360 - direction);
                }

                markers[i] = (Marker) mBaiduMap.addOverlay(overlayOptions_marker);
                // On the company path the id is cut after its first "=", on the personal path it
                // is used whole; showInfoWindows and getVehiclePen rely on the "id:plate" layout.
                if (FileTools.readUser(context)) {
                    markers[i].setTitle(vehiclePosition.get(i).getId().split("=")[1] + ":" + vehiclePosition.get(i).getCarNumber());
                } else {
                    markers[i].setTitle(vehiclePosition.get(i).getId() + ":" + vehiclePosition.get(i).getCarNumber());
                }
            }
            // Reselects the current vehicle so the bubble and distance follow each refresh.
            showInfoWindows(markers[currentIndex]);
            lag = markers[currentIndex].getPosition();
            if (iswindowOpen)
                getVehicleRealTime();

            // The camera follows the vehicle only while the toggle is unset or on "car"; once the
            // user has switched to "peo", refreshes leave the camera alone.
            Object tag = peo_car.getTag();
            if (tag == null || tag.equals("car")) {
                peo_car.setTag("car");
                peo_car.setImageResource(R.drawable.lc_car);
                MapStatusUpdate update;
                // Only the first refresh zooms, to level 12; later ones just pan, keeping the
                // user's zoom.
                if (isFirst == 0) {
                    update = MapStatusUpdateFactory.newLatLngZoom(lag, 12);
                    isFirst++;
                } else {
                    update = MapStatusUpdateFactory.newLatLng(lag);
                }
                mBaiduMap.animateMapStatus(update);
            }

            if (peoMarker != null) {
                peoMarker.remove();
            }
            // Before the first location fix there is no position for the user's marker.
            if (convertLatLng != null) {
                overlayOptions_marker = new MarkerOptions().position(convertLatLng)
                        .icon(bitmapDescriptor[4]).anchor(0.5f, 0.5f);
                peoMarker = (Marker) mBaiduMap.addOverlay(overlayOptions_marker);
                peoMarker.setTitle("location");
            }
            // Stops the spinner that the refresh button started.
            refresh.clearAnimation();
        } catch (Exception e) {
            LogSwitch.e("Monitoy", "initOverly", "", e);
        }
    }

    /**
     * Pans to the position without changing zoom.
     */
    private void latCar(LatLng lag) {
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(lag));
    }

    /**
     * Opens a socket just for one command: it logs in on the flag-0 callback and sends the given
     * bytes on the first flag-32 callback, whatever its body, then closes. No socket is opened
     * without a CenterTCP address.
     */
    private void sendCMD(final byte[] bytes) {
        String center = null;
        try {
            // Any failure reading the address leaves center null.
            center = application.objectUser.getString("CenterTCP");
        } catch (Exception e1) {
        }
        if (center != null) {
            if (socketCMD != null) {
                socketCMD.close();
            }
            socketCMD = new SocketTCP(center, new SocketResult() {

                @Override
                public void result(int flag, byte[] cmdResult) {
                    byte[] loginBytes;
                    switch (flag) {
                        case 0:
                            if (FileTools.readUser(context)) {
                                loginBytes = new MakeBytes(application)
                                        .loginCenterCompany();
                            } else {
                                loginBytes = new MakeBytes(application).loginCenterProson(FileTools.readUserCar(context));
                            }
                            socketCMD.sendMsg(loginBytes);
                            break;
                        case 32:
                            socketCMD.sendCMD(bytes);
                            socketCMD.close();
                            showLoading("指令已下发!", true);
                            break;
                    }
                }
            });
        }
    }

    /**
     * 公司登陆请求车辆信息并登陆
     *
     * @param vehicles
     */
    private void getVehicleDetail(final String vehicles) {
        String center = null;
        try {
            center = application.objectUser.getString("CenterTCP");
        } catch (Exception e1) {
        }
        if (socketTCP != null) {
            // Only one list fetch is open at a time; a refresh closes the previous socket.
            socketTCP.close();
        }
        socketTCP = new SocketTCP(center, new SocketResult() {

            @Override
            public void result(int flag, byte[] packet) {
                try {
                    byte[] loginBytes;
                    byte[] msg;
                    switch (flag) {
                        case 0:
                            if (FileTools.readUser(context)) {
                                loginBytes = new MakeBytes(application)
                                        .loginCenterCompany();
                            } else {
                                loginBytes = new MakeBytes(application).loginCenterProson(FileTools.readUserCar(context));
                            }
                            socketTCP.sendMsg(loginBytes);
                            break;
                        case 32:
                            msg = new MakeBytes(application).getMsg(packet);
                            String str = new String(msg);
                            byte[] bytes;
                            // Reply "1" triggers the detail request, "0" is ignored, and any other
                            // body is taken as the vehicle array, decoded as GBK.
                            if (str.equals("1")) {
                                if (FileTools.readUser(context)) {
                                    bytes = new MakeBytes(application)
                                            .getVehicleDetail(vehicles);
                                } else {
                                    String CarID = FileTools.readID(context);
                                    bytes = new MakeBytes(application).getVehicleDetail(CarID);
                                }
                                socketTCP.sendMsg(bytes);
                            } else if (!str.equals("0")) {
                                try {
                                    String JsonString = new String(msg, "GBK");
                                    JSONArray array = new JSONArray(JsonString);
                                    // Keys and array entries are paired by position, up to the
                                    // shorter of the two. The keys come from the same map init
                                    // iterated to build the request list, so the order matches
                                    // while the map is unchanged.
                                    Iterator<String> its = selectVehicles.keySet()
                                            .iterator();
                                    int index = 0;
                                    if (vehiclePosition != null) {
                                        vehiclePosition.clear();
                                    }
                                    while (its.hasNext() && index < array.length()) {
                                        String key = its.next();
                                        JSONObject object = array.getJSONObject(index);
                                        CarLatBean bean = new CarLatBean();
                                        bean.setCarNumber(key);
                                        bean.setId(object.getString("0"));
                                        bean.setLongitude(object.getString("1"));
                                        bean.setLatitude(object.getString("2"));
                                        // Strips every character except digits and dots from the
                                        // direction: "90°" becomes "90".
                                        Pattern pattern = Pattern.compile("[^0-9.]");
                                        Matcher m = pattern.matcher(object.getString("3"));
                                        bean.setDirection(m.replaceAll("").trim());
                                        bean.setOnLine(object.getString("4"));
                                        vehiclePosition.add(bean);
                                        index++;
                                    }
                                    socketTCP.close();
                                    initOverlay();
                                } catch (Exception e) {
                                    // Even after a parse failure the map is redrawn from whatever
                                    // the list holds.
                                    initOverlay();
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 普通用户登录并显示车辆
     */
    private void getVehicleDetailProson() {
        // Personal list fetch for the single stored vehicle: logs in with the stored plate,
        // requests real-time data for the stored id on reply "1", and parses only the first array
        // element.
        String center = null;
        try {
            center = application.objectUser.getString("CenterTCP");
        } catch (Exception e1) {
        }
        if (socketTCP != null) {
            socketTCP.close();
        }
        socketTCP = new SocketTCP(center, new SocketResult() {

            @Override
            public void result(int flag, byte[] packet) {
                try {
                    byte[] loginBytes;
                    byte[] msg;
                    switch (flag) {
                        case 0:
                            String plateNo = FileTools.readUserCar(context);
                            loginBytes = new MakeBytes(application).loginCenterProson(plateNo);
                            // The hex string is computed and discarded.
                            new FormaterByte().toHexString(loginBytes);
                            socketTCP.sendMsg(loginBytes);
                            break;
                        case 32:
                            msg = new MakeBytes(application).getMsg(packet);
                            String str = new String(msg);
                            byte[] bytes;
                            if (str.equals("1")) {
                                bytes = new MakeBytes(application)
                                        .getVehicleDetailRealTimep(FileTools.readID(context));
                                socketTCP.sendMsg(bytes);
                                new FormaterByte().toHexString(bytes);
                            } else if (!str.equals("0")) {
                                try {
                                    if (vehiclePosition != null) {
                                        if (vehiclePosition.size() > 0) {
                                            vehiclePosition.clear();
                                        }
                                    }
                                    String JsonString = new String(msg, "GBK");
                                    JSONArray array = new JSONArray(JsonString);
                                    JSONObject object = array.getJSONObject(0);
                                    bean = new CarLatBean();
                                    bean.setCarNumber(FileTools.readUserCar(context));
                                    bean.setId(FileTools.readID(context));
                                    bean.setLatitude(object.getString("2"));
                                    bean.setLongitude(object.getString("1"));
                                    Pattern pattern = Pattern.compile("[^0-9.]");
                                    Matcher m = pattern.matcher(object.getString("3"));
                                    bean.setDirection(m.replaceAll("").trim());
                                    bean.setOnLine(object.getString("4"));
                                    vehiclePosition.add(bean);
                                    socketTCP.close();
                                    initOverlay();
                                } catch (Exception e) {
                                    // On a parse failure the socket is closed and the spinner
                                    // stops, and the map keeps its old markers.
                                    socketTCP.close();
                                    refresh.clearAnimation();
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Fetches full details for vehiclesPlate over its own socket and hands the JSON to paresJson;
     * the bubble tap and initOverlay both call it while iswindowOpen is set.
     */
    private void getVehicleRealTime() {
        String center = null;
        try {
            center = application.objectUser.getString("CenterTCP");
        } catch (Exception e1) {
        }
        if (socketTCPRealTime != null) {
            socketTCPRealTime.close();
        }
        socketTCPRealTime = new SocketTCP(center, new SocketResult() {

            @Override
            public void result(int flag, byte[] packet) {
                try {
                    byte[] bytes;
                    String str;
                    byte[] msg;
                    byte[] loginBytes;

                    switch (flag) {
                        case 0:
                            if (FileTools.readUser(context)) {
                                loginBytes = new MakeBytes(application)
                                        .loginCenterCompany();
                            } else {
                                loginBytes = new MakeBytes(application)
                                        .loginCenterProson(FileTools
                                                .readUserCar(context));
                            }
                            socketTCPRealTime.sendMsg(loginBytes);
                            break;
                        case 32:
                            msg = new MakeBytes(application).getMsg(packet);
                            // The reply is decoded as GBK before the "1" test, unlike the list
                            // fetches, which test with the default charset.
                            str = new String(msg, "GBK");
                            if (str.equals("1")) {
                                bytes = new MakeBytes(application).getVehicleDetailRealTime(vehiclesPlate);
                                socketTCPRealTime.sendMsg(bytes);
                            } else if (!str.equals("0")) {
                                try {
                                    // The socket is closed before parsing, since one detail reply
                                    // is all this fetch needs.
                                    socketTCPRealTime.close();
                                    String JsonString = new String(msg, "GBK");
                                    paresJson(JsonString);
                                } catch (Exception e) {
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Builds the bubble text from the Basic, State and Alarm objects, then converts the position
     * and starts a reverse geocode, whose address is appended later in onGetReverseGeoCodeResult.
     * A JSONException stops the text part early, but what was built so far is still shown.
     */
    private void paresJson(String json) {
        StringBuffer buffer = new StringBuffer();
        JSONObject jsonObject;
        String lat = "";
        String lg = "";
        try {
            jsonObject = new JSONObject(json);
            JSONObject jBasic = jsonObject.getJSONObject("Basic");
            String str;
            if (!jBasic.isNull("1")) {
                str = jBasic.getString("1");
                // Same cut as in initOverlay: after the first "=", dropping the last character.
                lg = str.substring(str.indexOf("=") + 1, str.length() - 1);
            }
            if (!jBasic.isNull("2")) {
                str = jBasic.getString("2");
                lat = str.substring(str.indexOf("=") + 1, str.length() - 1);
            }
            if (!jBasic.isNull("3"))
                buffer.append(jBasic.getString("3") + "\n");
            if (!jBasic.isNull("4"))
                buffer.append(jBasic.getString("4") + "\n");
            if (!jBasic.isNull("5"))
                buffer.append(jBasic.getString("5") + "\n");
            if (!jBasic.isNull("7"))
                buffer.append(getTime(jBasic.getString("7")) + "\n");
            if (!jBasic.isNull("9"))
                buffer.append(jBasic.getString("9") + "\n");
            if (!jBasic.isNull("10")) {
                // Brackets are removed from key 10's text.
                buffer.append(jBasic.getString("10").replace("[", "").replace("]", "") + "\n");
            }
            JSONObject jState = jsonObject.getJSONObject("State");
            if (!jState.isNull("1"))
                buffer.append(jState.getString("1") + "\n");
            if (!jState.isNull("2"))
                buffer.append(jState.getString("2") + "\n");
            // Alarms are numbered in the order found: if only keys 3 and 61 are present, they
            // appear as entries 1 and 2; with none, a single fault_or_alarm line with the is_null
            // text is shown.
            int count = 0;
            JSONObject jAlarm = jsonObject.getJSONObject("Alarm");
            if (!jAlarm.isNull("1")) {
                count++;
                buffer.append(context.getString(R.string.fault_or_alarm) + count + " :" + jAlarm.getString("1") + "\n");
            }
            if (!jAlarm.isNull("3")) {
                count++;
                buffer.append(context.getString(R.string.fault_or_alarm) + count + " :" + jAlarm.getString("3") + "\n");
            }
            if (!jAlarm.isNull("7")) {
                count++;
                buffer.append(context.getString(R.string.fault_or_alarm) + count + " :" + jAlarm.getString("7") + "\n");
            }
            if (!jAlarm.isNull("9")) {
                count++;
                buffer.append(context.getString(R.string.fault_or_alarm) + count + " :" + jAlarm.getString("9") + "\n");
            }
            if (!jAlarm.isNull("10")) {
                count++;
                buffer.append(context.getString(R.string.fault_or_alarm) + count + " :" + jAlarm.getString("10") + "\n");
            }
            if (!jAlarm.isNull("35")) {
                count++;
                buffer.append(context.getString(R.string.fault_or_alarm) + count + " :" + jAlarm.getString("35") + "\n");
            }
            if (!jAlarm.isNull("61")) {
                count++;
                buffer.append(context.getString(R.string.fault_or_alarm) + count + " :" + jAlarm.getString("61") + "\n");
            }
            if (count == 0) {
                buffer.append(context.getString(R.string.fault_or_alarm) + ":" + context.getString(R.string.is_null) + "\n");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Renames two labels in the final text: 分段限速报警 becomes 进圆形区域报警, and 中途返回检测 becomes
        // 出圆形区域报警.
        String buffer_s = buffer.toString().replace("分段限速报警", "进圆形区域报警").replace("中途返回检测", "出圆形区域报警");
        // Every "=" becomes ":", and the all-zero time text is replaced by dashes.
        buffer_s = buffer_s.replaceAll("=", ":").replace("0-00-00 00:00:00", "— — —  —：—：— ");
        buffer_s = buffer_s.replaceAll("GPS", context.getString(R.string.system_time));
        infoTextViewTitle.setText("车牌:" + plate);
        infoTextView.setText(buffer_s);
        infoTextView.setVisibility(View.VISIBLE);
        // 发送地址转换
        lag = new LatLng(Double.parseDouble(lat), Double.parseDouble(lg));
        converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);
        converter.coord(lag);
        lag = converter.convert();
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(lag));
    }

    /**
     * Splits "label=value" and returns "label:value". A value longer than 19 characters is cut to
     * the text between its first "[" and the following "]", so "t=x[inner]yyyyyyyyyyyyyyy" gives
     * "t:inner".
     */
    private String getTime(String str) {
        String time = "";
        String times[] = str.split("=");
        if (times[1].length() > "0000-00-00 00:00:00".length()) {
            try {
                time = times[1].split("\\[")[1].split("\\]")[0];
            } catch (Exception e) {
            }
        } else {
            time = times[1];
        }
        try {
            time = times[0] + ":" + time;
        } catch (Exception e) {
            time = times[0] + ":0000-00-00 00:00:00";
        }
        return time;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_monitor_imageview_back:
                // When readUser is false, back also stops push and opens LoginActivity with the
                // "Activity" extra; both paths finish this screen.
                if (!FileTools.readUser(context)) {
                    JPushInterface.stopPush(getApplicationContext());
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("Activity", true);
                    startActivity(intent);
                }
                finish();
                break;
            default:
                // The back button stays usable while the service has expired; every other view
                // routed here goes to payment.
                if (isInvlidAccount && valid != null) {
                    Intent intent = new Intent(context, PaymentActivity.class);
                    intent.putExtra("payment", 1);
                    intent.putExtra("date", valid.STime);
                    intent.putExtra("id", vehiclesPlate);
                    startActivityForResult(intent, 240);
                } else {
                    switch (v.getId()) {
                        case R.id.activity_history_textview_select:
                            // Picking a vehicle finishes this screen; the selection screen starts
                            // the next one.
                            startActivity(new Intent(ZHMonitorActivity.this, VehiclesActivity.class));
                            finish();
                            break;
                        case R.id.activity_monitor_image_refresh:
                            // Only acts when ClickFilter.filter() returns false, which keeps rapid
                            // taps from spawning sockets; the spin runs until initOverlay or a
                            // failed parse clears it.
                            if (!ClickFilter.filter()) {
                                anim = AnimationUtils.loadAnimation(context, R.anim.dialog_anim);
                                lir = new LinearInterpolator();
                                anim.setInterpolator(lir);
                                refresh.startAnimation(anim);

                                // 刷新数据
                                if (FileTools.readUser(context) && vehicles != null && vehicles.length() > 0) {
                                    getVehicleDetail(vehicles);
                                } else {
                                    getVehicleDetailProson();
                                }
                            }
                            break;
                        case R.id.activity_monitor_imageview_left:// 上一条
                            try {
                                if (markers != null && markers.length >= 1) {
                                    currentIndex--;
                                    // Steps back with wraparound: with 3 markers and currentIndex
                                    // 0, the index becomes -1, then (3 + -1) % 3 = 2.
                                    currentIndex = (markers.length + currentIndex)
                                            % markers.length;
                                    latCar(markers[currentIndex].getPosition());
                                    showInfoWindows(markers[currentIndex]);
                                    // Manual stepping closes the live details, so refreshes stop
                                    // refetching them.
                                    iswindowOpen = false;
                                    getVehiclePen(vehiclePosition.get(currentIndex).getId());
                                    if (peoLatLng != null) {
                                        tvMileAge.setVisibility(View.VISIBLE);
                                        DecimalFormat format = new DecimalFormat("#.00");
                                        CoordinateConverter converter = new CoordinateConverter();
                                        converter.from(CoordinateConverter.CoordType.COMMON);
                                        converter.coord(peoLatLng);
                                        double distance = DistanceUtil.getDistance(convertLatLng, markers[currentIndex].getPosition());
                                        tvMileAge.setText("距离:" + format.format(distance) + "米");
                                    } else {
                                        tvMileAge.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } catch (Exception e) {
                            }

                            break;
                        case R.id.activity_monitor_imageview_right:// 下一条
                            try {
                                if (markers != null && markers.length >= 1) {
                                    currentIndex++;
                                    // Steps forward with wraparound: with 3 markers, index 2
                                    // becomes 3 % 3 = 0.
                                    currentIndex %= markers.length;
                                    latCar(markers[currentIndex].getPosition());
                                    showInfoWindows(markers[currentIndex]);
                                    iswindowOpen = false;
                                    getVehiclePen(vehiclePosition.get(currentIndex).getId());
                                    if (peoLatLng != null) {
                                        tvMileAge.setVisibility(View.VISIBLE);
                                        DecimalFormat format = new DecimalFormat("#.00");
                                        CoordinateConverter converter = new CoordinateConverter();
                                        converter.from(CoordinateConverter.CoordType.COMMON);
                                        converter.coord(peoLatLng);
                                        double distance = DistanceUtil.getDistance(convertLatLng, markers[currentIndex].getPosition());
                                        tvMileAge.setText("距离:" + format.format(distance) + "米");
                                    } else {
                                        tvMileAge.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } catch (Exception e) {
                            }


                            break;
                        case R.id.img_peo_car:
                            // With tag "car", a tap re-adds the user marker, pans to it and
                            // switches the tag to "peo" (or asks to wait when there is no fix
                            // yet); with "peo", it pans back to the current vehicle. With no tag
                            // yet, it pans to the user without setting a tag.
                            Object tag = peo_car.getTag();
                            if (tag != null) {
                                if (tag.equals("car")) {
                                    if (peoLatLng != null) {
                                        if (peoMarker != null) {
                                            peoMarker.remove();
                                        }
                                        overlayOptions_marker = new MarkerOptions().position(convertLatLng)
                                                .icon(bitmapDescriptor[4]).anchor(0.5f, 0.5f);
                                        peoMarker = (Marker) mBaiduMap.addOverlay(overlayOptions_marker);
                                        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(convertLatLng);
                                        peoMarker.setTitle("location");
                                        mBaiduMap.animateMapStatus(update);
                                        peo_car.setTag("peo");
                                        peo_car.setImageResource(R.drawable.lc_car);
                                    } else {
                                        showLoading("正在定位,请稍后", true);
                                    }
                                } else {
                                    if (tag.equals("peo")) {
                                        lag = markers[currentIndex].getPosition();
                                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(lag));
                                        peo_car.setTag("car");
                                        peo_car.setImageResource(R.drawable.lc_people);
                                    }
                                }
                            } else {
                                if (peoLatLng != null) {
                                    if (peoMarker != null) {
                                        peoMarker.remove();
                                    }
                                    overlayOptions_marker = new MarkerOptions().position(convertLatLng)
                                            .icon(bitmapDescriptor[4]).anchor(0.5f, 0.5f);
                                    peoMarker = (Marker) mBaiduMap.addOverlay(overlayOptions_marker);
                                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(convertLatLng));
                                    peoMarker.setTitle("location");
                                    peo_car.setImageResource(R.drawable.lc_car);
                                }
                            }
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Runs on the main thread once, after delayView's pause: builds the views, starts the data
     * path chosen by readUser, binds AlarmService if this path is not yet bound, then starts the
     * refresh loop.
     */
    private Handler myViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 初始化视图
            initView();
            if (FileTools.readUser(context)) {
                init();
                if (!isBindConpanyService) {
                    Intent intent = new Intent(context, AlarmService.class);
                    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    isBindConpanyService = true;
                }
            } else {
                initProson();
                if (!isBindPersonalService) {
                    Intent intent = new Intent(context, AlarmService.class);
                    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    isBindPersonalService = true;
                }
            }
            // 刷新
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sleeps 10 s, then checks again before posting, so no refresh is posted after
                    // onDestroy clears the flag during the sleep.
                    while (isRefresh) {
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (isRefresh) {
                            refishHandler.sendEmptyMessage(0);
                        }
                    }
                }
            }).start();
        }
    };
    /**
     * Each tick repeats the same company/personal choice the refresh button makes.
     */
    private Handler refishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (FileTools.readUser(context) && vehicles != null && vehicles.length() > 0) {
                getVehicleDetail(vehicles);
            } else {
                getVehicleDetailProson();
            }
        }
    };

    @Override
    protected void onPause() {
        // The map view is paused only on a fresh start, when no saved state was passed to
        // onCreate.
        if (saveBundle == null) {
            if (mMapView != null)
                mMapView.onPause();
        }
        if (mLocationClient != null) {
            // Location updates stop while the screen is hidden; onRestart resumes them.
            mLocationClient.stop();
        }
        super.onPause();
    }

    /**
     * Set from a validity reply with Flags 0; while true, the guarded buttons open the payment
     * screen.
     */
    private boolean isInvlidAccount = false;
    /**
     * Last validity reply; its STime goes to the payment screen as "date".
     */
    private ValidBean valid;
    /**
     * Limits the automatic validity check in showInfoWindows to the first selection.
     */
    private boolean isFistCheckValid = true;

    @Override
    protected void onDestroy() {
        // Company and personal users alike: the next monitor binds the service again.
        try {
            // unbindService throws when nothing was bound; the catch keeps teardown going.
            unbindService(serviceConnection);
            isBindConpanyService = false;
            isBindPersonalService = false;
        } catch (Exception e) {
        }
        // The map is shut down only if initView ever ran.
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
            mBaiduMap.clear();
            mMapView.onDestroy();
        }
        mMapView = null;
        mBaiduMap = null;
        isOK = false;
        // Ends the refresh loop after its current sleep.
        isRefresh = false;
        markers = null;

        if (mSearch != null) {
            mSearch.destroy();
        }
        mSearch = null;

        viewInfo = null;
        bitmapDescriptor = null;
        selectVehicles = null;
        vehiclePosition = null;
        converter = null;
        bean = null;
        lag = null;

        anim = null;
        lir = null;
        saveBundle = null;
        plate = null;

        vehicles = null;
        vehiclesPlate = null;
        infoWindow = null;
        super.onDestroy();
    }

    /**
     * Hooks required by BaseActivity; setup here happens in initView, init and initProson instead.
     */
    @Override
    protected void initWidget() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When readUser is false, back sends the task to the background instead of closing.
        // Otherwise it is ignored (returns false) until the views exist, and after that it
        // finishes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!FileTools.readUser(context)) {
                return moveTaskToBack(true);
            }
            if (isOK) {
                return false;
            } else {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only reverse lookups are requested (in paresJson), so this has nothing to handle.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    public void onGetReverseGeoCodeResult(
            ReverseGeoCodeResult reverseGeoCodeResult) {
        try {
            String address = reverseGeoCodeResult.getAddress();
            // A non-empty address is appended after the details already in the bubble, and the
            // window is shown again so the new text appears.
            if (address != null && address.length() > 0) {
                infoTextView.setText(infoTextView.getText().toString()
                        + getString(R.string.address) + address);
                infoTextView.setVisibility(View.VISIBLE);
            }
            mBaiduMap.showInfoWindow(infoWindow);
        } catch (Exception e) {
        }
    }

    /**
     * 点击路线规划监听
     */
    public class DemoRoutePlanListener
            implements BaiduNaviManager.RoutePlanListener {

        /**
         * Route node that this listener passes on to BNDemoGuideActivity.
         */
        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            // Passes the route node and the selected vehiclesPlate as "carID" to the guide screen.
            Intent intent = new Intent(context, BNDemoGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("routePlanNode", mBNRoutePlanNode);
            bundle.putString("carID", vehiclesPlate);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void onRoutePlanFailed() {
            showLoading("路径规划失败", false);
        }
    }

    /**
     * Shared scratch options reused for each marker built by myListener, initOverlay and the
     * position toggle.
     */
    OverlayOptions overlayOptions_marker = null;
}
