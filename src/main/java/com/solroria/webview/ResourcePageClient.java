package com.solroria.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.solroria.util.AppConfig;
import com.solroria.util.AppLog;
import com.solroria.util.ObjectUtils;
import com.solroria.util.ResourceUtils;
import com.solroria.util.app.App;
import com.solroria.utils.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public final class ResourcePageClient extends WebViewClient {
    private final Context context;
    private final int resourceId;
    private final CharSequence content;
    /**
     * Fixed at true, so non-resource links first go to an external activity, and the WebView loads
     * one itself only when no activity handles it.
     */
    private final boolean interceptLinks = true;

    private ResourcePageClient(Context context, int resourceId, CharSequence content) {
        this.context = context;
        this.resourceId = resourceId;
        this.content = content;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        AppLog.debug("shouldInterceptRequest " + url);
        // Only the initial page is built here; every other request loads as usual.
        InputStream in = "file:///android_res/raw/__INITIAL__".equals(url) ? openPageStream(url) : null;
        // A null stream, when the content cannot be built, also leaves loading to the WebView.
        return in == null ? null : new WebResourceResponse("text/html", "utf-8", in);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AppLog.debug("shouldOverrideUrlLoading " + url);
        // Returning true stops the WebView from loading the URL itself.
        boolean override = true;
        if (url.startsWith("file:///android_res/raw/")) {
            loadPage(view, url);
        } else {
            if (interceptLinks) {
                if (!openExternalUrl(url)) {
                    override = false;
                }
            } else {
                override = false;
            }
        }
        return override;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        AppLog.debug("shouldOverrideUrlLoading " + failingUrl);
        if (failingUrl.startsWith("file:///android_res/raw/")
                || "file:///android_res/raw/__INITIAL__".equals(failingUrl)) {
            loadPage(view, failingUrl);
        } else if (failingUrl.startsWith("market://")) {
            Toast.makeText(context, R.string.DialogFragmentHTML_NoPlayStore, Toast.LENGTH_LONG).show();
            view.goBack();

            String googlePlayUrl = null;
            if (failingUrl.startsWith("market://details")) {
                googlePlayUrl = "http://play.google.com/store/apps/" + failingUrl.substring("market://".length());
            } else if (failingUrl.startsWith("market://search")) {
                googlePlayUrl = "http://play.google.com/store/" + failingUrl.substring("market://".length());
            }

            if (googlePlayUrl != null) {
                openExternalUrl(googlePlayUrl);
            }
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Opens a URL in a (new) external activity
     *
     * @param url The URL to open
     * @return true if an activity was started for the URL
     */
    private boolean openExternalUrl(String url) {
        AppLog.debug("Trigger " + url);

        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        try {
            context.startActivity(intent);
            return true;
        } catch (android.content.ActivityNotFoundException ex) {
            // No applications can handle it.
            return false;
        }
    }

    private String readRawResource(String url) {
        String content = null;
        String resourceName = url.substring("file:///android_res/raw/".length(), url.length() - 5);
        try {
            int resourceId = Class.forName(context.getPackageName() + ".R$raw").getField(resourceName).getInt(null);
            content = ResourceUtils.readRawResource(context, resourceId);
        } catch (Exception e) {
            AppLog.ignored(e);
        }
        return content;
    }

    private String loadPageContent(String url) {
        String content;
        if ("file:///android_res/raw/__INITIAL__".equals(url)) {
            content = ObjectUtils.toStringOrNull(resourceId == 0 ? this.content : ResourceUtils.readRawResource(context, resourceId));
        } else {
            content = readRawResource(url);
        }

        if (content != null) {
            // The conditional blocks use (?s) so they may span lines, and a lazy .*? so each
            // start/end pair is handled separately. With isPro true,
            // "{comment_start_if_pro}Buy{comment_end_if_pro}" is removed entirely; otherwise only
            // its markers go, and free blocks work the other way round.
            content = content.replaceAll("\\{app-version\\}", AppConfig.getVersionName())
                    .replaceAll("\\{app-package\\}", App.getAppPackage())
                    .replaceAll("\\{app-name\\}", App.getAppName())
                    .replaceAll("\\{app-name-pro\\}", AppConfig.getAppLabel())
                    .replaceAll("\\{app-package-pro\\}", AppConfig.getProProductName())
                    .replaceAll("\\{app-name-encoded\\}", Uri.encode(App.getAppName()))
                    .replaceAll("\\{app-name-uppercase\\}", App.getAppName().toUpperCase(Locale.getDefault()))
                    .replaceAll("(?s)\\{comment_start_if_pro\\}(.*?)\\{comment_end_if_pro\\}", AppConfig.isPro() ? "" : "$1")
                    .replaceAll("(?s)\\{comment_start_if_free\\}(.*?)\\{comment_end_if_free\\}", AppConfig.isPro() ? "$1" : "")
                    .replaceAll("\\{purchase_status\\}", AppConfig.getLicSuffix());
            AppConfig.shouldShowProLinks();
            // the no-pro-link sections are always kept
            content = content.replaceAll("(?s)\\{comment_start_if_no_pro_link\\}(.*?)\\{comment_end_if_no_pro_link\\}", "$1");
        }
        return content;
    }

    private InputStream openPageStream(String url) {
        InputStream stream = null;
        CharSequence content = loadPageContent(url);
        if (content != null) {
            try {
                // UTF-8 matches the charset declared in shouldInterceptRequest's
                // WebResourceResponse.
                stream = new ByteArrayInputStream(content.toString().getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                AppLog.ignored(e);
            }
        }
        return stream;
    }

    private void loadPage(WebView view, String url) {
        // The page URL serves as both base and history URL, so relative links resolve against it
        // and back navigation can return to it.
        view.loadDataWithBaseURL(url, ObjectUtils.toStringOrNull(loadPageContent(url)), "text/html", "utf-8", url);
    }

    public static void show(Context context, WebView dialogWebView, int resourceId, CharSequence content) {
        dialogWebView.forceLayout();
        {
            // A new client per call binds the given resource or content, and the initial page is
            // loaded directly, not through interception.
            ResourcePageClient viewClient = new ResourcePageClient(context, resourceId, content);
            dialogWebView.setWebViewClient(viewClient);
            viewClient.loadPage(dialogWebView, "file:///android_res/raw/__INITIAL__");
        }
    }
}
