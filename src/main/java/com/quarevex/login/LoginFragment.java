/*
 * Drives the login screen: it restores the last saved account, lets the user switch between normal
 * login and associated login, sends the credentials over a TCP socket, and on success stores the
 * returned session fields and opens the next screen. The mode comes from the login button's label,
 * not from the radio button's checked state, and it picks both the saved record that is loaded
 * ("user" or "customer") and the Type sent to the server. initWidget must run before initData,
 * because initData reads the widgets and the application it assigns. After a successful login,
 * notifySetting registers a push alias over HTTP and keeps the ID in static fields, which the next
 * createView uses to unregister that alias. A Handler limits each login attempt to 10 seconds.
 */
package com.quarevex.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.activity.menu.zh.ZHMonitorActivity;
import com.galravio.application.TSApplication;
import com.galravio.bean.Node;
import com.galravio.data.DataKey;
import com.galravio.data.QueryData;
import com.galravio.interfas.SocketResult;
import com.galravio.socket.MakeBytes;
import com.galravio.socket.SocketTCP;
import com.galravio.tools.ClickFilter;
import com.galravio.tools.FileTools;
import com.galravio.vm.jiuyun.R;
import com.caldatix.activity.VehiclesActivity;
import com.caldatix.activity.WebActivity;
import com.caldatix.util.BaseTool;
import com.galravio.tools.LogSwitch;
import com.caldatix.widget.BaseFragment;
import com.caldatix.widget.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener,
        View.OnFocusChangeListener {
    private TextView textViewLogin;
    private EditText editTextAccount, editTextPassword;
    private ImageView imageViewAccount, imageViewPassword, imageViewSave;
    private LinearLayout layoutSave;
    private RadioButton radioButtonChose;
    private LinearLayout layoutRegist;
    private View view = null;
    /**
     * Starts from application.objectUser's "server" in initData, is replaced by a saved record's
     * "server" in getAccoun or by changeAddress, and is handed to each new SocketTCP on login.
     */
    private String serverAddress = null;
    /**
     * Static so the value outlives this fragment instance; notifySetting sets one of vehicleId and
     * userid to the login ID and the other to "", and createView reads both.
     */
    private static String vehicleId;
    private static String userid;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_login, container, false);
        // Push is paused whenever the service reports a connection, before any alias is undone.
        if (JPushInterface.getConnectionState(getActivity().getApplicationContext())) {
            JPushInterface.onPause(getActivity().getApplicationContext());
        }
        // Takes this branch only if an earlier login in this process set one of the static IDs:
        // after a normal login with ID "123", userid is "123" and vehicleId is "", so the alias is
        // unregistered. On a first start both are null, so push is stopped instead.
        if ((userid != null && userid.length() > 0) || (vehicleId != null && vehicleId.length() > 0)) {
            // 注销推送别名（mask=0）
            String url = "http://" + DataKey.pushServer + "/v1/pushWarn?pushkey=YOUR_PUSH_KEY&MasterSecret=YOUR_MASTER_SECRET&alias=" + new BaseTool().getMacSpecical(getActivity()) + "&userid=" + userid + "&vehicleId=" + vehicleId
                    + "&platform=android&mask=0&num=0";
            OkHttpClient okHttpClient = new OkHttpClient();
            Request.Builder builder = new Request.Builder().url(url);
            builder.method("GET", null);
            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The reply is read only to consume the body; string() reads it fully and
                    // closes it.
                    response.body().string();
                }
            });
        } else {
            JPushInterface.stopPush(getActivity().getApplicationContext());
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_login_imgview_clean_user:
                // 清空所有账号
                editTextAccount.setText("");
                editTextPassword.setText("");
                break;
            case R.id.fragment_login_imgview_clean_pwd:
                // 清空密码
                editTextPassword.setText("");
                break;
            case R.id.fragment_login_layout_save:
                // 保存密码
                if ((Boolean) imageViewSave.getTag()) {
                    // 不保存账号密码
                    imageViewSave.setTag(false);
                    imageViewSave.setImageResource(R.drawable.ic_checkbox_0);
                } else {
                    // 保存账号密码
                    imageViewSave.setTag(true);
                    imageViewSave.setImageResource(R.drawable.ic_checkbox_1);
                }
                break;
            case R.id.fragment_login_check_RadioButton:
                // 选择登录方式
                String userInfo = "";
                // The button label is the mode flag. btn_login means normal mode, so clicking
                // switches to associated mode: the label becomes btn_login_proson, the radio is
                // unchecked, the "customer" record is loaded and the register link appears. A
                // checked radio therefore marks normal mode.
                if (textViewLogin.getText().equals(getString(R.string.btn_login))) {
                    // 关联用户登录
                    textViewLogin.setText(getString(R.string.btn_login_proson));
                    radioButtonChose.setChecked(false);
                    userInfo = new QueryData(getActivity()).select("customer");
                    layoutRegist.setVisibility(View.VISIBLE);
                } else {
                    // 普通登录
                    textViewLogin.setText(getString(R.string.btn_login));
                    radioButtonChose.setChecked(true);
                    userInfo = new QueryData(getActivity()).select("user");
                    layoutRegist.setVisibility(View.INVISIBLE);
                }
                // select can return null; mapping it to "" sends getAccoun into its JSONException
                // path, which clears both fields.
                if (userInfo == null) {
                    userInfo = "";
                }
                getAccoun(userInfo);
                break;
            case R.id.fragment_login_textview_login:
                // The login runs only when ClickFilter.filter() returns false; otherwise the click
                // is ignored.
                if (!ClickFilter.filter()) {
                    // 登录
                    socketTCP = new SocketTCP(serverAddress, socketResult);
                    openDialog();
                    try {
                        // Arms the timeout check. socketResult cancels it once a type 32 reply has
                        // been read, whether or not the login succeeded.
                        handler.postDelayed(runnable, 10000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.fragment_login_textview_getpwd:
                // 忘记密码
                Intent intent_getpwd = new Intent(getActivity(), WebActivity.class);
                intent_getpwd.putExtra("name", "找回密码");
                intent_getpwd.putExtra("address", "http://forms.example/q/hp2yxn");
                startActivity(intent_getpwd);
                break;
            case R.id.fragment_login_textview_regist:
                // 注册帐号
                Intent intent_regist = new Intent(getActivity(), WebActivity.class);
                intent_regist.putExtra("name", "注册账号");
                intent_regist.putExtra("address", "http://forms.example/f/5836623b0cf2c1d1f7aa0b23");
                startActivity(intent_regist);
                break;

            default:
                break;
        }
    }

    /**
     * Shared by both input fields, so every edit to either field re-evaluates both of them
     * together.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable edit) {
            String user = editTextAccount.getText().toString();
            if (user.length() > 0) {
                // The clear icon appears only when the field has text and holds focus, so typing
                // into the other field never reveals it.
                if (editTextAccount.hasFocus()) {
                    imageViewAccount.setVisibility(View.VISIBLE);
                }
            } else {
                imageViewAccount.setVisibility(View.INVISIBLE);
            }
            String pwd = editTextPassword.getText().toString();
            if (pwd.length() > 0) {
                if (editTextPassword.hasFocus()) {
                    imageViewPassword.setVisibility(View.VISIBLE);
                }
            } else {
                imageViewPassword.setVisibility(View.INVISIBLE);
            }
            // An empty field disables the login button and save box and unchecks save. Once both
            // fields have text, save is checked again. Any edit that leaves both fields filled
            // therefore resets the save choice to checked. For example, deleting the last password
            // character disables login and sets the tag to false.
            if (user.length() == 0 || pwd.length() == 0) {
                textViewLogin.setEnabled(false);
                textViewLogin.setBackgroundResource(R.drawable.rect_com_2);
                imageViewSave.setTag(false);
                imageViewSave.setImageResource(R.drawable.ic_checkbox_0);
                layoutSave.setEnabled(false);
            } else {
                textViewLogin.setEnabled(true);
                textViewLogin.setBackgroundResource(R.drawable.sl_btn_com);
                imageViewSave.setTag(true);
                imageViewSave.setImageResource(R.drawable.ic_checkbox_1);
                layoutSave.setEnabled(true);
            }
        }
    };

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Mirrors the watcher's icon rule on focus changes: the icon is hidden on leaving a field
        // and shown on entering it only if the field has text.
        if (view == editTextAccount) {
            if (!hasFocus) {
                // 离开输入框状态
                imageViewAccount.setVisibility(View.INVISIBLE);
            } else {
                // 进入输入框状态
                if (editTextAccount.getText().toString().length() > 0) {
                    imageViewAccount.setVisibility(View.VISIBLE);
                    if (editTextAccount.hasSelection()) {
                        ;
                    }
                }
            }
        } else if (view == editTextPassword) {
            if (!hasFocus) {
                // 离开输入框状态
                imageViewPassword.setVisibility(View.INVISIBLE);
            } else {
                // 进入输入框状态
                if (editTextPassword.getText().toString().length() > 0) {
                    imageViewPassword.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // 获取初始化控件
    @Override
    public void initWidget(View view) {
        // application must be assigned first, because initAllData writes into it.
        application = (TSApplication) getActivity().getApplication();
        // Gives every shared collection on the application a fresh empty instance and clears
        // isUpDate, so lists and maps from a previous session start empty.
        initAllData();
        // 输入帐号
        editTextAccount = (EditText) view
                .findViewById(R.id.fragment_login_edittext_user);
        // 输入密码
        editTextPassword = (EditText) view
                .findViewById(R.id.fragment_login_edittext_pwd);
        // 选择登录方式
        radioButtonChose = (RadioButton) view
                .findViewById(R.id.fragment_login_check_RadioButton);
        radioButtonChose.setOnClickListener(this);
        // 清空帐号
        imageViewAccount = (ImageView) view
                .findViewById(R.id.fragment_login_imgview_clean_user);
        imageViewAccount.setOnClickListener(this);
        // 清空密码
        imageViewPassword = (ImageView) view
                .findViewById(R.id.fragment_login_imgview_clean_pwd);
        imageViewPassword.setOnClickListener(this);
        // 是否保存密码
        layoutSave = (LinearLayout) view
                .findViewById(R.id.fragment_login_layout_save);
        layoutSave.setOnClickListener(this);
        // The save box stays disabled and unchecked until the watcher sees both fields filled.
        layoutSave.setEnabled(false);
        imageViewSave = (ImageView) view
                .findViewById(R.id.fragment_login_imageview_save);
        imageViewSave.setTag(false);
        // 登录按钮
        textViewLogin = (TextView) view
                .findViewById(R.id.fragment_login_textview_login);
        textViewLogin.setOnClickListener(this);
        // 忘记密码
        view
                .findViewById(R.id.fragment_login_textview_getpwd)
                .setOnClickListener(this);
        // 注册帐号
        view
                .findViewById(R.id.fragment_login_textview_regist)
                .setOnClickListener(this);
        layoutRegist = (LinearLayout) view
                .findViewById(R.id.fragment_login_layout_regist);
    }

    // 初始化数据源
    @Override
    public void initData() {
        // The listeners are attached here rather than in initWidget, so the watcher first fires on
        // the text that getAccoun sets below.
        editTextAccount.addTextChangedListener(watcher);
        editTextAccount.setOnFocusChangeListener(this);
        editTextPassword.addTextChangedListener(watcher);
        editTextPassword.setOnFocusChangeListener(this);
        // 获取服务器地址
        try {
            // With no user object yet, one is created holding only the default server, so the
            // getString below finds a key.
            if (application.objectUser == null) {
                application.objectUser = new JSONObject();
                application.objectUser.put("server", DataKey.server);
            }
            serverAddress = application.objectUser.getString("server");
        } catch (JSONException e) {
        }
        String userInfo = "";
        // readUser returns the flag that the last successful login wrote: true after a normal
        // login, which loads the "user" record, and false after an associated login, which loads
        // "customer".
        if (FileTools.readUser(getActivity())) {
            userInfo = new QueryData(getActivity()).select("user");
        } else {
            userInfo = new QueryData(getActivity()).select("customer");
        }
        if (userInfo == null) {
            userInfo = "";
        }
        String Type = getAccoun(userInfo);
        // getAccoun returns "2" both for an associated record and whenever parsing fails. On a
        // first start there is no record, so "" fails to parse and also produces "2". performClick
        // then runs onClick's mode-switch case, which toggles by the button's current label and
        // reloads the matching record.
        if ("2".equals(Type)) {
            radioButtonChose.setChecked(false);
            radioButtonChose.performClick();
        }
    }

    private void initAllData() {
        application.vehicleMaps = new HashMap<>();
        application.vehicleLists = new ArrayList<>();
        application.mapPath = new HashMap<>();
        application.allVehicles = new ArrayList<>();
        application.node = new Node("", "0");
        application.allPlate = new HashMap<>();
        application.historyList = new ArrayList<>();
        application.vehicleVedios = new HashMap<>();
        application.onLineCar = new HashMap<>();
        application.alarmMap = new HashMap<>();
        application.groupMaps = new HashMap<>();
        application.groupCars = new ArrayList<>();
        application.alarmHistoryMaps = new ArrayList<>();
        application.alarmUserMaps = new HashMap<>();
        application.isUpDate = false;
    }

    private void notifySetting(final boolean isPersonnal, String id) {
        // isPersonnal is true for associated logins (Type "2"), which register the ID as
        // vehicleId; normal logins register it as userid.
        if (isPersonnal) {
            vehicleId = id;
            userid = "";
        } else {
            vehicleId = "";
            userid = id;
        }
        JPushInterface.getConnectionState(getActivity());
        // 注册推送别名（mask=1）
        final String url = "http://" + DataKey.pushServer + "/v1/pushWarn?pushkey=YOUR_PUSH_KEY&MasterSecret=YOUR_MASTER_SECRET&alias=" + new BaseTool().getMacSpecical(getActivity()) + "&userid=" + userid + "&vehicleId=" + vehicleId
                + "&platform=android&mask=1&num=0";
        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder().url(url);
        builder.method("GET", null);
        Request request = builder.build();
        Call call = okHttpClient.newCall(request);
        // Both callbacks open the next screen and finish the activity, so a failed alias request
        // never blocks login. The alias is set only after a successful response.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!isPersonnal) {
                    startActivity(new Intent(getActivity(), VehiclesActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), ZHMonitorActivity.class));
                }
                getActivity().finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String reply = response.body().string();
                // Only a body of exactly "OK" leads to setting the alias on the push client.
                if (reply != null && reply.equals("OK")) {
                    JPushInterface.setAlias(getActivity(), new BaseTool().getMacSpecical(getActivity()), new TagAliasCallback() {
                        @Override
                        public void gotResult(int responseCode, String alias, Set<String> tags) {
                            // The alias callback can arrive after the fragment has left its
                            // activity; the checks keep it from using a missing or destroyed host.
                            if (getActivity() != null && !getActivity().getSupportFragmentManager().isDestroyed()) {
                                String setting = getValuesByKey("AlarmNotify");
                                try {
                                    // A missing AlarmNotify setting counts as enabled. Only a
                                    // stored value other than "true" stops push.
                                    if (setting == null || setting.equals(String.valueOf(true))) {
                                        JPushInterface.resumePush(getActivity().getApplicationContext());
                                    } else {
                                        JPushInterface.stopPush(getActivity().getApplicationContext());
                                    }
                                } catch (Exception e) {
                                    LogSwitch.e(getClass().getSimpleName(), "onResponse", e);
                                }
                                JPushInterface.init(getActivity().getApplicationContext());
                            }
                        }
                    });
                }
                // Navigation does not wait for the alias callback, so the guard above is what
                // protects that later callback.
                if (!isPersonnal) {
                    startActivity(new Intent(getActivity(), VehiclesActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), ZHMonitorActivity.class));
                }
                getActivity().finish();
            }
        });
    }

    // 登录返回
    private SocketResult socketResult = new SocketResult() {

        @Override
        public void result(int type, byte[] result) {
            // Type is "1" for normal and "2" for associated, based on the button label. It goes
            // into the login packet and selects the notifySetting branch.
            String Type = "";
            if (textViewLogin.getText().equals(getString(R.string.btn_login))) {
                // 普通登录
                Type = "1";
            } else {
                // 关联登录
                Type = "2";
            }
            if (type == 0) {
                // The stored account and password are trimmed copies of the fields.
                userAccount = editTextAccount.getText().toString().trim();
                userPwd = editTextPassword.getText().toString().trim();
                byte[] bytes = new MakeBytes(application).loginServer(
                        Type, userAccount, userPwd);
                socketTCP.sendMsg(bytes);
            } else if (type == 32) {
                try {
                    // MakeBytes.getMsg extracts the payload from the raw reply, which is decoded
                    // as GBK text holding a JSON object.
                    byte[] msg = new MakeBytes(application).getMsg(result);
                    String value = new String(msg, "GBK");
                    JSONObject object = new JSONObject(value);
                    // ID and Vedios are written before Result is checked, so they are stored even
                    // when the login is rejected.
                    FileTools.writeID(object.getString("ID"), getActivity());// 写入用户ID
                    FileTools.writeVedios(object.getString("Vedios"), getActivity());
                    // Any Result other than "1" closes the socket, cancels the timeout and shows
                    // the failure toast. The method returns before the login button is re-enabled
                    // below.
                    if (!object.getString("Result").equals("1")) {
                        socketTCP.close();
                        handler.removeCallbacks(runnable);
                        dialogDismiss();
                        ToastUtil.show(getActivity(), getString(R.string.rd_loginfail));
                        return;
                    }
                    FileTools.writeUserCar(editTextAccount.getText().toString(), getActivity());
                    // objectTemp is the same object as application.objectUser, so these puts
                    // change the application's copy directly. "center" repeats CenterTCP.
                    JSONObject objectTemp = application.objectUser;
                    objectTemp.put("ID", object.getString("ID"));
                    objectTemp.put("Type", object.getString("Type"));
                    objectTemp.put("Token", object.getString("Token"));
                    objectTemp.put("CenterTCP", object.getString("CenterTCP"));
                    objectTemp.put("CenterUDP", object.getString("CenterUDP"));
                    objectTemp.put("center", object.getString("CenterTCP"));
                    objectTemp.put("ChatServer", object.getString("ChatServer"));
                    objectTemp.put("account", userAccount);
                    // "state" records the save choice, and getAccoun later reads it back as a
                    // boolean.
                    objectTemp.put("state", imageViewSave.getTag());
                    objectTemp.put("pwd", userPwd);
                    objectTemp.put("server", serverAddress);
                    application.objectUser = objectTemp;
                    // Built from the untrimmed field text, unlike userAccount and userPwd: an
                    // account of " bob " is stored as "bob" above but as " bob " here.
                    application.nameAndPasswd = editTextAccount.getText().toString() + ":" + editTextPassword.getText().toString();
                    socketTCP.close();
                    handler.removeCallbacks(runnable);
                    String loginType = "";
                    // 记住登录方式
                    if (textViewLogin.getText().equals(getString(R.string.btn_login))) {
                        loginType = "user";
                        FileTools.writeUser(true, getActivity());
                    } else {
                        loginType = "customer";
                        FileTools.writeUser(false, getActivity());
                    }
                    // When save is unchecked, a copy made through toString gets an empty pwd, so
                    // only the persisted record loses the password; objectTemp keeps it.
                    String json = (Boolean) imageViewSave.getTag() ? objectTemp.toString()
                            : new JSONObject(objectTemp.toString()).put("pwd", "").toString();
                    QueryData queryData = new QueryData(getActivity());
                    // The record is saved under loginType and the trimmed account. A later
                    // getAccoun on a record saved with pwd "" and state false clears both fields.
                    queryData.update(loginType, userAccount, json);
                    try {
                        if (Type.equals("1")) {
                            notifySetting(false, object.optString("ID"));
                        } else if (Type.equals("2")) {
                            // 关联登录
                            notifySetting(true, object.optString("ID"));
                        }
                    } catch (Exception e) {

                    }
                    dialogDismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    dialogDismiss();
                    ToastUtil.show(getActivity(), getString(R.string.rd_loadfail));
                }
                // Reached after success or after an exception, but not after the rejected-login
                // return above.
                textViewLogin.setEnabled(true);
                textViewLogin.setBackgroundResource(R.drawable.sl_btn_com);
            } else if (type == 33) {
                dialogDismiss();
                ToastUtil.show(getActivity(), getString(R.string.Network_timeout));
            }
        }
    };

    /**
     * Posted 10 seconds after the login click and removed once a reply is read. If it runs, it
     * asks the handler to check for a timeout.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    };

    /**
     * Runs 2 seconds after the timeout toast so the message stays readable before the dialog
     * closes.
     */
    private Runnable runnableDismiss = new Runnable() {

        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A loading indicator still showing after 10 seconds means no reply ended the
                    // attempt, so the timeout is reported. If it is already gone, nothing happens.
                    if (isLoadingShowing()) {
                        ToastUtil.show(getActivity(), getString(R.string.Network_timeout));
                        handler.postDelayed(runnableDismiss, 2000);
                    }
                    break;
                case 1:
                    // Closes the ProgressDialog created by openDialog; the base fragment's loading
                    // view is not touched here.
                    dialog.dismiss();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public ProgressDialog dialog;
    private String userAccount, userPwd;
    private TSApplication application;
    private SocketTCP socketTCP;

    /**
     * Builds a ProgressDialog with a message but displays the base fragment's loading view. The
     * dialog field is what dialogDismiss and handler case 1 close.
     */
    private void openDialog() {
        dialog = new ProgressDialog(getActivity());
        // 设置Message
        dialog.setMessage(getResources().getString(R.string.btn_logining));
        // 设置是否可以按退回健取消
        dialog.setCancelable(true);
        // 显示加载框
        showLoading("正在登录", false);
    }

    /**
     * Closes both the ProgressDialog and the base fragment's loading view, since a login attempt
     * can involve either.
     */
    private void dialogDismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dismissLoading();
    }

    public void setAccoun(String account, String pwd, boolean state) {
        // Setting the text fires the watcher, which overrides the checkbox set here. When state is
        // false both fields become empty, so the watcher leaves the save tag false and disables
        // login.
        if (state) {
            // 保存密码
            imageViewSave.setImageResource(R.drawable.ic_checkbox_1);
            editTextAccount.setText(account);
            editTextAccount.setSelection(account.length());
            editTextPassword.setText(pwd);
        } else {
            // 不保存密码
            imageViewSave.setImageResource(R.drawable.ic_checkbox_0);
            editTextAccount.setText("");
            editTextPassword.setText("");
        }
    }

    private String getAccoun(String value) {
        // Defaults to "2". Type is read after account, pwd and state, so any missing key leads to
        // the catch and returns "2".
        String Type = "2";
        try {
            JSONObject object = new JSONObject(value);
            // server is read first, so it can replace serverAddress even if a later key is
            // missing.
            if (!object.isNull("server")) {
                serverAddress = object.getString("server");
            }
            String account = object.getString("account");
            String pwd = object.getString("pwd");
            boolean state = object.getBoolean("state");
            Type = object.getString("Type");
            setAccoun(account, pwd, state);
        } catch (JSONException e) {
            e.printStackTrace();
            // An unreadable or incomplete record clears both fields rather than filling only part
            // of them.
            setAccoun("", "", false);
        }
        return Type;
    }

    // 切换地址
    public void changeAddress(String ServerAddress) {
        // The new address is used by the next SocketTCP created on a login click.
        if (!serverAddress.equals(ServerAddress)) {
            serverAddress = ServerAddress;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the inflated layout so the view is not kept after the fragment is
        // destroyed.
        view = null;
    }

}
