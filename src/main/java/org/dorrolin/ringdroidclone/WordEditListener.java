/*
 * Saves an edited word-book entry when its dialog button is pressed. It compares the three edited
 * fields with the values captured when the dialog was built.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;
import android.widget.EditText;

class WordEditListener implements DialogInterface.OnClickListener {
    final WordBookActivity wordBookActivity;
    final EditText wordField;
    final EditText defineField;
    final EditText examplesField;
    /**
     * The referrers are passed through unchanged unless the definition is cleared.
     */
    final String refField;
    final String originalWord;
    final String originalDefine;
    final String originalExamples;
    final int index;

    WordEditListener(WordBookActivity wordBookActivity, EditText wordText, EditText defineText, EditText examplesText, String ref, String word, String define, String examples, int index) {
        this.wordBookActivity = wordBookActivity;
        this.wordField = wordText;
        this.defineField = defineText;
        this.examplesField = examplesText;
        this.refField = ref;
        this.originalWord = word;
        this.originalDefine = define;
        this.originalExamples = examples;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        String word = this.wordField.getText().toString();
        String define = this.defineField.getText().toString();
        String examples = this.examplesField.getText().toString();
        String referers = this.refField;
        // Nothing is written unless the word, definition or examples changed, so pressing the
        // button without edits leaves the database and cursor alone.
        if (!word.equals(this.originalWord) || !define.equals(this.originalDefine) || !examples.equals(this.originalExamples)) {
            // An empty definition also clears the referrers stored with the word.
            if (define.equals("")) {
                referers = "";
            }
            // The save goes to the index captured when the dialog was built, with the referrers
            // decided above.
            this.wordBookActivity.wordDatabase.saveWord(this.index, word, define, examples, referers);
            this.wordBookActivity.refreshCursor();
        }
    }
}
