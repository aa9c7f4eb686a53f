/*
 * Takes Picasso's result for one HtmlImageGetter request and passes the bitmap back through the
 * getter's shared drawable field, so that field holds only the load that finished last.
 */
package org.dorrolin.ringdroidclone;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A Picasso target that stores the loaded image in HtmlImageGetter.drawable. A failed load stores
 * nothing.
 */
class PicassoDrawableTarget implements Target {

    final HtmlImageGetter outer;

    PicassoDrawableTarget(HtmlImageGetter htmlImageGetter) {
        outer = htmlImageGetter;
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        Drawable drawImage = new BitmapDrawable(outer.mContext.getResources(), bitmap);
        // A drawable with no bounds is drawn at zero size. The intrinsic size is the bitmap's size
        // scaled to the density of the resources.
        drawImage.setBounds(0, 0, ((BitmapDrawable)drawImage).getIntrinsicWidth(), ((BitmapDrawable)drawImage).getIntrinsicHeight());
        outer.drawable = drawImage;
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
    }
}
