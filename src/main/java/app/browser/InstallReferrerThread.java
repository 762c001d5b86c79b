package app.browser;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.List;

import app.referrer.InstallReferrerClient;
import app.referrer.ReferrerClient;
import app.referrer.ReferrerDetails;
import app.referrer.ReferrerStateListener;
import app.util.CodecUtil;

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

        InstallReferrerClient client = new InstallReferrerClient(activity);
        final ReferrerClient referrerClient = client;
        ReferrerStateListener onInstallReferrerSetupFinishedListener = new ReferrerStateListener() {

            // Only code 0 does anything; every other code is dropped without storing.
            public void onSetupFinished(int responseCode) {
                if (responseCode == 0) {
                    try {
                        // Stored as "click|installBegin|referrer", e.g. "12|34|abc". Missing long
                        // keys read as 0. Any exception in this block is swallowed.
                        ReferrerDetails details = referrerClient.getInstallReferrer();
                        host.prefs.put("referrer", TextUtils.join("|", new Object[]{
                                Long.valueOf(details.bundle.getLong("referrer_click_timestamp_seconds")),
                                Long.valueOf(details.bundle.getLong("install_begin_timestamp_seconds")),
                                details.bundle.getString("install_referrer")
                        }));
                        // close the connection once the referrer has been stored
                        InstallReferrerClient connectedClient = (InstallReferrerClient) referrerClient;
                        // State 3 marks the client closed, so it cannot connect again after this
                        // read.
                        connectedClient.state = 3;
                        if (connectedClient.serviceConnection != null) {
                            CodecUtil.logInfo("InstallReferrerClient", "Unbinding from service.");
                            connectedClient.context.unbindService(connectedClient.serviceConnection);
                            connectedClient.serviceConnection = null;
                        }
                        connectedClient.referrerService = null;
                    } catch (Exception ignored) {}
                }
            }
        };

        // An already connected client is read at once with code 0, without binding.
        if (client.isReady()) {
            CodecUtil.logInfo("InstallReferrerClient", "Service connection is valid. No need to re-initialize.");
            onInstallReferrerSetupFinishedListener.onSetupFinished(0);
        } else {
            int state = client.state;
            String message;
            // A connecting or closed client is reported as code 3 and never read.
            if (state == 1) {
                message = "Client is already in the process of connecting to the service.";
                CodecUtil.logWarning("InstallReferrerClient", message);
                onInstallReferrerSetupFinishedListener.onSetupFinished(3);
            } else if (state == 3) {
                message = "Client was already closed and can't be reused. Please create another instance.";
                CodecUtil.logWarning("InstallReferrerClient", message);
                onInstallReferrerSetupFinishedListener.onSetupFinished(3);
            } else {
                CodecUtil.logInfo("InstallReferrerClient", "Starting install referrer service setup.");
                // Only the first resolved service counts. It must belong to com.android.vending
                // and have a name, otherwise code 2 is reported.
                Intent serviceIntent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE");
                serviceIntent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService"));
                List<ResolveInfo> services = client.context.getPackageManager().queryIntentServices(serviceIntent, 0);
                if (services != null && !services.isEmpty()) {
                    ResolveInfo resolveInfo = services.get(0);
                    if (resolveInfo.serviceInfo != null) {
                        String packageName = resolveInfo.serviceInfo.packageName;
                        String serviceName = resolveInfo.serviceInfo.name;
                        if (!"com.android.vending".equals(packageName) || serviceName == null) {
                            message = "Play Store missing or incompatible. Version 8.3.73 or later required.";
                        } else {
                            PackageManager packageManager = client.context.getPackageManager();
                            boolean supported = false;

                            try {
                                // Flag 128 is GET_META_DATA. A missing package leaves supported
                                // false.
                                PackageInfo packageInfo = packageManager.getPackageInfo("com.android.vending", 128);
                                if (packageInfo.versionCode >= 80837300) {
                                    supported = true;
                                }
                            } catch (PackageManager.NameNotFoundException ignored) {
                            }

                            if (!supported) {
                                message = "Play Store missing or incompatible. Version 8.3.73 or later required.";
                            } else {
                                Intent bindIntent = new Intent(serviceIntent);
                                // The connection is kept on the client before binding, so the
                                // close path can unbind it later.
                                client.serviceConnection = client.new ReferrerServiceConnection(onInstallReferrerSetupFinishedListener, null);

                                boolean bound;
                                try {
                                    // Flag 1 is BIND_AUTO_CREATE. On a successful bind this method
                                    // reports no code and leaves that to the connection.
                                    bound = client.context.bindService(bindIntent, client.serviceConnection, 1);
                                } catch (SecurityException securityException) {
                                    message = "No permission to connect to service.";
                                    CodecUtil.logWarning("InstallReferrerClient", message);
                                    // Failed binds reset the state to 0 and report 4 (no
                                    // permission) or 1 (blocked).
                                    client.state = 0;
                                    onInstallReferrerSetupFinishedListener.onSetupFinished(4);
                                    return;
                                }

                                if (bound) {
                                    CodecUtil.logInfo("InstallReferrerClient", "Service was bonded successfully.");
                                } else {
                                    message = "Connection to service is blocked.";
                                    CodecUtil.logWarning("InstallReferrerClient", message);
                                    client.state = 0;
                                    onInstallReferrerSetupFinishedListener.onSetupFinished(1);
                                }

                                return;
                            }
                        }

                        CodecUtil.logWarning("InstallReferrerClient", message);
                        // Each failure on this path resets the state to 0 before reporting code 2.
                        client.state = 0;
                    } else {
                        client.state = 0;
                        message = "Install Referrer service unavailable on device.";
                        CodecUtil.logInfo("InstallReferrerClient", message);
                    }

                    onInstallReferrerSetupFinishedListener.onSetupFinished(2);
                } else {
                    client.state = 0;
                    message = "Install Referrer service unavailable on device.";
                    CodecUtil.logInfo("InstallReferrerClient", message);
                    onInstallReferrerSetupFinishedListener.onSetupFinished(2);
                }
            }
        }

    }

    public InstallReferrerThread(BrowserActivity host) {
        super();
        this.host = host;
    }
}
