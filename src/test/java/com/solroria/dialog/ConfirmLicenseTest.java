package com.solroria.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.solroria.taskstodo.ui.task.TaskActivity;
import com.solroria.utils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen shows the free build's licence page, with its placeholders filled, until it is
 * accepted; accepting stores the version named in the page, and the next start nags instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmLicenseTest {
    @Test
    public void licencePageShowsAndAcceptanceIsStored() {
        final TaskActivity activity = Robolectric.setupActivity(TaskActivity.class);
        final ALSDialogFragmentConfirmLicense dialog =
                (ALSDialogFragmentConfirmLicense) activity.getSupportFragmentManager().findFragmentByTag("license");

        final WebView webView = (WebView) dialog.getContentView().findViewById(R.id.htmldialogwebview);
        final String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("SolroriaTasksFree is the free version"));
        assertTrue(page, page.contains("market://details?id=com.solroria.taskstodo.pro"));
        assertFalse(page, page.contains("{"));

        dialog.getContentView().findViewById(R.id.PositiveButton).performClick();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("licenseAccepted", -1));
        assertFalse(activity.isFinishing());

        final TaskActivity next = Robolectric.setupActivity(TaskActivity.class);
        assertNull(next.getSupportFragmentManager().findFragmentByTag("license"));
        assertNotNull(next.getSupportFragmentManager().findFragmentByTag(ALSDialogFragment.tagFor(NagDialog.nagId)));
    }
}
