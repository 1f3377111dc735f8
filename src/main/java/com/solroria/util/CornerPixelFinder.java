/*
 * Walks diagonally inward from one corner of a bitmap, one pixel in x and y per step, until it
 * meets a pixel that is not near-black. The public cornerX and cornerY fields hold that pixel, or
 * the corner itself when every pixel on the diagonal is dark; BitmapUtils.cropToContent combines
 * four such finders into a crop rectangle.
 */
package com.solroria.util;

import android.graphics.Bitmap;

/**
 * Ishchet pervyj ne-chernyj piksel, dvigajas' po diagonali ot zadannogo ugla kartinki.
 * Esli takogo net - ostaetsja sam ugol.
 */
public final class CornerPixelFinder
{
    public enum Corner
    {
        LEFT_TOP(0, 0), RIGHT_TOP(1, 0), LEFT_BOTTOM(0, 1), RIGHT_BOTTOM(1, 1);

        public final int dx;
        public final int dy;

        Corner(final int dx, final int dy)
        {
            this.dx = dx;
            this.dy = dy;
        }
    }

    public int cornerX;
    public int cornerY;

    public CornerPixelFinder(final Bitmap bitmap, final Corner corner)
    {
        // For width 100, dx 1 gives 100*1-1 = 99 and dx 0 gives max(0, -1) = 0.
        cornerX = Math.max(0, bitmap.getWidth() * corner.dx - 1);
        cornerY = Math.max(0, bitmap.getHeight() * corner.dy - 1);

        // The step points inward: +1 from the zero edge, -1 from the far edge.
        final int dx = cornerX == 0 ? 1 : -1;
        final int dy = cornerY == 0 ? 1 : -1;

        while ((cornerX >= 0) && (cornerY >= 0) && (cornerX < bitmap.getWidth()) && (cornerY < bitmap.getHeight()))
        {
            final int color = bitmap.getPixel(cornerX, cornerY);
            final int red = (0xFF0000 & color) >> 16;
            final int green = (0xFF00 & color) >> 8;
            final int blue = 0xFF & color;
            // Alpha is ignored; a pixel counts as dark when each channel is at most 20.
            if ((red <= 20) && (green <= 20) && (blue <= 20))
            {
                cornerX += dx;
                cornerY += dy;
            }
            else
            {
                break;
            }
        }

        // The walk ran off the bitmap, so the starting corner is restored.
        if (cornerX >= bitmap.getWidth() || cornerY >= bitmap.getHeight() || cornerX < 0 || cornerY < 0)
        {
            cornerX = Math.max(0, bitmap.getWidth() * corner.dx - 1);
            cornerY = Math.max(0, bitmap.getHeight() * corner.dy - 1);
        }
    }
}
