package com.galravio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.activity.menu.zh.ZHPathActivity;
import com.galravio.application.TSApplication;
import com.galravio.data.DataKey;
import com.galravio.vm.jiuyun.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of the history queries: plate, start and end. Tapping a row plays its track in
 * ZHPathActivity, which finds the track in application.mapPath under the row's key.
 */
public class HistoryAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;

	/**
	 * The application is not read here: the rows come from the list, the tracks from mapPath in
	 * ZHPathActivity.
	 */
	public HistoryAdapter(Context context, List<Map<String, String>> list,
			TSApplication application) {
		this.context = context;
		this.list = list;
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
			view = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
			holder = new ViewHolder();
			holder.plate = (TextView) view.findViewById(R.id.item_history_plate);
			holder.start = (TextView) view.findViewById(R.id.item_history_start);
			holder.end = (TextView) view.findViewById(R.id.item_history_end);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final Map<String, String> map = list.get(position);
		holder.plate.setText(map.get(DataKey.Map_Plant));
		holder.start.setText(context.getString(R.string.rd_starttime) + " : "
				+ map.get(DataKey.Map_StartDate));
		holder.end.setText(context.getString(R.string.rd_endtime) + " : "
				+ map.get(DataKey.Map_EndDate));
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ZHPathActivity.class);
				intent.putExtra(DataKey.Activity_Path, map.get(DataKey.Map_Key));
				context.startActivity(intent);
			}
		});
		return view;
	}

	private class ViewHolder {
		TextView plate;
		TextView start;
		TextView end;
	}
}
