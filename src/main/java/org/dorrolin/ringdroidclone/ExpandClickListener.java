/*
 * Toggles the hidden info section of a word row when its expand icon is tapped. Each row's open or
 * closed state is stored in the owner's pendingWords map under the key passed in, which is where
 * WordBookViewBinder reads it back when the row is bound again.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

class ExpandClickListener implements View.OnClickListener {
    ExpandClickListener(WordBookViewBinder binder, String example, ViewGroup row, int position) {
        this.binder = binder;
        this.examples = example;
        this.row = row;
        this.position = position;
    }

    public void onClick(View v) {
        String example = examples;

        // Rows without example text ignore taps; the binder draws their icon at half alpha.
        if((example != null) && (example.equals("") == false)) {
            int wordID = binder.owner.getListView().getPositionForView(v);
            ViewGroup info = row.findViewById(R.id.info);

            // A key that is already present flips the stored value. A missing key means the row
            // was closed, so the first tap opens it and stores true.
            if (binder.owner.pendingWords.containsKey(position) == true) {
                boolean value = (Boolean) binder.owner.pendingWords.get(position);
                if (value == true) {
                    info.setVisibility(View.GONE);
                    ((ImageView) v).setImageResource(R.drawable.ic_expand);
                } else {
                    ((ImageView) v).setImageResource(R.drawable.ic_collapse);
                    info.setVisibility(View.VISIBLE);
                }

                binder.owner.pendingWords.put(position, !value);
            } else {
                ((ImageView) v).setImageResource(R.drawable.ic_collapse);
                info.setVisibility(View.VISIBLE);
                binder.owner.pendingWords.put(position, true);
            }
        }
    }

    final WordBookViewBinder binder;
    final String examples;
    final int position;
    final ViewGroup row;
}
