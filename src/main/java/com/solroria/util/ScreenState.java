package com.solroria.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Broadcast receiver that records whether the screen is on, starting from on; any delivered action
 * other than screen-on, such as screen-off, sets the flag to false.
 */
public class ScreenState extends BroadcastReceiver {
    private final AtomicBoolean screenOn = new AtomicBoolean(true);
    private boolean enabled = false;

    public void onReceive(final Context context, final Intent intent) {
        screenOn.set(Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
    }
}
