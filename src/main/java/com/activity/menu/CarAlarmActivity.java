/*
 * Queries alarm records for one vehicle or vehicle group over a chosen time window and lists them.
 * A date popup (today, yesterday or a custom range from a picker) sets startDate and endDate. Its
 * OK button posts a delayed message that clicks search. The search skips a repeat of the last
 * stored query, resolves the id, clears the shared result list, starts a 30-second timeout and
 * fetches JSON on a background thread. Parsed rows reach the list through a main-thread Handler,
 * and the results and last query live on TSApplication, so they outlast this activity instance.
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

import com.galravio.adapter.CarAlarmAdapter;
import com.galravio.adapter.FilterAdapter;
import com.galravio.application.TSApplication;
import com.galravio.datepicker.DatePickerPopWindow;
import com.galravio.interfas.IOperation;
import com.galravio.socket.SocketTCP;
import com.galravio.tools.ClickFilter;
import com.galravio.tools.DateManager;
import com.galravio.tools.FileTools;
import com.galravio.vm.jiuyun.R;
import com.caldatix.widget.BaseActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 车辆报警查询
 * 
 */
public class CarAlarmActivity extends BaseActivity implements OnClickListener,
		IOperation {
	/**
	 * Its text is the lookup key into vehicleMaps and groupMaps, and it is stored as "name" in
	 * alarmUserMaps after a successful query.
	 */
	private AutoCompleteTextView editTextPlant;
	private ImageView imageViewSearch, imageViewBack;
	private ImageView imageViewDate;
	public ListView reportListView;
	private TextView textViewClean;
	private RelativeLayout layoutTitle;// 标题

	private TSApplication application;// 程序全局

	private EditText editTextTimeStart, editTextTimeEnd;// 开始时间，结束时间
	private DatePickerPopWindow popWindow = null;// 时间选择器
	/**
	 * startDate and endDate are kept as "yyyy-MM-dd HH:mm:ss" strings, the form sent to the server
	 * and parsed in operation; tempDate seeds the picker with the bound being edited.
	 */
	private String startDate = null, endDate = null, tempDate = null;
	/**
	 * Starts at 3, which matches neither branch in operation, so a picked time changes no field
	 * until a focus change or the custom spinner option sets 0 or 1.
	 */
	private int tag = 3;// 0表示显示开始时间，1表示显示结束时间
	private ArrayList<String> carAndGroup = null;
	private Spinner spinner;
	private PopupWindow window;
	private TextView textViewOK;// 时间弹框确定按钮
	private ProgressDialog dialog;// 进度对话框
	private SocketTCP socketTCP;
	private CarAlarmAdapter carAlarmAdapter;// 报警适配器

	/**
	 * Filled from vehicleMaps or groupMaps on search, and overwritten by the user's own ID in
	 * getUrl when FileTools.readUser is false.
	 */
	private String id = "", alarmList = "终端主电源欠压,终端主电源掉电";// 告警列表
	private String token = "", url = "";
	/**
	 * Sent as the index query parameter and reset to 0 when the server reply is not a JSON array.
	 */
	private int index = 0;// 分页索引

	private Map<String, String> map = null;
	/**
	 * Lets onWindowFocusChanged open the date popup only on the first focus gain, after
	 * layoutTitle, its anchor, is attached to a window.
	 */
	private boolean isFirstShow = true;// 是否第一次显示
	/**
	 * Message code for handlerDelay; a pending one is removed before a new one is queued.
	 */
	private final int Flag_Search = 0x0;

	/**
	 * Holds this activity for dialogs, toasts, system services and the cast back to Activity when
	 * finishing.
	 */
	private final Context context;

	public CarAlarmActivity() {
		super();
		context = this;
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && isFirstShow) {
			isFirstShow = false;
			selectDate();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setUpWidgets must run before setUpData, which uses reportListView and editTextPlant
		// found there.
		setContentView(R.layout.activity_alarm_track);
		application = (TSApplication) this.getApplication();
		setUpWidgets();
		setUpData();
	}

	@Override
	protected void initWidget() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the socket whenever the screen leaves the foreground.
		closeSocket();
	}

	/**
	 * Binds the header, search field and list views to this listener and sets the default query
	 * window.
	 */
	private void setUpWidgets() {
		layoutTitle = (RelativeLayout) findViewById(R.id.activity_history_layout_title);
		imageViewBack = (ImageView) findViewById(R.id.activity_history_imageview_back);
		imageViewBack.setOnClickListener(this);
		editTextPlant = (AutoCompleteTextView) findViewById(R.id.activity_history_autotext_plate);
		imageViewSearch = (ImageView) findViewById(R.id.activity_history_imageview_search);
		imageViewSearch.setOnClickListener(this);

		imageViewDate = (ImageView) findViewById(R.id.activity_history_imageview_date);
		imageViewDate.setOnClickListener(this);

		textViewClean = (TextView) findViewById(R.id.activity_history_textview_clean);
		textViewClean.setOnClickListener(this);
		reportListView = (ListView) findViewById(R.id.activity_history_listview);
		// 初始化时间
		String year = new DateManager().getNormalDateYear();
		String month = new DateManager().getNormalDateMonth();
		String day = new DateManager().getNormalDateDay();
		String endTodayHour = new DateManager().getNormalDateHour();
		String endTodayMinute = new DateManager().getNormalDateMinute();
		// Default window runs from midnight today to the current minute with seconds forced to 59;
		// at 14:07 the range is 00:00:00 to 14:07:59 of the same day.
		startDate = year + "-" + month + "-" + day + " " + "00:00:00";
		endDate = year + "-" + month + "-" + day + " " + endTodayHour + ":"
				+ endTodayMinute + ":59";
	}

	/**
	 * Binds the list to the shared alarmHistoryMaps, creating it only when absent so earlier
	 * results stay visible. Then it either offers autocomplete over known names or locks the field
	 * to a single stored car.
	 */
	private void setUpData() {
		dialog = new ProgressDialog(context);
		if (application.alarmHistoryMaps == null) {
			application.alarmHistoryMaps = new ArrayList<Map<String, String>>();
		}
		carAlarmAdapter = new CarAlarmAdapter(application.alarmHistoryMaps,
				context);
		// The adapter holds the same list object that handler and the clean button change, so
		// notifyDataSetChanged is enough to refresh it.
		reportListView.setAdapter(carAlarmAdapter);
		int layout = R.layout.layout_autotext;
		carAndGroup = new ArrayList<String>();
		String[] carName = null;
		if (application.vehicleLists != null) {
			carName = application.vehicleLists.toArray(new String[0]);
		}
		// 判断是否为空
		if (carName != null && carName.length > 0) {
			String plantNo = this.getIntent().getStringExtra("plate");
			// A non-empty "plate" extra pre-fills the field and puts the cursor at its end.
			if (plantNo != null) {
				if (plantNo.length() > 0) {
					editTextPlant.setText(plantNo);
					editTextPlant.setSelection(plantNo.length());
				}
			}
		
			carAndGroup.addAll(application.vehicleLists);
			carAndGroup.addAll(application.groupCars);
			FilterAdapter<String> adapter = new FilterAdapter<String>(this,
					layout, carAndGroup);
			editTextPlant.setAdapter(adapter);
			editTextPlant.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Picking a suggestion searches at once through the same onClick path as
					// tapping the search icon.
					imageViewSearch.performClick();
				}
			});
		} else {
			String carNumber = FileTools.readUserCar(this);
			editTextPlant.setEnabled(false);
			editTextPlant.setText(carNumber);
		}
	}

	@Override
	public void onClick(View v) {
		// A true result from ClickFilter.filter drops this click entirely.
		if (ClickFilter.filter()) {
			return;
		}
		switch (v.getId()) {
		case R.id.activity_history_imageview_back:
			((Activity) context).finish();
			break;
		case R.id.activity_history_textview_clean:
			// Clearing the stored query as well lets checkRequest accept the same search again.
			application.alarmHistoryMaps.clear();// 清除报警记录
			application.alarmUserMaps.clear();// 清除条件
			carAlarmAdapter.notifyDataSetChanged();
			break;
		case R.id.activity_history_imageview_date:// 时间选择
			// The date icon toggles the popup; the keyboard is hidden first so it does not cover
			// the popup.
			if (window != null && window.isShowing()) {
				window.dismiss();
			} else {
				// 强制点击时先把输入法隐藏起来
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(imageViewDate.getWindowToken(), 0);
		
				selectDate();// 开始选择日期
			}

			break;
		case R.id.activity_history_imageview_search:
			// checkRequest returns true when text and time range equal the last successful query;
			// then no request is made.
			if (!checkRequest(editTextPlant.getText().toString(), startDate,
					endDate)// 判断查询条件是否与上一次查询的相同，仅当不相同时才会查询
			) {
				String carID = application.vehicleMaps.get(editTextPlant
						.getText().toString());
				String groupID = application.groupMaps.get(editTextPlant
						.getText().toString());
				// Abort only if the text matches neither a vehicle nor a group and readUser is
				// true; when readUser is false, getUrl swaps in the user's ID anyway.
				if (carID == null && groupID == null
						&& FileTools.readUser(context)) {// 调度用户输入的车牌或分组不存在
					Toast.makeText(context, R.string.no_car, Toast.LENGTH_SHORT).show();
					dismissLoading();
					break;
				}
				// Each search bumps timeRuns, so only this request's timer can close the dialog.
				startTimeRun();// 启动超时计时
				dialog.setCancelable(true);
				application.alarmHistoryMaps.clear();// 清除报警记录
				carAlarmAdapter.notifyDataSetChanged();
				if (carID != null) {
					id = carID;
					isGroup = false;
				}
				// The group lookup runs second, so a name found in both maps is queried as a
				// group.
				if (groupID != null) {
					id = groupID;
					isGroup = true;
				}
				getAlarmInfo(getUrl());
			}

			break;
		case R.id.layout_date_textview_ok:
			String buttonName = textViewOK.getText().toString();
			String ok = getResources().getString(R.string.btn_ok);
			// Acts only while the label reads btn_ok; operation switches it to check_date for an
			// invalid range, which makes OK do nothing until the range is fixed.
			if (ok.equals(buttonName)) {
				window.dismiss();
				closeTimePicker();
				showLoading("正在加载数据", false);// 显示加载框
				// Removing before resending keeps a single pending search, so repeated OK taps
				// within the second collapse into one.
				handlerDelay.removeMessages(Flag_Search);// 清除创建时消息，定时器
				handlerDelay.sendEmptyMessageDelayed(Flag_Search, 1000);// 启动定时器
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Builds the alarm request URL. The readUser branch sends the chosen id with uid and token
	 * from alarmMap; the other branch sends the account ID from objectUser with the getforapp
	 * flag.
	 */
	private String getUrl() {
		String ip = "";
		try {
			// On a JSONException ip stays empty and token may keep its previous value.
			ip = application.objectUser.getString("ChatServer");// 获取ip地址
			token = application.alarmMap.get("Token");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (FileTools.readUser(context)) {// 判断是否是普通用户
			url = "http://" + ip + "/v1/rpalarm?id=" + id + "&from="
					+ startDate + "&to=" + endDate + "&index=" + index
					+ "&getforuser&uid=" + application.alarmMap.get("Uid")
					+ "&token=" + token;

		} else {
			id = application.objectUser.optString("ID");
			url = "http://" + ip + "/v1/rpalarm?id=" + id + "&from="
					+ startDate + "&to=" + endDate + "&index=" + index
					+ "&getforapp";
		}
		// The space between date and time in both bounds becomes %20, so "from" and "to" stay
		// single URL tokens.
		url = url.replaceAll(" ", "%20");

		return url;
	}

	/** 日期选择 **/
	private void selectDate() {
		if (window != null) {
			window.showAsDropDown(layoutTitle);
			String[] options = getResources().getStringArray(R.array.inner_date);
			if (spinner.getSelectedItem().toString().equals(options[2])) {
				showTimePicker();
				editTextTimeStart.setEnabled(true);
				editTextTimeEnd.setEnabled(true);
			}
		} else {
			View view = LinearLayout.inflate(this, R.layout.layout_date, null);
			editTextTimeStart = (EditText) view
					.findViewById(R.id.editTextTimeStart);
			editTextTimeEnd = (EditText) view
					.findViewById(R.id.editTextTimeEnd);
			// Focusing a bound sets tempDate before showTimePicker, which seeds the picker from
			// it, and sets tag so operation writes the picked time into that field; the focused
			// field turns blue.
			editTextTimeStart
					.setOnFocusChangeListener(new OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								tempDate = startDate;
								showTimePicker();
								tag = 0;
								editTextTimeStart.setSelection(editTextTimeStart
										.getText().toString().length());
								editTextTimeStart.setTextColor(Color.BLUE);
								editTextTimeEnd.setTextColor(Color.BLACK);
							}
						}
					});

			editTextTimeEnd
					.setOnFocusChangeListener(new OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								tempDate = endDate;
								showTimePicker();
								tag = 1;
								editTextTimeStart.setTextColor(Color.BLACK);
								editTextTimeEnd.setTextColor(Color.BLUE);
								editTextTimeEnd.setSelection(editTextTimeEnd
										.getText().toString().length());
							}
						}
					});

			spinner = (Spinner) view.findViewById(R.id.layout_date_spinner);
			String[] options = getResources().getStringArray(R.array.inner_date);
			int layout = android.R.layout.simple_dropdown_item_1line;
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					layout, options);
			spinner.setAdapter(adapter);
			if (spinner.getSelectedItem().toString().equals(options[2])) {
				showTimePicker();
				editTextTimeStart.setEnabled(true);
				editTextTimeEnd.setEnabled(true);
			}
			// Choosing an option resets the OK label. Position 0 is today up to now, 1 is all of
			// yesterday, and 2 enables manual editing.
			spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					textViewOK.setText(getResources().getString(R.string.btn_ok));
					// 今天
					if (pos == 0) {
						String year = new DateManager().getNormalDateYear();
						String month = new DateManager().getNormalDateMonth();
						String day = new DateManager().getNormalDateDay();
						String endTodayHour = new DateManager()
								.getNormalDateHour();
						String endTodayMinute = new DateManager()
								.getNormalDateMinute();
						editTextTimeStart.setText(year + "-" + month + "-"
								+ day + " " + "00:00");
						editTextTimeEnd.setText(year + "-" + month + "-" + day
								+ " " + endTodayHour + ":" + endTodayMinute);
						editTextTimeStart.setTextColor(Color.BLACK);
						editTextTimeEnd.setTextColor(Color.BLACK);
						// Preset ranges disable both fields so they cannot be edited, and
						// closeTimePicker drops any open picker.
						editTextTimeStart.setEnabled(false);
						editTextTimeEnd.setEnabled(false);
						startDate = year + "-" + month + "-" + day + " "
								+ "00:00:00";
						endDate = year + "-" + month + "-" + day + " "
								+ endTodayHour + ":" + endTodayMinute + ":59";
						textViewOK.setText(getResources().getString(
								R.string.btn_ok));
						closeTimePicker();
					} else if (pos == 1)// 昨天
					{

						String year = new DateManager().getNormalDateYear();
						String month = new DateManager().getNormalDateMonth();
						// 若日期为1号则月份减1
						String yesterday = new DateManager()
								.getYesterdayDate();
						// On the 1st the month steps back: "03" becomes "02", "10" becomes 9 and
						// is padded to "09", and "01" becomes "12" with the year reduced by one.
						if (new DateManager().getNormalDateDay().equals("01")) {
							int yearData = Integer.parseInt(year);
							int imonth = Integer.parseInt(month);
							String monthData;
							if (imonth == 1) {
								yearData = yearData - 1;
								monthData = "12";
							} else {
								imonth = imonth - 1;
								if (imonth < 10) {
									monthData = "0" + imonth;
								} else {
									monthData = "" + imonth;
								}
							}
							editTextTimeStart.setText(yearData + "-"
									+ monthData + "-" + yesterday + " "
									+ "00:00");
							editTextTimeEnd.setText(yearData + "-" + monthData
									+ "-" + yesterday + " " + "23:59");
							startDate = yearData + "-" + monthData + "-"
									+ yesterday + " " + "00:00:00";
							endDate = yearData + "-" + monthData + "-"
									+ yesterday + " " + "23:59:59";
						} else {
							editTextTimeStart.setText(year + "-" + month + "-"
									+ yesterday + " " + "00:00");
							editTextTimeEnd.setText(year + "-" + month + "-"
									+ yesterday + " " + "23:59");
							startDate = year + "-" + month + "-" + yesterday
									+ " " + "00:00:00";
							endDate = year + "-" + month + "-" + yesterday
									+ " " + "23:59:59";
						}
						editTextTimeStart.setTextColor(Color.BLACK);
						editTextTimeEnd.setTextColor(Color.BLACK);
						editTextTimeStart.setEnabled(false);
						editTextTimeEnd.setEnabled(false);
						textViewOK.setText(getResources().getString(
								R.string.btn_ok));// 设置确定按钮
						closeTimePicker();
					} else if (pos == 2) {
						// The custom range starts by editing the start bound: tag 0 and tempDate =
						// startDate before opening the picker.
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

			textViewOK = (TextView) view.findViewById(R.id.layout_date_textview_ok);
			// OK clicks go through onClick, which checks the label before searching.
			textViewOK.setOnClickListener(this);

			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
			int width = LayoutParams.MATCH_PARENT;
			int height = LayoutParams.WRAP_CONTENT;

			// The content view is made focusable so its OnKeyListener receives Back and dismisses
			// the popup.
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);

			// The popup itself is created non-focusable.
			window = new PopupWindow(view, width, height, false);

			window.setContentView(view);
			window.showAsDropDown(layoutTitle);

			view.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {

					if (keyCode == KeyEvent.KEYCODE_BACK) {
						window.dismiss();

						return true;
					}

					return false;
				}
			});

		}
	}

	/**
	 * Opens a picker only when none exists. tempDate reduced to digits, e.g. "yyyy-MM-dd HH:mm:ss"
	 * gives yyyyMMddHHmmss, is passed with this as the callback target for operation. Any
	 * exception here leaves no picker shown.
	 */
	private void showTimePicker() {
		try {
			if (popWindow == null) {
				String dateDigits = tempDate.replaceAll("-", "")
						.replaceAll(":", "").replaceAll(" ", "");
				popWindow = new DatePickerPopWindow(this, dateDigits, this);
				popWindow.showAtLocation(layoutTitle, Gravity.BOTTOM, 0, 0);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Resetting popWindow to null makes the next showTimePicker build a fresh picker seeded with
	 * the current tempDate.
	 */
	private void closeTimePicker() {
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
			popWindow = null;
		}
	}

	/**
	 * Set on each search: false when the id came from vehicleMaps, true when it came from
	 * groupMaps.
	 */
	private Boolean isGroup = true;

	/** 计时器的序号，只有最后一次查询的计时器会超时 **/
	private int timeRuns = 0;

	/**
	 * Sleeps 30 seconds on a background thread, then posts its own sequence number as arg1;
	 * timeHandler ignores it if a newer search has started since.
	 */
	private void startTimeRun() {
		final int run = ++timeRuns;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(30 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				timeHandler.obtainMessage(1, run, 0).sendToTarget();
			}
		}).start();
	}

	/**
	 * Also reports whether the progress dialog was showing, which timeHandler uses before
	 * dismissing again.
	 */
	private Boolean disDialog() {
		dismissLoading();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			return true;
		} else {
			return false;
		}
	}

	/** 检测此次查询内容是否与上一次相同 **/
	private boolean checkRequest(String plantNo, String start, String end) {
		boolean result = false;
		try {
			String plantNoT = application.alarmUserMaps.get("name");
			boolean resultT;

			resultT = (plantNoT.equals((editTextPlant.getText()).toString()));
			String time = application.alarmUserMaps.get("time");
			String queryTime = getString(R.string.rd_starttime) + " : "
					+ startDate + "\n" + getString(R.string.rd_endtime) + " : "
					+ endDate;
			if (resultT && (time.equals(queryTime))) {
				resultT = true;
			} else {
				resultT = false;
			}

			if (resultT) {
				result = true;
				String remind = getResources().getString(R.string.rd_havegot);
				Toast.makeText(context, remind, Toast.LENGTH_LONG).show();
				dismissLoading();
			}
		} catch (Exception e) {

		}

		return result;

	}

	private void offKeyBoard(Context context,
			AutoCompleteTextView autoCompleteTextView) {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
	}

	@Override
	public void operation(String info) {
		if (tag == 0) {
			editTextTimeStart.setText(info);
			editTextTimeStart.setSelection(editTextTimeStart.getText()
					.toString().length());
			startDate = info + ":00";
			startDate = startDate.replace("\t", " ");
			tempDate = startDate;
		} else if (tag == 1) {
			editTextTimeEnd.setText(info);
			editTextTimeEnd.setSelection(editTextTimeEnd.getText().toString()
					.length());
			endDate = info + ":59";
			endDate = endDate.replace("\t", " ");
			tempDate = endDate;
		}
		// The range must be positive and under 3 days (259,200,000 ms). For example, 00:00:00 to
		// 00:00:00 three days later equals the maximum and is rejected: the OK label becomes
		// check_date and the picker reopens.
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date d1 = dateFormat.parse(startDate);
			Date d2 = dateFormat.parse(endDate);
			GregorianCalendar cal1 = new GregorianCalendar();
			GregorianCalendar cal2 = new GregorianCalendar();
			cal1.setTime(d1);
			cal2.setTime(d2);
			long interval = cal2.getTimeInMillis() - cal1.getTimeInMillis();
			long maxInterval = 60 * 60 * 24 * 1000 * 3;// 最多查询3天的数据
			if (interval < maxInterval && interval > 0) {
				textViewOK.setText(getResources().getString(R.string.btn_ok));
			} else {
				textViewOK.setText(getResources().getString(R.string.check_date));
				showTimePicker();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 延时触发查询
	private Handler handlerDelay = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Flag_Search) {
				imageViewSearch.performClick();// 模拟用户点击
			}
		}
	};

	private Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the run number from startTimeRun; a stale timer does nothing.
			if (msg.arg1 != timeRuns) {// 已有更新的查询
				return;
			}
			// On the latest timeout it closes the socket and hides the loading indicators.
			closeSocket();
			if (disDialog()) {
				dismissLoading();
			}
		}
	};

	// 线程处理消息传递
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				String queryTime = getString(R.string.rd_starttime) + " : "
						+ startDate + "\n" + getString(R.string.rd_endtime)
						+ " : " + endDate;
				application.alarmUserMaps.put("name",
						editTextPlant.getText().toString());
				application.alarmUserMaps.put("time", queryTime);
				application.alarmHistoryMaps
						.addAll((ArrayList<Map<String, String>>) msg.obj);
				carAlarmAdapter.notifyDataSetChanged();
				offKeyBoard(context, editTextPlant);
			}
			if (msg.what == 1) {
				Toast.makeText(context, "没有搜索到报警信息",
						Toast.LENGTH_SHORT).show();
			}
			disDialog();
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the suggestion list the autocomplete adapter was built on.
		carAndGroup.clear();
		carAndGroup = null;
	}

	/** 获取报警信息 **/
	private void getAlarmInfo(final String urlGet) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpGet request = new HttpGet(urlGet);
				try {
					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(request);
					String retSrc = EntityUtils.toString(httpResponse
							.getEntity());
					retSrc = retSrc.replaceAll("\\\\", "");// 去除掉Json字符串中的\，否则无法解析
					if (retSrc.length() > 1) {
						retSrc = retSrc.substring(1, retSrc.length() - 1);// 去头去尾
					}
					paresData(retSrc);
				} catch (ParseException e) {
					handler.sendEmptyMessage(2);// 在主线程关闭加载框
				} catch (IOException e) {
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * Turns a JSON array into one map per record under the keys name, time, speed and warm, each
	 * value prefixed with a display label and speed suffixed with km/h. Any other reply resets
	 * index and posts what 1.
	 */
	private void paresData(String json) {
		try {
			if (json.startsWith("[")) {
				JSONArray jsonArray = new JSONArray(json);
				ArrayList<Map<String, String>> maps = new ArrayList<Map<String, String>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					map = new HashMap<String, String>();
					map.put("name", "车牌 : " + jsonObject.getString("N"));
					map.put("time", "时间 : " + jsonObject.getString("F"));
					map.put("speed",
							"速度 : " + jsonObject.getString("J") + "km/h");
					String alarm = jsonObject.getString("G");
					// Two alarm texts are rewritten to the circular-area entry and exit labels
					// before display.
					alarm = alarm.replace("分段限速报警", "进圆形区域报警");
					alarm = alarm.replace("中途返回检测", "出圆形区域报警");
					map.put("warm", "报警 : " + alarm);
					maps.add(map);
				}
				// The rows are added to the shared list on the main thread through handler, never
				// from this worker thread.
				handler.obtainMessage(0, maps).sendToTarget();// 在主线程加入列表
			} else {
				index = 0;
				handler.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}

	private void closeSocket() {
		// Does nothing when no socket was assigned.
		if (socketTCP != null) {
			socketTCP.close();
		}
	}

}
