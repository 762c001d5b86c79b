/*
 * Run on the UI thread when a lockout countdown reaches zero; shows initView again and hides
 * denyView.
 */
package app.ui;

import android.view.View;

public class ShowInputTask implements Runnable {
  public final CountdownThread countdown;

  public ShowInputTask(CountdownThread countdown){
    this.countdown = countdown;
  }

  @Override
  public void run() {
    countdown.fragment.initView.setVisibility(View.VISIBLE);
    countdown.fragment.denyView.setVisibility(View.INVISIBLE);
  }
}
