/*
 * Posted task that shows the keyboard for the tab's findEdit field.
 */
package app.ui;

public class RefreshRunnable implements Runnable {
    public final TabFragment activity;

    public void run() {
        activity.getBrowser().settings.showKeyboard(activity.findEdit, false);
    }

    public RefreshRunnable(TabFragment act) {
        this.activity = act;
    }
}
