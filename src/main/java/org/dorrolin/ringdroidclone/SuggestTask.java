/*
 * Fetches word suggestions for a query on a background thread and hands them to the dictionary
 * activity's suggestion adapter. execute takes the query and a source code. Source 3 selects a
 * second service, whose reply is parsed with parseDelimitedSuggestions. Any other value uses the
 * default service, whose reply is parsed with parseNestedSuggestions.
 */
package org.dorrolin.ringdroidclone;

import android.os.AsyncTask;

public class SuggestTask extends AsyncTask {
    final DictionaryActivity activity;
    private String mQuery;
    private int source;

    public SuggestTask(DictionaryActivity dictionaryActivity) {
        super();
        activity = dictionaryActivity;
    }

    @Override
    protected void onPostExecute(Object result) {
        String suggestions = (String) result;
        showSuggestions(suggestions);
    }

    @Override
    protected String doInBackground(Object... params) {
        mQuery = (String) params[0];
        source = (Integer) params[1];

        String url = "https://ac-dict.naver.com/enko/ac?st=11&r_lt=11&q=";
        if (source == 3) { // daum
            String param_cate = "eng";
            // For source 3, the category parameter depends on whether suggestDefinitionLang equals
            // english.
            if (activity.suggestDefinitionLang.equals("english")) // english
                param_cate = "ene";
            url = "https://suggest-bar.dic.daum.net/suggest?id=language&enc=utf&mod=json&cate=" + param_cate + "&q=";
        } // naver enko

        String suggestStr = Utils.fetchSearchResults(url, mQuery);
        return suggestStr;
    }

    protected void showSuggestions(String json) {
        // A null or empty reply leaves the current suggestions untouched.
        if (json == null || json.equals("")) 
            return;

        if (source == 3) { // for delimited suggestions (daum)
            activity.suggestWords = activity.parseDelimitedSuggestions(json);
        } else { // for json suggestions (naver)
            activity.suggestWords = activity.parseNestedSuggestions(json);
        }

        // The adapter is refiltered with the same query that was fetched.
        activity.suggestAdapter.getFilter().filter(mQuery);
    }
}
