/*
 * Looks up a word or phrase in the background and shows the result as a toast. doInBackground
 * fetches a Google Translate response for the params (query, target language), and onPostExecute
 * parses it on the UI thread. The query is kept in mQuery so the toast can prefix it, and
 * dictionary terms are preferred over a sentence translation.
 */
package org.dorrolin.ringdroidclone;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class  TranslateTask extends AsyncTask {

    final RingdroidEditActivity activity;
    private String mQuery;

    public TranslateTask(RingdroidEditActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestTranslation((String[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showTranslation((String)result);
        return;
    }

    protected String requestTranslation(String... params) {
        mQuery = params[0];

        String targetLanguage = params[1];
        // A target of "auto" is replaced by the default locale's language code, for example "en"
        // on an English device.
        if( targetLanguage.equals("auto") ) {
            targetLanguage = Locale.getDefault().getLanguage(); // use the language of the current default locale
        }
        String urlStr = "https://translate.google.com/translate_a/t?client=dict-chrome-ex&sl=auto&tl=" + targetLanguage + "&q="; //Google translate

        // The query is passed apart from the URL prefix, so how it is appended and encoded is up
        // to Utils.fetchPageContent.
        return Utils.fetchPageContent( urlStr , params[0], activity.mRequestOption );
    }

    protected void showTranslation(String result) {
        // Show response on activity
        if( null == result || result.equals("")) {
            return;
        }
        try {
            JSONObject jObject = new JSONObject(result);

            //to get dictionary terms
            JSONArray jArray = jObject.optJSONArray("dict");
            String data = "";

            // With a dict array, up to five terms from the first entry are joined by commas, so
            // terms a, b, c give "a, b, c".
            if( null != jArray ) {
                JSONObject dict = jArray.getJSONObject(0);
                JSONArray terms = dict.getJSONArray("terms");
                data = terms.getString(0);
                for(int i=1; i<terms.length() && i<5; i++ ) {
                    data = data + ", " + terms.getString(i);
                }
            }
            else {
                JSONArray jArray2 = jObject.getJSONArray("sentences");
                JSONObject sentence = jArray2.getJSONObject(0); //get first sentence only
                data = sentence.getString("trans");
            }

            data = mQuery + ": " + data;
            Toast.makeText(activity, data, Toast.LENGTH_LONG).show();
        } catch (final Exception e) {
            Log.d("RingdroidEditActivity", e.getClass() + "-" + "-" + e.getMessage());
            return;
        }
    }
}
