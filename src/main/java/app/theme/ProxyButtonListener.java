/*
 * On click, asks the owning controller to clear its proxy preferences, then starts the browser
 * through the controller's activity.
 */
package app.theme;

import android.view.View;

public class ProxyButtonListener implements View.OnClickListener {

    public final ProxyController owner;

    public ProxyButtonListener(ProxyController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        this.owner.clearProxyPrefs();
        this.owner.activity.startBrowser();

    }

}
