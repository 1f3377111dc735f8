package com.solroria.util;

/**
 * App-specific number utils
 */
public final class NumberUtils
{
    /**
     * Analogue of {@link #parseLongOrNull(String)}
     *
     * @param s string or null
     * @return int or null
     * @see java.lang.Integer#parseInt(String)
     */
    public static Integer parseIntOrNull(final String s)
    {
        Integer value = null;
        if (s != null)
        {
            try
            {
                // No trimming: " 5", "5.0" or a value beyond int range give null and an IGNORED
                // log entry.
                value = Integer.parseInt(s);
            }
            catch (NumberFormatException ignore)
            {
                AppLog.ignored(ignore);
            }
        }
        return value;
    }

    /**
     * @param s string or null
     * @return long or null
     * @see java.lang.Long#parseLong(String)
     */
    public static Long parseLongOrNull(final String s)
    {
        Long value = null;
        if (s != null)
        {
            try
            {
                // Same rules as parseIntOrNull, with the long range.
                value = Long.parseLong(s);
            }
            catch (NumberFormatException ignore)
            {
                AppLog.ignored(ignore);
            }
        }
        return value;
    }

}
