/*
 * Shows captions in a list, taken from a TreeMap that maps each caption's start time in
 * milliseconds to the caption, in ascending key order. The key array mKeys is a sorted copy of the
 * map's keys and turns a list position into a map key; setData, addCaption and removeKey rebuild
 * it before notifying the list. getView reuses rows through a ViewHolder and renders the caption's
 * HTML without trailing newlines. It then formats the start and end times with format. When
 * otherData has been set, a second line shows the caption of that map that lies near the row's
 * start time, as picked by getCaptionNear; otherwise that line is hidden.
 */
package org.dorrolin.ringdroidclone;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.jdaren.subtitlefile.Caption;

import java.util.Arrays;
import java.util.TreeMap;

public class CaptionAdapter extends BaseAdapter {
    /**
     * Raw map from Integer start milliseconds to Caption; a second caption with the same start
     * millisecond replaces the first.
     */
    private TreeMap mData = new TreeMap();
    private Integer [] mKeys;
    private LayoutInflater mInflater;
    /**
     * Selected list position, -1 for none; removeKey resets it because removal shifts the
     * positions.
     */
    private int mSelected = -1;
    private int layoutId = R.layout.caption_list_item;
    private int textViewId = R.id.text1;
    private final Context mContext;
    protected TextStyler highlighter;
    private float mTextSize = 17;

    private int sdkVersion = Build.VERSION.SDK_INT;
    private TreeMap otherData;

    public void setOtherData(TreeMap j) {
        otherData = j;
    }

    public void setHighlighter(TextStyler h) { highlighter = h; }

    public CaptionAdapter(Context context, TreeMap data ) {
        mContext = context;
        mKeys = (Integer[])data.keySet().toArray(new Integer[0]);
        mData = data;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // This equals mKeys.length only while the map is changed through setData, addCaption or
        // removeKey, since mKeys is rebuilt only there.
        return mData.size();
    }

    public TreeMap getData() {
        return mData;
    }

    public void setData( TreeMap data ) {
        mKeys = (Integer[])data.keySet().toArray(new Integer[0]);
        mData = data;

        notifyDataSetChanged();
    }

    @Override
    public Caption getItem( int position) {
        return (Caption) mData.get(mKeys[position]);
    }

    // Finds the caption of otherData that starts at this row's key, or within maxInterval after it,
    // else the first one starting after key + maxInterval.
    public Caption getCaptionNear(int position, int maxInterval) {
        Integer next_key=null, prev_key=null;
        // otherData must be non-null here; getView checks it before calling. Example with other
        // keys 1000 and 5000, row key 1200 and maxInterval 300: ceilingKey(1200) is 5000, 3800 is
        // not below 300, and ceilingKey(1500) returns 5000 too.
        Integer position_key = mKeys[position];
        if( otherData.containsKey( position_key ) ) {
            return (Caption) otherData.get(position_key);
        }
        if( (prev_key = (Integer)otherData.ceilingKey(position_key)) != null ) {
            if( prev_key - position_key < maxInterval ) {
                return (Caption)otherData.get(prev_key);
            }
        }
        if( (next_key = (Integer)otherData.ceilingKey(position_key+maxInterval)) != null ) {
            return (Caption)otherData.get(next_key);
        }
        return null;
    }

    public void addCaption( Caption cap ) {
        int startmsec = cap.start.toMillis();
        mData.put( startmsec, cap );
        mKeys = (Integer[])mData.keySet().toArray(new Integer[0]);
        notifyDataSetChanged();
    }

    public boolean removeKey(Integer key) {
        if( mData.containsKey(key) ) {
            mData.remove(key);
            mKeys = (Integer[])mData.keySet().toArray(new Integer[0]);
            notifyDataSetChanged();
            mSelected = -1;
            return true;
        }
        return false;
    }

    public boolean removeCaption(Caption cap) {
        int startmsec = cap.start.toMillis();
        Integer key = new Integer(startmsec);
        return removeKey(key);
    }

