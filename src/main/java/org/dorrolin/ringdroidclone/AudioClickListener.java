/*
 * Wires the dictionary's audio button to its activity. Each click rereads the query with both
 * flags false, then calls playAudio.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class AudioClickListener implements View.OnClickListener {

    final DictionaryActivity activity;

    AudioClickListener(DictionaryActivity that) {
        activity = that;
    }

    @Override
    public void onClick(View view) {
        // The audio button reads the page's query, then plays the word's pronunciation.
        activity.readQueryFromPage(false, false);
        activity.playAudio();
    }
}
