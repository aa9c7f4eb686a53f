/*
 * Opens the dictionary activity's suggestion index from "wordfreq.txt" on a separate thread, so
 * loading the list does not block the thread that starts it.
 */
package org.dorrolin.ringdroidclone;

class WordFreqLoader extends Thread {
    final DictionaryActivity dictionaryActivity;

    WordFreqLoader(DictionaryActivity dictionaryActivity) {
        this.dictionaryActivity = dictionaryActivity;
    }

    @Override
    public void run() {
        dictionaryActivity.suggestIndex.open(dictionaryActivity, "wordfreq.txt");
    }
}
