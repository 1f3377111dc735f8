/*
 * Preference fragment that loads the task-defaults screen from XML and pairs it with a
 * DefaultTaskSummaryUpdater built over that screen.
 */
package com.solroria.taskstodo.preferences;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import com.solroria.taskstodo.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PreferencesTaskDefaultsFragment extends AbstractPreferenceFragment {
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Load the preferences from an XML resource
    addPreferencesFromResource(R.xml.preferences_task_defaults);
  }

  /**
   * The screen passed to the updater is the one loaded in onCreate, so the updater finds its
   * preferences only after onCreate has run.
   */
  @Override
  protected final SummaryUpdater createController() {
    return new DefaultTaskSummaryUpdater(getPreferenceScreen());
  }
}
