/*
 * Robolectric tests that start the dictionary, word book, help and settings activities with the
 * same intents and preferences the app uses. They drive the views and then check loaded URLs,
 * stored words and list contents. Each test first seeds default shared preferences or the
 * WordbookDatabase, then builds the activity, so the screen reads that state on creation.
 * Background work is awaited with FakeMediaStore.waitFor, and posted main-thread work with the
 * main looper's shadow, before any assertion reads the result.
 */
package org.dorrolin.ringdroidclone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.ColorFilter;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;


/** The dictionary, word book, help and settings screens, started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryScreensTest {

    /**
     * Builds DictionaryActivity through setup, so it is created, started and resumed with the word
     * under the extra key the activity reads; an empty word opens it with no query.
     */
    static DictionaryActivity openDictionary(String word) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DictionaryActivity.class)
                .putExtra("requested_query_key", word);
        return Robolectric.buildActivity(DictionaryActivity.class, intent).setup().get();
    }

    /**
     * The URL most recently passed to the WebView, as recorded by its Robolectric shadow; script
     * URLs count too.
     */
    static String lastUrl(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void dictionaryLooksTheWordUpInTheChosenDictionary() {
        // commit rather than apply, so the preference is written before the activity reads it on
        // creation.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("preference_dictionary", "wiktionary_web").commit();
        DictionaryActivity activity = openDictionary("apple");
        assertEquals("https://en.m.wiktionary.org/wiki/apple", lastUrl(activity.webView));

        // The options menu is built into a RoboMenu and searched by its title, so the item is
        // chosen the way a user would choose it.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem cambridge = null;
        for (int i = 0; i < menu.size(); i++) {
            if ("Cambridge".equals(menu.getItem(i).getTitle().toString())) cambridge = menu.getItem(i);
        }
        assertTrue(activity.onOptionsItemSelected(cambridge));
        // Lets the main looper run work due within the next 200 ms before the new URL is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals("https://dictionary.cambridge.org/us/dictionary/english/apple", lastUrl(activity.webView));

        // The audio button loads a script rather than a page, so the last URL becomes JavaScript
        // that names the word's mp3 and ends by calling play.
        activity.findViewById(R.id.audioplay).performClick();
        assertTrue(lastUrl(activity.webView).contains("/audio/en/apple.mp3"));
        assertTrue(lastUrl(activity.webView).endsWith("audio.play();})()"));
    }

    @Test
    public void theBarHidesWhileThePageScrollsOnAndComesBackWhenItScrollsBack() throws Exception {
        DictionaryActivity activity = openDictionary("apple");
        // Scroll positions go down, further down, a little further, then back up; the bar shows,
        // hides, stays hidden, and shows again.
        int[] steps = {10, 110, 115, 60};
        int[] shown = {View.VISIBLE, View.GONE, View.GONE, View.VISIBLE};
        for (int i = 0; i < steps.length; i++) {
            activity.webView.scrollTo(0, steps[i]);
            // Visibility is read right after scrollTo with no looper idling, so the change must
            // happen inside the scroll handling itself.
            assertEquals(shown[i], activity.inputContainer.getVisibility());
            Thread.sleep(210);
        }
    }

    @Test
    public void aDefinitionFromThePageKeepsTheWordsEarlierExamples() {
        WordbookDatabase store = new WordbookDatabase(RuntimeEnvironment.getApplication()).open();
        // The stored word starts with no definition and one example.
        store.mergeWord("apple", "", "an apple a day", "naver_web");
        store.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DictionaryActivity.class)
                .putExtra("requested_query_key", "apple").putExtra("requested_example_key", "apples are red");
        DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class, intent).setup().get();
        ((JsBridge) shadowOf(activity.webView).getJavascriptInterface("Android")).setDefinition("a fruit");
        store = new WordbookDatabase(RuntimeEnvironment.getApplication()).open();
        Cursor apple = store.findByWord("apple");
        assertEquals("a fruit", apple.getString(apple.getColumnIndexOrThrow("def")));
        // Examples are joined with a newline, the earlier one first.
        assertEquals("an apple a day\napples are red", apple.getString(apple.getColumnIndexOrThrow("text")));
        apple.close();
        store.close();
    }

    @Test
    public void typingSuggestsWordsFromTheFrequencyList() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("preference_suggest_words", "offline").commit();
        final DictionaryActivity activity = openDictionary("");
        // Each waitFor result is asserted, so a condition reported as unmet fails the test.
        assertTrue(FakeMediaStore.waitFor(() -> activity.suggestIndex.getStatus() == -1));
        AutoCompleteTextView box = activity.mFilter;
        box.requestFocus();
        box.setText("wat");
        final ListAdapter suggestions = box.getAdapter();
        // The box's suggestions are filtered in the background, so the adapter count is polled
        // until rows appear; "wat" ranks "water" first.
        assertTrue(FakeMediaStore.waitFor(() -> suggestions.getCount() > 0));
        Cursor first = (Cursor) suggestions.getItem(0);
        assertEquals("water", first.getString(first.getColumnIndexOrThrow("word")));
    }

    @Test
    public void wordBookListsFiltersSortsAndDeletesWords() throws Exception {
        WordbookDatabase store = new WordbookDatabase(RuntimeEnvironment.getApplication()).open();
        store.mergeWord("apple", "a fruit", "an apple a day", "cambridge_web");
        store.mergeWord("grape", "a small fruit", "", "naver_web");
        store.mergeWord("house", "a building", "", "naver_web");
        Cursor grape = store.findByWord("grape");
        // Column 0 is read as the row id, which toggleFavorite takes.
        int grapeId = grape.getInt(0);
        grape.close();
        // Leaves grape as the only favourite.
        store.toggleFavorite(grapeId);
        store.close();

        ActivityController<WordBookActivity> controller = Robolectric.buildActivity(WordBookActivity.class).setup();
        final WordBookActivity activity = controller.get();
        assertEquals(3, activity.getListView().getAdapter().getCount());
        // A row view used again for a word without examples shows none.
        ListView list = activity.getListView();
        View row = null;
        // Apple's row, which shows an example, is built first and then passed back as the convert
        // view for grape.
        for (String word : new String[] {"apple", "grape"}) {
            for (int i = 0; i < 3; i++) {
                if (word.equals(((Cursor) list.getAdapter().getItem(i)).getString(1))) row = list.getAdapter().getView(i, row, list);
            }
        }
        assertEquals("", ((android.widget.TextView) row.findViewById(R.id.row_examples)).getText().toString());

        ((EditText) activity.findViewById(R.id.search_filter)).setText("ap");
        assertTrue(FakeMediaStore.waitFor(() -> activity.getListView().getAdapter().getCount() == 2));
        ((EditText) activity.findViewById(R.id.search_filter)).setText("");
        assertTrue(FakeMediaStore.waitFor(() -> activity.getListView().getAdapter().getCount() == 3));

        // One click leaves a single row, matching the one favourite set above. Three more clicks
        // turn the control back to a view with all three words, which the deletion checks below
        // rely on.
        activity.findViewById(R.id.sortorder).performClick();
        assertEquals(1, activity.getListView().getAdapter().getCount());
        for (int i = 0; i < 3; i++) activity.findViewById(R.id.sortorder).performClick();

        // The dialog's negative button keeps the word; idle then runs the posted reload, and all
        // three rows stay.
        activity.confirmDelete("house", houseId(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, activity.getListView().getAdapter().getCount());
        activity.confirmDelete("house", houseId(activity));
        // The positive button deletes house, leaving apple and grape.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.getListView().getAdapter().getCount());
    }

    @Test
    public void wordBookRowsShowTheirOwnFrequencyColourAndAStarTappedAfterFiltering() throws Exception {
        WordbookDatabase store = new WordbookDatabase(RuntimeEnvironment.getApplication()).open();
        for (String word : new String[] {"time", "house", "is"}) store.mergeWord(word, "", "", "naver_web");
        store.close();
        final WordBookActivity activity = Robolectric.buildActivity(WordBookActivity.class).setup().get();
        // Rows are coloured by word frequency, so the test waits for the frequency loader before
        // rebinding.
        assertTrue(FakeMediaStore.waitFor(() -> activity.wordFrequencyLoader.getStatus() == -1));
        ListView list = activity.getListView();
        // Rebinding, idling and laying out again make the visible children show the loaded
        // frequencies.
        activity.mAdapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, list.getWidth(), list.getHeight());
        Set<ColorFilter> colours = new HashSet<>();
        // ColorFilters are collected in a set, so three entries mean the three rows do not share
        // one filter.
        for (int i = 0; i < list.getChildCount(); i++) colours.add(list.getChildAt(i).getBackground().getColorFilter());
        assertEquals(3, colours.size());

        ((EditText) activity.findViewById(R.id.search_filter)).setText("ti");
        assertTrue(FakeMediaStore.waitFor(() -> activity.getListView().getAdapter().getCount() == 1));
        shadowOf(Looper.getMainLooper()).idle();
        // The star is tapped on the visible child after filtering, so the tap must reach the
        // filtered row's word; the relayout rebinds the row before its drawable is read.
        list.getChildAt(0).findViewById(R.id.row_favor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, list.getWidth(), list.getHeight());
        ImageView star = list.getChildAt(0).findViewById(R.id.row_favor);
        assertEquals(R.drawable.ic_menu_star_1, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    private static int houseId(WordBookActivity activity) {
        // Uses the activity's own open database, so the id matches the rows the activity lists.
        Cursor c = activity.wordDatabase.findByWord("house");
        int id = c.getInt(0);
        c.close();
        return id;
    }

    @Test
    public void helpShowsTheRequestedPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)
                .putExtra("requested_page_key", "help.html");
        // help.html loads from the assets and hides the startup checkbox.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        WebView view = help.findViewById(R.id.help_contents);
        assertEquals("file:///android_asset/html/help.html", lastUrl(view));
        assertEquals(View.GONE, help.findViewById(R.id.startup_help).getVisibility());

        intent.putExtra("requested_page_key", "whatsnew.html");
        // The controller is kept so that the same activity can be recreated later.
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class, intent).setup();
        HelpActivity whatsNew = controller.get();
        assertEquals("file:///android_asset/html/whatsnew.html", lastUrl((WebView) whatsNew.findViewById(R.id.help_contents)));
        CheckBox startup = whatsNew.findViewById(R.id.startup_help);
        // whatsnew.html shows the startup checkbox.
        assertEquals(View.VISIBLE, startup.getVisibility());
        startup.setChecked(false);
        // The choice outlives a turn of the device.
        whatsNew = controller.recreate().get();
        assertFalse(((CheckBox) whatsNew.findViewById(R.id.startup_help)).isChecked());
        // Pressing done saves the checkbox: unchecked stores preference_startup as false.
        whatsNew.findViewById(R.id.done_button).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(whatsNew).getBoolean("preference_startup", true));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void aSettingChangedOnTheSettingsScreenIsUsedByTheDictionary() {
        RingdroidSettings settings = Robolectric.buildActivity(RingdroidSettings.class).setup().get();
        // ListPreference.setValue persists to the default shared preferences, which
        // DictionaryActivity reads when it opens.
        ListPreference dictionary = (ListPreference) settings.findPreference("preference_dictionary");
        dictionary.setValue("merriam_webster_web");
        DictionaryActivity activity = openDictionary("house");
        assertEquals("https://www.merriam-webster.com/dictionary/house", lastUrl(activity.webView));
    }
}
