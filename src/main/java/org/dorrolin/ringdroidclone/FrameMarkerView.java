/*
 * A MarkerView with two extra public fields: a line style starting at 0 and a frame index starting
 * at -1.
 */
package org.dorrolin.ringdroidclone;

import android.content.Context;

public class FrameMarkerView extends MarkerView {
  public int lineStyle = 0;
  public int frame = -1;

  public FrameMarkerView(Context context) {
    super(context);
  }
}
