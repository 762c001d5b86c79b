package app.theme;

import android.content.ContextWrapper;

/**
 * Each call starts its own thread, and every error is swallowed, so callers never learn whether
 * the report arrived.
 */
public class ReportSender {

    public final long createdAt;
    public final ContextWrapper context;
    public final n3.w_2 client;

    public ReportSender(ContextWrapper w) {
        this.context = w;
        this.client = new n3.w_2();
        createdAt = System.currentTimeMillis();
    }

    /**
     * Nothing is sent when type is null. The device and install ids always go as headers, note is
     * added only when non-null, and data becomes an octet-stream body.
     */
    public void sendReport(final String type, final String note, final byte[] data) {
        n3.w_2 f_client = client;

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    if (type != null) {
                        // Prepare to report.
                        n3.y_2.a_2 rb = new n3.y_2.a_2();
                        rb.f("https://api.reports.example/report");
                        rb.a(
                            "Dev-Code",
                            DeviceIds.getAndroidId(context)
                        );
                        rb.a(
                            "Int-Code",
                            DeviceIds.getInstallId(context)
                        );
                        rb.a(
                            "Rec-Name",
                            type
                        );
                        if (note != null) {
                            // Add description
                            rb.a(
                                "Rec-Note",
                                note
                            );
                        }

                        if (data != null) {
                            // Attach the payload.
                            rb.e(n3.b0_2.c(
                                data,
                                n3.u_2.a("application/octet-stream")
                            ));
                        }

                        r3.d_2 call = (r3.d_2) f_client.a(rb.b());
                        n3.c0_2 response = call.e();
                        // The body is never read; the response is closed right away.
                        response.close();
                    }
                } catch (Exception ignored) {}
            }
        }.start();
    }
}
