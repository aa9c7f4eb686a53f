/*
 * The editor activity. Its state sits in package-private fields that its many listener and
 * runnable classes read and write directly. Loading runs in order: loadFromFile builds the file
 * list and starts SoundFileLoadThread, onLoadedSuccessfully hands the rest of the reading to
 * LoadWaveformTask, and finishLoading finds voice boundaries, asks the bound
 * RingdroidPlayerService for a player through PlayerLoadTask, and loads a neighbouring subtitle
 * file. Positions are held as waveform pixels and turned into milliseconds or frames through
 * WaveformView only to play, save or scan. While mIsPlaying holds, updateRunnable re-posts itself
 * on mHandler every mFrameDelay ms, and resetAll clears playback and subtitles before another file
 * is shown.
 */
package org.dorrolin.ringdroidclone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.SpeechRecognizer;
import android.support.v4.provider.DocumentFile;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.dorrolin.ringdroidclone.soundfile.SoundFile;
import org.jdaren.subtitlefile.Caption;
import org.jdaren.subtitlefile.SrtWriter;
import org.jdaren.subtitlefile.SubtitleTrack;
import org.jdaren.subtitlefile.Time;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The editor: it loads a media file (from the Intent's file or content URI) through the sound file
 * layer, draws its waveform with a start and end marker, and plays it through the background
 * player service: selection, A-B repeat, voice boundaries, zoom, speed, volume, media buttons and
 * video. Subtitles beside the file are shown in step with playback and can be edited and saved;
 * the selection can be saved as a new sound (music, alarm, notification or ringtone).
 */
public class RingdroidEditActivity extends Activity implements MarkerListener, WaveformListener {
    static final Object lock = new Object();
    /**
     * Request codes for startActivityForResult; onActivityResult here acts on REQUEST_TREE and
     * REQUEST_RECENT.
     */
    static final int REQUEST_CONTACT = 10;
    static final int REQUEST_RECENT = 11;
    static final int REQUEST_TREE = 20;
    /**
     * Preset speeds offered as checkboxes in the speed dialog. Each is stored in tenths, so 1.5
     * becomes "15" in mSpeedSelection.
     */
    private static final float[] SPEEDS = {0.5f, 0.7f, 0.8f, 0.9f, 1.0f, 1.2f, 1.5f, 2.0f};

    final int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * These handlers are made when the activity is constructed on the main thread, so everything
     * posted to them runs there. mHandler carries the playback loop, caption sync, polling and
     * retries.
     */
    final Handler mHandler = new Handler();
    final Handler playbackHandler = new Handler();
    final Handler transcriptHandler = new Handler();
    final Handler mMediaButtonHandler = new Handler();

    // The file
    File mFile;
    /**
     * The path of the file shown; reloadFile reopens it.
     */
    String mFilename = "";
    /**
     * The extension with its dot, such as ".mp3", or "" for a name without one.
     */
    String mExtension = "";
    SoundFile mSoundFile;
    File mSubtitleFile;
    /**
     * mFiles is the playlist or the folder listing. mFileIndex is the shown file's place in it, or
     * -1 before any load.
     */
    ArrayList<File> mFiles = new ArrayList<File>();
    int mFileIndex = -1;
    ListView mFileListView;
    PlaylistAdapter playlistAdapter;
    Object cachedSelection;
    /**
     * Filled by PlaylistAdapter and kept for the activity's lifetime, so MediaStore answers
     * survive closing and reopening the files dialog.
     */
    HashMap<String, MediaInfo> mediaInfoCache;

    // Loading
    ProgressDialog mProgressDialog;
    boolean mLoadingKeepGoing;
    long mLoadingLastUpdateTime;
    boolean mIsLoading;
    boolean mIsModified;
    boolean mHasCache;
    boolean mUseCache = true;
    boolean mCacheLoaded;
    int mCacheTime;
    boolean mUseFakeWaveform;
    boolean mContinueOnLoad;
    /** The frames the first pass loads; the rest follow in LoadWaveformTask. */
    int mExpectedFrames = 1;
    /**
     * The number of frames the sound file reported when the first pass ended.
     */
    int mPreload;
    boolean mShowLoadProgress = true;
    boolean mLoadProgressEnabled = true;
    boolean mKeepZoom;
    LoadWaveformTask loadTask;
    PlayerLoadTask mPlayerLoadTask;
    Runnable mPendingRunnable;
    String mErrorMessage;

    // The waveform and the selection, in pixels of the waveform at its zoom
    WaveformView mWaveformView;
    MarkerView mStartMarker;
    MarkerView mEndMarker;
    boolean startHandleVisible = true;
    boolean endHandleVisible = true;
    FrameLayout container;
    View overlayView;
    View mFocusView;
    /**
     * Selection ends and waveform length in pixels. updateDisplay clamps both ends into
     * 0..mMaxPos.
     */
    int mStartPos;
    int mEndPos;
    int mMaxPos;
    /**
     * mOffset is the waveform pixel at the view's left edge. mOffsetGoal is the one asked for,
     * which updateDisplay copies into mOffset after clamping.
     */
    int mOffset;
    int mOffsetGoal;
    /**
     * The playback cursor in pixels, or -1 when there is none.
     */
    int mPlaybackPos = -1;
    int mCursorPos;
    int mHalfWidth;
    int mTouchPos;
    int mTouchStartPos;
    int mTouchInitialOffset;
    boolean mTouchDragging;
    int pendingStartPos = -1;
    int pendingEndPos = -1;
    int lastStart = -1;
    int lastEnd = -1;
    int lastOffset;
    int seekPosition;
    int playbackTime;
    boolean seeking;
    boolean showDuration = true;
    int zoomFactor = 1;
    float mDensity = 1.0f;
    int mSelectionStartMsec;
    int mSelectionEndMsec;
    int mFocusedEdit;
    int mHighlightCount;
    /**
     * Voice boundaries in frames from VoiceScanner, in ascending order. Consecutive pairs form the
     * segments that selectBoundary and startSegment use.
     */
    int[] mBounds = new int[0];
    /**
     * The segment last picked by selectBoundary, or -1 after a marker is moved by hand.
     */
    int mBoundaryIndex = -1;
    final HashMap<Integer, FrameMarkerView> mMarkers = new HashMap<Integer, FrameMarkerView>();
    boolean mMarkerFocused;
    int boundaryCount;
    boolean dirty;
    boolean removing;
    boolean isLocked;
    View marker;
    View prevMarker;
    int prevScroll;
    int stepMode;
    int stepOffset;
    boolean mAutoSelect;
    boolean mAutoSelected;
    int mViewMode;
    GestureDetector mGestureDetector;

    // Playback
    RingdroidPlayerService mService;
    /**
     * Set when the service connection is established; unbindService is called only when it is
     * true.
     */
    boolean serviceBound;
    private final PlayerServiceConnection mConnection = new PlayerServiceConnection(this);
    /**
     * The player wrapper from PlayerLoadTask. It is null until then and again after resetAll, and
     * playback calls check it first.
     */
    PlayerServiceWrapper mPlayer;
    boolean mIsPlaying;
    int mPlayStartMsec;
    int mPlayEndMsec;
    int mPlayStartOffset;
    int mPlayLimitMsec = Integer.MAX_VALUE;
    int mPlayMode;
    /**
     * How far rewind and fast-forward jump, replaced in onCreate by the preference.
     */
    int mSkipMsec = 5000;
    int mPendingTime;
    Runnable mPlayRunnable;
    Runnable mPlaybackTask;
    /**
     * Made once, so removeCallbacks with the same instance can cancel an earlier post; a new
     * instance each time could not be cancelled.
     */
    final Runnable updateRunnable = new PlaybackProgressUpdater(this);
    final Runnable positionUpdateRunnable = new PositionUpdateRunnable(this);
    final Runnable frameUpdater = new WaveformFrameUpdateRunnable(this);
    boolean mTimerEnabled;
    /**
     * The A-B range in pixels, -1 when unset. When mRepeatEnabled is on, startPlayback copies it
     * into the selection.
     */
    int mRepeatStartPos = -1;
    int mRepeatEndPos = -1;
    boolean mRepeatEnabled;
    Runnable mResetRunnable;
    /**
     * mRepeatTimes counts plays of the whole selection, mSegmentRepeat plays of each voice
     * segment, and mSegmentPause is the gap in ms before a replay.
     */
    private int mRepeatTimes = 1;
    private int mSegmentPause = 500;
    private int mSegmentRepeat;
    private int mSegmentStartMsec;
    private int mSegmentEndMsec;
    private int mSegmentPlayed;
    private int mPlayedTimes;
    /**
     * Milliseconds between cursor updates; onCreate sets it from the frames-per-second preference.
     */
    private int mFrameDelay = 40;
    private float mSpeedMax = 1.5f;
    private boolean mShowVideo = true;
    /**
     * Playback speed as a factor, 1.0 being normal. startPlayback and tryStartPlayback pass it to
     * the player only when it differs from 1.0.
     */
    float mSpeed = 1.0f;
    int mSpeedPercent = 100;
    String speedText = "x1.0";
    String mSpeedSelection = "";
    SeekBar speedSeekBar;
    AudioManager mAudioManager;
    final AudioFocusListener mAudioFocusListener = new AudioFocusListener(this);
    SurfaceHolder mHolder;
    private MediaButtonReceiver mMediaButtonReceiver;
    int mMediaButtonTime;
    int mVolumeKeyState;
    int mVolumeKeyCount;
    int mVolumeKeyCode;

    // Controls
    ImageButton mPlayButton;
    View mRewindButton;
    View mFfwdButton;
    ImageButton mRepeatButton;
    View mVolumeDownButton;
    View mVolumeUpButton;
    View mVolumeLongPressButton;
    View firstActionButton;
    View secondActionButton;
    View thirdActionButton;
    int pendingClick;
    SeekBar mPositionSeekBar;
    SeekBar mProgressSeekBar;
    TextView positionText;
    TextView mTotalTime;
    EditText mStartText;
    EditText mEndText;
    TextView statusView;
    private TextView speedButton;
    AlertDialog pendingDialog;
    boolean pendingSave;
    View mSelectedView;
    int mStatusValue;
    int mStatusExtra;

    // Subtitles
    SubtitleTrack[] mSubtitles;
    SubtitleTrack mSubtitle;
    /**
     * The index of the shown track in mSubtitles, or -1 for none.
     */
    int mSubtitleIndex = -1;
    int mSecondSubtitleIndex = -1;
    /**
     * 0 for no track, 1 for timed captions, 2 for an untimed transcript; set by setupSubtitleView.
     */
    int mSubtitleType;
    View mSubtitlePanel;
    TextView mSubtitleText;
    EditText mSubtitleEdit;
    TextView mNoteText;
    ListView mListView;
    CaptionAdapter mCaptionAdapter;
    Caption selectedCaption;
    int mSelectedPosition = -1;
    int captionPosition = -1;
    boolean mUserScrolling;
    boolean scrolled;
    boolean mAutoScroll;
    int mPlaybackSpeed = 1;
    boolean editing;
    boolean transcriptEditable = true;
    int transcriptSelection;
    /**
     * Edits not yet written, reset by a successful save and by loading a transcript.
     */
    int changeCount;
    boolean changed;
    boolean overwritten;
    float mSubtitleTextSize = 18.0f;
    boolean mSubtitleEditable = true;
    boolean mAutoLookup;
    boolean mUseDictionary;
    String mTranslateLanguage = "auto";
    String mRequestOption;
    SpeechRecognizer speechRecognizer;
    SongMetadataReader mMetadata;
    private final Runnable captionSync = new CaptionSyncRunnable(this);
    private final Runnable captionScroll = new CaptionScrollRunnable(this);

    // Saving
    int cutMode;
    /**
     * The document tree picked for saving. While it is null, saved sounds stay beside the source
     * file.
     */
    Uri treeUri;
    File pendingFile;
    Runnable mCleanupTask;
    /**
     * Temporary ".part" files from saving, deleted by cleanUp when the activity is destroyed.
     */
    private final ArrayList<File> tempFiles = new ArrayList<File>();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.editor);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mDensity = getResources().getDisplayMetrics().density;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The numeric settings are stored as strings, so each is parsed; a non-numeric value
        // throws NumberFormatException here.
        mSkipMsec = Integer.parseInt(prefs.getString("preference_playback_skip_interval_ms", "5000"));
        // At least one play of the selection is kept, even when the setting is 0 or negative.
        mRepeatTimes = Math.max(1, Integer.parseInt(prefs.getString("preference_playback_repeat_times", "1")));
        mSegmentPause = Integer.parseInt(prefs.getString("preference_playback_segment_pause_interval", "500"));
        mSegmentRepeat = Integer.parseInt(prefs.getString("preference_playback_segment_repeat_times", "0"));
        // Math.max(1, ...) avoids division by zero. For example, 30 fps gives 1000 / 30 = 33 ms,
        // and 0 fps gives 1000 ms.
        mFrameDelay = 1000 / Math.max(1, Integer.parseInt(prefs.getString("preference_waveform_frames_per_second", "30")));
        mSpeedMax = Float.parseFloat(prefs.getString("preference_playback_speed_max", "1.5"));
        mShowVideo = prefs.getBoolean("preference_enable_video", true);
        // The speed choices and text size live in this activity's own preferences, not the
        // app-wide defaults.
        mSpeedSelection = getPreferences(Context.MODE_PRIVATE).getString("play_speed_selected", "5,10,15,20");
        mSubtitleTextSize = getPreferences(Context.MODE_PRIVATE).getFloat("subtitle_textsize", 18.0f);
        mUseDictionary = prefs.getBoolean("preference_use_tooltip_naver", false);
        // Lookup is on when either dictionary is chosen, and the Google one defaults to on.
        mAutoLookup = mUseDictionary || prefs.getBoolean("preference_use_tooltip_google", true);
        mTranslateLanguage = prefs.getString("preference_tooltip_dictionary_language", "auto");
        mRequestOption = Utils.getUserAgent(this);

        // Views come first because the load below uses the progress bar, the video view and the
        // waveform.
        findViews();
        // Binding is asynchronous: mService stays null until PlayerServiceConnection gets its
        // callback, and startPlayerLoad waits for that.
        bindService(new Intent(this, RingdroidPlayerService.class), mConnection, Context.BIND_AUTO_CREATE);
        mMediaButtonReceiver = new MediaButtonReceiver(this);
        // The receiver takes the app's own media-button broadcast, headset plugging, audio
        // becoming noisy (for example, headphones pulled out) and a button action.
        IntentFilter filter = new IntentFilter("org.dorrolin.ACTION_MEDIA_BUTTON");
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction("org.dorrolin.ringdroidclone.action.BUTTON");
        // From API 33 a flag can be passed; RECEIVER_NOT_EXPORTED stops other apps from sending
        // these actions to the receiver.
        if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMediaButtonReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMediaButtonReceiver, filter);
        }

        Uri uri = getIntent().getData();
        // A file: URI gives its path directly, and any other scheme is resolved through
        // Utils.getPathFromUri. No data, or no path, closes the editor before anything loads.
        String path = uri == null ? null : "file".equals(uri.getScheme()) ? uri.getPath() : Utils.getPathFromUri(this, uri);
        if (path == null) {
            finish();
            return;
        }
        loadFromFile(path);
    }

    private void findViews() {
        container = (FrameLayout) findViewById(R.id.waveform_frame);
        mWaveformView = (WaveformView) findViewById(R.id.waveform);
        // The editor listens to the waveform and both markers, so their callbacks land in the
        // marker and touch methods below.
        mWaveformView.setListener(this);
        mStartMarker = (MarkerView) findViewById(R.id.startmarker);
        mStartMarker.setListener(this);
        mEndMarker = (MarkerView) findViewById(R.id.endmarker);
        mEndMarker.setListener(this);
        // The start marker starts with focus.
        mFocusView = mStartMarker;
        overlayView = findViewById(R.id.overlay);
        overlayView.setOnClickListener(new HideViewClickListener(this));
        SurfaceView video = (SurfaceView) findViewById(R.id.video);
        mHolder = video.getHolder();
        mHolder.addCallback(new SurfaceCallback(this));
        video.setOnClickListener(new PlayPauseClickListener(this));

        mPositionSeekBar = (SeekBar) findViewById(R.id.position_seek);
        mPositionSeekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(this));
        mProgressSeekBar = (SeekBar) findViewById(R.id.progress_seek);
        positionText = (TextView) findViewById(R.id.position_text);
        mTotalTime = (TextView) findViewById(R.id.total_time);
        mStartText = (EditText) findViewById(R.id.starttext);
        mEndText = (EditText) findViewById(R.id.endtext);
        TimeFieldWatcher timeWatcher = new TimeFieldWatcher(this);
        mStartText.addTextChangedListener(timeWatcher);
        mEndText.addTextChangedListener(timeWatcher);
        statusView = (TextView) findViewById(R.id.status);

        mRewindButton = findViewById(R.id.rew);
        mRewindButton.setOnClickListener(new RewindClickListener(this));
        mRewindButton.setOnLongClickListener(new SeekLongClickListener(this));
        mPlayButton = (ImageButton) findViewById(R.id.play);
        mPlayButton.setOnClickListener(new PlayButtonClickListener(this));
        mFfwdButton = findViewById(R.id.ffwd);
        mFfwdButton.setOnClickListener(new NextClickListener(this));
        mFfwdButton.setOnLongClickListener(new SeekForwardLongClickListener(this));
        mRepeatButton = (ImageButton) findViewById(R.id.repeat);
        mRepeatButton.setOnClickListener(new ABRepeatClickListener(this));
        findViewById(R.id.next_marker).setOnClickListener(new NextMarkerClickListener(this));
        findViewById(R.id.zoom_in).setOnClickListener(new ZoomInClickListener(this));
        findViewById(R.id.zoom_out).setOnClickListener(new ZoomOutClickListener(this));
        findViewById(R.id.mark).setOnClickListener(new MarkerClickListener(this));
        findViewById(R.id.mark_end).setOnClickListener(new PlayToggleClickListener(this));
        speedButton = (TextView) findViewById(R.id.speed);
        speedButton.setOnClickListener(v -> showSpeedDialog());
        findViewById(R.id.prev_file).setOnClickListener(new PrevFileClickListener(this, null));
        findViewById(R.id.next_file).setOnClickListener(new NextFileClickListener(this, null));
        // Volume-key controls reuse the rewind, fast-forward and play buttons rather than views of
        // their own.
        mVolumeDownButton = mRewindButton;
        mVolumeUpButton = mFfwdButton;
        mVolumeLongPressButton = mPlayButton;
        // One, two and three media-button clicks: play, forward, rewind.
        firstActionButton = mPlayButton;
        secondActionButton = mFfwdButton;
        thirdActionButton = mRewindButton;

        mSubtitlePanel = findViewById(R.id.subtitle_panel);
        mSubtitlePanel.setOnTouchListener(new ButtonDelegateDialog(this, this));
        mSubtitleText = (TextView) mSubtitlePanel.findViewById(R.id.text1);
        mSubtitleText.setCustomSelectionActionModeCallback(new DictionaryActionModeCallback(this));
        mSubtitleEdit = (EditText) findViewById(R.id.subtitle_edit);
        mSubtitleEdit.addTextChangedListener(new SubtitleTextWatcher(this));
        mSubtitleEdit.setOnFocusChangeListener(new FocusCursorListener(this));
        mSubtitleEdit.setOnClickListener(new CursorPositionClickListener(this));
        // The note field and the subtitle memo are the same view, so writing one changes the
        // other.
        mNoteText = mSubtitleEdit;
        mListView = (ListView) findViewById(R.id.captions);
        mListView.setOnItemClickListener(new CaptionClickListener(this, mListView));
        mListView.setOnScrollListener(new EditScrollListener(this));
        findViewById(R.id.caption_add).setOnClickListener(new AddCaptionClickListener(this));
        findViewById(R.id.caption_edit).setOnClickListener(new EditClickListener(this));
        findViewById(R.id.save).setOnClickListener(new EditorSaveClickListener(this));
        mGestureDetector = new GestureDetector(this, new FlingGestureListener(this));
        // A new DetectorTouchListener handles each event. When it returns true for anything but
        // ACTION_DOWN, the event stops there. Otherwise the waveform's own onTouchEvent also runs,
        // so a down event always reaches the view.
        mWaveformView.setOnTouchListener((v, event) -> new DetectorTouchListener(this).onTouch(v, event)
                && event.getAction() != MotionEvent.ACTION_DOWN || v.onTouchEvent(event));
        // The mic button appears only when the device offers speech recognition.
        if (SpeechRecognizer.isRecognitionAvailable(this)) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            ImageButton mic = (ImageButton) findViewById(R.id.mic);
            mic.setVisibility(View.VISIBLE);
            mic.setOnClickListener(new VoiceRecognizeClickListener(this));
            speechRecognizer.setRecognitionListener(
                    new SpeechRecognitionListener(this, (TextView) findViewById(R.id.recognition_result), mic, null));
        }
        setTextSize(mSubtitleTextSize);
        // Controls stay disabled until finishSetup runs after a successful load.
        enableControls(false);
    }

    // ---- Loading ----------------------------------------------------------------------------

    /** Opens a media file or playlist: a playlist's first entry is opened, the rest listed. */
    void loadFromFile(String path) {
        // For a playlist, the entries come from its File lines and the first one is opened. An
        // empty or unreadable playlist shows the error dialog and loads nothing.
        if (Utils.isPlaylistFile(path)) {
            mFiles = readPlaylist(new File(path));
            if (mFiles.isEmpty()) {
                showError("ReadError", getResources().getText(R.string.read_error), new IOException(path));
                return;
            }
            mFileIndex = 0;
            path = mFiles.get(0).getPath();
        } else if (mFiles.isEmpty() || mFileIndex < 0 || !mFiles.get(mFileIndex).getPath().equals(path)) {
            mFiles = folderMediaFiles(new File(path));
            mFileIndex = mFiles.indexOf(new File(path));
        }
        mFilename = path;
        mFile = new File(path);
        // The dot is kept: "talk.mp4" gives ".mp4", "README" gives "". For a name such as
        // ".hidden", the dot is at index 0, so the whole name becomes the extension.
        int dot = mFile.getName().lastIndexOf('.');
        mExtension = dot < 0 ? "" : mFile.getName().substring(dot);
        setTitle(mFile.getName());
        // Runs before anything new is read, so the old player, sound file and subtitles are
        // released first.
        resetAll();
        mMetadata = new SongMetadataReader(this, path);
        ((View) findViewById(R.id.video)).setVisibility(mShowVideo && SoundFile.isVideoFile(path) ? View.VISIBLE : View.GONE);
        // Both flags are set before the load thread starts, so it sees them from its first step.
        mLoadingKeepGoing = true;
        mContinueOnLoad = true;
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new CancelDownloadListener(this));
        mProgressDialog.show();
        setLoadingState(true);
        // The sound file is read on a separate thread, keeping the main thread free;
        // LoadProgressListener receives its progress.
        new SoundFileLoadThread(this, new LoadProgressListener(this)).start();
    }

    void reloadFile() {
        loadFromFile(mFilename);
    }

    /**
     * Lists the supported media files beside the given file, sorted, so next and previous follow
     * name order.
     */
    private static ArrayList<File> folderMediaFiles(File file) {
        ArrayList<File> files = new ArrayList<File>();
        // A file with no parent folder gets a list of just itself.
        File[] entries = file.getParentFile() == null ? null : file.getParentFile().listFiles();
        if (entries != null) {
            // File's ordering compares path names, so entries come out alphabetically, with case
            // handled as the platform does.
            Arrays.sort(entries);
            for (File entry : entries) {
                if (entry.isFile() && SoundFile.isFilenameSupported(entry.getName())) files.add(entry);
            }
        }
        // The opened file is appended when its name is not supported or it is missing, so indexOf
        // in loadFromFile always finds it.
        if (!files.contains(file)) files.add(file);
        return files;
    }

    /**
     * Reads a PLS-style playlist, keeping the entries in file order rather than by their numbers.
     */
    private static ArrayList<File> readPlaylist(File playlist) {
        ArrayList<File> files = new ArrayList<File>();
        try (BufferedReader reader = new BufferedReader(new FileReader(playlist))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Only "FileN=" lines count, in any case. "File2=music/a.mp3" gives "music/a.mp3",
                // and Title or NumberOfEntries lines are skipped.
                if (line.matches("(?i)File\\d+=.*")) {
                    File entry = new File(line.substring(line.indexOf('=') + 1).trim());
                    // Relative entries are resolved against the playlist's folder, so
                    // "music/a.mp3" next to "/sd/list.pls" becomes "/sd/music/a.mp3".
                    if (!entry.isAbsolute()) entry = new File(playlist.getParentFile(), entry.getPath());
                    files.add(entry);
                }
            }
        } catch (IOException e) {
            // A read error ends the list with the entries read so far.
            return files;
        }
        return files;
    }

    /** Forgets the file shown: playback stops and the waveform, selection and subtitles are cleared. */
    void resetAll() {
        // Pausing comes first, while the player still exists, so its pause runs before the release
        // below.
        handlePause(true);
        mHandler.removeCallbacks(updateRunnable);
        // The sound file is closed and dropped so the next load starts from nothing.
        if (mSoundFile != null) mSoundFile.close();
        mSoundFile = null;
        mStartPos = mEndPos = mOffset = mOffsetGoal = mMaxPos = 0;
        mPlaybackPos = -1;
        mRepeatStartPos = mRepeatEndPos = -1;
        mRepeatEnabled = false;
        mBounds = new int[0];
        mBoundaryIndex = -1;
        editing = false;
        mHandler.removeCallbacks(captionSync);
        mHandler.removeCallbacks(captionScroll);
        mSubtitles = null;
        mSubtitle = null;
        mSubtitleIndex = -1;
        mSubtitleFile = null;
        changeCount = 0;
        // The player goes last, after every user of it has been stopped.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    void setLoadingState(boolean loading) {
        mProgressSeekBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    void setStatusText(String text) {
        statusView.setText(text);
    }

    void setErrorMessage(String message) {
        mErrorMessage = message;
    }

    /** The first frames are loaded: the rest are read in the background, with progress. */
    void onLoadedSuccessfully() {
        // Frames known when the first pass ended; LoadWaveformTask reads the rest.
        mPreload = mSoundFile.getNumFrames();
        mMaxPos = mWaveformView.maxPos();
        loadTask = new LoadWaveformTask(this);
        // AsyncStartRunnable is posted rather than run, so it runs after the current main-thread
        // work has finished.
        mHandler.post(new AsyncStartRunnable(this));
    }

    void updateCache() {
        // Only when caching is on and a sound file exists.
        if (mSoundFile != null && mUseCache) mSoundFile.saveCache(this);
    }

    void enableControls(boolean enabled) {
        int[] ids = {R.id.rew, R.id.play, R.id.ffwd, R.id.repeat, R.id.next_marker, R.id.zoom_in, R.id.zoom_out, R.id.mark, R.id.mark_end};
        for (int id : ids) findViewById(id).setEnabled(enabled);
        mPositionSeekBar.setEnabled(enabled);
    }

    /** The waveform is read: find the voice boundaries, start the player and the subtitles. */
    void finishLoading(boolean ok) {
        setLoadingState(false);
        mIsLoading = false;
        // On failure, or once the sound file has been dropped, nothing else runs: no player, no
        // subtitles and no recent entry.
        if (!ok || mSoundFile == null) return;
        // A waveform that was itself read from the cache is not written back.
        if (mUseCache && !mCacheLoaded) updateCache();
        VoiceScanner scanner = new VoiceScanner(this);
        scanner.setSoundFile(mSoundFile, true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Silence gap and minimum voice length in ms, stored as strings, with defaults of 500 and
        // 1500.
        scanner.configure(Integer.parseInt(prefs.getString("preference_voice_silence_interval", "500")),
                Integer.parseInt(prefs.getString("preference_voice_minimum_length", "1500")));
        mBounds = scanner.getBounds(false);
        mWaveformView.setBoundaries(mBounds);
        setStatusText("");
        // updateSeekBars refreshes mMaxPos, which the whole-file selection below relies on.
        updateSeekBars();
        // The selection starts as the whole file.
        mStartPos = 0;
        mEndPos = mMaxPos;
        // The player and subtitles start only after the selection exists, since playback reads it.
        startPlayerLoad();
        findSubtitleFile();
        mHandler.post(new LoadedSetupRunnable(this, mStartPos));
        // Each successful load updates the recent list, with the whole waveform's length in ms.
        RecentFilesStore recent = new RecentFilesStore(this).open();
        recent.addRecent(mFile.getName(), mFile.getAbsolutePath(), Objects.toString(mMetadata.artist, ""), mMetadata.mTitle,
                mWaveformView.pixelsToMillisecs(mMaxPos));
        recent.close();
    }

    void adjustLayout(boolean resize) {
        // centerView uses half the measured width to put a position in the middle.
        mHalfWidth = mWaveformView.getMeasuredWidth() / 2;
        updateDisplay();
    }

    void finishSetup() {
        enableControls(true);
        // Removing before posting keeps a single position updater running.
        mHandler.removeCallbacks(positionUpdateRunnable);
        mHandler.post(positionUpdateRunnable);
    }

    void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Asks the player service, once bound, for a player of this file. */
    private void startPlayerLoad() {
        if (mService == null) {
            // Polls every 100 ms until the service connection sets mService, with no limit on
            // tries.
            mHandler.postDelayed(this::startPlayerLoad, 100);
            return;
        }
        mPlayerLoadTask = new PlayerLoadTask(this);
        mPlayerLoadTask.execute();
    }

    void retry(int delay) {
        // Starts a new PlayerLoadTask straight away.
        startPlayerLoad();
    }

    void onPlayerReady() {
        if (mPlayer == null) return;
        // Title and artist go to the service; a missing artist becomes "".
        mPlayer.setMetadata(mMetadata.mTitle, Objects.toString(mMetadata.artist, ""));
        // Video output is attached through a posted SurfaceDisplayRunnable, only for video files
        // with video enabled.
        if (mShowVideo && SoundFile.isVideoFile(mFilename)) mHandler.post(new SurfaceDisplayRunnable(this, false));
        updateButtons();
    }

    boolean tryStartPlayback() {
        // Returns false without a player, and otherwise applies any speed other than normal.
        if (mPlayer == null) return false;
        if (mSpeed != 1.0f) mPlayer.setSpeed(mSpeed);
        return true;
    }

    void onSurfaceReady() {
        if (mPlayer == null) return;
        int width = mPlayer.getVideoWidth();
        int height = mPlayer.getVideoHeight();
        View video = findViewById(R.id.video);
        if (width > 0 && height > 0 && video.getWidth() > 0) {
            ViewGroup.LayoutParams params = video.getLayoutParams();
            // The height is scaled to the view's width to keep the video's aspect: a 1280×720
            // video in a 1080-pixel-wide view gets 1080 * 720 / 1280 = 607 (integer division).
            params.height = video.getWidth() * height / width;
            video.setLayoutParams(params);
        }
    }

    void onError(IOException error, CharSequence message, Runnable action) {
        // OK runs the given action, Retry tries the player load again after 100 ms, and Cancel
        // closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.alert_confirm_button, new RunOnClickListener(this, action))
                .setNeutralButton(R.string.retry, (dialog, which) -> new RetryTrigger(mPlayerLoadTask).schedule(100))
                .setNegativeButton(R.string.alert_cancel_button, new NoOpClickListener(this))
                .show();
    }

    void showError(String tag, CharSequence message, Exception exception) {
        // No dialog is shown once the activity is finishing.
        if (isFinishing()) return;
        // The dialog cannot be cancelled, so the user must pick either to close or to report.
        new AlertDialog.Builder(this)
                .setTitle(tag)
                .setMessage(message)
                .setPositiveButton(R.string.alert_confirm_button, new FinishClickListener(this))
                .setNeutralButton(R.string.report, new ErrorMessageClickListener(this, message, exception))
                .setCancelable(false)
                .show();
    }

    void showError(String tag, String message, Exception exception) {
        showError(tag, (CharSequence) message, exception);
    }

    /** Sends the error report when the user allowed it, then closes the editor. */
    void handleError(CharSequence message, Exception exception) {
        // The report is sent only when the user allowed error reports (value 1); the editor closes
        // either way.
        if (getPreferences(Context.MODE_PRIVATE).getInt("err_server_allowed", 0) == 1) {
            new ErrorReportThread(this, message, exception).start();
        }
        finish();
    }

    /**
     * Posts the message and the exception's stack trace, with the app's version and the device,
     * as a form to the URL; only when the user allowed reports. A server that can't be reached is
     * only logged. Returns the HTTP status, or -1 when nothing was sent.
     */
    int postToServer(String url, CharSequence message, Exception exception) {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        // A call with neither a message nor an exception is a usage report and checks the stats
        // permission; anything else checks the error permission.
        String allowedKey = exception == null && message == null ? "stats_server_allowed" : "err_server_allowed";
        if (prefs.getInt(allowedKey, 0) != 1) return -1;
        StringWriter trace = new StringWriter();
        if (exception != null) exception.printStackTrace(new PrintWriter(trace));
        try {
            // Each field is URL-encoded in UTF-8 and joined as a form body. A null message is sent
            // as empty text.
            String body = "message=" + URLEncoder.encode(message == null ? "" : message.toString(), "UTF-8")
                    + "&exception=" + URLEncoder.encode(trace.toString(), "UTF-8")
                    + "&version=" + URLEncoder.encode(getPackageManager().getPackageInfo(getPackageName(), 0).versionName, "UTF-8")
                    + "&device=" + URLEncoder.encode(Build.MODEL + " " + Build.VERSION.RELEASE, "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second limits for connecting and reading. This is network I/O, which Android
            // refuses on the main thread, so the method must run on a worker thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Closing the output stream finishes the body before the response is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            int status = connection.getResponseCode();
            connection.disconnect();
            return status;
        } catch (Exception e) {
            // Any failure, including timeouts, bad URLs and a failed package lookup, ends here and
            // reports -1.
            android.util.Log.w("RingdroidEditActivity", "report not sent: " + e);
            return -1;
        }
    }

    void continueAfterStatsDialog() {
        finish();
    }

    @Override
    public void onBackPressed() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        // The prompt appears while no stats choice is stored (0) and successful saves have reached
        // the check count, which defaults to 2. Otherwise back works as usual.
        if (prefs.getInt("stats_server_allowed", 0) == 0
                && prefs.getInt("success_count", 0) >= prefs.getInt("stats_server_check", 2)) {
            new AlertDialog.Builder(this).setTitle(R.string.stats_title)
                    .setPositiveButton(R.string.stats_allow, new StatsServerAllowedListener(this, prefs, true))
                    .setNeutralButton(R.string.stats_later, new StatsServerCheckListener(this, prefs, true))
                    .setNegativeButton(R.string.stats_never, new FinishOrBackClickListener(this, prefs, true))
                    .show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        handlePause(true);
        // Clears every pending post on mHandler, such as the update loop, caption sync and
        // polling. The other handlers are not cleared here.
        mHandler.removeCallbacksAndMessages(null);
        // The receiver registered in onCreate is removed before the activity goes away.
        unregisterReceiver(mMediaButtonReceiver);
        if (mPlayer != null) mPlayer.release();
        if (serviceBound) unbindService(mConnection);
        if (speechRecognizer != null) speechRecognizer.destroy();
        // The cleanup runs at once, not posted, so temporary files are gone before
        // super.onDestroy.
        mCleanupTask = new CleanupRunnable(this);
        mCleanupTask.run();
        super.onDestroy();
    }

    /** Deletes the temporary files that saving left. */
    void cleanUp() {
        // File.delete reports failure by returning false, which is ignored; the list is emptied
        // anyway.
        for (File file : tempFiles) file.delete();
        tempFiles.clear();
    }

    // ---- The display ------------------------------------------------------------------------

    /** Draws the waveform, markers, times and seek bars for the current positions. */
    void updateDisplay() {
        if (mWaveformView == null) return;
        // The offset follows the goal, clamped to 0..mMaxPos-1: with mMaxPos 500, a goal of 800
        // becomes 499, and with mMaxPos 0 it becomes 0.
        if (mOffsetGoal != mOffset) mOffset = Math.max(0, Math.min(mOffsetGoal, Math.max(0, mMaxPos - 1)));
        // Clamping here keeps every caller's marker moves inside the waveform.
        mStartPos = Math.max(0, Math.min(mStartPos, mMaxPos));
        mEndPos = Math.max(0, Math.min(mEndPos, mMaxPos));
        mWaveformView.setParameters(mStartPos, mEndPos, mOffset);
        mWaveformView.setPlayback(mPlaybackPos);
        // The selection is also kept in ms for code that works in time.
        mSelectionStartMsec = mWaveformView.pixelsToMillisecs(mStartPos);
        mSelectionEndMsec = mWaveformView.pixelsToMillisecs(mEndPos);
        // Markers follow after the offset is settled, since their screen x depends on it.
        updateStartHandle(mOffset);
        updateEndHandle(mOffset);
        // The seek bar moves only when there is a cursor.
        if (mPlaybackPos >= 0) mPositionSeekBar.setProgress(mPlaybackPos);
        // The time shown is the cursor's, or the selection start when there is no cursor.
        positionText.setText(formatTime(mPlaybackPos >= 0 ? mPlaybackPos : mStartPos));
    }

    void updateStartHandle(int offset) {
        // Centres the marker on its pixel: start 300, offset 100 and a 40-pixel marker put it at x
        // = 300 - 100 - 20 = 180.
        mStartMarker.setTranslationX(mStartPos - offset - mStartMarker.getWidth() / 2f);
    }

    void updateEndHandle(int offset) {
        mEndMarker.setTranslationX(mEndPos - offset - mEndMarker.getWidth() / 2f);
    }

    void updateSeekBars() {
        mMaxPos = mWaveformView.maxPos();
        mPositionSeekBar.setMax(mMaxPos);
        // At least 1, so an empty waveform still gives a valid range.
        mProgressSeekBar.setMax(Math.max(1, mMaxPos));
    }

    void updateSelection() {
        // A marker dragged past the other one swaps roles, so start never exceeds end.
        if (mEndPos < mStartPos) {
            int start = mEndPos;
            mEndPos = mStartPos;
            mStartPos = start;
        }
        updateDisplay();
    }

    void updateButtons() {
        mPlayButton.setImageResource(R.drawable.ic_play);
        // Dimmed to half while playing.
        mPlayButton.setAlpha(mIsPlaying ? 128 : 255);
        mPlayButton.setContentDescription(getString(mIsPlaying ? R.string.alert_cancel_button : R.string.play));
    }

    void setOffsetGoal(int offset) {
        // Negative goals become 0; updateDisplay applies the upper limit.
        mOffsetGoal = Math.max(0, offset);
        updateDisplay();
    }

    void centerView(int pos, boolean animate) {
        // Puts pos in the middle: pos 900 with half width 360 gives an offset goal of 540.
        setOffsetGoal(pos - Math.max(mHalfWidth, mWaveformView.getMeasuredWidth() / 2));
    }

    void setCursorPosition(int pos) {
        mPlaybackPos = pos;
        // mCursorPos remembers the last non-negative cursor, so clearing with -1 keeps it.
        if (pos >= 0) mCursorPos = pos;
        updateDisplay();
    }

    int getCurrentFrame() {
        return mPlaybackPos;
    }

    void updateSeekPosition(int pos) {
        if (pos >= 0) mPositionSeekBar.setProgress(pos);
    }

    boolean isAtZoomLimit() {
        return !mWaveformView.canZoomIn();
    }

    boolean isStartSelected() {
        return mEndPos > mStartPos || mStartMarker.hasFocus();
    }

    void flingBy(int velocity) {
        // A tenth of the velocity, so -2000 scrolls 200 pixels back.
        setOffsetGoal(mOffset + velocity / 10);
    }

    void clearOverlay() {
        // Moves the overlay just off the left edge.
        overlayView.setTranslationX(-10);
    }

    void setOverlayPosition(View overlay, int pos) {
        // A negative position hides the overlay; otherwise it is placed relative to the visible
        // part.
        overlay.setVisibility(pos < 0 ? View.GONE : View.VISIBLE);
        overlay.setTranslationX(pos - mOffset);
    }

    String formatTime(int pixels) {
        // Empty text until the waveform knows its scale.
        if (mWaveformView == null || !mWaveformView.isInitialized()) return "";
        return Utils.formatTime(mWaveformView.pixelsToMillisecs(pixels));
    }

    /** A time as the fields show it ("00:01:02,500") or in seconds ("62.5"), in milliseconds. */
    Integer parseTime(String text) {
        try {
            double seconds = 0;
            // Each colon part multiplies what came before by 60: "00:01:02,500" becomes 0, then 1,
            // then 62.5 seconds, and is returned as 62500.
            for (String part : text.trim().replace(',', '.').split(":")) seconds = seconds * 60 + Double.parseDouble(part);
            return (int) Math.round(seconds * 1000);
        } catch (NumberFormatException e) {
            // Text that is not a number, including an empty field, gives null rather than 0.
            return null;
        }
    }

    String durationToString(long seconds) {
        // Minutes are not split into hours, so 3700 seconds shows as "61:40".
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    String titleFromFileName(String name) {
        return Utils.removeExtension(name);
    }

    // ---- Boundaries --------------------------------------------------------------------------

    /**
     * The index of the voice boundary nearest before (direction 2) or after (3) the time, or -1.
     */
    int findBoundary(int msec, int direction) {
        int found = -1;
        // A linear scan over the ascending boundaries. With boundaries at 0, 2000 and 5000 ms and
        // msec 3000, direction 2 gives 1 and direction 3 gives 2.
        for (int i = 0; i < mBounds.length; i++) {
            int time = boundaryMsec(i);
            if (direction == 2 && time <= msec) found = i;
            if (direction != 2 && time >= msec) return i;
        }
        return found;
    }

    /** The time of the voice boundary, as the waveform shows it. */
    int boundaryMsec(int index) {
        // Going through pixels makes the time match what the waveform shows at the current zoom.
        return mWaveformView.pixelsToMillisecs(mWaveformView.framesToPixels(mBounds[index]));
    }

    /**
     * Selects the voice segment that starts at the boundary; past either end, the first or the last
     * segment (the last boundary marks the file's end).
     */
    void selectBoundary(int index) {
        if (mBounds.length == 0) return;
        // The clamp to length-2 keeps index+1 in range: with four boundaries, index 7 becomes 2
        // and selects boundaries 2 to 3. With a single boundary, the index becomes 0 and the end
        // falls to mMaxPos.
        index = Math.max(0, Math.min(index, mBounds.length - 2));
        mBoundaryIndex = index;
        mStartPos = mWaveformView.framesToPixels(mBounds[index]);
        mEndPos = index + 1 < mBounds.length ? mWaveformView.framesToPixels(mBounds[index + 1]) : mMaxPos;
        updateDisplay();
    }

    void moveEndToBoundary(int index) {
        // Indexes out of range are ignored.
        if (index < 0 || index >= mBounds.length) return;
        mEndPos = mWaveformView.framesToPixels(mBounds[index]);
        updateDisplay();
    }

    boolean prepareAutoSelect(Object unused) {
        // At least two boundaries are needed to make one segment.
        return mBounds.length > 1;
    }

    /** The voice segments of the selection: start frame and length of each. */
    TreeMap<Integer, Integer> getFrameMap() {
        int startFrame = mWaveformView.pixelsToFrames(mStartPos);
        int endFrame = mWaveformView.pixelsToFrames(mEndPos);
        TreeMap<Integer, Integer> segments = new TreeMap<Integer, Integer>();
        int from = startFrame;
        for (int bound : mBounds) {
            // Boundaries at or beyond either end are skipped. From frames 100 to 900 with
            // boundaries {0, 300, 600, 1000}, the result is {100:200, 300:300, 600:300}.
            if (bound <= startFrame || bound >= endFrame) continue;
            segments.put(from, bound - from);
            from = bound;
        }
        // The last piece runs to the selection end; an empty selection gives an empty map.
        if (endFrame > from) segments.put(from, endFrame - from);
        return segments;
    }

    String adjustStep(boolean up) {
        // Steps of 100 ms: two steps up from 0 read "+200 ms", one down reads "-100 ms", and 0
        // reads "0 ms".
        stepOffset += up ? 100 : -100;
        return (stepOffset > 0 ? "+" : "") + stepOffset + " ms";
    }

    /** Moves the start marker by the step, in milliseconds. */
    void applyValue(int offsetMs) {
        // The step is added in ms and turned back into pixels, so its size does not depend on the
        // zoom.
        mStartPos = mWaveformView.millisecsToPixels(mWaveformView.pixelsToMillisecs(mStartPos) + offsetMs);
        updateSelection();
    }

    // ---- Playback ---------------------------------------------------------------------------

    /** Plays from msec (or, with -1, from the cursor inside the selection, else its start). */
    void startPlayback(int msec) {
        // With no player, the request is kept as mPendingRunnable and nothing plays yet.
        if (mPlayer == null) {
            final int from = msec;
            mPendingRunnable = () -> startPlayback(from);
            return;
        }
        // With A-B repeat on, its range replaces the selection before times are taken.
        if (mRepeatEnabled) {
            mStartPos = mRepeatStartPos;
            mEndPos = mRepeatEndPos;
        }
        mPlayStartMsec = mWaveformView.pixelsToMillisecs(mStartPos);
        // An empty or inverted selection plays to the end of the file.
        mPlayEndMsec = mWaveformView.pixelsToMillisecs(mEndPos > mStartPos ? mEndPos : mMaxPos);
        int from = msec;
        // With -1, a cursor inside [start, end) is the resume point: for a selection from 100 to
        // 400 pixels, a cursor at 250 resumes there, while one at 450 starts from 100.
        if (from < 0) {
            from = mPlaybackPos >= mStartPos && mPlaybackPos < (mEndPos > mStartPos ? mEndPos : mMaxPos)
                    ? mWaveformView.pixelsToMillisecs(mPlaybackPos) : mPlayStartMsec;
        }
        // No offset, so player time and file time are the same.
        mPlayStartOffset = 0;
        mPlayedTimes = 0;
        // The counters and the first segment end are set before the player starts, so the first
        // update already sees them.
        startSegment(from);
        // Audio focus is requested on every start; AudioFocusListener reacts when it is lost.
        mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // The seek uses player time, which is file time minus the offset.
        mPlayer.seekTo(from - mPlayStartOffset);
        if (mSpeed != 1.0f) mPlayer.setSpeed(mSpeed);
        mPlayer.start();
        mIsPlaying = true;
        mPlaybackTask = updateRunnable;
        // Removing first keeps a single update loop, even when playback restarts while it is
        // running.
        mHandler.removeCallbacks(updateRunnable);
        mHandler.post(updateRunnable);
        updateButtons();
    }

    /** Starts playback when stopped, else pauses it. */
    void onPlay(int msec) {
        // Pausing keeps the cursor, so the next play resumes there.
        if (mIsPlaying) handlePause(true);
        else startPlayback(msec);
    }

    void handlePause(boolean keepPosition) {
        // Only a player that is actually playing is paused.
        if (mPlayer != null && mPlayer.isPlaying()) mPlayer.pause();
        // The position is saved, converted from player ms to pixels, only when asked and while
        // playback was on.
        if (mPlayer != null && keepPosition && mIsPlaying) {
            mPlaybackPos = mWaveformView.millisecsToPixels(mPlayer.getCurrentPosition() + mPlayStartOffset);
        }
        mIsPlaying = false;
        mPlaybackTask = null;
        mHandler.removeCallbacks(updateRunnable);
        // A replay waiting out the segment pause is cancelled too, so a paused player does not
        // start again later.
        if (mPlayRunnable != null) mHandler.removeCallbacks(mPlayRunnable);
        mPlayRunnable = null;
        if (mPlayButton != null) updateButtons();
        updateDisplay();
    }

    void resumePending() {
        int time = mPendingTime;
        // The pending time is cleared first, so a second call would play from 0.
        mPendingTime = 0;
        startPlayback(time);
    }

    /** One step of playback: moves the cursor, and at the selection's end repeats or stops. */
    boolean updatePlayback() {
        // Returns false only when there is no player.
        if (mPlayer == null) return false;
        // No re-post here, so the loop ends once playback stops.
        if (!mIsPlaying) return true;
        int now = mPlayer.getCurrentPosition() + mPlayStartOffset;
        // Each voice segment is played mSegmentRepeat times before playback goes on.
        if (mSegmentRepeat > 1 && now >= mSegmentEndMsec) {
            // With mSegmentRepeat 3, the first and second ends replay the segment, and the third
            // moves on to the segment starting at the old end. Values 0 and 1 skip this.
            if (++mSegmentPlayed < mSegmentRepeat) {
                replayFrom(mSegmentStartMsec);
                return true;
            }
            startSegment(mSegmentEndMsec);
        }
        // The selection counts as done when its end time is reached, or when the player stopped by
        // itself after passing the start, for example at the end of the file.
        if (now >= mPlayEndMsec || !mPlayer.isPlaying() && now > mPlayStartMsec) {
            mPlayedTimes++;
            // A-B repeat loops until it is turned off. Otherwise, with mRepeatTimes 3, plays 1 and
            // 2 are replayed and the third stops.
            if (mRepeatEnabled || mPlayedTimes < mRepeatTimes) {
                startSegment(mPlayStartMsec);
                replayFrom(mPlayStartMsec);
                return true;
            }
            // The position is not read from the player, and the cursor is set to the end just
            // below.
            handlePause(false);
            mPlaybackPos = mWaveformView.millisecsToPixels(mPlayEndMsec);
            updateDisplay();
            return true;
        }
        mPlaybackPos = mWaveformView.millisecsToPixels(now);
        int width = mWaveformView.getMeasuredWidth();
        // When the cursor leaves the visible span, the view jumps so the cursor sits at its left
        // edge: offset 0, width 720 and cursor 730 give a goal of 730.
        if (width > 0 && (mPlaybackPos < mOffset || mPlaybackPos > mOffset + width)) mOffsetGoal = mPlaybackPos;
        updateDisplay();
        // This re-post keeps the loop going; each return above leaves it stopped.
        mHandler.postDelayed(updateRunnable, mFrameDelay);
        return true;
    }

    /** Pauses, goes back to msec and plays on from there after the segment pause. */
    private void replayFrom(int msec) {
        // Pause, seek, then start again after mSegmentPause (500 ms by default), which gives a
        // short gap before each replay.
        mPlayer.pause();
        mPlayer.seekTo(msec - mPlayStartOffset);
        mPlaybackPos = mWaveformView.millisecsToPixels(msec);
        // Kept in mPlayRunnable so handlePause can cancel the pending restart.
        mPlayRunnable = () -> {
            mPlayRunnable = null;
            // If playback was paused, or the player released, during the gap, nothing restarts.
            if (mIsPlaying && mPlayer != null) {
                mPlayer.start();
                // The replay paths of updatePlayback return without re-posting, so the loop is
                // resumed here.
                mHandler.post(updateRunnable);
            }
        };
        mHandler.postDelayed(mPlayRunnable, mSegmentPause);
        updateDisplay();
    }

    /** The segment played next runs from msec to the next voice boundary (or the selection's end). */
    private void startSegment(int msec) {
        mSegmentStartMsec = msec;
        mSegmentPlayed = 0;
        // Searching from msec + 1 skips a boundary lying exactly at msec: starting at 2000 with
        // boundaries at 2000 and 5000 ends the segment at 5000.
        int next = findBoundary(msec + 1, 3);
        // A segment never runs past the selection end, and with no later boundary it ends there.
        mSegmentEndMsec = next < 0 ? mPlayEndMsec : Math.min(mPlayEndMsec, boundaryMsec(next));
    }

    void onPlaybackComplete() {
        handlePause(false);
        mPlaybackPos = mWaveformView.millisecsToPixels(mPlayEndMsec);
        updateDisplay();
    }

    /** Moves playback to msec (keeping the selection), and the cursor with it. */
    void seekToMillis(int msec) {
        // The player seeks only while playing. When paused, only the cursor moves, and
        // startPlayback(-1) resumes from it if it lies inside the selection.
        if (mIsPlaying && mPlayer != null) {
            mPlayer.seekTo(msec - mPlayStartOffset);
        }
        setCursorPosition(mWaveformView.millisecsToPixels(msec));
        centerView(mPlaybackPos, false);
    }

    void updatePlayPosition(int msec, boolean center) {
        mPlaybackPos = mWaveformView.millisecsToPixels(msec);
        if (center) centerView(mPlaybackPos, false);
        updateDisplay();
    }

    /** After A-B repeat was set while playing: play the repeat range from its start. */
    void setRepeatState(int msec) {
        // The repeat range becomes the selection and the cursor is cleared before playback
        // restarts at msec.
        mIsPlaying = false;
        mStartPos = mRepeatStartPos;
        mEndPos = mRepeatEndPos;
        mPlaybackPos = -1;
        startPlayback(msec);
    }

    // ---- Speed and volume -------------------------------------------------------------------

    String formatSpeed(float speed) {
        // One decimal, in the default locale, so some locales show "x1,5".
        return String.format("x%.1f", speed);
    }

    void updateSpeedLabel(String text) {
        speedButton.setText(text);
    }

    int speedToPercent(float speed) {
        // 1.2 gives 120.
        return Math.round(speed * 100);
    }

    void showSpeed(int percent) {
        updateSpeedLabel(percent + "%");
    }

    /** Sets the speed to speed10 / 10 and shows it in the seek bar and label. */
    static void applySpeed(RingdroidEditActivity activity, int speed10, RadioGroup group) {
        // Tenths become a factor, capped at maxSpeed: 15 gives 1.5.
        activity.mSpeed = Math.min(speed10 / 10.0f, activity.maxSpeed());
        // The player gets the speed at once only while playing; otherwise startPlayback applies
        // mSpeed when it starts.
        if (activity.mPlayer != null && activity.mPlayer.isPlaying()) activity.mPlayer.setSpeed(activity.mSpeed);
        float min = activity.mPlayer == null ? 0.5f : activity.mPlayer.getMinSpeed();
        // The seek bar counts tenths above the minimum: min 0.5 and speed 1.5 give 10.
        if (activity.speedSeekBar != null) activity.speedSeekBar.setProgress(Math.round((activity.mSpeed - min) * 10));
        activity.speedText = activity.formatSpeed(activity.mSpeed);
        activity.updateSpeedLabel(activity.speedText);
        // The radio buttons' ids are their tenths, so checking speed10 selects the matching
        // button.
        if (group != null) group.check(speed10);
    }

    /** Lists, as radio buttons, the speeds chosen in mSpeedSelection (tenths, comma separated). */
    static void refreshSpeedGroup(RingdroidEditActivity activity, RadioGroup group) {
        group.removeAllViews();
        // "5,10,15,20" gives buttons x0.5, x1.0, x1.5 and x2.0, minus any above maxSpeed; with the
        // 1.5 default, x2.0 is left out.
        for (String item : activity.mSpeedSelection.split(",")) {
            if (item.trim().isEmpty()) continue;
            // An entry that is not a number throws NumberFormatException.
            int speed10 = Integer.parseInt(item.trim());
            if (speed10 / 10.0f > activity.maxSpeed()) continue;
            RadioButton button = new RadioButton(activity);
            button.setId(speed10);
            button.setText(activity.formatSpeed(speed10 / 10.0f));
            button.setOnClickListener(new SpeedClickListener(activity, speed10 / 10.0f, group));
            group.addView(button);
        }
    }

    /** The highest speed: the setting's, within the player's own. */
    float maxSpeed() {
        // 2.0 stands for the player's limit until a player exists.
        return Math.min(mSpeedMax, mPlayer == null ? 2.0f : mPlayer.getMaxSpeed());
    }

    private void showSpeedDialog() {
        // Before a player exists, 0.5 is used as the minimum.
        float min = mPlayer == null ? 0.5f : mPlayer.getMinSpeed();
        float max = maxSpeed();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(this);
        label.setText(formatSpeed(mSpeed));
        speedSeekBar = new SeekBar(this);
        // One step per 0.1: min 0.5 and max 1.5 give 10 steps, with 1.0 at step 5.
        speedSeekBar.setMax(Math.round((max - min) * 10));
        speedSeekBar.setProgress(Math.round((mSpeed - min) * 10));
        speedSeekBar.setOnSeekBarChangeListener(new SpeedSeekBarListener(this, min, label));
        RadioGroup group = new RadioGroup(this);
        refreshSpeedGroup(this, group);
        group.setOnCheckedChangeListener(new SpeedRadioListener(this, speedSeekBar, min));
        LinearLayout choices = new LinearLayout(this);
        // Presets above the maximum get no checkbox.
        for (float speed : SPEEDS) {
            if (speed > max) continue;
            CheckBox box = new CheckBox(this);
            // Checkbox ids are tenths too, so PlaySpeedSaver can rebuild mSpeedSelection from
            // them.
            box.setId(Math.round(speed * 10));
            box.setText(formatSpeed(speed));
            box.setChecked(Arrays.asList(mSpeedSelection.split(",")).contains(String.valueOf(Math.round(speed * 10))));
            choices.addView(box);
        }
        layout.addView(label);
        layout.addView(speedSeekBar);
        layout.addView(group);
        layout.addView(choices);
        new AlertDialog.Builder(this).setTitle(R.string.menu_speed).setView(layout)
                .setPositiveButton(R.string.alert_confirm_button, new PlaySpeedSaver(this, choices, group))
                .setNeutralButton(R.string.reset_speed, new ResetSpeedListener(this))
                .show();
    }

    private void showVolumeDialog() {
        SeekBar volume = new SeekBar(this);
        volume.setMax(100);
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume as a percentage of the stream's maximum: 7 of 15 gives 46, and a maximum of 0
        // gives 0.
        volume.setProgress(max == 0 ? 0 : mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max);
        volume.setOnSeekBarChangeListener(new VolumeSeekBarListener(this));
        // OK posts a VolumeRunnable with the stream's volume at the moment it is pressed.
        new AlertDialog.Builder(this).setTitle(R.string.menu_volume).setView(volume)
                .setPositiveButton(R.string.alert_confirm_button, (dialog, which) -> mHandler.post(new VolumeRunnable(this,
                        mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC))))
                .show();
    }

    void SaveVolumeOnly(int volume) {
        // Stored in this activity's own preferences under "volume".
        getPreferences(Context.MODE_PRIVATE).edit().putInt("volume", volume).apply();
    }

    void showVolume(int volume) {
        Toast.makeText(this, getString(R.string.volume_level, volume), Toast.LENGTH_SHORT).show();
    }

    /** With the volume keys set to control playback, presses are counted and then acted on. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean volumeKey = keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
        String type = PreferenceManager.getDefaultSharedPreferences(this).getString("preference_volume_media_control_type", "0");
        // With type "1", the keys control playback: each press is counted and a VolumeKeyRunnable
        // is posted 400 ms later to act on the count and the last key.
        if (volumeKey && "1".equals(type)) {
            mVolumeKeyState = 1;
            mVolumeKeyCode = keyCode;
            mVolumeKeyCount++;
            mHandler.removeCallbacksAndMessages(VolumeKeyRunnable.class);
            mHandler.postDelayed(new VolumeKeyRunnable(this), 400);
            // Returning true keeps the system from changing the volume.
            return true;
        }
        // Space toggles play and pause, resuming from the cursor.
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            onPlay(-1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // ---- Markers and waveform touches --------------------------------------------------------

    public void onDown(MotionEvent e) {
        mTouchDragging = false;
    }

    public void onMarkerSelected(MarkerView marker) {
        this.marker = marker;
        mTouchDragging = false;
        // Remembers where the picked marker started.
        mTouchStartPos = marker == mStartMarker ? mStartPos : mEndPos;
    }

    public void onMarkerMove(MarkerView marker, float x) {
        int[] location = new int[2];
        mWaveformView.getLocationOnScreen(location);
        // Screen x becomes waveform x plus the offset: a waveform at screen x 40, a touch at 340
        // and offset 1000 give 1300.
        onMarkerSetPosition(marker, (int) (x - location[0]) + mOffset);
    }

    public void onMarkerSetPosition(MarkerView marker, int pos) {
        // Moved by hand: the next "Next" searches from the new start.
        mBoundaryIndex = -1;
        if (marker == mStartMarker) mStartPos = pos;
        else mEndPos = pos;
        // updateSelection swaps the ends if this move crossed the other marker.
        updateSelection();
    }

    public void onMarkerRelease(MarkerView marker) {
        updateSelection();
        // Playback restarts so it follows the new range, resuming from the cursor when it lies
        // inside it.
        if (mIsPlaying) startPlayback(-1);
    }

    public void onMarkerDrag(MarkerView marker, float dx) {
        onMarkerSetPosition(marker, (marker == mStartMarker ? mStartPos : mEndPos) + (int) dx);
    }

    public void onMarkerJump(MarkerView marker, int pos) {
        onMarkerSetPosition(marker, pos);
        // The jumped-to position is centred in the view.
        centerView(pos, true);
    }

    public void onMarkerFocus(MarkerView marker) {
        // The previously focused marker is kept in prevMarker.
        prevMarker = this.marker;
        this.marker = marker;
        mMarkerFocused = true;
    }

    public void onMarkerDone() {
        mMarkerFocused = false;
    }

    public void onMarkerStop() {
        updateSelection();
    }

    public void onDragStart(float x) {
        mTouchDragging = false;
        // Start of a waveform drag: the touch x and the offset at that moment are kept.
        mTouchStartPos = (int) x;
        mTouchInitialOffset = mOffset;
    }

    public boolean onScroll(float x, float dx, float dy) {
        mTouchDragging = true;
        // Drags move the view by dx; a positive dx scrolls towards later times.
        setOffsetGoal(mOffset + (int) dx);
        return true;
    }

    public void onDragEnd(float x) {
        // The release position in waveform pixels, used by onSeekRequest.
        mTouchPos = mOffset + (int) x;
    }

    public void onFling(float velocityX) {
        // The sign is flipped, so a fling to the left (negative velocity) scrolls towards later
        // times.
        flingBy((int) -velocityX);
    }

    public void onZoom(float scale) {
        // A 5% dead zone: a scale of 1.03 does nothing, and each call zooms by at most one step.
        if (scale > 1.05f) new ZoomInClickListener(this).onClick(null);
        else if (scale < 0.95f) new ZoomOutClickListener(this).onClick(null);
    }

    public void onLongPress(MotionEvent e) {
        // A long press moves the start to the pressed pixel and drops the boundary selection.
        mBoundaryIndex = -1;
        mStartPos = mOffset + (int) e.getX();
        updateSelection();
    }

    /** A tap on the waveform moves the cursor (and playback) there. */
    public void onSeekRequest(boolean absolute) {
        // A drag is not a tap, so it never seeks.
        if (mTouchDragging) return;
        int msec = mWaveformView.pixelsToMillisecs(mTouchPos);
        // The player seeks only while playing; the cursor moves either way.
        if (mIsPlaying && mPlayer != null) mPlayer.seekTo(msec - mPlayStartOffset);
        setCursorPosition(mTouchPos);
    }

    // ---- Subtitles --------------------------------------------------------------------------

    /** A subtitle or transcript file beside the media file, with the same name, is loaded. */
    private void findSubtitleFile() {
        // The media path without its extension: "/x/talk.mp4" gives "/x/talk".
        String base = mFile.getPath().substring(0, mFile.getPath().length() - mExtension.length());
        // The first existing file in this order wins, so "talk.srt" beats "talk.txt".
        for (String ext : new String[] {"srt", "smi", "ass", "lrc", "stl", "scc", "ted", "txt", "html", "htm"}) {
            File candidate = new File(base + "." + ext);
            if (candidate.exists()) {
                mSubtitleFile = candidate;
                new SubtitleLoadTask(this).execute();
                return;
            }
        }
        // With no subtitle file, the view is set up empty.
        setupSubtitleView(mViewMode, false);
    }

    /** Shows the current track: its captions in the list, or a transcript in the memo box. */
    void setupSubtitleView(int mode, boolean hasTranscript) {
        // mSubtitle follows mSubtitleIndex when it points into the loaded tracks; otherwise the
        // current mSubtitle is kept.
        if (mSubtitles != null && mSubtitleIndex >= 0 && mSubtitleIndex < mSubtitles.length) {
            mSubtitle = mSubtitles[mSubtitleIndex];
        }
        mSubtitleType = mSubtitle != null && mSubtitle.transcript ? 2 : mSubtitle != null ? 1 : 0;
        if (mSubtitleType == 2) {
            Caption transcript = mSubtitle.getCaption(0);
            mSubtitleEdit.setText(transcript == null ? "" : transcript.content);
            // Loading a transcript is not counted as an edit.
            changeCount = 0;
        }
        // Only timed captions go into the list; a transcript or no track gives an empty map.
        TreeMap data = mSubtitle != null && mSubtitleType == 1 ? mSubtitle.captions : new TreeMap();
        mCaptionAdapter = new CaptionAdapter(this, data);
        mCaptionAdapter.setTextSize(mSubtitleTextSize);
        mListView.setAdapter(mCaptionAdapter);
        // The TreeMap's keys are caption start times in ascending order, so the navigation arrays
        // follow playback order.
        Integer[] keys = (Integer[]) data.keySet().toArray(new Integer[0]);
        Caption[] captions = new Caption[keys.length];
        for (int i = 0; i < keys.length; i++) captions[i] = (Caption) data.get(keys[i]);
        findViewById(R.id.caption_next).setOnClickListener(new CaptionNavClickListener(this, mListView, keys, captions));
        // The caption runnables follow playback while a track is shown.
        mHandler.removeCallbacks(captionSync);
        mHandler.removeCallbacks(captionScroll);
        if (mSubtitle != null) {
            mHandler.post(captionSync);
            mHandler.post(captionScroll);
        }
        findViewById(R.id.caption_prev).setOnClickListener(new CaptionPrevClickListener(this, mListView, keys, captions));
    }

    void setViewMode(int mode) {
        mViewMode = mode;
        // The panel is hidden only when there is no track and the mode is not 0.
        mSubtitlePanel.setVisibility(mSubtitleType == 0 && mode != 0 ? View.GONE : View.VISIBLE);
        // The caption list is shown only for timed captions.
        mListView.setVisibility(mSubtitleType == 1 ? View.VISIBLE : View.GONE);
    }

    void showCaption(Caption caption) {
        mSubtitleText.setText(caption.content);
        mWaveformView.setCaption(caption);
    }

    void setTextSize(float size) {
        mSubtitleTextSize = size;
        mSubtitleText.setTextSize(size);
        if (mCaptionAdapter != null) mCaptionAdapter.setTextSize(size);
    }

    /** Adds a caption to the track (as the track's own caption type) and shows it. */
    void addCaption(SubtitleTrack track, Caption caption, boolean select) {
        // Without a track, a new empty track is made and replaces the loaded ones.
        if (track == null) {
            initTranscript(null);
            track = mSubtitle;
        }
        // A copy is stored, so later changes to the caller's caption object do not reach the
        // track.
        Caption added = new Caption();
        added.start = caption.start;
        added.end = caption.end;
        added.content = caption.content;
        // Keyed by start ms, so a caption with the same start replaces the old one.
        track.captions.put(added.start.toMillis(), added);
        // Adding a timed caption turns a transcript track into a caption track.
        track.transcript = false;
        // The change is counted as unsaved.
        changeCount++;
        setupSubtitleView(mViewMode, false);
        setViewMode(mViewMode);
        if (select) {
            // The list is rebuilt above, so the position is looked up afresh in the new adapter.
            int position = mCaptionAdapter.indexOfKey(added.start.toMillis());
            mListView.setItemChecked(position, true);
            selectedCaption = added;
        }
    }

    /** Starts a transcript track (no timings) with the text, or an empty subtitle track. */
    void initTranscript(String text) {
        SubtitleTrack track = new SubtitleTrack();
        track.fileName = mFile.getName();
        // With null text, the track is an empty caption track rather than a transcript.
        if (text != null) {
            Caption caption = new Caption();
            caption.start = new Time(0);
            caption.end = new Time(0);
            caption.content = text;
            track.captions.put(0, caption);
            track.transcript = true;
        }
        // The new track replaces every loaded track.
        mSubtitles = new SubtitleTrack[] {track};
        mSubtitleIndex = 0;
        mSubtitle = track;
    }

    void updateCaption(Caption caption, boolean editable) {
        // The memo is rewritten only when its text differs, which avoids resetting its text and
        // cursor for nothing.
        if (mSubtitleType == 2 && editable && !caption.content.equals(mSubtitleEdit.getText().toString())) {
            mSubtitleEdit.setText(caption.content);
        }
        if (mCaptionAdapter != null) mCaptionAdapter.notifyDataSetChanged();
    }

    void clearCaptions() {
        if (mSubtitle == null) return;
        mSubtitle.captions.clear();
        if (mCaptionAdapter != null) mCaptionAdapter.setData(mSubtitle.captions);
    }

    void setCaptionSelected(boolean selected) {
        // Edit stays enabled whenever a track exists, whatever the selection.
        findViewById(R.id.caption_edit).setEnabled(selected || mSubtitle != null);
    }

    /** Edits the checked caption (or the transcript) in a dialog. */
    void editSubtitle() {
        if (mSubtitle == null) return;
        // The Edit control puts the loaded subtitles into editing, where Add adds to them.
        editing = true;
        // The checked row in the caption list, or INVALID_POSITION when there is none.
        int position = mListView.getCheckedItemPosition();
        Caption caption;
        // A transcript always edits its single caption.
        if (mSubtitleType == 2) {
            caption = mSubtitle.getCaption(0);
        } else if (position != AdapterView.INVALID_POSITION && mCaptionAdapter != null && position < mCaptionAdapter.getCount()) {
            caption = mCaptionAdapter.getItem(position);
        } else {
            // With nothing checked, no dialog opens, though editing is already on.
            return;
        }
        selectedCaption = caption;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText content = new EditText(this);
        content.setText(caption.content);
        CheckBox clearBox = new CheckBox(this);
        clearBox.setText(R.string.clear_captions);
        CheckBox replaceBox = new CheckBox(this);
        replaceBox.setText(R.string.delete_caption);
        CheckBox timeBox = new CheckBox(this);
        timeBox.setText(R.string.set_caption_time);
        clearBox.setOnClickListener(new RadioCheckClickListener(this, replaceBox, timeBox));
        replaceBox.setOnClickListener(new RadioCheckClickListenerAlt(this, clearBox, timeBox));
        timeBox.setOnClickListener(new MutualCheckListener(this, clearBox, replaceBox));
        layout.addView(content);
        layout.addView(clearBox);
        layout.addView(replaceBox);
        layout.addView(timeBox);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(layout)
                .setPositiveButton(R.string.alert_confirm_button,
                        new CaptionEditListener(this, clearBox, replaceBox, caption, content, timeBox, position, playbackHandler))
                .setNegativeButton(R.string.alert_cancel_button, new DialogPositionListener(this, position, playbackHandler))
                .create();
        // Kept until handleDialogButton or onConfirmed clears it.
        pendingDialog = dialog;
        dialog.show();
    }

    void handleDialogButton() {
        pendingDialog = null;
    }

    /** Writes the shown track (captions or transcript) back to its file, as SRT or text. */
    void save() {
        if (mSubtitle == null || mFile == null) return;
        File target = mSubtitleFile;
        // The loaded file is reused only when it is an SRT, or when the track is a transcript. A
        // caption track read from "talk.smi" is written to "talk.srt", and mSubtitleFile then
        // points to that file.
        if (target == null || !(target.getName().toLowerCase().endsWith(".srt") || mSubtitle.transcript)) {
            String base = mFile.getPath().substring(0, mFile.getPath().length() - mExtension.length());
            target = new File(base + (mSubtitle.transcript ? ".txt" : ".srt"));
        }
        // On failure, nothing changes, so the edits still count as unsaved.
        if (writeTrack(mSubtitle, target)) {
            mSubtitleFile = target;
            changeCount = 0;
            pendingSave = false;
            // The toast goes through runOnUiThread, so save may also be called from a worker
            // thread.
            runOnUiThread(() -> Toast.makeText(this, getString(R.string.caption_saved, mSubtitleFile.getName()), Toast.LENGTH_SHORT).show());
        }
    }

    private boolean writeTrack(SubtitleTrack track, File target) {
        // FileWriter uses the platform's default charset and replaces any existing file.
        try (FileWriter out = new FileWriter(target)) {
            if (track.transcript) {
                Caption transcript = track.getCaption(0);
                out.write(transcript == null ? "" : transcript.content);
            } else {
                // SrtWriter's lines are joined with "\n".
                for (String line : new SrtWriter().format(track)) out.write(line + "\n");
            }
            return true;
        } catch (IOException e) {
            // Write errors give false, and the caller decides what to do.
            return false;
        }
    }

    void keepChanges() {
        pendingSave = true;
    }

    void overwriteWith(String name) {
        save();
    }

    void onFileChanged() {
        loadFromFile(mFile.getPath());
    }

    /** Saves the checked tracks under the name, asking the language of each first. */
    void saveMultiple(String filename, boolean overwrite, Integer[] rows, int index, Runnable done) {
        showChainDialog(filename, overwrite, rows, index, done);
    }

    void saveSingle(String filename, Integer[] rows, Runnable done, boolean overwrite) {
        showDialog(filename, rows, done, overwrite);
    }

    /** Asks the language of track rows[index], then of the next, then saves (showDialog). */
    void showChainDialog(String filename, boolean overwrite, Integer[] rows, int index, Runnable done) {
        Spinner languages = new Spinner(this);
        languages.setAdapter(new android.widget.ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                new String[] {"en", "ko", "ja", "zh", "fr", "de", "es"}));
        // The title shows the 1-based track number, rows[index] + 1; the listeners carry the
        // chain's state to the next step.
        new AlertDialog.Builder(this).setTitle(getString(R.string.subtitle_language, rows[index] + 1)).setView(languages)
                .setPositiveButton(R.string.alert_confirm_button,
                        new LanguageChoiceClickListener(this, languages, rows[index], index, rows, filename, overwrite, done))
                .setNeutralButton(R.string.alert_cancel_button,
                        new ChainedDialogClickListener(this, index, rows, filename, overwrite, done))
                .show();
    }

    /** Writes the tracks rows under the name (one file each beyond the first, named by language). */
    void showDialog(String filename, Integer[] rows, Runnable done, boolean overwrite) {
        File dir = mFile.getParentFile();
        for (int i = 0; i < rows.length; i++) {
            if (mSubtitles == null || rows[i] >= mSubtitles.length) continue;
            SubtitleTrack track = mSubtitles[rows[i]];
            // Tracks after the first get their language before the extension: "talk.srt" with "ko"
            // gives "talk.ko.srt", and "talk" gives "talk.ko".
            String name = i == 0 ? filename : filename.replaceFirst("(\\.\\w+)?$", "." + track.language + "$1");
            File target = new File(dir, name);
            // Existing files are skipped unless overwrite is set; tracks out of range are skipped
            // too, and write failures are ignored.
            if (target.exists() && !overwrite) continue;
            writeTrack(track, target);
        }
        // done runs on mHandler after every file has been attempted.
        if (done != null) mHandler.post(done);
    }

    void selectNone() {
        mSubtitleIndex = -1;
        mSubtitle = null;
        setupSubtitleView(mViewMode, false);
        setViewMode(mViewMode);
    }

    void selectDefault() {
        // The first track, or none when nothing is loaded.
        mSubtitleIndex = mSubtitles == null || mSubtitles.length == 0 ? -1 : 0;
        mSubtitle = mSubtitleIndex < 0 ? null : mSubtitles[0];
        setupSubtitleView(mViewMode, mSubtitle != null && mSubtitle.transcript);
        setViewMode(mViewMode);
    }

    private void showTrackDialog() {
        List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
        String[] fixed = {getString(R.string.subtitle_none), getString(R.string.subtitle_default)};
        for (int i = 0; i < fixed.length; i++) {
            HashMap<String, Object> row = new HashMap<String, Object>();
            row.put("index", i);
            row.put("name", fixed[i]);
            row.put("lang", "");
            rows.add(row);
        }
        for (int i = 0; mSubtitles != null && i < mSubtitles.length; i++) {
            HashMap<String, Object> row = new HashMap<String, Object>();
            // Rows 0 and 1 are "none" and "default", so track i is at index i + 2.
            row.put("index", i + 2);
            row.put("name", mSubtitles[i].fileName + " " + mSubtitles[i].language);
            row.put("lang", mSubtitles[i].language);
            rows.add(row);
        }
        ListView list = new ListView(this);
        list.setAdapter(new IconAdapter(this, this, rows, R.layout.dir_files_row,
                new String[] {"name"}, new int[] {R.id.row_name}));
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.menu_subtitles).setView(list).create();
        list.setOnItemClickListener(new EditMenuItemClickListener(this, dialog));
        dialog.show();
    }

    private void showSaveSubtitlesDialog() {
        if (mSubtitles == null) return;
        List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < mSubtitles.length; i++) {
            HashMap<String, Object> row = new HashMap<String, Object>();
            row.put("index", i);
            row.put("name", mSubtitles[i].fileName + " " + mSubtitles[i].language);
            rows.add(row);
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText name = new EditText(this);
        // The suggested name is the media's title with ".srt".
        name.setText(titleFromFileName(mFile.getName()) + ".srt");
        CheckBox overwrite = new CheckBox(this);
        overwrite.setText(R.string.overwrite);
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new SubtitleRowAdapter(this, this, rows, R.layout.dir_files_row,
                new String[] {"name"}, new int[] {R.id.row_name}));
        list.setOnItemClickListener(new SubtitleExtensionToggleListener(this, name));
        // The current track is checked, or the first one when none is shown.
        list.setItemChecked(Math.max(0, mSubtitleIndex), true);
        layout.addView(name);
        layout.addView(overwrite);
        layout.addView(list);
        new AlertDialog.Builder(this).setTitle(R.string.menu_save_subtitles).setView(layout)
                .setPositiveButton(R.string.alert_confirm_button, new SubtitleSaveListener(this, overwrite, list, name, null))
                .setNegativeButton(R.string.alert_cancel_button, new NoOpDialogListener(this))
                .show();
    }

    /** Looks the word up in the dictionary screen, with the sentence it came from. */
    void lookupText(String word, String text) {
        startActivity(new Intent(this, DictionaryActivity.class)
                .putExtra("requested_query_key", word)
                .putExtra("requested_example_key", text));
    }

    void openLink(String url, String title) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // ---- Files of the playlist ----------------------------------------------------------------

    /** Runs the action once the file in hand is loaded (at once when none is loading). */
    void runWhenReady(Runnable action) {
        if (action == null) return;
        // Polls every 100 ms while a load is running; null actions are ignored.
        if (mIsLoading) mHandler.postDelayed(() -> runWhenReady(action), 100);
        else mHandler.post(action);
    }

    String getPlaylistContent() {
        StringBuilder content = new StringBuilder("[playlist]\n");
        for (int i = 0; i < mFiles.size(); i++) {
            // PLS form, which readPlaylist reads back: two files give File1, Title1, File2,
            // Title2.
            content.append("File").append(i + 1).append('=').append(mFiles.get(i).getAbsolutePath()).append('\n');
            content.append("Title").append(i + 1).append('=').append(titleFromFileName(mFiles.get(i).getName())).append('\n');
        }
        // The count is the number of entries.
        content.append("NumberOfEntries=").append(mFiles.size()).append("\nVersion=2\n");
        return content.toString();
    }

    private void showFilesDialog() {
        // Kept in mFileListView so PrevFileClickListener can move the check.
        mFileListView = new ListView(this);
        mFileListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        playlistAdapter = new PlaylistAdapter(this, this, R.layout.playlist_row, R.id.row_name, mFiles);
        mFileListView.setAdapter(playlistAdapter);
        // The shown file starts checked.
        mFileListView.setItemChecked(mFileIndex, true);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.menu_files).setView(mFileListView)
                .setNegativeButton(R.string.close, new NoOpEditDialogListener(this)).create();
        mFileListView.setOnItemClickListener(new FileItemClickListener(this, dialog));
        dialog.show();
    }

    private void showSavePlaylistDialog() {
        EditText name = new EditText(this);
        name.setText("playlist.pls");
        new AlertDialog.Builder(this).setTitle(R.string.menu_save_playlist).setView(name)
                .setPositiveButton(R.string.alert_confirm_button, new SavePlaylistClickListener(this, name))
                .setNegativeButton(R.string.alert_cancel_button, new NoOpEditDialogListener2(this))
                .show();
    }

    void selectListItem(AdapterView parent, View view, int position) {
        // The index is set before loading, so loadFromFile sees the entry as shown and keeps the
        // list.
        mFileIndex = position;
        loadFromFile(((File) parent.getItemAtPosition(position)).getPath());
    }

    // ---- Saving the selection ----------------------------------------------------------------

    /** Asks the name, type and options of the sound to save from the selection. */
    private void showSaveDialog() {
        Message response = Message.obtain(new StatusHandler(this));
        // obj is 2 when the sound file can be cut directly, otherwise 1; arg2 is 1 when voice
        // segments exist.
        response.obj = mSoundFile != null && mSoundFile.supportsDirectCut() ? 2 : 1;
        response.arg2 = mBounds.length > 1 ? 1 : 0;
        new FileSaveDialog(this, mFilename, true, response).show();
    }

    /**
     * Saves the selection as title (FileSaveDialog's answer: mStatusValue the type, mStatusExtra
     * the encoding, split for one file per voice segment). An empty name is refused.
     */
    void setDraw(CharSequence title, boolean bookmark, boolean split) {
        String name = title.toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.no_filename, Toast.LENGTH_SHORT).show();
            return;
        }
        // A direct cut (mode 1) is used only when the format allows it and encoding 0 was chosen;
        // otherwise the selection is written as WAV.
        cutMode = mSoundFile.supportsDirectCut() && mStatusExtra == 0 ? 1 : 0;
        // "clip" from an ".MP3" source cut directly becomes "clip.mp3"; any other case becomes
        // "clip.wav".
        String extension = cutMode > 0 ? mExtension.toLowerCase() : ".wav";
        // With a picked document tree, the file is first written to the app's own folder.
        File dir = treeUri == null ? mFile.getParentFile() : getExternalFilesDir(null);
        File destFile = new File(dir, name + extension);
        // Written under a ".part" name, such as "clip.part.mp3", and listed for cleanUp.
        File outFile = new File(dir, name + ".part" + extension);
        tempFiles.add(outFile);
        int startFrame = mWaveformView.pixelsToFrames(mStartPos);
        int endFrame = mWaveformView.pixelsToFrames(mEndPos > mStartPos ? mEndPos : mMaxPos);
        // The length goes frames → pixels → ms, matching what the waveform shows.
        int duration = mWaveformView.pixelsToMillisecs(mWaveformView.framesToPixels(endFrame - startFrame));
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        mProgressDialog.show();
        // SaveFileThread does the writing off the main thread, with the frame range and both
        // names.
        new SaveFileThread(this, duration, split, outFile, split, startFrame, endFrame, title, name, destFile, extension).start();
    }

    /** The new sound is added to MediaStore with its type; a ringtone can then be used at once. */
    void handleSaveResult(CharSequence title, String outputName, File file, int duration) {
        String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase();
        // Only "wav" and "flac" get their own types; every other extension is labelled audio/mpeg.
        String mimeType = "wav".equals(extension) ? "audio/wav" : "flac".equals(extension) ? "audio/flac" : "audio/mpeg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, title.toString());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.Media.ARTIST, Objects.toString(mMetadata.artist, ""));
        values.put(MediaStore.Audio.Media.ALBUM, Objects.toString(mMetadata.album, ""));
        values.put(MediaStore.Audio.Media.DURATION, duration);
        // mStatusValue 0 to 3 sets exactly one of the music, alarm, notification or ringtone
        // flags.
        values.put(MediaStore.Audio.Media.IS_MUSIC, mStatusValue == 0);
        values.put(MediaStore.Audio.Media.IS_ALARM, mStatusValue == 1);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, mStatusValue == 2);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, mStatusValue == 3);
        // insert may return null, and the follow-up dialogs below then do not appear.
        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        // This count feeds the stats prompt in onBackPressed.
        prefs.edit().putInt("success_count", prefs.getInt("success_count", 0) + 1).apply();
        new AddUrlThread(this).start();
        Toast.makeText(this, R.string.alert_title_success, Toast.LENGTH_SHORT).show();
        // Ringtones get the after-save dialog, notifications a confirm dialog; music and alarms
        // end with the toast.
        if (mStatusValue == 3 && uri != null) {
            new AfterSaveActionDialog(this, Message.obtain(new RingtoneActionHandler(this, uri))).show();
        } else if (mStatusValue == 2 && uri != null) {
            new AlertDialog.Builder(this).setTitle(R.string.alert_title_success)
                    .setMessage(R.string.type_notification)
                    .setPositiveButton(R.string.alert_confirm_button, new SetRingtoneListener(this, uri))
                    .setNegativeButton(R.string.alert_cancel_button, new NoOpClickListener2(this))
                    .show();
        }
    }

    void chooseContact(Uri uri) {
        startActivityForResult(new Intent(Intent.ACTION_EDIT, uri, this, ChooseContactActivity.class), REQUEST_CONTACT);
    }

    /** Copies the file into the document and deletes nothing. */
    void copyToDocument(File file, Uri document) throws IOException {
        try (InputStream in = new FileInputStream(file); OutputStream out = getContentResolver().openOutputStream(document)) {
            // 64 KiB at a time. The loop ends when read returns -1 at the end, and
            // try-with-resources closes both streams even on error.
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
        }
    }

    /**
     * Copies the saved file into the document tree the user picked (as dest's name), or, without
     * one, asks for it. Returns -1 when it failed or waits for the user.
     */
    int copyToUri(File file, File dest, String mimeType, ProgressRunnable after, int requestCode) {
        // Without a tree, the file is remembered and the user is asked to pick one on the main
        // thread; -1 here means waiting, not failure.
        if (treeUri == null) {
            pendingFile = file;
            runOnUiThread(() -> startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), requestCode));
            return -1;
        }
        // The document gets dest's name in the picked tree.
        DocumentFile created = DocumentFile.fromTreeUri(this, treeUri).createFile(mimeType, dest.getName());
        // A file that could not be created gives -1, and the local copy is kept.
        if (created == null) return -1;
        try {
            copyToDocument(file, created.getUri());
            // The local copy is deleted only after a complete copy.
            file.delete();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and empty results are ignored.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == REQUEST_TREE && data.getData() != null) {
            // The tree is used for later saves during this activity's life.
            treeUri = data.getData();
        } else if (requestCode == REQUEST_RECENT && data.getData() != null) {
            // The picked recent file comes back as a URI whose path is opened directly.
            loadFromFile(data.getData().getPath());
        }
    }

    // ---- Menu ---------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // These ids are the cases in onOptionsItemSelected.
        menu.add(0, 1, 0, R.string.menu_save);
        menu.add(0, 2, 0, R.string.menu_speed);
        menu.add(0, 3, 0, R.string.menu_volume);
        menu.add(0, 4, 0, R.string.menu_textsize);
        menu.add(0, 5, 0, R.string.menu_subtitles);
        menu.add(0, 6, 0, R.string.menu_save_subtitles);
        menu.add(0, 7, 0, R.string.menu_files);
        menu.add(0, 8, 0, R.string.menu_save_playlist);
        menu.add(0, 9, 0, R.string.menu_recent);
        menu.add(0, 10, 0, R.string.menu_dictionary);
        menu.add(0, 11, 0, R.string.menu_settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each id opens its dialog or screen; unknown ids go to the superclass.
        switch (item.getItemId()) {
            case 1: showSaveDialog(); return true;
            case 2: showSpeedDialog(); return true;
            case 3: showVolumeDialog(); return true;
            case 4: showTextSizeDialog(); return true;
            case 5: showTrackDialog(); return true;
            case 6: showSaveSubtitlesDialog(); return true;
            case 7: showFilesDialog(); return true;
            case 8: showSavePlaylistDialog(); return true;
            case 9: startActivityForResult(new Intent(this, RecentFilesActivity.class), REQUEST_RECENT); return true;
            case 10: startActivity(new Intent(this, DictionaryActivity.class)); return true;
            case 11: startActivity(new Intent(this, RingdroidSettings.class)); return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    void onActionClicked() {
        openOptionsMenu();
    }

    private void showTextSizeDialog() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(this);
        label.setText(mSubtitleTextSize + "sp");
        SeekBar size = new SeekBar(this);
        size.setMax(250);
        // The bar runs from 15.0 to 40.0 sp in 0.1 steps, so 18 sp is step 30; sizes below 15 give
        // a negative step.
        size.setProgress((int) ((mSubtitleTextSize - 15.0f) * 10));
        size.setOnSeekBarChangeListener(new TextSizeSeekListener(this, label));
        RadioGroup factors = new RadioGroup(this);
        int[] ids = {R.id.textsize_0_9x, R.id.textsize_1_2x, R.id.textsize_1_4x};
        String[] names = {"0.9x", "1.2x", "1.4x"};
        for (int i = 0; i < ids.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setId(ids[i]);
            button.setText(names[i]);
            factors.addView(button);
        }
        // The listener gets the size when the dialog opened, so the factors scale that size.
        factors.setOnCheckedChangeListener(new TextSizeRadioListener(this, mSubtitleTextSize, size));
        layout.addView(label);
        layout.addView(size);
        layout.addView(factors);
        new AlertDialog.Builder(this).setTitle(R.string.menu_textsize).setView(layout)
                .setPositiveButton(R.string.alert_confirm_button,
                        new SubtitleSizeSaveListener(this, getPreferences(Context.MODE_PRIVATE)))
                .setNeutralButton("18sp", new TextSizeClickListener(this, 18.0f))
                .show();
    }

    void applyUncheckedOption() {
        // Stores that the confirm prompt should not be asked again.
        getPreferences(Context.MODE_PRIVATE).edit().putBoolean("confirm_again", false).apply();
    }

    void onConfirmed() {
        pendingDialog = null;
    }
}
