/*
 * Completion callback for a WebView proxy override; it reports success to the controller and only
 * afterwards records the URL as the active proxy.
 */
package app.theme;

public class ProxyApplyTask implements Runnable {

  public final ProxyController owner;
  public final String url;

  public ProxyApplyTask(ProxyController owner, String url) {
    this.owner = owner;
    this.url = url;
  }

  @Override
  public void run() {
    owner.onConnectResult(true);
    owner.activeProxyUrl = url;
  }

}
