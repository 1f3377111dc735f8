/*
 * Stops the ongoing alert sound for an alarm notification when the user dismisses that
 * notification, using the id AlarmReceiver put into the delete intent.
 */
package com.solroria.taskstodo.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solroria.taskstodo.App;

public class NotificationCanceledReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        long notificationId = intent.getLongExtra("com.solroria.taskstodo.alarm.canceled_notification_alarmnotificationid", -1);
        // Negative ids, including the -1 default for a missing extra, are ignored.
        if (notificationId < 0) {
            return;
        }

        ((App) context.getApplicationContext()).stopOngoingAlert(notificationId);
    }
}
