package app.theme;

import java.io.File;
import java.util.regex.Matcher;

/**
 * Uploads every saved file in crash-logs, one multipart request per file.
 */
public class CrashLogUploader extends Thread {

  public final CrashHandler handler;

  public CrashLogUploader(CrashHandler handler) {
    super();
    this.handler = handler;
  }

  @Override
  public void run() {
    super.run();
    try {
      File dir = new File(handler.context.getFilesDir(), "crash-logs");
      File[] files = dir.listFiles();
      if(files != null) {
        // An exception on any file ends the whole pass, so the remaining files wait for the next
        // run.
        for(File file : files) {
          n3.y_2.a_2 requestBuilder = new n3.y_2.a_2();
          requestBuilder.f("https://api.service.example/crash");
          n3.v.a_2 bodyBuilder = new n3.v.a_2();
          bodyBuilder.c(n3.v.g);
          bodyBuilder.a("crash", "report", new n3.z_2(file,
              n3.u_2.a("text/plain")));
          requestBuilder.d("POST", bodyBuilder.b());
          n3.c0_2 response = ((r3.d_2) handler.httpClient.a(requestBuilder.b())).e();
          // Only a 202 response deletes the file. Any other status keeps it for a later run.
          if(response.q == 202) {
            file.delete();
            // initializes MatcherHolder
            Matcher matcher = MatcherHolder.matcher;
          }
          response.close();
        }
      }
    } catch(Exception e) {
      //ignore
    }
  }
}
