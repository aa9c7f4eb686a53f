/*
 * Creates and consumes three MediaStore cursor loaders for the select list: id 0 for external
 * audio, id 1 for external video and id 2 for internal audio. All three share one selection
 * clause, built from the activity's show-all, folder and search settings. Finished cursors are
 * kept in fields so the adapter can be given a MergeCursor of them. Loaders may finish in any
 * order. The full audio-plus-video list is swapped in only once both of those cursors are present.
 */
package org.dorrolin.ringdroidclone;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import org.dorrolin.ringdroidclone.soundfile.SoundFile;

import java.util.ArrayList;

class SelectLoaderCallbacks implements LoaderManager.LoaderCallbacks {
	/**
	 * Latest cursor delivered by loaders 0, 1 and 2; each one is null before its first load and
	 * after its reset.
	 */
	Cursor audioCursor, videoCursor, internalCursor;
	final RingdroidSelectActivity outer;
	SelectLoaderCallbacks(RingdroidSelectActivity outer) {
		this.outer = outer;
		audioCursor = null;
		videoCursor = null;
	}

	@Override
	public void onLoadFinished(Loader loader, Object o) {
		handleLoadFinished(loader, (Cursor) o);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		ArrayList<String> queryPatterns = new ArrayList<String>();
		String selection = outer.mCursorFilter;
		String selString;
		// Show-all mode matches every row: the single pattern % against _ID accepts any id value.
		if (outer.showAllFiles)
		{
			selString = "(_ID LIKE ?)";
			queryPatterns.add("%");
		} else
		{
			// Builds one _DISPLAY_NAME LIKE ? term per supported extension, joined with OR. For
			// example, extensions mp3 and wav give ((_DISPLAY_NAME LIKE ?) OR (_DISPLAY_NAME LIKE
			// ?)) with patterns %.mp3 and %.wav. A last pattern then excludes paths under
			// espeak-data/scratch.
			selString = "(";
			for (String extension : SoundFile.getSupportedExtensions())
			{
				queryPatterns.add("%." + extension);
				// The length test becomes true once a term follows the opening parenthesis, so OR
				// goes only between terms.
				if (selString.length() > 1)
					selString += " OR ";
				selString += "(_DISPLAY_NAME LIKE ?)";
			}
			selString += ")";
			selString = "(" + selString + ") AND (_DATA NOT LIKE ?)";
			queryPatterns.add("%espeak-data/scratch%");
		}
		// restrict query to a certain directory
		if (outer.viewMode == 0 && outer.currentFolder != null && outer.currentFolder.length() > 0)
		{
			String dirString = outer.currentFolder;
			// The trailing slash keeps the folder /a/b from also matching files in /a/bc.
			if (!dirString.endsWith("/"))
				dirString += "/";
			// The first pattern keeps paths under the folder. The second takes the rest of the
			// path after the folder's length and drops any that hold another slash. For folder
			// /music/, the file /music/x.mp3 stays while /music/sub/y.mp3 is excluded.
			selString = "(" + selString
					+ " AND (_DATA LIKE ?)" + // directory name
					" AND (substr(_DATA, length(?)+1) NOT LIKE '%/%'))"; // no sub dirs
			queryPatterns.add(dirString+"%");
			queryPatterns.add(dirString);
		}
		if (selection != null && selection.length() > 0)
		{
			// The search text is wrapped in % and bound three times, once each for title, artist
			// and album, so a match in any of them keeps the row.
			selection = "%" + selection + "%";
			selString = "(" + selString
					+ " AND ((TITLE LIKE ?)"
					+ " OR (ARTIST LIKE ?)"
					+ " OR (ALBUM LIKE ?)))";
			queryPatterns.add(selection);
			queryPatterns.add(selection);
			queryPatterns.add(selection);
		}

		// Placeholders and patterns are appended in the same order throughout, which keeps each ?
		// bound to its own pattern.
		String[] queryArgs = queryPatterns.toArray(new String[queryPatterns.size()]);
		// The loader id picks the source URI, the projection and the sort column; an unknown id
		// yields no loader.
		switch (id) {
			case 0:
				return new CursorLoader(
						outer,
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						outer.externalColumns,
						selString, // clause
						queryArgs,
						"title_key");
			case 1:
				return new CursorLoader(
						outer,
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						outer.videoColumns,
						selString, // clause
						queryArgs,
						"title");
			case 2:
				return new CursorLoader(
						outer,
						MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
						outer.internalColumns,
						selString, // clause
						queryArgs,
						"title_key");
			default:
				return null;
		}
	}

	public void handleLoadFinished(Loader loader, Cursor data) {
		int id = loader.getId();
		switch (id) {
			case 0:
				if (outer.viewMode == 0 && outer.currentFolder != null && outer.currentFolder.length() > 0) {
					// put any extra entries for the current folder in front of the loaded ones
					Cursor ec = outer.getFolderExtrasCursor();
					if (ec != null) {
						audioCursor = new MergeCursor(new Cursor[] {
								ec,
								data,
						});
					}
					else {
						audioCursor = data;
					}
				}
				else {
					audioCursor = data;
				}
				// The audio list is shown at once, before video or internal results arrive.
				outer.mAdapter.swapCursor(audioCursor);
				Log.d("ringdroid", "onLoadFinished #0");
				break;
			case 1:
				Cursor c = outer.mAdapter.getCursor();
				videoCursor = data;
				Log.d("ringdroid", "onLoadFinished #2");
				break;
			case 2:
				// Internal results are dropped while includeInternal is off; the return also skips
				// the merge and the adapter attach below.
				if (!outer.includeInternal)
					return;
				internalCursor = data;
				c = outer.mAdapter.getCursor();
				// Appends internal audio after whatever the adapter currently shows.
				outer.mAdapter.swapCursor(new MergeCursor(new Cursor[] {
					c,
					data,
				}));
				Log.d("ringdroid", "onLoadFinished #1");
				break;
			default:
				break;
		}
		// Once both audio and video have loaded, the adapter shows audio followed by video, and
		// the internal audio when it is included.
		if (audioCursor != null && videoCursor != null) {
			outer.mAdapter.swapCursor(new MergeCursor(outer.includeInternal && internalCursor != null
					? new Cursor[] {audioCursor, videoCursor, internalCursor}
					: new Cursor[] {audioCursor, videoCursor}));

		}
		// When attachAdapter is set, the adapter is attached again and the view mode reapplied
		// after every finished load.
		if (outer.attachAdapter) {
			outer.setListAdapter(outer.mAdapter);
			outer.updateViewMode("" + outer.viewMode, true);
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Each reset forgets that loader's cursor and empties the adapter, so a cursor being
		// released is no longer shown.
		switch (loader.getId()) {
			case 0:
				outer.mAdapter.swapCursor(null);
				audioCursor = null;
				break;
			case 1:
				videoCursor = null;
				outer.mAdapter.swapCursor(null);
				break;
			case 2:
				internalCursor = null;
				outer.mAdapter.swapCursor(null);
				break;
			default:
				break;
		}
	}
}
