/*
 * Holds one word and its meaning for the dictionary activity; toString gives only the word, so any
 * display relying on it shows the word alone.
 */
package org.dorrolin.ringdroidclone;

// 辞書のエントリ（単語と意味）
public class DictionaryEntry {
    final DictionaryActivity owner;
    public String word, mean;

    public DictionaryEntry(DictionaryActivity owner, String word, String mean) {
        this.owner = owner;
        this.word = word;
        this.mean = mean;
    }

    @Override
    public String toString() {
        return word;
    }

}
