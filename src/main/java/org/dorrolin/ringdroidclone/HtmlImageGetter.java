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
     * One field is shared by all sources. It stays null until some load completes, and the most
     * recent load overwrites it.
     */
    Drawable drawable = null;

    public HtmlImageGetter(Context context) {
        super();
        mContext = context;
    }

    // Returns whatever drawable the last load has delivered; Picasso fills it in asynchronously.
    @Override
    public Drawable getDrawable(String source) {

        Picasso.with(mContext).load(source).into(new PicassoDrawableTarget(this));
        return drawable;
    }
}
