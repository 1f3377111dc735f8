package com.solroria.util;

import android.content.Context;

import java.text.MessageFormat;

public final class ResourceFormatter
{
    /**
     * Formatiruet tekstovyj resurs s pomoschju MessageFormat
     *
     * @param context    context
     * @param resourceId id of text resource
     * @param argument   argument to substitute for <b>{0}</b>
     * @return string resource with argument inserted
     * @see java.text.MessageFormat
     */
    public static String formatResource(
            final Context context, final int resourceId, final CharSequence argument
    )
    {
        // MessageFormat treats a single quote as an escape, so apostrophes in the resource text
        // must be doubled to show; the argument fills {0}.
        return MessageFormat.format(ObjectUtils.toStringOrNull(context.getText(resourceId)), argument);
    }
}
