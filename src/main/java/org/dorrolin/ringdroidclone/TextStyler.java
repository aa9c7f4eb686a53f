/*
 * Callback that styles a TextView for the item at a given data position.
 */
package org.dorrolin.ringdroidclone;

import android.widget.TextView;

public interface TextStyler {
    void apply(TextView view, int dataPosition);
}
