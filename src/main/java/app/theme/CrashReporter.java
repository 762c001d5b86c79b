package app.theme;

/**
 * Posts one JSON report for the throwable, with label sent in a Label header. On failure the
 * report is dropped, not saved for a retry.
 */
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
      n3.y_2.a_2 requestBuilder = new n3.y_2.a_2();
      requestBuilder.f("https://api.service.example/error");
      requestBuilder.a("Label", label);
      requestBuilder.d("POST", n3.b0_2.c(
          handler.buildReport(throwable),
          n3.u_2.a("application/json; charset=utf-8")));
      n3.c0_2 response = ((r3.d_2) handler.httpClient.a(requestBuilder.b())).e();
      // The response is closed without its status being checked.
      response.close();
    } catch(Exception e) {
      //ignore
    }
  }
}
