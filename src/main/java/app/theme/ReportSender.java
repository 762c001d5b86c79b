/*
 * Sends a diagnostic record to a fixed reporting endpoint, starting a new background thread for
 * each call and reusing one OkHttpClient created with the object. Every request carries the values
 * of DeviceIds.getAndroidId and DeviceIds.getInstallId as headers, together with the record type
 * and an optional note.
 */
package app.theme;

import android.content.ContextWrapper;

public class ReportSender {

    public final long createdAt;
    public final ContextWrapper context;
    public final okhttp3.OkHttpClient client;

    public ReportSender(ContextWrapper context) {
        this.context = context;
        this.client = new okhttp3.OkHttpClient();
        // Construction time in epoch milliseconds.
        createdAt = System.currentTimeMillis();
    }

    /**
     * A null type sends nothing. Without data the request goes out as a GET with headers only;
     * with data it is a POST of application/octet-stream bytes. The response is closed unread, and
     * every error, including a network failure, is ignored.
     */
    public void sendReport(final String type, final String note, final byte[] data) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    if (type != null) {
                        // Prepare to report.
                        okhttp3.Request.Builder rb = new okhttp3.Request.Builder();
                        rb.url("https://api.reports.example/report");
                        rb.addHeader(
                            "Dev-Code",
                            DeviceIds.getAndroidId(context)
                        );
                        rb.addHeader(
                            "Int-Code",
                            DeviceIds.getInstallId(context)
                        );
                        rb.addHeader(
                            "Rec-Name",
                            type
                        );
                        if (note != null) {
                            // Add description
                            rb.addHeader(
                                "Rec-Note",
                                note
                            );
                        }

                        if (data != null) {
                            // Attach the payload.
                            rb.post(okhttp3.RequestBody.create(
                                data,
                                okhttp3.MediaType.get("application/octet-stream")
                            ));
                        }

                        okhttp3.Call call = client.newCall(rb.build());
                        okhttp3.Response response = call.execute();
                        response.close();
                    }
                } catch (Exception ignored) {}
            }
        }.start();
    }
}
