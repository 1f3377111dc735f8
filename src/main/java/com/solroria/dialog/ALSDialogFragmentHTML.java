/*
 * Dialog whose body is a WebView that ResourcePageClient fills from the HtmlResource raw id or the
 * Html text argument. On Honeycomb and later the constructor stores a light Sherlock theme
 * argument, which ALSDialogFragment.onCreate applies.
 */
package com.solroria.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.solroria.util.SdkVersion;
import com.solroria.utils.R;
import com.solroria.webview.ResourcePageClient;

public class ALSDialogFragmentHTML extends ALSDialogFragment
{
    private WebView webView = null;

    public ALSDialogFragmentHTML()
    {
        if(SdkVersion.isAtLeastHoneycomb())
            this.withArg("ThemeResource", R.style.Theme_Sherlock_Light);
    }

    @Override
    public boolean canDismiss()
    {
        // Back first walks the WebView's history. Only when there is no page to go back to does
        // the base check decide, so a page reached through a link is left before the dialog
        // closes.
        if(webView.canGoBack())
        {
            webView.goBack();

            return false;
        }

        return super.canDismiss();
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance)
    {
        final View view = inflater.inflate(R.layout.dialog_fragment_html, container, false);

        // --- Dimensions
        final Display display = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The minimum size follows the default display: a 480 by 800 display gives at least 480
        // wide and 760 high (800 times 0.95).
        final int width  = (int)(display.getWidth()  * 1.00);
        final int height = (int)(display.getHeight() * 0.95);

        view.setMinimumHeight(height);
        view.setMinimumWidth(width);
        // --- Dimensions

        // +++ Text of page
        webView = (WebView)view.findViewById(R.id.htmldialogwebview);
        ResourcePageClient.show(getActivity(), webView, getArguments().getInt("HtmlResource", 0), getArguments().getCharSequence("Html"));
        // --- Text of page

        return view;
    }
}
