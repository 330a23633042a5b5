/*
 * Formats the current time, yesterday and shifted times as text in fixed patterns, and clamps a
 * start/end range. It also converts timestamps between the device time zone and America/New_York.
 * The formatting methods rebuild the shared format field on each call, so none of them depends on
 * a pattern set by another, and they log their results through LogSwitch. The range and shift
 * methods take and give "yyyy-MM-dd HH:mm:ss" text, and they return null, or the input unchanged,
 * when that text cannot be parsed.
 */
package com.galravio.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateManager {

	/**
	 * Simple name of the runtime class, passed as the tag to LogSwitch.
	 */
	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Read once when the object is created, so later changes to the default locale do not reach
	 * this instance.
	 */
	private Locale locale = Locale.getDefault();
	private SimpleDateFormat format;
	
	/**
	 * 获取年
	 * @return
	 */
	
	public String getNormalDateYear() {
		format = new SimpleDateFormat("yyyy", locale);
		String result = format.format(new Date());
		LogSwitch.v(TAG, "getNormalDate", result);
		return result;
	}
	

	/**
	 * 获取月
	 * @return
	 */
	
	public String getNormalDateMonth() {
		// Two-digit month, zero-padded: March gives "03".
		format = new SimpleDateFormat("MM", locale);
		String result = format.format(new Date());
		LogSwitch.v(TAG, "getNormalDate", result);
		return result;
	}
	

	/**
	 * 获取日
	 * @return
	 */
	
	public String getNormalDateDay() {
		format = new SimpleDateFormat("dd", locale);
		String result = format.format(new Date());
		LogSwitch.v(TAG, "getNormalDate", result);
		return result;
	}
	

	/**
	 * 获取小时
	 * @return
	 */
	
	public String getNormalDateHour() {
		// "HH" is the 24-hour clock, so 2 p.m. gives "14".
		format = new SimpleDateFormat("HH", locale);
		String result = format.format(new Date());
		LogSwitch.v(TAG, "getNormalDate", result);
		return result;
	}
	

	/**
	 * 获取分钟
	 * @return
	 */
	
	public String getNormalDateMinute() {
		// Lowercase "mm" is minutes; uppercase "MM" would be the month.
		format = new SimpleDateFormat("mm", locale);
		String result = format.format(new Date());
		LogSwitch.v(TAG, "getNormalDate", result);
		return result;
	}
	

	/**
	 * 获取秒
	 * @return
	 */
	
	public String getNormalDateSecond() {
		format = new SimpleDateFormat("ss", locale);
		String result = format.format(new Date());
		LogSwitch.v(TAG, "getNormalDate", result);
		return result;
	}
	

	/**
	 * 获取昨天日期
	 * 
	 * @return
	 */
	
	public String getYesterdayDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// Calendar.add rolls across month and year ends, so on the first of a month this returns
		// the previous month's last day, such as "31".
		calendar.add(Calendar.DATE, -1);
		format = new SimpleDateFormat("dd", locale);
		String result = format.format(calendar.getTime());
		LogSwitch.v(TAG, "getNormalDateAndTime", result);
		return result;
	}
	
	/**
	 * 普通日期
	 * 
	 * @return
	 */
	
	public String getNormalDate() {
		format = new SimpleDateFormat("yyyy-MM-dd", locale);
		String result = format.format(new Date());
		LogSwitch.v(TAG, "getNormalDate", result);
		return result;
	}

	/**
	 * 普通月份
	 * 
	 * @return
	 */
	
	public String getNormalMonth() {
		format = new SimpleDateFormat("yyyy-MM", locale);
		String result = format.format(new Date());
		LogSwitch.v(TAG, "getNormalMonth", result);
		return result;
	}

	/**
	 * 普通年份
	 * 
	 * @return
	 */
	
	public String getNormalYear() {
		format = new SimpleDateFormat("yyyy", locale);
		String result = format.format(new Date());
		LogSwitch.v(TAG, "getNormalYear", result);
		return result;
	}

	/**
	 * 普通时间
	 * 
	 * @return
	 */
	
	public String getNormalTime() {
		format = new SimpleDateFormat("HH:mm:ss", locale);
		String result = format.format(new Date());
		LogSwitch.v(TAG, "getNormalTime", result);
		return result;
	}

	/**
	 * 短时间，不包含秒
	 * 
	 * @return
	 */
	
	public String getShortTime() {
		format = new SimpleDateFormat("HH:mm", locale);
		String result = format.format(new Date());
		LogSwitch.v(TAG, "getShortTime", result);
		return result;
	}

	/**
	 * 普通日期和时间
	 * 
	 * @return
	 */
	
	public String getNormalDateAndTime() {
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
		String result = format.format(new Date());
		LogSwitch.v(TAG, "getNormalDateAndTime", result);
		return result;
	}

	/**
	 * 获取一天之前的Date
	 * 
	 * @return
	 */
	
	public String getLastStartDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.DATE, -1);
		format = new SimpleDateFormat("yyyy-MM-dd", locale);
		// Yesterday's date with midnight appended as text, which is the first second of that day.
		String result = format.format(calendar.getTime()) + " 00:00:00";
		LogSwitch.v(TAG, "getNormalDateAndTime", result);
		return result;

	}

	/**
	 * 获取一天之前的结束时间
	 * 
	 * @return
	 */
	
	public String getLastEndDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.DATE, -1);
		format = new SimpleDateFormat("yyyy-MM-dd", locale);
		// Same day as getLastStartDate with 23:59:59 appended, so together the two bound the whole
		// previous day.
		String result = format.format(calendar.getTime()) + " 23:59:59";
		LogSwitch.v(TAG, "getNormalDateAndTime", result);
		return result;
	}

	/**
	 * 默认第一个是开始时间，第二个是结束时间
	 * 
	 * @param staDate
	 * @return
	 */
	@SuppressWarnings("static-access")
	
	public String[] compareDate(String[] staDate) {
		// Works on the caller's array in place and returns it, with [0] as the start and [1] as
		// the end. An end later than now is pulled back to now; an end before the start moves the
		// start to six hours earlier. A span above 259200000 ms (3 × 24 × 3600 × 1000, three days)
		// moves the start to one day before the end, so a 100-hour range keeps its end and gets a
		// start 24 hours earlier.
		try {
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
			Calendar sta = Calendar.getInstance();
			sta.setTime(format.parse(staDate[0]));
			Calendar end = Calendar.getInstance();
			end.setTime(format.parse(staDate[1]));

			Calendar nows = Calendar.getInstance();
			nows.setTime(new Date());
			if (nows.getTimeInMillis() < end.getTimeInMillis()) {
				end = nows;
				staDate[1] = format.format(end.getTime());
			}

			if (end.getTimeInMillis() < sta.getTimeInMillis()) {
				// After this assignment sta and end are the same Calendar, so subtracting six
				// hours moves both; staDate[1] keeps the old end text, and the span check below
				// sees zero.
				sta = end;
				sta.add(Calendar.HOUR, -6);
				staDate[0] = format.format(sta.getTime());
			}
			if (end.getTimeInMillis() - sta.getTimeInMillis() > 259200000) {
				staDate[0] = getDaysBefore(staDate[1]);
			}
		} catch (ParseException e) {
			// Both parses run before any slot changes, so unparsable input comes back untouched.
			LogSwitch.e(TAG, "getDaysLater", "ParseException", e);
		}
		return staDate;
	}

	/**
	 * 返回3天后的时间
	 * 
	 * @param staDate
	 * @return
	 */
	
	public String getDaysLater(String staDate) {
		String result = null;
		try {
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
			Calendar sta = Calendar.getInstance();
			sta.setTime(format.parse(staDate));
			// Adds three calendar days with the clock time unchanged; the result stays null when
			// staDate cannot be parsed.
			sta.add(Calendar.DATE, 3);
			result = format.format(sta.getTime());
		} catch (ParseException e) {
			LogSwitch.e(TAG, "getDaysLater", "ParseException", e);
		}
		return result;
	}
	

	/**
	 * 返回1天前的时间
	 * @param staDate
	 * @return
	 */
	public String getDaysBefore(String staDate){
		String result = null;
		try {
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
			Calendar sta = Calendar.getInstance();
			sta.setTime(format.parse(staDate));
			// One calendar day back; compareDate uses this for ranges longer than three days.
			sta.add(Calendar.DATE, -1);
			result = format.format(sta.getTime());
		} catch (ParseException e) {
			LogSwitch.e(TAG, "getDaysLater", "ParseException", e);
		}
		return result;
	}
	

	/**
	 * 将服务器返回的时间转换成本地时间
	 * 输入参数格式"yyyy-MM-dd HH:mm:ss"
	 * @param strServer
	 * @return the local time, or null when the text is not in that pattern
	 */
	
	public String getTimeServerToLocal(String strServer) {
		String strDate = strServer;
		// 格式化时间字符串
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The text is read as New York wall time and then formatted in the device zone. With the
		// device on UTC, 08:00:00 in New York winter time (UTC-5) becomes 13:00:00, and in
		// daylight time the offset is 4 hours.
		dateFormatter.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		Date date = null;
		try {
			date = dateFormatter.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		dateFormatter.setTimeZone(TimeZone.getDefault());
		return dateFormatter.format(date);
	}
	
	/**
	 * 将本地时间转换成服务器时间
	 * 输入参数格式"yyyy-MM-dd HH:mm:ss"
	 * @param strLocal
	 * @return the server time, or null when the text is not in that pattern
	 */
	
	public String getTimeLocalToServer(String strLocal) {

		String strDate = strLocal;
		// 格式化时间字符串
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormatter.setTimeZone(TimeZone.getDefault());
		Date date = null;
		try {
			date = dateFormatter.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		// Reverse of getTimeServerToLocal: parsed in the device zone and printed as New York wall
		// time.
		dateFormatter.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		return dateFormatter.format(date);
	}
	
}
