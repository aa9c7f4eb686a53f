/*
 * SQLite helper for the word-frequency database at version 2; it creates the freq table of word
 * and count pairs, and any version change drops that table and recreates it empty, losing all
 * loaded frequencies.
 */
package org.dorrolin.ringdroidclone;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// A simple interface for a local SQLite database.

class WordFreqDbHelper extends SQLiteOpenHelper {
    final WordFrequencyDb wordFrequencyDb;

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE freq (_id INTEGER PRIMARY KEY,"+
                "word TEXT not NULL,"+
                "freq INTEGER not NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS freq");
        onCreate(db);
    }

    public WordFreqDbHelper(WordFrequencyDb db, Context context) {
        super(context, "wordfreq", null, 2);
        wordFrequencyDb = db;
    }
}
