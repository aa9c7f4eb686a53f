/*
 * Shows bundled HTML help pages from the app's assets in a WebView, preferring a copy of the page
 * suffixed with the device language when one is listed. The page name comes from the intent's
 * "requested_page_key" extra and falls back to whatsnew.html when that is empty. A saved WebView
 * state takes precedence over both. A checkbox, visible only on whatsnew.html, shows the
 * "preference_startup" flag, and Back writes it when leaving with the box changed. The done button
 * gets a listener that holds the same preferences.
 */
package org.dorrolin.ringdroidclone;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class HelpActivity extends Activity {
    static final String TAG = HelpActivity.class.getSimpleName();
    private WebView webView;
    CheckBox startupCheckBox;
    boolean startupEnabled;

    private int sdkVersion = Build.VERSION.SDK_INT;

    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.help);
        webView = findViewById(R.id.help_contents);
        webView.setWebViewClient(new HelpWebViewClient(this, this));
        // A fully transparent color lets the layout behind the page show through.
        webView.setBackgroundColor(0x00000000);

        ViewCompat.setLayerType(webView, ViewCompat.LAYER_TYPE_SOFTWARE, null);

        webView.setVerticalFadingEdgeEnabled(true);

        final Intent callingIntent = getIntent();

        String requestedPage = callingIntent.getStringExtra("requested_page_key");
        String langPage = null;
        String lang = Locale.getDefault().getLanguage();

        // Localized page name, e.g. "page.html.de"
        StringBuilder builder = new StringBuilder();
        builder.append(requestedPage);
        builder.append(".");
        builder.append(lang);
        String langpage = builder.toString();

        AssetManager am = getResources().getAssets();
        try {
            // Only the top level of the html asset folder is listed. For example, a request for
            // "help.html" with language "de" uses "help.html.de" only if that exact name appears.
            // If listing throws, langPage stays null and the plain page is loaded.
            String[] files = am.list("html");
            List<String> lstfiles = Arrays.asList(files);
            if(lstfiles.contains(langpage)) {
                langPage = builder.toString();
            }
        }catch(Exception e){}

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag defaults to true when it was never stored. The value is kept in startupEnabled
        // so that Back can tell whether the user changed the box.
        startupEnabled = prefs.getBoolean("preference_startup", true);

        startupCheckBox = findViewById(R.id.startup_help);
        startupCheckBox.setChecked(startupEnabled);

        startupCheckBox.setOnClickListener(new HelpActivityNoOpClickListener(this));

        final View doneButton = findViewById(R.id.done_button);
        doneButton.setOnClickListener(new StartupPreferenceClickListener(this, prefs));

        if ("whatsnew.html".equals(requestedPage)) {
            startupCheckBox.setVisibility(View.VISIBLE);
        } else {
            startupCheckBox.setVisibility(View.GONE);
        }

        // Restoring the saved state comes first, so that recreating the activity keeps the current
        // page instead of reloading the one named in the intent.
        if ((icicle != null) && icicle.getBoolean("webview_state_present", false)) {
            webView.restoreState(icicle);
        } else if((callingIntent != null) && (requestedPage != null) && (requestedPage.length() > 0)) {
             if(langPage != null) {
                 webView.loadUrl("file:///android_asset/html/" + langPage);
             }else {
                 webView.loadUrl("file:///android_asset/html/" + requestedPage);
             }
        } else {
            webView.loadUrl("file:///android_asset/html/whatsnew.html");
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle state) {
        super.onSaveInstanceState(state);
        String webviewpage = webView.getUrl();

        // The state is saved only once a page URL exists, and it is flagged so that onCreate
        // restores it rather than loading a page again.
        if((webviewpage != null) && (webviewpage.length() > 0)) {
            webView.saveState(state);
            state.putBoolean("webview_state_present", true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first walks the WebView's history. Only on its first page does the key fall
            // through to the default handling.
            if(webView.canGoBack()){
                webView.goBack();

                return true;
            }else{
                boolean checked = startupCheckBox.isChecked();

                // The preference is written only when the box differs from the value read in
                // onCreate; commit writes it synchronously.
                if(checked != startupEnabled){
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor edit = prefs.edit();

                    edit.putBoolean("preference_startup", checked);
                    edit.commit();
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
