/*
 * Hosts one browser profile: onCreate looks up the profile named by the activity's class, builds
 * the databases, helpers and HTTP client, then posts a step that shows the consent, passcode or
 * proxy screen as needed before startBrowser. startBrowser runs once, binds the download service,
 * wires the tab switcher and opens the intent's url or a restored tab. startDownload queues web
 * downloads in the downloads database once storage permission is held, and sends blob and data
 * urls to the blob loader with a DownloadCallback. TabAdapter lists tabIds in the switcher, and
 * the lifecycle hooks count sessions, report usage time and, for profile "Z", wipe data.
 */
package app.browser;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.webkit.CookieManager;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.ViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;

import app.base.BaseActivity;
import app.host.ActionRegistry;
import app.host.ActivityInterface;
import app.host.ProfileHost;
import app.host.ProfileComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.bookmarks.BookmarkDatabase;
import app.bookmarks.ConfigDatabase;
import app.bookmarks.DownloadDatabase;
import app.bookmarks.HistoryDatabase;
import app.bookmarks.HitDatabase;
import app.bookmarks.PermissionDatabase;
import app.bookmarks.ProfileDatabase;
import app.bookmarks.TabStore;

import app.download.DownloadItemHolder;

import app.download2.DownloadService;

import app.theme.CookieStoreAdapter;
import app.theme.CrashHandler;
import app.theme.CrashReporter;
import app.theme.DefaultBrowserHelper;
import app.theme.DownloadHelper;
import app.theme.FaviconCache;
import app.theme.FilterEngine;
import app.theme.ImageLoader;
import app.theme.NetworkMonitor;
import app.theme.PingTask;
import app.theme.ProxyController;
import app.theme.ReportSender;
import app.theme.SearchQueryParser;
import app.theme.TabController;
import app.theme.ThemeHelper;
import app.theme.UiUtils;
import app.theme.UsageReporter;
import app.theme.WebBlobLoader;
import app.theme.WebViewDataMigrator;

import app.ui.ConsentFragment;
import app.ui.DownloadsFragment;
import app.ui.ElevatedFragment;
import app.ui.PasscodeFragment;
import app.ui.ScreenshotThread;
import app.ui.TabFragment;

import okhttp3.OkHttpClient;

/**
 * The interface methods below return this activity's own fields, so fragments reach the profile,
 * theme helper, passcode callback and navigation through it.
 */
public abstract class BrowserActivity extends BaseActivity implements ProfileComponent, ProfileHost, ActionRegistry, ActivityInterface {

    public static final int NO_FLAGS = 0;

    public SparseArray<DownloadItemHolder> downloadHolders = new SparseArray<>();

    /**
     * Download request held while storage permission is asked for; downloadPermissionLauncher
     * passes it back to startDownload once the permission is held.
     */
    public Bundle pendingDownload;
    /**
     * Tags listed in the tab switcher, read by TabAdapter for its count and rows. openTabSwitcher
     * fills it as a copy of tabController.restoreTags, onTabClosed removes a closed row, and
     * hideTabSwitcher empties it after its fade.
     */
    public ArrayList<String> tabIds = new ArrayList<>();
    public TabAdapter tabAdapter;
    public RecyclerView tabsList;
    public View tabsArea, tabsView, tabsHeader, tabsButtons;
    public LinearLayoutManager tabLayoutManager;
    public ProfileDatabase.Profile currentProfile;

    public UiUtils settings;
    public ThemeHelper themeManager;
    public ConfigDatabase prefs;
    public SearchQueryParser searchQueryParser;
    public ProfileDatabase profilesDb;
    public ReportSender reportSender;
    public CrashHandler errorLogger;
    public ImageLoader imageLoader;
    public HitDatabase hitStats;
    public TabStore metaStore;
    public HistoryDatabase browsingHistory;
    public BookmarkDatabase bookmarksDb;
    public DownloadDatabase downloadsDb;
    public PermissionDatabase permissionsDb;
    public DownloadHelper fileHelper;
    public FaviconCache iconCache;
    public WebBlobLoader blobFetcher;
    public FilterEngine filterEngine;
    public TabController tabController;
    public DefaultBrowserHelper defaultBrowserHelper;
    public NetworkMonitor networkMonitor;
    public ProxyController proxyController;
    public PasscodeFragment.PasscodeCallback passcodeCallback;
    public List<ProxyController.ProxyEntry> proxyEntries;
    public File cacheDir;
    /**
     * profileName caches getProfileName's result; randomId is filled once in onCreate with 32
     * random lowercase letters.
     */
    public String profileName = null, randomId;
    /**
     * unlocked is set by passcodeCallback after a correct entry; browserStarted makes startBrowser
     * run once and switches onBackPressed, onNewIntent and onResume to their started behaviour.
     */
    public boolean createNextTab, unlocked, browserStarted;
    // set once the system bars were refreshed for the first shown screen
    public boolean systemBarsUpdated;
    /**
     * Id parsed from a view intent url that names a download, or null when the url opens as a tab.
     */
    public Integer pendingDownloadId;
    public NetworkMonitor.ConnectivityListener networkCallback;
    public ProfileDatabase.Profile profile;
    public ProfileDatabase profileDb;
    public OkHttpClient httpClient;
    public DownloadService downloadService;
    public DownloadsFragment downloadsFragment;
    /**
     * sessionSize stays -1 until updateSessionCounter stores the count; resumeTime is set in
     * onResume and returns to -1 after onPause reports usage; lastBackPress holds the time of the
     * last back press on a tab, for the double-press exit.
     */
    public long sessionSize = -1, resumeTime = -1, lastBackPress = 0;

