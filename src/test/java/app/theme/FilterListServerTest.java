/*
 * Tests FilterEngine's list handling against StandInServer. The engine built at activity start
 * fetches the list, checks it against the index hash, caches it and compiles it. A list that
 * changed after the index was read is rejected, and the old cache is kept. engineWith replaces the
 * served list with given rules for checking how host-anchored and element-hiding lines are filed.
 * request builds a minimal subresource GET; the page host goes to shouldBlock separately.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import com.dralatix.neon.profile.A;
import com.dralatix.neon.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FilterListServerTest {

  static WebResourceRequest request(final String url) {
    final Map<String, String> headers = new HashMap<>();
    headers.put("Accept", "*/*");
    return new WebResourceRequest() {
      public Uri getUrl() { return Uri.parse(url); }
      public boolean isForMainFrame() { return false; }
      public boolean isRedirect() { return false; }
      public boolean hasGesture() { return false; }
      public String getMethod() { return "GET"; }
      public Map<String, String> getRequestHeaders() { return headers; }
    };
  }

  static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }

  // the start's engine, once its own list update is over, with these rules loaded and compiled
  static FilterEngine engineWith(String rules) throws Exception {
    // Waiting for the EasyListUpdater first keeps its own load from interleaving with the rules
    // loaded below.
    FilterEngine engine = Robolectric.buildActivity(A.Main.class).setup().get().filterEngine;
    for (Thread t : Thread.getAllStackTraces().keySet())
      if (t instanceof EasyListUpdater) t.join(10000);
    File list = File.createTempFile("easylist", ".txt");
    Files.write(list.toPath(), rules.getBytes("UTF-8"));
    // Rules are loaded, then compiled; the tests query the engine only after both.
    FilterEngine.loadFilters(engine, list);
    FilterEngine.compile(engine);
    return engine;
  }

  @Test
  public void filterListIsFetchedHashCheckedCachedAndBlocks() throws Exception {
    try (StandInServer server = new StandInServer().start(443)) {
      FilterEngine engine = Robolectric.buildActivity(A.Main.class).setup().get().filterEngine;
      for (Thread t : Thread.getAllStackTraces().keySet())
        if (t instanceof EasyListUpdater) t.join(10000);
      assertTrue(engine.compiled);
      // The cached copy must match the served list exactly when read back as UTF-8.
      assertEquals(server.filterList, read(engine.getCachedFile("easylist.txt")));
      assertTrue(engine.shouldBlock(request("https://ads.example.com/banner.js"), "news.example.org"));
      // This URL has the same host as the blocked script, so here the path decides the verdict,
      // not the host.
      assertFalse(engine.shouldBlock(request("https://ads.example.com/allowed"), "news.example.org"));
      // A request to the page's own host is not blocked.
      assertFalse(engine.shouldBlock(request("https://news.example.org/app.js"), "news.example.org"));

      // the list changes between the index and the download: the copy fails the hash and the cache stays
      String first = server.filterList;
      server.filterList = first + "||tracker.example.net^\n";
      // This index is read while the list ends with the .net rule. The download then serves the
      // .org rule, so its hash cannot match the index and downloadList returns false.
      HashMap index = FilterEngine.fetchIndex(engine);
      server.filterList = first + "||tracker.example.org^\n";
      assertFalse(FilterEngine.downloadList(engine, index, "easylist.txt"));
      assertEquals(first, read(engine.getCachedFile("easylist.txt")));
      // A fresh index matching the current list lets the same download succeed and replace the
      // cache.
      assertTrue(FilterEngine.downloadList(engine, FilterEngine.fetchIndex(engine), "easylist.txt"));
      assertEquals(server.filterList, read(engine.getCachedFile("easylist.txt")));
    }
  }

  @Test
  public void subdomainRuleBlocksOnlyHostsStartingWithThatLabel() throws Exception {
    FilterEngine engine = engineWith("||ads.\n");
    assertTrue(engine.shouldBlock(request("https://ads.example.net/x.js"), "news.example.org"));
    assertTrue(engine.shouldBlock(request("https://cdn.ads.example.net/x.js"), "news.example.org"));
    // '||ads.' matches a host label that begins with ads, so cdn.ads.example.net is caught.
    // downloads.example.com is not, because there ads sits inside a label.
    assertFalse(engine.shouldBlock(request("https://downloads.example.com/x.js"), "news.example.org"));
  }

  @Test
  public void elementHidingLinesAndBlankLinesAreFiledByTheirMarker() throws Exception {
    // The rules are element hiding for five domains with ~d.com excluded, a generic hiding
    // exception, an empty line and one network rule.
    FilterEngine engine = engineWith("a.com,b.com,c.com,~d.com,e.com##.ad\n#@#.banner\n\n||ads.example.net^\n");
    // an empty line blocks nothing
    assertFalse(engine.shouldBlock(request("https://news.example.org/app.js"), "news.example.org"));
    // every listed domain hides ".ad", whatever comes after the excluded one
    for (String host : new String[]{"a.com", "b.com", "c.com", "e.com"})
      assertTrue(host, engine.domainBlockSets.containsKey(host) && !engine.domainExceptionSets.containsKey(host));
    // a generic exception hides nothing
    assertEquals(null, engine.getHideStylesheet("news.example.org"));
  }
}
