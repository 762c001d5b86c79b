/*
 * Screen shown while a proxy is being set up. When its view is created, it hands its search panel,
 * retry panel and status text to the browser's shared ProxyController and wires the continue
 * button to it. When shown after a resume, it restarts the search with the saved proxy settings.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Objects;

import com.dralatix.neon.R;
import app.theme.ProxyButtonListener;
import app.theme.ProxyController;
import app.theme.ThemeHelper;

public class ProxyFragment extends BaseFragment {
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        ProxyController proxyController = getBrowser().proxyController;
        Objects.requireNonNull(proxyController);
        // The controller keeps these view references and updates this fragment's views directly
        // while it searches.
        proxyController.searchPanel = view.findViewById(R.id.proxy_init);
        proxyController.retryPanel = view.findViewById(R.id.proxy_fail);
        proxyController.statusText = view.findViewById(R.id.proxy_text);
        view.findViewById(R.id.proxy_continue)
                .setOnClickListener(new ProxyButtonListener(proxyController));
    }

    @Override
    public void onShown(boolean resumed) {
        // super.onShown runs first, so the view is attached and the icon reloaded before any
        // search starts.
        super.onShown(resumed);
        // A proxy search starts only when resumed is true and a saved "proxy.code" exists.
        // "proxy.conf" may still be null.
        if (!resumed) {
            return;
        }
        String proxyAddr = getBrowser().prefs.get("proxy.code");
        String proxyUuid = getBrowser().prefs.get("proxy.conf");
        if (proxyAddr != null) {
            getBrowser().proxyController.searchProxy(proxyAddr, proxyUuid);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return ThemeHelper.inflateWithInflater(getBrowser(), layoutInflater,
                R.layout.fragment_proxy, viewGroup, false);
    }
}
