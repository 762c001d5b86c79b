/*
 * Reduces the platform's connectivity state to three integers for the download rules, both on
 * demand and by callback. getConnectionType reads the active network at call time: through
 * NetworkCapabilities from API 23, and through NetworkInfo before that. ConnectivityListener
 * registers itself as soon as it is built and sends each capability change through the same
 * typeOf, so polling and callbacks classify a network alike. ConnectionPoller only carries a
 * cancel flag for a waiting download.
 */
package app.theme;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

/**
 * Connection type for the download rules: 0 none, 2 Wi-Fi or unmetered, 1 any other connection.
 */
public class NetworkMonitor {

    public final ConnectivityManager connectivityManager;

    public NetworkMonitor(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public int getConnectionType() {
        // From API 23 the capabilities of the active network decide. No active network gives null
        // capabilities, and so type 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities caps = network == null ? null : connectivityManager.getNetworkCapabilities(network);
            return typeOf(caps);
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return 0;
        // Before API 23, Wi-Fi counts as 2 even when metered, and any other connected type counts
        // as 2 only when the active network is unmetered.
        return info.getType() == ConnectivityManager.TYPE_WIFI || !connectivityManager.isActiveNetworkMetered() ? 2 : 1;
    }

    public static int typeOf(NetworkCapabilities caps) {
        // A network without the INTERNET capability counts as none. For example, Wi-Fi with
        // INTERNET gives 2, and metered cellular with INTERNET gives 1.
        if (caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) return 0;
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) ? 2 : 1;
    }

    /**
     * Registers itself for the default network and reports each change: the new type, or 0 when
     * the network is lost (the listener then asks for the current type).
     */
    public abstract static class ConnectivityListener extends ConnectivityManager.NetworkCallback {
        public final ConnectivityManager connectivityManager;

        public ConnectivityListener(Context context) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Registration happens in the constructor, so callbacks can arrive as soon as the
            // object exists. Before API 24, a request built with default settings is registered
            // instead of the default-network callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                connectivityManager.registerDefaultNetworkCallback(this);
            else
                connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), this);
        }

        public abstract void onConnectionChanged(int networkType);

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities caps) {
            onConnectionChanged(typeOf(caps));
        }

        @Override
        public void onLost(Network network) {
            onConnectionChanged(0);
        }
    }

    /**
     * Kept by a download that waits for the network; cancelled when the download is stopped.
     */
    public abstract static class ConnectionPoller {
        /**
         * Volatile so that a stop set on one thread is seen by the thread of the waiting download.
         */
        public volatile boolean cancelled;
    }
}
