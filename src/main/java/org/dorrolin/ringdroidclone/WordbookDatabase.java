/*
 * Stores words with a definition, text, reference, favorite flag, priority and access time in the
 * SQLite table wordbook_default, reached through WordbookHelper. open() must run before any other
 * call, since it creates the helper and the writable database that every query uses; close()
 * releases the helper. mergeWord updates the row matching a word or inserts a new one, and after
 * an insert it trims the table to maxWords by deleting the rows with the smallest atime. Reads
 * share buildQueryArgs, which turns a sort code into a filter and an ORDER BY clause for
 * searchWords and queryAll.
 */
package org.dorrolin.ringdroidclone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class WordbookDatabase
{
    private final Context mContext;
    /**
     * Row cap, set to 2000 in the constructor and enforced only after mergeWord inserts.
     */
    private int maxWords;

    /**
     * Both stay null until open() runs.
     */
    public WordbookHelper helper;
    public SQLiteDatabase database;

    public WordbookDatabase(Context context)
    {
    	maxWords = 2000;
        mContext = context;
    }

    public WordbookDatabase open()
    {
        helper = new WordbookHelper(this, mContext);
        database = helper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        helper.close();
    }

    /**
     * COUNT(*) yields a single row, so the count is read from column 0 of the first row; 0 is
     * returned if no row comes back.
     */
    public int getCount() {
        String countQuery = "SELECT COUNT(*) FROM wordbook_default";
        Cursor c = database.rawQuery(countQuery, null);
        int count = 0;
        if (c.getCount() > 0) {
            //仅获取了一个字段信息（第0个字段）
            c.moveToFirst();
            count = c.getInt(0);
        }

        c.close();
        return count;
    }
    
    /**
     * Updates the row with this id when it exists, keeps the stored text when the new text is null
     * or empty, refreshes its access time and returns the number of rows changed. Otherwise it
     * inserts a new row under a fresh id, ignoring the given id, and returns 1 on success or 0 on
     * failure.
     */
    public int saveWord(int id, String word, String define, String text, String ref) {
    	int ret = 0;
        Cursor c = findById(id);
    	if (! (c==null || c.getCount()<=0)) {
			c.close();
	        //定义一个ContentValues对象
	        ContentValues entry = new ContentValues();
	        entry.put("word", word);
	        entry.put("def", define);
	        if (text != null && !text.equals(""))
	            entry.put("text", text);
	        entry.put("ref", ref);
	
	        ret = database.update("wordbook_default", entry, "_id = "+id, null);
	        touchAccessTime(id);
    	} else {
		    if (c != null) c.close();
		    //insert
		    long rowId = insertWord(word, define, text, ref);
		    if (rowId>0) ret = 1;
    	}
    	
	    return ret;        
	}
    
    /**
     * Returns 2 when an existing row was updated and 0 when it existed but had nothing to change;
     * its access time is refreshed in both cases. A new word returns 1 after a successful insert
     * and -1 after a failed one.
     */
    public int mergeWord(String word, String define, String text, String ref) {
        Cursor c = findByWord(word);
        int ret = 0;
        if (! (c==null || c.getCount()<=0)) 
        {
        	long id = c.getInt(c.getColumnIndex("_id"));
        	String def = c.getString(c.getColumnIndex("def"));
        	String oldtext = c.getString(c.getColumnIndex("text"));
        	c.close();
        	
        	String newtext = text;
        	// New text is appended on a new line unless it already occurs in the old text. In that
        	// case text is cleared so no text update happens. For example, old text "a b" with new
        	// "b" changes nothing, while new "c" gives "a b\nc".
        	if(!(oldtext==null || oldtext.equals("") || text.equals(""))) {
        		//重复内容则丢弃
	        	if (oldtext.indexOf(text) < 0) {
		        	newtext = oldtext + "\n" + text;
	        	} else {
	        		text = "";
	        	}
        	}
        	
        	// The full update runs only when a new definition is given and the stored one is
        	// empty, so a stored definition is never overwritten here. Otherwise only the merged
        	// text is written, if there is any.
        	if (!(define.equals("") || !def.equals(""))) {
		        //定义一个ContentValues对象
		        ContentValues entry = new ContentValues();
		        entry.put("def", define);
		        if (text != null && !text.equals(""))
		            entry.put("text", newtext);
		        entry.put("ref", ref);
		
		        database.update("wordbook_default", entry, "_id = "+id, null);
		        ret = 2;
        	} else if (!(text==null || text.equals(""))) {
        		//存在，merge text
		        //定义一个ContentValues对象
		        ContentValues entry = new ContentValues();
		        entry.put("text", newtext);
		        database.update("wordbook_default", entry, "_id = "+id, null);
		        ret= 2;
        	}
	        touchAccessTime(id);
        } else 
        {
        	c.close();
        	//insert
	        long test = insertWord(word, define, text, ref);
	        int count = getCount();
	        // Walks back from the last row of an atime-descending list, deleting one row per word
	        // over the cap; a count of 2002 deletes the two rows with the smallest atime.
	        if (count>maxWords) {
	        	//超过上限时删除最不活跃的单词
	        	c = database.query("wordbook_default", new String[] {"_id"}, null, null, null, null, "atime DESC");
	        	c.moveToLast();
	        	while(count>maxWords) {
	        		long id = c.getInt(c.getColumnIndex("_id"));
	        		deleteWord(id);
	        		c.moveToPrevious();
	        		--count;
	        	}
	        	c.close();
	        }
	        if (test>0) ret = 1;
	        else ret = -1;
        }
        
        return ret;
    }

    public long insertWord(String word, String define, String text, String ref)
    {
        //定义一个ContentValues对象
        ContentValues entry = new ContentValues();
        entry.put("word", word);
        entry.put("def", define);
        entry.put("text", text);
        entry.put("ref", ref);
        return database.insert("wordbook_default", null, entry);
    }

    public Cursor findByWord(String word)
    {
        String[] columns = new String[]
        {
        	"_id",
        	"word",
        	"def",
            "text",
            "ref"
        };        
    	// The word is escaped and quoted as an SQL literal before it goes into the where clause.
    	String str = DatabaseUtils.sqlEscapeString(word);
        Cursor c = database.query(true, "wordbook_default", columns, "word="+str, null, null, null, null, null);
        // A non-empty cursor comes back positioned on its first row; the caller owns it and must
        // close it.
        if (!(c == null || c.getCount()<=0)) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor findById(int index) {
        String[] columns = new String[]
        {
        		"_id",
            	"word",
            	"def",
                "text",
                "ref"
        };        
        Cursor c = database.query(true, "wordbook_default", columns, "_id="+index, null, null, null, null, null);
        if (!(c == null || c.getCount()<=0)) {
            c.moveToFirst();
        }
        return c;
    }
    
    /**
     * Flips favorite between 0 and 1 and returns the new value. Any stored nonzero value counts as
     * set and becomes 0. A missing id returns 0 and changes nothing.
     */
    public int toggleFavorite(int id)  {
        Cursor c = database.query(true, "wordbook_default", new String[]{"_id", "favorite"}, "_id="+id, null, null, null, null, null);
        int favor = 0;
        if (!(c == null || c.getCount()<=0)) {
            c.moveToFirst();
            favor = c.getInt(c.getColumnIndex("favorite"));
            c.close();
            favor = (favor==0) ? 1 : 0;
            String sql = "UPDATE wordbook_default SET favorite="+favor+" WHERE _id="+id;
            database.execSQL(sql);
        } else if (c != null) {
            c.close();
        }
        return favor;
    }
    
    /**
     * Steps priority through 0 to 4 and wraps, so 4 becomes 0, and returns the new value; a
     * missing id returns 0 and changes nothing.
     */
    public int cyclePriority(int id) {
        Cursor c = database.query(true, "wordbook_default", new String[]{"_id", "priority"}, "_id="+id, null, null, null, null, null);
        int prior = 0;
        if (!(c == null || c.getCount()<=0)) {
            c.moveToFirst();
            prior = c.getInt(c.getColumnIndex("priority"));
            c.close();
            prior = (prior+1)%5;

            String sql = "UPDATE wordbook_default SET priority="+prior+" WHERE _id="+id;
            database.execSQL(sql);
        } else if (c != null) {
            c.close();
        }
        return prior;
    }

	/**
	 * A search that is blank after trimming returns all rows for the sort code. Otherwise it
	 * returns rows whose word contains the text anywhere, narrowed by the sort code's filter;
	 * SQLite LIKE ignores ASCII case by default.
	 */
	public Cursor searchWords(String word, int sortby) {
		String w = word.trim();
		if (w.length()==0 || w==null)
			return queryAll(sortby);
		
		String[] args = buildQueryArgs(sortby);
		String selection = "word LIKE ?";
		if (args[0] != null && !args[0].equals("")) {
			selection += " AND "+args[0];
		}
		String[] selectionArgs = { "%"+w+"%" };
	    Cursor c = database.query("wordbook_default", 
	    		new String[]{
    					"_id",
    					"word",
    					"text",
    					"def",
    					"ref",
    					"priority",
    					"favorite",
    					"atime",
    					"timestamp"
    			}, selection, selectionArgs, null, null, args[1]);
	    return c;
	}

	public void touchAccessTime(long rowID) {
		// Stores atime as Unix seconds from SQLite's strftime('%s','now').
		database.execSQL("UPDATE wordbook_default SET atime=strftime('%s', 'now')  WHERE _id="+rowID);
	}

	public boolean deleteWord(long rowID) {
		// True only when a row with that id was removed.
		return database.delete("wordbook_default", "_id=" + rowID, null) > 0;
	}

	/**
	 * selection is raw SQL with no bound arguments; a null selection returns every row.
	 */
	public Cursor queryWords(String selection, String sortby) {
		return database.query("wordbook_default", 
			new String[]{
					"_id",
					"word",
					"text",
					"def",
					"ref",
					"priority",
					"favorite",
					"atime",
					"timestamp"
			}, selection, null, null, null, sortby);
	}
	
	/**
	 * Returns {filter, order}. Code 3 sorts by word ignoring case. Code 2 keeps rows with priority
	 * above 0, ordered by priority and then by newest access. Code 1 keeps favorites, newest
	 * access first. Any other code returns all rows, newest first. The filter is null when unused.
	 */
	private String[] buildQueryArgs(int sortby) {
		String selection = null;
		String sort;
		//flag=0: sort by 时间
		//flag=1: sort by 收藏
		//flag=2: sort by 优先级
		//flag=3: sort by字母顺序
		if (sortby == 3) {
	    	sort = "word COLLATE NOCASE ASC";
	    } else if (sortby == 2) {
	    	sort = "priority, atime DESC";
	    	selection = "priority > 0";
	    } else if (sortby == 1) {
	    	sort = "atime DESC";
	    	selection = "favorite = 1";
	    } else {
	    	sort = "atime DESC";
	    }
		
		return new String[]{selection, sort};
	}
	
	public Cursor queryAll(int sortby) {
		String[] args = buildQueryArgs(sortby);
		
		return queryWords(args[0], args[1]);
	}
}
