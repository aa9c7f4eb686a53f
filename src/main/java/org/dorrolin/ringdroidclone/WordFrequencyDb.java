/*
 * Wraps a SQLite table named freq that holds words with frequency counts, opened for reading
 * through WordFreqDbHelper. open must be called first: when the table already has rows it keeps
 * the database and sets status to -1; when the table is empty it closes the database again and
 * passes an asset stream to a FreqLoaderTask. While db is null, the query methods return 0 or null
 * without touching the database.
 */
package org.dorrolin.ringdroidclone;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

//単語頻度データベースの機能を提供する
public class WordFrequencyDb {
	
	WordFreqDbHelper dbHelper;
	SQLiteDatabase db;
	private final String TAG = "WordFreq";
	int status = 0;
	private String assetFolder = "data"; // 頻度辞書を添付するアセットのフォルダ

	public WordFrequencyDb() {}

	public void close() {
		if( dbHelper != null ) dbHelper.close();
		if( db != null ) db.close();
		db = null;
	}

	public int getFrequencyLevel(String word) {
		int rank = 0;
		if( db == null ) return rank;
		String select = "word=?";
		Cursor cursor = db.query(
				"freq", new String[] {"word", "freq"},
				select, new String[] { word }, null, null, null, null);
		if(cursor != null ) cursor.moveToFirst();
		if(cursor.getCount() == 0 ) {
			cursor.close();
			return rank;
		}
		int freq = Integer.parseInt(cursor.getString(1));
		cursor.close();
		// Raw counts map to ranks 0 to 5 by these thresholds, e.g. 1500 gives 3 and exactly 500
		// gives 0.
		if( freq > 9000 ) rank = 5;
		else if( freq > 2000 ) rank = 4;
		else if( freq > 1000 ) rank = 3;
		else if( freq > 700 ) rank = 2;
		else if( freq > 500 ) rank = 1;
		return rank;
	}

	public int getWordCount() {
		if( db == null ) return 0;
		int count = 0;
		Cursor cursor = db.rawQuery("SELECT * FROM freq", null);
		count = cursor.getCount();
		cursor.close();
		return count;
	}

	public Cursor queryWords(String pre) {
		if( pre == null || pre.equals("") ) return null;
		if( db == null ) return null;
		String qs = pre.trim();
		// Input under four characters matches as a prefix, longer input anywhere in the word: 'ab'
		// becomes 'ab%', 'hello' becomes '%hello%'; whitespace-only input trims to '' and becomes
		// '%', matching every word.
		if(qs.length()<4) qs += "%"; else qs = "%"+qs+"%";
		String whereClause = "word LIKE ?";
		Cursor cursor =
				db.query("freq", new String[]{"_id", "word", "freq" },
				whereClause, new String[] {qs}, null, null, null, null);
		// The cursor is returned on its first row, and the caller must close it.
		if( cursor != null ) cursor.moveToFirst();
		return cursor;
	}

	// データベースが空の場合はアセットの単語一覧を非同期で読み込む
	public synchronized void open(Context context, String path) {
		dbHelper = new WordFreqDbHelper(this, context);
		db = dbHelper.getReadableDatabase();

		int c = getWordCount();
		if( c > 0 ) { status = -1; return; } // DBの中身はすでにある。
		else {
			// The empty database is closed and db cleared, so queries return nothing while the
			// word list loads.
			db.close(); db = null;
			try {
				loadWordList(context, path);
			} catch (IOException e) {}
		}
	}

	private
	void loadWordList(Context context, String path) throws IOException {
		// The asset path is the 'data' folder joined to the given name with the platform
		// separator.
		String n = assetFolder + File.separator + path;
		AssetManager mgr = context.getAssets();
		InputStream is = mgr.open(n);

		FreqLoaderTask tfl = new FreqLoaderTask(WordFrequencyDb.this);
		tfl.execute(is);
	}

	public int getStatus() {
		return status;
	}
}
