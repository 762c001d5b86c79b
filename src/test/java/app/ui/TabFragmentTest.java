/*
 * Drives TabFragment and the tab handling of A.Main under Robolectric. It calls the WebViewClient
 * and WebChromeClient that the tab installed on its WebView, as the engine would, and clicks the
 * real views. visit replays the engine's callbacks for one page load, row and labelled lay lists
 * out so their rows exist, and start(false) builds a second activity in the same test to check
 * what survives a restart. Results are read from the shared stores and from what the shadows
 * record: loads, activity starts and popups. Results that arrive later are awaited by bounded
 * polling loops.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.SslCertificate;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;
import com.dralatix.neon.profile.A;
import com.dralatix.neon.stubs.StandInServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.bookmarks.BookmarkDatabase;
import app.dialog.BookmarkDialog;
import app.dialog.CertificateDialog;
import app.dialog.ConfirmDialog;
import app.dialog.ContextMenuFragment;
import app.dialog.HttpAuthDialog;
import app.dialog.PromptDialog;
import app.theme.ProxyController;

@RunWith(RobolectricTestRunner.class)
public class TabFragmentTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * start(true) clicks the consent button; start(false) skips it for a second start after the
     * first has already agreed.
     */
    private static A.Main start(boolean consent) {
        A.Main browser = Robolectric.buildActivity(A.Main.class).setup().get();
        idle();
        if (consent) {
            browser.findViewById(R.id.consent_agree).performClick();
            idle();
        }
        return browser;
    }

    /**
     * Casts whatever getVisibleTab returns, so a TabFragment is assumed to be showing.
     */
    private static TabFragment visible(A.Main browser) {
        return (TabFragment) browser.tabController.getVisibleTab();
    }

    /** What a WebView engine calls for a page: started, title, finished, then the page info. */
    private static void visit(TabFragment tab, String url, String title) throws Exception {
        WebView view = tab.webView;
        // The order matters. The tab's handlers see start, title and finish, and the last step
        // answers the script the tab evaluated during that load. If no script was evaluated, the
        // callback is null and visit throws.
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, title);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        // evaluateJavascript returns JSON, so the array text is quoted as a JSON string: ["u","t"]
        // becomes "[\"u\",\"t\"]".
        shadowOf(view).getLastEvaluatedJavascriptCallback()
                .onReceiveValue(JSONObject.quote(new JSONArray().put(url).put(title).toString()));
        idle();
    }

    private static WebResourceRequest request(final String url) {
        // Builds a sub-resource GET: not the main frame, no redirect, no gesture and no headers.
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
        // Scrolling first makes the list create a holder for a row beyond the first screen. Exact
        // 1080 by 1920 specs give the list a fixed viewport.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Counts the rows the query returns from hitStats with one bound argument, and closes the
     * cursor before returning.
     */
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
        // A fresh tab starts on app:home with its home view showing three cards.
        assertEquals("app:home", tab.getCurrentUrl());
        assertEquals(View.VISIBLE, tab.homeView.getVisibility());
        assertEquals(3, tab.homeList.getAdapter().getItemCount());

        tab.rootView.findViewById(R.id.addr).performClick();
        idle();
        InputFragment input = (InputFragment) browser.getSupportFragmentManager().findFragmentByTag("input");
        input.inputEdit.setText("https://example.org/page");
        // Enter in the input loads the address into the current tab rather than opening a new one.
        input.inputEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals(tab, visible(browser));
        assertEquals("https://example.org/page", shadowOf(tab.webView).getLastLoadedUrl());

        // After the engine callbacks, the tab leaves home and records the page in hits, history
        // and metaStore.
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
            // Waits up to 10 seconds for each EasyListUpdater thread so that the filter is
            // compiled before any request is checked.
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t instanceof app.theme.EasyListUpdater) t.join(10000);
            assertTrue(browser.filterEngine.compiled);
            TabFragment tab = visible(browser);
            WebView view = tab.webView;
            // A page start comes first, so the requests below are checked in the context of that
            // page.
            shadowOf(view).getWebViewClient().onPageStarted(view, "https://news.example.org/", null);
            WebResourceResponse blocked = shadowOf(view).getWebViewClient()
                    .shouldInterceptRequest(view, request("https://ads.example.com/banner.js"));
            // A blocked request gets a response with an empty stream, whose first read returns -1.
            assertNotNull(blocked);
            assertEquals(-1, blocked.getData().read());
            // The /allowed/ path and the page's own host pass through, since null lets the WebView
            // load them itself.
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
        // openHomePage adds a second tab and makes it visible, so the counter then reads 2.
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
        // The switch finishes in posted work; 400 ms of looper time lets it complete.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertEquals(first, visible(browser));
        assertEquals(first.getTag(), browser.tabController.currentTabTag);

        ArrayList<String> tags = new ArrayList<>(browser.tabController.restoreTags);
        // A second activity, started without consent, restores from the stored tag list. The first
        // tab is visible again and starts on app:home.
        A.Main next = start(false);
        assertEquals(tags, next.tabController.restoreTags);
        assertEquals(first.getTag(), visible(next).getTag());
        assertEquals("app:home", visible(next).getCurrentUrl());

        // The first activity is used again here; its switcher lists both tabs.
        first.tabCount.performClick();
        idle();
        row(list, browser.tabIds.indexOf(second.getTag()))
                .findViewById(R.id.window_terminate).performClick();
        idle();
        // Closing a tab removes its tag from restoreTags and its metaStore entry.
        assertEquals(1, browser.tabController.restoreTags.size());
        assertNull(browser.metaStore.getTab(second.getTag()));
    }

    /** Waits for the screenshot of the switcher row at the position, drawn or decoded off the main thread. */
    private static Bitmap screenshot(RecyclerView list, int position) throws Exception {
        ImageView screenshot = row(list, position).findViewById(R.id.screenshot);
        // Polls at most 250 rounds of 20 ms. If no bitmap arrives, the cast below throws.
        for (int i = 0; i < 250 && !(screenshot.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) screenshot.getDrawable()).getBitmap() != null); i++) {
            Thread.sleep(20);
            idle();
        }
        return ((BitmapDrawable) screenshot.getDrawable()).getBitmap();
    }

    @Test
    public void restoredTabShowsItsLastScreenshotAndComesBackWithItsBackHistory() throws Exception {
        A.Main browser = start(true);
        TabFragment first = visible(browser);
        // pushEntryToHistory builds the WebView's back list as a then b, which the restart must
        // carry over.
        for (String url : new String[]{"https://example.org/a", "https://example.org/b"}) {
            first.webView.loadUrl(url);
            shadowOf(first.webView).pushEntryToHistory(url);
            visit(first, url, url);
        }
        first.tabCount.performClick();
        idle();
        assertNotNull(screenshot(browser.tabsList, 0));
        // A second tab becomes visible, which leaves the first in the background with its
        // screenshot.
        browser.tabController.openHomePage();
        idle();
        visit(visible(browser), "https://example.org/c", "C");

        A.Main next = start(false);
        TabFragment second = visible(next);
        // After the restart, only the visible tab exists as a fragment; the first tab is listed
        // but not yet created.
        assertTrue(second.getTag() != first.getTag() && next.getSupportFragmentManager().findFragmentByTag(first.getTag()) == null);
        second.tabCount.performClick();
        idle();
        int restored = next.tabIds.indexOf(first.getTag());
        // The restored row shows the saved screenshot before its tab is opened.
        assertNotNull(screenshot(next.tabsList, restored));
        row(next.tabsList, restored).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        TabFragment reopened = visible(next);
        assertEquals(first.getTag(), reopened.getTag());
        // Opening the row restores the last page, b, and Back then goes to a from the restored
        // back list.
        assertEquals("https://example.org/b", reopened.webView.getUrl());
        // what the engine reports for the restored page, then Back
        visit(reopened, "https://example.org/b", "B");
        next.onBackPressed();
        assertEquals("https://example.org/a", reopened.webView.getUrl());
    }

    /**
     * Unlike the shown helpers of the other test classes, returns the first match, or null.
     */
    private static <T> T shown(A.Main browser, Class<T> type) {
        for (Object f : browser.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** The row of a laid-out list whose text view shows the label. */
    private static View labelled(ViewGroup list, int id, String label) {
        // measure(0, 0) and a 5000-pixel layout make every row a child, so the search covers the
        // whole list; rows without the id are skipped.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(id) != null && label.equals(((TextView) row.findViewById(id)).getText().toString()))
                return row;
        }
        throw new AssertionError("no row " + label);
    }

    /** A site visited more than 25 times, so the apps card lists it. */
    private static TabFragment homeWithAnOftenVisitedSite(A.Main browser) {
        // Values follow the hits table's column order, as in the settings clear-data test; the
        // count of 30 is what passes the threshold.
        browser.hitStats.getWritableDatabase().execSQL("INSERT INTO hits VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{"https://often.example.org/", "Often", "often.example.org", "", 30, 1700000000L});
        TabFragment tab = visible(browser);
        // Clicking tab_home shows the home cards on the visible tab.
        tab.rootView.findViewById(R.id.tab_home).performClick();
        return tab;
    }

    @Test
    public void homeCardsListTheMostVisitedSiteAndTheSearchCardOpensTheInput() throws Exception {
        A.Main browser = start(true);
        TabFragment tab = homeWithAnOftenVisitedSite(browser);
        // Card 2 holds the apps list, whose first row is the often-visited site.
        View app = row((RecyclerView) row(tab.homeList, 2).findViewById(R.id.apps_list), 0);
        assertEquals("Often", ((TextView) app.findViewById(R.id.name)).getText().toString());
        app.performClick();
        assertEquals("https://often.example.org/", shadowOf(tab.webView).getLastLoadedUrl());

        // Card 1's find area opens the input bound to this tab.
        row(tab.homeList, 1).findViewById(R.id.find_area).performClick();
        idle();
        InputFragment input = shown(browser, InputFragment.class);
        assertTrue(input.isVisible());
        assertEquals(tab.getTag(), input.currentTabId);
    }

    @Test
    public void searchCardScansAQrCodeIntoTheInputAndVoiceSearches() throws Exception {
        A.Main browser = start(true);
        // Both permissions are granted up front, so the scanner and voice search start without
        // asking.
        shadowOf(browser.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        TabFragment tab = visible(browser);
        row(tab.homeList, 1).findViewById(R.id.find_next).performClick();
        idle();
        InputFragment input = shown(browser, InputFragment.class);
        View scan = input.getView().findViewById(R.id.scan);
        // Polls up to 200 rounds of 10 ms, about two seconds, for the scanner to show.
        for (int i = 0; i < 200 && scan.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(View.VISIBLE, scan.getVisibility());
        assertEquals("app:home", input.currentUrl);
        BarcodeView camera = ((DecoratedBarcodeView) input.getView().findViewById(R.id.qrcode)).getBarcodeView();
        // BarcodeView keeps its callback in a non-public field, which is read by reflection to
        // deliver a decoded QR result directly.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(camera)).barcodeResult(
                new BarcodeResult(new Result("https://scanned.example.org/", null, null, BarcodeFormat.QR_CODE), null));
        // 600 ms of looper time lets the posted result fill the input and hide the scanner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("https://scanned.example.org/", input.inputEdit.getText().toString());
        assertEquals(View.GONE, scan.getVisibility());

        input.getView().findViewById(R.id.input_voice).performClick();
        // the recognizer is asked for the device language by its tag, e.g. "en-US"
        assertEquals(java.util.Locale.getDefault().toLanguageTag(), shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
                .getLastRecognizerIntent().getStringExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE));
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("neon lights")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        idle();
        // The heard words become a search loaded in the tab, with the space encoded as '+': "neon
        // lights" gives "neon+lights".
        assertTrue(shadowOf(tab.webView).getLastLoadedUrl().contains("neon+lights"));
    }

    @Test
    public void longPressOnAnAppOpensItsLinkMenuForANewTabOrRemoval() throws Exception {
        A.Main browser = start(true);
        TabFragment tab = homeWithAnOftenVisitedSite(browser);
        RecyclerView apps = row(tab.homeList, 2).findViewById(R.id.apps_list);
        row(apps, 0).performLongClick();
        idle();
        labelled((ViewGroup) shown(browser, ContextMenuFragment.class).getView().findViewById(R.id.list), R.id.label,
                browser.getString(R.string.cmenu_url_new_tab)).performClick();
        idle();
        // the link opens behind the tab, and back then leaves both tabs open
        String opened = "tab-" + (Long.parseLong(tab.getTag().substring(4)) + 1);
        assertEquals(Arrays.asList(tab.getTag(), opened), browser.tabController.restoreTags);
        assertEquals(tab, visible(browser));
        // Back after a background open neither closes the new tab nor switches to it.
        browser.onBackPressed();
        idle();
        assertEquals(tab, visible(browser));
        assertEquals(2, browser.tabController.restoreTags.size());

        row(apps, 0).performLongClick();
        idle();
        labelled((ViewGroup) shown(browser, ContextMenuFragment.class).getView().findViewById(R.id.list), R.id.label,
                browser.getString(R.string.cmenu_url_remove)).performClick();
        idle();
        // Removing the site drops it from the apps list, and another entry moves into the first
        // row.
        assertEquals("YouTube", ((TextView) row(apps, 0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void sitePermissionIsAskedOnceAndRememberedOnTheNextStart() throws Exception {
        A.Main browser = start(true);
        TabFragment tab = visible(browser);
        visit(tab, "https://maps.example.org/", "Maps");
        final ArrayList<Boolean> answers = new ArrayList<>();
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            public void invoke(String origin, boolean allow, boolean retain) { answers.add(allow); }
        };
        // The first prompt asks through a ConfirmDialog; agree is clicked before done, and the
        // callback records allow.
        shadowOf(tab.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://maps.example.org/", callback);
        idle();
        ConfirmDialog dialog = shown(browser, ConfirmDialog.class);
        dialog.getView().findViewById(R.id.agree).performClick();
        dialog.getView().findViewById(R.id.done).performClick();
        idle();
        // A second prompt for the same origin is answered from the remembered choice, with no
        // dialog.
        shadowOf(tab.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://maps.example.org/", callback);
        assertEquals(Arrays.asList(true, true), answers);
        // A new start reads the stored GEO grant back from permissionsDb.
        assertEquals(Boolean.TRUE, start(false).permissionsDb.getSitePerms("https://maps.example.org/").get("GEO"));
    }

    @Test
    public void toolbarMenuFindsInThePageAndTheProxyIconListsTheLocations() throws Exception {
        A.Main browser = start(true);
        TabFragment tab = visible(browser);
        assertEquals(View.GONE, tab.findBar.getVisibility());
        tab.rootView.findViewById(R.id.tab_menu).performClick();
        // The tab menu opens as a popup, and the find entry is picked by its label text.
        labelled((ViewGroup) shadowOf(browser.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.items),
                R.id.title, browser.getString(R.string.tab_menu_find)).performClick();
        assertEquals(View.VISIBLE, tab.findBar.getVisibility());
        // Back closes the find bar before anything else.
        browser.onBackPressed();
        assertEquals(View.GONE, tab.findBar.getVisibility());

        // proxyEntries is replaced by a single entry before the icon is clicked, so the popup's
        // first row is that location.
        browser.proxyEntries = new ArrayList<>(Arrays.asList(new ProxyController.ProxyEntry("Germany", "DE", null)));
        tab.proxyIconView.performClick();
        RecyclerView locations = shadowOf(browser.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.proxy_list);
        assertEquals("Germany", ((TextView) row(locations, 0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void backInFullscreenVideoShowsTheExitButtonWhichLeavesFullscreen() {
        A.Main browser = start(true);
        TabFragment tab = visible(browser);
        final boolean[] closed = {false};
        View video = new View(browser);
        shadowOf(tab.webView).getWebChromeClient().onShowCustomView(video, new android.webkit.WebChromeClient.CustomViewCallback() {
            public void onCustomViewHidden() { closed[0] = true; }
        });
        assertTrue(browser.settings.isFullscreen());
        // The first Back in fullscreen only shows the exit button and keeps the video as the tab's
        // custom view.
        browser.onBackPressed();
        assertEquals(View.VISIBLE, browser.exitFullscreenButton.getVisibility());
        assertEquals(video, tab.customView);
        browser.exitFullscreenButton.performClick();
        assertFalse(browser.settings.isFullscreen());
        // With fullscreen left, Back hides the custom view, and the tab calls onCustomViewHidden.
        browser.onBackPressed();
        assertTrue(closed[0]);
    }

    private static String text(androidx.fragment.app.Fragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void pageDialogsAskTheUserAndTheAnswersReachThePage() {
        A.Main browser = start(true);
        TabFragment tab = visible(browser);
        WebView view = tab.webView;
        // The page side's receiver does nothing; the answers are read back through the results'
        // own getters.
        JsResult.ResultReceiver page = result -> { };
        JsResult alert = new JsResult(page), confirm = new JsResult(page);
        JsPromptResult prompt = new JsPromptResult(page);
        // onJsAlert returns true, so the tab shows its own dialog, whose head is the page's host
        // rather than the full link.
        assertTrue(shadowOf(view).getWebChromeClient().onJsAlert(view, "https://page.example/a", "Saved", alert));
        idle();
        ConfirmDialog dialog = shown(browser, ConfirmDialog.class);
        assertEquals("page.example", text(dialog, R.id.head));
        assertEquals("Saved", text(dialog, R.id.body));
        dialog.getView().findViewById(R.id.done).performClick();
        idle();
        assertTrue(alert.getResult());
        shadowOf(view).getWebChromeClient().onJsConfirm(view, "https://page.example/a", "Leave?", confirm);
        idle();
        // drop cancels the confirm instead of answering it.
        shown(browser, ConfirmDialog.class).getView().findViewById(R.id.drop).performClick();
        idle();
        assertTrue(shadowOf(confirm).wasCancelled());
        shadowOf(view).getWebChromeClient().onJsPrompt(view, "https://page.example/a", "Name?", "Ann", prompt);
        idle();
        PromptDialog input = shown(browser, PromptDialog.class);
        // The prompt starts with the page's default value, and done returns the edited text.
        assertEquals("Ann", input.input.getText().toString());
        input.input.setText("Bob");
        input.getView().findViewById(R.id.done).performClick();
        idle();
        assertTrue(prompt.getResult());
        assertEquals("Bob", prompt.getStringResult());
    }

    /** The engine's certificate of the loaded page, which Robolectric's WebView does not keep. */
    @Implements(WebView.class)
    public static class ShadowCertifiedWebView extends ShadowWebView {
        @Implementation
        protected SslCertificate getCertificate() {
            // A fixed subject and issuer, with two validity bounds given as epoch milliseconds.
            return new SslCertificate("page.example", "Test CA", new java.util.Date(1704067200000L), new java.util.Date(1893456000000L));
        }
    }

    /**
     * Runs with ShadowCertifiedWebView, so getCertificate returns the fixed certificate.
     */
    @Test
    @Config(shadows = ShadowCertifiedWebView.class)
    public void httpAuthCredentialsReachThePageAndTheCertificateIsShown() {
        A.Main browser = start(true);
        TabFragment tab = visible(browser);
        WebView view = tab.webView;
        final String[] sent = {null};
        // The handler records what the tab answers: user and password joined by a colon, or
        // "cancel".
        HttpAuthHandler handler = new HttpAuthHandler() {
            public void proceed(String user, String pass) { sent[0] = user + ":" + pass; }
            public void cancel() { sent[0] = "cancel"; }
        };
        shadowOf(view).getWebViewClient().onReceivedHttpAuthRequest(view, handler, "intranet.example", "Staff");
        idle();
        HttpAuthDialog auth = shown(browser, HttpAuthDialog.class);
        assertTrue(text(auth, R.id.info).contains("intranet.example"));
        ((EditText) auth.getView().findViewById(R.id.user)).setText("ann");
        ((EditText) auth.getView().findViewById(R.id.pass)).setText("pw");
        auth.getView().findViewById(R.id.done).performClick();
        idle();
        assertEquals("ann:pw", sent[0]);

        // ssl_info opens CertificateDialog, which shows the subject and issuer of the shadow's
        // certificate.
        tab.rootView.findViewById(R.id.ssl_info).performClick();
        idle();
        CertificateDialog certificate = shown(browser, CertificateDialog.class);
        assertTrue(text(certificate, R.id.ssl_t).contains("page.example"));
        assertTrue(text(certificate, R.id.ssl_b).contains("Test CA"));
    }

    @Test
    public void fileChooserAsksForTheTypeOfAnAcceptedExtensionAndHandsThePickedFileToThePage() {
        A.Main browser = start(true);
        WebView view = visible(browser).webView;
        final Uri[][] picked = {null};
        // Only an extension is accepted, and the picker intent is expected to carry its MIME type:
        // ".pdf" gives "application/pdf".
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, uris -> picked[0] = uris,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{".pdf"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return null; }
                });
        // The chooser starts an activity for result. Returning RESULT_OK with a data Uri hands the
        // page's callback an array of that one Uri.
        Intent picker = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals("application/pdf", picker.getType());
        Uri file = Uri.parse("content://files/report.pdf");
        shadowOf(browser).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        idle();
        assertArrayEquals(new Uri[]{file}, picked[0]);
    }

    /** Visits the page and picks "Bookmark page" in the tab's menu. */
    private static BookmarkDialog bookmark(A.Main browser, TabFragment tab, String url, String title) throws Exception {
        tab.webView.loadUrl(url);
        visit(tab, url, title);
        tab.rootView.findViewById(R.id.tab_menu).performClick();
        labelled((ViewGroup) shadowOf(browser.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.items),
                R.id.title, browser.getString(R.string.tab_menu_bookmark)).performClick();
        idle();
        return shown(browser, BookmarkDialog.class);
    }

    @Test
    public void bookmarkPageAddsTheRowInTheRememberedFolderAndOpensAnExistingRowAgain() throws Exception {
        A.Main browser = start(true);
        TabFragment tab = visible(browser);
        BookmarkDatabase db = browser.bookmarksDb;
        // insertFolder with parent -1 creates a top-level folder, which later becomes the
        // remembered target.
        int folder = db.insertFolder(-1, "Work");
        BookmarkDialog dialog = bookmark(browser, tab, "https://one.example/", "One");
        // Robolectric's WebView gives its link as the page's title
        assertEquals("https://one.example/", dialog.nameInput.getText().toString());
        assertEquals("https://one.example/", dialog.linkInput.getText().toString());
        dialog.getView().findViewById(R.id.done).performClick();
        idle();
        BookmarkDatabase.Bookmark one = db.findByData("https://one.example/");
        assertEquals(-1, one.parentId);
        browser.tabController.showFrame("bookmarks");
        idle();
        // Index 2 of the bookmarks list holds the new row.
        Object listed = shown(browser, BookmarkFragment.class).items.get(2);
        assertEquals(one.uniqueId, ((BookmarkDatabase.Bookmark) listed).uniqueId);

        // the page's own row opens again and is moved into the folder through the dialog
        dialog = bookmark(browser, tab, "https://one.example/", "One");
        // Bookmarking the same link again opens the stored row instead of creating a new one.
        assertEquals(one.uniqueId, dialog.bookmark.uniqueId);
        // root opens the folder choice, where row 0 is the single folder "Work".
        dialog.getView().findViewById(R.id.root).performClick();
        row(dialog.folderList, 0).performClick();
        // Two presses of done follow the folder pick, and only then is the move checked.
        dialog.getView().findViewById(R.id.done).performClick();
        dialog.getView().findViewById(R.id.done).performClick();
        idle();
        assertEquals(folder, db.findByData("https://one.example/").parentId);
        // no second copy: the top level holds the folder only, the folder the one bookmark
        assertEquals(1, db.listChildren(-1, false).size());
        assertEquals(1, db.listChildren(folder, false).size());

        // A new bookmark is placed in the folder chosen last, without picking it again.
        bookmark(browser, tab, "https://two.example/", "Two").getView().findViewById(R.id.done).performClick();
        idle();
        assertEquals(folder, db.findByData("https://two.example/").parentId);
    }

    @Test
    public void tabRemovedWhileItsProfileIconDecodesKeepsItsIcon() throws Exception {
        A.Main browser = start(true);
        TabFragment tab = visible(browser);
        // The current drawable is kept so it can be compared by identity after the late result.
        Drawable icon = tab.profileIcon.getDrawable();
        tab.loadIcon();
        // the decode has posted its result, which runs after the tab is gone
        Thread.sleep(100);
        // commitNow removes the tab at once, before the looper runs the posted decode result.
        browser.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
        idle();
        // The result that arrives after removal must leave the old drawable in place.
        assertSame(icon, tab.profileIcon.getDrawable());
    }
}
