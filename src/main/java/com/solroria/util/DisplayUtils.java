package com.solroria.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.Arrays;

/**
 * Vspomogatelnyj klass dlja raboty s parametrami ekrana.
 */
public final class DisplayUtils
{
    /**
     * Poluchaet vysotu ekrana. Bez WindowManager vozvraschaet screenHeightDp iz konfiguracii.
     *
     * @param ctx kontekst
     * @return vysota ekrana
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static final int getScreenHeight(final Context ctx)
    {
        final WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        final int result;
        if (wm != null)
        {
            // Display.getHeight is in pixels while the fallback below is in dp, so the unit
            // depends on which branch runs.
            result = wm.getDefaultDisplay().getHeight();
        }
        else
        {
            result = ctx.getResources().getConfiguration().screenHeightDp;
        }

        return result;
    }

    /**
     * Plotnost ekrana =  0.75 / 1.0 / 1.5 --> 	android.util.DisplayMetrics.DENSITY_LOW / DENSITY_MEDIUM / DENSITY_HIGH
     *
     * @param ctx kontext
     * @return plotnost ekrana
     */
    public static final float getDensity(final Context ctx)
    {
        // 1f is returned when no WindowManager is available.
        float density = 1f;
        final WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null)
        {
            final Display display = wm.getDefaultDisplay();
            final DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            density = metrics.density;
        }
        return density;
    }

    /**
     * Masshtabirovannaja plotnost ekrana dlja shrifta.
     *
     * @param ctx kontext
     * @return plotnost ekrana
     */
    public static final float getScaledDensity(final Context ctx)
    {
        // scaledDensity also includes the user's font size setting; 1f is returned without a
        // WindowManager.
        float density = 1f;
        final WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null)
        {
            final Display display = wm.getDefaultDisplay();
            final DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            density = metrics.scaledDensity;
        }
        return density;
    }

    /**
     * Masshtab shrifta iz sistemnyh nastroek, po umolchaniju 1.0.
     *
     * @param ctx kontekst
     * @return masshtab shrifta
     */
    public static final float getFontScale(final Context ctx)
    {
        float fontScale = 1.0f;
        try
        {
            // A null content resolver or a missing setting both leave the default of 1.0.
            fontScale = Settings.System.getFloat(ctx.getContentResolver(), Settings.System.FONT_SCALE);
        }
        catch (NullPointerException e)
        {
            //ostavljaem znachenie po umolchaniju
        }
        catch (Settings.SettingNotFoundException e)
        {
            //ostavljaem znachenie po umolchaniju
        }

        return fontScale;
    }

    /**
     * Ravna li menshaja storona ekrana 240 (QVGA).
     *
     * @param ctx kontekst
     * @return da/net
     */
    public static final boolean isQvga(final Context ctx)
    {
        final WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        final int[] dimen;
        if (wm != null)
        {
            final Display display = wm.getDefaultDisplay();
            // Pixels here but dp in the fallback, so the 240 below is compared against different
            // units.
            dimen = new int[]{display.getWidth(), display.getHeight()};
        }
        else
        {
            final Configuration config = ctx.getResources().getConfiguration();
            dimen = new int[]{config.screenWidthDp, config.screenHeightDp};
        }

        // Sorting puts the shorter side first, whatever the orientation.
        Arrays.sort(dimen);
        return dimen[0] == 240;
    }

    /**
     * Men'she li shirina ekrana 300.
     *
     * @param ctx kontekst
     * @return maloj li razmer shirini ekrana
     */
    public static final boolean isNarrowScreen(final Context ctx)
    {
        final WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        final int width;
        if (wm != null)
        {
            // Pixels here, dp in the fallback; either way the value is compared with 300.
            width = wm.getDefaultDisplay().getWidth();
        }
        else
        {
            width = ctx.getResources().getConfiguration().screenWidthDp;
        }
        return width < 300;
    }

    /**
     * Landshaftnaja li orientacija ekrana.
     *
     * @param ctx kontekst
     * @return da/net
     */
    public static final boolean isLandscape(final Context ctx)
    {
        // ORIENTATION_SQUARE or ORIENTATION_UNDEFINED make both isLandscape and isPortrait return
        // false.
        return android.content.res.Configuration.ORIENTATION_LANDSCAPE == ctx.getResources().getConfiguration().orientation;
    }

    /**
     * Portretnaja li orientacija ekrana.
     *
     * @param ctx kontekst
     * @return da/net
     */
    public static final boolean isPortrait(final Context ctx)
    {
        return android.content.res.Configuration.ORIENTATION_PORTRAIT == ctx.getResources().getConfiguration().orientation;
    }

    /**
     * Razmer ekrana - small.
     *
     * @param ctx kontekst
     * @return da/net
     */
    public static final boolean isSmallScreenSize(final Context ctx)
    {
        return android.content.res.Configuration.SCREENLAYOUT_SIZE_SMALL == (ctx.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    /**
     * Razmer ekrana - normal.
     *
     * @param ctx kontekst
     * @return da/net
     */
    public static final boolean isNormalScreenSize(final Context ctx)
    {
        return android.content.res.Configuration.SCREENLAYOUT_SIZE_NORMAL == (ctx.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    /**
     * Razmer ekrana - large.
     *
     * @param ctx kontekst
     * @return da/net
     */
    public static final boolean isLargeScreenSize(final Context ctx)
    {
        return android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE == (ctx.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    /**
     * Razmer ekrana - xlarge.
     *
     * @param ctx kontekst
     * @return da/net
     */
    public static final boolean isXLargeScreenSize(final Context ctx)
    {
        return Configuration.SCREENLAYOUT_SIZE_XLARGE == (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
    }
}
