package com.galravio.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The alarm records of one notification, handed to the activity that lists them. Each record
 * holds "people", "type", "time" and "warm".
 */
public class AlarmBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Map<String, String>> lists;

	public List<Map<String, String>> getLists() {
		return lists;
	}

	/**
	 * Keeps a copy, since the service clears its own list once the notification is built.
	 */
	public void setLists(List<Map<String, String>> lists) {
		this.lists = new ArrayList<Map<String, String>>(lists);
	}
}
