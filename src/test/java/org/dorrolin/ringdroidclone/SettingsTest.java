/*
 * Launches the settings activity under Robolectric and checks that two preference summaries read
 * as whole phrases. It then finds the version entry in the preference list and clicks it, and
 * expects the newest alert dialog to carry the licence title.
 */
package org.dorrolin.ringdroidclone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void theVersionEntryShowsTheLicenceAndSummariesReadCleanly() {
        RingdroidSettings settings = Robolectric.buildActivity(RingdroidSettings.class).setup().get();
        assertEquals("Speed control : none selected", settings.findPreference("preference_use_playback_speed_control").getSummary().toString());
        assertEquals("Times to repeat the selection : 1 times", settings.findPreference("preference_playback_repeat_times").getSummary().toString());

        ListView list = settings.getListView();
        // Every row is checked, so the version entry is found by its key wherever it sits. Its row
        // view is built from the adapter so that performItemClick has a real view to hand to the
        // click handler.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && "preference_version_info".equals(((Preference) item).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        assertEquals(settings.getString(R.string.license_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
