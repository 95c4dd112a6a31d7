/*
 * Stores and reads the account login history in the AccountHistory table through the shared
 * HistoryDbHelper. save removes any earlier rows for the same account before inserting, and
 * findAll returns all rows newest first by the dt column.
 */
package com.q1.sdk.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.q1.sdk.database.HistoryDbHelper;
import com.q1.sdk.internal.database.bean.AccountHistory;

import java.util.ArrayList;
import java.util.List;

public class AccountHistoryDao implements Dao<AccountHistory> {

	private HistoryDbHelper dbHelper;
	private static AccountHistoryDao instance;

	private AccountHistoryDao() {
		dbHelper = HistoryDbHelper.getInstance();
	}

	public static AccountHistoryDao getInstance() {
		if (instance == null) {
			synchronized (AccountHistoryDao.class) {
				if (instance == null) {
					instance = new AccountHistoryDao();
				}
			}
		}
		return instance;
	}

	/**
	 * 根据用户名删除历史记录
	 *
	 * @param account 用户名
	 * @return 删除的记录条数
	 */
	public int deleteByAccount(String account) {
		// The account is passed as a bound argument rather than pasted into the SQL; the result is
		// the number of rows removed, 0 when none match.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.delete(AccountHistory.TABLE_NAME, " account= ? ",
				new String[]{account});
	}

	/**
	 * Returns the new row id from insert, which is -1 if the insert fails, or 0 when history is
	 * null, in which case nothing is deleted or written.
	 */
	public long save(AccountHistory history) {
		if (history != null) {
			deleteByAccount(history.getAccount());
			ContentValues values = history.toContentValues();
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			return db.insert(AccountHistory.TABLE_NAME, null, values);
		}
		return 0;
	}

	/**
	 * 获取历史登陆的所有记录
	 *
	 * @return List<AccountHistory>
	 */
	public List<AccountHistory> findAll() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(AccountHistory.TABLE_NAME, null
				, null, null, null, null, " dt desc ");
		// The list is sized to the row count; each row is mapped by readFromCursor, and the cursor
		// is closed once every row has been read.
		List<AccountHistory> list = new ArrayList<AccountHistory>(
				cursor.getCount());
		while (cursor.moveToNext()) {
			AccountHistory accountHistory = new AccountHistory()
					.readFromCursor(cursor);
			list.add(accountHistory);
		}
		cursor.close();
		return list;
	}

}
