/*
 * Stores app records in one SQLite table through a ContentProvider, with columns for an
 * auto-increment id, a type, a name and a JSON text. The inner helper opens the database and,
 * while it is being constructed, calls initData to set the table name, the content URI and the URI
 * matcher. These fields therefore exist only after onCreate has built the helper. A URI with the
 * bare table path acts on the rows chosen by the caller's selection; a URI ending in a numeric id
 * is also limited to that row's id_auto. Insert, delete and update notify observers of the URI,
 * while query does not.
 */
package com.galravio.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.galravio.tools.LogSwitch;

/**
 * 用于数据保存的类
 */
public class DataProvider extends ContentProvider {
	private final String TAG = getClass().getSimpleName();
	private SqlHelper helper;
	private String namePackage;
	private String nameTable;

	/**
	 * Static and set only by initData, so it stays null until this provider's onCreate has run.
	 */
	public static Uri uri;
	private UriMatcher matcher;

	private class SqlHelper extends SQLiteOpenHelper {

		public SqlHelper(Context context) {
			super(context, "radish.db", null, 1);
			// Must run before anything uses nameTable, because onCreate, onUpgrade and every
			// provider method build their SQL from it.
			initData();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			LogSwitch.w(TAG, "onCreated", null);
			String sql = "create table if not exists " + nameTable
					+ "(id_auto integer primary key autoincrement,"
					+ "type char(10), name char(20),json char(500));";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops the table and recreates it empty, so all stored rows are lost whenever the
			// version given to the constructor is raised.
			db.execSQL("drop table " + nameTable);
			onCreate(db);
			LogSwitch.w(TAG, "onUpgraded", null);
		}

	}

	@Override
	public String getType(Uri uri) {
		return (matcher.match(uri) == 2 ? "vnd.android.cursor.item/vnd." : "vnd.android.cursor.dir/vnd.")
				+ namePackage + "." + nameTable;
	}

	@Override
	public boolean onCreate() {
		helper = new SqlHelper(getContext());
		return false;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getReadableDatabase();
		long id = db.insert(nameTable, null, values);
		// The new row id is appended to the caller's URI, e.g. .../radish with id 7 gives
		// .../radish/7; SQLiteDatabase.insert returns -1 on failure, and that value then ends the
		// URI.
		Uri myUri = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(myUri, null);
		LogSwitch.v(TAG, "insert", null);
		return myUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String where = selection;
		int num = 0;
		// Code 2 matches the table path followed by a numeric id. The id condition (on the key
		// id_auto, its value a parameter) is ANDed with the caller's selection in parentheses, or
		// used alone when the selection is null. Other URIs use the selection as given.
		switch (matcher.match(uri)) {
		case 2:
			String id = uri.getPathSegments().get(1);
			if (selection != null) {
				where = "(" + where + ") and id_auto=?";
			} else {
				where = "id_auto=?";
			}
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { id });
			break;
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		num = db.delete(nameTable, where, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		LogSwitch.v(TAG, "delete", null);
		return num;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
		SQLiteDatabase db = helper.getReadableDatabase();
		sqb.setTables(nameTable);
		// Same id handling as delete: the id is added as a bound argument after the caller's own
		// arguments, so it lines up with the last placeholder.
		switch (matcher.match(uri)) {
		case 2:
			String id = uri.getPathSegments().get(1);
			if (selection != null) {
				selection = "(" + selection + ") and id_auto=?";
			} else {
				selection = "id_auto=?";
			}
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { id });
			break;
		}
		LogSwitch.v(TAG, "query", null);
		return sqb.query(db, projection, selection, selectionArgs,
				null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		String where = selection;
		SQLiteDatabase db = helper.getReadableDatabase();
		switch (matcher.match(uri)) {
		case 2:
			String id = uri.getPathSegments().get(1);
			if (selection != null) {
				where = "(" + where + ") and id_auto=?";
			} else {
				where = "id_auto=?";
			}
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { id });
			break;
		}
		db.delete(nameTable, "type =?", new String[] { where });
		int num = db.update(nameTable, values, where, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		LogSwitch.v(TAG, "update", null);
		return num;
	}

	private void initData() {
		namePackage = getContext().getPackageName();
		nameTable = "radish";
		uri = Uri.parse("content://" + namePackage + "/" + nameTable);

		// 创建URI识别器
		matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(namePackage, nameTable, 1);
		matcher.addURI(namePackage, nameTable + "/#", 2);
	}
}
