/*
 * Stand-in for the servers that the app calls and that can't be had here: the app's own service
 * (api.service.example: proxy.json, server, ping, usage, error, crash, icons), its report server
 * (api.reports.example/report), its filter server (api.filters.example: easylist.json and the
 * list it links), the search-suggestion server and the reverse-image-search server. One HTTPS
 * MockWebServer on port 443 of this machine; the JVM's hosts file (src/test/stub-hosts) points
 * those host names here and the trust store made at build time (--init-ca) trusts its
 * certificate, so the URLs in the app's code stay as they are. It answers from its own state.
 */
package com.dralatix.neon.stubs;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class StandInServer extends Dispatcher implements Closeable {

  public static final String[] HOSTS = {"api.service.example", "api.reports.example", "api.filters.example",
      "suggestqueries.google.com", "www.google.com"};

  public final MockWebServer server = new MockWebServer();
  /** Every request that uploaded something (ping, usage, error, crash, report, image), in order. */
  public final List<RecordedRequest> received = new CopyOnWriteArrayList<>();
  /** Proxy locations: code -> name. */
  public final Map<String, String> locations = new ConcurrentHashMap<>();
  /** Queries known to the suggestion server; every search it sees is added. */
  public final List<String> queries = new CopyOnWriteArrayList<>();
  /** The filter list that easylist.json links to (Adblock syntax). */
  public volatile String filterList = "[Adblock Plus 2.0]\n! stand-in list\n||ads.example.com^\n@@||ads.example.com/allowed^\n##.ad-banner\n";
  /** Images sent to the reverse image search: uploaded bytes or image URLs. */
  public final List<Object> images = new CopyOnWriteArrayList<>();

  public StandInServer() {
    locations.put("DE", "Germany");
    locations.put("US", "United States");
    queries.add("neon browser");
    queries.add("neon lights");
    server.setDispatcher(this);
  }

  @Override
  public MockResponse dispatch(RecordedRequest request) {
    HttpUrl url = request.getRequestUrl();
    String path = url.encodedPath();
    switch(path) {
      case "/proxy.json": {
        StringBuilder json = new StringBuilder("[");
        for(Map.Entry<String, String> e : locations.entrySet()) {
          if(json.length() > 1) json.append(',');
          json.append("{\"name\":\"").append(e.getValue()).append("\",\"code\":\"").append(e.getKey())
              .append("\",\"icon\":\"https://api.service.example/icon/").append(e.getKey()).append(".svg\"}");
        }
        return new MockResponse().setBody(json.append(']').toString());
      }
      case "/icons.json": {
        StringBuilder json = new StringBuilder("[");
        for(String code : locations.keySet()) {
          if(json.length() > 1) json.append(',');
          json.append("\"https://api.service.example/icon/").append(code).append(".svg\"");
        }
        return new MockResponse().setBody(json.append(']').toString());
      }
      case "/server": {
        String code = formValue(request.getBody().readUtf8(), "code");
        if(code == null || !locations.containsKey(code)) return new MockResponse().setResponseCode(404);
        return new MockResponse().setBody("http://proxy-" + code.toLowerCase(Locale.ROOT) + ".service.example:8080\n");
      }
      case "/crash":
        received.add(request);
        return new MockResponse().setResponseCode(202);
      case "/ping":
      case "/usage":
      case "/error":
      case "/report":
        received.add(request);
        return new MockResponse();
      case "/easylist.json":
        return new MockResponse().setBody("{\"easylist.txt\":{\"link\":\"https://api.filters.example/easylist.txt\",\"hash\":\""
            + md5(filterList) + "\"}}");
      case "/easylist.txt":
        return new MockResponse().setBody(filterList);
      case "/complete/search": {
        String q = url.queryParameter("q");
        StringBuilder terms = new StringBuilder(), types = new StringBuilder();
        // Suggestions come only from the stored queries that start with q, ignoring case, in list
        // order. Google's suggestion server uses its own data and may suggest text that does not
        // begin with the query.
        for(String known : queries) {
          if(q != null && known.toLowerCase(Locale.ROOT).startsWith(q.toLowerCase(Locale.ROOT))) {
            if(terms.length() > 0) { terms.append(','); types.append(','); }
            terms.append('"').append(known).append('"');
            types.append("\"QUERY\"");
          }
        }
        return new MockResponse().setBody("[\"" + q + "\",[" + terms + "],[],[],{\"google:suggesttype\":[" + types + "]}]");
      }
      case "/searchbyimage/upload":
        images.add(request.getBody().readByteArray());
        received.add(request);
        return new MockResponse().setResponseCode(302).setHeader("Location", "/search?tbs=sbi:" + images.size());
      case "/searchbyimage":
        images.add(url.queryParameter("image_url"));
        return new MockResponse().setResponseCode(302).setHeader("Location", "/search?tbs=sbi:" + images.size());
      case "/search": {
        String q = url.queryParameter("q");
        if(q != null && !queries.contains(q)) queries.add(q);
        return new MockResponse().setBody("<html><title>" + (q != null ? q : url.queryParameter("tbs")) + "</title></html>");
      }
      default:
        if(path.startsWith("/icon/") && locations.containsKey(path.substring(6).replace(".svg", ""))) {
          int rgb = path.hashCode() & 0xffffff;
          return new MockResponse().setHeader("Content-Type", "image/svg+xml").setBody(String.format(Locale.ROOT,
              "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"24\" height=\"24\"><circle cx=\"12\" cy=\"12\" r=\"12\" fill=\"#%06x\"/></svg>", rgb));
        }
        return new MockResponse().setResponseCode(404);
    }
  }

  /** The received uploads sent to this path. */
  public List<RecordedRequest> received(String path) {
    List<RecordedRequest> list = new CopyOnWriteArrayList<>();
    for(RecordedRequest r : received) {
      if(path.equals(r.getRequestUrl().encodedPath())) list.add(r);
    }
    return list;
  }

  static String formValue(String form, String name) {
    for(String pair : form.split("&")) {
      int eq = pair.indexOf('=');
      if(eq > 0 && name.equals(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8)))
        return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
    }
    return null;
  }

  public static String md5(String text) {
    try {
      StringBuilder hex = new StringBuilder();
      for(byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
        hex.append(String.format("%02x", b));
      return hex.toString();
    } catch(GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  /** One CA for the whole build: made once (--init-ca) into the trust store, reused afterwards. */
  static synchronized HeldCertificate ca() throws IOException, GeneralSecurityException {
    String ts = System.getProperty("javax.net.ssl.trustStore");
    File pem = new File(new File(ts).getParentFile(), "stub-ca.pem");
    if(pem.isFile() && new File(ts).isFile())
      return HeldCertificate.decode(new String(Files.readAllBytes(pem.toPath()), StandardCharsets.US_ASCII));
    HeldCertificate ca = new HeldCertificate.Builder().commonName("stand-in CA")
        .certificateAuthority(0).duration(3650, TimeUnit.DAYS).build();
    KeyStore ks = KeyStore.getInstance("PKCS12");
    ks.load(null, null);
    ks.setCertificateEntry("stand-in-ca", ca.certificate());
    try(OutputStream out = new FileOutputStream(ts)) {
      ks.store(out, "changeit".toCharArray());
    }
    Files.write(pem.toPath(), (ca.certificatePem() + ca.privateKeyPkcs8Pem()).getBytes(StandardCharsets.US_ASCII));
    return ca;
  }

  public StandInServer start(int port) throws Exception {
    HeldCertificate ca = ca();
    HeldCertificate.Builder leaf = new HeldCertificate.Builder().commonName(HOSTS[0]).signedBy(ca)
        .addSubjectAlternativeName("localhost");
    for(String host : HOSTS) leaf.addSubjectAlternativeName(host);
    server.useHttps(new HandshakeCertificates.Builder().heldCertificate(leaf.build(), ca.certificate()).build()
        .sslSocketFactory(), false);
    server.start(InetAddress.getByName("localhost"), port);
    return this;
  }

  @Override
  public void close() throws IOException {
    server.shutdown();
  }

  /** --init-ca: make the CA and trust store (build step); PORT: serve until killed. */
  public static void main(String[] args) throws Exception {
    if(args.length > 0 && args[0].equals("--init-ca")) {
      ca();
      return;
    }
    new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 443);
    System.out.println("stand-in server on port " + (args.length > 0 ? args[0] : "443"));
    Thread.sleep(Long.MAX_VALUE);
  }
}
