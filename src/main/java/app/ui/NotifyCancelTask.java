/*
 * Posted after a correct unlock code; reports result 1 through the fragment's callback.
 */
package app.ui;

public class NotifyCancelTask implements Runnable {
  public final PasscodeFragment fragment;

  public NotifyCancelTask(PasscodeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    fragment.callback.onResult(1);
  }
}
