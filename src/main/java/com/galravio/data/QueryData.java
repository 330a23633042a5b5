package com.galravio.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Saved logins, one row per login type ("user" or "customer") in DataProvider's table "radish":
 * type, name (the account) and json (the login object).
 */
public class QueryData {

	private ContentResolver resolver;
	/** Same as DataProvider.uri, which stays null until the provider has started. */
	private Uri uri;

	public QueryData(Context context) {
		resolver = context.getContentResolver();
		uri = Uri.parse("content://" + context.getPackageName() + "/radish");
	}

	/**
	 * The json saved for the login type, or null when there is none.
	 */
	public String select(String type) {
		String json = null;
		Cursor cursor = resolver.query(uri, new String[] { "json" }, "type=?",
				new String[] { type }, "id_auto desc");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				json = cursor.getString(0);
			}
			cursor.close();
		}
		return json;
	}

	/**
	 * Saves the newest login of the type. DataProvider.update first deletes the rows whose type
	 * equals the selection text itself ("type=?", which no row has), then updates the row of the
	 * type; when there was none, the row is inserted.
	 */
	public void update(String type, String account, String json) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("name", account);
		values.put("json", json);
		int num = resolver.update(uri, values, "type=?", new String[] { type });
		if (num == 0) {
			resolver.insert(uri, values);
		}
	}
}
