/*
 * Sends requests to the Toodledo API and returns the parsed JSON reply, retrying transient
 * failures. sendRequest builds the URL from the configured server, puts the session token in place
 * of the __KEY__ placeholder, and sends a GET or form POST through one HttpClient shared by every
 * instance. It then inflates gzip bodies and parses the text with JSONTokener. checkAnswer turns
 * error objects into ToodledoException and non-JSON replies into JSONException or
 * WifiLoginException. After a network error, checkConnectivity can end the call at once with
 * ToodledoIoException instead of retrying.
 */
package com.solroria.toodledo;

import android.content.Context;

import com.solroria.taskstodo.sync.AccountSyncModule;
import com.solroria.util.AppLog;
import com.solroria.util.IoUtils;
import com.solroria.util.NetworkUtils;
import com.solroria.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class ToodledoClient implements ApiConnection {
    /**
     * checkAnswer matches these as plain substrings of the lower-cased reply, so entries must be
     * lower case; one hit, such as "sign" or "401" anywhere in a non-JSON reply, is enough.
     */
    private static String[] hotspotPageWords = new String[]{"access", "policy",
            "login",
            "password",
            "form ",
            "wifi",
            "wlan",
            "public",
            "gateway",
            "router",
            "not found",
            "server",
            "refresh",
            "orange",
            "mobil",
            "error",
            "interrupt",
    		"host",
    		"redirect",
    		"401",
    		"unauthorized",
    		"authorization",
            "browser",
            "html",
            "sign",
            "javascript"
    }; // words used to detect wifi hotspot login pages
    /**
     * Static, so the client and its timeouts are set up on the first request and then reused by
     * every instance.
     */
    private static HttpClient httpClient;

    /**
     * May be null; then the URL keeps its __KEY__ placeholder and an invalid-key error cannot
     * invalidate a token.
     */
    private final TokenProvider session;
    private final Context context;

    public ToodledoClient(TokenProvider session, Context context) {
        this.session = session;
        this.context = context;
    }

    /**
     * Makes at most three attempts, with i counting 3, 2, 1. Every retry path continues only while
     * i > 1, so the last attempt always returns or throws.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public Object sendRequest(CharSequence path, List<NameValuePair> parameters, boolean secure) {
        try {
            Exception lastError = null;
            for (int i = 3; i > 0; i--) {
                String url = null;
                try {
                    url = AccountSyncModule.getServerUrl(context, (secure ? "https" : "http") + "://api.toodledo.com") + "/" + path;
                    if (session != null) {
                        // Read on each attempt, so after error code 2 invalidates the token, the
                        // next attempt substitutes whatever getAuthToken then returns.
                        url = url.replace("__KEY__", session.getAuthToken());
                    }

                    HttpUriRequest request;
                    // Non-null parameters, even an empty list, select a form-encoded UTF-8 POST.
                    if (parameters != null) {
                        final HttpPost post = new HttpPost(url);
                        post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
                        request = post;
                    } else {
                        request = new HttpGet(url);
                    }
                    request.addHeader("Accept-Encoding", "gzip");

                    if (httpClient == null) {
                        httpClient = new DefaultHttpClient();
                        final HttpParams params = httpClient.getParams();
                        HttpConnectionParams.setConnectionTimeout(params, 30000);
                        HttpConnectionParams.setSoTimeout(params, 30000);
                        ConnManagerParams.setTimeout(params, 30000);
                    }
                    HttpResponse response = httpClient.execute(request);
                    InputStream contentStream = response.getEntity().getContent();
                    Header encodingHeader = response.getFirstHeader("Content-Encoding");
                    String encoding = encodingHeader == null ? null : encodingHeader.getValue();
                    if (encoding != null && encoding.equalsIgnoreCase("gzip"))
                        contentStream = new GZIPInputStream(contentStream);

                    String answer = IoUtils.readString(contentStream, "UTF-8");
                    // A blank body becomes a SocketException whose message prefix the handler
                    // below treats as retryable.
                    if (StringUtils.isBlank(answer)) {
                        throw new SocketException("Received empty answer " + answer);
                    }
                    // A JSONException from parsing matches none of the handlers below, so it ends
                    // the call at once.
                    Object jsonAnswer = new JSONTokener(answer).nextValue();
                    checkAnswer(jsonAnswer, answer, url, parameters, encoding);
                    return jsonAnswer;
                } catch (SocketException e) {
                    lastError = e;
                    // An exception thrown from inside a handler skips the sibling clauses, so an
                    // offline result leaves the loop without retrying.
                    checkConnectivity(e);

                    AppLog.error(e);
                    String msg = e.getMessage();
                    if (msg != null && (msg.startsWith("Connection reset by peer") || msg.startsWith("Received empty answer"))) {
                        // try again
                        if (i > 1) {
                            continue;
                        }
                    }
                    throw e;
                } catch (IOException e) {
                    lastError = e;
                    checkConnectivity(e);

                    AppLog.error(e);
                    // try again
                    if (i > 1) {
                        continue;
                    }
                    throw e;
                } catch (ToodledoException e) {
                    lastError = e;
                    // Error code 2 is the only Toodledo error that is retried.
                    if (e.errorCode == 2 && i > 1) {
                        // invalid key, possibly due to rate limiting: invalidate it and retry
                        AppLog.error("Toodledo reported an invalid key (possibly due to rate limiting). I will invalidate the old key and retry.", e);
                        if (session != null) session.invalidateToken();
                        continue;
                    }
                    throw e;
                }
            }
            throw new IllegalStateException("Too many retries", lastError);
        } catch (Throwable t) {
            throw ToodledoClient.<RuntimeException>sneakyThrow(t);
        }
    }

    private void checkConnectivity(Throwable e) throws ToodledoIoException {
        if (!NetworkUtils.isOnline(context, AccountSyncModule.getServerUrl(context, "http://www.toodledo.com"))) {
            throw new ToodledoIoException(e);
        }
    }

    /**
     * Accepts null, any JSONArray and any JSONObject without an errorCode key. Any other parsed
     * value counts as a non-JSON page: one containing "html" anywhere gives WifiLoginException
     * with the JSONException as cause, and one matching no word gives the JSONException itself.
     */
    private static void checkAnswer(Object jsonAnswer, String answer, String url, List<NameValuePair> parameters, String encoding)
            throws JSONException, ToodledoException, ToodledoIoException {
        if (jsonAnswer != null && !(jsonAnswer instanceof JSONObject || jsonAnswer instanceof JSONArray)) {
            JSONException jsonException = new JSONException("Did not recognize Toodledo answer as JSONArray or JSONObject (encoding is " + encoding + "): " + answer);
            if (answer != null) {
                String answerLower = answer.toLowerCase(Locale.ENGLISH);
                for (String word : hotspotPageWords) {
                    if (answerLower.contains(word)) {
                        // we assume this is caused by a wifi login redirect
                        throw new WifiLoginException(jsonException);
                    }
                }
            }
            throw jsonException;
        } else if (jsonAnswer instanceof JSONObject && ((JSONObject) jsonAnswer).has("errorCode")) {
            JSONObject error = (JSONObject) jsonAnswer;
            // getInt and getString throw JSONException if errorCode is not numeric or errorDesc is
            // missing.
            ToodledoException toodledoException = new ToodledoException(error.getInt("errorCode"), error.getString("errorDesc"));
            AppLog.error("Toodledo reported an error: " + toodledoException.getMessage() + " for path " + url + (parameters == null ? "" : " pars " + parameters), toodledoException);
            throw toodledoException;
        }
    }

    // rethrows checked exceptions that the interface method does not declare
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original Throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw before the call.
        throw (T) thrown;
    }
}
