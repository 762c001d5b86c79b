package app.browser;

import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

/**
 * Reads the install referrer once on its own thread and stores it in prefs under "referrer".
 */
public class InstallReferrerThread extends Thread {
    public final BrowserActivity host;

    @Override
    public void run() {
        super.run();

        BrowserActivity activity = host;

        if (activity == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }

        InstallReferrerClient client = InstallReferrerClient.newBuilder(activity).build();
        InstallReferrerStateListener onInstallReferrerSetupFinishedListener = new InstallReferrerStateListener() {

            // Only code 0 does anything; every other code is dropped without storing.
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        // Stored as "click|installBegin|referrer", e.g. "12|34|abc". Any exception
                        // in this block is swallowed.
                        ReferrerDetails details = client.getInstallReferrer();
                        host.prefs.put("referrer", TextUtils.join("|", new Object[]{
                                Long.valueOf(details.getReferrerClickTimestampSeconds()),
                                Long.valueOf(details.getInstallBeginTimestampSeconds()),
                                details.getInstallReferrer()
                        }));
                        // close the connection once the referrer has been stored, so the client
                        // cannot connect again after this read
                        client.endConnection();
                    } catch (Exception ignored) {
                        // a failed read closes the connection too
                        client.endConnection();
                    }
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        };

        // The client binds the Play Store's referrer service and reports the setup result.
        client.startConnection(onInstallReferrerSetupFinishedListener);
    }

    public InstallReferrerThread(BrowserActivity host) {
        super();
        this.host = host;
    }
}
