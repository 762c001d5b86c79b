/*
 * Ticks a shared one-element counter down once per second while the fragment stays resumed,
 * posting a timer refresh to the UI thread each tick and restoring initView once it reaches zero.
 */
package app.ui;

public class CountdownThread extends Thread {
  public final PasscodeFragment fragment;
  public final int[] remaining;

  public CountdownThread(PasscodeFragment fragment, int[] remaining){
    this.fragment = fragment;
    this.remaining = remaining;
  }

  @Override
  public void run() {
    super.run();
    // Post-decrement: starting at 3, ticks show 2 then 1 and the loop ends at 0; a pause skips the
    // decrement, leaving a positive count, so the final check posts nothing.
    while (fragment.resumed && remaining[0]-- > 1) {
      if(fragment.getBaseActivity() != null)
        fragment.getBaseActivity().runOnUiThread(new UpdateCountdownTask(this));
      try {
        Thread.sleep(1000);
      } catch (Exception e) {
        // an interrupted wait just continues the countdown
      }
    }
    if(fragment.getBaseActivity() != null && remaining[0] == 0)
      fragment.getBaseActivity().runOnUiThread(new ShowInputTask(this));
  }
}
