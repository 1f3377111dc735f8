/*
 * Shows the license as HTML and requires an answer. Accepting records the license version in the
 * default shared preferences under licenseAccepted, then runs the base positive handling.
 * Declining, Back and cancelling all finish the host activity. AppConfig.isPro chooses between the
 * pro and free raw license.
 */
package com.solroria.dialog;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solroria.util.AppConfig;
import com.solroria.util.AppLog;
import com.solroria.util.ResourceUtils;
import com.solroria.utils.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ALSDialogFragmentConfirmLicense extends ALSDialogFragmentHTML {
    public ALSDialogFragmentConfirmLicense() {
        // Runs after the HTML constructor, so its theme argument is kept. A title resource of 0
        // means no title text from a resource.
        this.withArgs("TitleTextResource", 0,
                "HtmlResource", getLicenseResource(),
                "PositiveButtonTextResource", R.string.accept,
                "NegativeButtonTextResource", R.string.decline);
    }

    @Override public final boolean canDismiss() {
        // The user has to acknowledge / quit
        onNegativeButtonClick();

        // Returning false keeps the base Back handling from closing the dialog; the activity
        // finish started above is what ends it.
        return false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A touch outside reaches here without going through canDismiss, so it is treated as
        // declining. super.onCancel is not called, so listeners get no onCancelled.
        onNegativeButtonClick();
    }

    @Override
    protected final void onNegativeButtonClick() {
        AppLog.info("User declined license");
        getActivity().finish();
    }

    @Override
    protected final void onPositiveButtonClick() {
        final String html = ResourceUtils.readRawResource(getActivity(), getLicenseResource());

        int version;

        // Looks for an HTML comment such as <!-- License Version 3 -->, ignoring case, which gives
        // 3; with no match the version is -1. A digit run beyond the int range would make parseInt
        // throw.
        final Pattern regex = Pattern.compile("<!--\\s*license version (\\d+)\\s*-->", Pattern.CASE_INSENSITIVE);
        final Matcher matcher = regex.matcher(html);
        if(matcher.find() == false)
            version = -1;
        else
        {
            final String versionStr = matcher.group(1);
            version = Integer.parseInt(versionStr);
        }

        AppLog.info("User accepted license version " + version);

        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final SharedPreferences.Editor e = sharedPrefs.edit();
        e.putInt("licenseAccepted", version);
        // commit writes synchronously, so the value is stored before the dialog closes.
        e.commit();

        super.onPositiveButtonClick();
    }

    private static int getLicenseResource() {
        return AppConfig.isPro() ? R.raw.license_pro : R.raw.license_free;
    }
}
