package app.theme;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import n3.j_2;
import n3.k_2;
import n3.s_2;

/**
 * Cookie store backed by Android's {@link CookieManager}.
 *
 * <p>
 * Cookies set by the HTTP engine are visible to the WebView and vice versa.
 * </p>
 */
public final class CookieStoreAdapter implements k_2 {

  public final CookieManager cookieManager = CookieManager.getInstance();

  @Override
  public void a(s_2 url, List<j_2> cookies) {
    final String urlStr = url.j;
    for (j_2 c : cookies) {
      // Each cookie is written separately under the same URL.
      cookieManager.setCookie(urlStr, c.toString());
    }
  }

  @Override
  public List<j_2> e(s_2 url) {
    final String urlStr = url.j;
    final String raw = cookieManager.getCookie(urlStr);
    // A missing or empty cookie string yields an empty list.
    if (raw == null || raw.isEmpty()) {
      return Collections.emptyList();
    }
    // getCookie returns only name=value pairs joined by ";", so each pair is parsed as a bare
    // cookie for this URL.
    final String[] parts = raw.split(";");
    final List<j_2> list = new ArrayList<>(parts.length);
    for (final String part : parts) {
      // Parse each name=value pair into a cookie.
      final j_2 cookie = j_2.a_2.b(url, part);
      list.add(cookie);
    }
    return list;
  }

}
