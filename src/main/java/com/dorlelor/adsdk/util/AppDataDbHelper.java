/*
 * Opens the SDK's SQLite database "psdata.db" at schema version 2 and creates its one table,
 * psapps, with an autoincrement key and two nullable text columns.
 */
package com.dorlelor.adsdk.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDataDbHelper extends SQLiteOpenHelper {
    public AppDataDbHelper(Context context) {
        super(context, "psdata.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS psapps (ai INTEGER PRIMARY KEY AUTOINCREMENT, ap TEXT NULL, ft TEXT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade only creates the table if it is absent, so existing rows and columns are kept
        // unchanged.
        db.execSQL("CREATE TABLE IF NOT EXISTS psapps (ai INTEGER PRIMARY KEY AUTOINCREMENT, ap TEXT NULL, ft TEXT NULL);");
    }
}
