/*
 * Posted once the confirmation entry matches: sets the new code as the profile's pass, drops its
 * hint and reports result 1.
 */
package app.ui;

public class ApplyNewPasscodeTask implements Runnable {
  public final PasscodeFragment fragment;
  public final int code;

  public ApplyNewPasscodeTask(PasscodeFragment fragment, int code){
    this.fragment = fragment;
    this.code = code;
  }

  @Override
  public void run() {
    //update pass, clear hint
    fragment.profile.pass = code;
    fragment.profile.hint = null;
    fragment.callback.onResult(1);
  }
}
