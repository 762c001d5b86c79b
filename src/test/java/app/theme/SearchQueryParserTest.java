/*
 * Checks that SearchQueryParser maps a results URL to its engine and decoded query. It returns
 * null for other paths on a known engine host, for unknown hosts and for strings that are not
 * URLs.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchQueryParserTest {

  @Test
  public void recognisesEngineQueriesAndRejectsOtherPages() {
    SearchQueryParser parser = new SearchQueryParser();
    SearchQueryParser.SearchQuery q = parser.parseSearchQuery("https://www.google.com/search?q=neon+browser");
    assertEquals("google", q.engine);
    // The plus sign decodes to a space, as %20 does in the Yandex URL below.
    assertEquals("neon browser", q.query);
    assertEquals("cats", parser.parseSearchQuery("https://search.yahoo.com/search/images?p=cats").query);
    // the URL the address bar builds for the Yandex engine
    assertEquals("neon browser", parser.parseSearchQuery("https://yandex.com/search/?text=neon%20browser").query);
    // A q parameter alone is not enough: the maps path on the same host gives null.
    assertNull(parser.parseSearchQuery("https://www.google.com/maps?q=x"));
    assertNull(parser.parseSearchQuery("https://example.com/search?q=x"));
    assertNull(parser.parseSearchQuery("not a url"));
  }
}
