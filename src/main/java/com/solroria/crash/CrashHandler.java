/*
 * Installs itself as the process-wide uncaught-exception handler, appends a formatted report for
 * each crash to a file in the app's private storage, and later offers that report for sending by
 * email. init gathers package, version and device details once into static fields. The
 * constructor, the version getters and reportError call init first, so reportError and the getters
 * work without an instance. Reports build up in the file until sendErrorReport reads it, deletes
 * it and hands the text to an email chooser.
 */
package com.solroria.crash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;

import com.solroria.util.AppLog;
import com.solroria.util.ExceptionUtils;
import com.solroria.util.IoUtils;
import com.solroria.util.StringUtils;
import com.solroria.utils.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Exception handler that saves the stack trace for later use and encapsulates
 * the previous handler.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Filled by init. If the package lookup fails, the label and versionName stay "unknown" and
	 * versionCode stays 0.
	 */
	private static String versionName;
	private static int versionCode;
	private static String packageName;
	/**
	 * Also marks whether init has run: null means the details have not been gathered yet.
	 */
	private static CharSequence appLabel = null;
	private static final String deviceModel = Build.MODEL;
	public static final String osVersion = Build.VERSION.RELEASE + " CL" + Build.VERSION.INCREMENTAL;
	private static final String buildFingerprint = Build.FINGERPRINT;
	/**
	 * Captured once when the class loads, so a later locale change is not reflected in reports.
	 */
	private static final String locale = Locale.getDefault().getDisplayName();

	private static String errorReportText;
	private static CharSequence errorReportSubject;
	private static CharSequence errorReportDetails;

	private static CrashHandler instance = null;

	/**
	 * The handler that was installed before this one. It may be null, and crashes are forwarded to
	 * it after being recorded.
	 */
	private final Thread.UncaughtExceptionHandler defaultHandler;
	private final Context context;

	/**
	 * Keeps the application context rather than the given one, since the instance lives in a
	 * static field for the rest of the process. It installs itself only if the current default is
	 * not already a CrashHandler, which keeps one CrashHandler from being stacked on another.
	 */
	private CrashHandler(Context context) {
		init(context);
		this.context = context.getApplicationContext();
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (!(defaultHandler instanceof CrashHandler))
			Thread.setDefaultUncaughtExceptionHandler(this);
	}

	private static void init(Context context) {
		if (appLabel == null) {
			appLabel = "unknown";
			versionName = "unknown";

			packageName = context.getPackageName();
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
				appLabel = context.getPackageManager().getApplicationLabel(pi.applicationInfo);
				versionName = pi.versionName;
				versionCode = pi.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				AppLog.ignored(e);
			}

			errorReportText = context.getText(R.string.error_report_text).toString();
			errorReportSubject = MessageFormat.format(context.getString(R.string.error_report_subject), appLabel);
			errorReportDetails = context.getText(R.string.error_report_text_insert_details);
		}
	}

	public static int getVersionCode(Context context) {
		init(context);
		return versionCode;
	}

	public static String getVersionName(Context context) {
		init(context);
		return versionName;
	}

	/** Returns the singleton instance - creates it if needed. */
	public static synchronized CrashHandler getInstance(Context context) {
		// Only the first call's context is used; later calls return the existing instance and
		// ignore their argument.
		if (instance == null)
			instance = new CrashHandler(context);
		return instance;
	}

	/**
	 * Saves the exception
	 * @param ex Exception to save
	 */
	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		// Recording comes first, so the previous handler runs only after the report has been
		// written.
		reportError(context, ex);
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}

	/** Saves the exception and title to the error report file. */
	public static void reportError(Context context, Throwable throwable) {
		// A catch-all wraps everything, so a failure while reporting never throws out of the crash
		// handler itself.
		try {
			init(context);

			// skip errors that should not be reported
			if (shouldIgnore(throwable))
				return;

			CharSequence errorReportStackTrace = ExceptionUtils.stackTraceToString(throwable);
			Runtime r = Runtime.getRuntime();
			long[] memInfo = { r.maxMemory(), Debug.getNativeHeapAllocatedSize(), r.totalMemory(), r.freeMemory() };

			// The arguments fill {0} to {8} of error_report_text in this order, and {7} is always
			// empty. For memInfo {64, 4, 16, 6} the memory argument is "14/64, 4, 16, 6".
			String errorReport = MessageFormat.format(errorReportText,
				errorReportSubject + "\n\n" + errorReportDetails,
				new Date().toString(),
				appLabel + " V" + versionName,
				deviceModel + ", " + buildFingerprint,
				osVersion,
				(memInfo[1] + memInfo[2] - memInfo[3]) + "/" + memInfo[0] + ", " + memInfo[1] + ", " + memInfo[2] + ", " + memInfo[3],
				locale,
				"",
				(errorReportStackTrace == null ? "" : errorReportStackTrace));

			File errorReportFile = getErrorReportFile(context);

			FileOutputStream errorReportOutStream = null;
			try {
				// Append mode keeps earlier reports in the file until readErrorReport deletes it.
				errorReportOutStream = new FileOutputStream(errorReportFile, true);
				// Uses ISO8859-1, the charset readErrorReport reads with; characters outside it
				// are replaced during encoding.
				errorReportOutStream.write(errorReport.getBytes("ISO8859-1"));
			} catch (IOException e) {
				AppLog.ignored(e);
			} finally {
				IoUtils.closeQuietly(errorReportOutStream);
			}

			AppLog.error("Uncaught Exception", throwable);
		} catch (Throwable ignore) {}
	}

	/**
	 * Filters two cases. The first is an OutOfMemoryError with any frame whose class name starts
	 * with the checked prefix. The second is a SecurityException whose message starts with the
	 * checked text. An error while reading the stack makes the first check fall through instead of
	 * failing.
	 */
	private static boolean shouldIgnore(Throwable t) {
		if (t instanceof OutOfMemoryError) {
			try {
				StackTraceElement[] stackTrace = t.getStackTrace();
				for (StackTraceElement e : stackTrace) {
					if (e.getClassName().startsWith("com.admob"))
						return true;
				}
			} catch (Throwable ignored) {}
		}

		if (t instanceof SecurityException && t.getMessage() != null && t.getMessage().startsWith("Unknown package com.solroria.usagetimelines"))
			return true;

		return false;
	}

	private static File getErrorReportFile(Context context) {
		return new File(context.getFilesDir(), "ErrorReport.txt");
	}

	/** Sends the saved error report. */
	public static void sendErrorReport(Context context) {
		// A missing, empty or blank report shows nothing.
		String body = readErrorReport(context);
		if (StringUtils.isBlank(body))
			return;

		String title = context.getText(R.string.error_report_chooser_text).toString();
		// The subject takes the app_name resource, while saved reports use the package label found
		// by init.
		String subject = MessageFormat.format(context.getText(R.string.error_report_subject).toString(), context.getString(R.string.app_name));
		String[] email = { context.getText(R.string.error_report_email_adress).toString()};

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, email);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, body);

		context.startActivity(Intent.createChooser(emailIntent, title));
	}

	/**
	 * Returns null if the file is absent or not a regular file. Once a read is attempted, the file
	 * is deleted in finally whether or not the read succeeded, so each report is offered once. A
	 * read error is passed to reportError.
	 */
	private static String readErrorReport(Context context) {
		File errorReportFile = getErrorReportFile(context);
		if (!errorReportFile.exists() || !errorReportFile.isFile())
			return null;

		try {
			return IoUtils.readFileString(errorReportFile, "ISO8859-1");
		} catch (IOException e) {
			reportError(context, e);
		} finally {
			errorReportFile.delete();
		}

		return null;
	}
}
