/*
 * Finds a vehicle's current position and plans a driving route to it from the device's own
 * location, then hands off to the guidance screen. On the first window focus the plate is resolved
 * to a car id, the storage folder is prepared, a 60-second timeout is scheduled and the navigation
 * SDK is initialised. A successful init opens a TCP link whose callback logs in, asks for the
 * car's real-time detail and parses the end point from the reply. That end point starts a location
 * request, whose fix supplies the start point, and route planning runs once both points are set.
 * The progress dialog shown at init is closed by SDK failure, route failure, the timeout or a
 * socket result of type 33.
 */
package com.activity.menu.zh;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNRoutePlanNode.CoordinateType;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.navisdk.adapter.BaiduNaviManager.NaviInitListener;
import com.baidu.navisdk.adapter.BaiduNaviManager.RoutePlanListener;
import com.galravio.adapter.FilterAdapter;
import com.galravio.application.TSApplication;
import com.galravio.interfas.MapCallback;
import com.galravio.interfas.SocketResult;
import com.galravio.socket.MakeBytes;
import com.galravio.socket.SocketTCP;
import com.galravio.tools.FileTools;
import com.galravio.tools.LocationMapUtil;
import com.galravio.vm.jiuyun.R;
import com.caldatix.widget.BaseActivity;
import com.caldatix.widget.ToastUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BNDemoMainActivity extends BaseActivity implements MapCallback,
        View.OnClickListener {
    public final String TAG = "NaviSDkDemo";
    private Context context;
    /**
     * Set on the first focus gain so that init and navigation setup run once, not on every later
     * return to focus.
     */
    private boolean isFirst;
    /**
     * Folder under the external storage root that is passed to the SDK as its app folder; initDirs
     * creates it if it does not exist.
     */
    private final String APP_FOLDER_NAME = "BNSDKDemo";
    /**
     * Bundle key under which the guide activity receives the start node.
     */
    public final String ROUTE_PLAN_NODE = "routePlanNode";
    private String mSDCardPath = null;

    private TSApplication application;
    private LocationClient mLocationClient;
    private LocationMapUtil locationMapUtil = null;
    private List<BNRoutePlanNode> list = null;
    private SocketTCP socketTCP = null;
    /**
     * The "0" defaults are replaced: plate by the intent extra in onCreate, which may be null, and
     * carID either from stored login data or from the vehicleMaps lookup.
     */
    private String plate = "0", carID = "0";

    /**
     * Start and end of the route; routeplanToNavi does nothing until both are non-null, so
     * planning starts only once the second one is set.
     */
    private BNRoutePlanNode sNode = null, eNode = null;

    private ProgressDialog dialog = null;

    private ImageView imageViewBack = null, imageSech = null;
    private AutoCompleteTextView autoCompleteTextView = null;
    /**
     * Set by onAuthResult when the status is non-zero and then shown on the UI thread; it stays
     * null on success, so no toast appears.
     */
    String authinfo = null;

    /**
     * Dispatches socket events by type: 0 starts the login, 32 carries a server message, and 33
     * ends the wait by closing the dialog; other types are ignored.
     */
    private SocketResult socketResult = new SocketResult() {

        @Override
        public void result(int socketType, byte[] result) {
            // Type 0 is handled as the link being ready. The login packet depends on whether
            // stored data marks the user as a company user, and the personal variant carries the
            // stored car plate.
            if (socketType == 0) {
                byte[] byteLogin = null;
                if (FileTools.readUser(BNDemoMainActivity.this)) {
                    // 企业用户
                    byteLogin = new MakeBytes(application).loginCenterCompany();
                } else {
                    // 个人用户
                    byteLogin = new MakeBytes(application)
                            .loginCenterProson(FileTools
                                    .readUserCar(BNDemoMainActivity.this));
                }
                socketTCP.sendMsg(byteLogin);
            } else if (socketType == 32) {
                try {
                    // The payload is decoded as GBK text. A reply of exactly "1" makes the code
                    // request real-time detail for carID, and any other reply is parsed as JSON
                    // vehicle data.
                    byte[] payload = new MakeBytes(application).getMsg(result);
                    String reply = new String(payload, "GBK");
                    if (reply.equals("1")) {
                        byte[] carstatusByte = new MakeBytes(application)
                                .getVehicleDetailRealTime(carID);
                        socketTCP.sendMsg(carstatusByte);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(reply);
                            JSONObject jBasic = jsonObject
                                    .getJSONObject("Basic");
                            String lngInfo = jBasic.getString("1");
                            String laglnfo = jBasic.getString("2");
                            // Each coordinate is the text after the first '=' with its last
                            // character dropped, so "lng=113.25;" becomes "113.25". With no '=',
                            // indexOf returns -1 and the cut starts at index 0.
                            lngInfo = lngInfo.substring(lngInfo.indexOf("=") + 1,
                                    lngInfo.length() - 1);
                            laglnfo = laglnfo.substring(laglnfo.indexOf("=") + 1,
                                    laglnfo.length() - 1);
                            // 终点为车辆当前位置
                            eNode = new BNRoutePlanNode(
                                    Double.parseDouble(lngInfo),
                                    Double.parseDouble(laglnfo), "",
                                    null, CoordinateType.GCJ02);
                            // 定位本机位置作为起点
                            locationToGps();
                        } catch (Exception e) {
                            // A malformed reply or number leaves eNode unchanged and no location
                            // request starts, so the dialog stays up until the timeout.
                            e.printStackTrace();
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                }
            } else if (socketType == 33) {
                closeDialog();
            }
        }
    };

    /**
     * Implements every player hook as a no-op; playTTSText and getTTSState both return 0.
     */
    private BNOuterTTSPlayerCallback mTTSCallback = new BNOuterTTSPlayerCallback() {

        @Override
        public void stopTTS() {

        }

        @Override
        public void resumeTTS() {

        }

        @Override
        public void releaseTTSPlayer() {

        }

        @Override
        public int playTTSText(String speech, int bPreempt) {
            return 0;
        }

        @Override
        public void phoneHangUp() {

        }

        @Override
        public void phoneCalling() {

        }

        @Override
        public void pauseTTS() {

        }

        @Override
        public void initTTSPlayer() {

        }

        @Override
        public int getTTSState() {
            return 0;
        }
    };

    public BDLocationListener myListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A fix with a zero latitude or longitude is dropped. The listener stays registered,
            // so a later fix can still start planning.
            if (location == null || location.getLatitude() == 0
                    || location.getLongitude() == 0)
                return;
            // Each accepted fix replaces sNode and calls routeplanToNavi again.
            sNode = new BNRoutePlanNode(location.getLongitude(),
                    location.getLatitude(), "起点", null,
                    CoordinateType.GCJ02);
            // 我的位置作为起点
            routeplanToNavi(CoordinateType.GCJ02);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView adds content.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bndemo_main);
        context = this;
        application = (TSApplication) getApplication();
        // The extra may be null; init checks for that before putting the plate in the field.
        plate = getIntent().getStringExtra("plate");
        list = new ArrayList<>();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !isFirst) {
            isFirst = true;
            init();
            // For personal users init has already filled the field from stored data, so this empty
            // check applies to the stored plate for them and to the intent plate for company
            // users.
            if ("".equals(autoCompleteTextView.getText().toString())) {
                Toast.makeText(this, R.string.please_input_car, Toast.LENGTH_SHORT)
                        .show();
            } else if (!FileTools.readUser(this)) {
                if (initDirs()) {
                    // Message 0 fires after 60 * 1000 = 60000 ms and closes the dialog, which
                    // bounds the wait from SDK init through route planning to one minute.
                    handler.sendEmptyMessageDelayed(0, 60 * 1000);
                    initNavi();
                }
            } else {
                String enteredPlate = autoCompleteTextView.getText().toString();
                // Company users must enter a plate that is a key of vehicleMaps. The lookup result
                // becomes carID, and an unknown plate shows the no-car toast instead of starting
                // navigation.
                carID = application.vehicleMaps.get(enteredPlate);
                if (application.vehicleMaps.get(enteredPlate) != null && enteredPlate.length() > 0) {
                    if (initDirs()) {
                        handler.sendEmptyMessageDelayed(0, 60 * 1000);
                        initNavi();
                    }
                } else {
                    Toast.makeText(this, R.string.no_car, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Binds the views, fills the plate from the intent and attaches the vehicle-list autocomplete.
     * For personal users it replaces plate and carID with stored values and locks the field.
     */
    private void init() {
        imageViewBack = (ImageView) findViewById(R.id.activity_history_imageview_back);
        imageSech = (ImageView) findViewById(R.id.activity_history_imageview_search);
        autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.activity_history_autotext_plate1);
        if (plate != null && plate.length() > 0) {
            autoCompleteTextView.setText(plate);
            autoCompleteTextView.setSelection(plate.length());
        }
        FilterAdapter<String> filterAdapter = new FilterAdapter<String>(
                BNDemoMainActivity.this, R.layout.layout_autotext,
                application.vehicleLists);
        autoCompleteTextView.setAdapter(filterAdapter);
        autoCompleteTextView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Picking a suggestion simulates a tap on the search icon.
                imageSech.performClick();
            }
        });
        imageViewBack.setOnClickListener(this);
        imageSech.setOnClickListener(this);
        if (!FileTools.readUser(BNDemoMainActivity.this)) {
            plate = FileTools.readUserCar(BNDemoMainActivity.this);
            carID = FileTools.readID(BNDemoMainActivity.this);
            autoCompleteTextView.setText(plate);
            autoCompleteTextView.setEnabled(false);
        }
    }

    /**
     * Returns false when external storage is not mounted or when creating the folder throws; an
     * existing folder is reused as is.
     */
    private boolean initDirs() {
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the planning dialog, points the SDK at native libraries under the storage root and
     * initialises it with the app folder. Success opens the server socket and failure closes the
     * dialog.
     */
    private void initNavi() {
        showDialog("正在规划线路");
        // 导航初始化
        BaiduNaviManager.getInstance().setNativeLibraryPath(
                mSDCardPath + "/BaiduNaviSDK_SO");
        BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME,
                new NaviInitListener() {
                    @Override
                    public void onAuthResult(int status, String msg) {
                        // Any non-zero status counts as an authentication failure.
                        if (0 != status) {
                            authinfo = "身份验证失败";
                        }
                        // The toast is posted to the UI thread so it is shown there.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (authinfo != null)
                                    ToastUtil.show(context, authinfo);
                            }
                        });
                    }

                    public void initSuccess() {
                        ToastUtil.show(context, "导航初始化成功");
                        socketLine();
                    }

                    public void initStart() {
                    }

                    public void initFailed() {
                        ToastUtil.show(context, "导航初始化失败");
                        closeDialog();
                    }
                }, null);
    }

    /**
     * Returns the external storage root only when its state is MEDIA_MOUNTED, and null otherwise,
     * which makes initDirs return false.
     */
    private String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * Holds the start node so that, when the SDK is ready to navigate, the node and carID are sent
     * to the guide activity and this screen finishes.
     */
    public class DemoRoutePlanListener implements RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            Intent intent = new Intent(BNDemoMainActivity.this,
                    BNDemoGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
            bundle.putString("carID", carID);
            intent.putExtras(bundle);
            startActivity(intent);
            // Finishing removes this screen, so going back from guidance does not return here.
            finish();
        }

        @Override
        public void onRoutePlanFailed() {
            closeDialog();
            ToastUtil.show(context, "路径规划失败");
        }
    }

    /**
     * 起点和终点都已知时发起路线规划并进入导航
     *
     * @param coType
     */
    private void routeplanToNavi(CoordinateType coType) {
        // The list is cleared first, so repeated calls from new location fixes always pass exactly
        // two nodes, start then end.
        if (sNode != null && eNode != null) {
            list.clear();
            list.add(sNode);
            list.add(eNode);
            // The listener is given the start node, not the end node, to pass on to guidance.
            BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true,
                    new DemoRoutePlanListener(sNode));
        }
    }

    /**
     * Handles only the timeout scheduled in onWindowFocusChanged. If the dialog is still up,
     * planning is reported as failed; if it was already dismissed, only the close runs.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (dialog != null && dialog.isShowing()) {
                ToastUtil.show(context, "路径规划失败");
            }
            closeDialog();
        };
    };

    /**
     * Reads the server address from the "CenterTCP" entry of the user object. If that throws, a
     * null address is passed on. Passing socketResult wires up the callback that drives login and
     * the vehicle request.
     */
    private void socketLine() {
        String centerString = null;
        try {
            centerString = application.objectUser.getString("CenterTCP");
        } catch (Exception e) {
            e.printStackTrace();
        }
        socketTCP = new SocketTCP(centerString, socketResult);
    }

    @Override
    protected void initWidget() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v == imageViewBack) {
            // The back icon simply closes the screen.
            finish();
        }
        if (v == imageSech) {

        }
    }

    private void showDialog(String tip) {
        dialog = ProgressDialog.show(this, "", tip);
        // The dialog can be cancelled with back. The timeout then finds it not showing and skips
        // the failure toast.
        dialog.setCancelable(true);
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void getMapDate(double longitude, double lantitude, String addrecc) {
        // A point picked on the map also sets the start node and tries planning, the same path a
        // location fix takes.
        sNode = new BNRoutePlanNode(longitude, lantitude, addrecc, null,
                CoordinateType.GCJ02);
        routeplanToNavi(CoordinateType.GCJ02);
    }

    private void locationToGps() {
        mLocationClient = new LocationClient(context);
        mLocationClient.registerLocationListener(myListener);
        mLocationClient.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSDCardPath = null;
        locationMapUtil = null;
        list = null;
        sNode = null;
        eNode = null;
        dialog = null;
        // Stops location updates and closes the socket so that neither keeps calling back after
        // the activity is destroyed.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        if (socketTCP != null) {
            socketTCP.close();
        }
    }
}
