package app.theme;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a copy of the request behind the given response, adding a Proxy-Authorization value made
 * from the stored credentials.
 */
public final class ProxyAuthInterceptor implements n3.b_2 {

  /**
   * Index 0 is the user name and index 1 the password. An array with fewer entries throws.
   */
  public final String[] credentials;

  @Override
  public final n3.y_2 b(n3.f0_2 route,
      n3.c0_2 response) {

    String[] credential = this.credentials;
    n3.y_2 request = response.n;
    new LinkedHashMap();
    n3.s_2 url = request.b;
    String method = request.c;
    n3.b0_2 body = request.e;

    Map tags = request.f;
    // Copied so the new request does not share its tag map with the old one.
    Map mutableTags = tags.isEmpty() ? new LinkedHashMap() : new LinkedHashMap(tags);

    n3.r_2.a_2 builder = request.d.c();
    n3.r_2.b_2 headersCompanion = n3.r_2.o;
    String username = credential[0];
    String password = credential[1];
    // The credentials are passed with ISO-8859-1 as their charset.
    Charset charset = StandardCharsets.ISO_8859_1;
    String value = b4.a_2.p(username, password, charset);

    String name = "Proxy-Authorization";
    headersCompanion.a(name);
    headersCompanion.b(value, name);
    builder.c("Proxy-Authorization");
    builder.a("Proxy-Authorization", value);

    if (url == null) {
      throw new IllegalStateException("url == null".toString());
    }

    n3.r_2 headers = builder.b();

    // initializes o3.c_2
    byte[] bytes = o3.c_2.a;
    Map unmodifiableTags;
    if (mutableTags.isEmpty()) {
      unmodifiableTags = (Map) d3.k_2.n;
    } else {
      unmodifiableTags = Collections.unmodifiableMap(new LinkedHashMap(mutableTags));
    }

    // The URL, method, body and tags carry over unchanged; only the headers differ.
    return new n3.y_2(url, method, headers, body, unmodifiableTags);
  }

  public ProxyAuthInterceptor(String[] credentials) {
    super();
    this.credentials = credentials;
  }
}
