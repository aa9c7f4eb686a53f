package org.dorrolin.ringdroidclone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import org.dorrolin.ringdroidclone.soundfile.SoundFileTest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** The editor as the launcher starts it: a file URI in an EDIT Intent. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    static RingdroidEditActivity open(File file) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        RingdroidPlayerService service = Robolectric.buildService(RingdroidPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RingdroidPlayerService.class), service.onBind(null));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.fromFile(file), app, RingdroidEditActivity.class);
        RingdroidEditActivity activity = Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
        FakeMediaStore.waitFor(() -> activity.mPlayer != null && activity.mWaveformView.isInitialized());
        return activity;
    }

    @Test
    public void opensAWavAndShowsItsWaveform() throws Exception {
        File wav = SoundFileTest.makeWav(temp.getRoot());
        RingdroidEditActivity activity = open(wav);
        assertTrue(activity.mWaveformView.isInitialized());
        assertEquals(44, activity.mSoundFile.getNumFrames());
        assertEquals(activity.mWaveformView.framesToPixels(44), activity.mMaxPos);
    }
}
