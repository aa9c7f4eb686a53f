package org.dorrolin.ringdroidclone;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.squareup.picasso.Picasso;

/**
 * Loads HTML images by URL with Picasso.
 */
public class HtmlImageGetter implements Html.ImageGetter {

    Context mContext;
    /**
     * The drawable of the source asked for last. It is cleared before each load, so it holds only
     * an image that Picasso hands over at once, from its memory cache.
     */
    Drawable drawable = null;

    public HtmlImageGetter(Context context) {
        super();
        mContext = context;
    }

    // Returns the source's drawable when Picasso has it at hand, else null; a load from the
    // network completes later and is cached for the next time.
    @Override
    public Drawable getDrawable(String source) {

        drawable = null;
        Picasso.with(mContext).load(source).into(new PicassoDrawableTarget(this));
        return drawable;
    }
}
