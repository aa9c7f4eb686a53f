/*
 * Settings screen that builds its preferences from XML and writes a summary under each entry
 * showing the current value. Three pairs of engine or dictionary checkboxes are reconciled at
 * startup so that at most one box of each pair stays checked, and each box gets a click listener
 * that holds the other box of its pair. For each pair, the choice is mirrored into an int under
 * the parent screen's key: 0 means none, 1 the first option and 2 the second. While the activity
 * is resumed, every preference change is routed to the matching summary builder. A caller can open
 * a nested preference directly by passing the SCREEN and KEY extras.
 */
package org.dorrolin.ringdroidclone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * The whole PreferenceActivity API used here is deprecated, hence the suppression on the class and
 * on several methods.
 */
@SuppressWarnings("deprecation")
public class RingdroidSettings extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Default shared preferences, assigned in onCreate and passed to each summary builder during
     * setup.
     */
    private static SharedPreferences sharedPrefs;
    private CheckBoxPreference startupPreference;

    private PreferenceScreen versionPreference;

    /**
     * Platform API level, read once when the activity is constructed. It picks the video engine
     * defaults and decides which video options are adjusted or disabled.
     */
    private int sdkVersion;

    public RingdroidSettings() {
        sdkVersion = Build.VERSION.SDK_INT;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // This must run before any findPreference call below, because those keys come from this
        // XML. A key missing from the XML yields null, and the setSummary or cast calls that
        // follow would then throw.
        addPreferencesFromResource(R.xml.preferences);

        // With readAgain set to false, the XML defaults are written only the first time, so values
        // the user has already chosen survive.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        String summaryText;

        startupPreference = (CheckBoxPreference) findPreference("preference_startup");
        summaryText = getResources().getString(R.string.show_startup_summary);
        startupPreference.setSummary(summaryText);

        versionPreference = (PreferenceScreen)findPreference("preference_version_info");
        summaryText = getResources().getString(R.string.version);
        // May be null if the package lookup fails, in which case string concatenation shows the
        // word null after the version label.
        String verinfo = getVersion();

        summaryText = summaryText + " " + verinfo;
        versionPreference.setSummary(summaryText);
        // Clicking the version row opens the license dialog, and returning true marks the click as
        // handled.
        versionPreference.setOnPreferenceClickListener(preference -> {
            Utils.showLicenseDialog(this, false);
            return true;
        });

        CheckBoxPreference videoEnabledPref =
                (CheckBoxPreference) findPreference("preference_enable_video");
        // On API 24 and up, only the unchecked-state summary of the video checkbox changes. Below
        // Jelly Bean, the video engine screen is disabled. Levels in between keep the XML setup.
        if (sdkVersion >= Build.VERSION_CODES.N) {
            videoEnabledPref.setSummaryOff(R.string.enable_video_summary_off_api24);
        } else
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
            PreferenceScreen videoControlPref = (PreferenceScreen) findPreference("preference_use_playback_video_control");
            videoControlPref.setEnabled(false);
        }

        // Summaries are built once here from stored values. After that, onSharedPreferenceChanged
        // refreshes them while the screen is visible. The three engine builders also write their
        // int option keys, so those keys exist after the first visit.
        updateListSummaries(sharedPrefs);
        updatePlaybackSpeedSummary(sharedPrefs);
        updateVideoControlSummary(sharedPrefs);
        updateTooltipSummary(sharedPrefs);

        CheckBoxPreference speedSonic = null;
        CheckBoxPreference speedSoundTouch = null;

        findPreference("preference_use_playback_speed_control");
        speedSonic = (CheckBoxPreference) findPreference("preference_use_playback_speed_sonic");
        speedSoundTouch = (CheckBoxPreference) findPreference("preference_use_playback_speed_soundtouch");

        // If both speed engines were stored as checked, Sonic keeps its check and SoundTouch is
        // cleared. The second test then sees SoundTouch off, so at most one box stays checked.
        boolean b1 = speedSonic.isChecked();
        if (b1 == true) {
            speedSoundTouch.setChecked(false);
        }
        if (speedSoundTouch.isChecked() == true) {
            speedSonic.setChecked(false);
        }

        // Each box of the pair gets its own listener object, and each is handed the opposite box.
        speedSonic.setOnPreferenceClickListener(
                new AutoUncheckPreferenceListener(this, speedSoundTouch)
        );
        speedSoundTouch.setOnPreferenceClickListener(
                new UncheckPreferenceClickListener(this, speedSonic)
        );

        CheckBoxPreference videoMediaPlayer = null;
        CheckBoxPreference videoExoPlayer = null;

        findPreference("preference_use_playback_video_control");
        videoMediaPlayer = (CheckBoxPreference) findPreference("preference_use_playback_video_mediaplayer");
        videoExoPlayer = (CheckBoxPreference) findPreference("preference_use_playback_video_exoplayer");

        // The video pair follows the same rule: if both are checked, MediaPlayer wins and
        // ExoPlayer is cleared.
        boolean mediaPlayerChecked = videoMediaPlayer.isChecked();
        if (mediaPlayerChecked == true) {
            videoExoPlayer.setChecked(false);
        }
        if (videoExoPlayer.isChecked() == true) {
            videoMediaPlayer.setChecked(false);
        }

        videoMediaPlayer.setOnPreferenceClickListener(
                new UncheckPreferenceListener(this, videoExoPlayer)
        );
        videoExoPlayer.setOnPreferenceClickListener(
                new UncheckBoxPreferenceListener(this, videoMediaPlayer)
        );

        CheckBoxPreference dictNaver = null;
        CheckBoxPreference dictGoogle = null;

        dictNaver = (CheckBoxPreference) findPreference("preference_use_tooltip_naver");
        dictGoogle = (CheckBoxPreference) findPreference("preference_use_tooltip_google");

        // The tooltip dictionary pair follows the same rule, with the Naver box winning over the
        // Google box.
        boolean dictNaverChecked = dictNaver.isChecked();
        if (dictNaverChecked == true) {
            dictGoogle.setChecked(false);
        }
        if (dictGoogle.isChecked() == true) {
            dictNaver.setChecked(false);
        }

        dictNaver.setOnPreferenceClickListener(
                new UncheckOnClickListener(this, dictGoogle)
        );
        dictGoogle.setOnPreferenceClickListener(
                new PreferenceUncheckListener(this, dictNaver)
        );

        // Deep linking needs both extras. SCREEN names a PreferenceScreen, and KEY names the
        // preference to open inside it. If either extra is missing, the screen simply opens at its
        // top.
        Intent intent = getIntent();
        String screen = intent.getStringExtra("SCREEN");
        String desiredPreference = intent.getStringExtra("KEY");
        if (screen == null || desiredPreference == null) {
            return;
        }
        @SuppressWarnings("deprecation")
        PreferenceScreen t_screen = (PreferenceScreen)findPreference(screen);
        // An unknown or non-screen SCREEN key yields null here, and nothing more is done.
        if (t_screen == null) {
            return;
        }
        // The screen's root adapter lists its rows in display order. The loop searches it for the
        // row index of the requested preference.
        ListAdapter listAdapter = t_screen.getRootAdapter();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            Object item = listAdapter.getItem(i);
            Preference t_pref = findPreference(desiredPreference);
            // The row must be the very preference found by KEY. When KEY is not a row of that
            // screen, or does not exist, the loop ends without opening anything.
            if (item.equals(t_pref)) {
                // Open the requested preference
                t_screen.onItemClick(null, null, i, 0);
                break;
            }
        }
    }

    /**
     * Rebuilds each list preference summary as its summary text, then " : ", then the current
     * value. One StringBuilder is reused and cleared with setLength(0) before each entry. The
     * numeric entries are stored as strings and parsed, so a stored value that is not an integer
     * string makes Integer.parseInt throw NumberFormatException. The default passed to getString
     * applies only when the key is absent.
     */
    @SuppressWarnings("deprecation")
    private void updateListSummaries(
            SharedPreferences sharedPreferences) {
        StringBuilder sb = new StringBuilder();
        String summaryText;
        // The skip interval is shown through formatDuration. For example, the default 5000 becomes
        // "5 sec " and 90000 becomes "1 min 30 sec ".
        String minLengthStr = sharedPreferences.getString("preference_playback_skip_interval_ms", "5000");
        int minLength = Integer.parseInt(minLengthStr);
        ListPreference lpref =
                (ListPreference)findPreference("preference_playback_skip_interval_ms");

        sb.setLength(0);
        summaryText = getResources().getString(R.string.playback_skip_interval_ms_summary);

        sb.append(summaryText)
                .append(" : ")
                .append(formatDuration(minLength));
        lpref.setSummary(sb.toString());

        String segmentIntervalStr =
                sharedPreferences.getString("preference_playback_segment_pause_interval", "500");
        int segmentInterval = Integer.parseInt(segmentIntervalStr);
        lpref = (ListPreference)findPreference("preference_playback_segment_pause_interval");

        sb.setLength(0);
        summaryText = getResources().getString(R.string.playback_segment_pause_interval_summary);
        sb.append(summaryText);
        sb.append(" : ");
        // A positive interval is shown in milliseconds, so 500 becomes "500ms". Zero or a negative
        // value is shown by its magnitude with a different suffix, so -20 shows 20.
        if (segmentInterval > 0) {
            sb.append(segmentInterval);
            sb.append("ms");
        }
        else {
            sb.append(-segmentInterval);
            sb.append("%%");
        }
        lpref.setSummary(sb.toString());

        String segmentRepeatStr = sharedPreferences.getString("preference_playback_segment_repeat_times", "0");
        int segmentRepeat = Integer.parseInt(segmentRepeatStr);
        lpref = (ListPreference)findPreference("preference_playback_segment_repeat_times");

        sb.setLength(0);
        summaryText = getResources().getString(R.string.playback_segment_repeat_times_summary);
        sb.append(summaryText);
        sb.append(" : ");
        // Zero selects the default-repeat label. Any other count, such as 3, is shown as the
        // number followed by the times string.
        if (segmentRepeat == 0) {
            sb.append(getResources().getString(R.string.playback_segment_repeat_default));
        }
        else {
            sb.append(segmentRepeat);
            sb.append(getResources().getString(R.string.playback_times));
        }
        lpref.setSummary(sb.toString());

        // The stored default here is "1", so the default-repeat label only appears once 0 has been
        // chosen explicitly.
        String repeatStr = sharedPreferences.getString("preference_playback_repeat_times", "1");
        int repeatTimes = Integer.parseInt(repeatStr);
        lpref = (ListPreference)findPreference("preference_playback_repeat_times");

        sb.setLength(0);
        summaryText = getResources().getString(R.string.playback_repeat_times_summary);
        sb.append(summaryText);
        sb.append(" : ");
        if (repeatTimes == 0) {
            sb.append(getResources().getString(R.string.playback_repeat_default));
        }
        else {
            sb.append(repeatTimes);
            sb.append(getResources().getString(R.string.playback_times));
        }
        lpref.setSummary(sb.toString());

        // Unlike the skip interval, this value is shown raw in milliseconds and is not passed
        // through formatDuration. For example, 1500 becomes "1500 ms".
        String voiceMinimumStr = sharedPreferences.getString("preference_voice_minimum_length", "1500");
        int voiceMinimumLen = Integer.parseInt(voiceMinimumStr);
        lpref = (ListPreference)findPreference("preference_voice_minimum_length");

        sb.setLength(0);
        summaryText = getResources().getString(R.string.voice_minimum_length_summary);
        sb.append(summaryText);
        sb.append(" : ");
        sb.append(voiceMinimumLen);
        sb.append(" ms");

        lpref.setSummary(sb.toString());

        String silenceIntervalStr = sharedPreferences.getString("preference_voice_silence_interval", "500");
        int silenceInterval = Integer.parseInt(silenceIntervalStr);
        lpref = (ListPreference)findPreference("preference_voice_silence_interval");

        sb.setLength(0);
        summaryText = getResources().getString(R.string.silence_interval_ms_summary);
        sb.append(summaryText);
        sb.append(" : ");
        sb.append(silenceInterval);
        sb.append(" ms");

        lpref.setSummary(sb.toString());

        // The maximum speed is kept as a string and not parsed, so "1.5" is shown as "1.5x".
        String speedMaxStr = sharedPreferences.getString("preference_playback_speed_max", "1.5");
        lpref = (ListPreference)findPreference("preference_playback_speed_max");

        sb.setLength(0);
        summaryText = getResources().getString(R.string.playback_speed_max_summary);
        sb.append(summaryText);
        sb.append(" : ");
        sb.append(speedMaxStr);
        sb.append("x");
        lpref.setSummary(sb.toString());

        String waveformFpsStr = sharedPreferences.getString("preference_waveform_frames_per_second", "30");
        lpref = (ListPreference)findPreference("preference_waveform_frames_per_second");

        sb.setLength(0);
        summaryText = getResources().getString(R.string.waveform_frames_per_second_summary);
        sb.append(summaryText);
        sb.append(" : ");
        sb.append(waveformFpsStr);
        sb.append("fps");
        lpref.setSummary(sb.toString());


        sharedPreferences.getString("preference_dictionary", "naver_web");
        lpref = (ListPreference)findPreference("preference_dictionary");
        sb.setLength(0);
        summaryText = getResources().getString(R.string.dictionary_select_summary);
        sb.append(summaryText);
        sb.append(" : ");
        // From here on, the summaries use getEntry(), which is the human-readable label of the
        // selected value rather than the stored value. getEntry returns null when the stored value
        // matches no entry, and StringBuilder then appends the text null.
        sb.append(lpref.getEntry());
        lpref.setSummary(sb.toString());

        // The language list summary also uses getEntry(). This list is enabled or disabled in
        // updateTooltipSummary.
        lpref = (ListPreference)findPreference("preference_tooltip_dictionary_language");
        sb.setLength(0);
        summaryText = getResources().getString(R.string.tooltip_dictionary_language_summary);
        sb.append(summaryText);
        sb.append(" : ");
        sb.append(lpref.getEntry());
        lpref.setSummary(sb.toString());

        sharedPreferences.getString("preference_suggest_words", "naver");
        lpref = (ListPreference)findPreference("preference_suggest_words");
        sb.setLength(0);
        summaryText = getResources().getString(R.string.suggest_words_summary);
        sb.append(summaryText);
        sb.append(" : ");
        sb.append(lpref.getEntry());
        lpref.setSummary(sb.toString());

        sharedPreferences.getString("preference_suggest_words_definition", "korean");
        lpref = (ListPreference)findPreference("preference_suggest_words_definition");
        sb.setLength(0);
        summaryText = getResources().getString(R.string.suggest_words_definition_summary);
        sb.append(summaryText);
        sb.append(" : ");
        sb.append(lpref.getEntry());
        lpref.setSummary(sb.toString());

        sharedPreferences.getString("preference_volume_media_control_type", "0");
        lpref = (ListPreference)findPreference("preference_volume_media_control_type");
        sb.setLength(0);
        summaryText = getResources().getString(R.string.volume_media_control_summary);
        sb.append(summaryText);
        sb.append(" : ");
        sb.append(lpref.getEntry());
        lpref.setSummary(sb.toString());

    }

    /**
     * Summarizes the speed engine choice on its parent screen and stores it as an int under the
     * screen's own key: 0 means none, 1 means Sonic and 2 means SoundTouch. Sonic is tested first,
     * so if both booleans were true, Sonic would be reported.
     */
    @SuppressWarnings("deprecation")
    private void updatePlaybackSpeedSummary(
            SharedPreferences sharedPreferences) {

        PreferenceScreen playbackspeedPrefs = (PreferenceScreen) findPreference("preference_use_playback_speed_control");
        boolean speedSonic = sharedPreferences.getBoolean("preference_use_playback_speed_sonic", false);
        boolean speedSoundTouch = sharedPreferences.getBoolean("preference_use_playback_speed_soundtouch", false);

        StringBuilder sb = new StringBuilder();

        String summaryText = getResources().getString(R.string.use_playback_speed_control_summary);
        sb.append(summaryText);
        sb.append(" : ");
        int option = 0;
        if ((speedSonic == false) && (speedSoundTouch == false)) {
            sb.append(getResources().getString(R.string.use_playback_speed_control_not_selected));
        }
        else
        if (speedSonic == true) {
            sb.append("Sonic");
            option = 1;
        }
        else {
            sb.append("SoundTouch");
            option = 2;
        }

        playbackspeedPrefs.setSummary(sb.toString());
        // apply() writes asynchronously. While the listener is registered, this write can itself
        // trigger onSharedPreferenceChanged. Its key matches no checkbox key, so it goes to the
        // branch that rebuilds the list summaries.
        sharedPreferences.edit().putInt("preference_use_playback_speed_control", option).apply();

        // The cast assumes the root adapter is a BaseAdapter. Notifying it makes its list redraw
        // its rows with the current state.
        BaseAdapter baseAdapter = ((BaseAdapter)playbackspeedPrefs.getRootAdapter());
        baseAdapter.notifyDataSetChanged();

    }

    /**
     * Summarizes the video engine choice and stores it under the screen key as 0 for none, 1 for
     * MediaPlayer or 2 for ExoPlayer. MediaPlayer is tested first.
     */
    @SuppressWarnings("deprecation")
    private void updateVideoControlSummary(
            SharedPreferences sharedPreferences) {

        PreferenceScreen playbackVideoPrefs = (PreferenceScreen) findPreference("preference_use_playback_video_control");
        boolean def_videoMediaPlayer = true;
        boolean def_videoExoPlayer = false;
        // The fallback used when no value is stored depends on the platform. From Jelly Bean up,
        // ExoPlayer is assumed checked. Below it, MediaPlayer is assumed checked.
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            def_videoMediaPlayer = false;
            def_videoExoPlayer = true;
        }
        boolean videoMediaPlayer = sharedPreferences.getBoolean("preference_use_playback_video_mediaplayer", def_videoMediaPlayer);
        boolean videoExoPlayer = sharedPreferences.getBoolean("preference_use_playback_video_exoplayer", def_videoExoPlayer);

        StringBuilder sb = new StringBuilder();

        String summaryText = getResources().getString(R.string.playback_video_control_summary);
        sb.append(summaryText);
        sb.append(" : ");
        int option = 0;
        if ((videoMediaPlayer == false) && (videoExoPlayer == false)) {
            sb.append(getResources().getString(R.string.playback_video_not_selected));
        }
        else
        if (videoMediaPlayer == true) {
            sb.append("MediaPlayer");
            option = 1;
        }
        else {
            sb.append("ExoPlayer");
            option = 2;
        }

        playbackVideoPrefs.setSummary(sb.toString());
        sharedPreferences.edit().putInt("preference_use_playback_video_control", option).apply();

        // Ties this screen to the enable-video checkbox, so the screen is disabled while that box
        // is unchecked. The dependency is set again on every call.
        playbackVideoPrefs.setDependency("preference_enable_video");

        BaseAdapter baseAdapter = ((BaseAdapter)playbackVideoPrefs.getRootAdapter());
        baseAdapter.notifyDataSetChanged();

    }

    /**
     * Summarizes the tooltip dictionary choice and stores 0 for none, 1 for Naver or 2 for Google.
     * When nothing is stored, Google is treated as checked. The dictionary language list is
     * disabled only while Naver is selected.
     */
    @SuppressWarnings("deprecation")
    private void updateTooltipSummary(
            SharedPreferences sharedPreferences) {

        PreferenceScreen tooltipPrefs = (PreferenceScreen) findPreference("preference_use_tooltip_dictionary");
        boolean tooltipNaver = sharedPreferences.getBoolean("preference_use_tooltip_naver", false);
        boolean tooltipGoogle = sharedPreferences.getBoolean("preference_use_tooltip_google", true);
        ListPreference lpref =
                (ListPreference)findPreference("preference_tooltip_dictionary_language");

        StringBuilder sb = new StringBuilder();

        String summaryText = getResources().getString(R.string.use_tooltip_dictionary_summary);
        sb.append(summaryText);
        sb.append(" : ");
        int option = 0;
        if ((tooltipNaver == false) && (tooltipGoogle == false)) {
            sb.append(getResources().getString(R.string.use_tooltip_dictionary_not_selected));
            lpref.setEnabled(true);
        }
        else
        if (tooltipNaver == true) {
            sb.append("Naver");
            option = 1;
            lpref.setEnabled(false);
        }
        else {
            sb.append("Google");
            option = 2;
            lpref.setEnabled(true);
        }

        tooltipPrefs.setSummary(sb.toString());
        sharedPreferences.edit().putInt("preference_use_tooltip_dictionary", option).apply();

        BaseAdapter baseAdapter = ((BaseAdapter)tooltipPrefs.getRootAdapter());
        baseAdapter.notifyDataSetChanged();

    }

    /**
     * Returns the package's versionName. Any exception during the lookup is swallowed, and null is
     * returned.
     */
    private String getVersion() {
        String result = null;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            int vcode = packageInfo.versionCode;
            result = packageInfo.versionName;
        }
        catch (Exception e) {
        }
        return result;
    }

    /**
     * Format a time in milliseconds as "N ms", or as minutes and seconds.
     */
    private String formatDuration(int msec) {
        // Worked examples: 500 gives "500 ms". 1500 gives "1 sec ", because the leftover
        // milliseconds are dropped. 75000 gives sec 75, which becomes "1 min " and then "15 sec ".
        // 60000 gives only "1 min ", because zero seconds are skipped. From 1000 up, the result
        // ends with a space.
        int min = 0;
        int sec = (msec / 1000);

        StringBuilder sb = new StringBuilder();
        if (msec < 1000) {
            sb.append(msec);
            sb.append(" ms");
        }
        else {
            if (sec >= 60) {
                min = (sec / 60);
                sb.append(min);
                sb.append(" min ");
                sec = (sec % 60);
            }
            if (sec > 0) {
                sb.append(sec);
                sb.append(" sec ");
            }
        }
        return sb.toString();
    }

    /**
     * Routes by key. Either speed checkbox rebuilds the speed summary, either video checkbox
     * rebuilds the video summary, and either tooltip checkbox rebuilds the tooltip summary.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ((key.equals("preference_use_playback_speed_sonic")) ||
            (key.equals("preference_use_playback_speed_soundtouch"))) {
            updatePlaybackSpeedSummary(sharedPreferences);
        }
        else
        if ((key.equals("preference_use_playback_video_mediaplayer")) ||
                (key.equals("preference_use_playback_video_exoplayer"))) {
            updateVideoControlSummary(sharedPreferences);
        }
        else
        if ((key.equals("preference_use_tooltip_naver")) ||
                (key.equals("preference_use_tooltip_google"))) {
            updateTooltipSummary(sharedPreferences);
        }
        else {
            // Every other key lands here, including the int option keys written by the three
            // engine summary builders, so all list summaries are rebuilt.
            updateListSummaries(sharedPreferences);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listen for preference changes while visible
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stop listening for preference changes
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }
}
