/*
 * Static readers that turn values in the default shared preferences into typed alarm settings,
 * each with a fixed fallback when the key is absent. Numeric settings are stored as strings, so
 * every numeric getter parses the string and catches NumberFormatException. getAlertSoundUri is
 * the only method here that writes: on its first call it stores the system default sound under its
 * key. AlertSummaryUpdater and VolumePreference call these getters to show and preview the current
 * values.
 */
package com.solroria.taskstodo.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.solroria.util.AppLog;
import com.solroria.util.StringUtils;

import java.util.Date;

/**
 * Reads alarm settings from the default shared preferences. The keys match those looked up by
 * AlertSummaryUpdater.
 */
public final class AlarmSettings {
  public static Date getWholeDayAlarmTime(final Context context) {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    try {
      // The stored value is epoch milliseconds as a decimal string. A missing key yields the same
      // fixed default that the catch branch returns.
      return new Date(Long.parseLong(prefs.getString("wholeDayAlarmTime", "949388400000")));
    } catch (final NumberFormatException nfe) {
      // fall back to the default time
      return new Date(949388400000L);
    }
  }

  public static boolean isRespectSilentVibration(final Context context) {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getBoolean("respectSilentVibration", true);
  }

  public static Uri getAlertSoundUri(final Context context) {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    // Seeding the key on the first read means later reads and the summary see a concrete sound.
    // commit() writes synchronously, so the read below already sees the new value.
    if (!prefs.contains("alertSound")) {
      AppLog.info("Alert sound preference not set yet.");
      final String defaultAlertSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION | RingtoneManager.TYPE_ALARM).toString();
      AppLog.info("Alert sound preference not set yet. Setting it to default " + defaultAlertSoundUri);
      final SharedPreferences.Editor editor = prefs.edit();
      editor.putString("alertSound", defaultAlertSoundUri);
      editor.commit();
    }

    final String s = prefs.getString("alertSound", null);
    AppLog.info("Alert sound is " + s);
    // A blank stored string means silent and is returned as null. AlertSummaryUpdater and
    // VolumeController both handle the null case.
    return (StringUtils.isBlank(s)) ? null : Uri.parse(s);
  }

  public static int getVolume(final Context context) {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    try {
      // A missing key yields 90, while a stored string that does not parse yields 100.
      return Integer.parseInt(prefs.getString("volume", "90"));
    } catch (final NumberFormatException nfe) {
      return 100;
    }
  }

  public static int getVibration(final Context context) {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    try {
      // AlertSummaryUpdater uses this value as an index into the vibration entries array, so
      // stored values have to stay within that array's bounds.
      return Integer.parseInt(prefs.getString("vibration", "0"));
    } catch (final NumberFormatException nfe) {
      return 0;
    }
  }

  public static boolean isLedEnabled(final Context context) {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getBoolean("led", true);
  }
}
