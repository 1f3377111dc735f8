/*
 * Shows two HTML dialog fragments in a bare action-bar activity and inspects the WebView and
 * buttons in each dialog's content view. Each test shows its dialog through the support fragment
 * manager and then runs the pending transactions, so the content view exists before anything is
 * read from it. The first test then clicks the positive button and reads the default shared
 * preferences. The second asks the WebView's client about a resource URL.
 */
package com.solroria.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.solroria.utils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The licence page of the free build is shown with its placeholders filled, and accepting it
 * stores the version named in the page. Other HTML dialogs show their button labels and load their
 * pages' resources.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmLicenseTest {
    @Test
    public void licencePageShowsAndAcceptanceIsStored() {
        final SherlockFragmentActivity activity = Robolectric.setupActivity(SherlockFragmentActivity.class);
        final ALSDialogFragmentConfirmLicense dialog = new ALSDialogFragmentConfirmLicense();
        dialog.show(activity.getSupportFragmentManager(), "licence");
        // show only queues a fragment transaction, so running it here builds the dialog's views
        // before getContentView is asked for the WebView.
        activity.getSupportFragmentManager().executePendingTransactions();

        final WebView webView = (WebView) dialog.getContentView().findViewById(R.id.htmldialogwebview);
        // The shadow returns the HTML last passed to loadDataWithBaseURL, which is the page after
        // its placeholders were replaced.
        final String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("SolroriaTasksFree is the free version"));
        assertTrue(page, page.contains("market://details?id=com.solroria.taskstodo.pro"));
        // A brace left in the page would show a placeholder that was not replaced.
        assertFalse(page, page.contains("{"));

        dialog.getContentView().findViewById(R.id.PositiveButton).performClick();
        // The default of -1 is returned only when the key is missing, so reading 1 shows that
        // accepting wrote the version. The activity must also stay open after the click.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("licenseAccepted", -1));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void htmlDialogShowsATextLabelledNegativeButtonAndLoadsThePagesResources() {
        final SherlockFragmentActivity activity = Robolectric.setupActivity(SherlockFragmentActivity.class);
        final ALSDialogFragmentHTML dialog = new ALSDialogFragmentHTML();
        // The arguments give the page's HTML, which names a relative image, and the text for the
        // negative button.
        dialog.withArgs("Html", "<img src=\"logo.png\">", "NegativeButtonText", "Later");
        dialog.show(activity.getSupportFragmentManager(), "html");
        activity.getSupportFragmentManager().executePendingTransactions();

        final Button negative = (Button) dialog.getContentView().findViewById(R.id.NegativeButton);
        assertEquals(View.VISIBLE, negative.getVisibility());
        assertEquals("Later", negative.getText().toString());

        final WebView webView = (WebView) dialog.getContentView().findViewById(R.id.htmldialogwebview);
        // A null from shouldInterceptRequest lets the WebView load the URL itself. Here that URL
        // is the image resolved against the raw resources folder.
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, "file:///android_res/raw/logo.png"));
    }
}
