package com.solroria.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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
}
