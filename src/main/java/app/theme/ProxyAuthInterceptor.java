/*
 * OkHttp authenticator that answers a proxy authentication challenge by rebuilding the challenged
 * request with a Basic Proxy-Authorization header built from a username/password array. URL,
 * method, body and tags are copied over, so the retried request differs only in that header.
 */
package app.theme;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ProxyAuthInterceptor implements okhttp3.Authenticator {

  /**
   * Index 0 is the username and index 1 the password; a shorter array throws
   * ArrayIndexOutOfBoundsException on every challenge.
   */
  public final String[] credentials;

  @Override
  public final okhttp3.Request authenticate(okhttp3.Route route,
      okhttp3.Response response) {

    String[] credential = this.credentials;
    okhttp3.Request request = response.request();
    okhttp3.HttpUrl url = request.url();
    String method = request.method();
    okhttp3.RequestBody body = request.body();

    Map tags = request.getTags$okhttp();
    Map mutableTags = tags.isEmpty() ? new LinkedHashMap() : new LinkedHashMap(tags);

    okhttp3.Headers.Builder builder = request.headers().newBuilder();
    String username = credential[0];
    String password = credential[1];
    // ISO-8859-1 is used to encode the username:password pair before it is Base64-encoded.
    Charset charset = StandardCharsets.ISO_8859_1;
    String value = okhttp3.Credentials.basic(username, password, charset);

    String name = "Proxy-Authorization";
    // Removing first replaces any earlier value, so repeated challenges do not stack several
    // headers.
    builder.removeAll(name);
    builder.add(name, value);

    if (url == null) {
      throw new IllegalStateException("url == null");
    }

    okhttp3.Headers headers = builder.build();

    Map unmodifiableTags;
    if (mutableTags.isEmpty()) {
      unmodifiableTags = Collections.emptyMap();
    } else {
      // Tags are copied into an unmodifiable map, so later changes to the copy cannot reach the
      // new request.
      unmodifiableTags = Collections.unmodifiableMap(new LinkedHashMap(mutableTags));
    }

    return new okhttp3.Request(url, method, headers, body, unmodifiableTags);
  }

  public ProxyAuthInterceptor(String[] credentials) {
    super();
    this.credentials = credentials;
  }
}
