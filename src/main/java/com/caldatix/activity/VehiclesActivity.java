/*
 * Shows the vehicle list screen. The first time the window gains focus with no socket yet, it
 * opens a TCP connection using the stored user's server, ID and token, binds the car-online and
 * alarm services, and fetches alarm credentials over HTTP on a background thread. The socket
 * callback sends the group request once connected. When the reply arrives, it parses the reply
 * into the shared TSApplication node and attaches a ListFragment. The fragment reports back a
 * vehicle count, which sets the track button's label and enabled state. initData must assign
 * application before any other step reads it.
 */
package com.caldatix.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.activity.menu.zh.ZHMonitorActivity;
import com.galravio.activity.LoginActivity;
import com.galravio.application.TSApplication;
import com.galravio.bean.Node;
import com.galravio.interfas.PagerSelect;
import com.galravio.interfas.SocketResult;
import com.galravio.service.AlarmService;
import com.galravio.service.CarOnLineService;
import com.galravio.socket.MakeBytes;
import com.galravio.socket.ParseVehicle;
import com.galravio.socket.SocketTCP;
import com.galravio.tools.CheakVersionTools;
import com.galravio.tools.ClickFilter;
import com.galravio.vm.jiuyun.R;
import com.galravio.tools.LogSwitch;
import com.caldatix.widget.BaseActivity;
import com.quarevex.vehicle.ListFragment;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class VehiclesActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {

    /**
     * Track button; its label ends with the reported count in brackets, starting as "[0]" from
     * initWidget.
     */
    @BindView(R.id.activity_v2_vehicles_textview_track) TextView textViewMap;
    private ListFragment listFragment;
    @BindView(R.id.activity_v2_vehicles_autotext_plate) AutoCompleteTextView autoCompleteTextView;
    @BindView(R.id.activity_v2_vehicles_imageview_delete) ImageView imageViewDelete;
    private PopupWindow window;
    private SocketTCP socketTCP;
    private byte[] vehiclePackage;
    /**
     * Vehicle count last reported by the list fragment; the track button acts only when this is
     * between 1 and 29.
     */
    private int amount = 0;
    /**
     * True while the search field is blank, so the deep expand level 4 is applied once per search
     * rather than on every keystroke.
     */
    private Boolean isOpen = true;
    /**
     * Keeps the polling loop in changCar running; the text watcher sets it back to true on each
     * change.
     */
    private Boolean find = true;
    private String thisName = "";
    private TSApplication application;
    private AlarmService alarmService;
    /**
     * Static, so it is shared by every instance of this activity; it stops AlarmService from being
     * bound twice until onDestroy resets it.
     */
    public static boolean isBindAlarmService = false;
    /**
     * On connect, hands the application to CarOnLineService, then asks for the online cars and
     * starts its runs, in that order.
     */
    private ServiceConnection sconnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,IBinder service) {
            final CarOnLineService.MyBinder binder = (CarOnLineService.MyBinder) service;
            final CarOnLineService carOnLineService = binder.getService();
            carOnLineService.setApplication(application);
            carOnLineService.getCarOnLine();
            carOnLineService.startRuns();
        }
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    final private int Flag_Search = 0;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case Flag_Search:
                    break;
            }
        }
    };
    /**
     * Alias for the activity, used inside anonymous classes where this would mean the inner
     * object.
     */
    private final Context context = this;
    private final String TAG = getClass().getSimpleName();

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // isUpDate follows window focus, so the application can tell whether this screen is in
        // front.
        if (hasFocus){
            application.isUpDate = true;
        }else{
            application.isUpDate = false;
        }
        // socketTCP stays null until the first load builds it, so focus changes do not reload. If
        // reading the server address throws before the socket is built, the next focus gain
        // retries.
        if (hasFocus && this.socketTCP == null) {
            showLoading("正在加载数据", false);
            // While data loads, the popup is made focusable and ignores touches outside it.
            getPopwindow().setOutsideTouchable(false);
            getPopwindow().setFocusable(true);
            getAllVehicle();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_vehicles);
        JPushInterface.getConnectionState(this);
        new CheakVersionTools(this).cheakApp();
    }
    protected void onResume() {
        super.onResume();
        textViewMap.setEnabled(true);
    }
    /**
     * Replaces every shared collection on the application with a fresh empty one and resets the
     * root node, so a session starts with no vehicles, plates, paths or alarm data.
     */
    private void initAllData() {
        this.application.vehicleMaps = new HashMap<>();
        this.application.vehicleLists = new ArrayList<>();
        this.application.mapPath = new HashMap<>();
        this.application.allVehicles = new ArrayList<>();
        this.application.node = new Node("", "0");
        this.application.allPlate = new HashMap<>();
        this.application.historyList = new ArrayList<>();
        this.application.vehicleVedios = new HashMap<>();
        this.application.onLineCar = new HashMap<>();
        this.application.alarmMap = new HashMap<>();
        // 所有用户、所有分组、所有车辆的报警权限
        this.application.groupMaps= new HashMap<>();
        this.application.groupCars= new ArrayList<>();
        this.application.alarmHistoryMaps = new ArrayList<>();
        this.application.alarmUserMaps = new HashMap<>();
        this.application.isUpDate = false;
    }
    private void getAllVehicle() {
        try {
            // Server, ID and Token come from the logged-in user object. Any error here is only
            // logged, and the services are still bound below.
            JSONObject objectUser = this.application.objectUser;
            String address = objectUser.getString("server");
            this.socketTCP = new SocketTCP(address, this.socketResult);
            String id = objectUser.getString("ID");
            String token = objectUser.getString("Token");
            // The request is built now but only sent when the socket reports status 0.
            this.vehiclePackage = new MakeBytes(this.application).vehicleGroupInfo(id, token);
        } catch (Exception e) {
            LogSwitch.e(TAG,"getAllVehicle",e);
        }
        startService();
        // Splits at the first colon only, so "user:pa:ss" gives "user" and "pa:ss". Without a
        // colon, index 1 throws, the catch below swallows it, and no alarm request is made.
        String nameAndPwd[] = this.application.nameAndPasswd.split(":", 2);
        try {
            String httpStr = "http://" +this.application.objectUser.getString("ChatServer");
            // Both parts are URL-encoded as UTF-8, so characters such as & or spaces cannot break
            // the query string.
            String argsName = "/v1/validate?user=" +URLEncoder.encode(nameAndPwd[0], "UTF-8") ;
            String argsPwd = "&psw=" +URLEncoder.encode(nameAndPwd[1], "UTF-8");
            getAlarmInfo(httpStr+argsName+argsPwd);
        } catch (Exception e) {

        }

    }
    private SocketResult socketResult = new SocketResult() {
        public void result(int status, byte[] result) {
            // Status 0: the connection is up, so send the group request built in getAllVehicle.
            if (status == 0)
                VehiclesActivity.this.socketTCP.sendMsg(VehiclesActivity.this.vehiclePackage);
            else if ( status == 1) {
                VehiclesActivity.this.getResources().getString(R.string.rd_loadfail);
                // Status 1: the loading dialog shows the retry message.
                showLoading("加载失败,正在重试", false);
            } else if ( status == 0x20) {
                // Status 0x20: the reply has arrived. The socket is closed, the message body is
                // extracted by MakeBytes.getMsg and then decoded as GBK text.
                VehiclesActivity.this.socketTCP.close();
                VehiclesActivity.this.dismissLoading();
                byte[] data = new MakeBytes(VehiclesActivity.this.application).getMsg(result);

                try {
                    String str = new String(data, "GBK");
                    ParseVehicle pathVehicle = new ParseVehicle(context);
                    // Fills application.node from the reply before clearAll runs. An existing
                    // adapter is refreshed, then setListview adds a new fragment. Any exception
                    // shows the load-failure text instead.
                    pathVehicle.setVehicleGroup(str,VehiclesActivity.this.application.node);
                    pathVehicle.clearAll();
                    if (listFragment != null && listFragment.adapter != null){
                        listFragment.updateAdapater();
                    }
                    setListview();
                } catch (Exception e) {
                    showLoading(getString(R.string.rd_loadfail), true);
                }
            }
        }
    };
    protected void onDestroy() {
        super.onDestroy();
        VehiclesActivity.isBindAlarmService = false;
        this.application.searchCar = "";
        try {
            // unbindService throws if the connection is not bound; that exception is ignored here.
            unbindService(this.sconnection);
            unbindService(this.serviceConnection);
        } catch (Exception e) {

        }

    }

    /**
     * CarOnLineService is bound on every call. AlarmService is bound only while the static flag is
     * false, so a later instance does not bind it again before onDestroy clears the flag.
     */
    private void startService() {
            try {
                Intent bindIntent = new Intent(context, CarOnLineService.class);
                bindService(bindIntent, sconnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (!isBindAlarmService) {
                    Intent intent = new Intent(context, AlarmService.class);
                    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    isBindAlarmService = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Stops JPush, opens LoginActivity with the extra "Activity" set to true, and finishes this
     * screen.
     */
    @OnClick(R.id.activity_v2_vehicles_imageview_back)
    public void onClickBack(View view){
        JPushInterface.stopPush(this.getApplicationContext());
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("Activity", true);
        startActivity(intent);
        this.finish();
    }
    public void onClick(View view){
        // When ClickFilter.filter() returns true the click is dropped.
        if(ClickFilter.filter()){
        }else {
            Intent intent;
            switch (view.getId()) {
                case R.id.activity_v2_vehicles_textview_track:
                    // Opens a monitor only for 1 to 29 vehicles; for example, with amount 0 or 30
                    // nothing happens. The button is disabled before starting the monitor, and
                    // onResume re-enables it.
                    if (amount >= 30 || amount == 0)
                        break;
                    else {
                        textViewMap.setEnabled(false);
                    }
                    // A default language of "zh" selects ZHMonitorActivity; any other language
                    // selects MonitorActivity.
                    String language = Locale.getDefault().getLanguage().toString();
                    if (!"zh".equals(language)) {
                        intent = new Intent(this.context, MonitorActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(this.context, ZHMonitorActivity.class);
                        startActivity(intent);
                    }
                break;
                case R.id.activity_v2_vehicles_imageview_delete:
                    // Clearing the text also fires the watcher, which resets the expand level and
                    // sets the icon's visibility again.
                    imageViewDelete.setVisibility(View.GONE);
                    autoCompleteTextView.setText("");
                    break;
                default:
                    break;
            }
        }
    }
    public void onPageScrollStateChanged(int state) {
    }
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    public void onPageSelected(int index) {
    }


    /**
     * Appends "[0]" to the track label before any count arrives. This activity is the click
     * listener for both the track button and the delete icon.
     */
    protected void initWidget() {
        this.textViewMap.setText(this.textViewMap.getText().toString() + "[0]");
        this.textViewMap.setOnClickListener(this);
        this.autoCompleteTextView.addTextChangedListener(watcher);
        this.imageViewDelete.setOnClickListener(this);
    }

    /**
     * Must run before the first focus gain, because getAllVehicle and both service connections
     * read application.
     */
    protected void initData() {
        this.application = (TSApplication) getApplication();
        initAllData();
    }

    private TextWatcher watcher = new TextWatcher() {
        public void onTextChanged(CharSequence s,
                                  int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s,
                                      int start, int count, int after) {
        }

        // Runs only once the fragment exists. It stores the raw, untrimmed text in
        // application.searchCar. Non-blank text switches the tree to expand level 4 once per
        // search; blank text steps the level through 3, 2 and 1 in that order.
        public void afterTextChanged(Editable s) {
            find = true;
            if (listFragment != null && application != null) {
                application.searchCar = VehiclesActivity.this.autoCompleteTextView.getText().toString();
                if (!VehiclesActivity.this.autoCompleteTextView.getText().toString().trim().equals("")) {
                    if (isOpen) {
                        listFragment.adapter.setExpandLevel(4);
                        isOpen = false;
                    }
                }else{
                    isOpen = true;

                    listFragment.adapter.setExpandLevel(3);
                    listFragment.adapter.setExpandLevel(2);
                    listFragment.adapter.setExpandLevel(1);
                }
            }
            // the delete icon is only shown while there is search text
            if (VehiclesActivity.this.autoCompleteTextView.getText().toString().trim().length() == 0) {
                VehiclesActivity.this.imageViewDelete.setVisibility(View.INVISIBLE);
            }else{
                VehiclesActivity.this.imageViewDelete.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Keeps the bound AlarmService, gives it the application and starts its run.
     */
    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service)
        {
            final AlarmService.MyBindAlarm   binder = (AlarmService.MyBindAlarm) service;
            alarmService = binder.getAlarmService();
            alarmService.setApplication(application);
            alarmService.startRun();

        }
        public void onServiceDisconnected(ComponentName componentName)
        {
        }
    };


    /**
     * The back key moves the task to the background instead of finishing, so this activity and its
     * service bindings stay alive.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return moveTaskToBack(true);
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Runs a blocking HTTP GET on a new thread and stores the returned Uid and Token in
     * application.alarmMap. Every failure is silently dropped.
     */
    private void getAlarmInfo(final String urlGet){
        new Thread(new Runnable() {
            @Override
            public
            void run() {
                HttpGet request = new HttpGet(urlGet);
                try {
                    //HttpResponse提供了客户端如何接受服务器传回的数据。
                    HttpResponse httpResponse = new DefaultHttpClient().execute(request);
                    // Removes all backslashes, then the outer characters. For example,
                    // "{\"Uid\":\"7\"}" with its outer quotes becomes "{"Uid":"7"}" and then
                    // {"Uid":"7"}.
                    String retSrc = EntityUtils.toString(httpResponse.getEntity()).replaceAll("\\\\", "");
                    // A body of one character or less is left as is and then fails the JSON parse.
                    if (retSrc.length() > 1) {
                        retSrc = retSrc.substring(1, retSrc.length() - 1);
                    }
                    try {
                        JSONObject object = new JSONObject(retSrc);
                        // Uid is stored before Token is read, so a reply with no Token leaves only
                        // Uid in the map.
                        VehiclesActivity.this.application.alarmMap.put("Uid", object.getString("Uid"));
                        VehiclesActivity.this.application.alarmMap.put("Token", object.getString("Token"));

                    } catch (JSONException e) {
                    }
                } catch (ParseException e) {
                } catch (IOException e) {

                }
            }
        }).start();
    }

    /**
     * Creates a new ListFragment over the application and adds it to the fragment container.
     */
    private void setListview(){
        this.listFragment = new ListFragment(this.application);
        // An index of -1 carries the vehicle count as the object's string form.
        this.listFragment.setIntf(new PagerSelect(){
            public void result(int index, Object object) {
                if (index == -1) {
                    String map = VehiclesActivity.this.getResources().getString(R.string.btn_track);
                    VehiclesActivity.this.amount = Integer.parseInt(object.toString());
                    // With 30 or more, the label turns red, the button is disabled and a toast is
                    // shown. With 0 to 29 the label is white and the button enabled; for example,
                    // "5" gives the track text plus "[5]". A negative count disables the button
                    // and the label drops the count.
                    if (VehiclesActivity.this.amount >= 30) {
                        textViewMap.setTextColor(getResources().getColor(R.color.red));
                        textViewMap.setEnabled(false);
                        map = map + "[" + VehiclesActivity.this.amount + "]";
                        Toast.makeText(context, VehiclesActivity.this.getString(R.string.more_than_car), Toast.LENGTH_SHORT).show();
                    } else if (VehiclesActivity.this.amount >= 0) {
                        textViewMap.setTextColor(getResources().getColor(R.color.white));
                        textViewMap.setEnabled(true);
                        map = map + "[" + VehiclesActivity.this.amount + "]";
                    }else{
                        textViewMap.setEnabled(false);
                    }
                    textViewMap.setText(map);
                }
            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.vehicleActivity_Fragment, this.listFragment);
        // commitAllowingStateLoss does not throw if the activity's state has already been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * While find is true, it polls every 500 ms and copies TSApplication.lastName into thisName
     * whenever the two differ.
     */
    private void changCar() {
        new Thread(new Runnable(){
            @Override
            public void run() {
                while (find) {
                    if (!TSApplication.lastName.equals(thisName)) {
                        thisName = TSApplication.lastName;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) { }
                }
            }
        }).start();
    }

}
