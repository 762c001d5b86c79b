package app.theme;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YandexSearchTest {

    @Test
    public void recognisesTheAppsOwnYandexSearchUrl() {
        // the URL the address bar builds for the Yandex engine
        SearchQueryParser.SearchQuery q = new SearchQueryParser().parseSearchQuery("https://yandex.com/search/?text=neon%20browser");
        assertEquals("yandex", q.engine);
        assertEquals("neon browser", q.query);
    }
}
