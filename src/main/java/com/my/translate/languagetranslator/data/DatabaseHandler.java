package com.my.translate.languagetranslator.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The translation history database. DataTranslate reads SELECT * by position, so the columns keep
 * this order: ID, Language_In, Language_Out, Text_In, Text_Out, Doc_In, Doc_Out.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "translate.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Translate (ID INTEGER PRIMARY KEY AUTOINCREMENT, Language_In TEXT,"
                + " Language_Out TEXT, Text_In TEXT, Text_Out TEXT, Doc_In TEXT, Doc_Out TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Translate");
        onCreate(db);
    }
}
