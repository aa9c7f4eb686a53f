/*
 * Shows dictionary suggestions in a list, one row per entry. Filtering ignores the typed text: it
 * copies whatever list the activity's suggestWords holds at that moment, and publishing swaps that
 * copy in as the adapter's contents. Results are converted back to text as the word alone. Each
 * row view also installs a touch listener on its parent.
 */
package org.dorrolin.ringdroidclone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The suggestions of an online service (DictionaryEntry rows: the word and its meaning). Its
 * filter publishes the list that the last SuggestTask left in the activity.
 */
class ArraySuggestAdapter extends ArrayAdapter<DictionaryEntry> {
    /**
     * The adapter reads suggestWords from this activity on every filter pass.
     */
    final DictionaryActivity dictionaryActivity;
    private final int textViewId;

    ArraySuggestAdapter(DictionaryActivity dictionaryActivity, Context context, int resource, int textViewResourceId,
                        List<DictionaryEntry> objects) {
        super(context, resource, textViewResourceId, objects);
        this.dictionaryActivity = dictionaryActivity;
        this.textViewId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Every row drawn installs a new SuggestTouchListener on the parent, replacing any
        // listener set before.
        if (parent != null) parent.setOnTouchListener(new SuggestTouchListener(this));
        DictionaryEntry entry = getItem(position);
        ((TextView) view.findViewById(textViewId)).setText(entry.word + "  " + entry.mean);
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // The constraint is not used; the result is whatever suggestWords holds when
                // filtering runs.
                List<?> words = dictionaryActivity.suggestWords;
                // A copy is published so later changes to the activity's list don't change the
                // adapter's data; a null list publishes an empty one.
                results.values = words == null ? new ArrayList<DictionaryEntry>() : new ArrayList<Object>(words);
                results.count = ((List<?>) results.values).size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The old rows are cleared before the new ones are added, so the contents are
                // replaced, never merged.
                clear();
                addAll((List<DictionaryEntry>) results.values);
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // A chosen result turns into the word only, without its meaning.
                return ((DictionaryEntry) resultValue).word;
            }
        };
    }
}
