package com.solroria.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import android.webkit.WebView;

import com.solroria.utils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The licence page of the free build is shown with its placeholders filled, and accepting it
 * stores the version named in the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmLicenseTest {
    @Test
    public void licencePageShowsAndAcceptanceIsStored() {
        final SherlockFragmentActivity activity = Robolectric.setupActivity(SherlockFragmentActivity.class);
        final ALSDialogFragmentConfirmLicense dialog = new ALSDialogFragmentConfirmLicense();
        dialog.show(activity.getSupportFragmentManager(), "licence");
        activity.getSupportFragmentManager().executePendingTransactions();

        final WebView webView = (WebView) dialog.getContentView().findViewById(R.id.htmldialogwebview);
        final String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("SolroriaTasksFree is the free version"));
        assertTrue(page, page.contains("market://details?id=com.solroria.taskstodo.pro"));
        assertFalse(page, page.contains("{"));

        dialog.getContentView().findViewById(R.id.PositiveButton).performClick();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("licenseAccepted", -1));
        assertFalse(activity.isFinishing());
    }
}
