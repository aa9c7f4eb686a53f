/*
 * SQLiteOpenHelper for the word book file at schema version 1; onCreate builds the single
 * wordbook_default table the first time the file is created.
 */
package org.dorrolin.ringdroidclone;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WordbookHelper extends SQLiteOpenHelper {
    final WordbookDatabase database;

    public WordbookHelper(WordbookDatabase database, Context context) {
        // The null factory means the default cursors are used.
        super(context, "wordbook.db", null, 1);
        this.database = database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // atime and timestamp default to the current Unix time in seconds at insert.
        db.execSQL("CREATE TABLE wordbook_default (_id integer PRIMARY KEY,"
                + "word text NOT NULL, "
                + "def text, "
                + "text text, "
                + "ref text, "
                + "priority integer default 0, "
                + "favorite integer default 0, "
                + "atime integer default (strftime('%s', 'now')), "
                + "timestamp integer default (strftime('%s', 'now')));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
