package app.ui;

/**
 * Holds the new code in backSpot and moves to step 3 to confirm it.
 */
public class ConfirmSpotTask implements Runnable {
  public final PasscodeFragment fragment;
  public final int spot;

  public ConfirmSpotTask(PasscodeFragment fragment, int spot){
    this.fragment = fragment;
    this.spot = spot;
  }

  @Override
  public void run() {
    fragment.updateDots();
    fragment.backSpot = spot;
    fragment.step = 3;
    fragment.updateTitle();
  }
}
