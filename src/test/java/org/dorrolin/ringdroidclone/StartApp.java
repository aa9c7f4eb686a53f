/*
 * start builds the launcher activity and waits through FakeMediaStore.waitFor until its list has
 * loaded. It then drains the activities the launcher asked to start. When one of them is the
 * editor, that editor is built on its own intent and awaited until its player is ready. Either
 * way, show lays the chosen screen out and draws it, and collectTexts walks its view tree for the
 * texts.
 */
package org.dorrolin.ringdroidclone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * Starts the app on Robolectric as its host, not a test: the README's start command runs it.
 * It launches the manifest's launcher activity (with -Dstart.path=FILE_OR_FOLDER as the Intent's
 * file URI, the folder's media given to the MediaStore stand-in FakeMediaStore; a file opens in the
 * editor that the launcher starts), then writes target/start/screen.png and the visible texts (also
 * to standard output).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // When the start.path property is absent or empty, the launcher opens with no data and
        // FakeMediaStore is neither installed nor filled.
        String path = System.getProperty("start.path", "");
        if (path.length() > 0) {
            intent.setData(Uri.fromFile(new File(path)));
            FakeMediaStore.install();
            // A folder is scanned as given, while a file has its parent folder scanned; for
            // example, /music/a.mp3 scans /music.
            File folder = new File(path).isDirectory() ? new File(path) : new File(path).getParentFile();
            FakeMediaStore.scan(folder);
        }
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // The condition holds when the activity has no list at all, or when its list has more than
        // one row; a list of zero or one rows keeps it false.
        FakeMediaStore.waitFor(() -> activity.getWindow().getDecorView().findViewById(android.R.id.list) == null
                || ((android.widget.ListView) activity.findViewById(android.R.id.list)).getCount() > 1);
        Intent editor = null;
        // Drains every queued start request. If several editor intents were queued, the last one
        // is kept.
        for (Intent next; (next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(RingdroidEditActivity.class.getName())) editor = next;
        }
        if (editor != null) {
            // A file given: the launcher has started the editor on it.
            EditorTest.providePlayer(new File(editor.getData().getPath()));
            RingdroidEditActivity edit = Robolectric.buildActivity(RingdroidEditActivity.class, editor).setup().get();
            // The capture waits until the editor has a player and mIsLoading is false, so it is
            // taken after loading ends.
            FakeMediaStore.waitFor(() -> edit.mPlayer != null && !edit.mIsLoading);
            show(edit);
            return;
        }
        show(activity);
    }

    static void show(Activity activity) throws Exception {
        File dir = new File("target/start");
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out by hand at exactly 480 by 800 gives every view a size before
        // drawing; without this step the views can have zero size and draw nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first line names the activity that was captured, for example RingdroidEditActivity
        // when a file was given.
        StringBuilder texts = new StringBuilder(activity.getClass().getSimpleName() + "\n");
        collectTexts(root, texts);
        try (PrintWriter writer = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
            writer.print(texts);
        }
        System.out.println(texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // The early return skips a hidden view's whole subtree. Texts come out in depth-first
        // order of the view tree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
