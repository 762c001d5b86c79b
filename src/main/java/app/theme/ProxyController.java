/*
 * Controls the WebView proxy. searchProxy asks a server for a proxy URL on a background thread;
 * then, on the UI thread, it parses host and port and applies them as a WebView proxy override,
 * while clearProxy removes that override. Results go to onConnectResult, which saves the proxy
 * settings to preferences and updates whichever UI is bound: the detail panel set by bindViews, or
 * the search and retry panels. Static timing fields sum the connected time across instances.
 * Construction starts a ProxyListFetcher that loads the proxy entries into the activity.
 */
package app.theme;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.neon.R;

import app.browser.BrowserActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import androidx.webkit.ProxyConfig;
import androidx.webkit.WebViewFeature;

public abstract class ProxyController {

  /**
   * Total milliseconds connected across completed sessions; it grows only when a proxy is cleared.
   */
  public static long lastConnectDuration;
  /**
   * Start of the current connected session, or 0 when none is running. It is set only while it is
   * 0, so connecting again to another proxy keeps the original start.
   */
  public static long connectStartTime;

  public final BrowserActivity activity;
  public final okhttp3.OkHttpClient httpClient;
  public ProxyEntry selectedProxy;
  public View searchPanel;
  public View retryPanel;
  public TextView statusText;
  public View detailPanel;
  public View hintView;
  public View loadingView;
  public ImageView iconView;
  /**
   * Holds the URL returned by the last successful search, which is saved to prefs on connect;
   * activeProxyUrl is set only after the override is applied and is reset to null after it is
   * removed.
   */
  public String foundProxyUrl;
  public String activeProxyUrl;

  public ProxyController(BrowserActivity activity) {
    this.activity = activity;
    httpClient = new okhttp3.OkHttpClient();
    new ProxyListFetcher(this).start();
  }

  /**
   * Removes all four keys that onConnectResult writes on a successful connect.
   */
  public void clearProxyPrefs() {
    activity.prefs.remove("proxy.conf");
    activity.prefs.remove("proxy.code");
    activity.prefs.remove("proxy.name");
    activity.prefs.remove("proxy.icon");
  }

  public void clearProxy() {
    // A non-null detailPanel means bindViews has run, so hintView, loadingView and iconView are
    // expected to be set too.
    if(detailPanel != null) {
      hintView.setVisibility(View.GONE);
      loadingView.setVisibility(View.VISIBLE);
    }
    // Thrown after the loading indicator is shown, so on unsupported devices it stays visible.
    if(!WebViewFeature.isFeatureSupported("PROXY_OVERRIDE")) {
      throw new UnsupportedOperationException("Proxy override not supported");
    }
    androidx.webkit.ProxyController webViewProxyController = androidx.webkit.ProxyController.getInstance();
    Executor directExecutor = new DirectExecutor(this);
    Runnable clearProxyFinishTask = new Runnable() {
      @Override
      public void run() {
        // Connected at 10000 and cleared at 25000 adds 15000 ms and resets the start to 0, so a
        // second clear adds nothing.
        if(connectStartTime > 0) {
          lastConnectDuration += System.currentTimeMillis() - connectStartTime;
          connectStartTime = 0;
        }
        activity.settings.showMessage(R.string.proxy_disconnect_done);
        if(detailPanel != null) {
          hintView.setVisibility(View.VISIBLE);
          loadingView.setVisibility(View.GONE);
          iconView.setImageResource(R.drawable.icon_globe_glossy);
          // Saved proxy prefs are cleared only when a detail panel is bound.
          clearProxyPrefs();
        }
        activeProxyUrl = null;
      }
    };
    // removes the WebView proxy override
    // DirectExecutor runs the finish task on whatever thread delivers the callback.
    webViewProxyController.clearProxyOverride(directExecutor, clearProxyFinishTask);
  }

