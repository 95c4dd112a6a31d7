/*
 * Maps one saved account row to and from SQLite. createTable builds the table keyed by account,
 * toContentValues writes account, password and a timestamp, and readFromCursor fills this instance
 * from a row. upgradeTable discards all stored rows by dropping and recreating the table.
 */
package com.q1.sdk.internal.database.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AccountHistory implements IEntity<AccountHistory> {

    public static final String TABLE_NAME = "AccountHistory";
    private String account;
    private String password;

    public static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " +
                TABLE_NAME +
                " (account text primary key, pwd text, dt INTEGER)";
        db.execSQL(sql);
    }

    @Override
    public AccountHistory readFromCursor(Cursor cursor) {
        // Only account and pwd are read back; the dt column is ignored here, and the same instance
        // is returned so the call can be chained.
        int index = cursor.getColumnIndex("account");
        account = cursor.getString(index);

        index = cursor.getColumnIndex("pwd");
        password = cursor.getString(index);
        return this;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("pwd", password);
        // dt is taken at conversion time, so every write built from these values stamps the row
        // with the current time in milliseconds.
        values.put("dt", System.currentTimeMillis());
        return values;
    }

    public static void upgradeTable(SQLiteDatabase db,
                                    int oldVersion,
                                    int newVersion) {

        // Both version numbers are ignored, so any upgrade empties the saved history.
        String sql = "drop table if exists " + TABLE_NAME;
        db.execSQL(sql);
        createTable(db);
    }
}
