/*
 * Runs CrashHandler with consent on and off against StandInServer on port 443. A crash with
 * consent is saved under files/crash-logs. A later start with consent uploads the saved log to
 * /crash and deletes it.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dralatix.neon.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashLogServerTest {

  final Application app = RuntimeEnvironment.getApplication();
  final File logs = new File(app.getFilesDir(), "crash-logs");
  final List<Throwable> passedOn = new ArrayList<>();

  CrashHandler start(boolean consent) throws InterruptedException {
    app.getSharedPreferences("NEON_GLOBAL", Context.MODE_PRIVATE).edit().putBoolean("consent", consent).commit();
    // Every crash is expected to reach this handler as well, so passedOn counts crashes passed on.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
    CrashHandler handler = new CrashHandler(app, "Main");
    // Each CrashLogUploader thread gets up to 10 s, so that the later assertions see the upload
    // finished.
    for (Thread t : Thread.getAllStackTraces().keySet())
      if (t instanceof CrashLogUploader) t.join(10000);
    return handler;
  }

  @Test
  public void crashLogIsUploadedAndDeletedOnlyWithConsent() throws Exception {
    Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
    try (StandInServer server = new StandInServer().start(443)) {
      start(true).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
      // The log is only saved at crash time: /crash is still empty after the next step.
      assertEquals(1, logs.list().length);

      // without consent nothing is written or sent, and the saved log stays
      start(false).uncaughtException(Thread.currentThread(), new IllegalStateException("again"));
      assertEquals(1, logs.list().length);
      assertEquals(0, server.received("/crash").size());
      assertEquals(2, passedOn.size());

      start(true);
      assertEquals(0, logs.list().length);
      assertEquals(1, server.received("/crash").size());
      // err_class holds the name given to the CrashHandler constructor, not the exception's class.
      assertTrue(server.received("/crash").get(0).getBody().readUtf8().contains("\"err_class\":\"Main\""));
    } finally {
      // Restores the JVM-wide default handler, so that later tests do not feed passedOn.
      Thread.setDefaultUncaughtExceptionHandler(before);
    }
  }
}
