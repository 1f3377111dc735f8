package com.solroria.util;

public final class ObjectUtils
{
    /**
     * @param x object or null
     * @return object.toString or null
     */
    public static String toStringOrNull(Object x)
    {
        return x == null ? null : x.toString();
    }

    /**
     * Null-safe substitute for {@link Object#equals(Object)}.
     *
     * @param object1 object 1
     * @param object2 object 2
     * @return <b>true</b> if objects are equal, <b>false</b> otherwise
     */
    public static boolean equalsNullSafe(final Object object1, final Object object2)
    {
        // Two nulls are equal; a single null never is; otherwise object1.equals decides.
        return object1 == object2 || !(object1 == null || object2 == null) && object1.equals(object2);
    }

    public static int hashCodeOrZero(final Object object)
    {
        // Null hashes to 0, in line with equalsNullSafe treating two nulls as equal.
        return object == null ? 0 : object.hashCode();
    }
}
