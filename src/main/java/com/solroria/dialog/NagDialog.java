/*
 * The nag uses request code nagId and is not cancelable, and showOnce shows it only when no
 * fragment with its tag is already in the manager. Buy tries the market app, then the store's web
 * page, and falls back to NagGoProDialog. The continue button uses the base negative handling,
 * which dismisses the dialog unless a listener takes over.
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
 * Reminds the user of the paid version, with a button to buy it.
 */
public final class NagDialog extends ALSDialogFragmentMessage {
    public static final int nagId = R.id.Nag;

    public static void showOnce(FragmentManager fm) {
        // Show only if not already showing
        if(fm.findFragmentByTag(ALSDialogFragment.tagFor(NagDialog.nagId)) == null)
            new NagDialog().showTagged(fm);
    }

    public NagDialog() {
        this.withArgs("TitleText", ResourceFormatter.formatResource(App.context, R.string.nag_dialog_title,App.getAppName()),
                "Message", ResourceFormatter.formatResource(App.context, R.string.nag_dialog_body, App.getAppName()));

        // No target fragment, so the listener, if any, is the host activity, and it receives nagId
        // as the request code.
        setTargetFragment(null, nagId);

        setPositiveButtonText(ResourceFormatter.formatResource(App.context, R.string.buy_button, App.getAppName()));
        // The negative click is not overridden: a DialogListener activity gets onNegativeClick,
        // and otherwise the dialog dismisses itself.
        setNegativeButtonTextResource(R.string.continu);

        this.setCancelable(false);
    }

    @Override
    protected final void onPositiveButtonClick() {
        final Context context = this.getActivity();
        boolean openedBuyPageInMarket = false;

        // Go to this app in the market
        try
        {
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

        // Reached only when both store intents failed; when one of them succeeded, the nag stays
        // open.
        if(openedBuyPageInMarket == false)
        {
            // Open a dialog explaining how to get the pro version
            // and then close this dialog
            String appName = App.getAppName().replaceAll("Free", "Pro").replaceAll("Lib", "Pro");
            final String message = MessageFormat.format(context.getString(R.string.GoPro_Message), appName);
            final NagGoProDialog goProDialog = new NagGoProDialog();
            goProDialog.withArgs("TitleText", ResourceFormatter.formatResource(App.context, R.string.nag_dialog_title,App.getAppName()),
                    "Message", message);

            // The replacement dialog joins the same manager before this one is dismissed.
            goProDialog.showTagged(this.getFragmentManager());
            this.dismiss();
        }
    }

    /**
     * Plain message with OK only and the base positive handling. With no target request code set,
     * showTagged tags it with the default code 0.
     */
    public static final class NagGoProDialog extends ALSDialogFragmentMessage {
        public NagGoProDialog() {
            setPositiveButtonTextResource(android.R.string.ok);
        }
    }
}
