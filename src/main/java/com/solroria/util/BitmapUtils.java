package com.solroria.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapUtils
{

    private static float cachedValue = -1;

    /**
     * Risuet drawable v novyj bitmap ego sobstvennogo razmera.
     *
     * @param drawable kartinka, kotoruju risuem
     * @param config   konfiguracija bitmapa
     * @return novyj bitmap
     * @see android.graphics.Bitmap
     * @see android.graphics.drawable.Drawable
     */
    public static Bitmap drawableToBitmap(final Drawable drawable, final Bitmap.Config config)
    {
        // The intrinsic size must be positive; createBitmap throws for drawables reporting -1,
        // such as plain colors.
        final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Obrezaet chernye polja vokrug izobrazhenija.
     *
     * @param bitmap ishodnyj bitmap
     * @return novyj obrezannyj bitmap ili ishodnyj, esli u nego nulevoj razmer
     */
    public static Bitmap cropToContent(final Bitmap bitmap)
    {
        final Bitmap workingCopy;
        // A zero-sized bitmap is returned as is, not copied.
        if (bitmap.getWidth() == 0 || bitmap.getHeight() == 0)
        {
            workingCopy = bitmap;
        }
        else
        {
            final CornerPixelFinder leftTop = new CornerPixelFinder(bitmap, CornerPixelFinder.Corner.LEFT_TOP);
            final CornerPixelFinder leftBottom = new CornerPixelFinder(bitmap, CornerPixelFinder.Corner.LEFT_BOTTOM);
            final CornerPixelFinder rightTop = new CornerPixelFinder(bitmap, CornerPixelFinder.Corner.RIGHT_TOP);
            final CornerPixelFinder rightBottom = new CornerPixelFinder(bitmap, CornerPixelFinder.Corner.RIGHT_BOTTOM);

            // The inner value of each pair of corners is taken, so the crop lies inside all four
            // search results.
            final int startX = Math.max(leftTop.cornerX, leftBottom.cornerX);
            final int endX = Math.min(rightTop.cornerX, rightBottom.cornerX);
            final int startY = Math.max(leftTop.cornerY, rightTop.cornerY);
            final int endY = Math.min(leftBottom.cornerY, rightBottom.cornerY);
            // The end column and row are excluded; max(1, ...) keeps createBitmap from receiving a
            // zero or negative size when the corners cross.
            final int newWidth = Math.max(1, endX - startX);
            final int newHeight = Math.max(1, endY - startY);
            workingCopy = Bitmap.createBitmap(bitmap, startX, startY, newWidth, newHeight);
        }

        return workingCopy;
    }
}
