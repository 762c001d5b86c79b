/*
 * Background thread that uploads each saved crash-log file as a multipart form POST under the
 * field name crash. A file is deleted only when the server answers 202, so files that fail to send
 * stay for a later run.
 */
package app.theme;

import java.io.File;
import java.util.regex.Matcher;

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
        for(File file : files) {
          okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
          requestBuilder.url("https://api.service.example/crash");
          okhttp3.MultipartBody.Builder bodyBuilder = new okhttp3.MultipartBody.Builder();
          bodyBuilder.setType(okhttp3.MultipartBody.FORM);
          bodyBuilder.addFormDataPart("crash", "report", okhttp3.RequestBody.create(file,
              okhttp3.MediaType.get("text/plain")));
          requestBuilder.method("POST", bodyBuilder.build());
          okhttp3.Response response = handler.httpClient.newCall(requestBuilder.build()).execute();
          // Any other status leaves the file in place. An exception ends the whole loop, so the
          // remaining files wait for the next start.
          if(response.code() == 202) {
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
