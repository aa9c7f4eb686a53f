/*
 * Creates and versions the SQLite file for PodcastDbAdapter, which owns this helper and opens the
 * database through getWritableDatabase. The file holds two tables: one for podcast episodes and
 * one for feed channels. Any change of schema version drops both tables and rebuilds them empty.
 */
package app.podcast;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {
	
	final PodcastDbAdapter adapter;

	public DbHelper(PodcastDbAdapter adapter, Context context) {
		// Schema version 1; raising this number makes existing installs run onUpgrade.
		super(context, "podcast.db", null, 1);
		this.adapter = adapter;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Columns with a date default use strftime('%s', 'now'), so a row inserted without that
		// column gets the current Unix time in seconds.
		database.execSQL("CREATE TABLE podcast (_id integer PRIMARY KEY,data text NOT NULL, size integer NOT NULL, type text NOT NULL, title text NOT NULL, summary text, author text NOT NULL, image text, link text, date integer default (strftime('%s', 'now')), isfavorite integer, group_id integer NOT NULL, duration integer NOT NULL);");
		database.execSQL("CREATE TABLE channel (_id integer PRIMARY KEY,title text NOT NULL, link text NOT NULL, url text NOT NULL, summary text, author text, image text NOT NULL, category text, keywords text, isfavorite integer, moddate integer default (strftime('%s', 'now')), date integer default (strftime('%s', 'now')), options integer);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("PodcastDbAdapter",
				"Upgrading db from version" + oldVersion + " to"
						+ newVersion + ", which will destroy all old data");
		// Drops first and then calls onCreate, so an upgrade keeps no rows, including isfavorite
		// flags.
		db.execSQL("DROP TABLE IF EXISTS podcast");
		db.execSQL("DROP TABLE IF EXISTS channel");
		onCreate(db);
	}
}
