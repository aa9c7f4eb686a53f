/*
 * Click listener whose onClick does nothing, so clicks on any view it is attached to have no
 * effect.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class HelpActivityNoOpClickListener implements
        View.OnClickListener {
    final HelpActivity helpActivity;
    HelpActivityNoOpClickListener(HelpActivity helpActivity) {
        this.helpActivity = helpActivity;
    }
    public void onClick(View view) { }
}
