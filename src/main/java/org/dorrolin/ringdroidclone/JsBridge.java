/*
 * Receives callbacks from page scripts under the name "Android" and copies the values into the
 * shared DictionaryActivity fields. Setting a definition or example also triggers saveWord. Bridge
 * methods run off the UI thread, so filter updates are posted with runOnUiThread.
 */
package org.dorrolin.ringdroidclone;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class JsBridge{
	final DictionaryActivity activity;
	
	public JsBridge(DictionaryActivity activity){
		this.activity = activity;
	}
	
    @JavascriptInterface
    public void log(String value){
        Log.d("JavascriptInterface", value);
    }

    /**
     * Ignores empty values, the literal text "undefined" and values that already match mQuery. A
     * real change updates mQuery and refreshes the filter on the UI thread.
     */
    @JavascriptInterface
    public void setQuery(String value){
        Log.d("JavascriptInterface", "setQuery("+value+"), mQuery = "+activity.mQuery);
        if(value.equals("") || value.equals("undefined") || activity.mQuery.equals(value))return;
        activity.mQuery = value;
        Log.d("JavascriptInterface", "OK setQuery("+value+"), mQuery = "+activity.mQuery);
        if (activity.mFilter != null && activity.mQuery != null && !activity.mQuery.equals("")) {
            activity.runOnUiThread(new FilterTextRunnable(this));
        }
    }

    @JavascriptInterface
    public void setDefinition(String value){
        setDefinition(value, false);
    }

    /**
     * update is true only for the explicit definition request, which makes saveWord replace the
     * stored entry. Empty definitions are dropped.
     */
    @JavascriptInterface
    public void setDefinition(String value, boolean update){
        Log.d("JavascriptInterface", "setDefintion("+value+")");
        if(value.equals(""))return;
        activity.definition = value;
        activity.saveWord(update);
    }

    /**
     * Stores the example and saves without replacing. Empty values are ignored.
     */
    @JavascriptInterface
    public void setExample(String value){
        Log.d("JavascriptInterface", "setDefintion("+value+")");
        if(value.equals(""))return;
        activity.example = value;
        activity.saveWord(false);
    }
}
