package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;
import com.dralatix.neon.profile.A;
import com.dralatix.neon.stubs.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.browser.ShadowServiceWorkerController;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class TabFragmentTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static A.Main start(boolean consent) {
        A.Main browser = Robolectric.buildActivity(A.Main.class).setup().get();
        idle();
        if (consent) {
            browser.findViewById(R.id.consent_agree).performClick();
            idle();
        }
        return browser;
    }

    private static TabFragment visible(A.Main browser) {
        return (TabFragment) browser.tabController.getVisibleTab();
    }

    /** What a WebView engine calls for a page: started, title, finished, then the page info. */
    private static void visit(TabFragment tab, String url, String title) throws Exception {
        WebView view = tab.webView;
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, title);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        shadowOf(view).getLastEvaluatedJavascriptCallback()
                .onReceiveValue(JSONObject.quote(new JSONArray().put(url).put(title).toString()));
        idle();
    }

    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    /** The switcher row at the position, laid out. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(A.Main browser, String sql, String arg) {
        Cursor cursor = browser.hitStats.getReadableDatabase().rawQuery(sql, new String[]{arg});
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void homeShowsAfterConsentAndATypedUrlLoadsIntoHistoryAndHits() throws Exception {
        A.Main browser = start(true);
        TabFragment tab = visible(browser);
        assertEquals("app:home", tab.getCurrentUrl());
        assertEquals(View.VISIBLE, tab.homeView.getVisibility());
        assertEquals(3, tab.homeList.getAdapter().getItemCount());

        tab.rootView.findViewById(R.id.addr).performClick();
        idle();
        InputFragment input = (InputFragment) browser.getSupportFragmentManager().findFragmentByTag("input");
        input.inputEdit.setText("https://example.org/page");
        input.inputEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals(tab, visible(browser));
        assertEquals("https://example.org/page", shadowOf(tab.webView).getLastLoadedUrl());

        visit(tab, "https://example.org/page", "Example page");
        assertEquals(View.GONE, tab.homeView.getVisibility());
        assertEquals("https://example.org/page", tab.getCurrentUrl());
        assertEquals(1, count(browser, "SELECT * FROM hits WHERE link = ? AND name = 'Example page'", "https://example.org/page"));
        Cursor history = browser.browsingHistory.getReadableDatabase().rawQuery(
                "SELECT title FROM history WHERE url = ?", new String[]{"https://example.org/page"});
        assertTrue(history.moveToFirst());
        assertEquals("Example page", history.getString(0));
        history.close();
        assertEquals("https://example.org/page", browser.metaStore.getTab(tab.getTag()).getString("link"));
    }

    @Test
    public void requestsTheFilterListBlocksAreAnsweredEmpty() throws Exception {
        try (StandInServer server = new StandInServer().start(443)) {
            A.Main browser = start(true);
            for (int i = 0; i < 250 && !browser.bookmarkStore.compiled; i++) {
                SystemClock.sleep(20);
            }
            TabFragment tab = visible(browser);
            WebView view = tab.webView;
            shadowOf(view).getWebViewClient().onPageStarted(view, "https://news.example.org/", null);
            WebResourceResponse blocked = shadowOf(view).getWebViewClient()
                    .shouldInterceptRequest(view, request("https://ads.example.com/banner.js"));
            assertNotNull(blocked);
            assertEquals(-1, blocked.getData().read());
            assertNull(shadowOf(view).getWebViewClient()
                    .shouldInterceptRequest(view, request("https://ads.example.com/allowed/banner.js")));
            assertNull(shadowOf(view).getWebViewClient()
                    .shouldInterceptRequest(view, request("https://news.example.org/story.js")));
        }
    }

    @Test
    public void switcherListsSwitchesAndClosesTabsAndTabsComeBackOnTheNextStart() throws Exception {
        A.Main browser = start(true);
        TabFragment first = visible(browser);
        browser.tabController.openHomePage();
        idle();
        TabFragment second = visible(browser);
        assertTrue(second != first);
        second.webView.loadUrl("https://example.org/second");
        visit(second, "https://example.org/second", "Second");
        assertEquals("2", second.tabCount.getText().toString());

        second.tabCount.performClick();
        idle();
        assertEquals(View.VISIBLE, browser.tabsView.getVisibility());
        RecyclerView list = browser.tabsList;
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, browser.tabIds.indexOf(first.getTag())).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertEquals(first, visible(browser));
        assertEquals(first.getTag(), browser.tabController.pendingUrl);

        ArrayList<String> tags = new ArrayList<>(browser.tabController.restoreTags);
        A.Main next = start(false);
        assertEquals(tags, next.tabController.restoreTags);
        assertEquals(first.getTag(), visible(next).getTag());
        assertEquals("app:home", visible(next).getCurrentUrl());

        first.tabCount.performClick();
        idle();
        row(list, browser.tabIds.indexOf(second.getTag()))
                .findViewById(R.id.window_terminate).performClick();
        idle();
        assertEquals(1, browser.tabController.restoreTags.size());
        assertNull(browser.metaStore.getTab(second.getTag()));
    }
}
