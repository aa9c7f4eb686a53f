/*
 * Wraps the podcast SQLite database; open must run before any other method, since every query goes
 * through the database field. Feed parsing writes channels through addOrUpdateChannel, which gates
 * refreshes by moddate and ttl, and items through addItemIfAbsent, which deduplicates on the data
 * column. The remaining methods return cursors for listing and searching, moved to their first
 * row, and delete a channel with or without its items. Callers close the returned cursors.
 */
package app.podcast;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PodcastDbAdapter {

	/**
	 * Same column order as the podcast table in DbHelper.
	 */
	private static final String[] podcastColumns = { "_id", "data",
			"size", "type", "title", "summary", "author", "image",
			"link", "date", "isfavorite", "group_id", "duration" };

	private static final String[] channelColumns = { "_id", "title",
			"link", "url", "summary", "author", "image", "category",
			"keywords", "isfavorite", "moddate", "date", "options" };

	/**
	 * Created lazily in open, so repeated open calls reuse one helper until close.
	 */
	public DbHelper dbHelper = null;
	public SQLiteDatabase database;

	private final Context mContext;

	public PodcastDbAdapter(Context context) {
		mContext = context;
	}

	public PodcastDbAdapter open() {
		if (dbHelper == null) {
			dbHelper = new DbHelper(this, mContext);
		}
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (dbHelper != null) {
			dbHelper.close();
		}
		// Dropping the helper makes the next open build a new one.
		dbHelper = null;
	}

	/**
	 * Returns the new row id, or -1 when data is null, the data value is already stored, or the
	 * insert fails.
	 */
	public long addItemIfAbsent(PodcastItem item) {

		if (item.data == null) {
			return -1;
		}

		Cursor mCursor = queryItemByData(item.data);
		long rowID = -1;
		if (mCursor != null && mCursor.getCount() > 0) {
			// nothing needed to do
			mCursor.close();
		} else {
		    if (mCursor != null) mCursor.close();
			rowID = insertItem(item);
		}
		return rowID;
	}

	/**
	 * Channels are keyed by the feed URL stored in link. An existing channel refreshed within ttl
	 * seconds returns -1; for example, with moddate 1000 and ttl 1800, now 2800 returns -1, while
	 * now 2801 touches moddate and returns the existing id. A new channel is inserted and its id
	 * returned.
	 */
	public long addOrUpdateChannel(ChannelInfo info, long now, int ttl) {

		Cursor mCursor = queryChannelByLink(info.link);
		long rowID = -1;

		if (mCursor != null && mCursor.getCount() > 0) {
			// nothing needed to do, check moddate
			long moddate = mCursor.getLong(mCursor
					.getColumnIndex("moddate"));

			if (now <= moddate + ttl) {
				mCursor.close();
				return -1;
			}

			// Updating moddate starts a new ttl window, so the next refresh is skipped until it
			// expires.
			rowID = mCursor.getInt(mCursor.getColumnIndex("_id"));
			database.execSQL("UPDATE channel SET " + "moddate"
					+ "=strftime('%s', 'now') " + " WHERE _id=" + rowID);
			mCursor.close();
		} else {
		    mCursor.close();
			rowID = insertChannel(info);
		}
		return rowID;
	}

	public long insertItem(PodcastItem item) {
		ContentValues newPodcastItem = new ContentValues();
		newPodcastItem.put("author", item.author);
		newPodcastItem.put("data", item.data);
		newPodcastItem.put("size", item.size);
		newPodcastItem.put("type", item.type);
		newPodcastItem.put("title", item.title);
		newPodcastItem.put("summary", item.summary);
		newPodcastItem.put("image", item.image);
		newPodcastItem.put("date", item.date);
		newPodcastItem.put("link", item.link);
		newPodcastItem.put("duration", item.duration);
		newPodcastItem.put("group_id", item.group);
		return database.insert("podcast", null, newPodcastItem);
	}

	public long updateItem(long rowId, ContentValues newValues) {
		return database.update("podcast", newValues, "_id"
				+ " = " + rowId, null);
	}

	public long insertChannel(ChannelInfo info) {
		ContentValues item = new ContentValues();
		item.put("author", info.author);
		item.put("title", info.title);
		item.put("link", info.link);
		if (info.url != null) {
			item.put("url", info.url);
		}
		item.put("summary", info.summary);
		item.put("image", info.image);
		// Zero means unset; leaving the column out lets its default of the current Unix time
		// apply. For example, a feed without lastBuildDate gets moddate = now.
		if (info.date != 0) {
			item.put("date", info.date);
		}
		if (info.lastBuildDate != 0) {
			item.put("moddate", info.lastBuildDate);
		}
		return database.insert("channel", null, item);
	}

	/**
	 * Runs a distinct query on data. When rows exist the cursor is moved to the first one, which
	 * addItemIfAbsent only counts.
	 */
	public Cursor queryItemByData(String data) {

		Cursor c = database.query(true, "podcast",
				podcastColumns, "data" + "= ?", new String[] { data },
				null, null, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
		}
		return c;
	}

	public Cursor queryChannelByLink(String link) {

		Cursor c = database.query(true, "channel", channelColumns,
				"link" + "= ?", new String[] { link }, null, null, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
		}
		return c;
	}

	public Cursor searchItems(long group_id, String pattern) {
		String trimmedPattern = pattern.trim();
		// A blank pattern falls back to the whole group.
		if (trimmedPattern.length() == 0 || pattern == null) {
			return queryItemsByGroup(group_id);
		}
		// The group id is concatenated as a number. The user text is bound as the LIKE argument
		// and wrapped in % for a substring match.
		String sql = "SELECT * from " + "podcast" + " WHERE " + "group_id" + "=" + group_id + " AND " + "title" + " LIKE ?";

		Cursor c = database.rawQuery(sql, new String[] { "%" + trimmedPattern
				+ "%" });
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
		}
		return c;
	}

	public Cursor searchChannels(String pattern) {
		String trimmedPattern = pattern.trim();

		if (trimmedPattern.length() == 0 || pattern == null) {
			return queryAllChannels();
		}

		String sql = "SELECT * from channel WHERE " + "title" + " LIKE ?";

		Cursor c = database.rawQuery(sql, new String[] {"%" + trimmedPattern + "%" });
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Items are deleted only if the channel row was removed. The result then reports whether any
	 * item was deleted, so a channel with no items returns false.
	 */
	public boolean deleteChannel(long rowId, boolean deleteFeeds) {
		boolean ret = database.delete("channel", "_id" + "="
				+ rowId, null) > 0;
		if (ret && deleteFeeds) {
			ret = database.delete("podcast", "group_id" + "="
					+ rowId, null) > 0;
		}
		return ret;
	}

	public Cursor queryAllChannels() {
		Cursor c = database.query("channel", channelColumns, null,
				null, null, null, "_id" + " desc");
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	public Cursor queryAllItems() {
		Cursor c = database.query("podcast", podcastColumns, null,
				null, null, null, "date" + " desc");
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	public Cursor queryItemsByGroup(long group_id) {
		Cursor c = database.query(true, "podcast", podcastColumns,
				"group_id" + "=" + group_id, null, null, null, "date"
						+ " desc", null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}
}
