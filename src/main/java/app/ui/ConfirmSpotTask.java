package app.ui;

/**
 * Holds the new code in newCode and moves to step 3 to confirm it.
 */
public class ConfirmSpotTask implements Runnable {
  public final PasscodeFragment fragment;
  public final int code;

  public ConfirmSpotTask(PasscodeFragment fragment, int code){
    this.fragment = fragment;
    this.code = code;
  }

  @Override
  public void run() {
    fragment.updateDots();
    fragment.newCode = code;
    fragment.step = 3;
    fragment.updateTitle();
  }
}
