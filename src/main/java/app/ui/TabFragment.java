/*
 * One fragment per tab, owning a WebView plus a home card list that covers it for app:home.
 * onViewCreated builds the views, the WebView and every handler. onShown makes the tab current and
 * consumes pendingTarget once, and onHidden stores the switcher's capture. TabClient keeps the
 * address, filter state and saved history up to date on each load. TabChromeClient turns page
 * dialogs, permission requests, pop-ups, full-screen video and file choosers into app dialogs.
 * Answers return through ActionRegistry callbacks keyed by the tab code, and dialogData "R" holds
 * the single pending page request, so it is answered at most once.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.bookmarks.BookmarkDatabase;
import app.bookmarks.adapter.BookmarkAdapter;
import app.browser.BrowserActivity;
import app.dialog.BookmarkDialog;
import app.dialog.CertificateDialog;
import app.dialog.ConfirmDialog;
import app.dialog.ContextMenuFragment;
import app.dialog.HttpAuthDialog;
import app.dialog.PermissionsDialog;
import app.dialog.PromptDialog;
import app.home.HomeAppsCard;
import app.home.LogoCard;
import app.home.SearchCard;
import app.host.ActionRegistry;
import app.menu.PopupMenu;
import app.menu.ProfilesPopup;
import app.menu.ProxyPopup;
import app.theme.FilterEngine;
import app.theme.ThemeHelper;
import app.theme.UiUtils;

/**
 * The browser's tab: a WebView page, or the home page (app:home) shown in its place. TabController
 * creates it under a "tab-" tag with the URL to open first in pendingTarget.
 */
public class TabFragment extends BaseFragment {

    /**
     * The WebView's Chrome version, read from the first tab's user agent; reports send it.
     */
    public static String chromeVersion;

    /**
     * Matched with startsWith, so "app:home" followed by anything also means the home page.
     */
    public static final String HOME = "app:home";

    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    public interface FileCallback {
    }

    /**
     * printPage's callback gets the written PDF, or null on failure.
     */
    public interface PrintCallback extends FileCallback {
        void onFile(File file);
    }

    /**
     * Receives the page info the tab asks its page for.
     */
    public interface PageInfoListener {
    }

    /**
     * Created in onViewCreated and destroyed in onDestroy; every handler below assumes it exists.
     */
    public WebView webView;
    public WebSettings webSettings;
    /**
     * Key "R" holds the page request a dialog is answering: a JsResult, PermissionRequest or
     * GeolocationPermissions.Callback. TabController refuses it when the tab closes.
     */
    public final HashMap<String, Object> dialogData = new HashMap<>();
    /**
     * Origin of the request most recently passed to askPermission.
     */
    public String pendingOrigin;
    /**
     * Set before the first show. onShown clears it while loading, so later shows load nothing.
     */
    public Object pendingTarget;
    /**
     * The fragment tag. It serves as the bind key in ActionRegistry and as the tab id in the meta
     * store.
     */
    public String code;
    public String currentUrl;
    /**
     * WebView state saved at the last finished page; loadUrl stores it with the home entry.
     */
    public Bundle tabState;
    /**
     * With skipSession set, onHidden and loadUrl write nothing to the meta store for this tab.
     */
    public boolean suspended, skipSession;
    /**
     * Cleared on each page start and after each hide, so only a capture taken since the current
     * page began can be saved.
     */
    public Bitmap capturedBitmap;

    public View rootView, homeView, toolbarTop, toolbarBottom, findBar, dropView, loveIcon, loveProgress;
    public EditText findEdit;
    public TextView addressText, tabCount, findCount;
    public ImageView proxyIconView, profileIcon;
    public ProgressBar pullProgress;
    public RecyclerView homeList;

    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public ValueCallback<Uri[]> fileCallback;

    /**
     * Host of the page in the main frame, read by the filter on the WebView's request threads.
     */
    public volatile String siteHost;
    /**
     * Filter options of the page (FilterEngine.getOptions: 1 = no hiding, 2 = no blocking) and the
     * site's own "ADS" permission.
     */
    public volatile int pageOptions;
    /**
     * Volatile, like siteHost and pageOptions, because shouldInterceptRequest reads them on
     * request threads while onPageStarted writes them on the UI thread.
     */
    public volatile boolean adsAllowed;
    /**
     * Raw Y of a touch-down made at the top of the page, or -1 while no pull is in progress.
     */
    public float pullStart = -1;

    /**
     * Per-instance and used only on the UI thread; group 1 takes the dotted numbers after
     * "Chrome/" in the user agent.
     */
    public final Matcher chromeMatcher = Pattern.compile("Chrome\\/([0-9\\.]+)").matcher("");

