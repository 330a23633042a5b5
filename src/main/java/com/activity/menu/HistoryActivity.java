/*
 * Lets the user look up a vehicle's past track for a chosen time span, and keeps a list of the
 * queries that finished. A drop-down popup picks the span: today, yesterday, or a custom span set
 * on a wheel picker that reports back through operation. Confirming the span schedules a delayed
 * click on the search button. The search skips spans already held in application.historyList,
 * builds a request with MakeBytes, opens a SocketTCP to the user's server and sends the request
 * once connected. A successful GBK JSON reply puts a new entry at the head of historyList and
 * stores its VehHistorical array in application.mapPath; startDate and endDate are the state
 * shared by the popup, the picker and the search.
 */
package com.activity.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galravio.adapter.FilterAdapter;
import com.galravio.adapter.HistoryAdapter;
import com.galravio.application.TSApplication;
import com.galravio.datepicker.DatePickerPopWindow;
import com.galravio.interfas.IOperation;
import com.galravio.interfas.SocketResult;
import com.galravio.socket.MakeBytes;
import com.galravio.socket.SocketTCP;
import com.galravio.tools.ClickFilter;
import com.galravio.tools.DateManager;
import com.galravio.tools.FileTools;
import com.galravio.tools.LogSwitch;
import com.galravio.vm.jiuyun.R;
import com.caldatix.widget.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryActivity extends BaseActivity implements OnClickListener, IOperation {

    /**
     * Holds this activity, assigned in the constructor, and is used for the dialog, toasts, system
     * services and finish().
     */
    private final Context context;

    private final String TAG = this.getClass().getSimpleName();

    //数据结构
    //******************************************************
    private AutoCompleteTextView editTextPlant;           //车牌Text
    private ImageView imageViewSearch;                //搜索按钮
    private ImageView imageViewBack;                  //后退按钮
    private ImageView imageViewDate;                  //时间按钮弹框
    private RelativeLayout layoutTitle;               //导航栏
    private TextView textViewClean;                   //清空数据按钮
    private ProgressDialog dialog;
    private SocketTCP socketTCP;
    private HistoryAdapter mHistoryAdapter;           //历史轨迹适配器
    public ListView reportListView;

    private TSApplication application;

    /**
     * Wheel picker popup; it is non-null only while a picker made by showTimePicker has not been
     * closed by closeTimePicker.
     */
    private DatePickerPopWindow popWindow = null;       //时间选择器
    /**
     * Span bounds as "yyyy-MM-dd HH:mm:ss" strings; every assignment shown gives the start seconds
     * ":00" and the end seconds ":59".
     */
    private String startDate = null;
    private String endDate = null;
    /**
     * Value that seeds the wheel picker: the bound currently being edited, or the last value the
     * picker returned.
     */
    private String tempDate = null;
    /**
     * Selects which bound operation() writes: 0 is the start, 1 is the end. The initial 3 matches
     * neither, so no field is written until a time field gains focus or the custom option is
     * chosen.
     */
    private int tag = 3;

    /**
     * Set only in setUpData for a user with no vehicle list; when it is non-null, the search sends
     * this ID instead of the mapped vehicle ID.
     */
    private String carPlateID;
    /**
     * Span popup, built on the first selectDate call and reused after that.
     */
    private PopupWindow window;
    private Spinner spinner;
    private EditText editTextTimeStart;
    private EditText editTextTimeEnd;
    private TextView textViewOK;
    /**
     * Lets onWindowFocusChanged open the span popup automatically only once.
     */
    private boolean isFirstShow = true;
    /**
     * Message code for the delayed search posted from the OK button.
     */
    private final int Flag_Search = 0;//延时查询轨迹的消息
    //******************************************************


    //计时器触发
    private Handler handlerDelay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Flag_Search://延时触发查询
                    // Going through performClick runs the full search path in onClick, including
                    // ClickFilter and the duplicate check, using the span that is current when the
                    // message fires.
                    imageViewSearch.performClick();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The popup is shown only after the window first gains focus, so its anchor view is
        // attached when showAsDropDown runs; later focus changes do not reopen it.
        if (hasFocus && isFirstShow) {
            isFirstShow = false;
            selectDate();
        }
    }

    //*************************************************************

    public HistoryActivity() {
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_track);
        // The application object carries the state shared with other screens: historyList,
        // vehicleLists, vehicleMaps, mapPath and objectUser.
        application = (TSApplication) getApplication();

        // Must run before setUpData, which uses editTextPlant and reportListView found here.
        setUpWidgets();

        setUpData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any query connection when the screen is paused.
        if (socketTCP != null) {
            socketTCP.close();
        }
    }

    @Override
    protected void initWidget() {

    }

    @Override
    protected void initData() {

    }

    //界面初始化

    private void setUpWidgets() {
        //导航栏
        layoutTitle = (RelativeLayout) findViewById(R.id.activity_history_layout_title);
        imageViewBack = (ImageView) findViewById(R.id.activity_history_imageview_back);
        imageViewBack.setOnClickListener(this);


        //历史轨迹栏
        editTextPlant = (AutoCompleteTextView) findViewById(R.id.activity_history_autotext_plate);
        String plate = getIntent().getStringExtra("plate");

        // A non-empty "plate" extra prefills the plate field, with the cursor placed after the
        // last character.
        if (plate != null && plate.length() > 0) {
            editTextPlant.setText(plate);
            editTextPlant.setSelection(plate.length());
        }
        imageViewSearch = (ImageView) findViewById(R.id.activity_history_imageview_search);
        imageViewSearch.setOnClickListener(this);
        imageViewDate = (ImageView) findViewById(R.id.activity_history_imageview_date);
        imageViewDate.setOnClickListener(this);
        textViewClean = (TextView) findViewById(R.id.activity_history_textview_clean);
        textViewClean.setOnClickListener(this);
        reportListView = (ListView) findViewById(R.id.activity_history_listview);

        String year = new DateManager().getNormalDateYear();
        String month = new DateManager().getNormalDateMonth();
        String day = new DateManager().getNormalDateDay();
        String endTodayHour = new DateManager().getNormalDateHour();
        String endTodayMinute = new DateManager().getNormalDateMinute();
        // Default span is today from midnight to the current minute; ending at ":59" takes in the
        // whole current minute.
        startDate = year + "-" + month + "-" + day + " " + "00:00:00";
        endDate = year + "-" + month + "-" + day + " " + endTodayHour + ":" + endTodayMinute + ":59";
    }

    //数据初始化

    private void setUpData() {

        //初始化进度对话框
        dialog = new ProgressDialog(context);
        // The list lives in the application, so earlier queries stay listed when this screen is
        // created again; it is created only the first time.
        if (application.historyList == null) {
            application.historyList = new ArrayList<Map<String, String>>();
        }
        mHistoryAdapter = new HistoryAdapter(context, application.historyList, application);
        reportListView.setAdapter(mHistoryAdapter);

        int layout = R.layout.layout_autotext;

        // Without a vehicle list only a failure notice is shown, and the plate field gets no
        // suggestions.
        if (application.vehicleLists == null) {
            showLoading("查询失败,请稍后再试", true);
        } else {
            // 定义一个字符串数组
            String[] array = application.vehicleLists.toArray(new String[]{});
            // An empty vehicle list is taken as a user with a single plate; the else branch locks
            // the field to that user's car.
            if (array != null && array.length > 0) {
                //填充数据
                FilterAdapter<String> adapter = new FilterAdapter<String>(this, layout, application.vehicleLists);
                editTextPlant.setAdapter(adapter);

                editTextPlant.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // Choosing a suggestion starts the search at once with the current span.
                        imageViewSearch.performClick();
                    }
                });
            } else {
                //底部菜单得到普通车牌用户
                carPlateID = FileTools.readID(context);
                String carNumber = FileTools.readUserCar(context);
                editTextPlant.setEnabled(false);
                editTextPlant.setText(carNumber);
            }
        }
    }


    //按钮单击事件
    //******************************************************
    @Override
    public void onClick(View v) {
        // A click that ClickFilter rejects is dropped; this also applies to the delayed
        // performClick from handlerDelay.
        if(ClickFilter.filter()){
            return;
        }
        switch (v.getId()) {
            case R.id.activity_history_imageview_back://退出历史轨迹
                ((Activity) context).finish();
                break;
            case R.id.activity_history_textview_clean://清空列表上所有车辆数据
                // Only the listed queries are cleared, not the paths in application.mapPath; once
                // cleared, checkRequest no longer blocks the same plate and span.
                application.historyList.clear();
                mHistoryAdapter.notifyDataSetChanged();
                break;
            case R.id.activity_history_imageview_date:
                // The date button toggles the span popup: it closes the popup if shown, otherwise
                // hides the keyboard and opens it.
                if (window != null && window.isShowing()) {
                    window.dismiss();
                } else {
                    InputMethodManager imm = (InputMethodManager)
                            context.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(imageViewDate.getWindowToken(), 0);
                    selectDate();
                }
                break;
            case R.id.activity_history_imageview_search:
                //关闭软键盘

                offKeyBoard(this, editTextPlant);

                String plantNo = editTextPlant.getText().toString();
                // vehID stays null unless vehicleMaps maps the typed plate. checkRequest runs
                // next, and a duplicate plate and span gets its own notice and sends nothing.
                String vehID = null;

                //检查用户是否选过
                if (!checkRequest(plantNo, startDate, endDate)) {

                    //得到用户Bean
                    if (application.vehicleMaps != null) {
                        vehID = application.vehicleMaps.get(plantNo);
                        // When readUser is true, the plate must be non-empty and present in
                        // vehicleMaps; each break below leaves the switch without opening a
                        // connection.
                        if (FileTools.readUser(context)) { // 调度屏为true,非为false
                            if (plantNo.isEmpty()) {
                                Toast.makeText(this, R.string.please_input_car, Toast.LENGTH_SHORT).show();
                                dismissLoading();
                                break;
                            }
                            if (vehID == null) {
                                Toast.makeText(this, R.string.no_car, Toast.LENGTH_SHORT).show();
                                dismissLoading();
                                break;
                            }
                        }
                    }

                    //获取原生字节数据
                    final byte[] historyInfo;
                    // carPlateID is only set for a single-plate user in setUpData. When it is
                    // null, the vehicle ID mapped from the typed plate is sent instead.
                    if (carPlateID == null) {//如果是调度屏
                        historyInfo = new MakeBytes(application).historyPkg(vehID, startDate, endDate);
                    } else {//如果是车牌用户
                        historyInfo = new MakeBytes(application).historyPkg(carPlateID, startDate, endDate);
                    }

                    // If reading "server" from objectUser throws, the error is logged and center
                    // stays null.
                    String center = null;

                    try {
                        center = application.objectUser.getString("server");
                    } catch (Exception e) {
                        LogSwitch.e(TAG, "onClick", "Exception", e);
                    }

                    if (dialog != null) {
                        dialog.setMessage(getString(R.string.rd_load));
                        dialog.setCancelable(true);
                    }

                    // Final copy for the callback, so the entry records the plate as it was at
                    // click time even if the field is edited while waiting.
                    final String plant = plantNo;

                    // Any earlier query connection is closed before a new one replaces it in the
                    // field.
                    if (socketTCP != null) {
                        socketTCP.close();
                    }
                    socketTCP = new SocketTCP(center, new SocketResult() {

                        @Override
                        public void result(int flag, byte[] bytes) {
                            // flag 0 means connected, so the request is sent; flag 32 carries the
                            // reply; flag 1 means the query failed, and 33 that no connection was made.
                            if (flag == 0) {//已连接，发送查询
                                socketTCP.sendMsg(historyInfo);
                            } else if (flag == 32) {//收到查询结果

                                // The plate field stays disabled for a single-plate user (set in
                                // setUpData).
                                editTextPlant.setEnabled(carPlateID == null);

                                // getMsg takes the payload from the raw reply; the socket is
                                // closed right away, so each connection serves a single reply.
                                final byte[] info = new MakeBytes(application).getMsg(bytes);
                                socketTCP.close();
                                try {
                                    // The payload is decoded as GBK text and then parsed as a JSON
                                    // object.
                                    String result = new String(info, "GBK");
                                    JSONObject object = new JSONObject(result);
                                    // Only Result "1" counts as success; any other value shows the
                                    // query-failed toast and stores nothing.
                                    if (object.getString("Result").equals("1")) {
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("plant", plant);
                                        map.put("amount", "");
                                        map.put("starDate", startDate);
                                        map.put("endDate", endDate);
                                        // The entry's "key" is the same string used below for
                                        // mapPath, so a list entry can be matched to its stored
                                        // path. For plate P and bounds S and E it is P, S and E
                                        // joined with no separator.
                                        map.put("key", plant + startDate + endDate);
                                        // Inserting at index 0 keeps the newest query at the top
                                        // of the list.
                                        application.historyList.add(0, map);
                                        mHistoryAdapter.notifyDataSetChanged();
                                        JSONArray arrayPath = object.getJSONArray("VehHistorical");
                                        String key = plant + startDate + endDate;
                                        application.mapPath.put(key, arrayPath);
                                    } else {
                                        disDialog();
                                        Toast.makeText(context, R.string.query_failed, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    LogSwitch.e(TAG, "result", "Exception", e);
                                }

                                // Runs after the try block, so the loading state is cleared even
                                // when decoding or parsing throws.
                                disDialog();

                            } else if (flag == 1 || flag == 33) {//查询失败

                                // On flag 1 or 33 the plate field is re-enabled under the same
                                // rule as on a reply, but only when the dialog exists.
                                if (dialog != null) {
                                    dialog.setMessage(getString(R.string.rd_loadfail));
                                    dialog.setCancelable(true);
                                    editTextPlant.setEnabled(carPlateID == null);
                                }
                                disDialog();
                            }

                        }
                    });

                }

                break;
            case R.id.layout_date_textview_ok:
                //得到按钮的名称
                String buttonName = textViewOK.getText().toString();
                String ok = getResources().getString(R.string.btn_ok);
                // Only when the button reads OK does the popup close and the delayed search get
                // scheduled.
                if (ok.equals(buttonName)) {
                    // Confirming closes the span popup and any wheel picker, shows a loading
                    // message, and searches after one second.
                    window.dismiss();
                    closeTimePicker();
                    showLoading("正在加载数据", false);
                    // Removing any pending message first makes several OK presses within that
                    // second lead to a single search.
                    handlerDelay.removeMessages(Flag_Search);
                    handlerDelay.sendEmptyMessageDelayed(Flag_Search, 1000);
                }
                break;
            default:
                break;
        }

    }


    /**
     * On the first call it builds the span popup and wires its fields, spinner and OK button;
     * later calls re-show the same popup.
     */
    private void selectDate() {
        //时间选择器

        if (window != null) {

            window.showAsDropDown(layoutTitle);
            String[] options = getResources().getStringArray(R.array.inner_date);
            // Index 2 of inner_date is the custom option; when it is selected, reopening the popup
            // also reopens the wheel picker and unlocks both fields.
            if (spinner.getSelectedItem().toString().equals(options[2])) {
                showTimePicker();
                editTextTimeStart.setEnabled(true);
                editTextTimeEnd.setEnabled(true);
            }
        } else {
            // Built once; the listeners below reach these views through fields, so they must be
            // assigned before any listener fires.
            View view = LinearLayout.inflate(context, R.layout.layout_date, null);
            editTextTimeStart = (EditText) view.findViewById(R.id.editTextTimeStart);
            editTextTimeEnd = (EditText) view.findViewById(R.id.editTextTimeEnd);
            editTextTimeStart.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // tag tells operation() which field to write. tempDate seeds the wheel
                        // picker with the value being edited, so it is set before the picker opens.
                        tempDate = startDate;
                        showTimePicker();
                        tag = 0;
                        editTextTimeStart.setSelection(editTextTimeStart.getText().toString().length());
                        editTextTimeStart.setTextColor(Color.BLUE);
                        editTextTimeEnd.setTextColor(Color.BLACK);
                    }
                }
            });
            editTextTimeEnd.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        tempDate = endDate;
                        showTimePicker();
                        tag = 1;
                        editTextTimeStart.setTextColor(Color.BLACK);
                        editTextTimeEnd.setTextColor(Color.BLUE);
                        editTextTimeEnd.setSelection(editTextTimeEnd.getText().toString().length());
                    }
                }
            });
            // Spinner positions: 0 sets today, 1 sets yesterday, and 2 lets both bounds be edited
            // on the wheel picker.
            spinner = (Spinner) view.findViewById(R.id.layout_date_spinner);
            String[] options = getResources().getStringArray(R.array.inner_date);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line, options);
            spinner.setAdapter(adapter);
            if (spinner.getSelectedItem().toString().equals(options[2])) {
                showTimePicker();
                editTextTimeStart.setEnabled(true);
                editTextTimeEnd.setEnabled(true);
            }
            spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Any new selection restores the OK text, so a span rejected by operation can
                    // be confirmed again after switching to a preset.
                    textViewOK.setText(getResources().getString(R.string.btn_ok));
                    // Today: from midnight to the current minute, with both fields locked and any
                    // wheel picker closed.
                    if (position == 0) {
                        String year = new DateManager().getNormalDateYear();
                        String month = new DateManager().getNormalDateMonth();
                        String day = new DateManager().getNormalDateDay();
                        String endTodayHour = new DateManager().getNormalDateHour();
                        String endTodayMinute = new DateManager().getNormalDateMinute();
                        editTextTimeStart.setText(year + "-" + month + "-" + day + " " + "00:00");
                        editTextTimeEnd.setText(year + "-" + month + "-" + day + " " + endTodayHour + ":" + endTodayMinute);
                        editTextTimeStart.setTextColor(Color.BLACK);
                        editTextTimeEnd.setTextColor(Color.BLACK);
                        editTextTimeStart.setEnabled(false);
                        editTextTimeEnd.setEnabled(false);
                        startDate = year + "-" + month + "-" + day + " " + "00:00:00";
                        endDate = year + "-" + month + "-" + day + " " + endTodayHour + ":" + endTodayMinute + ":59";
                        textViewOK.setText(getResources().getString(R.string.btn_ok));
                        closeTimePicker();
                    } else if (position == 1) {
                        // Yesterday: a whole day from 00:00:00 to 23:59:59, with year and month
                        // adjusted when today is the 1st.
                        String year = new DateManager().getNormalDateYear();
                        String month = new DateManager().getNormalDateMonth();
                        String yesterday = new DateManager().getYesterdayDate();
                        String now = new DateManager().getNormalDateDay();
                        // Only on the 1st does yesterday fall in the previous month, so the month
                        // is stepped back here.
                        if (now.equals("01")) {
                            //仅针对每月的1日
                            int yearData = Integer.parseInt(year);
                            int imonth = Integer.parseInt(month);
                            imonth = imonth - 1;
                            String monthData = "";
                            // Month "01" gives imonth 0, which becomes December of the previous
                            // year; month "11" gives 10 and stays "10".
                            if (imonth == 0) {
                                monthData = "12";
                                imonth = 12;
                                yearData--;
                            } else {
                                monthData = "" + imonth;
                            }
                            // Keeps the month two digits wide, for example 9 becomes "09", to
                            // match the yyyy-MM-dd form parsed in operation.
                            if (imonth < 10) {
                                monthData = "0" + imonth;
                            }
                            editTextTimeStart.setText(yearData + "-" + monthData + "-" + yesterday + " " + "00:00");
                            editTextTimeEnd.setText(yearData + "-" + monthData + "-" + yesterday + " " + "23:59");
                            startDate = yearData + "-" + monthData + "-" + yesterday + " " + "00:00:00";
                            endDate = yearData + "-" + monthData + "-" + yesterday + " " + "23:59:59";
                        } else {
                            editTextTimeStart.setText(year + "-" + month + "-" + yesterday + " " + "00:00");
                            editTextTimeEnd.setText(year + "-" + month + "-" + yesterday + " " + "23:59");
                            startDate = year + "-" + month + "-" + yesterday + " " + "00:00:00";
                            endDate = year + "-" + month + "-" + yesterday + " " + "23:59:59";
                        }

                        editTextTimeStart.setTextColor(Color.BLACK);
                        editTextTimeEnd.setTextColor(Color.BLACK);
                        editTextTimeStart.setEnabled(false);
                        editTextTimeEnd.setEnabled(false);
                        textViewOK.setText(getResources().getString(R.string.btn_ok));
                        closeTimePicker();
                    } else if (position == 2) {
                        // Custom: unlocks both fields and opens the picker on the start bound,
                        // with tag 0 so the first pick goes to the start.
                        editTextTimeStart.setEnabled(true);
                        editTextTimeEnd.setEnabled(true);
                        editTextTimeStart.setTextColor(Color.BLUE);
                        tag = 0;
                        tempDate = startDate;
                        showTimePicker();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }

            });
            // The OK button is routed to onClick, which confirms only while its text equals
            // btn_ok; operation switches it to check_date for a span it rejects.
            textViewOK = (TextView) view.findViewById(R.id.layout_date_textview_ok);
            textViewOK.setOnClickListener(this);

            // 获取手机的宽度和高度
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The popup fills the screen width and is as tall as its content.
            int width = LayoutParams.MATCH_PARENT;
            int height = LayoutParams.WRAP_CONTENT;
            view.setFocusable(true); // 这个很重要
            view.setFocusableInTouchMode(true);
            // The last argument makes the PopupWindow non-focusable; the content view itself was
            // made focusable above.
            window = new PopupWindow(view, width, height, false);
            window.setContentView(view);
            window.showAsDropDown(layoutTitle);
            view.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back on the popup view closes only the popup and consumes the event.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        window.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    //滚动时间选择器打开
    private void showTimePicker() {
        try {
            // A new picker is built only when none is open, so calling this while one is showing
            // leaves it unchanged. Any exception, such as from a null tempDate, is dropped and no
            // picker appears.
            if (popWindow == null) {
                // Removes dashes, colons and spaces, turning "yyyy-MM-dd HH:mm:ss" into the 14
                // digits yyyyMMddHHmmss for the picker.
                String dateDigits = tempDate.replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "");
                // The picker receives this activity as its IOperation, whose operation method
                // below takes the picked time.
                popWindow = new DatePickerPopWindow(HistoryActivity.this, dateDigits, HistoryActivity.this);
                popWindow.showAtLocation(layoutTitle, Gravity.BOTTOM, 0, 0);
            }
        } catch (Exception e) {
        }
    }

    private void closeTimePicker() {
        // popWindow is reset only after a showing picker is dismissed; the next showTimePicker
        // then builds a fresh one seeded from tempDate.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
            popWindow = null;
        }
    }

    //历史轨迹查询超时时间
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            socketTCP.close();
            if (disDialog()) {
                Toast.makeText(context, context.getString(R.string.Network_timeout), Toast.LENGTH_SHORT).show();
            }
        }
    };

    //开始查询倒数
    private void startTimeRun() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(30 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                timeHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Clears the base loading state, then dismisses the progress dialog if it is showing; it
     * returns true only in that case.
     */
    private Boolean disDialog() {//关闭等待框
        dismissLoading();
        Boolean dismissed = false;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dismissed = true;
        }
        return dismissed;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true when some history entry has the same plant, starDate and endDate. On the first
     * such match it shows the already-queried toast and clears loading.
     */
    private boolean checkRequest(String plantNo, String start, String end) {
        boolean result = false;
        // Any exception, such as a missing key giving null in a map, ends the scan and returns the
        // result found so far.
        try {
            for (int i = 0; i < application.historyList.size(); i++) {
                boolean resultT = true;
                String plantNoT = application.historyList.get(i).get("plant");
                resultT = plantNoT.equals(plantNo);
                String startT = application.historyList.get(i).get("starDate");
                if (resultT && startT.equals(start)) {
                    resultT = true;
                } else {
                    resultT = false;
                }

                String endT = application.historyList.get(i).get("endDate");
                if (resultT && endT.equals(end)) {
                    resultT = true;
                } else {
                    resultT = false;
                }
                if (resultT) {
                    result = true;

                    String remind = getResources().getString(R.string.rd_havegot);
                    Toast.makeText(context, remind, Toast.LENGTH_LONG).show();
                    dismissLoading();
                    break;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Hides the soft keyboard attached to the given field's window.
     */
    private void offKeyBoard(Context context, AutoCompleteTextView autoCompleteTextView) {
        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
    }

    /**
     * Picker callback. It writes the picked time into the field chosen by tag and completes the
     * seconds. It then checks the span, which must be longer than 0 and shorter than 3 days.
     */
    @Override
    public void operation(String date) {
        if (tag == 0) {
            editTextTimeStart.setText(date);
            editTextTimeStart.setSelection(editTextTimeStart.getText().toString().length());
            startDate = date + ":00";
            // Tabs in the picked value are turned into spaces so the string parses with
            // "yyyy-MM-dd HH:mm:ss" below.
            startDate = startDate.replace("\t", " ");
            // Keeps tempDate on the picked value, so a rebuilt picker opens where the user left
            // it.
            tempDate = startDate;
        } else if (tag == 1) {
            editTextTimeEnd.setText(date);
            editTextTimeEnd.setSelection(editTextTimeEnd.getText().toString().length());
            endDate = date + ":59";
            endDate = endDate.replace("\t", " ");
            tempDate = endDate;
        }
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = simpleDateFormat.parse(startDate);
            Date date2 = simpleDateFormat.parse(endDate);

            GregorianCalendar cal1 = new GregorianCalendar();
            GregorianCalendar cal2 = new GregorianCalendar();

            cal1.setTime(date1);
            cal2.setTime(date2);

            // 3 days is 259,200,000 ms. Start 00:00:00 with end 23:59:59 two days later gives
            // 259,199,000 and is accepted; an end equal to the start gives 0 and is rejected.
            long interval = cal2.getTimeInMillis() - cal1.getTimeInMillis();
            // 时间跨度须大于0且小于3天
            if (interval < 3 * 24 * 60 * 60 * 1000L && interval > 0) {
                textViewOK.setText(getResources().getString(R.string.btn_ok));
            } else {
                // A rejected span changes the OK text, which blocks confirmation in onClick, and
                // keeps the picker open for another choice.
                textViewOK.setText(getResources().getString(R.string.check_date));
                showTimePicker();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses any wheel picker still showing when the activity is destroyed.
        closeTimePicker();
    }

}
