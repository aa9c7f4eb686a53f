/*
 * Lists every contact by name with its current custom ringtone and starred flag. Tapping a contact
 * checks it in single-choice mode, and onContactChosen writes the ringtone address passed in the
 * Intent into that contact's custom ringtone, shows a toast, and finishes with RESULT_OK.
 */
package org.dorrolin.ringdroidclone;

import android.app.ListActivity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

/**
 * Lists the contacts; the one chosen gets the ringtone of the Intent's URI as its own.
 */
public class ChooseContactActivity extends ListActivity {
    private Uri mRingtoneUri;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setTitle(R.string.choose_contact_title);
        // The Intent's data must carry the ringtone address; it is written verbatim into the
        // contact at the end.
        mRingtoneUri = getIntent().getData();
        // _ID is requested because a cursor adapter needs an _id column; names sort by the device
        // locale's collation.
        Cursor cursor = getContentResolver().query(Contacts.CONTENT_URI,
                new String[] {Contacts._ID, Contacts.CUSTOM_RINGTONE, Contacts.DISPLAY_NAME, Contacts.STARRED},
                null, null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        // Columns map to views by position: ringtone, starred flag and name;
        // ChooseContactViewBinder decides how each is shown.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.contact_row, cursor,
                new String[] {Contacts.CUSTOM_RINGTONE, Contacts.STARRED, Contacts.DISPLAY_NAME},
                new int[] {R.id.row_ringtone, R.id.row_starred, R.id.row_display_name}, 0);
        adapter.setViewBinder(new ChooseContactViewBinder(this));
        setListAdapter(adapter);
        // Single choice is needed so that getCheckedItemPosition identifies the chosen row.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setOnItemClickListener(new ChooseContactItemClickListener(this));
    }

    /** Sets the ringtone on the checked contact, then closes. */
    void onContactChosen() {
        // A row must be checked first; with no checked row the position would be -1.
        Cursor c = (Cursor) getListView().getItemAtPosition(getListView().getCheckedItemPosition());
        long id = c.getLong(c.getColumnIndexOrThrow(Contacts._ID));
        String name = c.getString(c.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
        ContentValues values = new ContentValues();
        values.put(Contacts.CUSTOM_RINGTONE, mRingtoneUri.toString());
        getContentResolver().update(Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(id)), values, null, null);
        Toast.makeText(this, getString(R.string.contact_ringtone_set, name), Toast.LENGTH_SHORT).show();
        // The result is set before finish so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }
}
