/*
 * Writes the summary line under each alarm preference from the current values returned by
 * AlarmSettings. The constructor looks up the six preferences by key once, and updateSummaries
 * then reads each setting and formats it with localized resources. The keys have to match the
 * preference screen, or findPreference returns null and the setSummary calls fail.
 */
package com.solroria.taskstodo.preferences;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;

import com.solroria.taskstodo.R;

import java.text.MessageFormat;

public final class AlertSummaryUpdater implements SummaryUpdater {
  private final Preference wholeDayAlarmPref;
  private final Preference respectSilentVibrationPref;

  private final Preference alertSoundPref;
  private final Preference volumePref;
  private final Preference vibrationPref;
  private final Preference ledPref;

  public AlertSummaryUpdater(final PreferenceScreen preferenceScreen) {
    wholeDayAlarmPref = preferenceScreen.findPreference("wholeDayAlarmTime");
    respectSilentVibrationPref = preferenceScreen.findPreference("respectSilentVibration");
    alertSoundPref = preferenceScreen.findPreference("alertSound");
    volumePref = preferenceScreen.findPreference("volume");
    vibrationPref = preferenceScreen.findPreference("vibration");
    ledPref = preferenceScreen.findPreference("led");
  }

  @Override
  public final void updateSummaries(final Context context) {
    // A null context leaves every summary unchanged.
    if (context != null) {
      // The stored milliseconds are formatted as a time of day in the device's time format and
      // inserted into the localized summary pattern.
      wholeDayAlarmPref.setSummary(MessageFormat.format(context.getString(R.string.WholeDayAlarmTime_Summary), DateFormat.getTimeFormat(context).format(AlarmSettings.getWholeDayAlarmTime(context))));
      respectSilentVibrationPref.setSummary((AlarmSettings.isRespectSilentVibration(context)) ? context.getText(R.string.RespectSilentVibration_Summary_Active) : context.getText(R.string.RespectSilentVibration_Summary_Inactive));

      final Uri alertSoundUri = AlarmSettings.getAlertSoundUri(context);
      // A null URI, which comes from a blank preference, and a URI that RingtoneManager cannot
      // resolve are both shown as silent.
      if (alertSoundUri == null) {
        alertSoundPref.setSummary(context.getString(R.string.AlertSound_Silent));
      } else {
        final Ringtone ringtone = RingtoneManager.getRingtone(context, alertSoundUri);
        if (ringtone == null) {
          alertSoundPref.setSummary(context.getString(R.string.AlertSound_Silent));
        } else {
          // getTitle asks the ringtone for its title, which becomes the summary text.
          alertSoundPref.setSummary(ringtone.getTitle(context));
        }
      }
      // The volume is a percentage, boxed so that MessageFormat can fill the pattern with it.
      volumePref.setSummary(MessageFormat.format(context.getString(R.string.Volume_Summary), Integer.valueOf(AlarmSettings.getVolume(context))));
      // The stored vibration value selects an entry by position, so an index outside
      // Vibration_Entries throws ArrayIndexOutOfBoundsException.
      vibrationPref.setSummary(context.getResources().getStringArray(R.array.Vibration_Entries)[AlarmSettings.getVibration(context)]);
      ledPref.setSummary((AlarmSettings.isLedEnabled(context)) ? context.getText(R.string.LED_Summary_Active) : context.getText(R.string.LED_Summary_Inactive));
    }
  }
}
