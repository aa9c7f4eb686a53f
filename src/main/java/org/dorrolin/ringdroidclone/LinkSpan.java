/*
 * Clickable text span that keeps the look of the surrounding text and, when tapped, asks the edit
 * activity to open its stored URL with its title.
 */
package org.dorrolin.ringdroidclone;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class LinkSpan extends ClickableSpan {
    final String url;
    final String title;
    final RingdroidEditActivity editActivity;
    LinkSpan(RingdroidEditActivity editActivity, String url, String title) {
        super();
        this.editActivity = editActivity;
        this.url = url;
        this.title = title;
    }
    /**
     * The empty body replaces ClickableSpan's default drawing, which underlines the text and
     * applies the link colour.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        // Leave the text without link styling
    }
    @Override
    public void onClick(View widget) {
        editActivity.openLink(url, title);
    }
}