  public final void onConnectResult(boolean connected) {
    // Only a success starts timing; a failure leaves any running session as it is.
    if(connected && connectStartTime == 0) connectStartTime = System.currentTimeMillis();
    if(connected) {
      // Saves foundProxyUrl rather than activeProxyUrl, because ProxyApplyTask calls this before
      // it sets activeProxyUrl.
      activity.prefs.put("proxy.conf", foundProxyUrl);
      if(selectedProxy != null) {
        activity.prefs.put("proxy.code", selectedProxy.code);
        activity.prefs.put("proxy.name", selectedProxy.name);
        activity.prefs.put("proxy.icon", selectedProxy.icon);
      }
    }
    // The detail panel takes priority; the search and retry panels are updated only when no detail
    // panel is bound.
    if(detailPanel != null) {
      hintView.setVisibility(View.VISIBLE);
      loadingView.setVisibility(View.GONE);
      activity.settings.showMessage(connected ? R.string.proxy_connect_done : R.string.proxy_connect_fail);
      if(connected && selectedProxy != null) {
        ImageLoader.LoadCallback cb = new ImageLoader.LoadCallback() {
          @Override
          public void onLoaded(Drawable drawable, byte[] blob, String url) {
            if(drawable != null) iconView.setImageDrawable(drawable);
          }
        };
        // The entry's icon string is loaded as an image, and it replaces the current icon only if
        // loading yields a drawable.
        activity.imageLoader.loadImage(selectedProxy.icon, cb);
      }
    } else if(searchPanel != null) {
      if(connected) {
        activity.startBrowser();
        activity.settings.showMessage(R.string.proxy_connect_done);
      } else {
        searchPanel.setVisibility(View.GONE);
        retryPanel.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * code is always sent as a form field; prefer is added only when it is non-null.
   */
  public void searchProxy(final String code, final String prefer) {
    if(detailPanel != null) {
      hintView.setVisibility(View.GONE);
      loadingView.setVisibility(View.VISIBLE);
    } else if(searchPanel != null) {
      searchPanel.setVisibility(View.VISIBLE);
      retryPanel.setVisibility(View.GONE);
      statusText.setText(R.string.proxy_search_init);
    }
    final String apiUrl = "https://api.service.example/server";
    Thread t = new Thread() {
      @Override
      public void run() {
        super.run();
        String url = null;
        try {
          okhttp3.FormBody.Builder form = new okhttp3.FormBody.Builder();
          form.add("code", code);
          if(prefer != null) {
            form.add("prefer", prefer);
          }
          okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
          requestBuilder.url(apiUrl);
          requestBuilder.method("POST", form.build());
          okhttp3.Response response = httpClient.newCall(requestBuilder.build()).execute();
          okhttp3.ResponseBody body = response.body();
          // A non-200 status, a missing body or an exception leaves url null, and the UI step then
          // treats the search as failed.
          if(response.code() == 200 && body != null) {
            url = body.string().trim();
          }
          response.close();
        } catch(Exception e) {
          //ignore
        }
        final String finalUrl = url;
        // Views and the WebView proxy API are touched only on the UI thread, so the result is
        // posted back there.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if(finalUrl == null) {
              if(detailPanel != null) {
                activity.settings.showMessage(R.string.proxy_search_fail);
                hintView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
              } else if(searchPanel != null) {
                searchPanel.setVisibility(View.GONE);
                retryPanel.setVisibility(View.VISIBLE);
              }
            } else {
              foundProxyUrl = finalUrl;
              if(searchPanel != null) statusText.setText(R.string.proxy_connect_init);
              String proxyHost = null;
              int proxyPort = 0;
              try {
                Uri proxyUri = Uri.parse(finalUrl);
                proxyHost = proxyUri.getHost();
                // getPort returns -1 when the URL has no explicit port, so such a URL fails the
                // check below and counts as a failed connect.
                proxyPort = proxyUri.getPort();
              } catch(Exception e) {
                //ignore
              }
              if(proxyHost != null && proxyPort > 0) {
                Runnable connectFinishTask = new ProxyApplyTask(ProxyController.this, finalUrl);
                if(!WebViewFeature.isFeatureSupported("PROXY_OVERRIDE")) {
                  onConnectResult(false);
                  return;
                }
                androidx.webkit.ProxyController webViewProxyController = androidx.webkit.ProxyController.getInstance();
                List<ProxyConfig.ProxyRule> proxyPatterns = new ArrayList<ProxyConfig.ProxyRule>();
                List<String> bypassPatterns = new ArrayList<String>();
                // Host h with port 8080 gives the rule address h:8080; the scheme of the found URL
                // is dropped.
                String proxyAddress = proxyHost + ":" + proxyPort;
                proxyPatterns.add(new ProxyConfig.ProxyRule(proxyAddress));
                Executor directExecutor = new DirectExecutor(ProxyController.this);
                // applies the proxy rules to the WebView
                List<ProxyConfig.ProxyRule> rules = Collections.unmodifiableList(proxyPatterns);
                // The rules are turned into scheme/URL string pairs and re-added to a fresh
                // builder with addProxyRule(url, schemeFilter). The bypass list is always empty
                // here, so no bypass rule is added.
                String[][] ruleArray = new String[rules.size()][2];
                for(int index = 0; index < rules.size(); index++) {
                  ruleArray[index][0] = rules.get(index).getSchemeFilter();
                  ruleArray[index][1] = rules.get(index).getUrl();
                }
                String[] bypassArray = Collections.unmodifiableList(bypassPatterns).toArray(new String[0]);
                ProxyConfig.Builder config = new ProxyConfig.Builder();
                for(String[] rule : ruleArray) config.addProxyRule(rule[1], rule[0]);
                for(String bypass : bypassArray) config.addBypassRule(bypass);
                // On completion the ProxyApplyTask reports success; no failure path is registered
                // with the override call.
                webViewProxyController.setProxyOverride(config.build(), directExecutor, connectFinishTask);
              } else {
                onConnectResult(false);
              }
            }
          }
        });
      }
    };
    t.start();
  }

  /**
   * Binding the detail panel sends all later result handling to it, and selectedProxy supplies the
   * code, name and icon saved on connect.
   */
  public void bindViews(ProxyEntry entry, View v) {
    selectedProxy = entry;
    detailPanel = v;
    hintView = v.findViewById(R.id.proxy_hint);
    loadingView = v.findViewById(R.id.proxy_load);
    iconView = v.findViewById(R.id.proxy_icon);
  }

  /**
   * Holder filled from the name, code and icon strings of each object in the downloaded proxy
   * list.
   */
  public static class ProxyEntry implements Serializable {
    public String name;
    public String code;
    public String icon;
    public ProxyEntry(String name, String code, String icon) {
      this.name = name;
      this.code = code;
      this.icon = icon;
    }
  }
}
