/*
 * Opens the local SQLite database file "h.db" at schema version 1 through one lazily created
 * process-wide helper, and hands table creation and upgrades to AccountHistory, so that table's
 * schema is managed by its bean.
 */
package com.q1.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.q1.sdk.core.SdkContext;
import com.q1.sdk.internal.database.bean.AccountHistory;

public class HistoryDbHelper extends SQLiteOpenHelper {

	private static volatile HistoryDbHelper instance;
	/**
	 * 构造函数
	 *
	 * @param context Context对象
	 */
	private HistoryDbHelper(Context context) {
		super(context, "h.db", null, 1);
	}

	/**
	 * Double-checked locking on the volatile field creates the helper at most once, using the
	 * context held by SdkContext, so SdkContext must already have a context before the first call.
	 */
	public static HistoryDbHelper getInstance() {
		if (instance == null) {
			synchronized (HistoryDbHelper.class) {
				if (instance == null) {
					instance = new HistoryDbHelper(SdkContext.getInstance().getContext());
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		AccountHistory.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AccountHistory.upgradeTable(db, oldVersion, newVersion);
	}
}
