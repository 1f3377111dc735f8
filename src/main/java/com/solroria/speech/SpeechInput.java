package com.solroria.speech;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;

import com.solroria.utils.R;

import java.util.List;

/** Utility class that allows to easily use the speech input activity. */
public final class SpeechInput {

	/** Starts voice recognition. Show an error dialog that required voice recognition activity is missing. */
	public static void startVoiceRecognition(final Fragment fragment, final Context context, int promptTextId, final int activityId) {

		// The recogniser is checked first, because starting the intent with no matching activity
		// throws ActivityNotFoundException.
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		boolean isVoiceInputInstalled = !activities.isEmpty();

		if (isVoiceInputInstalled) {
			final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, context.getText(promptTextId));
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

			// start the recognition activity with a short delay
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// activityId comes back as the request code in the fragment's
					// onActivityResult, with at most one result.
					fragment.startActivityForResult(intent, activityId);
				}
			}, 500);
		} else {
			// voice recognition isn't installed
			new AlertDialog.Builder(context)
					.setMessage(R.string.SpeechInput_DescribeInstallation)
					.setTitle(R.string.SpeechInput_DescribeInstallation_Title)
					.setNegativeButton(android.R.string.cancel, null)
					.show();
		}
	}
}
