/*
 * Keeps the full list in objects and the list on screen in shows. getCount, getItem and getView
 * read only shows. The single Filter builds a new matching list in performFiltering and swaps it
 * into shows in publishResults.
 */
package com.galravio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestions for an AutoCompleteTextView: the items whose text contains the typed text, case
 * ignored. The given list is only read; the layout's root is the TextView of a row.
 */
public class FilterAdapter<T> extends BaseAdapter implements Filterable {

	private LayoutInflater inflater;
	private int resource;
	private List<T> objects; // 全部数据
	private List<T> shows; // 过滤后的数据
	private Filter filter;

	public FilterAdapter(Context context, int resource, List<T> objects) {
		this.inflater = LayoutInflater.from(context);
		this.resource = resource;
		this.objects = objects;
		// shows starts as a copy, so every item is listed before the first filtering, and later
		// swaps of shows leave objects untouched.
		this.shows = new ArrayList<T>(objects);
	}

	@Override
	public int getCount() {
		return shows.size();
	}

	@Override
	public T getItem(int position) {
		return shows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the filtered list, so the same item can get a different id
		// after each filtering.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
		}
		((TextView) convertView).setText(getItem(position).toString());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// The Filter is created on first request and reused for every later one.
		if (filter == null) {
			filter = new Filter() {

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<T> values = new ArrayList<T>();
					// A cleared field gives back every item again.
					if (constraint == null || constraint.length() == 0) {
						values.addAll(objects);
					} else {
						String text = constraint.toString().toLowerCase(Locale.getDefault());
						// Walks a copy of the full list rather than the list itself.
						for (T t : new ArrayList<T>(objects)) {
							// Both sides are lower-cased with the default locale, so typing "ab"
							// matches an item whose text is "XaBc".
							if (t.toString().toLowerCase(Locale.getDefault()).contains(text)) {
								values.add(t);
							}
						}
					}
					FilterResults results = new FilterResults();
					results.values = values;
					results.count = values.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// When no item matches, shows becomes empty and the list is invalidated rather
					// than just refreshed.
					shows = (List<T>) results.values;
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
		return filter;
	}
}
