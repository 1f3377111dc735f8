package com.solroria.taskstodo.ui.dialog.datetime;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * An image drawn over a button background, built once and kept per view by its user. The
 * optional color filter tints the image.
 */
public class CachedDrawable extends LayerDrawable {

    public CachedDrawable(Drawable image, Drawable background, ColorFilter imageFilter) {
        super(new Drawable[]{background, image});
        if (imageFilter != null) {
            image.setColorFilter(imageFilter);
        }
    }
}
