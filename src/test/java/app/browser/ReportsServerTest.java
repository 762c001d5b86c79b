/*
 * Runs A.Main against StandInServer and checks the requests that reach it. consent writes the
 * consent flag and a device id before each activity is built, and first waits for a request on a
 * given path. One test follows the ping, usage and saved-state reports; the other checks that a
 * filter-list error is reported only when consent is true.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.dralatix.neon.profile.A;
import com.dralatix.neon.stubs.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.locks.LockSupport;

import app.theme.EasyListUpdater;
import app.theme.ProxyApplyTask;
import app.theme.ProxyController;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ReportsServerTest {

  private static void consent(boolean crashReports) {
    // Must run before the activity is built: it sets both the "consent" flag and the Android id
    // that the ping test expects as Dev-Code.
    RuntimeEnvironment.getApplication().getSharedPreferences("NEON_GLOBAL", Context.MODE_PRIVATE)
        .edit().putBoolean("consent", crashReports).commit();
    // a device has an Android id; Robolectric's settings start without one
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
  }

  private static RecordedRequest first(StandInServer server, String path) {
    List<RecordedRequest> got = server.received(path);
    // Waits through up to 500 checks 10 ms apart, about five seconds. If nothing has arrived,
    // get(0) on the empty list throws and the test fails.
    for (int i = 0; i < 500 && got.isEmpty(); i++, got = server.received(path))
      LockSupport.parkNanos(10_000_000L);
    return got.get(0);
  }

  @Test
  public void pingUsageWithTheReferrerAndSavedStateReachTheServers() throws Exception {
    // Crash-report consent is off, yet a ping is still expected.
    consent(false);
    try (StandInServer server = new StandInServer().start(443)) {
      ActivityController<A.Main> controller = Robolectric.buildActivity(A.Main.class).setup();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("9774d56d682e549c", first(server, "/ping").getHeader("Dev-Code"));

      controller.get().prefs.put("referrer", "12|34|utm_source=test");
      controller.get().resumeTime -= 3000; // the window was in front for three seconds
      // with a proxy for all of them, though its location was switched on the way
      new ProxyApplyTask(controller.get().proxyController, "http://proxy-de.service.example:8080").run();
      // Moving connectStartTime back 3000 between the two proxy changes makes the first proxy
      // period about three seconds long; together with the moved resumeTime, this is what the two
      // ">= 3" checks rely on.
      ProxyController.connectStartTime -= 3000;
      new ProxyApplyTask(controller.get().proxyController, "http://proxy-us.service.example:8080").run();
      // Usage is expected only after the pause, so /usage is awaited from this point.
      controller.pause();
      JSONObject usage = new JSONObject(first(server, "/usage").getBody().readUtf8());
      assertEquals("A", usage.getString("dev_name"));
      assertEquals("12|34|utm_source=test", usage.getString("reference"));
      assertTrue(usage.getInt("dev_nact") >= 3);
      assertTrue(usage.getInt("dev_pact") >= 3);

      // a window made again from its saved state reports that
      Robolectric.buildActivity(A.Main.class).setup(new Bundle());
      assertEquals("SAVE_STATE", first(server, "/report").getHeader("Rec-Name"));
    }
  }

  @Test
  public void aFilterListThatCannotBeCompiledIsReportedOnlyWithConsent() throws Exception {
    try (StandInServer server = new StandInServer().start(443)) {
      // The same rule text, which cannot be compiled, is served to both runs.
      server.filterList = "[Adblock Plus 2.0]\nads(\n";
      // The run without consent comes first, so /error can only be empty when it is checked if
      // that run sent nothing.
      for (boolean crashReports : new boolean[]{false, true}) {
        consent(crashReports);
        Robolectric.buildActivity(A.Main.class).setup();
        // Waiting for every EasyListUpdater thread, up to 10 s each, lets the filter-list work
        // finish before /error is counted.
        for (Thread t : Thread.getAllStackTraces().keySet())
          if (t instanceof EasyListUpdater) t.join(10000);
        if (!crashReports) assertEquals(0, server.received("/error").size());
      }
      // Only the consented run can have sent this request, and first waits for it to arrive.
      assertEquals("EL_INIT", first(server, "/error").getHeader("Label"));
    }
  }
}
