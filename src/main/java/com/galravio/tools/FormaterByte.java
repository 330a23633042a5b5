package com.galravio.tools;

/**
 * 字节格式化
 */
public class FormaterByte {

	/**
	 * Lower-case hex of every byte with a space between them, e.g. "28 54 2a 29".
	 */
	public String toHexString(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				builder.append(' ');
			}
			builder.append(String.format("%02x", bytes[i] & 0xff));
		}
		return builder.toString();
	}
}
