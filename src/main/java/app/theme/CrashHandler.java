/*
 * Installs a process-wide uncaught-exception handler. When the user has consented, it writes a
 * JSON crash report into a crash-logs directory under the app's files dir, then passes the
 * exception on to the handler that was the default before it. buildReport combines the device and
 * timing fields from addDeviceInfo with Base64-encoded stack traces of the exception and its
 * cause. The consent flag is read from shared preferences once and cached. Construction also
 * starts a CrashLogUploader when consent is given, so reports saved by an earlier crash are sent
 * on the next start.
 */
package app.theme;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;

import app.ui.TabFragment;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

  /**
   * Static, so only the first CrashHandler constructed becomes the default handler; later
   * instances still record the current default but do not install themselves.
   */
  public static boolean installed;
  public final okhttp3.OkHttpClient httpClient;

  public final ContextWrapper context;
  public final String label;
  public final Thread.UncaughtExceptionHandler defaultHandler;
  public final long startTime = System.currentTimeMillis();
  public Boolean consentCache;

  public CrashHandler(ContextWrapper context, String label) {
    this.context = context;
    this.label = label;
    this.httpClient = new okhttp3.OkHttpClient();
    // Read before installing this instance, so the first handler forwards to the previous default
    // rather than to itself.
    this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    if(!installed) {
      installed = true;
      Thread.setDefaultUncaughtExceptionHandler(this);
    }
    if(hasConsent()) new CrashLogUploader(this).start();
  }

  /**
   * Returns the full printed stack trace as a string. A null Throwable makes printStackTrace
   * throw, which is caught and gives an empty string, as happens when the exception has no cause.
   */
  public static String stackTraceOf(Throwable t) {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(baos);
      t.printStackTrace(ps);
      ps.close();
      baos.close();
      return baos.toString();
    } catch(Exception e) {
      return "";
    }
  }

  public final boolean hasConsent() {
    // Cached after the first read, so a later consent change in preferences is not seen by this
    // instance.
    if(consentCache != null) return consentCache;
    return consentCache = context
        .getSharedPreferences("NEON_GLOBAL", Context.MODE_PRIVATE)
        .getBoolean("consent", false);
  }

  /**
   * A JSON failure silently stops adding fields, and the fields already put stay in the request.
   */
  public final void addDeviceInfo(JSONObject request) {
    try {
      request.put("dev_code", DeviceIds.getAndroidId(context));
      request.put("int_code", DeviceIds.getInstallId(context));
      request.put("cal_unix", System.currentTimeMillis());
      // Milliseconds since this handler was built; a crash 5000 ms after construction gives 5000.
      request.put("cal_spot", System.currentTimeMillis() - startTime);
      request.put("dev_brand", Build.MANUFACTURER);
      request.put("dev_model", Build.MODEL);
      request.put("ver_code", 16);
      request.put("ver_http", TabFragment.chromeVersion);
      request.put("ver_java", System.getProperty("java.runtime.version"));
      request.put("osv_code", Build.VERSION.SDK_INT);
      request.put("osv_name", Build.VERSION.RELEASE);
    } catch(Exception e) {
      //ignore
    }
  }

  public final byte[] buildReport(Throwable t) {
    try {
      JSONObject report = new JSONObject();
      addDeviceInfo(report);
      report.put("err_class", label);
      // Stack traces are Base64-encoded without line wrapping, so the multi-line text fits into
      // one JSON string value.
      report.put("err_error", new String(Base64.encode(stackTraceOf(t).getBytes(), Base64.NO_WRAP)));
      report.put("err_cause", new String(Base64.encode(stackTraceOf(t.getCause()).getBytes(), Base64.NO_WRAP)));
      return report.toString().getBytes();
    } catch(Exception e) {
      // An empty array here means the crash file is written with no content.
      return new byte[0];
    }
  }

  @Override
  public void uncaughtException(Thread t, Throwable e) {
    if(hasConsent()) {
      try {
        File dir = new File(context.getFilesDir(), "crash-logs");
        if(dir.isDirectory() || dir.mkdir()) {
          // The file is named after the current time in ms, so each crash gets its own file unless
          // two happen in the same millisecond.
          File file = new File(dir, String.valueOf(System.currentTimeMillis()));
          FileOutputStream fos = new FileOutputStream(file);
          fos.write(buildReport(e));
          fos.close();
        }
      } catch(Exception e2) {
        //ignore
      }
    }
    // Runs whether or not the report was written, so the previous handler's normal crash behaviour
    // still follows.
    defaultHandler.uncaughtException(t, e);
  }
}