    public int indexOfKey(Integer key) {
        if( ! mData.containsKey(key) ) {
            return -1;
        }
        
        // mKeys comes from the TreeMap key set, so it is sorted as binarySearch needs, and the
        // containsKey check above makes the result a non-negative index.
        return Arrays.binarySearch(mKeys, key);
    }

    public void setSelectedPosition(int position) {
        mSelected = position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setTextSize(float sz) {
        mTextSize = sz;
    }

    /**
     * Formats as [h:]m:ss.t with tenths rounded. Example: 3725460 gives "1:02:05.5". The time is
     * rounded to tenths first, so 1960 carries into the seconds and shows "0:02.0".
     */
    public String format(int msec) {
        StringBuilder sb = new StringBuilder();
        // Example 3725460: adding 50 and cutting to hundreds gives 3725500, so sec is 3725, min 62
        // and hour 1, which becomes min 2 and sec 5.
        msec = (msec + 50) / 100 * 100;

        int sec = msec/1000;
        int min = sec / 60;
        int hour = min / 60;

        min = min % 60;
        sec = sec % 60;

        if( hour > 0 ) {
            sb.append(hour);
            sb.append(':');
            if(min<10) sb.append('0');
        }
        sb.append(min);
        sb.append(':');
        if( sec < 10 ) sb.append('0');
        sb.append(sec);

        // After the rounding above, the remainder is a multiple of 100, so the division gives a
        // whole tenth and the +0.5 and % 10 leave it as it is.
        double dms = msec % 1000;
        dms = dms % 1000;
        dms /= 100;
        int ims = (int)(dms+0.5);
        ims = ims % 10;
        sb.append('.');
        sb.append(ims);

        return sb.toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(textViewId);
            holder.lengthView = (TextView) convertView.findViewById(R.id.text2);
            holder.start = (TextView) convertView.findViewById(R.id.start);
            holder.end = (TextView) convertView.findViewById(R.id.end);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Caption cap = getItem(position);
       
        // Trailing newlines are stripped. For "Hi\n\n", mLen is 3, i stops at 1 and characters 2
        // to 4 are cut. Empty text gives i equal to mLen, so nothing is replaced.
        SpannableStringBuilder content = (SpannableStringBuilder)Html.fromHtml(cap.content);
        int mLen = content.length()-1;
        int i = mLen;
        while( i>0 && content.charAt(i)=='\n') --i;
        if( i != mLen ) {
            content.replace(i+1, content.length(), "");
        }       
        holder.textView.setText(content);

        if( this.highlighter != null )
            this.highlighter.apply(holder.textView, 1500);

        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);

        holder.start.setText(format(cap.start.toMillis()));
        holder.end.setText(format(cap.end.toMillis()));

        if( otherData != null ) {
            // The second line uses a 300 ms window around the row's start.
            Caption otherCap = getCaptionNear(position, 300);
            if( otherCap != null ) {
                holder.lengthView.setVisibility(View.VISIBLE);
                content = (SpannableStringBuilder)Html.fromHtml(otherCap.content);
                mLen = content.length()-1;
                i = mLen;
                while( i>0 && content.charAt(i)=='\n') --i;
                if( i != mLen ) {
                    content.replace(i+1, content.length(), "");
                }
                holder.lengthView.setText(content);
                holder.lengthView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
                // setTextIsSelectable exists only from Honeycomb on; rows other than the selected
                // one are made non-selectable, while the selected row is left as it is.
                if( sdkVersion >= Build.VERSION_CODES.HONEYCOMB ) {
                    if( position != mSelected ) {
                        holder.lengthView.setTextIsSelectable(false);
                    }
                }
                // Returning here keeps the second line visible; every other path falls through and
                // hides it.
                return convertView;
            }
        }
        
        holder.lengthView.setVisibility( View.GONE );
        return convertView;
    }
}
