package app.theme;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

import app.browser.BrowserActivity;

/**
 * Loads the proxy list and hands it to the owner. An empty list makes it try again after three
 * seconds.
 */
public class ProxyListFetcher extends Thread {

  public final ProxyController owner;

  public ProxyListFetcher(ProxyController owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    super.run();
    try {
      List<ProxyController.ProxyEntry> proxyEntries = new ArrayList<ProxyController.ProxyEntry>();
      n3.y_2.a_2 requestBuilder = new n3.y_2.a_2();
      requestBuilder.f("https://api.service.example/proxy.json");
      n3.c0_2 response = ((r3.d_2) owner.httpClient.a(requestBuilder.b())).e();
      n3.e0_2 body = response.t;
      if(response.q == 200 && body != null) {
        JSONArray obj = new JSONArray(body.I());
        for(int i = 0; i < obj.length(); i++) {
          JSONObject entry = obj.getJSONObject(i);
          // Each entry needs name, code and icon strings. A missing key throws, which ends this
          // fetch with no retry.
          proxyEntries.add(new ProxyController.ProxyEntry(entry.getString("name"),
              entry.getString("code"), entry.getString("icon")));
        }
      }
      response.close();
      // The list is handed over only when it has at least one entry.
      if(proxyEntries.size() > 0) {
        ((BrowserActivity.OwnerRef) owner).owner.pendingEvents = proxyEntries;
      } else {
        // initializes MatcherHolder
        Matcher matcher = MatcherHolder.matcher;
        try {
          Thread.sleep(3000);
        } catch(Exception e) {
          //ignore
        }
        // Each retry runs on a new thread. Retries go on until a non-empty list arrives or an
        // exception occurs.
        new ProxyListFetcher(owner).start();
      }
    } catch(Exception e) {
      //ignore
    }
  }
}
