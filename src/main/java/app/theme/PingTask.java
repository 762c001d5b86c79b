package app.theme;

/**
 * Sends one request with the device id and install id as headers. The response is not checked, and
 * failures are dropped.
 */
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
      n3.y_2.a_2 requestBuilder = new n3.y_2.a_2();
      requestBuilder.f("https://api.service.example/ping");
      requestBuilder.a("Dev-Code", DeviceIds.getAndroidId(owner.context));
      requestBuilder.a("Int-Code", DeviceIds.getInstallId(owner.context));
      n3.c0_2 response = ((r3.d_2) owner.client.a(requestBuilder.b())).e();
      response.close();
    } catch(Exception e) {
      //ignore
    }
  }
}
