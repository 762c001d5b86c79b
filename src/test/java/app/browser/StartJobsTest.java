/*
 * Robolectric tests that start the browser activity from outside and check where each start path
 * leads. A download notification link opens the downloads list at that row; the proxy step after
 * consent ends exactly once whether its connect fails, is skipped with "continue" or finishes
 * late; and the default-browser row asks for the role, falling back to the system screen. Each
 * step is followed by 200 ms of fake main-looper time so posted work settles, and the checks then
 * read the activity's fields and Robolectric's shadows. The proxy test also talks to a
 * StandInServer on port 443 and polls in real time until its search has a result.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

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
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.locks.LockSupport;

import app.menu.ProxyPopup;
import app.theme.ProxyApplyTask;
import app.theme.ProxyController;
import app.ui.DownloadsFragment;
import app.ui.ProxyFragment;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

  private static void idle() {
    // Advances the fake clock by 200 ms and runs every main-looper task that falls due in that
    // window, including delayed posts, not only those due now.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
  }

  private static ActivityController<A.Main> started(Intent intent) {
    // The consent key is written before the activity is built, so onCreate goes straight to the
    // browser instead of the consent screen.
    RuntimeEnvironment.getApplication().getSharedPreferences("NEON_GLOBAL", Context.MODE_PRIVATE)
        .edit().putBoolean("consent", false).commit();
    ActivityController<A.Main> controller = Robolectric.buildActivity(A.Main.class, intent).setup();
    idle();
    return controller;
  }

  @Test
  public void downloadNotificationOpensTheDownloadsScreenAtItsRow() {
    ActivityController<A.Main> controller = started(null);
    A.Main browser = controller.get();
    int id = browser.downloadsDb.insertDownload("a.png", "image/png", "https://files.example/a", "files.example", new ArrayList<>(), null, null);
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("goto://downloads/" + id)));
    idle();
    DownloadsFragment downloads = (DownloadsFragment) browser.tabController.getVisibleTab();
    RecyclerView list = downloads.recyclerView;
    // A RecyclerView binds no rows until it is measured and laid out; 720 by 1280 gives it room to
    // bind the requested row.
    list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 720, 1280);
    // the row of that download was found and marked (the id is used up once its row is bound)
    assertTrue(browser.downloadHolders.get(id) != null);
    // Holds only after the row was bound, since binding it is what uses the id up.
    assertNull(browser.pendingDownloadId);
  }

  @Test
  public void proxyStepEndsOnceAndSurvivesAFailedOrLocationlessConnect() throws Exception {
    try (StandInServer server = new StandInServer().start(443)) {
      // No consent is stored here, unlike started(), so the consent screen comes first and the
      // agree click below leads on to the proxy step.
      ActivityController<A.Main> controller = Robolectric.buildActivity(A.Main.class,
          new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/sent"))).setup();
      A.Main browser = controller.get();
      idle();
      browser.prefs.put("proxy.code", "DE"); // a location saved on an earlier run
      browser.findViewById(R.id.consent_agree).performClick();
      // the proxy screen searches it again; Robolectric has no WebView proxy override, so the
      // connect fails at the feature check
      ProxyController proxy = browser.proxyController;
      // Up to 500 rounds of 10 ms of real time, each followed by 200 ms of fake looper time,
      // stopping as soon as the search sets foundProxyUrl.
      for (int i = 0; i < 500 && proxy.foundProxyUrl == null; i++) {
        LockSupport.parkNanos(10_000_000L);
        idle();
      }
      assertTrue(browser.tabController.getVisibleTab() instanceof ProxyFragment);
      // a connect that fails leaves only the retry panel with its "continue" button
      assertEquals(View.GONE, proxy.searchPanel.getVisibility());
      assertEquals(View.VISIBLE, proxy.retryPanel.getVisibility());
      // "continue" and a connect that finishes late both end the proxy step: the browser starts once
      browser.findViewById(R.id.proxy_continue).performClick();
      // Runs the apply step by hand after "continue", as a connect that returns late would; the
      // step must not start the browser a second time.
      new ProxyApplyTask(proxy, proxy.foundProxyUrl).run();
      idle();
      // One restored tab and one bound service connection show the browser started exactly once,
      // even though two events tried to end the proxy step.
      assertEquals(1, browser.tabController.restoreTags.size());
      assertEquals(1, shadowOf(browser.getApplication()).getBoundServiceConnections().size());
      // the network watch that onDestroy ends was started
      ConnectivityManager connectivity = (ConnectivityManager) browser.getSystemService(Context.CONNECTIVITY_SERVICE);
      assertTrue(shadowOf(connectivity).getNetworkCallbacks().contains(browser.networkCallback));
      // a disconnect from the popup leaves no location selected; a later connect must still finish
      View tab = browser.tabController.getVisibleTab().getView();
      ProxyPopup popup = new ProxyPopup(browser, tab.findViewById(R.id.proxy_icon), tab);
      try {
        // The long click may reach the WebView proxy override, which Robolectric lacks; that
        // exception is swallowed so the test can go on to the next connect.
        popup.popup.getContentView().findViewById(R.id.proxy_disconnect).performLongClick();
      } catch (UnsupportedOperationException robolectricHasNoProxyOverride) {
      }
      new ProxyApplyTask(proxy, proxy.foundProxyUrl).run();
      // After the disconnect, the location saved earlier still decides which proxy URL becomes
      // active.
      assertEquals("http://proxy-de.service.example:8080", proxy.activeProxyUrl);
    }
  }

  @Test
  public void defaultBrowserIsAskedForAndARefusalOpensTheSettingsScreen() {
    A.Main browser = started(null).get();
    // another browser answers web links, and the browser role is there to ask for
    ResolveInfo other = new ResolveInfo();
    other.activityInfo = new ActivityInfo();
    other.activityInfo.packageName = "android";
    other.activityInfo.name = "com.android.internal.app.ResolverActivity";
    shadowOf(browser.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/")), other);
    shadowOf(browser.getSystemService(RoleManager.class)).addAvailableRole(RoleManager.ROLE_BROWSER);
    browser.tabController.showFrame("settings");
    idle();
    app.ui.SettingsFragment settings = (app.ui.SettingsFragment) browser.tabController.getVisibleTab();
    int row = 0;
    while (!"default-browser".equals(settings.items.get(row).getString("item"))) row++;
    RecyclerView list = settings.getView().findViewById(R.id.settings_list);
    // Measuring with 0, an UNSPECIFIED spec, and laying out 10000 pixels tall lets the list attach
    // a view holder for that row.
    list.measure(0, 0);
    list.layout(0, 0, 1000, 10000);
    list.findViewHolderForAdapterPosition(row).itemView.performClick();
    ShadowActivity.IntentForResult request = shadowOf(browser).getNextStartedActivityForResult();
    // The request code ties the role request to the result handled below.
    assertEquals(0x3039, request.requestCode);
    // the role dialog closes at once without the role: the system's default-apps screen opens
    shadowOf(browser).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
    assertEquals("android.settings.MANAGE_DEFAULT_APPS_SETTINGS", shadowOf(browser).getNextStartedActivity().getAction());
  }
}
