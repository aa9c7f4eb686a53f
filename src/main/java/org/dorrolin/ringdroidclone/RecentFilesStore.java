/*
 * Keeps a list of recently opened audio files in SQLite, capped at maxCount rows. open must run
 * before any other method, since it creates the helper and the writable database the rest use.
 * addRecent refreshes the timestamp of a known path, or inserts a new row and trims the oldest
 * rows. The list and search queries share the sort modes built by sortArgs and return open cursors
 * left to the caller.
 */
package org.dorrolin.ringdroidclone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class RecentFilesStore {
    private final Context mContext;
    public RecentFilesHelper helper;
    public SQLiteDatabase db;
    /**
     * Upper bound on stored rows; addRecent deletes the oldest rows beyond it.
     */
    private int maxCount = 100;

    public RecentFilesStore(Context ctx) {
        mContext = ctx;
    }

    public RecentFilesStore open() {
        helper = new RecentFilesHelper(this, mContext);
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    public int getCount() {
        String countQuery = "SELECT COUNT(*) FROM recentfiles";
        Cursor c = db.rawQuery(countQuery, null);
        int count = 0;
        // A COUNT query yields one row, so count stays 0 only if the cursor comes back empty.
        if (c.getCount() > 0) {
            c.moveToFirst();
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    public long addRecent(String name, String filepath, String author, String title, long duration) {
        // check exists.
        Cursor c = findByPath(filepath);
        long id;
        // A path already stored keeps its row and id and only its timestamp moves to now, so
        // adding the same path twice reuses one row.
        if (c != null && c.getCount() > 0) { // already exists
            id = c.getInt(c.getColumnIndex("_id"));
            c.close();
            touchTimestamp(id);
            return id;
        }
        c.close();

        // Holds the new row id, or -1 if the insert failed.
        long test = insertRecent(name, filepath, author, title, duration);
        Log.d("RecentFiles", "XXX added filepath=" + filepath + ", ret = " + test);

        int count = getCount();
        if (count <= maxCount)
            return test;

        // remove old entries.
        String sortby = "timestamp desc";
        c = db.query("recentfiles", new String[] {"_id"}, null, null, null, null, sortby);
        c.moveToLast();
        while (count > maxCount) {
            id = c.getInt(c.getColumnIndex("_id"));
            deleteRow(id);
            c.moveToPrevious();
            count--;
        }
        c.close();

        return test;
    }

    public long insertRecent(String name, String filepath, String author, String title, long duration) {
        ContentValues entry = new ContentValues();
        entry.put("name", name);
        entry.put("artist", author);
        entry.put("title", title);
        entry.put("path", filepath);
        entry.put("duration", duration);

        return db.insert("recentfiles", null, entry);
    }

    // search files in db by path
    public Cursor findByPath(String filepath) {
        // The path is escaped and quoted as an SQL literal before it is placed in the where
        // clause.
        String query = DatabaseUtils.sqlEscapeString(filepath);
        Cursor c = db.query(true, "recentfiles", 
                new String[] {"_id", "name", "path", "duration"},
                "path=" + query, null, null, null, null, null);
        // The cursor is left on its first row when there is a match, so callers can read it
        // directly.
        if (c != null && c.getCount() > 0)
            c.moveToFirst();
        return c;
    }

    // search files in db by name
    public Cursor searchByName(String filename, int sortby) {
        // A blank name lists every row in the chosen sort order instead of filtering.
        String name = filename.trim();
        String where, sort;

        if (name.length() == 0 || filename == null) {
            return listSorted(sortby);
        }

        String[] args = sortArgs(sortby);
        where = args[0];
        sort = args[1];

        // The name is matched anywhere in the stored name: "bell" becomes the pattern %bell%.
        String query = "SELECT * from recentfiles WHERE name LIKE ?";
        if (where != null)
            query += " AND " + where;
        query += " ORDER BY " + sort;

        Cursor c = db.rawQuery(query, new String[] {"%"+name+"%"});
        if (c != null && c.getCount() > 0)
            c.moveToFirst();
        return c;
    }

    // search files in db by title (meta data)
    public Cursor searchByTitle(String filename, int sortby) {
        String name = filename.trim();
        String where, sort;

        if (name.length() == 0 || filename == null) {
            return listSorted(sortby);
        }

        String[] args = sortArgs(sortby);
        where = args[0];
        sort = args[1];

        // Same as searchByName, but the pattern is matched against the title column.
        String query = "SELECT * from recentfiles WHERE title LIKE ?";
        if (where != null)
            query += " AND " + where;
        query += " ORDER BY " + sort;

        Cursor c = db.rawQuery(query, new String[] {"%"+name+"%"});
        if (c != null && c.getCount() > 0)
            c.moveToFirst();
        return c;
    }

    public void touchTimestamp(long id) {
        // Uses the same Unix-seconds value as the column default.
        db.execSQL("UPDATE recentfiles SET timestamp=strftime('%s', 'now')  WHERE _id=" + id);
    }

    /**
     * Flips favor between 0 and 1 and returns the new value; a missing id changes nothing and
     * returns 0.
     */
    public int toggleFavor(int id) {
        int favor = 0;
        Cursor c = db.query(true, "recentfiles", 
                new String[] {"_id", "favor"},
                "_id=" + id, null, null, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            favor = c.getInt(c.getColumnIndex("favor"));
            c.close();
            // Any non-zero stored value counts as set and becomes 0.
            favor = (favor == 0) ? 1 : 0;
            db.execSQL("UPDATE recentfiles SET favor=" + favor + " WHERE _id=" + id);
        } else if (c != null) {
            c.close();
        }
        return favor;
    }

    public boolean deleteRow(long id) {
        // True only when a row with that id existed and was removed.
        return db.delete("recentfiles", "_id=" + id, null) > 0;
    }

    /**
     * Mode 1 keeps only favorites, newest first; mode 2 sorts by title ignoring case; mode 0 and
     * any other value give all rows, newest first. Element 0 is the where clause, with null
     * meaning none, and element 1 is the ORDER BY.
     */
    private String[] sortArgs(int sortby) {
        String where = null, sort = "timestamp DESC";

        switch (sortby) {
        default:
        case 0:
            sort = "timestamp DESC";
            break;
        case 1:
            sort = "timestamp DESC";
            where = "favor = 1";
            break;
        case 2:
            sort = "title COLLATE NOCASE ASC";
            break;
        }

        return new String[] { where, sort };
    }

    // Return all rows in the database
    public Cursor listSorted(int sortby){
        String where, sort;
        String[] args = sortArgs(sortby);
        
        where = args[0];
        sort = args[1];

        return queryRows(where, sort);
    }

    /**
     * limit is SQL LIMIT text; for example "10" returns the ten newest rows.
     */
    public Cursor listRecent(String limit){
        return queryWithLimit(null, "timestamp DESC", limit);
    }

    // Query rows in the database
    public Cursor queryRows(String where, String sortby){
        return db.query("recentfiles",
                new String[] {"_id",
                "timestamp",
                "name",
                "title",
                "path", "duration",
                "favor"},
                where,
                null, null, null, sortby);
    }

    // Query rows with limit
    public Cursor queryWithLimit(String where, String sortby, String limit){
        return db.query("recentfiles",
                new String[] {"_id",
                "timestamp",
                "name",
                "title",
                "path", "duration",
                "favor"},
                where, null, null, null, sortby, limit);
    }
}
