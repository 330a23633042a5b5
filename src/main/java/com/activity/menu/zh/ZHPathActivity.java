/*
 * Plays back a vehicle track on a Baidu map. One second after creation, it loads the track JSON
 * stored in the application's mapPath under the "path" intent extra and converts each point from
 * COMMON coordinates into pointsAll. It then draws the whole route with start and end markers.
 * While playing, a self-reposting runnable sends a Key_Add message every 800 ms; the handler draws
 * the route up to playIndex, moves the car marker and the time, speed and mileage readouts, then
 * advances playIndex. The seek bar and the rewind and fast-forward buttons set playIndex directly,
 * and the play button's Boolean tag records whether the loop is running.
 */
package com.activity.menu.zh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.galravio.application.TSApplication;
import com.galravio.tools.ClickFilter;
import com.galravio.tools.LogSwitch;
import com.galravio.vm.jiuyun.R;
import com.caldatix.util.BaseTool;
import com.caldatix.util.ParamsKiller;
import com.caldatix.widget.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆轨迹
 */
public class ZHPathActivity extends BaseActivity implements View.OnClickListener {
	/** 顶部后退 */
	private ImageView imageViewBack;
	/** 底部控制面板 状态 */
	private LinearLayout layoutState;
	/** 控制播放进度 */
	private SeekBar seekBarPlay;
	/** 控制播放快退 */
	private ImageView imageViewRollBack;
	/** 控制播放进行、暂停 */
	private ImageView imageViewPlay;
	/** 控制播放快进 */
	private ImageView imageViewAdvance;
	/** 当前状态 时间 */
	private TextView textViewTime;
	/** 当前状态 车速 */
	private TextView textViewSpeed;
	/** 当前状态 里程 */
	private TextView textViewMile;
	/** 百度地图 */
	private MapView mMapView;
	
	/** 百度地图 控制类 */
	private BaiduMap  mBaiduMap;
	private UiSettings mUiSettings;
	/** 地图 车辆覆盖物 实体 */
	private List< Marker> markers = new ArrayList< Marker>();
	/**
	 * A single MarkerOptions is reused for the car, start and end markers; each use resets icon
	 * and position, but anchor and rotate set by an earlier use carry over to later ones.
	 */
	private MarkerOptions option = new MarkerOptions();
	/** 地图覆盖物分类 */
	private OverlayOptions  ooPolyline  = null;
	/** 车辆图片 */
	private BitmapDescriptor iconVehicle;
	/** 一个点的经纬度坐标 */
	private LatLng latLng = null;
	/** 转经纬度坐标 */
	private CoordinateConverter converter = null;
	/** 地图地理位置实例 */
	private MapStatusUpdate 	mapStatusUpdate = null;
	/** 轨迹数组 */
	private JSONArray arrayPath;
	/** 对象 */
	private JSONObject objectCurrent;
	/** 当前状态的经纬度坐标 */
	private LatLng latLngCurrent;
	/** 将要绘制的所有点 */
	private List< LatLng> points = new ArrayList< LatLng>();
	/** 所有轨迹点 */
	private List< LatLng> pointsAll = new ArrayList< LatLng>();
	/** 公共类 */
	private TSApplication application;
	/** 当前播放索引 */
	private int playIndex;

	/**
	 * Milliseconds between playback steps; the runnable reposts itself with this delay.
	 */
	private final int SleepTime = 800;
	/**
	 * Message code the handler treats as "draw the current point, then step forward".
	 */
	private final int Key_Add = 2;
	
	/** Set in onDestroy: a delayed setup that comes later no longer runs. */
	private boolean destroyed;

