/*
 * Stand-in for the analytics library's entry point (c.b.a.a.a.g), which no registry serves.
 * It sends nothing: activity starts and stops are only written to the log.
 */
package c.b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class g {
    private static g instance;

    public static synchronized g getInstance(Context context) {
        if (instance == null) instance = new g();
        return instance;
    }

    /** An activity started. */
    public void e(Activity activity) {
        Log.i("Analytics", "activity start: " + activity.getClass().getSimpleName());
    }

    /** An activity stopped. */
    public void f(Activity activity) {
        Log.i("Analytics", "activity stop: " + activity.getClass().getSimpleName());
    }
}
