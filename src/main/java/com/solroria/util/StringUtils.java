package com.solroria.util;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Helper class for string-related operations
 */
public final class StringUtils {
    /**
     * A delimiter is added only once output is non-empty. join(["", "a"], ",") gives "a", not
     * ",a", and null elements print as "null".
     */
    public static String join(final Collection<?> strings, final String delimiter) {
        final StringBuilder result = new StringBuilder("");
        for (final Object string : strings) {
            if (result.length() > 0) {
                result.append(delimiter);
            }
            result.append(string);
        }
        return result.toString();
    }

    /**
     * join(",", {1, 2, 3}) gives "1,2,3"; an empty array gives "".
     */
    public static String join(final String delimiter, final int[] values) {
        final StringBuilder result = new StringBuilder("");
        for (final int string : values) {
            if (result.length() > 0) {
                result.append(delimiter);
            }
            result.append(string);
        }
        return result.toString();
    }

    public static String join(final String delimiter, final long[] values) {
        final StringBuilder result = new StringBuilder("");
        for (final long string : values) {
            if (result.length() > 0) {
                result.append(delimiter);
            }
            result.append(string);
        }
        return result.toString();
    }

    /**
     * Null elements are appended as "null"; empty strings at the front produce no delimiter.
     */
    public static String join(final String delimiter, final Object... strings) {
        final StringBuilder result = new StringBuilder("");
        for (final Object string : strings) {
            if (result.length() > 0) {
                result.append(delimiter);
            }
            result.append(string);
        }
        return result.toString();
    }

    /**
     * Copies into a new list in iteration order.
     */
    public static <E> List<E> toList(final Iterable<E> iterable) {
        final List<E> result = new ArrayList<E>();
        for (final E element : iterable) {
            result.add(element);
        }
        return result;
    }

    /**
     * Opredeljaet, pustaja li stroka (null, nulevoj dliny ili iz odnih probelov)
     *
     * @return pustaja li stroka
     */
    public static boolean isBlank(final CharSequence x)
    {
        // trim also strips control characters, so a string of only tabs or newlines counts as
        // blank.
        return x == null || x.length() == 0 || x.toString().trim().length() == 0;
    }

    /**
     * povtor'aet stroku
     *
     * @param str     stroka
     * @param glue    chem proklejat'
     * @param repeats skol'ko raz povtorjat'
     * @return stroka
     */
    public static String repeat(final String str, String glue, int repeats)
    {
        String result = "";

        // Glue goes only between copies; repeats of 0 or less give "". The check uses the built
        // length, so an empty str never gets glue: repeat("", ",", 3) is "".
        for (int i = 0; i < repeats; ++i)
        {
            if (result.length() > 0)
            {
                result += glue;
            }

            result += str;
        }

        return result;
    }

    /**
     * Vozvraschaet pervuju nepustuju stroku; esli pervaja pustaja, vozvraschaet vtoruju
     *
     * @param a stroka a
     * @param b stroka b
     * @return a, esli ona ne pustaja, inache b
     */
    public static <S extends CharSequence> S firstNonEmpty(final S a, final S b)
    {
        // A blank a, including whitespace only, yields b as is, even if b is null or blank.
        return StringUtils.isBlank(a) ? b : a;
    }


    /**
     * toUpperCase s lokal'ju po umolchaniju
     *
     * @param s stroka
     * @return stroka
     * @see java.lang.String#toUpperCase()
     * @see java.util.Locale#getDefault()
     */
    public static String toUpperCaseLocale(final String s)
    {
        return s == null ? null : s.toUpperCase(Locale.getDefault());
    }

    /**
     * toLowerCase s lokal'ju po umolchaniju
     *
     * @param s stroka
     * @return stroka
     * @see java.lang.String#toLowerCase()
     * @see java.util.Locale#getDefault()
     */
    public static String toLowerCaseLocale(final String s)
    {
        return s == null ? null : s.toLowerCase(Locale.getDefault());
    }


    /**
     * @param x stroka
     * @return stroka s zaglavnoj pervoj bukvoj
     */
    public static String capitalize(final String x)
    {
        String result = x;
        if (x != null)
        {
            if (x.length() != 0)
            {
                // Only the first char changes; the rest keeps its case.
                result = Character.toUpperCase(x.charAt(0)) + x.substring(1);
            }
        }

        return result;
    }

    /**
     * @param x         stroka
     * @param maxLength maksimal'naja dlina
     * @return stroka, ne prevyshajuschaja peredannuju dlinu
     */
    public static String truncate(final String x, final int maxLength)
    {
        // x must not be null, and a negative maxLength throws when x is non-empty.
        return x.length() > maxLength ? x.substring(0, maxLength) : x;
    }

    /**
     * Rabotajet kak android.net.Uri#encode, no zamen'aja ' na %27
     *
     * @param string stroka
     * @return stroka safe dlja url-a
     */
    public static String urlEncode(final String string)
    {
        // Uri.encode leaves the apostrophe unescaped, so it is replaced afterwards.
        return Uri.encode(string).replaceAll("'", "%27");
    }

    /**
     * Udaljaet probely po krajam stroki
     *
     * @param str stroka
     * @return obrezannaja str ili null, esli str - null
     */
    public static String trimOrNull(final String str)
    {
        return (str == null) ? null : str.trim();
    }
}