	/** 延时后加载控件与数据 */
	private Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Without this check, a message arriving after onDestroy would use views and the map
			// that onDestroy has set to null.
			if(destroyed) {
				return;
			}
			setUpWidgets();
			setUpData();
		}
	};
	
	/**
	 * Start and end marker icons, created in drawAllPath.
	 */
	private BitmapDescriptor markGo;

	private BitmapDescriptor markEnd;
	
	/** 加载控件 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zh_path);
		// Loading waits 1 s on a background thread. timeHandler then runs setUpWidgets before
		// setUpData on the main thread, because setUpData uses the views and map set up there.
		deleyTime();
		
	}

	/**
	 * Sleeps on a worker thread and then signals timeHandler on the main thread; if the sleep is
	 * interrupted, no message is sent and the screen never loads.
	 */
	private void deleyTime() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					timeHandler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}

	/** 获取基本的Activity对象 */
	final private Context context = this;


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Clicks are handled only when ClickFilter.filter() returns false.
		if(ClickFilter.filter() == false) {
			switch(v.getId()) {
				case R.id.activity_path_imageview_back:
					((Activity)context).finish();
					break;
				/** 播放器 快退 */
				case R.id.activity_path_imageview_rollback:
					// 如果只有起始 结束点 则显示播放完毕
					if(arrayPath.length() < 2) {
						Toast.makeText(context, getString(R.string.play_end), Toast.LENGTH_SHORT).show();
						break;
					}
					// The step is one tenth of the track, rounded down, and at least 1. For example,
					// 55 points give a step of 5, and fewer than 20 points give a step of 1.
					int indexBack = seekBarPlay.getProgress() - Math.max(1, arrayPath.length() / 10);
					// Clamps at the first point; for example, progress 3 with a step of 5 gives
					// -2, which becomes 0.
					if(indexBack <= 0) {
						indexBack = 0;
					}
					playIndex = indexBack;
					seekBarPlay.setProgress(playIndex);
					drawPath(playIndex);
					// Near the start, the map is cleared after drawPath, so neither the partial
					// line nor the car is left showing.
					if(playIndex < 2) {
						mBaiduMap.clear();
					}
					break;
				/** 播放/暂停 */	
				case R.id.activity_path_imageview_play:
					// 如果只有起始 结束点 则显示播放完毕
					if(arrayPath.length() < 2) {
						Toast.makeText(context, getString(R.string.play_end), Toast.LENGTH_SHORT).show();
						break;
					}
					// 正在播放 则停止
					if((Boolean)imageViewPlay.getTag() == true) {
						handler.removeCallbacks(runnable);
						imageViewPlay.setImageResource(R.drawable.sl_btn_play);
						imageViewPlay.setTag(false);
					// 停止播放 则开始
					} else {
						// 当前播放索引 与 数组长度相等时 则表示 playIndex = 最大值 重新播放
						if(playIndex >= arrayPath.length()) {
							playIndex = 0;
						} 
						// Starts the loop almost at once; the runnable then repeats every
						// SleepTime.
						handler.postDelayed(runnable, 10);
						imageViewPlay.setImageResource(R.drawable.sl_btn_pause);
						imageViewPlay.setTag(true);
					}
					break;
				/** 播放器 快进*/
				case R.id.activity_path_imageview_advance:
					// 如果只有起始 结束点 则显示播放完毕
					if(arrayPath.length() < 2) {
						Toast.makeText(context, getString(R.string.play_end), Toast.LENGTH_SHORT).show();
						break;
					}
					int indexAdvance = seekBarPlay.getProgress() + Math.max(1, arrayPath.length() / 10);
					// Clamps to one past the last index, so drawPath stops playback and hides the
					// state panel. For example, 55 points at progress 52 give 57, which becomes
					// 55.
					if(indexAdvance >= arrayPath.length()) {
						indexAdvance = arrayPath.length();
					}
					playIndex = indexAdvance;
					seekBarPlay.setProgress(playIndex);
					drawPath(playIndex);
					break;
				default:
					break;
			}
		}

	}

	/** 日志标签 */
	final private String TAG = getClass().getSimpleName();

	@Override
	protected void initWidget() {
	}

	/**
	 * Binds the views and the map; setUpData and every later step depend on these fields being set
	 * first.
	 */
	private void setUpWidgets() {
		application = (TSApplication)getApplication();
		imageViewBack = (ImageView)findViewById(R.id.activity_path_imageview_back);
		imageViewBack.setOnClickListener(this);
		imageViewBack.setVisibility(View.VISIBLE);
		seekBarPlay = (SeekBar)findViewById(R.id.activity_path_progressbar);
		imageViewRollBack = (ImageView)findViewById(R.id.activity_path_imageview_rollback);
		imageViewRollBack.setOnClickListener(this);
		imageViewPlay = (ImageView)findViewById(R.id.activity_path_imageview_play);
		imageViewPlay.setOnClickListener(this);
		// false marks playback as stopped until the play button is pressed.
		imageViewPlay.setTag(false);
		imageViewAdvance = (ImageView)findViewById(R.id.activity_path_imageview_advance);
		imageViewAdvance.setOnClickListener(this);
		layoutState = (LinearLayout)findViewById(R.id.activity_path_layout_state);
		// Hidden until drawPath shows a point's details.
		layoutState.setVisibility(View.INVISIBLE);
		textViewTime = (TextView)findViewById(R.id.activity_path_textview_time);
		textViewSpeed = (TextView)findViewById(R.id.activity_path_textview_speed);
		textViewMile = (TextView)findViewById(R.id.activity_path_textview_mile);
		/** 加载百度地图*/
		mMapView = (MapView) findViewById(R.id.bmapView);
		/** 百度地图控制类 **/
		mBaiduMap = mMapView.getMap();
		// 获取控制器实例
		mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setRotateGesturesEnabled(false);
    }

	/** 加载Activity数据方法 */
	private void setUpData() {
		// The car icon is scaled to 25 dp, converted to pixels.
		int size = new ParamsKiller().transformDpToPx(25f);
		Bitmap bitOnline = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_green);
		iconVehicle = BitmapDescriptorFactory.fromBitmap(BaseTool.resizeBitmap(bitOnline, size));
		// 解析轨迹
		Intent intent = getIntent();
		String key = intent.getStringExtra("path");
		// 获取路线
		String past = application.mapPath.get(key).toString();
		try {

			arrayPath = new JSONArray(past);
			// The maximum is the last index, so a seek bar position equals an index into arrayPath
			// and pointsAll.
			seekBarPlay.setMax(arrayPath.length() - 1);
			// The first point is kept unconverted here and converted after the loop to centre the
			// camera.
			objectCurrent = arrayPath.getJSONObject(0);
			double lat = objectCurrent.getDouble("Latitude");
			double lon = objectCurrent.getDouble("Longitude");
			latLngCurrent = new LatLng(lat, lon);
			if(pointsAll != null && pointsAll.size() > 0) {
				pointsAll.clear();
			}
			for(int i = 0; i < arrayPath.length(); i ++) {
				objectCurrent = arrayPath.getJSONObject(i);
				double lat1 = objectCurrent.getDouble("Latitude");
				double lon1 = objectCurrent.getDouble("Longitude");
				latLng =new LatLng(lat1, lon1);
				// Each point is converted separately from COMMON coordinates, and pointsAll keeps
				// the converted values.
				converter = new CoordinateConverter();
				
				converter.from(CoordinateConverter.CoordType.COMMON);
				converter.coord(latLng);
				latLng = converter.convert();
				pointsAll.add(latLng);
			}
		} catch (Exception exception) {
			LogSwitch.e(TAG, "initData", "Exception", exception);
			// On any parse failure, the camera centres on (0, 0) and pointsAll keeps only the
			// points converted before the failure.
			latLngCurrent = new LatLng(0, 0);
		}
		/** SeekBar拖动监听*/
		seekBarPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			/** 停止拖动*/
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				// Clears the map, then either resumes the loop or redraws the point the user
				// dropped the thumb on.
				mBaiduMap.clear();
				// 正在播放中
				if((Boolean)imageViewPlay.getTag() == true) {
					handler.postDelayed(runnable, 10);
				} else {
					// Tracks of two points or fewer are not redrawn after a drag.
					if(arrayPath.length()>2) {
						// 显示车辆状态
						drawPath(playIndex);
					}
					if(playIndex < 2) {
						mBaiduMap.clear();
					}
				}
			}

			//开始拖动
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops the loop while the thumb is dragged, so playback does not fight the user.
				handler.removeCallbacks(runnable);
			}

			//拖动中
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// This also fires when drawPath calls setProgress, so playIndex always follows the
				// bar.
				playIndex = progress;
				seekBarPlay.setProgress(progress);
			}

		});

		converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.COMMON);
		converter.coord(latLngCurrent);
		latLngCurrent = converter.convert();
		//定义地图状态
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLngCurrent, 16);
		mBaiduMap.animateMapStatus(mapStatusUpdate);
		option.icon(iconVehicle);
		option.position(latLngCurrent);
		// Kept in markers so the first drawPath call removes this marker before adding its own.
		markers.add((Marker)mBaiduMap.addOverlay(option));
		drawAllPath();
	}

	/** 在地图上绘制 参数为当前状态 的点*/
	private void drawPath(int index) {
		// 当前点为整条轨迹最后一点 暂停播放 并隐藏当前状态
		if(index >= arrayPath.length()) {
			imageViewPlay.setTag(false);
			imageViewPlay.setImageResource(R.drawable.sl_btn_play);
			handler.removeCallbacks(runnable);
			layoutState.setVisibility(View.INVISIBLE);
		// 当前点不是整条轨迹点中最后一点 绘制此点 并显示当前状态
		} else {
			try {
				layoutState.setVisibility(View.VISIBLE);
				// 设置进度条当前播放位置
				seekBarPlay.setProgress(index);
				objectCurrent = arrayPath.getJSONObject(index);
				// 设定textview 时间、速度、里程
				String timeString = objectCurrent.getString("Time");
				textViewTime.setText(getTime(timeString));
				textViewSpeed.setText(objectCurrent.getString("Velocity") + "KM/H");
				textViewMile.setText(objectCurrent.getString("RunMile") + "KM");
				float rotation = (float) objectCurrent.getDouble("Angle");
				if(points != null && points.size() > 0) {
					points.clear();
				}
				// 绘制路线
				if(index < 2) {
					points.add(pointsAll.get(0));
					points.add(pointsAll.get(1));
				}else {
					// Takes every point through index inclusive; for example, index 4 gives points
					// 0 to 4, which is five points.
					for (int i = 0; i <= index; i++) {
						points.add(pointsAll.get(i));
					}
				}
				// Clearing removes the full route and the start and end markers that drawAllPath
				// drew, leaving only the travelled part.
				mBaiduMap.clear();
				//设置PolylineOptions对象
				ooPolyline = new PolylineOptions().width(4).color(Color.BLUE).points(points);
	      		
	      		mBaiduMap.addOverlay(ooPolyline);
				// 绘制车辆
				if(markers != null && markers.size() > 0) {
					Marker mark = markers.get(0);
					mark.remove();
					markers.remove(0);
				}
				option.icon(iconVehicle);
				// Anchors the icon at its bottom centre, so that point sits on the track
				// coordinate.
				option.anchor(0.5f, 1.0f);
				// The heading is mirrored; for example, Angle 90 gives a marker rotation of 270.
				option.rotate(360.0f - rotation);
				option.position(pointsAll.get(index));
				markers.add((Marker)mBaiduMap.addOverlay(option));
				// Recentres the camera on the car at every step.
				latCar(pointsAll.get(index));
			} catch(JSONException exception) {
				LogSwitch.e(TAG, "drawPath", "JSONException", exception);
			}
			
		}
	}
	
	/**
	 * 车辆在屏幕中维持在中心点
	 * @param latLng
	 */
	private void latCar(LatLng latLng) {
		mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
		mBaiduMap.animateMapStatus(mapStatusUpdate);
	}

	/**
	 * 绘制所有轨迹点
	 */
	private void drawAllPath() {
		try {
			// A route needs at least two points; with fewer, nothing is cleared or drawn.
			if(pointsAll != null && pointsAll.size() >= 2) {
				// 清屏
				mBaiduMap.clear();
				// 首尾点
				markGo = BitmapDescriptorFactory.fromResource(R.drawable.ic_mark_go);
				markEnd = BitmapDescriptorFactory.fromResource(R.drawable.ic_mark_end);
				//设置PolylineOptions对象
				ooPolyline = new PolylineOptions().width(4).color(Color.BLUE).points(pointsAll);
	      		mBaiduMap.addOverlay(ooPolyline);
	      		// 绘制开始点
	      		option.icon(markGo);
	      		option.anchor(0.5f, 1.0f);
	      		option.position(pointsAll.get(0));
	      		mBaiduMap.addOverlay(option);
				// 绘制终点
	      		option.icon(markEnd);
	      		option.anchor(0.5f, 1.0f);
	      		option.position(pointsAll.get(pointsAll.size() - 1));
				mBaiduMap.addOverlay(option);
			}
		} catch(Exception exception) {}
	}
	
	/**
	 * 时间转换 超过单个时间长度时取 ~ 之后的部分
	 * @param timeAll
	 * @return
	 */
	private String getTime(String timeAll) {
		// A value longer than 19 characters is split on "~" and the part after the first "~" is
		// returned; for example, two 19-character times joined by "~" yield the second. Shorter
		// values are returned unchanged.
		String time;
		if(timeAll.length() > "0000-00-00 00:00:00".length()) {
			String[] parts = timeAll.split("~");
			time = parts[1];
		} else {
			time = timeAll;
		}

		return time;
	}



	/**
	 * 当前Activity销毁时调用
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before the fields are nulled, so a pending timeHandler message does nothing.
		destroyed = true;
		// Stops the loop before handler is set to null, since the runnable reposts through
		// handler.
		handler.removeCallbacks(runnable);
		if(layoutState != null) {
			layoutState = null;
		}
		if(markers != null) {
			markers = null;
		}
		if(mBaiduMap != null) {
			mBaiduMap.clear();
			mBaiduMap = null;
		}
		if(handler != null) {
			handler = null;
		}
		if(mMapView != null) {
			// The map view is told to release its resources before the reference is dropped.
			mMapView.onDestroy();
			mMapView = null;
		}
		
		if (option != null)
			option = null;
		if(arrayPath != null) {
			arrayPath = null;
		}
		if(objectCurrent != null) {
			objectCurrent = null;
		}
		if(pointsAll != null) {
			pointsAll = null;
		}
		if(points != null) {
			points = null;
		}
		if(latLng != null) {
			latLng = null;
		}
		if(iconVehicle != null) {
			iconVehicle = null;
		}
		if(markGo != null) {
			markGo = null;
		}
		if(markEnd != null) {
			markEnd = null;
		}
		if(converter != null) {
			converter = null;
		}
		if (ooPolyline != null) {
			ooPolyline = null;
		}
		if(mapStatusUpdate != null) {
			mapStatusUpdate = null;
		}
		arrayPath = null;
		objectCurrent = null;
		latLngCurrent = null;
		points = null;
		pointsAll = null;
		// Replaces the layout with an empty one as the last step of teardown.
		setContentView(R.layout.view_null);
	}


	/** 加载Activity数据方法 */
	@Override
	protected void initData() {
	}
	
	/** 控制Handler */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				// Draws the current point first, then advances, so each tick shows playIndex and
				// the next tick shows the following point.
				case Key_Add:
					drawPath(playIndex);
					playIndex ++;
					break;
				default:
					break;
			}
			super.handleMessage(message);
		}
	};
	
	/** 轨迹播放的循环任务 */
	private Runnable runnable  = new Runnable() {
        @Override
        public void run() {
        	// Reposts itself before sending the step message; the loop runs until removeCallbacks
        	// is called on pause, on drag, at the track's end or in onDestroy.
        	handler.postDelayed(this, SleepTime);
    		handler.sendEmptyMessage(Key_Add);
        }
    };

}
