/*
 * Declares a single method that turns a Cursor into a T.
 */
package com.q1.sdk.internal.database.bean;

import android.database.Cursor;

public interface IEntity<T> {
    T readFromCursor(Cursor cursor);
}
