/*
 * Drives the dictionary activity's web view. It shows a progress bar while a page loads and keeps
 * the activity's query and search field in step with the page. When a page finishes it runs the
 * scroll and default scripts. It also sends mail links and intent links to other apps.
 * readQueryFromPage is called both when a page starts and when it finishes, and definition is
 * reset at each start; links this class does not claim return false and load in the view itself.
 */
package org.dorrolin.ringdroidclone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

final class DictionaryWebClient extends WebViewClient {
	final DictionaryActivity activity;
	Activity context;

	public DictionaryWebClient(DictionaryActivity dictionaryActivity, Activity activity2) {
		super();
		activity = dictionaryActivity;
		context = activity2;
	}

	@Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
      activity.mProgressBar.setVisibility(View.VISIBLE);
      if (activity.mFilter != null) {
      	String query = activity.mFilter.getText().toString().trim();
          // The page is taken as the source of the query unless the user is still typing a plain
          // word in the focused filter; a typed http or https address also defers to the page.
          if (!activity.mFilter.hasFocus() || query.startsWith("http://") || query.startsWith("https://")) {
				Log.d("DictionaryActivity", "onPageStarted" + activity.mQuery);
				activity.readQueryFromPage(false, false);
          } else {
          	// user is typing in the filter
          	activity.mFilter.clearFocus();

          	// In this branch the typed text becomes the query and readQueryFromPage is not called.
          	activity.mQuery = query;
          }
      	// The keyboard is hidden only when the filter holds some non-blank text.
      	if (query != null && !query.equals(""))
      		activity.hideKeyboard();
      }
      activity.definition = "";
  }

  @Override
  public void onPageFinished(WebView view, String url) {
      activity.mProgressBar.setVisibility(View.GONE);
      // On the two dictionary sites it knows, the page is scrolled so its search area sits at the
      // top; the first check reads the view's current URL, while the second reads the configured
      // dictionaryUrl.
      if (activity.webView.getUrl().contains("naver.com")) {
          activity.webView.loadUrl("javascript:(function(){"
                  + "if(document.getElementById('wrap'))"
                  + "window.scrollTo(0,jQuery('.search_wrap')[0].offsetTop);" + "})()");
      } else if (activity.dictionaryUrl.contains("daum.net/")) {
          activity.webView.loadUrl("javascript:(function(){"
                  + "if(document.getElementById('sticky-wrapper'))"
                  + "window.scrollTo(0,document.getElementById('sticky-wrapper').offsetTop+3)})()");
      }
      // defaultScript, when set, is injected after every finished page, following any site scroll.
      if (activity.defaultScript != null)
          activity.webView.loadUrl("javascript:" +  activity.defaultScript);

			Log.d("DictionaryActivity", "onPageFinished " + activity.mQuery);
	    activity.readQueryFromPage(true, true);
 }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // An empty message with what set to 2 reaches the activity's handler on every link click,
      // before the scheme is checked.
      activity.callbackHandler.sendEmptyMessage(2);
      // Mail links open a send intent with the parsed recipient and subject; when no app can send,
      // a dialog is shown instead, and either way the link is consumed.
      if (url.startsWith("mailto:")) {
          MailTo mt = MailTo.parse(url);
          try {
                  Intent mailIntent = new Intent(Intent.ACTION_SEND);
                  mailIntent.setType("message/rfc822");
                  mailIntent.putExtra(Intent.EXTRA_EMAIL,  new String[] { mt.getTo() });
                  mailIntent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                  context.startActivity(mailIntent);
                  view.reload();
          }
          catch (android.content.ActivityNotFoundException e) {
                  Log.w("DictionaryActivity", "Problem with Intent.ACTION_SEND", e);
                  AlertDialog alertDialog = new AlertDialog.Builder(
                          context ).create();

                  // Setting Dialog Title
                  alertDialog.setTitle("Contact Info");

                  // Setting Dialog Message
                  alertDialog.setMessage("Please send your feedback to: feedback@mail.example");

                  // Setting OK Button
                  alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Done", new PositiveClickListener(this));

                  // Showing Alert Message
                  alertDialog.show();
          }
          return true;
      } else if (url.startsWith("file")) {
          return false;
      } else if (url.startsWith("intent")) {
          Intent intent;
          try {
              intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
          } catch (URISyntaxException e) {
              Log.w("DictionaryActivity", "Bad URI " + url + ": " + e.getMessage());
              return false;
          }
          // With component and selector cleared and the browsable category added, the parsed
          // intent can only be matched against activities that accept browsable links, not an
          // explicit target named in the link.
          intent.addCategory(Intent.CATEGORY_BROWSABLE);
          intent.setComponent(null);
          intent.setSelector(null);

          boolean ret;
          try {
              // Returns false when this activity itself would handle the intent, in which case the
              // view loads the link normally.
              ret = activity.startActivityIfNeeded(intent, -1);
          } catch (android.content.ActivityNotFoundException e) {
              // With no matching app, the store page for the intent's package is opened and the
              // link is consumed.
              String packagename = intent.getPackage();
              String playstore = "https://play.google.com/store/apps/details?id=" + packagename;
              activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playstore)));
              return true;
          }
          if (ret) {
              return true;
          }
          return false;
      }
      return false;
  }
}
