package com.solroria.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

/**
 * Vspomogatelnyj klass dlja vvoda-vyvoda.
 */
public final class IoUtils
{
    /**
     * Reads to the end of the stream and always closes it, even when reading fails.
     */
    private static byte[] readBytes(final InputStream inputStream) throws IOException
    {
        try
        {
            final ByteArrayOutputStream bab = new ByteArrayOutputStream(8192);

            final byte buf[] = new byte[8192];
            int read;
            // read returns -1 at the end; a 0-byte read writes nothing and the loop goes on.
            while ((read = inputStream.read(buf, 0, buf.length)) >= 0)
            {
                bab.write(buf, 0, read);
            }

            return bab.toByteArray();
        }
        finally
        {
            closeQuietly(inputStream);
        }
    }

    /**
     * @param inputStream input stream, kotoryj budet prochitan v string, then zakryt
     * @param charset     charset
     * @return prochitannuju stroku
     * @throws IOException pri oshibke chtenija ili nepodderzhivaemoj kodirovke
     */
    public static String readString(final InputStream inputStream, final String charset) throws IOException
    {
        final byte[] bytes = readBytes(inputStream);
        final String result;
        if (bytes == null)
        {
            result = null;
        }
        else
        {
            try
            {
                result = new String(bytes, charset);
            }
            catch (UnsupportedEncodingException e)
            {
                // Wrapped so callers handle a single exception type; the original is kept as the
                // cause.
                final IOException ioException = new IOException("Unsupported encoding: " + e.getMessage());
                ioException.initCause(e);
                throw ioException;
            }
        }

        return result;
    }

    /**
     * @param file    file, kotoryj budet prochitan v string
     * @param charset charset
     * @return prochitannuju stroku
     * @throws IOException esli file ne suschestvuet, ne chitaetsja ili kodirovka ne podderzhivaetsja
     */
    public static String readFileString(final File file, final String charset) throws IOException
    {
        // FileInputStream throws FileNotFoundException, an IOException, for a missing or
        // unreadable file before anything is read.
        final byte[] bytes = readBytes(new FileInputStream(file));
        final String result;
        if (bytes == null)
        {
            result = null;
        }
        else
        {
            try
            {
                result = new String(bytes, charset);
            }
            catch (UnsupportedEncodingException e)
            {
                final IOException ioException = new IOException("Unsupported encoding: " + e.getMessage());
                ioException.initCause(e);
                throw ioException;
            }
        }

        return result;
    }

    /**
     * Udobnyj metod dlja zakrytija vsego, chto mozhet zakryvatsja.
     * Esli u obekta est' metod isClosed() i on vernul true, metod close() ne vyzyvaetsja.
     *
     * @param object object to close
     */
    public static void closeQuietly(final Object object)
    {
        if (object == null)
        {
            return;
        }

        // Closeable objects are closed first; the reflection below then runs for every object, so
        // close() must tolerate a second call unless isClosed() reports true.
        if (object instanceof Closeable)
        {
            try
            {
                ((Closeable) object).close();
            }
            catch (Exception e)
            {
                AppLog.ignored(e);
            }
        }

        try
        {
            boolean isClosed = false;
            try
            {
                // getMethod finds only public methods.
                final Method method = object.getClass().getMethod("isClosed");
                // A null return from isClosed throws on unboxing and is logged as ignored.
                isClosed = method != null && (Boolean) method.invoke(object);
            }
            catch (NoSuchMethodException ignored)
            {
                //eto normal'no, esli metod otsutstvuet
            }
            catch (Exception e)
            {
                //metod est', no oshibka vyzova
                AppLog.ignored(e);
            }

            if (isClosed)
            {
                return;
            }

            // An object with no public close() lands in the catch below and is only logged.
            final Method close = object.getClass().getMethod("close");
            close.invoke(object);
        }
        catch (Exception e)
        {
            AppLog.ignored(e);
        }
    }


}
