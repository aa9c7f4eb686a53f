package org.dorrolin.ringdroidclone;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * The editor: it opens the media file of the Intent that starts it.
 */
public class RingdroidEditActivity extends Activity {
    String mFilename;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Uri uri = getIntent().getData();
        mFilename = uri == null ? "" : uri.getPath();
        setTitle(new File(mFilename).getName());
    }
}
