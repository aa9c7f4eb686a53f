/*
 * Stand-in for the analytics library's tracker (c.b.a.a.a.n), which no registry serves.
 * It sends nothing: each event it is given is written to the log.
 */
package c.b.a.a.a;

import android.util.Log;

import java.util.Map;

public class n {
    /** Sends (here: logs) one event built by h or a screen view. */
    public void c(Map<String, String> event) {
        Log.i("Analytics", "event: " + event);
    }
}
