/*
 * Checks that an error reported through CrashHandler makes sendErrorReport start a chooser around
 * a mail intent whose recipient and body carry the report. It also checks that a second call
 * offers nothing, so each report is offered once. Robolectric records the started activities that
 * nextChooser inspects.
 */
package com.solroria.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/**
 * An error reported by CrashHandler is offered by mail at the next start (the screens call
 * sendErrorReport when they start), once.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private static Intent nextChooser(Activity app) {
        Intent intent;
        // Skips the other started activities until it finds a chooser, and returns null when the
        // queue runs out.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null)
            if (Intent.ACTION_CHOOSER.equals(intent.getAction()))
                return intent;
        return null;
    }

    @Test
    public void reportedErrorIsOfferedAtTheNextStart() {
        final Activity app = Robolectric.setupActivity(Activity.class);
        CrashHandler.reportError(app, new IllegalStateException("list broke"));

        CrashHandler.sendErrorReport(app);
        final Intent chooser = nextChooser(app);
        // The mail intent is wrapped inside the chooser as its extra.
        final Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("error-reports@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        final String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("java.lang.IllegalStateException: list broke"));
        // The body holds both the exception line with its message and the request to describe what
        // the user was doing.
        assertTrue(body, body.contains("Please describe what you were doing"));

        // After the first offer the report is gone, so no chooser follows.
        CrashHandler.sendErrorReport(app);
        assertNull(nextChooser(app));
    }
}
