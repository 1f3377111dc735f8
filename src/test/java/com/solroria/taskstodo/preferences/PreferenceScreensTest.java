package com.solroria.taskstodo.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;

import com.solroria.taskstodo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferenceScreensTest {

    /** Clicks a preference's row the way the user does: through the screen's list. */
    static void clickPreference(final PreferenceActivity activity, final String key) {
        final ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
                activity.getListView().performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    @Test
    public void appearanceChangeIsStoredSummarizedAndBroadcast() {
        final PreferencesAppearanceActivity activity = Robolectric.buildActivity(PreferencesAppearanceActivity.class).setup().get();
        final Preference overdueRed = activity.findPreference("showOverdueRed");
        assertEquals(activity.getString(R.string.ShowOverdueRed_Summary_Inactive), overdueRed.getSummary().toString());

        clickPreference(activity, "showOverdueRed");

        assertTrue(AppPreferences.isShowOverdueRed(activity));
        assertEquals(activity.getString(R.string.ShowOverdueRed_Summary_Active), overdueRed.getSummary().toString());
        final List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.solroria.taskstodo.ShowOverdueRedChanged", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void alertSettingsReachTheNotification() {
        final PreferencesAlertActivity activity = Robolectric.buildActivity(PreferencesAlertActivity.class).setup().get();
        clickPreference(activity, "vibration");
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        // ListPreference posts the dismissal to the dialog's window, which never lays out here.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        clickPreference(activity, "led");

        assertEquals("Twice", activity.findPreference("vibration").getSummary().toString());
        assertEquals(2, AlarmSettings.getVibration(activity));
        assertFalse(AlarmSettings.isLedEnabled(activity));
    }

    @Test
    public void freeBuildOffersTheLocalScreensButNotSync() {
        final PreferencesMainSinceHoneycombActivity activity = Robolectric.buildActivity(PreferencesMainSinceHoneycombActivity.class).setup().get();
        final ListAdapter headers = activity.getListAdapter();
        assertEquals(7, headers.getCount());
        assertFalse(headers.isEnabled(0));
        assertTrue(headers.isEnabled(1));
        assertTrue(headers.isEnabled(3));
        assertFalse(headers.isEnabled(5));
        assertFalse(headers.isEnabled(6));
    }
}
