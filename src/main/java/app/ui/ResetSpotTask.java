/*
 * Posted after the current code checks out: clears the dots and advances to step 2, new-code
 * entry.
 */
package app.ui;

public class ResetSpotTask implements Runnable {
  public final PasscodeFragment fragment;

  public ResetSpotTask(PasscodeFragment fragment){
    this.fragment = fragment;
  }

  @Override
  public void run() {
    fragment.updateDots();
    fragment.step = 2;
    fragment.updateTitle();
  }
}
