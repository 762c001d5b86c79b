package app.theme;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookie store backed by Android's {@link CookieManager}.
 *
 * <p>
 * Cookies set by the HTTP engine are visible to the WebView and vice versa.
 * </p>
 */
public final class CookieStoreAdapter implements CookieJar {

  public final CookieManager cookieManager = CookieManager.getInstance();

  @Override
  public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
    final String urlStr = url.toString();
    for (Cookie c : cookies) {
      // Each cookie is written separately under the same URL.
      cookieManager.setCookie(urlStr, c.toString());
    }
  }

  @Override
  public List<Cookie> loadForRequest(HttpUrl url) {
    final String urlStr = url.toString();
    final String raw = cookieManager.getCookie(urlStr);
    // A missing or empty cookie string yields an empty list.
    if (raw == null || raw.isEmpty()) {
      return Collections.emptyList();
    }
    // getCookie returns only name=value pairs joined by ";", so each pair is parsed as a bare
    // cookie for this URL.
    final String[] parts = raw.split(";");
    final List<Cookie> list = new ArrayList<>(parts.length);
    for (final String part : parts) {
      // Parse each name=value pair into a cookie.
      list.add(Cookie.parse(url, part));
    }
    return list;
  }

}
