/*
 * Builds five NumberPicker wheels from the popup layout and seeds them from the digit string.
 * Changes to the year or month re-cap the day wheel through setDays. The OK button formats the
 * current wheel values through getDate and two.
 */
package com.galravio.datepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.galravio.interfas.IOperation;
import com.galravio.vm.jiuyun.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Wheel picker for a date and time, seeded with "yyyyMMddHHmmss" digits. OK hands
 * "yyyy-MM-dd HH:mm" to the IOperation and leaves the picker open: the screen that opened it
 * closes it.
 */
public class DatePickerPopWindow extends PopupWindow {

	/**
	 * Receives getDate's text on each OK tap.
	 */
	private IOperation operation;
	private NumberPicker pickerYear;
	private NumberPicker pickerMonth;
	private NumberPicker pickerDay;
	private NumberPicker pickerHour;
	private NumberPicker pickerMinute;

	public DatePickerPopWindow(Context context, String date, IOperation operation) {
		super(context);
		this.operation = operation;
		View view = LayoutInflater.from(context).inflate(R.layout.popwindow_datepicker, null);
		pickerYear = (NumberPicker) view.findViewById(R.id.popwindow_datepicker_year);
		pickerMonth = (NumberPicker) view.findViewById(R.id.popwindow_datepicker_month);
		pickerDay = (NumberPicker) view.findViewById(R.id.popwindow_datepicker_day);
		pickerHour = (NumberPicker) view.findViewById(R.id.popwindow_datepicker_hour);
		pickerMinute = (NumberPicker) view.findViewById(R.id.popwindow_datepicker_minute);

		// The string needs at least twelve digits or substring and parseInt throw. Any digits
		// after the minutes are ignored.
		int year = Integer.parseInt(date.substring(0, 4));
		int month = Integer.parseInt(date.substring(4, 6));
		int day = Integer.parseInt(date.substring(6, 8));
		int hour = Integer.parseInt(date.substring(8, 10));
		int minute = Integer.parseInt(date.substring(10, 12));

		// A seed year Y gives a wheel from Y-10 to Y+10, 21 values.
		initPicker(pickerYear, year - 10, year + 10, year);
		initPicker(pickerMonth, 1, 12, month);
		// The day starts at 1 under a fixed 31. setDays runs next, so the cap already matches the
		// seeded month when the real day is set.
		initPicker(pickerDay, 1, 31, 1);
		initPicker(pickerHour, 0, 23, hour);
		initPicker(pickerMinute, 0, 59, minute);
		setDays();
		pickerDay.setValue(day);

		NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Only year and month carry this listener, since only they change the month's
				// length.
				setDays();
			}
		};
		pickerYear.setOnValueChangedListener(changeListener);
		pickerMonth.setOnValueChangedListener(changeListener);

		view.findViewById(R.id.popwindow_datepicker_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DatePickerPopWindow.this.operation.operation(getDate());
					}
				});

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void initPicker(NumberPicker picker, int min, int max, int value) {
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setFormatter(new NumberPicker.Formatter() {

			@Override
			public String format(int value) {
				return two(value);
			}
		});
		// 只能滚动选择, 不弹出输入法
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}

	/**
	 * The day wheel ends at the last day of the chosen month; a day past it moves back to it.
	 */
	private void setDays() {
		// The month wheel counts from 1 and Calendar months from 0, hence the -1. Month 2 gives
		// February, whose actual maximum is 28 or 29 depending on the year.
		Calendar calendar = new GregorianCalendar(pickerYear.getValue(), pickerMonth.getValue() - 1, 1);
		pickerDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/**
	 * yyyy-MM-dd HH:mm
	 */
	private String getDate() {
		// The year is written unpadded. For example, month 3, day 5, hour 8 and minute 7 give
		// "Y-03-05 08:07".
		return pickerYear.getValue() + "-" + two(pickerMonth.getValue()) + "-"
				+ two(pickerDay.getValue()) + " " + two(pickerHour.getValue()) + ":"
				+ two(pickerMinute.getValue());
	}

	private String two(int value) {
		// Pads one digit with a zero: 7 becomes "07", 12 stays "12". The wheels' formatter uses
		// the same method, so they show what getDate returns.
		return value < 10 ? "0" + value : "" + value;
	}
}
