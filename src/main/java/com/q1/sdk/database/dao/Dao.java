/*
 * Empty marker interface typed by the entity a DAO handles, as AccountHistoryDao does for
 * AccountHistory.
 */
package com.q1.sdk.database.dao;

interface Dao<T> {

}
