package com.solroria.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.solroria.taskstodo.ui.task.TaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An error reported by CrashHandler is offered by mail at the next start of the main screen, once.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private static Intent nextChooser(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null)
            if (Intent.ACTION_CHOOSER.equals(intent.getAction()))
                return intent;
        return null;
    }

    @Test
    public void reportedErrorIsOfferedAtTheNextStart() {
        final Application app = RuntimeEnvironment.getApplication();
        CrashHandler.reportError(app, new IllegalStateException("list broke"));

        Robolectric.setupActivity(TaskActivity.class);
        final Intent chooser = nextChooser(app);
        final Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("error-reports@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        final String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("java.lang.IllegalStateException: list broke"));
        assertTrue(body, body.contains("Please describe what you were doing"));

        Robolectric.setupActivity(TaskActivity.class);
        assertNull(nextChooser(app));
    }
}
