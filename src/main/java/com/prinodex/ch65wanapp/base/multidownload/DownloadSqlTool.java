/*
 * Keeps one SQLite table in download.db with a row per download thread, keyed by thread id and
 * URL. A download's threads are written with insertInfos, progress is updated with updataInfos,
 * the rows are read back with getInfos to resume, and delete removes them all. getInstance hands
 * out a single instance tied to the current Application.
 */
package com.prinodex.ch65wanapp.base.multidownload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prinodex.ch65wanapp.CHAppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves each download thread's range and progress in SQLite so a download can resume.
 */
public class DownloadSqlTool {

    private static final String TABLE = "download_info";
    private static DownloadSqlTool instance;
    private Context context;
    private SQLiteOpenHelper helper;

    // One instance per application object (a new one when the app is started again).
    public static synchronized DownloadSqlTool getInstance() {
        // Comparing with the current Application by identity means a new app instance gets a fresh
        // helper.
        if (instance == null || instance.context != CHAppContext.getAppContext()) {
            instance = new DownloadSqlTool(CHAppContext.getAppContext());
        }
        return instance;
    }

    private DownloadSqlTool(Context context) {
        this.context = context;
        // onCreate runs only when download.db does not exist yet; the table stays at schema
        // version 1.
        helper = new SQLiteOpenHelper(context, "download.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table " + TABLE + "(_id integer primary key autoincrement, thread_id integer, "
                        + "start_pos integer, end_pos integer, compelete_size integer, url text)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Each info becomes its own row, inserted one by one; nothing checks for duplicates, so
     * inserting the same thread and url twice leaves two rows.
     */
    public void insertInfos(List<DownloadInfo> infos) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (DownloadInfo info : infos) {
            ContentValues values = new ContentValues();
            values.put("thread_id", info.getThreadId());
            values.put("start_pos", info.getStartPos());
            values.put("end_pos", info.getEndPos());
            values.put("compelete_size", info.getCompeleteSize());
            values.put("url", info.getUrl());
            db.insert(TABLE, null, values);
        }
    }

    /**
     * Rows come back ordered by thread_id; an unknown url gives an empty list.
     */
    public List<DownloadInfo> getInfos(String url) {
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{"thread_id", "start_pos", "end_pos", "compelete_size", "url"},
                "url=?", new String[]{url}, null, null, "thread_id");
        while (cursor.moveToNext()) {
            list.add(new DownloadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4)));
        }
        cursor.close();
        return list;
    }

    /**
     * Only compelete_size changes; if no row matches the thread and url, nothing happens.
     */
    public void updataInfos(int threadId, int compeleteSize, String url) {
        ContentValues values = new ContentValues();
        values.put("compelete_size", compeleteSize);
        helper.getWritableDatabase().update(TABLE, values, "thread_id=? and url=?", new String[]{String.valueOf(threadId), url});
    }

    /**
     * Removes the rows of every thread of that url at once.
     */
    public void delete(String url) {
        helper.getWritableDatabase().delete(TABLE, "url=?", new String[]{url});
    }
}
