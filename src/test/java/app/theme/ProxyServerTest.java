/*
 * Covers the proxy flow against StandInServer. The location list fetched at start fills
 * ProxyPopup's RecyclerView. Clicking a row makes ProxyController find that location's proxy URL,
 * and ProxyApplyTask stores code, name and URL in prefs. At the next activity start the stored
 * location sends the app to ProxyFragment, which searches the proxy again. run pumps the main
 * looper, because the controller reports back on the UI thread.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;
import com.dralatix.neon.profile.A;
import com.dralatix.neon.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import app.menu.ProxyPopup;
import app.ui.ProxyFragment;

@RunWith(RobolectricTestRunner.class)
public class ProxyServerTest {

  /** Runs the step, then the main looper until done (at most about 5 s); returns what the UI thread threw. */
  static RuntimeException run(Runnable step, BooleanSupplier done) {
    RuntimeException thrown = null;
    try { step.run(); } catch (RuntimeException e) { thrown = e; }
    // 500 rounds of 10 ms give the 5 s bound. A later exception replaces an earlier one, so the
    // last one thrown is returned.
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      LockSupport.parkNanos(10_000_000L);
      try { shadowOf(Looper.getMainLooper()).idle(); } catch (RuntimeException e) { thrown = e; }
    }
    return thrown;
  }

  @Test
  public void proxyListReachesThePopupAndAConnectStoresTheProxy() throws Exception {
    RuntimeEnvironment.getApplication().getSharedPreferences("NEON_GLOBAL", Context.MODE_PRIVATE)
        .edit().putBoolean("consent", false).commit();
    try (StandInServer server = new StandInServer().start(443)) {
      A.Main browser = Robolectric.buildActivity(A.Main.class).setup().get();
      for (Thread t : Thread.getAllStackTraces().keySet())
        if (t instanceof ProxyListFetcher) t.join(10000);
      View tab = browser.tabController.getVisibleTab().getView();
      ProxyPopup popup = new ProxyPopup(browser, tab.findViewById(R.id.proxy_icon), tab);
      RecyclerView list = popup.popup.getContentView().findViewById(R.id.proxy_list);
      // RecyclerView binds no rows until it is measured and laid out. The 480×800 box must fit
      // every location for the count to match.
      list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
      list.layout(0, 0, 480, 800);
      assertEquals(server.locations.size(), list.getChildCount());
      // If no row is titled Germany, germany stays null. The bound reference germany::performClick
      // then throws NullPointerException before run is entered.
      View germany = null;
      for (int i = 0; i < list.getChildCount(); i++)
        if (((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString().equals("Germany"))
          germany = list.getChildAt(i);

      // Robolectric has no WebView proxy override: the controller reports the connect as failed, and
      // the test runs the finish task the WebView would run
      final ProxyController proxy = browser.proxyController;
      // Waits until the controller has resolved a URL for the clicked location. An exception from
      // the click or from the looper comes back in thrown.
      RuntimeException thrown = run(germany::performClick, () -> proxy.foundProxyUrl != null);
      assertEquals(null, thrown);
      assertEquals(View.GONE, proxy.loadingView.getVisibility());
      assertEquals("http://proxy-de.service.example:8080", proxy.foundProxyUrl);
      // Run directly on the test thread, this stores the proxy code, name and URL in prefs.
      new ProxyApplyTask(proxy, proxy.foundProxyUrl).run();
      assertEquals("DE", browser.prefs.get("proxy.code"));
      assertEquals("Germany", browser.prefs.get("proxy.name"));
      assertEquals(proxy.foundProxyUrl, browser.prefs.get("proxy.conf"));

      // the next start shows the proxy screen first, which searches the stored location again
      final ActivityController<A.Main> again = Robolectric.buildActivity(A.Main.class);
      // setup runs inside run, so exceptions thrown on the UI thread during start are caught. The
      // wait ends once the new controller has found a URL for the stored location.
      thrown = run(again::setup, () -> again.get().proxyController != null && again.get().proxyController.foundProxyUrl != null);
      assertEquals(null, thrown);
      assertEquals(View.VISIBLE, again.get().proxyController.retryPanel.getVisibility());
      assertTrue(again.get().tabController.getVisibleTab() instanceof ProxyFragment);
      assertEquals(again.get().getString(R.string.proxy_connect_init), again.get().proxyController.statusText.getText().toString());
    }
  }
}
