package com.solroria.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * utils for the exception
 */
public final class ExceptionUtils
{
    /**
     * Vozvraschaet stektrace v vide stroki.
     *
     * @param throwable error, stektrace kotorogo nuzhen
     * @return stek v vide stroki
     * @see java.lang.StackTraceElement
     */
    public static CharSequence stackTraceToString(final Throwable throwable)
    {
        final StringWriter stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter);

        // A null throwable throws NullPointerException here.
        throwable.printStackTrace(printWriter);
        Throwable throwCause = throwable.getCause();
        while (throwCause != null)
        {
            stringWriter.append("\n\n");
            throwCause.printStackTrace(printWriter);
            throwCause = throwCause.getCause();
        }

        // Returns the writer's live StringBuffer, not a copy.
        return stringWriter.getBuffer();
    }
}
