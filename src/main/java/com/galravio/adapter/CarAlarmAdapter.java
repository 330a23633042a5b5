/*
 * Serves a list of string maps to a list view: the count and the items come straight from list, a
 * row's id is its position, and getView fills a new or recycled row from the map at that position.
 * Each row keeps its four text views in a ViewHolder set as its tag, so a recycled row skips the
 * lookups.
 */
package com.galravio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravio.vm.jiuyun.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of the alarm query: plate, time, speed and alarm, each value already carrying its label
 * ("name", "time", "speed", "warm").
 */
public class CarAlarmAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;

	public CarAlarmAdapter(List<Map<String, String>> list, Context context) {
		// The list is stored as given, not copied, and getCount reads its size on each call.
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			// parent supplies the layout params, and attachToRoot is false because the list view
			// adds the row itself.
			view = LayoutInflater.from(context).inflate(R.layout.item_car_alarm, parent, false);
			holder = new ViewHolder();
			holder.plate = (TextView) view.findViewById(R.id.item_car_alarm_plate);
			holder.time = (TextView) view.findViewById(R.id.item_car_alarm_time);
			holder.speed = (TextView) view.findViewById(R.id.item_car_alarm_speed);
			holder.alarm = (TextView) view.findViewById(R.id.item_car_alarm_alarm);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Map<String, String> map = list.get(position);
		// A key the map lacks gives null, which leaves that line empty, so a recycled row never
		// keeps the previous position's text.
		holder.plate.setText(map.get("name"));
		holder.time.setText(map.get("time"));
		holder.speed.setText(map.get("speed"));
		holder.alarm.setText(map.get("warm"));
		return view;
	}

	/**
	 * Holds one row's text views between the inflation and each later reuse of that row.
	 */
	private class ViewHolder {
		TextView plate;
		TextView time;
		TextView speed;
		TextView alarm;
	}
}
