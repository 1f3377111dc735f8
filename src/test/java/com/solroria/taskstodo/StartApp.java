/*
 * Starts the app's launcher activity under Robolectric with native graphics, prints the visible
 * texts of its window and of any dialog on top, and draws the window into a PNG file. The launch
 * intent comes from the package manager, and its component class is loaded by name, so the test
 * starts whichever activity the launch intent names. After setup the main looper is idled so that
 * queued work has run before the texts are read. The test passes only when some text was found and
 * the file is not empty.
 */
package com.solroria.taskstodo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (README): starts the manifest's launcher activity with the real App as a user
 * would, prints the texts the screen shows and saves a screenshot as target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
  @Test
  public void start() throws Exception
  {
    final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    // asSubclass throws ClassCastException when the launcher component is not an Activity.
    final Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
    // Runs the work that setup left queued on the main thread before the screen is read.
    shadowOf(Looper.getMainLooper()).idle();

    final StringBuilder texts = new StringBuilder();
    collectTexts(activity.getWindow().getDecorView(), texts);
    // Only the most recent dialog is read. It may already have been dismissed, which is why
    // isShowing is checked.
    final Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      texts.append("-- dialog --\n");
      collectTexts(dialog.getWindow().getDecorView(), texts);
    }
    System.out.println("== " + activity.getTitle() + " (" + launcher.getName() + ")\n" + texts);

    final View screen = activity.getWindow().getDecorView();
    // The bitmap takes the decor view's laid-out size. A width or height of zero makes
    // createBitmap throw.
    final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    final File file = new File("target/screenshot.png");
    // The relative path resolves against the working directory. The target folder must already
    // exist, or FileOutputStream throws.
    final OutputStream out = new FileOutputStream(file);
    try {
      // PNG is lossless, so the quality value of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    } finally {
      out.close();
    }
    System.out.println("Screenshot: " + file.getAbsolutePath());
    assertTrue(texts.length() > 0 && file.length() > 0);
  }

  /**
   * Walks the view tree depth first and appends the text of each non-empty TextView on its own
   * line. It descends into a child only after the child has passed the visibility check below.
   */
  private static void collectTexts(View view, StringBuilder texts)
  {
    // Only what is on the screen: pages beside the current one are left out.
    if (view.isShown() && view.getGlobalVisibleRect(new Rect())) {
      if (view instanceof TextView && ((TextView)view).getText().length() > 0) {
        texts.append(((TextView)view).getText()).append('\n');
      }
      if (view instanceof ViewGroup) {
        for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
          collectTexts(((ViewGroup)view).getChildAt(i), texts);
        }
      }
    }
  }
}
