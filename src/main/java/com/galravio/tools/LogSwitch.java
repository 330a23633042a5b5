/*
 * Wraps android.util.Log with a numeric gate: a level logs only when log_switch is greater than
 * that level's number, from verbose 1 up to error 5. Each message reads "MC--->method()", with an
 * optional second line "------>>description". log_switch is private, starts at 0 and is changed
 * only by the constructor, which lowers it by 6, so as written it never passes any threshold and
 * no call reaches Log.
 */
package com.galravio.tools;

import android.util.Log;

public class LogSwitch {


	private final static String sign = "------>>";
	/**
	 * These level numbers are compared with log_switch; a log_switch of 3 would let v (3 > 1) and
	 * d (3 > 2) through, but not i, w or e.
	 */
	private final static int log_v = 1;
	private final static int log_d = 2;
	private final static int log_i = 3;
	private final static int log_w = 4;
	private final static int log_e = 5;
	private final static String lg = "MC";
	private static int log_switch = 0;

	public LogSwitch() {
		// Each new instance lowers the shared static value by 6, so two instances leave it at -12.
		log_switch -= 6;
	}

	/**
	 * @param className 类名
	 * @param methodName  方法名
	 * @param describe  描述
	 */
	public static void v(String className, String methodName, String describe) {
		if (log_switch > log_v) {
			// A null description drops the second line and logs only the method name.
			if (describe == null) {
				Log.v(className, lg + "--->" + methodName + "()");
			} else {
				Log.v(className, lg + "--->" + methodName + "()\n" + sign + describe);
			}
		}
	}

	public static void v(String className, String methodName) {
		v(className, methodName, null);
	}

	public static void d(String className, String methodName, String describe) {
		if (log_switch > log_d) {
			if (describe == null) {
				Log.d(className, lg + "--->" + methodName + "()");
			} else {
				Log.d(className, lg + "--->" + methodName + "()\n" + sign + describe);
			}
		}
	}

	public static void d(String className, String methodName) {
		d(className, methodName, null);
	}

	public static void i(String className, String methodName, String describe) {
		if (log_switch > log_i) {
			if (describe == null) {
				Log.i(className, lg + "--->" + methodName + "()");
			} else {
				Log.i(className, lg + "--->" + methodName + "()\n" + sign + describe);
			}
		}
	}

	public static void i(String className, String methodName) {
		i(className, methodName, null);
	}

	public static void w(String className, String methodName, String describe) {
		if (log_switch > log_w) {
			if (describe == null) {
				Log.w(className, lg + "--->" + methodName + "()");
			} else {
				Log.w(className, lg + "--->" + methodName + "()\n" + sign + describe);
			}
		}
	}

	public static void e(String className, String methodName, String describe) {
		if (log_switch > log_e) {
			if (describe == null) {
				Log.e(className, lg + "--->" + methodName + "()");
			} else {
				Log.e(className, lg + "--->" + methodName + "()\n" + sign + describe);
			}
		}
	}

	/**
	 * @param className 类名
	 * @param methodName  方法名
	 * @param describe    描述
	 * @param err		  异常
	 */
	public static void e(String className, String methodName, String describe, Throwable err) {
		if (log_switch > log_e) {
			if (describe == null) {
				Log.e(className, lg + "--->" + methodName + "()");
				// With no description, err is joined to the text through its toString, so no stack
				// trace is logged. The branch below passes err itself, which Log.e prints with its
				// stack trace under the tag methodName plus "() : ".
				Log.e(methodName + "() : ", lg + err);
			} else {
				Log.e(className, lg + "--->" + methodName + "()\n" + sign + describe);
				Log.e(methodName + "() : ", "", err);
			}
		}
	}

	/**
	 * Same as the four-argument e with no description.
	 */
	public static void e(String className, String methodName, Throwable err) {
		e(className, methodName, null, err);
	}

}
