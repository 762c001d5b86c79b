/*
 * Background thread that downloads the proxy list as a JSON array of objects with name, code and
 * icon strings and gives it to the activity. If the list comes back empty, through a non-200
 * status or an empty array, it waits three seconds and starts a fresh fetcher. Retries go on until
 * a non-empty list arrives, but an exception ends them.
 */
package app.theme;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

import app.browser.BrowserActivity;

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
      okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
      requestBuilder.url("https://api.service.example/proxy.json");
      okhttp3.Response response = owner.httpClient.newCall(requestBuilder.build()).execute();
      okhttp3.ResponseBody body = response.body();
      if(response.code() == 200 && body != null) {
        JSONArray entries = new JSONArray(body.string());
        for(int i = 0; i < entries.length(); i++) {
          JSONObject entry = entries.getJSONObject(i);
          // getString throws when a field is missing, which aborts the whole fetch through the
          // outer catch and skips the retry.
          proxyEntries.add(new ProxyController.ProxyEntry(entry.getString("name"),
              entry.getString("code"), entry.getString("icon")));
        }
      }
      response.close();
      if(proxyEntries.size() > 0) {
        // Set from this background thread, and it replaces the activity's list whole rather than
        // merging into it.
        owner.activity.proxyEntries = proxyEntries;
      } else {
        // initializes MatcherHolder
        Matcher matcher = MatcherHolder.matcher;
        try {
          Thread.sleep(3000);
        } catch(Exception e) {
          //ignore
        }
        // A new thread is started instead of looping, so each attempt runs in its own thread.
        new ProxyListFetcher(owner).start();
      }
    } catch(Exception e) {
      //ignore
    }
  }
}
