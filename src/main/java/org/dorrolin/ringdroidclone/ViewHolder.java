/*
 * Holds the four text views of one list row.
 */
package org.dorrolin.ringdroidclone;

import android.widget.TextView;

class ViewHolder {
    TextView textView;
    TextView start;
    TextView end;
    TextView lengthView;
}