    // counts a new session when the last one is older than 30 minutes
    public final void updateSessionCounter() {
        long sessionCount = settings.prefs.getLong("sess.size", 0L);
        long sessionUnix = settings.prefs.getLong("sess.unix", 0L);
        // The count rises only when the in-memory sessionSize differs from the stored count and
        // the stored stamp is over 1800 s old. A fresh instance has sessionSize -1, so a stored
        // count of 5 from two hours ago becomes 6. After a call, sessionSize equals the stored
        // count, so later calls in the same instance add one only if the stored count changed
        // meanwhile; every call refreshes the stamp.
        if (sessionSize != sessionCount && sessionUnix < UiUtils.currentTimeSeconds() - 1800)
            sessionCount += 1;
        settings.prefsEditor.putLong("sess.size", sessionSize = sessionCount)
                .putLong("sess.unix", UiUtils.currentTimeSeconds()).apply();
    }

    /**
     * Registered as a field initializer, so registration happens during construction, before the
     * activity starts, as the activity result API requires. The callback checks the permission
     * again rather than reading the result; if it is granted and a request is held, startDownload
     * runs again, otherwise a no-permission toast is shown.
     */
    public final ActivityResultLauncher<String[]>
            downloadPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object input) {
            if (settings.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (pendingDownload != null)
                    startDownload(pendingDownload);

            } else settings.showToastResource(R.string.dm_no_perm);
        }
    });

    /**
     * The assignment inside the condition stores the permission state in
     * DownloadService.DownloadConfig.storageReady; when granted, openStartPage runs again and now
     * starts the service instead of asking.
     */
    public final ActivityResultLauncher<String[]> storagePermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object input) {
            if (DownloadService.DownloadConfig.storageReady =
                    settings.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                openStartPage();
            } else settings.showToastResource(R.string.dm_no_perm);
        }
    });

    /**
     * Keeps the bound DownloadService only when the binder is its LocalBinder, and gives the
     * service a reference back to this activity; any other binder, or a disconnect, leaves
     * downloadService null, which onDestroy checks before reading the running tasks.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName info, IBinder binder) {
            if (binder instanceof DownloadService.LocalBinder) {
                downloadService = ((DownloadService.LocalBinder) binder).getService();
                downloadService.activity = BrowserActivity.this;
            } else
                downloadService = null;
        }

        @Override
        public void onServiceDisconnected(ComponentName info) {
            downloadService = null;
        }
    };

    @Override
    public Context getContext() {
        return this.getApplicationContext();
    }

    @Override
    public ProfileDatabase.Profile getProfile() {
        return profile;
    }

    @Override
    public ProfileDatabase getProfileDatabase() {
        return profileDb;
    }

    @Override
    public int getPasscodeMode() {
        return 0;
    }

    @Override
    public String getProfileName() {
        // The result is cached in profileName, so the class name is matched at most once per
        // instance.
        if (profileName != null)
            return profileName;
        // the profile name is taken from the activity class name
        Pattern regex = Pattern.compile("\\.profile\\.([A-Z]+)\\$");
        // Captures the capital letters after ".profile." that end at a "$": a class named
        // app.profile.AB$1 gives "AB", while lowercase letters or a missing "$" give no match.
        Matcher m = regex.matcher(this.getClass().getName());
        if (m.find()) {
            String matched = m.group(1);
            if (matched != null)
                return profileName = matched;
        }
        // Without a match the name is "_"; onCreate then finishes the activity if the profile
        // database has no profile under that name.
        return profileName = "_";
    }

    @Override
    public PasscodeFragment.PasscodeCallback getPasscodeCallback() {
        return passcodeCallback;
    }

    @Override
    public ThemeHelper getBindingVariable() {
        return themeManager;
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public void navigate(String screen) {
        tabController.showFrame(screen);
    }

    /**
     * Wipes the profile's browsing data. An action bundle goes to the download service, cookies
     * and web storage are cleared, proxy settings are dropped, and every row of the hits, history,
     * downloads and perms tables is deleted. Both callers in this class pass false; true also
     * deletes the favicon cache folder and the WebView cache.
     */
    public void clearAllData(boolean recreate) {
        // stop services
        Bundle action = new Bundle();
        action.putInt("action", 4);
        settings.startServiceWith(getServiceClass(), action);
        CookieManager manager = CookieManager.getInstance();
        // Session cookies go before all cookies, and flush writes the emptied store to disk before
        // onDestroy may end the process.
        manager.removeSessionCookies(null);
        manager.removeAllCookies(null);
        manager.flush();
        WebStorage.getInstance().deleteAllData();
        proxyController.clearProxyPrefs();
        // empty the databases
        hitStats.getWritableDatabase().delete("hits", null, null);
        hitStats.close();
        browsingHistory.getWritableDatabase().delete("history", null, null);
        browsingHistory.close();
        downloadsDb.getWritableDatabase().delete("downloads", null, null);
        permissionsDb.permissionCache.clear();
        permissionsDb.getWritableDatabase().delete("perms", null, null);
        permissionsDb.close();
        if (recreate) {
            DownloadHelper.deleteRecursively(iconCache.cacheDir);
            // clearCache(true) includes the disk files, and the WebView cache belongs to the whole
            // application, so a new WebView is enough to reach it.
            new WebView(getApplicationContext()).clearCache(true);
        }
    }

    /**
     * Reads the request from the bundle keys host, url, userAgent, contentDisposition, mimetype
     * and contentLength; a null url ends the call. Without storage permission the bundle is held
     * and the permission requested, and the permission callback calls this again. Web urls are
     * queued in the downloads database, blob and data urls go to the blob loader, and any other
     * scheme shows a toast.
     */
    public void startDownload(Bundle bundle) {
        String host = bundle.getString("host");
        String url = bundle.getString("url");
        String ua = bundle.getString("userAgent");
        String header = bundle.getString("contentDisposition");
        String content = bundle.getString("mimetype");
        long length = bundle.getLong("contentLength");
        if (url == null)
            return;
        if (!settings.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            pendingDownload = bundle;
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            downloadPermissionLauncher.launch(permissions, null);
            return;
        }
        // check scheme
        if (tabController.isWebUrl(url)) {
            String name = DownloadHelper.guessFileName(url, header, content);
            // The guessed name is percent-encoded and appended to a fixed web url, so
            // resolveMimeType sees a well-formed url whose path ends in that name; for example, "a
            // b.pdf" becomes a%20b.pdf.
            content = DownloadHelper.resolveMimeType(new StringBuilder("https://example.com/")
                    .append(Uri.encode(name)).toString(), content);
            // Stores one header line ("User-Agent: " plus the page's user agent) and the active
            // proxy url with the entry; a result above -1 counts as queued.
            int added = downloadsDb.insertDownload(name, content, url, host, new ArrayList<String>() {{
                add("User-Agent" + ": " + ua);
            }}, proxyController.activeProxyUrl, null);
            settings.showToastResource(added > -1 ? R.string.dm_init : R.string.dm_fail);
            // Permission is held at this point, so this starts the download service with an action
            // bundle rather than asking for storage access.
            openStartPage();
            return;
        }
        if (url.startsWith("blob:") || url.startsWith("data:")) {
            settings.showToastResource(R.string.dm_blob_init);
            blobFetcher.loadBlob(url, new DownloadCallback(this, url, host));
        } else
            Toast.makeText(getApplicationContext(), R.string.dm_scheme, Toast.LENGTH_LONG).show();
    }

    public void startBrowser() {
        // proxy connect and proxy continue can both end the proxy step
        if (browserStarted) return;
        // Set before any other work, so a second call made during this setup returns at once.
        browserStarted = true;
        new PingTask(reportSender).start();
        // Profile "Z" starts from empty browsing data each time the browser starts.
        if (isSpecialProfile())
            clearAllData(false);
        bindService(new Intent(getApplicationContext(), getServiceClass()), serviceConnection, Context.BIND_AUTO_CREATE);
        // One second later the service is started if storage permission is held; without it,
        // nothing is requested from here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (settings.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    openStartPage();
                }
            }
        }, 1000);
        DownloadService.DownloadConfig.storageReady = settings.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tabsView = findViewById(R.id.tabs_view);
        tabsArea = findViewById(R.id.tabs_area);
        tabsList = findViewById(R.id.tabs_list);
        tabsButtons = findViewById(R.id.tabs_btns);
        tabsHeader = findViewById(R.id.toolbar_tabs);
        findViewById(R.id.tabs_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTabSwitcher();
            }
        });
        // a tap on the empty list area closes the tab switcher
        final GestureDetector tabsDetector = new GestureDetector(tabsList.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                hideTabSwitcher();
                return super.onSingleTapUp(e);
            }
        });
        tabsList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Returning false leaves the event to the list, so scrolling and row clicks still
                // work while the detector watches for single taps.
                tabsDetector.onTouchEvent(e);
                return false;
            }
        });
        findViewById(R.id.tabs_close_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.showToastResource(R.string.long_press_close_all_tabs);
            }
        });
        findViewById(R.id.tabs_close_all).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                settings.showToastResource(R.string.all_tabs_closed);
                // The home page opens right after the tabs close, so the switcher is not left
                // without a tab.
                tabController.closeTabsExcept(null);
                tabController.openHomePage();
                hideTabSwitcher();
                return true;
            }
        });
        findViewById(R.id.tabs_close_ui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTabSwitcher();
            }
        });
        findViewById(R.id.tabs_create_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTabSwitcher();
                tabController.openHomePage();
            }
        });
        getApplicationContext();
        // horizontal orientation
        tabLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        // Stacking from the end lays the row out from its last item, so the last entries of tabIds
        // fill the view when the list is longer than the screen.
        tabLayoutManager.setStackFromEnd(true);
        tabsList.setAdapter(tabAdapter = new TabAdapter());
        tabsList.setLayoutManager(tabLayoutManager);
        // frames is the controller's own restoreTags list, not a copy.
        ArrayList<String> frames = tabController.restoreTags;
        String viewUrl = tabController.getViewIntentUrl(getIntent());
        // A view intent either names a download, whose id is kept in pendingDownloadId for the
        // downloads screen, or opens as a new tab.
        if (viewUrl != null) {
            if ((pendingDownloadId = tabController.parseDownloadId(viewUrl)) == null) {
                Bundle details = new Bundle();
                details.putString("url", viewUrl);
                tabController.dispatchTransaction(details);
            } else
                tabController.showFrame("downloads");
        } else {
            // Without a view url, the tab named by the prefs key tabs.active is shown if it was
            // restored, otherwise the last restored tab. With frames [a, b, c], a stored "b" opens
            // b, while a missing or unknown tag opens c. No restored tabs means the home page.
            if (frames.size() == 0)
                tabController.openHomePage();
            else {
                String targetFrame = prefs.get("tabs.active");
                if (targetFrame == null) targetFrame = "none";
                tabController.navigateTab(!frames.contains(targetFrame) ? frames.get(frames.size() - 1) : targetFrame,
                        null);
            }
        }
    }

    /**
     * Called by the step posted in onCreate once a consent preference exists.
     */
    public void continueStartup() {
        // pass -1 means the profile has no passcode. unlocked is set by passcodeCallback after a
        // correct entry.
        if (currentProfile.pass > -1 && !unlocked)
            tabController.showFrame("passcode");
        else
            startMain();
    }

    /**
     * With storage permission this starts the download service with an action bundle; without it,
     * the permission request runs and storagePermissionLauncher calls this again once the
     * permission is granted.
     */
    public void openStartPage() {
        if (settings.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Bundle action = new Bundle();
            action.putInt("action", 0);
            settings.startServiceWith(getServiceClass(), action);
        } else {
            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            storagePermissionLauncher.launch(permissions, null);
        }
    }

    /**
     * While the switcher is visible, this keeps its rows in step with the closed tab: an index of
     * -1 removes nothing and sends no adapter notice, and emptying the list hides the switcher.
     * The visible TabFragment's tab count is refreshed whether or not the switcher is shown.
     */
    public void onTabClosed(int index) {
        if (tabsView.getVisibility() == View.VISIBLE) {
            // tabIds is the switcher's copy of the restore tags, so the closed row leaves it too
            if (index > -1 && index < tabIds.size()) tabIds.remove(index);
            if (tabIds.size() > 0) {
                if (index > -1)
                    tabAdapter.notifyItemRangeRemoved(index, 1);
            } else
                hideTabSwitcher();
        }
        Fragment fragment = tabController.getVisibleTab();
        if (fragment instanceof TabFragment)
            ((TabFragment) fragment).updateTabCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 12345 is handled. For example, a non-OK result arriving 200 ms after
        // defaultBrowserHelper.lastRequestTime opens the default apps settings, while one arriving
        // after 2 s does nothing.
        if (requestCode == 12345) {
            // a result right after the request means the settings screen was not shown
            if (resultCode != RESULT_OK && System.currentTimeMillis() - defaultBrowserHelper.lastRequestTime < 500L)
                defaultBrowserHelper.openDefaultAppsSettings();
        }
    }

    /**
     * Back is handled in this order: reveal the hidden exit-fullscreen button, close the tab
     * switcher, then hand the press to the visible screen. Before the browser starts, a visible
     * consent document view is clicked and the press consumed; otherwise the default back runs.
     */
    @Override
    public void onBackPressed() {
        // In fullscreen with the exit button gone, the first back press pops the button in from
        // zero size with an overshoot over 500 ms and is consumed.
        if (settings.isFullscreen() && exitFullscreenButton != null && exitFullscreenButton.getVisibility() == View.GONE) {
            if (exitFullscreenButton != null) {
                exitFullscreenButton.clearAnimation();
                exitFullscreenButton.setVisibility(View.VISIBLE);
                exitFullscreenButton.setAlpha(0.0f);
                exitFullscreenButton.setScaleX(0.0f);
                exitFullscreenButton.setScaleY(0.0f);
                exitFullscreenButton.animate()
                        .alpha(1.0f)
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setInterpolator(new OvershootInterpolator())
                        .setListener(new AnimEndDelayListener(this))
                        .setDuration(500).start();
            }
            return;
        }
        if (tabsView != null && tabsView.getVisibility() == View.VISIBLE) {
            this.hideTabSwitcher();
        } else {
            Fragment fragment = tabController.getVisibleTab();
            if (!browserStarted) {
                if (fragment instanceof ConsentFragment) {
                    ConsentFragment consent = (ConsentFragment) fragment;
                    boolean handled = false;
                    if (consent.docsView.getVisibility() == View.VISIBLE) {
                        consent.docsView.performClick();
                        handled = true;
                    }
                    if (handled) return;
                }
                super.onBackPressed();
            } else {
                // An ElevatedFragment may consume the press itself or let the controller go back;
                // when neither handles it, the checks below still run.
                if (fragment instanceof ElevatedFragment) {
                    if (((ElevatedFragment) fragment).consumeBack())
                        return;
                    if (tabController.goBack(false))
                        return;
                }
                if (fragment instanceof TabFragment) {
                    // Within 2000 ms of the previous press, the default back runs. Presses at t
                    // and t+1.5 s exit, while presses at t and t+2.5 s show the toast again and
                    // restart the window.
                    if (lastBackPress > System.currentTimeMillis() - 2000)
                        super.onBackPressed();
                    else {
                        lastBackPress = System.currentTimeMillis();
                        settings.showToastResource(R.string.back_again);
                    }
                } else {
                    // Any other screen leads back home, with the tab order cleared first.
                    tabController.tabOrder.clear();
                    tabController.openHomePage();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // With no stored theme choice, the theme colour is applied again with null before the
        // framework handles the new configuration.
        if (settings.getThemePreference() == null)
            themeManager.applyColor(null, true);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle state) {
        // Recorded first; finalDestroy compares it with stopTimeMillis to tell whether a newer
        // instance was created after a destroy.
        startTimeMillis = System.currentTimeMillis();
        errorLogger = new CrashHandler(this, this.getClass().getName());
        reportSender = new ReportSender(this);
        // unknown profiles close the activity
        if ((currentProfile = (profilesDb = new ProfileDatabase(getApplicationContext())).getProfile(getProfileName())) == null) {
            // super.onCreate must still run before finishing, because an Activity throws if
            // onCreate returns without calling it.
            super.onCreate(null);
            finishAndRemoveTask();
            return;
        }
        // Runs before the layout inflates and before any WebView in this method is created.
        WebViewDataMigrator.setDataDirectorySuffix(getApplicationContext(), getProfileName());

        // Saved state is only reported; super receives null, so the framework restores no
        // fragments from it.
        if (state != null) {
            reportSender.sendReport("SAVE_STATE", null, null);
        }
        super.onCreate(null);

        searchQueryParser = new SearchQueryParser();
        settings = new UiUtils(this);
        prefs = new ConfigDatabase(this);
        // helper that handles themes
        themeManager = new ThemeHelper(this);
        defaultBrowserHelper = new DefaultBrowserHelper(this);

        String referrer = prefs.get("referrer");
        if (referrer == null) referrer = "none";

        // The referrer thread starts on every launch until prefs hold a referrer value other than
        // "none".
        if (referrer.equals("none")) new InstallReferrerThread(this).start();

        // the special profile always appears dark
        Integer color = isSpecialProfile() ? Integer.valueOf(getResources().getColor(R.color.dark)) :
                settings.getThemePreference();
        themeManager.applyColor(color, false);
        DataBindingUtil.setContentView(this, R.layout.activity_browser).setVariable(1, themeManager);
        // From API 28, the window is asked to lay out into the display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // First call in this instance, where sessionSize is still -1, so a stale stored session
        // can be counted here.
        updateSessionCounter();
        // set cookie jar
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.cookieJar(new CookieStoreAdapter());
        httpClient = client.build();
        imageLoader = new ImageLoader(this);
        hitStats = new HitDatabase(this);
        metaStore = new TabStore(this);
        iconCache = new FaviconCache(this);
        browsingHistory = new HistoryDatabase(this);
        bookmarksDb = new BookmarkDatabase(this);
        downloadsDb = new DownloadDatabase(this);
        permissionsDb = new PermissionDatabase(this);
        // randomId is null on a new instance, so it gets 32 letters, each picked by taking a
        // random integer below 1000000 modulo 26. For example, 0.123456 gives 123456, and 123456 %
        // 26 = 8, which selects "i".
        if (randomId == null) {
            String init = "";
            char[] letters = "abcdefghijklmnopqrstuvwxyz".toCharArray(); // starting string
            int length = 32; // length of the random string.
            for (int i = 0; i < length; i++) {
                int random = (int) (Math.random() * 1000000) % letters.length;
                init += (letters[random]);
            }
            randomId = init;
        }
        fileHelper = new DownloadHelper(getApplicationContext(), prefs);
        blobFetcher = new WebBlobLoader(this);
        filterEngine = new FilterEngine(this);
        tabController = new TabController(this);
        // network status change listener
        networkMonitor = new NetworkMonitor(getApplicationContext());
        // A reported type of 0 is replaced by the type that networkMonitor reads at that moment;
        // the listener is unregistered in onDestroy.
        networkCallback = new NetworkMonitor.ConnectivityListener(getApplicationContext()) {
            @Override
            public void onConnectionChanged(int networkType) {
                DownloadService.DownloadConfig.networkType = networkType == 0 ?
                        networkMonitor.getConnectionType() : networkType;
            }
        };

        cacheDir = settings.getTempDir(false, false);
        proxyController = new ProxyController(this) {
        };
        // profileDb and profile alias the objects loaded above and back getProfileDatabase and
        // getProfile; onResume refreshes both.
        profileDb = profilesDb;
        profile = currentProfile;
        // Result 1 marks the profile unlocked and continues to startMain; any other result
        // finishes the activity.
        passcodeCallback = new PasscodeFragment.PasscodeCallback() {
            @Override
            public void onResult(int result) {
                if (result == 1) {
                    unlocked = true;
                    startMain();
                } else finish();
            }
        };
        // Posted so it runs after onCreate returns with the views in place. Without a consent
        // preference the consent screen comes first; otherwise startup goes on to the passcode
        // check.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (!settings.prefs.contains("consent"))
                    tabController.showFrame("consent");
                else
                    continueStartup();
            }
        });

        // service worker requests for blob downloads
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ServiceWorkerController.getInstance().setServiceWorkerClient(new ServiceWorkerClient() {
                @Override
                public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
                    try {
                        String url = request.getUrl().toString();
                        // A service worker request ending in the blob download marker is answered
                        // with the blob loader's HTML page; any exception, or any other url, falls
                        // back to the default handling.
                        if (url.endsWith("?NeonDataBlobDownLoad")) {
                            return blobFetcher.buildHtmlResponse();
                        }
                    } catch (Exception ignored) {
                    }
                    return super.shouldInterceptRequest(request);
                }
            });
        }
        // fullscreen
        exitFullscreenButton = findViewById(R.id.exit_fs);
        exitFullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only in fullscreen: the button animates away, fullscreen ends, and a
                // visible TabFragment brings its toolbars back.
                if (settings.isFullscreen()) {
                    hideExitButton(BrowserActivity.this);
                    settings.setFullscreen(false);
                    Fragment tab = tabController.getVisibleTab();
                    if (tab instanceof TabFragment)
                        ((TabFragment) tab).animateToolbars(true);
                }
            }
        });
        new Handler().postDelayed(new TempFileCleaner(this), 5000L);
    }

    // stops the service and removes its notifications
    private final Runnable stopService = new Runnable() {
        public void run() {
            stopService(new Intent(getApplicationContext(), getServiceClass()));
            NotificationManagerCompat.from(getApplicationContext()).cancelAll();
        }
    };

    // ends the process unless the activity was created again
    private final Runnable finalDestroy = new Runnable() {
        public void run() {
            // startTimeMillis is static, so an instance created after this destroy moves it past
            // the stop time: a stop at 1000 followed by a new create at 3000 skips the exit.
            if (stopTimeMillis > startTimeMillis)
                System.exit(0);
        }
    };

    @Override
    public void onDestroy() {
        stopTimeMillis = System.currentTimeMillis();
        if (networkCallback != null)
            networkCallback.connectivityManager.unregisterNetworkCallback(networkCallback);
        // Running download tasks are counted before unbinding, while downloadService is still set.
        int runningTasks = 0;
        if (downloadService != null) {
            runningTasks = downloadService.tasks.size();
            unbindService(serviceConnection);
            downloadService = null;
        }

        // Profile "Z" wipes its data again when it closes after a started browser, and stops the
        // service one second later.
        if (browserStarted && isSpecialProfile()) {
            clearAllData(false);
            new Handler().postDelayed(stopService, 1000);
        }
        // The process exit is scheduled for profile "Z", or when no downloads were running;
        // finalDestroy skips it if another instance started meanwhile.
        if (isSpecialProfile() || runningTasks == 0) {
            new Handler().postDelayed(finalDestroy, 5000);
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // kept for startBrowser when the intent arrives before the browser started
        setIntent(intent);
        // open URL when browser launches

        if (browserStarted) {
            String viewUrl = tabController.getViewIntentUrl(intent);
            if (viewUrl != null) {
                if ((pendingDownloadId = tabController.parseDownloadId(viewUrl)) == null) {
                    Bundle details = new Bundle();
                    details.putString("url", viewUrl);
                    tabController.dispatchTransaction(details);
                } else
                    tabController.showFrame("downloads");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // save session size
        updateSessionCounter();
        // Usage is reported once per resume. Duration is the time since onResume; proxy time is
        // the last connection's duration plus the time since connectStartTime when that is above
        // 0. For example, 90 s in the foreground, 20 000 ms recorded and a connection started 30 s
        // ago report 90 000 ms and 50 000 ms. Visits of 1 s or less are not sent, and both
        // counters reset either way.
        if (resumeTime > -1) {
            String name = getProfileName();
            String referrer = prefs.get("referrer");
            if (referrer == null) referrer = "none";
            long duration = System.currentTimeMillis() - resumeTime;
            long proxyTime = ProxyController.lastConnectDuration + (ProxyController.connectStartTime > 0 ?
                    System.currentTimeMillis() - ProxyController.connectStartTime : 0);
            if (name != null && duration > 1000)
                new UsageReporter(reportSender, name, sessionSize, duration, proxyTime, referrer).start();
            ProxyController.lastConnectDuration = 0;
            resumeTime = -1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // save resume time
        resumeTime = System.currentTimeMillis();
        // reset proxy time
        if (ProxyController.connectStartTime > 0)
            ProxyController.connectStartTime = System.currentTimeMillis();
        // Stamps the profile row's unix column with the current time, then reloads the profile so
        // profile and currentProfile match the database.
        if (currentProfile != null) {
            String user = currentProfile.user;
            SQLiteDatabase database = profilesDb.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("unix", UiUtils.currentTimeSeconds());
            database.update("profiles", values, "user = ?", new String[]{user});
            this.profile = currentProfile = profilesDb.getProfile(getProfileName());
        }
        if (browserStarted) {
            // One second after resuming, the fragments listed in closedTabs are removed in a
            // single transaction.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TabController controller = tabController;
                    if (controller.closedTabs.size() > 0) {
                        FragmentManager manager = controller.fragmentManager;
                        FragmentTransaction transaction = manager.beginTransaction();
                        for (TabFragment tab : controller.closedTabs) {
                            transaction.remove(tab);
                        }
                        transaction.commit();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Profile "Z" and profiles without a proxy.code preference go straight to startBrowser; the
     * others see the proxy screen first.
     */
    public void startMain() {
        if (isSpecialProfile() || prefs.get("proxy.code") == null) {
            startBrowser();
        } else
            tabController.showFrame("proxy");
    }

    /**
     * True only for the profile named "Z", which gets a dark theme, skips the proxy screen, and
     * has its data wiped at browser start and on destroy.
     */
    public boolean isSpecialProfile() {
        return "Z".equals(getProfileName());
    }

    /**
     * Fades tabsArea out over 300 ms while the header slides down into place from above and the
     * buttons slide off the bottom. tabsView is made visible first so the fade can be seen; it
     * turns invisible, and tabIds empties, only when the fade ends.
     */
    public void hideTabSwitcher() {
        tabsArea.setAlpha(1f);
        tabsView.setVisibility(View.VISIBLE);
        tabsArea.animate().alpha(0f).setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        tabsView.setVisibility(View.INVISIBLE);
                        tabIds = new ArrayList<>();
                        tabAdapter.notifyDataSetChanged();
                    }
                }).start();

        tabsHeader.setTranslationY(-tabsHeader.getMeasuredHeight());
        tabsHeader.animate().translationY(0).setDuration(150).start();

        tabsButtons.setTranslationY(0);
        tabsButtons.animate().translationY(tabsButtons.getMeasuredHeight()).setDuration(150).start();
    }

    // fills the switcher with the open tabs and shows it centred on the visible one
    public void openTabSwitcher() {
        tabIds = new ArrayList<>(tabController.restoreTags);
        tabAdapter.notifyDataSetChanged();
        // currentTabTag holds the tag of the tab shown last
        tabsList.post(new CenterItemTask(this, Math.max(0, tabIds.indexOf(tabController.currentTabTag))));
    }

    /**
     * The reverse of hideTabSwitcher: tabsArea fades in over 300 ms, the header moves down by its
     * height and the buttons slide in from above. The rows come from openTabSwitcher, not from
     * here.
     */
    public final void showTabSwitcher() {
        tabsArea.setAlpha(0f);
        tabsView.setVisibility(View.VISIBLE);
        tabsArea.animate().alpha(1f).setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                }).start();

        tabsHeader.setTranslationY(0);
        tabsHeader.animate().translationY(tabsHeader.getMeasuredHeight()).setDuration(150).start();

        tabsButtons.setTranslationY(-tabsButtons.getMeasuredHeight());
        tabsButtons.animate().translationY(0).setDuration(150).start();
    }

    /**
     * Binds one row per entry in tabIds, taking data from the live tab fragment where there is one
     * and from the tab's stored TabStore bundle otherwise.
     */
    public class TabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        TabAdapter() {
        }

        // crops the bitmap to a square from its top left corner
        public static Bitmap cropToSquare(TabAdapter adapter, Bitmap bitmap) {
            if (bitmap != null) {
                try {
                    // The square's side is the shorter edge: a 1080×1920 bitmap gives its top
                    // 1080×1080, while a zero edge or any exception gives null.
                    int min = Math.min(bitmap.getWidth(), bitmap.getHeight());
                    if (min > 0) {
                        return Bitmap.createBitmap(bitmap, 0, 0, min, min);
                    }
                } catch (Exception ignored) {
                }
            }
            return null;
        }

        @Override
        public int getItemCount() {
            return tabIds.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TabViewHolder(ThemeHelper.inflate(BrowserActivity.this, R.layout.ui_window, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            TabViewHolder holder = (TabViewHolder) viewHolder;
            // The stored bundle is looked up by the row's tag; the live fragment is found through
            // restoreTags at the same position, which lines up while tabIds is a full copy of
            // restoreTags.
            Bundle stored = metaStore.getTab(tabIds.get(position));
            boolean dark = false;
            TabFragment fragment = null;
            if (position < tabController.restoreTags.size()) {
                String tag = tabController.restoreTags.get(position);
                Fragment found;
                if (tag != null && (found = tabController.fragmentManager.findFragmentByTag(tag)) instanceof TabFragment)
                    fragment = (TabFragment) found;
            }
            WebView webView = null;
            String code = null;
            String title = null;
            String url = null;
            Bitmap favicon = null;

            if (fragment != null && fragment.webView != null) {
                webView = fragment.webView;

                code = fragment.code;
                url = fragment.getCurrentUrl();
                // When resolveDownloadUrl maps the url to another one, the row shows that other
                // url.
                String redirect = fragment.getBrowser().tabController.resolveDownloadUrl(url);
                if (redirect != null) url = redirect;
                title = webView.getTitle();
                favicon = iconCache.getFavicon(url);

                // dark marks the row whose code equals tabController.currentTabTag.
                if (fragment.code != null && fragment.code.equals(tabController.currentTabTag))
                    dark = true;
            }
            // read meta info
            if (stored != null) {
                // Stored values fill only what the live fragment left null or, for url and title,
                // empty.
                if (code == null) code = stored.getString("code");
                if (url == null || url.length() == 0) url = stored.getString("link");
                if (title == null || title.length() == 0) title = stored.getString("name");
                if (favicon == null) favicon = iconCache.getFavicon(url);

                if (!dark)
                    dark = code.equals(tabController.currentTabTag);
            }
            // A row with no code from either source returns before any view is set.
            if (code == null) return;
            ThemeHelper delegate = getBindingVariable();
            // The active row swaps colours: background-colour text on the active window tint, and
            // foreground-colour text on the normal tint otherwise.
            int textColor = delegate.resolveColorAttr(dark ? R.attr.colorMainBG : R.attr.colorMainFG);

            holder.frameLayout.setBackgroundTintList(ColorStateList.valueOf(
                    delegate.resolveColorAttr(dark ? R.attr.colorWindowActive : R.attr.colorWindowNormal)));

            // Cleared before the screenshot loads, so a recycled holder does not show another
            // tab's image in the meantime.
            holder.screenshotView.setImageBitmap(null);

            holder.faviconView.setColorFilter(null);
            holder.titleView.setTextColor(textColor);
            holder.closeButton.setColorFilter(textColor);

            // Urls starting with app:home show the home label and a house icon in the text colour;
            // others show the title and favicon, with a tinted globe when no favicon is known.
            if (url != null && url.startsWith("app:home")) {
                holder.titleView.setText(R.string.tab_home);

                holder.faviconView.setImageResource(R.drawable.fa_light_house_blank);
                holder.faviconView.setColorFilter(textColor);
            } else {
                holder.titleView.setText(title);

                holder.faviconView.setImageBitmap(favicon);
                if (favicon == null) {
                    holder.faviconView.setImageResource(R.drawable.fa_light_globe);
                    holder.faviconView.setColorFilter(textColor);
                }
            }
            // The screenshot comes from the live fragment when there is one, otherwise from the
            // stored bundle, otherwise the image is set to null.
            ImageViewTarget loader = new ImageViewTarget(this, holder);
            if (fragment != null) {
                // capture screenshot thread
                new ScreenshotThread(fragment, new MainThreadBitmapCallback(this, loader)).start();
            } else if (stored != null) {
                // load screenshot from database
                new BundleBitmapThread(this, stored, loader).start();
            } else {
                loader.setBitmap(null);
            }
        }
    }

    public class TabViewHolder extends RecyclerView.ViewHolder {

        public final ImageView faviconView;
        public final TextView titleView;
        public final ImageView screenshotView;
        public final LinearLayoutCompat frameLayout;
        public final ImageView closeButton;

        public TabViewHolder(View view) {
            super(view);
            ViewOutlineProvider provider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // the outline starts above the view so that only the bottom corners are rounded
                    float origin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                            getResources().getDisplayMetrics());
                    outline.setRoundRect(0, -(int) origin, view.getWidth(), view.getHeight(), origin);
                }
            };
            view.findViewById(R.id.screenshot_parent).setOutlineProvider(provider);

            view.findViewById(R.id.screenshot_origin).setClipToOutline(true);
            view.findViewById(R.id.screenshot_parent).setClipToOutline(true);

            faviconView = view.findViewById(R.id.favicon);
            titleView = view.findViewById(R.id.title);
            screenshotView = view.findViewById(R.id.screenshot);
            frameLayout = view.findViewById(R.id.window_frame);

            closeButton = view.findViewById(R.id.window_close);

            // getAdapterPosition is -1 once the row is no longer bound, and the list lookup then
            // throws. Such errors are reported when errorLogger has consent, and the switcher
            // closes either way.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        BrowserActivity ctx = getActivity();
                        ctx.tabController.navigateTab(ctx.tabIds.get(getAdapterPosition()), null);
                    } catch (Exception e) {
                        if (errorLogger.hasConsent())
                            new CrashReporter(errorLogger, "TAB_FOCUS", e).start();
                    }
                    hideTabSwitcher();
                }
            });
            // Closes the row's tab without hiding the switcher; errors are reported as in the
            // focus case.
            view.findViewById(R.id.window_terminate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        BrowserActivity ctx = getActivity();
                        ctx.tabController.closeTab(ctx.tabIds.get(getAdapterPosition()));
                    } catch (Exception e) {
                        if (errorLogger.hasConsent())
                            new CrashReporter(errorLogger, "TAB_DESTROY", e).start();
                    }
                }
            });
        }

        final BrowserActivity getActivity() {
            return BrowserActivity.this;
        }
    }

    public interface TabListener {

    }

    // a shown screen hands its view to the window again, which lays it out with the current insets
    public final ViewHost viewHost = new ViewHost();

    public static class ViewHost {
        /**
         * Asks the framework to dispatch window insets to the view again; a null view is ignored.
         */
        public void attach(View view) {
            if (view != null)
                ViewCompat.requestApplyInsets(view);
        }
    }

    /**
     * Fades and shrinks the exit-fullscreen button to nothing over one second, the reverse of its
     * reveal in onBackPressed.
     */
    public static void hideExitButton(BrowserActivity browserActivity) {
        browserActivity.exitFullscreenButton.animate()
                .alpha(0f)
                .scaleX(0f)
                .scaleY(0f)
                .setInterpolator(new LinearInterpolator())
                .setDuration(1000)
                .setListener(new HideOnAnimEndListener(browserActivity))
                .start();
    }

    /**
     * Static, so they are shared by every instance of these activities in the process; onCreate
     * and onDestroy set them, and finalDestroy compares them.
     */
    public static long startTimeMillis, stopTimeMillis;

    /**
     * Set in onCreate from R.id.exit_fs; onBackPressed checks it for null.
     */
    public View exitFullscreenButton;
}
