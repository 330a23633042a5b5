package com.galravio.tools;

/**
 * Drops a click that comes too soon after the last accepted one.
 */
public class ClickFilter {
	// 两次点击的最小间隔(毫秒)
	private static final long INTERVAL = 500;
	private static long lastClickTime = 0;

	/**
	 * True when the click comes within INTERVAL of the last accepted one and is to be dropped;
	 * otherwise the click is accepted, its time kept, and false is returned.
	 */
	public static boolean filter() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
