package com.solroria.util;

import android.os.Environment;
import android.util.Log;

import com.solroria.util.app.App;
import com.solroria.util.app.AppNameResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;

/**
 * Helper class to write to the Android log and, if the log file exists, to the log file
 */
public class AppLog
{
    /**
     * Log level
     */
    public static enum Level
    {
        /**
         * Enables all logging.
         */
        ALL,

        /**
         * Like ALL, DEBUG and OFF, this level goes only to the log file, never to the Android log.
         */
        VERBOSE,

        /**
         * Written only to the log file.
         */
        DEBUG,

        /**
         * Verbose information.
         */
        FINE,

        /**
         * Common information.
         */
        INFO,

        /**
         * Ignored error.
         */
        IGNORED,

        /**
         * Warning message.
         */
        WARNING,

        /**
         * Error message.
         */
        ERROR,

        /**
         * Severe reproducible problem.
         */
        SEVERE,

        /**
         * Disables all logging.
         */
        OFF;
    }

    /**
     * Resolved once, when the class loads.
     */
    private static String tag = App.getLogTag();

    /**
     * The file is never created here; file logging happens only when it already exists. The path
     * is fixed at class load.
     */
    private static File logFile = new File(new File(Environment.getExternalStorageDirectory(), AppNameResolver.getAppName()), "app.log");

    /**
     * Names the source location for a log line: the throw site of the given throwable when it has
     * frames, otherwise the first stack frame after AppLog's own.
     */
    private static String describeCaller(final Throwable throwable)
    {
        String caller = "";
        if (throwable != null)
        {
            try
            {
                if (throwable.getStackTrace() != null && throwable.getStackTrace().length > 0)
                {
                    return caller + throwable.getStackTrace()[0];
                }
            }
            catch (Throwable throwable1)
            {
                //do nothing, do not log errors
            }
        }

        final String thisClassName = AppLog.class.getName();
        // Frames before the first AppLog frame are skipped first, then AppLog's own frames,
        // leaving the caller.
        final StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        if (stackTrace != null && stackTrace.length > 0)
        {
            int startIndex;
            for (startIndex = 0; startIndex < stackTrace.length && !stackTrace[startIndex].getClassName().equals(thisClassName); startIndex++)
            {
                //skip frames before AppLog
            }

            for (; startIndex < stackTrace.length && stackTrace[startIndex].getClassName().equals(thisClassName); ++startIndex)
            {
                //skip AppLog's own frames
            }

            caller = caller + stackTrace[startIndex];
        }
        else
        {
            caller = "Unknown caller";
        }

        return caller;
    }

    private static void log(final String logTag, final Level level, final CharSequence message, final Throwable throwable)
    {
        // With no message, the throwable's message is used; that may itself be null and then
        // prints as "null".
        final CharSequence realMessage = (message == null && throwable != null) ? throwable.getMessage() : message;
        final String callerTrace = describeCaller(throwable);

        // Checked on every call, so creating or deleting the file switches file logging at
        // runtime.
        if (logFile.exists())
        {
            OutputStreamWriter writer = null;
            try
            {
                // Opened in append mode and closed after every entry; each line is tab-separated:
                // date, level, caller, message.
                writer = new OutputStreamWriter(new FileOutputStream(logFile, true), "UTF-8");
                writer.write(new Date().toString() + '\t' + level.toString() + '\t' + callerTrace + '\t' + realMessage + '\n');
                if (throwable != null)
                {
                    writer.write(Log.getStackTraceString(throwable));
                }

            }
            catch (IOException e)
            {
                Log.e(tag, "Error writing to log file", e);
            }
            finally
            {
                if (writer != null)
                {
                    try
                    {
                        writer.close();
                    }
                    catch (Exception e)
                    {
                        ignored(e);
                    }
                }
            }
        }

        // Only the Android log side is filtered by level; the file receives every level.
        switch (level)
        {
            case ALL:
            case VERBOSE:
            case DEBUG:
            case OFF:
                break;

            case FINE:
                Log.v(logTag, callerTrace + ": " + realMessage, throwable);
                break;

            case INFO:
                Log.i(logTag, callerTrace + ": " + realMessage, throwable);
                break;

            case IGNORED:
                Log.w(logTag, callerTrace + ": Ignored exception: " + realMessage, throwable);
                break;

            case ERROR:
                Log.e(logTag, callerTrace + ": " + realMessage, throwable);
                break;

            case SEVERE:
                Log.wtf(logTag, callerTrace + ": " + realMessage, throwable);
                break;

            // WARNING reaches this branch.
            default:
                Log.w(logTag, callerTrace + ": " + realMessage, throwable);
                break;
        }
    }

