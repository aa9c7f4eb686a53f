/*
 * Looks up a word off the UI thread and shows its meanings as a long toast. doInBackground hands
 * the query to lookupWord, which fetches results through Utils.fetchSearchResults, and
 * onPostExecute passes them to showMeaning on the UI thread. showMeaning parses a JSON object with
 * a "mean" array; a null or empty result shows nothing, and a parse failure is only logged.
 */
package org.dorrolin.ringdroidclone;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

public class DictionaryLookupTask  extends AsyncTask<String, Void, String>{

    private String mQuery;
    final RingdroidEditActivity owner;

    public DictionaryLookupTask(RingdroidEditActivity o) {
        owner = o;
    }

    protected String doInBackground(String... text) {
        return lookupWord(text);
    }

    protected void onPostExecute(String result) {    
        showMeaning(result);
    }

    protected String lookupWord(String... arg) {
        // Kept in a field because showMeaning runs later, in onPostExecute, and prefixes the toast
        // with the queried word.
        mQuery = arg[0];
        String url="http://tooltip.dic.naver.com/tooltip.nhn?&languageCode=4&wordString="; 
        return Utils.fetchSearchResults(url, arg[0]);
    }

    protected void showMeaning(String result) {
        String msg;
        if(result == null || result.equals("")){

        }
        else {
            try {
                JSONObject objcet = new JSONObject(result);
                JSONArray means = objcet.getJSONArray("mean");
                String mean = means.getString(0);
                // Joins the entries with ", ", e.g. ["run", "dash"] gives "run: run, dash" for the
                // query "run"; an empty array makes getString(0) throw a JSONException, which the
                // catch logs.
                for(int i=1; i<means.length(); i++){
                    mean += ", " + means.getString(i);
                }
                msg = mQuery + ": " + mean;
                Toast.makeText(owner, msg, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.d("RingdroidEditActivity", e.getClass()+"--"+e.getMessage());
            }
        }
    }
}
