/*
 * Recognises search-result URLs from a fixed set of engines and pulls out the typed query. The
 * host is matched against a pattern of engine names, and the captured name decides which path and
 * query parameter are expected. A SearchQuery comes back only when both engine and query are
 * found; otherwise the result is null. The two matchers are built once and reset on each call, so
 * calls on one instance from several threads would share matcher state.
 */
package app.theme;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchQueryParser {

  public final Matcher searchPathMatcher;
  public final Matcher engineHostMatcher;

  public SearchQueryParser() {
    searchPathMatcher = Pattern.compile("\\/search.*").matcher("");
    engineHostMatcher = Pattern.compile(
        "(.+\\.)?(ecosia|google|bing|baidu|yandex|duckduckgo|yahoo|ask|qwant|amazon|ebay|youtube)\\..+").matcher("");
  }

  public SearchQuery parseSearchQuery(String urlString) {
    String engine = null;
    String query = null;
    try {
      Uri url = Uri.parse(urlString);
      // find is used rather than matches, so the name can also match inside a longer host label,
      // such as shop.notgoogle.com giving google. A URL with no host throws inside the matcher,
      // and that is caught and gives null.
      if(engineHostMatcher.reset(url.getHost()).find()) {
        switch(engine = engineHostMatcher.group(2)) {
          case "ecosia":
          case "google":
          case "bing":
            if ("/search".equals(url.getPath())) {
              query = url.getQueryParameter("q");
            }
            break;
          case "baidu":
            if ("/s".equals(url.getPath())) {
              query = url.getQueryParameter("wd");
            }
            break;
          case "yandex":
            if ("/search/".equals(url.getPath())) {
              query = url.getQueryParameter("text");
            }
            break;
          case "qwant":
          case "duckduckgo":
            if ("/".equals(url.getPath())) {
              query = url.getQueryParameter("q");
            }
            break;
          case "yahoo":
            // Yahoo accepts any path that starts with /search, because the whole path must match
            // /search followed by anything.
            if(searchPathMatcher.reset(url.getPath()).matches()) {
              query = url.getQueryParameter("p");
            }
            break;
          case "ask":
            if ("/web".equals(url.getPath())) {
              query = url.getQueryParameter("q");
            }
            break;
          case "amazon":
            if ("/s".equals(url.getPath())) {
              query = url.getQueryParameter("k");
            }
            break;
          case "ebay":
            if ("/sch/i.html".equals(url.getPath())) {
              query = url.getQueryParameter("_nkw");
            }
            break;
          case "youtube":
            if("/results".equals(url.getPath())) {
              query = url.getQueryParameter("search_query");
            }
            break;
        }
      }
    } catch(Exception e) {
      //ignore
    }
    // A known engine with the wrong path or a missing parameter still returns null.
    return engine != null && query != null ? new SearchQuery(engine, query) : null;
  }

  public static class SearchQuery {

    public final String engine;
    public final String query;

    public SearchQuery(String engine, String query) {
      this.engine = engine;
      this.query = query;
    }
  }

}
