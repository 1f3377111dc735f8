/*
 * Builds the unlicensed dialog from string resources formatted with the app name; it uses request
 * code denyId and is not cancelable. Buy tries the market app, then the store's web page, and when
 * neither opens it shows DenyGoProOrExitDialog in its place. The negative button ends the process
 * with status 1, and DenyGoProOrExitDialog's OK button does the same.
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
 * Shown when the app is unlicensed: offers to buy it, or exits the app.
 */
public final class DenyDialog extends ALSDialogFragmentMessage {
    public static final int denyId = R.id.Deny;

    public static void showDialog(FragmentManager manager) {
        new DenyDialog().showTagged(manager);
    }

    public DenyDialog()
    {
        this.withArgs("TitleText", ResourceFormatter.formatResource(App.context, R.string.unlicensed_dialog_title, App.getAppName()),
                "Message", ResourceFormatter.formatResource(App.context,R.string.unlicensed_dialog_body, App.getAppName()));

        // Sets only the request code, with no target fragment, so getListener falls back to the
        // host activity and showTagged tags the dialog "Dialog " plus denyId.
        setTargetFragment(null, denyId);

        setPositiveButtonText(ResourceFormatter.formatResource(App.context, R.string.buy_button, App.getAppName()));
        setNegativeButtonTextResource(android.R.string.cancel);

        // Not cancelable, so Back and touches outside leave it open.
        this.setCancelable(false);
    }

    @Override
    protected final void onPositiveButtonClick()
    {
        final android.content.Context context = this.getActivity();
        boolean openedBuyPageInMarket = false;

        // Go to this app in the market
        try
        {
            // ActivityNotFoundException means no app handles the market URI; it is swallowed and
            // the next way is tried.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id="+context.getPackageName())));
            openedBuyPageInMarket = true;
        } catch(ActivityNotFoundException e)
        {}

        if(openedBuyPageInMarket == false)
        {
            // Fall back to the web store page
            try
            {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="+context.getPackageName())));
                openedBuyPageInMarket = true;
            } catch(ActivityNotFoundException e)
            {}
        }

        // Reached only when both intents failed; when one of them succeeded, this dialog stays
        // open.
        if(openedBuyPageInMarket == false)
        {
            // Open a dialog explaining how to get the pro version
            // and then close this dialog
            String appName = App.getAppName().replaceAll("Free", "Pro").replaceAll("Lib", "Pro");
            final String message = MessageFormat.format(context.getString(R.string.GoPro_Message), appName);
            final DenyGoProOrExitDialog goProDialog = new DenyGoProOrExitDialog();
            goProDialog.withArgs("TitleText", ResourceFormatter.formatResource(App.context, R.string.nag_dialog_title,App.getAppName()),
                    "Message", message);

            goProDialog.showTagged(getFragmentManager());
            // The new dialog is added to the same manager before this one is dismissed.
            this.dismiss();
        }
    }

    /** Exits the app once acknowledged. */
    public static final class DenyGoProOrExitDialog extends ALSDialogFragmentMessage {
        public DenyGoProOrExitDialog() {
            // Only OK is set, so the negative and neutral buttons stay hidden.
            this.setPositiveButtonTextResource(android.R.string.ok);
        }

        @Override protected final void onPositiveButtonClick() {
            System.exit(1);
        }
    }

    @Override
    protected final void onNegativeButtonClick() {
        System.exit(1); // cannot continue after quit
    }
}
