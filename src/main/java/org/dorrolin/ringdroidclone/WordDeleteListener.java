/*
 * Dialog button handler that deletes the word at the stored index from the word database and then
 * refreshes the activity's cursor.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

class WordDeleteListener implements DialogInterface.OnClickListener {
    final WordBookActivity wordBookActivity;
    final int index;

    WordDeleteListener(WordBookActivity wordBookActivity, int index) {
        this.wordBookActivity = wordBookActivity;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.wordBookActivity.wordDatabase.deleteWord(this.index);
        this.wordBookActivity.refreshCursor();
    }
}
