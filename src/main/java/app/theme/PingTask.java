/*
 * Background thread that sends one GET request with the Android ID and install ID as headers,
 * using the owner's client. The response is discarded and any failure is ignored.
 */
package app.theme;

public class PingTask extends Thread {

  public final ReportSender owner;

  public PingTask(ReportSender owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void run() {
    super.run();
    try {
      okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
      requestBuilder.url("https://api.service.example/ping");
      requestBuilder.addHeader("Dev-Code", DeviceIds.getAndroidId(owner.context));
      requestBuilder.addHeader("Int-Code", DeviceIds.getInstallId(owner.context));
      okhttp3.Response response = owner.client.newCall(requestBuilder.build()).execute();
      response.close();
    } catch(Exception e) {
      //ignore
    }
  }
}
