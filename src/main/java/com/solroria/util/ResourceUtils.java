package com.solroria.util;

import android.content.Context;

import com.solroria.crash.CrashHandler;

import java.io.IOException;

/**
 * Vspomogatelnyj metod dlja raboty s resursami.
 */
public final class ResourceUtils
{
    /**
     * Chitaet raw-resurs <b>resourceId</b> kak tekst v kodirovke UTF-8.
     *
     * @param context    context
     * @param resourceId id resursa
     * @return soderzhimoe resursa, esli chto-to poshlo ne tak - pustaja stroka.
     * @see android.content.res.Resources#openRawResource(int)
     */
    public static String readRawResource(final Context context, final int resourceId)
    {
        String result;
        try
        {
            // readString closes the raw resource stream. An unknown id throws
            // Resources.NotFoundException, a runtime exception not caught here.
            result = IoUtils.readString(context.getResources().openRawResource(resourceId), "utf-8");
        }
        catch (IOException e)
        {
            result = "";
            // The failure is reported and the caller gets an empty string instead.
            CrashHandler.reportError(context, e);
        }
        return result;
    }
}
