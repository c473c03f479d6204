/*
 * Queues analytics events in one SQLite table, analytics_info, through Yodo1DBUtil, and lets an
 * uploader read them oldest first and delete the ones it sent. Every method is synchronized on the
 * DAO, so an add on one thread cannot interleave with a read or a delete on another. An upload
 * reads queryAllAnalyticsInfo and then calls deleteFirst with the number of rows it sent, so rows
 * added in the meantime stay queued.
 */
package com.drateno.plugin.dmp.drateno.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.drateno.plugin.dmp.drateno.constants.AnalyticsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The analytics rows that wait for upload, in Yodo1DBUtil's table.
 */
public class Yodo1UtilDao {

    /**
     * Used both as the table name in every query and as the argument to Yodo1DBUtil's constructor.
     */
    private static final String TABLE = "analytics_info";

    private final Yodo1DBUtil dbUtil;

    public Yodo1UtilDao(Context context) {
        dbUtil = new Yodo1DBUtil(context, TABLE);
    }

    /**
     * Copies all fifteen fields of the event into columns of the same names.
     */
    public synchronized void add(AnalyticsInfo info) {
        ContentValues values = new ContentValues();
        values.put("sessionid", info.getSessionid());
        values.put("timestamp", info.getTimestamp());
        values.put("eventid", info.getEventid());
        values.put("event_data", info.getEvent_data());
        values.put("channel", info.getChannel());
        values.put("client_version", info.getClient_version());
        values.put("event_type", info.getEvent_type());
        values.put("network", info.getNetwork());
        values.put("device_id", info.getDevice_id());
        values.put("terminal", info.getTerminal());
        values.put("bundle_id", info.getBundle_id());
        values.put("device_name", info.getDevice_name());
        values.put("phone_version", info.getPhone_version());
        values.put("os_version", info.getOs_version());
        values.put("os", info.getOs());
        dbUtil.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Counts the queued rows with a COUNT query, without loading them.
     */
    public synchronized long getLines() {
        return DatabaseUtils.queryNumEntries(dbUtil.getReadableDatabase(), TABLE);
    }

    /**
     * Empties the whole queue, including rows added after the last read.
     */
    public synchronized void deleteALL() {
        dbUtil.getWritableDatabase().delete(TABLE, null, null);
    }

    /** Deletes the count rows stored first, which an upload of queryAllAnalyticsInfo began with. */
    public synchronized void deleteFirst(int count) {
        // SQLite gives a new row a rowid above the largest one present, so the first count rows by
        // rowid are the oldest. For example, if an upload read rows 1 to 3 and row 4 was added
        // meanwhile, deleteFirst(3) removes rows 1 to 3 and keeps row 4. A count above the number
        // of rows deletes them all.
        dbUtil.getWritableDatabase().delete(TABLE, "rowid IN (SELECT rowid FROM " + TABLE + " ORDER BY rowid LIMIT ?)",
                new String[]{String.valueOf(count)});
    }

    /** The rows in the order they were stored. */
    public synchronized List<AnalyticsInfo> queryAllAnalyticsInfo() {
        List<AnalyticsInfo> infos = new ArrayList<>();
        SQLiteDatabase db = dbUtil.getReadableDatabase();
        // Ordering by rowid returns the rows oldest first, the same order that deleteFirst removes
        // them in.
        Cursor cursor = db.query(TABLE, null, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                AnalyticsInfo info = new AnalyticsInfo();
                info.setSessionid(text(cursor, "sessionid"));
                info.setTimestamp(text(cursor, "timestamp"));
                info.setEventid(text(cursor, "eventid"));
                info.setEvent_data(text(cursor, "event_data"));
                info.setChannel(text(cursor, "channel"));
                info.setClient_version(text(cursor, "client_version"));
                info.setEvent_type(text(cursor, "event_type"));
                info.setNetwork(text(cursor, "network"));
                info.setDevice_id(text(cursor, "device_id"));
                info.setTerminal(text(cursor, "terminal"));
                info.setBundle_id(text(cursor, "bundle_id"));
                info.setDevice_name(text(cursor, "device_name"));
                info.setPhone_version(text(cursor, "phone_version"));
                info.setOs_version(text(cursor, "os_version"));
                info.setOs(text(cursor, "os"));
                infos.add(info);
            }
        } finally {
            // Closed in finally, so the cursor is freed even when text throws for a missing
            // column.
            cursor.close();
        }
        return infos;
    }

    private static String text(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, instead
        // of reading index -1. Every column is read as text, timestamp included.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
