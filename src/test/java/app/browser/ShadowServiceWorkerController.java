/*
 * Robolectric shadow that makes getInstance return one fixed controller, whose only working call
 * stores the client it is given in a static field so tests can read back the client the browser
 * installed.
 */
package app.browser;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the WebView engine's service worker controller, which Robolectric lacks
 * (ServiceWorkerController.getInstance() needs a WebView provider): it keeps the client that a
 * browser window sets. robolectric.properties sets it for every test.
 */
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {

    /**
     * Static and never cleared here, so it holds the client that was set last.
     */
    public static ServiceWorkerClient client;

    private static final ServiceWorkerController CONTROLLER = new ServiceWorkerController() {
        @Override
        public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
            // No settings object is kept; any caller asking for one gets null.
            return null;
        }

        @Override
        public void setServiceWorkerClient(ServiceWorkerClient serviceWorkerClient) {
            client = serviceWorkerClient;
        }
    };

    @Implementation
    protected static ServiceWorkerController getInstance() {
        return CONTROLLER;
    }
}
