/*
 * Reports a load IOException through the activity's onError with a message offering a reload using
 * Sonic.
 */
package org.dorrolin.ringdroidclone;

import java.io.IOException;

class ReloadErrorRunnable implements Runnable {
    final PlayerLoadTask outer;
    final IOException error;

    ReloadErrorRunnable(PlayerLoadTask outer, IOException error) {
        this.outer = outer;
        this.error = error;
    }

    @Override
    public void run() {
        // Passing this lets the action reach the load task's activity when the user accepts.
        Runnable runnable = new EnableSonicPrefsRunnable(this);
        outer.activity.onError(error,
                outer.activity.getResources().getText(R.string.unsupported_type_reload_again_with_sonic),runnable);

    }
}
