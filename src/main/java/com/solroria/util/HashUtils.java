/*
 * Computes an MD5 digest over Strings, taken as UTF-8 bytes, and byte arrays, and renders it as
 * lowercase hex. Any other argument type, null included, throws a RuntimeException, as does a
 * missing MD5 or UTF-8 provider.
 */
package com.solroria.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils
{
    private static char[] hexChars = "0123456789abcdef".toCharArray();

    private static byte[] md5(Object... inputs)
    {
        try
        {
            final MessageDigest messager = MessageDigest.getInstance("MD5");
            // The inputs feed one digest in order, so ("ab", "c") hashes the same as ("a", "bc").
            for (Object input : inputs)
            {
                if (input instanceof String)
                {
                    messager.update(((String) input).getBytes("UTF-8"));
                }
                else if (input instanceof byte[])
                {
                    messager.update((byte[]) input);
                }
                else
                {
                    throw new RuntimeException("Unsupported object type " + (input == null ? null : input.getClass().getName()));
                }
            }

            return messager.digest();
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new RuntimeException(e);
        }
    }

    public static String md5Hex(Object... data)
    {
        final byte[] bytes = md5(data);
        final String result;
        if (bytes != null && bytes.length != 0)
        {
            final StringBuilder builder = new StringBuilder((bytes.length + 1) / 2);
            for (byte aByte : bytes)
            {
                // The shift keeps the sign, and the mask keeps only the high nibble: byte 0xA3
                // (-93) >> 4 is -6, masked to 10, giving 'a' then '3'.
                builder.append(hexChars[aByte >> 4 & 0xF]);
                builder.append(hexChars[aByte & 0xF]);
            }

            result = builder.toString();

        }
        else
        {
            result = "";
        }
        return result;
    }

}
