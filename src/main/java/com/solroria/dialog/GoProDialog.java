/*
 * openProStore opens the market page for the package name with ".pro" appended, so "a.b" becomes
 * "a.b.pro". When no app handles that, it shows a GoProDialog unless one is already in the manager
 * under its tag. Unlike the buy flows in DenyDialog and NagDialog, there is no web fallback. The
 * dialog explains how to get the pro version, and its OK button goes through the base positive
 * handling.
 */
package com.solroria.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;

import com.solroria.util.ResourceFormatter;
import com.solroria.util.app.App;
import com.solroria.utils.R;

import java.text.MessageFormat;

/**
 * Opens the pro version in the market, or explains how to get it when no market is available.
 */
public final class GoProDialog extends ALSDialogFragmentMessage {
    public static final int goProId = R.id.GoPro;

    public static void openProStore(Context context, FragmentManager fm) {
        boolean openedBuyPageInMarket = false;

        // Go to the pro app in the market
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id="+context.getPackageName()+".pro")));
            openedBuyPageInMarket = true;
        } catch(ActivityNotFoundException e)
        {}

        if(openedBuyPageInMarket == false)
        {
            // Show only if not already showing
            if(fm.findFragmentByTag(ALSDialogFragment.tagFor(GoProDialog.goProId)) == null) {
                new GoProDialog().showTagged(fm);
            }
        }
    }

    public GoProDialog() {
        // "Free" and "Lib" in the app name become "Pro" in the message.
        String appName = App.getAppName().replaceAll("Free", "Pro").replaceAll("Lib", "Pro");
        final String message = MessageFormat.format(App.context.getString(R.string.GoPro_Message), appName);
        withArgs("TitleText", ResourceFormatter.formatResource(App.context, R.string.GoPro,App.getAppName()),
                "Message", message);

        // Request code goProId ties the dialog to the tag that openProStore checks before showing
        // another one.
        setTargetFragment(null, goProId);
        this.setPositiveButtonTextResource(android.R.string.ok);
    }
}