    /**
     * Logs a message and an exception with ERROR level.
     *
     * @param msg message
     * @param e   the exception
     * @see android.util.Log#e(String, String, Throwable)
     */
    public static void error(final CharSequence msg, final Throwable e)
    {
        log(tag, Level.ERROR, msg, e);
    }

    /**
     * Logs a message and an exception with WARNING level.
     *
     * @param msg message
     * @param e   the exception
     * @see android.util.Log#w(String, String, Throwable)
     */
    public static void warning(final CharSequence msg, final Throwable e)
    {
        log(tag, Level.WARNING, msg, e);
    }

    /**
     * Logs a message with DEBUG level. It is written only to the log file.
     *
     * @param msg the message
     */
    public static void debug(final CharSequence msg)
    {
        log(tag, Level.DEBUG, msg, null);
    }

    /**
     * Logs a message with FINE level.
     *
     * @param msg the message
     * @see android.util.Log#v(String, String, Throwable)
     */
    public static void fine(final CharSequence msg)
    {
        log(tag, Level.FINE, msg, null);
    }

    /**
     * Logs a message and an exception with INFO level.
     *
     * @param msg message
     * @param e   the exception
     * @see android.util.Log#i(String, String, Throwable)
     */
    public static void info(final CharSequence msg, final Throwable e)
    {
        log(tag, Level.INFO, msg, e);
    }

    /**
     * Logs a message and an ignored exception.
     *
     * @param message the message
     * @param e       the exception
     * @see android.util.Log#w(String, String, Throwable)
     */
    public static void ignored(final CharSequence message, final Throwable e)
    {
        log(tag, Level.IGNORED, message, e);
    }

    /**
     * Logs a message with INFO level.
     *
     * @param message the message
     * @see android.util.Log#i(String, String, Throwable)
     */
    public static void info(final CharSequence message)
    {
        log(tag, Level.INFO, message, null);
    }

    /**
     * Logs a message with IGNORED level.
     *
     * @param message the message
     * @see android.util.Log#w(String, String, Throwable)
     */
    public static void ignored(final CharSequence message)
    {
        log(tag, Level.IGNORED, message, null);
    }

    /**
     * Logs a message with WARNING level.
     *
     * @param message the message
     * @see android.util.Log#w(String, String, Throwable)
     */
    public static void warning(final CharSequence message)
    {
        log(tag, Level.WARNING, message, null);
    }

    /**
     * Logs a message with ERROR level.
     *
     * @param message the message
     * @see android.util.Log#e(String, String, Throwable)
     */
    public static void error(final CharSequence message)
    {
        log(tag, Level.ERROR, message, null);
    }

    /**
     * Logs an exception with INFO level.
     *
     * @param e the exception
     * @see android.util.Log#i(String, String, Throwable)
     */
    public static void info(final Throwable e)
    {
        log(tag, Level.INFO, null, e);
    }

    /**
     * Logs an ignored exception.
     *
     * @param e the exception
     * @see android.util.Log#w(String, String, Throwable)
     */
    public static void ignored(final Throwable e)
    {
        log(tag, Level.IGNORED, null, e);
    }

    /**
     * Logs an exception with WARNING level.
     *
     * @param e the exception
     * @see android.util.Log#w(String, String, Throwable)
     */
    public static void warning(final Throwable e)
    {
        log(tag, Level.WARNING, null, e);
    }

    /**
     * Logs an exception with ERROR level.
     *
     * @param e the exception
     * @see android.util.Log#e(String, String, Throwable)
     */
    public static void error(final Throwable e)
    {
        log(tag, Level.ERROR, null, e);
    }
}
