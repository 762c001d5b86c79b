/*
 * Run on the UI thread each countdown tick; writes the shared remaining seconds into timeView
 * through the profile_disable_time format string.
 */
package app.ui;

import com.dralatix.neon.R;

public class UpdateCountdownTask implements Runnable {
  public final CountdownThread countdown;

  public UpdateCountdownTask(CountdownThread countdown){
    this.countdown = countdown;
  }

  @Override
  public void run() {
    countdown.fragment.timeView.setText(
        countdown.fragment.getString(R.string.profile_disable_time,
            countdown.remaining[0]));
  }
}
