/*
 * Shows the saved words from WordbookDatabase in a list with sorting, filtering, editing, deleting
 * and text-to-speech. onResume opens the database, builds the adapter on first use and attaches a
 * cursor for the current sortMode. onPause and onDestroy detach the cursor, close it and close the
 * database, so queries only run between onResume and onPause. The sort button cycles sortMode
 * through four orders and requeries through refreshCursor. A word frequency loader opened in
 * onCreate blocks the back key while its status is positive.
 */
package org.dorrolin.ringdroidclone;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.HashMap;

public class WordBookActivity extends ListActivity{

    /**
     * Read once in onCreate from "preference_ga", default true; it gates creating the tracker and
     * the start and stop reports.
     */
    private boolean trackingEnabled;
    TextToSpeech tts;
    /**
     * Platform level, checked for the action bar and for fast scrolling.
     */
    int sdkVersion = android.os.Build.VERSION.SDK_INT;
    Cursor mCursor;
    SimpleCursorAdapter mAdapter;
    HashMap pendingWords;
    WordbookDatabase wordDatabase;
    /**
     * Opened on "wordfreq.txt" in onCreate and closed in onDestroy; its getStatus decides whether
     * back is allowed.
     */
    WordFrequencyDb wordFrequencyLoader;
    /**
     * Ranges over 0 to 3; selects the sort icon and is passed to queryAll.
     */
    int sortMode = 0;
    private ImageButton sortButton;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wordbook);

        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB){
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        trackingEnabled = prefs.getBoolean("preference_ga", true);
        sortButton = (ImageButton) findViewById(R.id.sortorder);
        sortButton.setOnClickListener(new SortButtonListener(this));
        // False sets the icon for the current mode without requerying; the adapter does not exist
        // yet.
        updateSortButton(false);

        wordDatabase = new WordbookDatabase(this);
        registerForContextMenu(getListView());
        if(wordFrequencyLoader == null){
            wordFrequencyLoader = new WordFrequencyDb();
            wordFrequencyLoader.open(this, "wordfreq.txt");
        }
        // TtsInitListener receives the engine's init callback; the engine is stopped and shut down
        // in onDestroy.
        tts = new TextToSpeech(this, new TtsInitListener(this));

        if (trackingEnabled) {
            // Get tracker.
            ((RingdroidApplication)getApplication()).getTracker(
                    RingdroidApplication.TrackerName.APP_TRACKER);
        }
    }

    /**
     * Swaps in a fresh query for the current sortMode. The adapter lets go of the old cursor
     * before it is closed, so the list never reads a closed cursor; before the adapter exists this
     * does nothing.
     */
    final void refreshCursor(){ 
        if(mAdapter != null){
            mAdapter.notifyDataSetInvalidated();
            mAdapter.changeCursor(null);
            if(mCursor != null) mCursor.close();
            mCursor = wordDatabase.queryAll(sortMode);
            mAdapter.changeCursor(mCursor);
        }
    }
    /**
     * With the flag true, advances sortMode and requeries, e.g. from 3 the mode becomes 4 % 4 = 0
     * and wraps to the first order. The icon is then chosen by sortMode and tinted with a fixed
     * colour.
     */
    final void updateSortButton(boolean toogle){
        if(toogle){
            sortMode++;
            sortMode %= 4;
            refreshCursor();
        }
        switch(sortMode){
            case 0:
            default:
                sortButton.setImageResource(R.drawable.ic_menu_recent_history);
                break;
            case 1:
                sortButton.setImageResource(R.drawable.ic_menu_star_1);
                break;
            case 2:
                sortButton.setImageResource(R.drawable.ic_menu_label);
                break;
            case 3:
                sortButton.setImageResource(R.drawable.ic_menu_abc);
        }
        String color="#00ccff";
        int colorcode = Color.parseColor(color);
        sortButton.setColorFilter(colorcode, android.graphics.PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 0, 0, R.string.context_menu_wordbook_edit);
        menu.add(0, 1, 0, R.string.context_menu_wordbook_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Reads the id and word from the cursor row at the long-pressed position; item ids 0 and 1
        // match the items added in onCreateContextMenu.
        Cursor c = (Cursor)getListView().getItemAtPosition(info.position);
        int wordId = c.getInt(c.getColumnIndexOrThrow("_id"));
        String word = c.getString(c.getColumnIndexOrThrow("word"));
        switch(item.getItemId()){
            case 0:
                editWord(c, word, wordId);
                return true;
            case 1:
                confirmDelete(word, wordId);
                return true;
            default:
                return false;
        }
    }

    /**
     * Asks before deleting: confirm goes to WordDeleteListener with the row id, cancel to
     * NoOpWordDialogListener.
     */
    public void confirmDelete(String word, int id){
        new AlertDialog.Builder(this)
            .setTitle(R.string.wordbook_delete_entry)
            .setPositiveButton(R.string.alert_confirm_button, new WordDeleteListener(this, id))
            .setNegativeButton(R.string.alert_cancel_button, new NoOpWordDialogListener(this))
            .show();
    }
    /**
     * Opens an edit dialog filled from the current cursor row. The word field starts disabled and
     * the checkbox listener toggles it. The confirm listener receives the three fields plus the
     * original word, definition, examples, ref and id. The dialog is not cancelable, so only its
     * buttons close it.
     */
    public void editWord(Cursor cursor, String word, int id){
        ViewGroup v = (ViewGroup)getLayoutInflater().inflate(R.layout.word_edit, null);
        final EditText w =(EditText)v.findViewById(R.id.word);
        final EditText d =(EditText)v.findViewById(R.id.define);
        final EditText e =(EditText)v.findViewById(R.id.examples);
        final CheckBox c =(CheckBox)v.findViewById(R.id.editword);
        c.setChecked(false);
        w.setEnabled(false);
        w.getBackground();
        c.setOnClickListener(new EditableToggleListener(this, w, c));

        // Read now, while the cursor is still on this row; refreshCursor or onPause may close the
        // cursor before the dialog is confirmed.
        String define=cursor.getString(cursor.getColumnIndexOrThrow("def"));
        String examples=cursor.getString(cursor.getColumnIndexOrThrow("text"));
        String ref=cursor.getString(cursor.getColumnIndexOrThrow("ref"));

        w.setText(word); d.setText(define); e.setText(examples);

        new AlertDialog.Builder(this)
            .setView(v)
            .setPositiveButton(R.string.alert_confirm_button, 
                    new WordEditListener(this, w, d, e, ref, word, define, examples, id))
            .setNegativeButton(R.string.alert_cancel_button, 
                new NoOpWordDialogListener(this))
            .setCancelable(false)
            .show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaches the cursor before closing it and the database; onResume reopens both.
        mAdapter.notifyDataSetInvalidated();
        mAdapter.changeCursor(null);
        wordDatabase.close();
        if(mCursor != null) mCursor.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The database must be open before queryAll; the adapter is built only on the first
        // resume.
        wordDatabase.open();
        if(mAdapter == null) initAdapter();
        mCursor = wordDatabase.queryAll(sortMode);
        mAdapter.changeCursor(mCursor);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The same teardown as onPause, plus closing the frequency loader and the TTS engine.
        mAdapter.notifyDataSetInvalidated();
        mAdapter.changeCursor(null);
        wordDatabase.close();
        if(mCursor != null) mCursor.close();
        if(wordFrequencyLoader != null) wordFrequencyLoader.close();
        if(this.tts != null){
            tts.stop();
            tts.shutdown();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop reports go to Google Analytics only when tracking was enabled at
        // creation.
        if (trackingEnabled) {
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(trackingEnabled){
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed with a wait message while the loader's status is above zero; other
        // keys, or a status of 0 or less, get default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && wordFrequencyLoader != null){
            int check = wordFrequencyLoader.getStatus();
            if(check > 0){
                Toast.makeText(this, R.string.wordbook_init_wait, Toast.LENGTH_LONG).show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    private void initAdapter(){

        pendingWords = new HashMap();
        // "_id" is listed twice, so one id is bound to both the favourite and expand views; the
        // six columns map by position to the six view ids below.
        String []from=new String[]{"_id", 
            "_id", 
            "word", 
            "def", 
            "text",
            "priority"};
        // Starts with a null cursor; onResume attaches the real one right after.
        mAdapter =new SimpleCursorAdapter(this, R.layout.wordbook_row, null, from,
                new int[]{R.id.row_favor, R.id.row_expand, R.id.row_word, 
                R.id.row_def, R.id.row_examples, R.id.row_prior});

        getListView().setAdapter(mAdapter);
        getListView().setTextFilterEnabled(true);
        getListView().setItemsCanFocus(true);
        if(sdkVersion < Build.VERSION_CODES.LOLLIPOP) getListView().setFastScrollEnabled(true);


        getListView().setOnItemClickListener(new WordPickListener(this));

        // WordBookViewBinder handles binding the row views; the text watcher and the query
        // provider drive filtering from the search box.
        mAdapter.setViewBinder(new WordBookViewBinder(this));
        //Filter stuff
        EditText myFilter = (EditText) findViewById(R.id.search_filter);
        myFilter.addTextChangedListener(new WordBookFilterWatcher(this));
        mAdapter.setFilterQueryProvider(new WordBookFilterQueryProvider(this));
    }

    final void setPriorityColor(View v, int prior){
        String[] colors ={"#000000", "#00ffff", "#99ff00", "#ffff00", "#ff5555"};
        // Priority 0 clears the tint; other values pick a colour by prior % 5, e.g. 7 gives index
        // 2, and multiples of 5 give index 0.
        if(prior == 0){
            ((ImageView)v).clearColorFilter();
        }
        else{
            int colorcode = Color.parseColor(colors[prior%5]);
            ((ImageView)v).setColorFilter(colorcode, android.graphics.PorterDuff.Mode.SRC_ATOP);
        }
    }

}
