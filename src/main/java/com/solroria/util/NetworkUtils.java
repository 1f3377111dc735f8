package com.solroria.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Util class for common network operations
 */
public final class NetworkUtils
{
    /**
     * Proverjaet, est' li aktivnoe podkljuchenie k seti. Esli zadan testUrl, probuet ego otkryt' (blokiruet potok).
     *
     * @param context kontext
     * @param testUrl url dlja testa ili <b>null</b>, esli dostatochno proverki aktivnoj seti
     * @return yesli est' internet
     */
    public static boolean isOnline(final Context context, final String testUrl)
    {
        // With a test URL this does network I/O on the calling thread.
        try
        {

            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo network = connectivityManager.getActiveNetworkInfo();
            if (network == null)
            {
                AppLog.error("Online test: NetInfo is null");
                return false;
            }
            else if (!network.isConnected())
            {
                AppLog.error("Online test: NetInfo is not connected. " + network);
                return false;
            }
            else
            {
                AppLog.info("Online test: Active network " + network);
                // A blank testUrl skips the request: an active, connected network alone counts as
                // online.
                if (StringUtils.isBlank(testUrl))
                {
                    AppLog.error("Online test: Test URL is null");
                    return true;
                }
                else
                {
                    try
                    {
                        final URL service = new URL(testUrl);
                        final BufferedReader in = new BufferedReader(new InputStreamReader(service.openStream()));
                        in.close();
                        return true;
                    }
                    catch (Exception e)
                    {
                        // A malformed testUrl throws again here, and the outer catch turns it into
                        // false.
                        final URL service = new URL(testUrl);
                        final int statusCode = getHttpStatus(service);
                        AppLog.error("Online test: IO-error " + statusCode, e);
                        // An HTTP 404 still means the server answered, so it counts as online; any
                        // other code, or -2, counts as offline.
                        return statusCode == 404;
                    }
                }
            }
        }
        catch (IOException e)
        {
            AppLog.error("Online test: IO-error ", e);
            return false;
        }
    }

    /**
     * Poluchaet HTTP-kod otveta dlja url.
     *
     * @param url url
     * @return status code or <i>-2 </i> if there is no way to access it
     */
    private static int getHttpStatus(final URL url)
    {
        try
        {
            final URLConnection conn = url.openConnection();
            if (conn instanceof HttpURLConnection)
            {
                // getResponseCode opens a fresh connection, separate from the failed read above.
                return ((HttpURLConnection) conn).getResponseCode();
            }
        }
        catch (Exception e)
        {
            AppLog.error(e);
        }
        // Also returned for URLs whose connection is not HTTP.
        return -2;
    }
}
