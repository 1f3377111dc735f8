/*
 * Builds a Bundle from alternating keys and values, as in of("id", 5L, "name", "x"). Common types
 * go to their typed put method; any other value is matched by reflection to a Bundle put method
 * whose parameter type equals the value's class, and a value nothing matches raises
 * IllegalArgumentException.
 */
package com.solroria.util;

import android.os.Bundle;
import android.os.Parcelable;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class BundleBuilder {
    /**
     * Lets boxed values match put methods declared with primitive parameters, e.g. Integer to
     * putInt(String, int).
     */
    private static final Map<Class<?>, Class<?>> wrapperToPrimitive;

    static {
        wrapperToPrimitive = new HashMap<Class<?>, Class<?>>();
        wrapperToPrimitive.put(Boolean.class, Boolean.TYPE);
        wrapperToPrimitive.put(Byte.class, Byte.TYPE);
        wrapperToPrimitive.put(Short.class, Short.TYPE);
        wrapperToPrimitive.put(Integer.class, Integer.TYPE);
        wrapperToPrimitive.put(Long.class, Long.TYPE);
        wrapperToPrimitive.put(Double.class, Double.TYPE);
        wrapperToPrimitive.put(Float.class, Float.TYPE);
    }

    public static Bundle of(final Object... keysAndValues) {
        return build(keysAndValues);
    }

    private static Bundle build(final Object... keysAndValues) {
        final Bundle bundle = new Bundle();
        // A null array gives an empty Bundle; keys must be Strings and the array must have even
        // length, or the cast or the i + 1 index throws.
        if (keysAndValues != null) {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                final String key = (String) keysAndValues[i];
                final Object value = keysAndValues[i + 1];
                // Null values are skipped, so their keys are absent rather than mapped to null.
                if (value != null) {
                    // Parcelable is checked first, and String before CharSequence, so those values
                    // take the more specific put.
                    if (value instanceof Parcelable) {
                        bundle.putParcelable(key, (Parcelable) value);
                    } else if (value instanceof Boolean) {
                        bundle.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Byte) {
                        bundle.putByte(key, (Byte) value);
                    } else if (value instanceof Short) {
                        bundle.putShort(key, (Short) value);
                    } else if (value instanceof Integer) {
                        bundle.putInt(key, (Integer) value);
                    } else if (value instanceof Long) {
                        bundle.putLong(key, (Long) value);
                    } else if (value instanceof Double) {
                        bundle.putDouble(key, (Double) value);
                    } else if (value instanceof Float) {
                        bundle.putFloat(key, (Float) value);
                    } else if (value instanceof Character) {
                        bundle.putChar(key, (Character) value);
                    } else if (value instanceof String) {
                        bundle.putString(key, (String) value);
                    } else if (value instanceof CharSequence) {
                        bundle.putCharSequence(key, (CharSequence) value);
                    } else {
                        try {
                            final Method method = findPutMethod(value);
                            // Any reflection failure, including an exception thrown by the chosen
                            // put method, is rethrown as IllegalArgumentException.
                            method.invoke(bundle, key, value);
                        } catch (final Exception e) {
                            throw new IllegalArgumentException("Values of type " + value.getClass() + " not supported yet", e);
                        }
                    }
                }
            }
        }
        return bundle;
    }


    /**
     * Public methods of Bundle, inherited ones included, looked up once and searched by
     * findPutMethod.
     */
    private static final Method[] bundleMethods = Bundle.class.getMethods();

    private static Method findPutMethod(final Object value) {
        for (final Method method : bundleMethods) {
            final Class[] parameterTypes = method.getParameterTypes();
            // The second parameter must equal the value's exact class, so subclasses do not match:
            // a HashMap fails against putSerializable(String, Serializable). Where several put
            // methods take the same type, the first in getMethods order wins, and that order is
            // unspecified.
            if (parameterTypes.length == 2
                && method.getName().startsWith("put")
                && parameterTypes[0].equals(String.class)
                && (parameterTypes[1].equals(value.getClass()) || parameterTypes[1].equals(wrapperToPrimitive.get(value.getClass()))))
            {
                return method;
            }
        }
        throw new IllegalArgumentException("Values of type " + value.getClass() + " not supported yet");
    }
}
