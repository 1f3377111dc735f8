/*
 * Dialog preference whose seek bar sets the alarm volume as a percentage of the alarm stream
 * maximum, previewing it live while the dialog is open. onBindDialogView creates a
 * VolumeController for the seek bar. Dragging the bar or pressing the hardware volume keys changes
 * its progress, and the controller applies each change to STREAM_ALARM through a posted Runnable
 * and plays the alert sound as a preview. On close, the percentage is stored only if the dialog
 * was confirmed. Either way the preview stops and the stream returns to the level it had when the
 * controller was created.
 */
package com.solroria.taskstodo.preferences;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.solroria.taskstodo.R;

public class VolumePreference extends DialogPreference implements View.OnKeyListener {
  /**
   * Non-null only between binding and closing the dialog; onKey and onDialogClosed do nothing
   * while it is null.
   */
  private VolumeController volumeController;

  public VolumePreference(final Context context, final AttributeSet attrs) {
    super(context, attrs);

    setDialogLayoutResource(R.layout.seekbar_dialog);
    setPositiveButtonText(android.R.string.ok);
    setNegativeButtonText(android.R.string.cancel);

    setPersistent(true);
  }

  @Override
  protected void onBindDialogView(final View view) {
    super.onBindDialogView(view);
    final SeekBar seekbar = (SeekBar) view.findViewById(R.id.seekbar);
    // A missing value reads as "90", the same default AlarmSettings.getVolume uses for a missing
    // key.
    final String defaultSeekBarProgressString = getPersistedString("90");
    volumeController = new VolumeController(getContext(), seekbar, Integer.parseInt(defaultSeekBarProgressString));

    // Listen for the key events on the view
    view.setOnKeyListener(this);

    // The view needs focus to receive key events, so that onKey sees the volume keys.
    view.setFocusableInTouchMode(true);
    view.requestFocus();
  }

