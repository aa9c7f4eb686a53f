/*
 * Hosts an online dictionary in a WebView. The search text becomes mQuery, which is appended to
 * dictionaryUrl and loaded. Injected javascript: URLs read the page's own search box back, write
 * mQuery into it, play audio and pull definitions from the page. Page results return through
 * JsBridge, registered as "Android", which updates mQuery and calls saveWord to merge the word,
 * its definition and its example into the wordbook. Preferences pick the dictionary id and a
 * suggestion mode. Returning from settings, or choosing a dictionary from the menu, rebuilds the
 * suggestion adapter and reloads the page.
 */
package org.dorrolin.ringdroidclone;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DictionaryActivity extends Activity implements Handler.Callback {

    /**
     * Built by initCursorAdapter and attached to mFilter only while suggestMode is 1.
     */
    private SimpleCursorAdapter cursorAdapter;
    private ImageButton searchButton;
    private ImageButton audioButton;
    private ImageButton addButton;
    private ImageButton editButton;
    View inputContainer;
    ViewGroup popupContainer;
    CustomWebView webView;
    ProgressBar mProgressBar;
    /**
     * Preference key that Utils.getDictionaryUrl combines with the device language to get the base
     * URL. It is also stored with each saved word.
     */
    private String dictionaryId;
    private int sdkVersion = Build.VERSION.SDK_INT;
    AutoCompleteTextView mFilter;
    private boolean trackingEnabled;
    private TextWatcher queryWatcher = new SearchQueryWatcher(this);
    /**
     * Maps menu item ids, counting up from 3, to the "_web" dictionary ids. onCreateOptionsMenu
     * fills it and the default branch of onOptionsItemSelected reads it.
     */
    private TreeMap menuDictionaryIds = new TreeMap();
    /**
     * Current search term, set to "" rather than null in onCreate and onNewIntent, because
     * onPrepareOptionsMenu and saveWord call methods on it. JsBridge.setQuery also overwrites it
     * from the page.
     */
    String mQuery;
    WordFrequencyDb suggestIndex;
    /**
     * Whichever suggestion adapter was built last, the cursor one or the array one.
     */
    BaseAdapter mAdapter;
    private Handler mHandler;
    /**
     * 0 means no suggestions, 1 the offline cursor adapter, and 2 or 3 the two online preference
     * values that use the array adapter.
     */
    int suggestMode;
    ArrayAdapter suggestAdapter;
    List suggestWords;//suggest word list: arraylist<dictionaryentry>
    String suggestDefinitionLang;//definition language of suggest list item : korean or default
    Drawable clearIcon;
	String defaultScript;
	String dictionaryUrl;
	/**
	 * Built with this activity as its callback, so its messages go to handleMessage.
	 */
	Handler callbackHandler;
	Handler delayHandler;
	/**
	 * definition and example are filled by JsBridge just before saveWord runs. saveWord resets
	 * both to "" afterwards.
	 */
	String definition;
	String example;
	
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.dictionary);
        // The action bar exists only from Honeycomb on. Its up arrow arrives in
        // onOptionsItemSelected as android.R.id.home and finishes the activity.
        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar ab = getActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
        }
        
        searchButton = (ImageButton) findViewById(R.id.search_button);
        searchButton.setOnClickListener(new SearchClickListener(this));
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Analytics is on unless the user turns it off. The flag is read once here and gates
        // onStart, onStop and the view tracking below.
        trackingEnabled = prefs.getBoolean("preference_ga", true);
        
        dictionaryId = prefs.getString("preference_dictionary", "naver_web");
        
        Locale current = Locale.getDefault();
        String lang = current.getLanguage();
        // Used only as a fallback when the intent carries no URL of its own.
        String dicUrl = Utils.getDictionaryUrl(dictionaryId, lang);
        
        // Maps the preference to a mode. For example, "offline" gives 1, and any value not listed
        // gives 0, so no adapter is attached.
        String suggest = prefs.getString("preference_suggest_words", "naver");
        if(suggest.equals("offline"))suggestMode = 1;
        else if(suggest.equals("naver"))suggestMode = 2;
        else if(suggest.equals("daum"))suggestMode = 3;
        else suggestMode = 0;
        
        suggestDefinitionLang = prefs.getString("preference_suggest_words_definition", "korean");

        mFilter = (AutoCompleteTextView) findViewById(R.id.search_filter);
        // The field is optional in the layout, so every use of mFilter is guarded.
        if(mFilter != null){
            final Drawable x = getResources().getDrawable(R.drawable.ic_clear);
            // setCompoundDrawables draws a drawable using its existing bounds, so they are set
            // once here to the icon's intrinsic size.
            x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
            clearIcon = x;
            mFilter.setOnTouchListener(new ClearDrawableTouchListener(this));
            mFilter.setDropDownAnchor(R.id.anchor);
            mFilter.addTextChangedListener(queryWatcher);
            mFilter.setOnEditorActionListener(new SearchEditorActionListener(this));
            // The offline mode gets a cursor adapter over the local word index. Both online modes
            // share the list-backed array adapter.
            if(suggestMode == 1){
                initCursorAdapter();
                mFilter.setAdapter(cursorAdapter);
            }else if(suggestMode != 0){
                initArrayAdapter();
                mFilter.setAdapter(suggestAdapter);
            }
            mFilter.setOnItemClickListener(new DictionaryItemClickListener(this));
        }
        
        webView = (CustomWebView)findViewById(R.id.contents);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        inputContainer = (View) findViewById(R.id.toolbar);
        webView.setWebViewClient(new DictionaryWebClient(this, this));
        webView.setWebChromeClient(new DictionaryChromeClient(this));
        
        audioButton = (ImageButton)findViewById(R.id.audioplay);
        audioButton.setOnClickListener(new AudioClickListener(this));
        addButton = (ImageButton) findViewById(R.id.share);
        addButton.setOnClickListener(new ShareClickListener(this));
        editButton = (ImageButton) findViewById(R.id.wordbook);
        editButton.setOnClickListener(new OpenWordBookListener(this));
        
        
        WebSettings ws = webView.getSettings();
        // Every page interaction is done by loading javascript: URLs, and the scripts call back
        // into JsBridge through the name "Android". Both need JavaScript enabled.
        ws.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(this), "Android");

        // mHandler runs the delayed dictionary reloads. callbackHandler routes message 1 (drop
        // focus) and message 2 (cancel a pending 1) to handleMessage.
        mHandler = new Handler();
        callbackHandler = new Handler(this);
        delayHandler = new Handler();
        webView.setOnTouchListener(new ContentTouchListener(this));
        webView.setScrollListener(new AutoHideScrollListener(this));
        
        // Query precedence: the explicit query extra first, then shared EXTRA_TEXT, then "".
        Intent intent = getIntent();
        dictionaryUrl = intent.getStringExtra("requested_url_key");
        mQuery = intent.getStringExtra("requested_query_key");
        example = intent.getStringExtra("requested_example_key");
        if (mQuery == null) {
            mQuery = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (mQuery == null) {
                mQuery = "";
            }
        }
        // URL fallback chain: the intent extra, then the preference-based URL, then the fixed
        // default search URL.
        if (dictionaryUrl == null || dictionaryUrl.equals("")){
        	dictionaryUrl = dicUrl;
        	if (dictionaryUrl == null || dictionaryUrl.equals(""))
        		dictionaryUrl = "https://en.dict.naver.com/#/search?range=all&query=";
        }
        
        // Shows the incoming query with the cursor at its end and takes focus off the field.
        if (mFilter != null && mQuery != null && !mQuery.equals("")) {
            mFilter.setText(mQuery);
            mFilter.setSelection(mQuery.length());
            mFilter.clearFocus();
        }
        
        defaultScript = readAssetText("www/js/default.js");
        // Saved WebView state wins over a fresh load. The flag is written only by
        // onSaveInstanceState, and only when a page URL existed.
        if (icicle != null && icicle.getBoolean("webview_state_present", false)) {
            webView.restoreState(icicle);
        } else {
            // A query that is already a URL is loaded as is. Otherwise the query is appended to
            // the base, so a base ending in "query=" plus "apple" searches for apple. An empty
            // query on the host checked by the contains test loads the site's start page instead
            // of an empty search.
            if (mQuery != null && (mQuery.startsWith("http://")  || mQuery.startsWith("https://"))) {
                webView.loadUrl(mQuery);
            } else if (intent == null || dictionaryUrl == null || dictionaryUrl.length() <= 0) {
                webView.loadUrl("file:///android_asset/html/whatsnew.html");
            }else {
            	if(dictionaryUrl.contains(".naver.com") && (mQuery == null || mQuery.equals("")))
            		webView.loadUrl("https://en.dict.naver.com");
            	else
            		webView.loadUrl(dictionaryUrl + mQuery);
            }
        }
        if(trackingEnabled){
        	RingdroidApplication application = (RingdroidApplication) this.getApplication();
        	application.trackView(RingdroidApplication.TrackerName.APP_TRACKER);
        }
    }
    
    /**
     * Index 2 of getCompoundDrawables is the right-hand drawable. The icon is set or removed only
     * when visibility actually changes, so repeated calls with the same value do nothing.
     */
    final void setClearIconVisible(boolean visible) {
        boolean wasVisible = mFilter.getCompoundDrawables()[2] != null;
        if (visible != wasVisible) {
            mFilter.setCompoundDrawables(null, null, visible ? clearIcon : null, null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent in onResume sees the new extras rather than
        // the launch intent.
        setIntent(intent);
        dictionaryUrl = intent.getStringExtra("requested_url_key");
        mQuery = intent.getStringExtra("requested_query_key");
        example = intent.getStringExtra("requested_example_key");
        if (mQuery == null) {
            mQuery = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (mQuery == null) {
                mQuery = "";
            }
        }
        
        Locale current = Locale.getDefault();
        String lang = current.getLanguage();
        String dicUrl = Utils.getDictionaryUrl(dictionaryId, lang);
        if (dictionaryUrl == null || dictionaryUrl.equals("")){
        	dictionaryUrl = dicUrl;
        	if (dictionaryUrl == null || dictionaryUrl.equals(""))
        		dictionaryUrl = "https://en.dict.naver.com/#/search?range=all&query=";
        }
        
        if (mFilter != null && mQuery != null && !mQuery.equals("")) {
            mFilter.setText(mQuery);
            mFilter.setSelection(mQuery.length());
            mFilter.clearFocus();
        }
    }
    
    @Override
    protected void onResume() {
        // When the current intent carries non-empty shared text, it is trimmed and becomes the
        // query. The filter and the page's search field are updated, and the text is loaded
        // directly if it is a URL, otherwise appended to dictionaryUrl.
        super.onResume();
        Intent callingintent = getIntent();
        Bundle extra = callingintent.getExtras();
        if (extra != null) {
            String sharedTitle = extra.getString(Intent.EXTRA_TEXT);
            if (sharedTitle != null && !sharedTitle.equals("")) {
            	if(sharedTitle != mQuery){
	                sharedTitle = sharedTitle.trim();
	                mQuery = sharedTitle;
	                if (mFilter != null) {
		                mFilter.setText(mQuery);
		                mFilter.setSelection(mQuery.length());
		                mFilter.clearFocus();
	                }
	                syncQueryToPage(mQuery);
	                if (mQuery.startsWith("http://")  || mQuery.startsWith("https://")) {
	                    webView.loadUrl(mQuery);
	                }else{
	                	webView.loadUrl(dictionaryUrl + mQuery);
	                }
            	}
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the offline word index that initCursorAdapter opens.
        super.onDestroy();
        if(suggestIndex != null)
            suggestIndex.close();
    }
    
    /**
     * Start and stop reporting are paired and gated by the same flag, so the counts stay balanced.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        if(trackingEnabled){
        	GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        if(trackingEnabled){
        	GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is saved only after a page has loaded. The boolean tells onCreate to restore the
        // WebView instead of reloading the page.
        final String url = webView.getUrl();
        if (url != null && url.length() > 0) {
            webView.saveState(outState);
            outState.putBoolean("webview_state_present", true);
        }
    }

    /**
     * Reuses an adapter that already exists and builds one only when missing. Mode 0 detaches any
     * adapter, so the field stops suggesting.
     */
    private void updateSuggestAdapter(){
        if(suggestMode == 1){
            if(cursorAdapter == null)initCursorAdapter();
            mFilter.setAdapter(cursorAdapter);
        }else if(suggestMode != 0){
            if(suggestAdapter == null)initArrayAdapter();
            mFilter.setAdapter(suggestAdapter);
        }else{
        	mFilter.setAdapter(null);
        }
    }
    
    /**
     * The word index and its loader are created only once per activity. The adapter starts with no
     * cursor, and rows come from the filter query provider as the field filters the typed text.
     */
    private void initCursorAdapter()
    {
        if(suggestIndex==null){
            suggestIndex = new WordFrequencyDb();
            WordFreqLoader loader = new WordFreqLoader(this);
            loader.start();
        }
        // The "word" column fills R.id.word in each suggest_row.
        String[] from = new String[] { "word" };
        int[] to = new int[] { R.id.word };
        cursorAdapter = new DictionaryCursorAdapter(this, this, R.layout.suggest_row, null, from, to);
        cursorAdapter.setViewBinder(new SuggestViewBinder(this));
        cursorAdapter.setCursorToStringConverter(new WordCursorConverter(this));
        cursorAdapter.setFilterQueryProvider(new WordFilterQueryProvider(this));
        mAdapter = cursorAdapter;
    }
    
    /**
     * Expects items[0] to be an array whose element 0 is skipped. Each later element holds
     * [[word],[meaning]]. For example, items[0] = [x, [["cat"],["feline"]]] yields one entry,
     * cat/feline. On any parse error the message is logged and the entries gathered so far are
     * returned, so the result is a list, possibly empty.
     */
    final List parseNestedSuggestions(String responseText){
        List ret = null;
        try{
            ret = new ArrayList();
            JSONObject json = new JSONObject(responseText);
            JSONArray jsonArray1 = json.getJSONArray("items");
            JSONArray jsonArray2 = jsonArray1.getJSONArray(0);
            JSONArray j;
            for(int i=1; i<jsonArray2.length(); i++){
                j = jsonArray2.getJSONArray(i);
                String word = j.getJSONArray(0).getString(0);
                String mean = j.getJSONArray(1).getString(0);
                DictionaryEntry d = new DictionaryEntry(this, word, mean);
                ret.add(d);
            }
        }catch(Exception e){
            Log.d("DictionaryActivity", e.getClass()+"--"+e.getMessage());
        }
        return ret;
    }

    /**
     * Each item is a string split on '|', with field 1 as the word and field 2 as the meaning, so
     * "x|cat|feline" gives cat/feline. An item with fewer than three fields throws, which ends the
     * loop and keeps the earlier entries.
     */
    final List parseDelimitedSuggestions(String responseText){
        List ret = null;
        try{
            ret = new ArrayList();
            JSONObject json = new JSONObject(responseText);
            JSONArray jsonArray1 = json.getJSONArray("items");
            for(int i=0; i<jsonArray1.length(); i++){
                String item = jsonArray1.getString(i);
                Log.d("DictionaryActivity", item);
                String[] tmp = item.split("\\|");
                DictionaryEntry d = new DictionaryEntry(this, tmp[1], tmp[2]);
                ret.add(d);
            }
        }catch(Exception e){
            Log.d("DictionaryActivity", e.getClass()+"--"+e.getMessage());
        }
        return ret;
    }
    
    /**
     * Every call replaces both the word list and the adapter built over it.
     */
    private void initArrayAdapter()
    {
        suggestWords = new ArrayList();
        suggestAdapter = new ArraySuggestAdapter(
                this, this, R.layout.suggest_row, R.id.word,
                suggestWords);
        mAdapter = suggestAdapter;
    }
    
    /**
     * Back first walks the WebView's history. Only when there is nothing to go back to does the
     * default handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Request 1 is the settings screen started from menu item 0. It is handled before the
     * result-code check because settings may change without returning RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode ==1){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    		dictionaryId = prefs.getString("preference_dictionary", "naver_web");
            Locale current = Locale.getDefault();
            String lang = current.getLanguage();
            dictionaryUrl = Utils.getDictionaryUrl(dictionaryId, lang);
            String suggest = prefs.getString("preference_suggest_words", "naver");
            if(suggest.equals("offline"))suggestMode = 1;
            else if(suggest.equals("naver"))suggestMode = 2;
            else if(suggest.equals("daum"))suggestMode = 3;
            else suggestMode = 0;
            suggestDefinitionLang = prefs.getString("preference_suggest_words_definition", "korean");
            updateSuggestAdapter();
            // Reads the term currently shown in the page so that it survives the dictionary
            // change. The reload is posted 100 ms later, after the injected script has had time to
            // report back through setQuery.
            readQueryFromPage(false, false);
            mHandler.postDelayed(new DictionaryLoader(this), 100);
            return;
        }
        
        if (resultCode != RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        
        // A returned dictionary id is taken only if it ends in "_web" and resolves to a non-empty
        // URL. Otherwise the current dictionary stays. A non-empty query then fills the field, the
        // page and a new load.
        if(requestCode == 2){
        	String dic = data.getStringExtra("requested_dict_key");
        	String q = data.getStringExtra("requested_query_key");
        	if(dic != null && dic.endsWith("_web")){
        		Locale current = Locale.getDefault();
                String lang = current.getLanguage();
            	String url = Utils.getDictionaryUrl(dic, lang);
            	if (url != null && !url.equals("")){
            		dictionaryId = dic;
    				dictionaryUrl = url;
            	}
        	}
        	if (q != null && !q.equals("")) {
        		q = q.trim();
	            mQuery = q;
	            if (mFilter != null) {
	                mFilter.setText(mQuery);
	                mFilter.setSelection(mQuery.length());
	                mFilter.clearFocus();
	            }
	            syncQueryToPage(mQuery);
	        	webView.loadUrl(dictionaryUrl + mQuery);
        	}
        }
    }
    
    /**
     * Ids 0 to 2 are fixed actions. The dictionary names and values arrays are read in parallel,
     * with i - 1 as the index. Only "_web" values get an item, numbered consecutively from 3. For
     * example, values a_web, b_x, c_web give 3 for a_web and 4 for c_web.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 0, 0, R.string.menu_settings);
        menu.add(0, 1, 0, R.string.menu_share);
        menu.add(0, 2, 0, R.string.menu_word_update);
        int id = 3;
        String[] names = getResources().getStringArray(R.array.dictionaryList);
        String[] values = getResources().getStringArray(R.array.dictionaryListValues);
        for (int i = 1; i <= names.length; i++) {
        	if(!values[i - 1].endsWith("_web"))continue;//only web dictionary
            menu.add(0, id, 0, names[i - 1]);
            menuDictionaryIds.put(id, values[i - 1]);
            id++;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);

    	// Share and definition update make sense only with a query, so both are hidden while it is
    	// "".
    	if(mQuery.equals("")){
    		menu.findItem(1).setVisible(false);
    		menu.findItem(2).setVisible(false);
    	}else{
    		menu.findItem(1).setVisible(true);
    		menu.findItem(2).setVisible(true);
    	}
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	// Unknown ids fall to the default branch, where a missing map entry returns false so the
    	// platform handles the item.
    	switch(item.getItemId()){
    		case 0:
    			Intent i = new Intent(this, RingdroidSettings.class);
    			startActivityForResult(i, 1);
    			return true;
    		case 1:
    			shareQuery();
    			return true;
    		case 2:
    			showDefinition();
    			return true;
    		case android.R.id.home:
   				finish();
    			return true;
    		default:
    			dictionaryId = (String)menuDictionaryIds.get(item.getItemId());
    			if (dictionaryId == null) {
    				return false;
    			}
    			
    			Locale current = Locale.getDefault();
                String lang = current.getLanguage();
                dictionaryUrl = Utils.getDictionaryUrl(dictionaryId, lang);
    			readQueryFromPage(false, false);
    			mHandler.postDelayed(new DictionaryLoader(this), 100);
    			return true;
    	}
    }
    
    /**
     * Subject is the bare word and text is the full lookup URL, offered through a chooser.
     */
    final void shareQuery(){
    	Intent shareIntent = new Intent();
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mQuery);
        shareIntent.putExtra(Intent.EXTRA_TEXT, dictionaryUrl + mQuery);
        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.menu_share)));
    }
    
    /**
     * Calls the page's clone_get_definition and passes any result to setDefinition with update
     * true. saveWord then clears the stored entry before merging.
     */
    private void showDefinition() {
        String word = mQuery;
        word = word.trim().toLowerCase();
        if ((word == null) || word.equals(""))
            return;

        String js = "javascript:(function(){var def=clone_get_definition();if(def!==null)Android.setDefinition(def,true);})();";
        webView.loadUrl(js);
    }
    
	/**
	 * Message 1 drops focus from the filter and hides the keyboard. Message 2 removes any queued
	 * message 1, cancelling it.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
			case 2:
                callbackHandler.removeMessages(1);
	    		return true;
			case 1:
		    	if (mFilter.hasFocus()) {
		            mFilter.clearFocus();
		            hideKeyboard();
		        }
		    	return true;
			default:
				return false;
		}
	}
	
	/**
	 * Probes known page globals and form fields in a fixed order, and the first one present
	 * supplies the query. Later fallbacks grow more generic, down to the first input on the page.
	 */
	final void readQueryFromPage(boolean usepath, boolean getdefine){
        String js = "javascript:(function() {var query=null;"
        +" if (typeof q != \"undefined\") query = q.value;"
        +"else if (typeof main_input != \"undefined\") query = main_input.value;"
        +"else if (typeof ac_input != \"undefined\") query = ac_input.value;"
        +"else if (typeof si != \"undefined\") query = si.value;"
        +"else if (typeof yd_search_bar != \"undefined\") query = yd_search_bar.value; /* yourDictionary */ "
        +"else if (typeof search_input != \"undefined\") query = search_input.value; /* Macmillan */ "
        +"else if (typeof searchInput != \"undefined\") query = searchInput.value; /* Wiktionary */ "
        +"else if (typeof document.forms != \"undefined\" && typeof document.forms[0].q != \"undefined\")query = document.forms[0].q.value;"
        +"else if (typeof document.forms != \"undefined\" && typeof document.forms[0].p != \"undefined\")query = document.forms[0].p.value; /* daum or yahoo japan */ "
        +"else if (typeof document.forms != \"undefined\" && typeof document.forms[0].i != \"undefined\")query = document.forms[0].i.value; /* memidex */ "
        +"else if (typeof document.forms != \"undefined\" && typeof document.forms[0].word != \"undefined\")query = document.forms[0].word.value; /* webster */ "
        +"else if (typeof document.getElementsByClassName('word')[0] != \"undefined\")query = document.getElementsByClassName('word')[0].innerText; /* urban dictionary new */ "
        +"else if (typeof document.getElementsByTagName('textarea')[0] != \"undefined\")query = document.getElementsByTagName('textarea')[0].value; /* google translate */ "
        +"else if (typeof document.getElementsByTagName('input')[0] != \"undefined\")query = document.getElementsByTagName('input')[0].value; /* generic case */ "
        +"else if (typeof window.Page != \"undefined\" && typeof window.Page.globals != \"undefined\")"
        +"typeof window.Page.globals.normalized != \"undefined\" ? query = window.Page.globals.normalized:''; /* urban dictionary */ ";
        // Only an empty string triggers this, not null. The last path segment is used, cut at '+'
        // on the one host tested, then a trailing _digits suffix is removed. For example, a path
        // ending in run_2 gives run.
        if(usepath){
        	js += "if(query===''){"
		        +"var s=location.pathname+'';s=s.substring(s.lastIndexOf('/')+1);"
		        +"if(location.host.indexOf('memidex')>0&&s.indexOf('+')>0)s=s.substring(0,s.indexOf('+'));"
		        +"query=s.replace(/_\\d+$/,'');}";
        }
        // Reports the query through JsBridge.setQuery. With getdefine, the page's definition is
        // sent through the one-argument setDefinition, which saves without replacing.
        js += "Android.setQuery(query);";
        if(getdefine){
        	js += "var def=clone_get_definition();if(def!==null)Android.setDefinition(def);";
        }
        js += "})();";
        webView.loadUrl(js);
    }
    
    /**
     * Returns JavaScript source, not a plain URL. For a non-empty query it is a quoted string
     * literal. For an empty query it is the bare token null, which makes the script's a!==null
     * check skip playback. For example, " Hello " becomes hello.mp3 in the path.
     */
    private String buildAudioUrl(String query){
        String query2 = query;
        query2 = query2.trim().toLowerCase();
        if(query2.equals(""))return "null";
        // escape for use inside a JS string literal
        query2 = escapeJsString(query2);
        String url = "https://cdn.yourdictionary.com/audio/en";
        url += "/"+query2+".mp3";
        return "\""+url+"\"";
    }
    
    private static String escapeJsString(String s){
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
    
    /**
     * Tries site-specific audio sources in order and takes the first one found.
     */
    final void playAudio(){
        String js = "javascript:(function() {var audio=null;"
            +"/* naver */ if(document.getElementsByClassName('read').length>0){"
            +"var a=document.getElementsByClassName('read')[0].onclick+'';var p=a.indexOf('audioPlay(');var f=a.substring(p+11,a.indexOf(\"',this\",p));audio=new Audio(f);}"
            +"/* naver new */ else if(typeof jQuery != 'undefined' && jQuery(\"#content .btn_listen.play.mp3\").length>0){var f=jQuery(\"#content .btn_listen.play.mp3\").eq(0).attr(\"purl\");if(f)audio=new Audio(f);}"
            +"/* daum */ else if(typeof jQuery != 'undefined' && document.getElementsByClassName('btn_listen').length>0){var f=jQuery(\".btn_voice.btn_listen\").eq(0).data(\"url\").replace('http:', 'https:');if(f)audio=new Audio(f);}"
            +"/* your dictionary */ else if(typeof audioFile != 'undefined')audio=audioFile;"
            +"/* oxford */ else if(document.getElementsByClassName('sound').length>0){"
            +"var f=document.getElementsByClassName('sound')[0].getAttribute('data-src-mp3');audio=new Audio(f);}"
            +"/* wordreference etc.*/ else if(document.getElementsByTagName('source').length>0){var f=document.getElementsByTagName('source')[0].src;audio=new Audio(f);}"
            +"/* wiktionary */ else if(typeof mwe_player_0 != 'undefined')audio=mwe_player_0;";
            // When no page audio was found, falls back to the URL built from mQuery. Playback runs
            // only if some audio object exists.
            js += "if(audio === null){var a="+buildAudioUrl(mQuery)+";if(a!==null)audio=new Audio(a);"
            +"}if(audio !== null)audio.play();})()";
        webView.loadUrl(js);
    }
    
    /**
     * Reads the whole asset, using available() as the buffer size, and decodes it with the default
     * charset. Returns null when the asset cannot be opened or read.
     */
    private String readAssetText(String filename){
        String js = null;
        try {
            InputStream is  = getAssets().open(filename);
            int sz = is.available();
            byte[] buffer = new byte[sz];
            is.read(buffer);
            is.close();
            js = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return js;
    }
    
    /**
     * A null query means using the filter text with double quotes turned into spaces. Nothing is
     * sent when the text equals mQuery.
     */
    final void syncQueryToPage(String query){
        if(query==null && mFilter != null)query = mFilter.getText().toString().replaceAll("\"", " ");
        if(query.equals(mQuery))return;
        // Writes into the first matching field found by the same kind of probing as
        // readQueryFromPage. The final word_search assignment is a separate if, so it can run in
        // addition to an earlier match.
        String js = "javascript:(function() { var s = \""+escapeJsString(query)+"\";"
           +" if (typeof q != \"undefined\") q.value = s;"
           +"else if (typeof main_input != \"undefined\") main_input.value = s;"
           +"else if (typeof ac_input != \"undefined\") ac_input.value = s;"
           +"else if (typeof si != \"undefined\") si.value = s;"
           +"else if (typeof search_input != \"undefined\") search_input.value = s; /* Macmillan */ "
           +"else if (typeof searchInput != \"undefined\") searchInput.value = s; /* Wiktionary */ "
           +"else if (typeof yd_search_bar != \"undefined\") yd_search_bar.value = s; /* yourDictionary */ "
           +"else if (typeof document.forms != \"undefined\" && typeof document.forms[0].q != \"undefined\")document.forms[0].q.value = s;"
           +"else if (typeof document.forms != \"undefined\" && typeof document.forms[0].p != \"undefined\")document.forms[0].p.value = s; /* daum or yahoo japan */ "
           +"else if (typeof document.forms != \"undefined\" && typeof document.forms[0].i != \"undefined\")document.forms[0].i.value = s; /* memidex */ "
           +"else if (typeof document.forms != \"undefined\" && typeof document.forms[0].word != \"undefined\")document.forms[0].word.value = s; /* webster */ "
           +"else if (typeof document.getElementsByTagName('textarea')[0] != \"undefined\")document.getElementsByTagName('textarea')[0].value = s; /* google translate */ "
           +"else if (typeof document.getElementsByTagName('input')[0] != \"undefined\")document.getElementsByTagName('input')[0].value = s; /* generic case */ "
           +"else if (typeof term != \"undefined\") term.value = s; /* urban dictionary */ "
           +"else if (typeof word_search_header != \"undefined\") word_search_header.value = s; /* forvo */ "
           +"if (typeof word_search != \"undefined\") word_search.value = s; /* forvo */ "
           +"})();";
        webView.loadUrl(js);
    }
    
    /**
     * Also drops the popupContainer reference, whether or not a keyboard was shown.
     */
    final void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        popupContainer = null;
    }

    /**
     * The lookup key is the trimmed, lower-cased query. With replace, an existing record's fields
     * are first blanked so the merge writes fresh data. mergeWord receives the untrimmed mQuery.
     */
    final void saveWord(boolean replace){
        String word = mQuery;
        word = word.trim().toLowerCase();
        if ((word == null) || word.equals(""))
            return;
    	
        WordbookDatabase wordDb = new WordbookDatabase(this);
        wordDb.open();
        if(replace){
        	Cursor c = wordDb.findByWord(word);
        	if(c != null && c.getCount()>0){
	        	int id = c.getInt(c.getColumnIndexOrThrow("_id"));
	        	wordDb.saveWord(id, word, "", "", "");
        	}
        	c.close();
        }
        int ret = wordDb.mergeWord(mQuery, definition, example, dictionaryId);
        wordDb.close();
        // A return of 1 means inserted and any larger value means updated, and each shows its own
        // toast. Zero or less shows nothing.
        if(ret > 0){
        	int msgResId = R.string.msg_word_updated;
        	if(ret == 1)msgResId = R.string.msg_word_inserted;
        	Toast.makeText(this, msgResId, Toast.LENGTH_SHORT).show();
        }
        // Cleared so that the next save does not reuse this word's definition or example.
        example = "";
        definition = "";
    }
}
