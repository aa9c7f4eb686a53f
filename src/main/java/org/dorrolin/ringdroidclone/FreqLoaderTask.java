/*
 * Fills the word-frequency table from a tab-separated text stream on a background thread, inside
 * one transaction. The stream is taken from the first execute argument. Each stored row publishes
 * the running count, which is added to the owning store's status. On completion a readable
 * database is opened and status is set to -1, which allows queries.
 */
package org.dorrolin.ringdroidclone;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Load words and frequencies file for sqlite db
 */
public class FreqLoaderTask extends AsyncTask {
    final WordFrequencyDb wordFrequencyDb;

    public FreqLoaderTask(WordFrequencyDb frequencyDb) {
        wordFrequencyDb = frequencyDb;
    }

    @Override
    protected void onPostExecute(Object result) {
        // The untyped AsyncTask callbacks cast their arguments and forward them to the typed
        // methods below.
        onPostExecute((Integer) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        addProgress((Integer[])values);
    }

    @Override
    protected Integer doInBackground(Object... params) {
        InputStream in = (InputStream) params[0];
        int count = 0;
        SQLiteDatabase db = wordFrequencyDb.dbHelper.getWritableDatabase();
        db.beginTransaction();
        BufferedReader r = null;
        try {
            String line;
            r = new BufferedReader(new InputStreamReader(in));
            while ((line = r.readLine()) != null) {
                // ignore empty lines and comments
                if (line.length() == 0 || line.charAt(0) == '#')
                    continue;
                // A line such as "Apple\t42" becomes word apple with freq 42; extra columns are
                // ignored, and lines without a tab are skipped.
                String[] words = line.split("\t");
                // invalid freq?
                if (words.length < 2)
                    continue;
                count++;
                ContentValues v = new ContentValues();
                v.put("word", words[0].toLowerCase());
                // A non-numeric frequency throws here, and the catch below then skips
                // setTransactionSuccessful, so every row inserted so far is rolled back.
                v.put("freq", new Integer(words[1]));
                db.insert("freq", null, v);
                publishProgress(new Integer[] { count });
            }

            // commit.
            db.setTransactionSuccessful();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        try {
            if (r != null)
                r.close();
        } catch (Exception e) {};
        db.close();
        return count;
    }

    protected void addProgress(Integer... progress) {
        // Each update carries the running count rather than 1, so status grows by 1+2+…+n; after
        // three rows it has risen by 6.
        wordFrequencyDb.status += progress[0];
    }

    protected void onPostExecute(Integer result) {
        // hook for a success of the word frequency loading
        wordFrequencyDb.db = wordFrequencyDb.dbHelper.getReadableDatabase();
        wordFrequencyDb.status = -1; // allow db queries
    }
}