  @Override
  public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
    // handled starts true, so while no controller exists every key is consumed. With a controller,
    // only the two volume keys are consumed.
    boolean handled = true;
    if (volumeController != null) {
      final boolean keyDown = event.getAction() == KeyEvent.ACTION_DOWN;
      switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_DOWN: {
          if (keyDown) {
            // Each key-down moves the bar by 5 percentage points. The matching key-up is consumed
            // as well, so neither event reaches other handlers.
            volumeController.nudgeProgress(-5);
          }
        }
        break;

        case KeyEvent.KEYCODE_VOLUME_UP: {
          if (keyDown) {
            volumeController.nudgeProgress(+5);
          }
        }
        break;

        default:
          handled = false;
          break;
      }
    }
    return handled;
  }

  @Override
  protected void onDialogClosed(final boolean positiveResult) {
    super.onDialogClosed(positiveResult);
    if (volumeController != null) {
      if (positiveResult) {
        // Only a confirmed close stores the progress; for example, 45 is saved as "45".
        persistString(volumeController.getSeekBar().getProgress() + "");
      }
      final Dialog dialog = getDialog();
      // Removes the key listener from the seek bar, but only while the dialog window is still
      // showing.
      if ((dialog != null) && dialog.isShowing()) {
        final View view = dialog.getWindow().getDecorView();
        final View seekbar = view.findViewById(R.id.seekbar);
        if (seekbar != null) {
          seekbar.setOnKeyListener(null);
        }
      }
      // Stops the preview and unhooks the seek bar first, then resets the alarm stream to the
      // level captured at construction, so the preview volume does not outlast the dialog.
      volumeController.release();
      volumeController.restoreVolume();
      volumeController = null;
    }
  }

  /**
   * Stops the current controller's ringtone only when a different controller is about to play.
   * playRingtone passes itself as other.
   */
  protected final void stopOtherController(final VolumeController other) {
    if ((volumeController != null) && (other != volumeController)) {
      volumeController.stopRingtone();
    }
  }

  /**
   * Binds one seek bar to the alarm stream volume and to a preview ringtone. Progress changes
   * queue this Runnable, which converts the percentage into stream steps.
   */
  public final class VolumeController implements SeekBar.OnSeekBarChangeListener, Runnable {
    private final AudioManager audioManager;
    private final SeekBar seekBar;
    private final Ringtone ringtone;
    /**
     * The Handler is tied to the looper of the constructing thread, so volume updates run on that
     * thread.
     */
    private final Handler handler = new Handler();
    private final Context context;
    /**
     * The alarm stream level at construction time, which restoreVolume puts back.
     */
    private final int originalVolume;

    public VolumeController(final Context context, final SeekBar seekBar, final int startProgress) {
      this.context = context;
      audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
      this.seekBar = seekBar;
      // Captured before updateProgress queues the first volume change.
      originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

      // The seek bar works in percent of the maximum alarm volume
      seekBar.setMax(100);

      // Sets the starting position and queues a volume update, so opening the dialog already
      // applies the stored percentage to the stream.
      updateProgress(startProgress);
      seekBar.setOnSeekBarChangeListener(this);
      final Uri alertSoundUri = AlarmSettings.getAlertSoundUri(this.context);
      // When the sound setting is silent (null), the preview plays the system default sound
      // instead.
      ringtone = RingtoneManager.getRingtone(this.context, alertSoundUri == null ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION | RingtoneManager.TYPE_ALARM) : alertSoundUri);
      if (ringtone != null) {
        // The preview plays on the alarm stream, so it is heard at the volume this controller
        // sets.
        ringtone.setStreamType(AudioManager.STREAM_ALARM);
      }
    }

    public final void release() {
      stopRingtone();
      seekBar.setOnSeekBarChangeListener(null);
    }

    public final void restoreVolume() {
      audioManager.setStreamVolume(AudioManager.STREAM_ALARM, originalVolume, 0);
    }

    @Override
    public final void onProgressChanged(final SeekBar bar, final int progress, final boolean fromUser) {
      // Only user-made changes are applied here. Programmatic changes from nudgeProgress apply the
      // volume through their own updateProgress call.
      if (fromUser) {
        updateProgress(progress);
      }
    }

    private void updateProgress(final int progress) {
      seekBar.setProgress(progress);

      // Remove any previously requested updates before queuing a new
      // volume update. This way when a user drags the slider it is not
      // constantly queuing up updates
      handler.removeCallbacks(this);
      // Posting defers run, and the removeCallbacks above keeps at most one update pending.
      handler.post(this);
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar bar) {
      // Play the ringtone if it is not playing yet
      if ((ringtone != null) && !ringtone.isPlaying()) {
        // The preview starts when the user lifts their finger and keeps playing across later
        // drags.
        playRingtone();
      }
    }

    @Override
    public final void run() {
      // Converts the percentage to stream steps with rounding. For example, with a maximum of 7
      // and progress 50, (350 + 50) / 100 = 4; progress 0 gives 0. Flag 0 means no system volume
      // UI is shown.
      audioManager.setStreamVolume(AudioManager.STREAM_ALARM, (seekBar.getProgress() * audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) + 50) / 100, 0);
    }

    private void playRingtone() {
      stopOtherController(this);
      // Callers check that ringtone is non-null before calling this method.
      ringtone.play();
    }

    public final void stopRingtone() {
      if (ringtone != null) {
        ringtone.stop();
      }
    }

    public final SeekBar getSeekBar() {
      return seekBar;
    }

    public final void nudgeProgress(final int nudgeSteps) {
      // incrementProgressBy clamps the result to 0..100. As a programmatic change it reaches
      // onProgressChanged with fromUser false, so the volume is applied explicitly afterwards.
      seekBar.incrementProgressBy(nudgeSteps);

      // Play the ringtone if it is not playing yet
      if ((ringtone != null) && !ringtone.isPlaying()) {
        playRingtone();
      }

      // Apply the new volume
      updateProgress(seekBar.getProgress());
    }
  }
}
