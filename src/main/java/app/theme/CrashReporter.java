/*
 * Background thread that sends one error report right away without writing it to disk. The body is
 * the JSON from CrashHandler.buildReport, and the status is ignored and failures are swallowed, so
 * a lost report is never retried.
 */
package app.theme;

public class CrashReporter extends Thread {

  public final CrashHandler handler;
  public final String label;
  public final Throwable throwable;

  public CrashReporter(CrashHandler handler, String label, Throwable throwable) {
    super();
    this.handler = handler;
    this.label = label;
    this.throwable = throwable;
  }

  @Override
  public void run() {
    super.run();
    try {
      okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
      requestBuilder.url("https://api.service.example/error");
      // This label goes in a header, while the err_class field inside the body comes from the
      // handler's own label.
      requestBuilder.addHeader("Label", label);
      requestBuilder.method("POST", okhttp3.RequestBody.create(
          handler.buildReport(throwable),
          okhttp3.MediaType.get("application/json; charset=utf-8")));
      okhttp3.Response response = handler.httpClient.newCall(requestBuilder.build()).execute();
      response.close();
    } catch(Exception e) {
      //ignore
    }
  }
}