    /**
     * Registered as a field initialiser because activity-result launchers must be registered
     * before the fragment is created.
     */
    public final androidx.activity.result.ActivityResultLauncher<String> fileLauncher =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.GetMultipleContents(),
                    new androidx.activity.result.ActivityResultCallback<java.util.List<Uri>>() {
                        @Override
                        public void onActivityResult(java.util.List<Uri> uris) {
                            if (fileCallback != null) {
                                // An empty or cancelled pick answers the page with null, not with
                                // an empty array.
                                fileCallback.onReceiveValue(uris == null || uris.size() == 0 ? null : uris.toArray(new Uri[0]));
                                // Cleared after the answer, so each callback is answered only once
                                // from here.
                                fileCallback = null;
                            }
                        }
                    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ThemeHelper.inflateWithInflater(getBrowser(), inflater, R.layout.fragment_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final BrowserActivity browser = getBrowser();
        rootView = view;
        // The tag doubles as the tab code; onShown reads it again.
        code = getTag();
        homeView = view.findViewById(R.id.home);
        homeList = view.findViewById(R.id.home_list);
        toolbarTop = view.findViewById(R.id.toolbar_top);
        toolbarBottom = view.findViewById(R.id.toolbar_btm);
        addressText = view.findViewById(R.id.address_text);
        proxyIconView = view.findViewById(R.id.proxy_icon);
        profileIcon = view.findViewById(R.id.profile_icon);
        loveIcon = view.findViewById(R.id.love_icon);
        loveProgress = view.findViewById(R.id.love_init);
        tabCount = view.findViewById(R.id.tab_count);
        pullProgress = view.findViewById(R.id.progress);
        dropView = view.findViewById(R.id.drop);
        findBar = view.findViewById(R.id.find_bar);
        findEdit = view.findViewById(R.id.find_input);
        findCount = view.findViewById(R.id.find_count);

        // Built in code, one per tab, and added at index 0 of canvas so the other children stay
        // above it.
        webView = new WebView(browser);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Multiple-window support must be on for onCreateWindow to be called, which is how new
        // windows reach the tab controller.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setGeolocationEnabled(true);
        // Only the first tab of the process fills chromeVersion. String.valueOf turns a null user
        // agent into "null", which does not match.
        if (chromeVersion == null && chromeMatcher.reset(String.valueOf(webSettings.getUserAgentString())).find()) {
            chromeVersion = chromeMatcher.group(1);
        }
        webView.setWebViewClient(new TabClient());
        webView.setWebChromeClient(new TabChromeClient());
        // Downloads the page starts go to DownloadStartListener along with this tab.
        webView.setDownloadListener(new DownloadStartListener(this));
        webView.setFindListener(new WebView.FindListener() {
            @Override
            public void onFindResultReceived(int active, int matches, boolean done) {
                // active is zero-based, so the first of three matches shows "1/3", and no matches
                // shows "0".
                findCount.setText(matches > 0 ? (active + 1) + "/" + matches : "0");
            }
        });
        // a long press on a link or an image opens the context menu for it
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult hit = webView.getHitTestResult();
                int type = hit.getType();
                // Other hit types return false and keep the WebView's own long-press behaviour.
                if (type != WebView.HitTestResult.SRC_ANCHOR_TYPE && type != WebView.HitTestResult.IMAGE_TYPE
                        && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    return false;
                }
                // requestFocusNodeHref fills the message data with the url, title and src of the
                // last touched node, then sends it to this main-looper handler, which opens the
                // menu.
                Message message = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        Bundle info = new Bundle();
                        info.putString("url", msg.getData().getString("url"));
                        info.putString("title", msg.getData().getString("title"));
                        info.putString("src", msg.getData().getString("src"));
                        showDownloadDialog(info);
                        return true;
                    }
                }).obtainMessage();
                webView.requestFocusNodeHref(message);
                // Returning true consumes the long press for links and images.
                return true;
            }
        });
        // pull down at the top of the page to reload it
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // A pull starts only when the page is scrolled to the very top at
                        // touch-down.
                        pullStart = webView.getScrollY() == 0 ? e.getRawY() : -1;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (pullStart > -1 && e.getRawY() > pullStart) {
                            dropView.setVisibility(View.VISIBLE);
                            // The drop view follows the finger down to at most a quarter of the
                            // WebView height; on a 2000 px WebView it stops at 500 px.
                            dropView.setTranslationY(Math.min(e.getRawY() - pullStart, webView.getHeight() / 4f));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (pullStart > -1 && dropView.getVisibility() == View.VISIBLE) {
                            // Only a pull that reached the full quarter reloads; shorter pulls
                            // just slide back.
                            if (dropView.getTranslationY() >= webView.getHeight() / 4f) {
                                pullProgress.setIndeterminate(true);
                                pullProgress.setAlpha(1f);
                                webView.reload();
                            }
                            // Slides back over 200 ms, after which HideOnEndListener runs.
                            dropView.animate().translationY(0).setDuration(200).setListener(new HideOnEndListener(TabFragment.this)).start();
                        }
                        pullStart = -1;
                        break;
                }
                // Returning false lets every touch reach the WebView, so scrolling and taps behave
                // as usual.
                return false;
            }
        });
        ((ViewGroup) view.findViewById(R.id.canvas)).addView(webView, 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // the home page: logo, search and apps cards
        ArrayList<Object> cards = new ArrayList<>();
        // Keys of the card list; the map below tells BookmarkAdapter which card class draws each
        // key.
        cards.add("home_logo");
        cards.add("home_find");
        cards.add("home_apps");
        homeList.setLayoutManager(new LinearLayoutManager(browser.getApplicationContext()));
        homeList.setAdapter(new BookmarkAdapter(browser, cards, new HashMap<String, Class<?>>() {{
            put("home_logo", LogoCard.class);
            put("home_find", SearchCard.class);
            put("home_apps", HomeAppsCard.class);
        }}));

        view.findViewById(R.id.addr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the address input for this tab, filled with its current URL and title.
                getBrowser().tabController.openInputFrame(code, getCurrentUrl(), getTabTitle());
            }
        });
        view.findViewById(R.id.ssl_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCertificate();
            }
        });
        view.findViewById(R.id.ssl_info).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPermissions();
                return true;
            }
        });
        view.findViewById(R.id.profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ProfilesPopup(getBrowser(), v, false);
            }
        });
        proxyIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ProxyPopup(getBrowser(), v, rootView);
            }
        });
        tabCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBrowser().openTabSwitcher();
            }
        });
        view.findViewById(R.id.tab_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(getBrowser().tabController.getHomePage());
            }
        });
        view.findViewById(R.id.tab_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
        loveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePage();
            }
        });
        findEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                webView.findAllAsync(s.toString());
            }
        });
        view.findViewById(R.id.find_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.findNext(false);
            }
        });
        view.findViewById(R.id.find_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.findNext(true);
            }
        });
        view.findViewById(R.id.find_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFind();
            }
        });
    }

    /**
     * Runs whenever the tab comes into view: it becomes the current tab, and on the first show
     * loads its pending target, or restores the saved state of a restored tab.
     */
    @Override
    public void onShown(boolean resumed) {
        super.onShown(resumed);
        BrowserActivity browser = getBrowser();
        code = getTag();
        browser.tabController.touchTab(code);
        browser.tabController.currentTabTag = code;
        // The active tab code is kept in the profile's settings under tabs.active.
        browser.prefs.put("tabs.active", code);
        // Refreshed on each show, since the number of tabs may have changed while this one was
        // hidden.
        updateTabCount();
        // Night Mode of the settings: "T" darkens pages, "F" never, unset "X" follows the theme
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            String darkPage = browser.prefs.get("dark-page");
            webSettings.setForceDark("T".equals(darkPage) ? WebSettings.FORCE_DARK_ON
                    : "F".equals(darkPage) ? WebSettings.FORCE_DARK_OFF : WebSettings.FORCE_DARK_AUTO);
        }
        // The proxy icon is loaded again on every show and delivered to FaviconCallback.
        browser.imageLoader.loadImage(browser.prefs.get("proxy.icon"), new FaviconCallback(this));
        if (pendingTarget != null) {
            // Cleared before loading, so showing the tab again does not reload it.
            String target = String.valueOf(pendingTarget);
            pendingTarget = null;
            // a restored page tab comes back with its back history from its saved state
            Bundle state = target.startsWith(HOME) ? null : browser.metaStore.getState(code);
            // restoreState returns null when the bundle cannot be restored; the target URL is then
            // loaded fresh. Home targets never try a restore, so app:home always shows the cards.
            if (state == null || webView.restoreState(state) == null)
                loadUrl(target);
        }
    }

    /**
     * Runs when the tab leaves view; the switcher's last capture becomes the screenshot of the
     * tab's stored row, and the next one is drawn afresh.
     */
    @Override
    public void onHidden(boolean paused) {
        // Special profiles and tabs that skip the session never write screenshots.
        if (capturedBitmap != null && !skipSession && !getBrowser().isSpecialProfile()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Compressed to WEBP at quality 80 before it is stored with the tab's URL and title.
            capturedBitmap.compress(Bitmap.CompressFormat.WEBP, 80, bytes);
            getBrowser().metaStore.save(getTabId(), getCurrentUrl(), getTabTitle(), bytes.toByteArray(), null, null);
        }
        capturedBitmap = null;
    }

    @Override
    public void onIconLoaded(Drawable drawable) {
        profileIcon.setImageDrawable(drawable);
    }

    @Override
    public boolean consumeBack() {
        // Back first leaves full-screen video, then the find bar, then page history. Only when
        // none applies is the press left to the caller.
        if (customView != null) {
            // A fresh TabChromeClient works here because onHideCustomView reads only the
            // fragment's fields.
            new TabChromeClient().onHideCustomView();
            return true;
        }
        if (findBar.getVisibility() == View.VISIBLE) {
            closeFind();
            return true;
        }
        // While the home cards cover the page, back does not walk the hidden WebView's history.
        if (homeView.getVisibility() != View.VISIBLE && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // destroy frees the WebView's resources; the tab must not use it afterwards.
            webView.destroy();
        }
    }

    /**
     * app:home shows the home cards in place of the page; anything else loads in the WebView.
     */
    public void loadUrl(String url) {
        if (url.startsWith(HOME)) {
            // Stopping the WebView keeps a page that is still loading from firing onPageStarted
            // and hiding the cards.
            webView.stopLoading();
            homeView.setVisibility(View.VISIBLE);
            // Rebinds the cards each time home is shown.
            homeList.getAdapter().notifyDataSetChanged();
            onUrlChanged(url);
            if (!skipSession && !getBrowser().isSpecialProfile()) {
                // The home entry is stored with the home title, no screenshot, and the WebView
                // state of the last finished page.
                getBrowser().metaStore.save(getTabId(), HOME, getString(R.string.tab_home), null, null, tabState);
            }
        } else {
            // currentUrl changes only when onPageStarted fires for this load.
            webView.loadUrl(url);
        }
    }

    public String getTabId() {
        // Before onViewCreated, code is null and the tag supplies the same value.
        return code != null ? code : getTag();
    }

    public String getCurrentUrl() {
        // currentUrl also holds app:home, which the WebView never loads; getUrl is only a fallback
        // before the first change.
        if (currentUrl != null)
            return currentUrl;
        return webView.getUrl();
    }

    public String getPageUrl() {
        return webView.getUrl();
    }

    public String getTabTitle() {
        String url = getCurrentUrl();
        if (url != null && url.startsWith(HOME))
            return getString(R.string.tab_home);
        String title = webView.getTitle();
        return title != null && title.trim().length() > 0 ? title : getHostTitle();
    }

    public String getHostTitle() {
        String url = getCurrentUrl();
        String host = url == null ? null : Uri.parse(url).getHost();
        // A URL without a host, such as about:blank, is shown whole.
        return host != null ? host : url;
    }

    public void onUrlChanged(String url) {
        currentUrl = url;
        updateAddressBar(url);
    }

    public void updateAddressBar(String url) {
        if (url == null || url.startsWith(HOME)) {
            addressText.setText(R.string.tab_home);
        } else {
            String host = Uri.parse(url).getHost();
            addressText.setText(host != null ? host : url);
        }
    }

    public void updateTabCount() {
        // The counter shows the size of the controller's restoreTags.
        tabCount.setText(String.valueOf(getBrowser().tabController.restoreTags.size()));
    }

    /**
     * Slides the top and bottom toolbars in or out of view.
     */
    public void animateToolbars(boolean show) {
        // Each bar moves by its own height, the top one up and the bottom one down, so both leave
        // the screen.
        toolbarTop.animate().translationY(show ? 0 : -toolbarTop.getHeight()).setDuration(200)
                .setListener(new SilentAnimListener(this)).start();
        toolbarBottom.animate().translationY(show ? 0 : toolbarBottom.getHeight()).setDuration(200)
                .setListener(new SilentAnimListener(this)).start();
    }

    /**
     * Opens the link/image context menu for the page info (url, title, src, unix).
     */
    public void showDownloadDialog(final Bundle info) {
        // Stored under the tab code before the menu opens, replacing any earlier source from this
        // tab; the menu finds it through the bind key that showDialog sets.
        ActionRegistry.menuSources.put(code, new ContextMenuFragment.MenuSource() {
            @Override
            public void notifyActionDone() {
            }

            @Override
            public void removeItem() {
                // Hides the link in the hit statistics and rebinds the home cards, which may show
                // it.
                getBrowser().hitStats.setHidden(info.getString("url"), true);
                homeList.getAdapter().notifyDataSetChanged();
            }

            @Override
            public Bundle getPageInfo() {
                return info;
            }

            @Override
            public String getUserAgent() {
                return webSettings.getUserAgentString();
            }

            @Override
            public String getReferrer() {
                return code;
            }

            @Override
            public String getHost() {
                return getHostTitle();
            }
        });
        // The context menu gets only the bind key; everything else comes from the MenuSource
        // above.
        showDialog(new ContextMenuFragment(), code);
    }

    public void showDialog(androidx.fragment.app.DialogFragment dialog, String bind) {
        Bundle args = new Bundle();
        // bind lets a recreated dialog find its callback in ActionRegistry again.
        args.putString("bind", bind);
        dialog.setArguments(args);
        dialog.show(getBrowser().getSupportFragmentManager(), null);
    }

    public void showMenu(View anchor) {
        // Item ids do not follow list order: the bookmark entry, fifth in the list, has id 9.
        new PopupMenu(anchor, getBrowser(), new ArrayList<Bundle>() {{
            add(PopupMenu.createItem(R.drawable.fa_regular_plus, R.string.tab_menu_new, 1));
            add(PopupMenu.createItem(R.drawable.fa_thin_file_magnifying_glass, R.string.tab_menu_find, 2));
            add(PopupMenu.createItem(R.drawable.fa_solid_file_pdf, R.string.tab_menu_print, 3));
            add(PopupMenu.createItem(R.drawable.fa_regular_lock_open, R.string.tab_menu_perms, 4));
            add(PopupMenu.createItem(R.drawable.fa_solid_folder_plus, R.string.tab_menu_bookmark, 9));
            add(null);
            add(PopupMenu.createItem(R.drawable.fa_thin_folder_bookmark, R.string.tab_menu_bookmarks, 5));
            add(PopupMenu.createItem(R.drawable.fa_thin_clock_rotate_left, R.string.tab_menu_history, 6));
            add(PopupMenu.createItem(R.drawable.fa_thin_file_arrow_down, R.string.tab_menu_downloads, 7));
            add(PopupMenu.createItem(R.drawable.fa_solid_gear, R.string.tab_menu_settings, 8));
        }}) {
            @Override
            public void onItemSelected(Object itemId) {
                switch ((int) itemId) {
                    case 1: {
                        // A new tab opens the home page, with this tab's code passed under via.
                        Bundle args = new Bundle();
                        args.putString("url", getBrowser().tabController.getHomePage());
                        args.putString("via", code);
                        getBrowser().tabController.dispatchTransaction(args);
                    }
                    break;
                    case 2:
                        openFind();
                        break;
                    case 3:
                        printPage();
                        break;
                    case 4:
                        showPermissions();
                        break;
                    case 5:
                        getBrowser().tabController.showFrame("bookmarks");
                        break;
                    case 6:
                        getBrowser().tabController.showFrame("history");
                        break;
                    case 7:
                        getBrowser().tabController.showFrame("downloads");
                        break;
                    case 8:
                        getBrowser().tabController.showFrame("settings");
                        break;
                    case 9:
                        bookmarkPage();
                        break;
                }
            }
        };
    }

    public void openFind() {
        findBar.setVisibility(View.VISIBLE);
        // RefreshRunnable runs on a later pass of the UI queue, after the bar has been made
        // visible.
        findEdit.post(new RefreshRunnable(this));
    }

    public void closeFind() {
        // Highlighted matches and the query are cleared before hiding, so reopening starts empty.
        webView.clearMatches();
        findEdit.setText("");
        findCount.setText("");
        findBar.setVisibility(View.GONE);
        getBrowser().settings.hideKeyboard();
    }

    /**
     * Opens the page's bookmark in the bookmark dialog. A page without one gets it first, in the
     * folder that a bookmark was last moved to, or at the top level when that folder is gone.
     */
    public void bookmarkPage() {
        if (homeView.getVisibility() == View.VISIBLE)
            return;
        final BookmarkDatabase db = getBrowser().bookmarksDb;
        final String url = getCurrentUrl();
        // The lookup is by URL, so a page that already has a bookmark reuses it instead of adding
        // a duplicate.
        if (db.findByData(url) == null) {
            String root = getBrowser().prefs.get("bookmarks.root");
            // If the insert into the remembered folder returns -1, a second insert is made with
            // parent -1.
            if (root == null || db.insertItem(Integer.parseInt(root), getTabTitle(), url) == -1)
                db.insertItem(-1, getTabTitle(), url);
        }
        // Read again so that the dialog gets the row that may have just been inserted.
        final BookmarkDatabase.Bookmark bookmark = db.findByData(url);
        ActionRegistry.bookmarkCallbacks.put(code, new BookmarkDialog.BookmarkCallback() {
            @Override
            public BookmarkDatabase.Bookmark getSelectedBookmark() {
                return bookmark;
            }

            @Override
            public void pickFolder(int folderId) {
            }

            @Override
            public void saveBookmark(int result) {
            }
        });
        // code links this dialog to the callback stored above.
        BookmarkDialog.newInstance(0, false, code).show(getBrowser().getSupportFragmentManager(), null);
    }

    /**
     * Archives the page as MHT into the temp folder; MhtSaveCallback copies it to Downloads.
     */
    public void savePage() {
        if (homeView.getVisibility() == View.VISIBLE)
            return;
        // The icon swaps for the progress view before the archive starts; this method never swaps
        // them back.
        loveIcon.setVisibility(View.GONE);
        loveProgress.setVisibility(View.VISIBLE);
        // The file is named after the current time in milliseconds, in the writable temp folder
        // that is created when missing.
        File file = new File(getBrowser().settings.getTempDir(true, true), System.currentTimeMillis() + ".mht");
        webView.saveWebArchive(file.getAbsolutePath(), false, new MhtSaveCallback(this, file));
    }

    /**
     * Prints the page to a PDF in the temp folder and saves it to Downloads.
     */
    public void printPage() {
        if (homeView.getVisibility() == View.VISIBLE)
            return;
        final String title = getTabTitle();
        final File file = new File(getBrowser().settings.getTempDir(true, true), System.currentTimeMillis() + ".pdf");
        try {
            // The adapter is driven by hand: onStart, then onLayout at A4 and 300 dpi with no
            // margins, after which PrintAdapterCallback goes on to write the file and call onFile.
            final PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter(title);
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file,
                    ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
            PrintAttributes attributes = new PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
            PrintCallback callback = new PrintCallback() {
                @Override
                public void onFile(final File printed) {
                    // onFinish runs before the result is checked, so the adapter is finished
                    // whether printing worked or not.
                    adapter.onFinish();
                    if (printed == null) {
                        getBrowser().settings.showToastResource(R.string.tab_pdf_fail);
                        return;
                    }
                    getBrowser().fileHelper.saveToDownloads(printed, title + ".pdf", "application/pdf", new app.theme.DownloadHelper.DownloadCallback() {
                        @Override
                        public void onComplete(String saved) {
                            // Only a successful save is recorded in the downloads list; the toast
                            // reports either result.
                            if (saved != null)
                                getBrowser().downloadsDb.insertDownload(title + ".pdf", "application/pdf",
                                        getCurrentUrl(), getHostTitle(), null, null, saved);
                            getBrowser().settings.showToastResource(saved != null ? R.string.tab_pdf_done : R.string.tab_pdf_fail);
                        }
                    });
                }
            };
            adapter.onStart();
            adapter.onLayout(null, attributes, new android.os.CancellationSignal(),
                    new PrintAdapterCallback(this, adapter, descriptor, callback, file), null);
        } catch (Exception e) {
            // A failure to open the file or start the layout shows the failure toast; nothing is
            // retried.
            getBrowser().settings.showToastResource(R.string.tab_pdf_fail);
        }
    }

    public String getOrigin() {
        Uri uri = Uri.parse(String.valueOf(getCurrentUrl()));
        return uri.getScheme() + "://" + uri.getHost() + "/";
    }

    public void showPermissions() {
        if (homeView.getVisibility() == View.VISIBLE)
            return;
        PermissionsDialog dialog = new PermissionsDialog();
        Bundle args = new Bundle();
        args.putString("origin", getOrigin());
        dialog.setArguments(args);
        dialog.show(getBrowser().getSupportFragmentManager(), null);
    }

    public void showCertificate() {
        SslCertificate certificate = webView.getCertificate();
        if (certificate == null)
            return;
        DateFormat format = DateFormat.getDateInstance();
        Bundle args = new Bundle();
        // Keys B, T, F and E carry the issuer, the subject, and the validity start and end, as
        // dates in the default locale.
        args.putString("B", certificate.getIssuedBy().getDName());
        args.putString("T", certificate.getIssuedTo().getDName());
        args.putString("F", format.format(certificate.getValidNotBeforeDate()));
        args.putString("E", format.format(certificate.getValidNotAfterDate()));
        CertificateDialog dialog = new CertificateDialog();
        dialog.setArguments(args);
        dialog.show(getBrowser().getSupportFragmentManager(), null);
    }

    /**
     * Asks the user through a ConfirmDialog; the tick box makes the answer stick for the site.
     */
    public void askPermission(final String origin, final String[] permissions, final int bodyRes, final Object request) {
        // Only one page request can be pending at a time; a new one replaces the earlier entry
        // under R.
        dialogData.put("R", request);
        pendingOrigin = origin;
        ActionRegistry.confirmListeners.put(code, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onViewReady() {
                // The head shows the origin's host; the term slot carries the tick box's text.
                dialog.setText(R.id.head, Uri.parse(origin).getHost());
                dialog.setText(R.id.body, getString(bodyRes));
                dialog.setText(R.id.term, getString(R.string.tab_perm_term));
                dialog.setText(R.id.drop, getString(R.string.tab_perm_block));
                dialog.setText(R.id.done, getString(R.string.tab_perm_allow));
            }

            @Override
            public void onConfirmed(boolean confirm) {
                // A dialog whose request was replaced or cancelled meanwhile changes nothing.
                if (dialogData.get("R") != request)
                    return;
                dialogData.remove("R");
                for (String permission : permissions) {
                    // Each asked permission is stored with the answer, with the tick box's state
                    // passed inverted.
                    getBrowser().permissionsDb.setPerm(origin, permission, confirm, !dialog.isTicked());
                }
                answerPermission(request, origin, confirm);
            }
        });
        showDialog(new ConfirmDialog(), code);
    }

    public static void answerPermission(Object request, String origin, boolean allow) {
        // Granting returns every resource the page asked for. Geolocation is answered with retain
        // false, so the WebView does not keep the choice itself.
        if (request instanceof PermissionRequest) {
            if (allow)
                ((PermissionRequest) request).grant(((PermissionRequest) request).getResources());
            else
                ((PermissionRequest) request).deny();
        } else if (request instanceof GeolocationPermissions.Callback) {
            ((GeolocationPermissions.Callback) request).invoke(origin, allow, false);
        }
    }

    /**
     * Shows a page's alert (input null) or confirm in a ConfirmDialog, and a prompt in a
     * PromptDialog.
     */
    public boolean showJsDialog(final String url, final String message, final String input, final JsResult result) {
        // Replaces any earlier pending request of this tab.
        dialogData.put("R", result);
        final String head = Uri.parse(url).getHost();
        // Prompts need a text field, so they use PromptDialog; alerts and confirms share
        // ConfirmDialog.
        if (result instanceof JsPromptResult) {
            ActionRegistry.promptCallbacks.put(code, new Tab.DefaultCallback() {
                @Override
                public void onReady() {
                    dialog.applyText(R.id.head, head);
                    dialog.applyText(R.id.body, message);
                    dialog.applyText(R.id.drop, getString(R.string.tab_js_drop));
                    dialog.applyText(R.id.done, getString(R.string.tab_js_done));
                    // The page's default value fills the input once the dialog is ready.
                    dialog.input.setText(input);
                }

                @Override
                public void onTextChanged() {
                }

                @Override
                public void onConfirm(String text, boolean confirmed) {
                    // remove both checks and clears, so a null means the request was already
                    // answered or cleared.
                    if (dialogData.remove("R") == null)
                        return;
                    if (confirmed)
                        ((JsPromptResult) result).confirm(text);
                    else
                        result.cancel();
                }

                @Override
                public void onResumed() {
                    dialog.focusInput();
                }
            });
            showDialog(new PromptDialog(), code);
            return true;
        }
        ActionRegistry.confirmListeners.put(code, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onViewReady() {
                dialog.setText(R.id.head, head);
                dialog.setText(R.id.body, message);
                dialog.setText(R.id.term, null);
                // Alerts arrive with input null and get no cancel button; confirms pass "" and get
                // one.
                dialog.setText(R.id.drop, input == null ? null : getString(R.string.tab_js_drop));
                dialog.setText(R.id.done, getString(R.string.tab_js_done));
            }

            @Override
            public void onConfirmed(boolean confirm) {
                if (dialogData.remove("R") == null)
                    return;
                if (confirm)
                    result.confirm();
                else
                    result.cancel();
            }
        });
        showDialog(new ConfirmDialog(), code);
        return true;
    }

    public class TabClient extends WebViewClient implements PageInfoListener {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // links of other apps' schemes open in those apps
            if (getBrowser().tabController.schemeMatcher.reset(url).find()
                    && !getBrowser().tabController.knownSchemeMatcher.reset(getBrowser().tabController.schemeMatcher.group(1)).matches()) {
                // URI_INTENT_SCHEME also parses intent: URIs into their target. A failed start is
                // dropped, and either way the WebView does not load the link.
                try {
                    startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
                } catch (Exception ignored) {
                }
                return true;
            }
            // false lets the WebView load the URL itself.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Any page load hides the home cards.
            homeView.setVisibility(View.GONE);
            capturedBitmap = null;
            siteHost = Uri.parse(url).getHost();
            // The origin's stored ADS permission decides; a missing entry counts as not allowed.
            Boolean ads = getBrowser().permissionsDb.getSitePerms(getOrigin(url)).get("ADS");
            adsAllowed = ads != null && ads;
            pullProgress.animate().cancel();
            pullProgress.setAlpha(1f);
            pullProgress.setProgress(0);
            onUrlChanged(url);
            FilterEngine filter = getBrowser().filterEngine;
            // The init script runs only when the filter has compiled its lists.
            if (filter.compiled) {
                view.evaluateJavascript(filter.initScript, null);
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            // The hide stylesheet is added at first paint and again on finish, so a page may get
            // two copies of the same style element.
            injectHideStylesheet(view);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pullProgress.animate().alpha(0f).setDuration(300).setListener(new ResetProgressListener(TabFragment.this)).start();
            injectHideStylesheet(view);
            // A fresh Bundle is used for each finished page, and saveState fills it with the back
            // history.
            tabState = new Bundle();
            view.saveState(tabState);
            // Reads the final URL and title from the page; PageInfoCallback gets them with the
            // current Unix time.
            view.evaluateJavascript("JSON.stringify([location.href, document.title])",
                    new PageInfoCallback(TabFragment.this, UiUtils.unixTime(), this));
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            FilterEngine filter = getBrowser().filterEngine;
            if (!filter.compiled)
                return null;
            // Locked because request threads run in parallel and all tabs share the activity's
            // filter.
            synchronized (filter) {
                if (request.isForMainFrame()) {
                    // A main-frame request only refreshes the page options and is never blocked.
                    pageOptions = filter.getOptions(request);
                    return null;
                }
                // sub-resources the list blocks get an empty answer
                if (!adsAllowed && (pageOptions & 2) == 0 && filter.shouldBlock(request, siteHost)) {
                    // Bit 2 of pageOptions turns blocking off, so options 3 disables both hiding
                    // and blocking. A blocked request gets an empty 200 response rather than an
                    // error.
                    return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
                }
            }
            return null;
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
            // Keyed by the tab code, so a second auth request replaces the first one's handler.
            ActionRegistry.authCallbacks.put(code, new HttpAuthDialog.AuthCallback() {
                @Override
                public void onCredentials(String user, String pass) {
                    // A null user cancels the request; any other value, even an empty one, is
                    // sent.
                    if (user == null)
                        handler.cancel();
                    else
                        handler.proceed(user, pass);
                }
            });
            HttpAuthDialog dialog = new HttpAuthDialog();
            Bundle args = new Bundle();
            args.putString("bind", code);
            args.putString("host", host);
            dialog.setArguments(args);
            dialog.show(getBrowser().getSupportFragmentManager(), null);
        }
    }

    public String getOrigin(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getHost() + "/";
    }

    /**
     * Adds the filter's hide stylesheet for the page host as a style element.
     */
    public void injectHideStylesheet(WebView view) {
        FilterEngine filter = getBrowser().filterEngine;
        String host = siteHost;
        // Nothing is injected before the page host is known, when the site allows ads, or when
        // option bit 1 turns hiding off.
        if (!filter.compiled || host == null || adsAllowed || (pageOptions & 1) != 0)
            return;
        InputStream css;
        synchronized (filter) {
            css = filter.getHideStylesheet(host);
        }
        if (css == null)
            return;
        // JSONObject.quote turns the CSS into a valid JavaScript string literal, escaping quotes
        // and line breaks.
        String style = filter.readAll(css);
        view.evaluateJavascript("(function(){var s=document.createElement('style');s.textContent="
                + JSONObject.quote(style) + ";document.documentElement.appendChild(s);})()", null);
    }

    public class TabChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            pullProgress.setProgress(progress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The title itself is not shown; the bar shows the host of currentUrl.
            updateAddressBar(getCurrentUrl());
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            // Stored in the profile's icon cache under the host of the WebView's current URL.
            getBrowser().iconCache.putFavicon(view.getUrl(), icon);
        }

        @Override
        public void onCloseWindow(WebView window) {
            // A close from the page closes this whole tab.
            getBrowser().tabController.closeTab(code);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return showJsDialog(url, message, null, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            // "" marks a confirm, which gets a cancel button in showJsDialog.
            return showJsDialog(url, message, "", result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return showJsDialog(url, message, defaultValue, result);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            String origin = request.getOrigin().toString();
            ArrayList<String> asked = new ArrayList<>();
            boolean blocked = false;
            android.util.ArrayMap<String, Boolean> perms = getBrowser().permissionsDb.getSitePerms(origin);
            for (String resource : request.getResources()) {
                // Only camera and microphone can be granted; any other resource denies the whole
                // request.
                if (!PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource) && !PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                    blocked = true;
                    continue;
                }
                Boolean stored = perms.get(resource);
                // One stored refusal denies everything. Resources with nothing stored are asked
                // about together, so a stored camera grant with an unknown microphone asks only
                // about the microphone.
                if (stored == null)
                    asked.add(resource);
                else if (!stored)
                    blocked = true;
            }
            // The dialog text names the camera when video is among the asked resources, and the
            // microphone otherwise.
            if (blocked)
                request.deny();
            else if (asked.size() == 0)
                request.grant(request.getResources());
            else
                askPermission(origin, asked.toArray(new String[0]),
                        asked.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE) ? R.string.tab_perm_camera : R.string.tab_perm_mic, request);
        }

        @Override
        public void onPermissionRequestCanceled(PermissionRequest request) {
            // A cancelled request is forgotten, so the R check ignores a late dialog answer.
            if (dialogData.get("R") == request)
                dialogData.remove("R");
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            Boolean stored = getBrowser().permissionsDb.getSitePerms(origin).get("GEO");
            // Geolocation is stored under "GEO"; a stored choice answers at once, without a
            // dialog.
            if (stored != null)
                callback.invoke(origin, stored, false);
            else
                askPermission(origin, new String[]{"GEO"}, R.string.tab_perm_geo, callback);
        }

        @Override
        public boolean onCreateWindow(WebView view, final boolean isDialog, final boolean isUserGesture, Message resultMsg) {
            // a throwaway WebView receives the new window's first request, which opens in a new
            // tab unless the filter blocks it as a pop-up
            WebView popup = new WebView(getBrowser());
            popup.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView popupView, WebResourceRequest request) {
                    FilterEngine filter = getBrowser().filterEngine;
                    boolean blocked;
                    synchronized (filter) {
                        // The pop-up check uses the opener's siteHost; sites with ADS allowed skip
                        // it.
                        blocked = filter.compiled && !adsAllowed && filter.isPopupBlocked(request, siteHost);
                    }
                    if (!blocked) {
                        Bundle args = new Bundle();
                        args.putString("url", request.getUrl().toString());
                        args.putString("via", code);
                        getBrowser().tabController.dispatchTransaction(args);
                    }
                    // Returning true stops the throwaway WebView from loading; it is destroyed
                    // whether or not a tab opened.
                    popupView.destroy();
                    return true;
                }
            });
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(popup);
            // Sending the message hands the throwaway WebView to the page's window request.
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view at a time; a second is refused by telling its callback it is
            // hidden.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            customViewCallback = callback;
            ((ViewGroup) rootView.findViewById(R.id.canvas)).addView(view,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            getBrowser().settings.setFullscreen(true);
            animateToolbars(false);
            // Landscape is forced when force-landscape is "1" or unset; any other stored value
            // keeps the current orientation.
            if ("1".equals(getBrowser().prefs.get("force-landscape")) || getBrowser().prefs.get("force-landscape") == null) {
                getBrowser().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

        @Override
        public void onHideCustomView() {
            if (customView == null)
                return;
            ((ViewGroup) rootView.findViewById(R.id.canvas)).removeView(customView);
            customView = null;
            // The callback is told after the view is removed, then cleared, so a second hide
            // returns early.
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
            getBrowser().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            // Full screen is left only if it is still on, with hideExitButton running first.
            if (getBrowser().settings.isFullscreen()) {
                BrowserActivity.hideExitButton(getBrowser());
                getBrowser().settings.setFullscreen(false);
            }
            animateToolbars(true);
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
            // A page may open a new chooser before the last one was answered; the old callback
            // gets null so it is not left waiting.
            if (fileCallback != null)
                fileCallback.onReceiveValue(null);
            fileCallback = callback;
            String[] types = params.getAcceptTypes();
            // Only the first accept type is used; an empty list or an empty first entry means any
            // file.
            String type = types.length > 0 && types[0].length() > 0 ? types[0] : "*/*";
            // accept=".pdf" names an extension, which the picker needs as its MIME type
            if (type.startsWith("."))
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.substring(1));
            try {
                // An extension with no known MIME type yields null, which falls back to any file.
                fileLauncher.launch(type == null ? "*/*" : type);
            } catch (ActivityNotFoundException e) {
                fileCallback = null;
                // Returning false tells the WebView that this handler will not answer the
                // callback.
                return false;
            }
            return true;
        }
    }
}
