/*
 * Manages the browser's tabs and full-screen frames as fragments in the activity's
 * FragmentManager, along with the saved tab list kept in the "restore" table. Most public calls
 * pack their arguments into a Bundle and construct a TabTransaction, whose constructor does all
 * the work: it picks the fragment to show (result) and the one to hide (target), sets elevations
 * and animations, and commits. The shared lists tabOrder, restoreTags and closedTags track the
 * order tabs and frames were shown, the saved tab tags, and the tags already suspended. suspendTab
 * takes a tab out of all of these and out of the store, then blanks its page and removes its
 * fragment after a delay. The regex matchers are single shared instances that each method resets
 * on its input.
 */
package app.theme;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.bookmarks.DownloadDatabase;
import app.bookmarks.TabStore;
import app.browser.BrowserActivity;
import app.ui.BookmarkFragment;
import app.ui.ConsentFragment;
import app.ui.DownloadsFragment;
import app.ui.ElevatedFragment;
import app.ui.ElevatedFragment.TabInfo;
import app.ui.HistoryFragment;
import app.ui.InputFragment;
import app.ui.PasscodeFragment;
import app.ui.ProxyFragment;
import app.ui.SettingsFragment;
import app.ui.TabFragment;

import com.dralatix.neon.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TabController {

    /**
     * goBack uses GO_BACK_EVENT; openHomePage and dispatchTransaction use OPEN_TAB_EVENT to
     * open a tab.
     */
    public static final int GO_BACK_EVENT = 0;
    /**
     * NAVIGATE_TAB_EVENT shows an existing tab by tag, optionally loading a url into it;
     * SHOW_FRAME_EVENT shows a named frame; CLOSE_TAB_EVENT suspends a tab and picks the next one
     * to show.
     */
    public static final int NAVIGATE_TAB_EVENT = 1;
    public static final int SHOW_FRAME_EVENT = 2;
    public static final int OPEN_TAB_EVENT = 3;
    public static final int CLOSE_TAB_EVENT = 4;

    public final BrowserActivity activity;
    public final FragmentManager fragmentManager;
    public final Matcher httpUrlMatcher = Pattern.compile("^(ftp|http)s?\\:\\/\\/.+$").matcher("");
    /**
     * Frames whose tags touchTab leaves out of tabOrder, so goBack never returns to them;
     * bookmarks, settings, history and downloads are still recorded.
     */
    public final Matcher reservedTagMatcher = Pattern.compile("^(input|proxy|passcode|consent)$").matcher("");
    public final Matcher downloadLinkMatcher = Pattern.compile("^goto\\:\\/\\/downloads\\/([0-9]+)$").matcher("");
    /**
     * Matches paths ending in "/neon.<digits>.<digits>.mht", with group 1 holding the first
     * number, which is used as a download id. For example, ".../neon.17.3.mht" gives "17".
     */
    public final Matcher mhtFileMatcher = Pattern.compile(".+\\/neon\\.([0-9]+)\\.[0-9]+\\.mht$").matcher("");
    /**
     * Cache from a download id string to its link, filled by resolveDownloadUrl so the database is
     * queried once per id.
     */
    public final HashMap<String, String> downloadUrls = new HashMap<>();
    public String lastUrl;
    // tag of the visible tab while the tab switcher is open (its row is highlighted)
    public String currentTabTag;
    /**
     * Tags in the order they were last shown, with the newest at the end; touchTab moves a tag to
     * the end and goBack removes from the end.
     */
    public final ArrayList<String> tabOrder = new ArrayList<>();
    /**
     * Tags of saved tabs, kept in ascending string order (loadNewTab re-sorts after each add).
     * Positions in this list are what activity.onTabClosed receives.
     */
    public final ArrayList<String> restoreTags = new ArrayList<>();
    /**
     * Tags of suspended tabs. touchTab refuses them and loadNewTab skips them when numbering new
     * tags; nothing shown here removes entries.
     */
    public final ArrayList<String> closedTags = new ArrayList<>();
    /**
     * Suspended TabFragment instances, added by suspendTab.
     */
    public final HashSet<TabFragment> closedTabs = new HashSet<>();
    /**
     * Case-insensitive; group 1 is the scheme before the first colon, letters, digits and hyphens
     * only.
     */
    public final Matcher schemeMatcher = Pattern.compile("^([a-z0-9\\-]+)\\:", Pattern.CASE_INSENSITIVE).matcher("");
    public final Matcher knownSchemeMatcher = Pattern.compile("^(http|https|ftp|ftps|file|data|blob|app)$", Pattern.CASE_INSENSITIVE).matcher("");
    /**
     * Same shape as httpUrlMatcher but case-insensitive; used by isWebUrl.
     */
    public final Matcher networkUrlMatcher = Pattern.compile("^(http|ftp)s?\\:\\/\\/.+$", Pattern.CASE_INSENSITIVE).matcher("");

    /**
     * Unless the activity is a special profile, restoreTags starts as the saved tags from the
     * store. The SQL ASC order matches the sorted order loadNewTab keeps.
     */
    public TabController(BrowserActivity browser) {
        activity = browser;
        fragmentManager = browser.getSupportFragmentManager();
        if (!browser.isSpecialProfile()) {
            // load the tags of the saved tabs
            ArrayList<String> restoreItems = new ArrayList<>();
            Cursor cursor = browser.metaStore.getReadableDatabase().rawQuery("SELECT code FROM restore ORDER BY code ASC", null);
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // does not run.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                restoreItems.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
            restoreTags.addAll(restoreItems);
        }
    }

    /**
     * Returns true when an earlier entry of tabOrder was found and shown. With force, the newest
     * entry is not dropped first. Example without force: tabOrder [tab-1, bookmarks] has size 2 >
     * 1, so "bookmarks" is removed and tab-1 is shown.
     */
    public boolean goBack(boolean force) {
        Bundle extras = new Bundle();
        extras.putBoolean("immediate", force);
        TabTransaction transaction = new TabTransaction(GO_BACK_EVENT, extras);
        return transaction.result != null;
    }

    public void closeTab(final String tag) {
        Bundle extras = new Bundle();
        extras.putString("tag", tag);
        new TabTransaction(CLOSE_TAB_EVENT, extras);
    }

    /**
     * Keeps only exceptTag, or closes every tab when it is null: saved state files and restore
     * rows go, every other TabFragment is hidden and suspended, and the kept tab is shown, all in
     * one commit.
     */
    public void closeTabsExcept(String exceptTag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        TabStore metaStore = activity.metaStore;
        File homeDir = metaStore.tabStateDir;
        if (exceptTag != null) {
            if (DownloadHelper.ensureDirectory(homeDir)) {
                File[] files = metaStore.tabStateDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // A file is kept if its name begins with the kept tag; every other plain
                        // file in the state directory is deleted.
                        if (file.isFile() && !file.getName().startsWith(exceptTag)) {
                            file.delete();
                            Matcher mimeMatcher = UiUtils.mimeTypeMatcher;
                        }
                    }
                }
            }
        } else {
            DownloadHelper.deleteRecursively(homeDir);
        }
        SQLiteDatabase metaDb = metaStore.getWritableDatabase();
        if (exceptTag == null) {
            metaDb.delete("restore", null, null);
        } else {
            metaDb.delete("restore", "code != ?", new String[] { exceptTag });
        }
        // Removes only tab tags from tabOrder, so frame entries survive; the kept tag is then
        // moved back to the end by touchTab.
        tabOrder.removeAll(restoreTags);
        restoreTags.clear();
        if (exceptTag != null) {
            touchTab(exceptTag);
            restoreTags.add(exceptTag);
        }
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            // restoreTags has already been cleared, so suspendTab finds no index for these tags
            // and passes -1 to onTabClosed; each tag still lands in closedTags.
            if (fragment instanceof TabFragment && (exceptTag == null || !exceptTag.equals(fragment.getTag()))) {
                ft.hide(fragment);
                suspendTab((TabFragment) fragment);
            }
        }
        if (exceptTag != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(exceptTag);
            if (fragment instanceof TabFragment) {
                ft.show(fragment);
            }
        }
        ft.commit();
    }

    public void navigateTab(final String tag, String url) {
        Bundle extras = new Bundle();
        extras.putString("tag", tag);
        extras.putString("url", url);
        new TabTransaction(NAVIGATE_TAB_EVENT, extras);
    }

    public void showFrame(String frame) {
        Bundle extras = new Bundle();
        extras.putString("frame", frame);
        new TabTransaction(SHOW_FRAME_EVENT, extras);
    }

    /**
     * Any stored value that is not an http/ftp url, including the "default" used when the
     * preference is missing, gives "app:home".
     */
    public String getHomePage() {
        String homePage = activity.prefs.get("home-page");
        if (homePage == null) {
            homePage = "default";
        }
        if (!httpUrlMatcher.reset(homePage).matches())
            return "app:home";
        return homePage;
    }

    /**
     * Takes the download id from an .mht path, then looks up its original link, first in
     * downloadUrls and then in downloadsDb, caching a database hit. Returns null when the path
     * does not match or no record exists. A digit run beyond the int range makes parseInt throw
     * NumberFormatException to the caller.
     */
    public String resolveDownloadUrl(String mhtUrl) {
        String downloadId = null;
        String resolvedUrl = null;
        if (mhtUrl != null && mhtFileMatcher.reset(mhtUrl).find()) {
            downloadId = mhtFileMatcher.group(1);
            if (downloadId != null) {
                resolvedUrl = downloadUrls.get(downloadId);
                if (resolvedUrl == null) {
                    DownloadDatabase.DownloadRecord downloadRecord = activity.downloadsDb.queryDownload(Integer.parseInt(downloadId));
                    if (downloadRecord != null) {
                        downloadUrls.put(downloadId, downloadRecord.getLink());
                        return downloadRecord.getLink();
                    }
                } else {
                    return resolvedUrl;
                }
            }
        }
        return null;
    }

    /**
     * The "from", "link" and "name" keys are read back by the SHOW_FRAME_EVENT branch, which
     * copies them onto the InputFragment.
     */
    public void openInputFrame(String tabTag, String url, String title) {
        Bundle extras = new Bundle();
        extras.putString("frame", "input");
        extras.putString("from", tabTag);
        extras.putString("link", url);
        extras.putString("name", title);
        new TabTransaction(SHOW_FRAME_EVENT, extras);
    }

    public void openHomePage() {
        Bundle extras = new Bundle();
        extras.putString("url", getHomePage());
        new TabTransaction(OPEN_TAB_EVENT, extras);
    }

    /**
     * Closes a tab in stages. JavaScript is stopped and any pending dialog stored under "R" is
     * cancelled or denied so the page stops waiting. The tag is then dropped from every list and
     * from the store, the page is blanked after 1 s, and the fragment is removed after 3 s. Until
     * then it stays in the manager marked suspended.
     */
    public final void suspendTab(final TabFragment fragment) {
        String rTag = fragment.getTag();
        int rIndex = restoreTags.indexOf(rTag);
        if (rTag == null) {
            return;
        }
        fragment.suspended = true;
        try {
            fragment.webSettings.setJavaScriptEnabled(false);
            Object dialog = fragment.dialogData.get("R");
            if (dialog instanceof android.webkit.JsResult) {
                ((android.webkit.JsResult) dialog).cancel();
            } else if (dialog instanceof android.webkit.PermissionRequest) {
                ((android.webkit.PermissionRequest) dialog).deny();
            } else if (dialog instanceof android.webkit.GeolocationPermissions.Callback) {
                ((android.webkit.GeolocationPermissions.Callback) dialog).invoke(fragment.pendingOrigin, false, false);
            }
            // Exceptions while stopping the page are swallowed, so the bookkeeping below runs even
            // when the web view is unusable.
            fragment.dialogData.clear();
        } catch (Exception ignored) {}
        closedTabs.add(fragment);
        closedTags.add(rTag);
        tabOrder.remove(rTag);
        restoreTags.remove(rTag);
        // rIndex was read before the removal above, so the activity gets the tag's former position
        // in restoreTags, or -1 if it was not there.
        activity.onTabClosed(rIndex);
        activity.metaStore.removeRestoreEntry(rTag);
        fragment.webView.postDelayed(new Runnable() {
            public void run() {
                fragment.webView.loadUrl("about:blank");
            }
        }, 1000);
        fragment.webView.postDelayed(new Runnable() {
            public void run() {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(fragment);
                ft.commit();
            }
        }, 3000);
    }

    /**
     * The extras may carry "url", "tag", "via" (the tag of the opening tab) and "back" (open
     * without showing); loadNewTab reads all four.
     */
    public void dispatchTransaction(Bundle extras) {
        new TabTransaction(OPEN_TAB_EVENT, extras);
    }

    /**
     * One navigation step, run entirely in the constructor. result is what to show: either a
     * Fragment already in the manager or a TabInfo describing a new one to add. target is what to
     * hide. Callers such as goBack read result afterwards.
     */
    public class TabTransaction {
        public final int action;
        public final android.os.Bundle args;
        public final FragmentTransaction transaction;
        public Object result;
        public Fragment target;

        public TabTransaction(int action, Bundle args) {
            this.action = action;
            this.args = args;
            // The transaction is committed only when result or target is set; otherwise it is
            // dropped without changing anything.
            transaction = fragmentManager.beginTransaction();
            switch (action) {
                case GO_BACK_EVENT: {
                    // unless immediate, the current entry is dropped before going back to the previous one
                    boolean immediate = args.getBoolean("immediate", false);
                    // Without immediate, at least two entries are needed, because one is dropped
                    // before another is shown.
                    if (tabOrder.size() > (immediate ? 0 : 1)) {
                        if (!immediate) {
                            tabOrder.remove(tabOrder.size() - 1);
                        }
                        // If the tag now at the end no longer has an ElevatedFragment (for
                        // example, it was already removed), result stays null and goBack returns
                        // false, although the dropped entry stays gone.
                        Fragment fragment = fragmentManager.findFragmentByTag(tabOrder.get(tabOrder.size() - 1));
                        if (fragment instanceof ElevatedFragment) {
                            result = fragment;
                            // Going back from a web tab closes it: the visible TabFragment is
                            // hidden and suspended.
                            Fragment visibleTab = getVisibleTab();
                            target = visibleTab;
                            if (visibleTab instanceof TabFragment) {
                                suspendTab((TabFragment) visibleTab);
                            }
                        }
                    }
                }
                break;
                case NAVIGATE_TAB_EVENT:
                case SHOW_FRAME_EVENT: {
                    String fTag;
                    if (action == NAVIGATE_TAB_EVENT) {
                        showTab();
                    } else {
                        fTag = args.getString("frame");
                        Fragment fragment = fragmentManager.findFragmentByTag(fTag);
                        // A frame not yet in the manager is created and wrapped in a TabInfo so it
                        // is added to R.id.canvas under the frame name. An unknown name leaves
                        // result null, and nothing happens.
                        if (fragment == null) {
                            switch (fTag) {
                                case "bookmarks":
                                    fragment = new BookmarkFragment();
                                    break;
                                case "settings":
                                    fragment = new SettingsFragment();
                                    break;
                                case "history":
                                    fragment = new HistoryFragment();
                                    break;
                                case "passcode":
                                    fragment = new PasscodeFragment();
                                    break;
                                case "consent":
                                    fragment = new ConsentFragment();
                                    break;
                                case "proxy":
                                    fragment = new ProxyFragment();
                                    break;
                                case "input":
                                    fragment = new InputFragment();
                                    break;
                                case "downloads":
                                    fragment = new DownloadsFragment();
                                    break;
                                default:
                                    break;
                            }
                            if (fragment != null) {
                                result = new ElevatedFragment.TabInfo(R.id.canvas, fragment, fTag);
                            }
                        } else {
                            result = fragment;
                        }
                        // Runs for both a new and an existing input frame; the title falls back to
                        // the link when "name" is absent.
                        if (fragment instanceof InputFragment) {
                            ((InputFragment) fragment).currentTabId = args.getString("from");
                            ((InputFragment) fragment).currentUrl = args.getString("link");
                            String pageName = args.getString("name");
                            ((InputFragment) fragment).currentTitle = pageName != null ? pageName : args.getString("link");
                        }
                    }
                }
                break;
                case OPEN_TAB_EVENT:
                    loadNewTab();
                    break;
                case CLOSE_TAB_EVENT: {
                    // Closing a live tab: it is suspended and hidden, then the next tab is chosen.
                    // Since suspendTab already removed the closed tag, the newest tabOrder entry
                    // is a different one. Example: tabOrder [tab-1, tab-2]; closing tab-2 shows
                    // tab-1.
                    String fTag = args.getString("tag");
                    Fragment fragment = fragmentManager.findFragmentByTag(fTag);
                    if (fragment instanceof TabFragment) {
                        target = fragment;
                        suspendTab((TabFragment) fragment);
                        int rTagPosition = tabOrder.size() - 1;
                        if (rTagPosition > -1) {
                            fragment = fragmentManager.findFragmentByTag(tabOrder.get(rTagPosition));
                            if (!(fragment instanceof TabFragment)) {
                                // The newest entry is a frame or is gone, so the last TabFragment
                                // in the manager that is not suspended is used instead. The closed
                                // tab itself is skipped because it is already marked suspended.
                                List<Fragment> fragments = fragmentManager.getFragments();
                                for (Fragment userTab : fragments) {
                                    if (userTab instanceof TabFragment && !((TabFragment) userTab).suspended) {
                                        fragment = userTab;
                                    }
                                }
                                if (fragment instanceof TabFragment) {
                                    result = fragment;
                                }
                            } else {
                                result = fragment;
                            }
                        }
                        // No live tab is left: the newest saved tag is reopened through showTab;
                        // if none are saved, a new tab with the home page is created.
                        if (result == null) {
                            rTagPosition = restoreTags.size() - 1;
                            if (rTagPosition > -1) {
                                args.putString("tag", restoreTags.get(rTagPosition));
                                showTab();
                            } else {
                                args.remove("tag");
                                args.putString("url", getHomePage());
                                loadNewTab();
                            }
                        }
                    } else {
                        // The tag has no fragment, only a saved entry. It is dropped from
                        // restoreTags and the store, and with result and target both null, nothing
                        // is committed.
                        int rIndex = restoreTags.indexOf(fTag);
                        restoreTags.remove(fTag);
                        TabController.this.activity.onTabClosed(rIndex);
                        TabController.this.activity.metaStore.removeRestoreEntry(fTag);
                    }

                }
                break;
            }
            if (result != null || target != null) {
                if (target == null) {
                    target = getVisibleTab();
                }
                ElevatedFragment exitTab = target instanceof ElevatedFragment
                        ? ((ElevatedFragment) target) : null;
                // The entering side is either an existing ElevatedFragment or the fragment inside
                // a new TabInfo.
                ElevatedFragment enterTab = result instanceof ElevatedFragment
                        ? ((ElevatedFragment) result)
                        : (result instanceof ElevatedFragment.TabInfo
                        && ((TabInfo) result).fragment instanceof ElevatedFragment
                        ? ((ElevatedFragment) ((TabInfo) result).fragment) : null);
                // By default the entering fragment draws above the leaving one; GO_BACK and CLOSE
                // swap this below so the leaving fragment stays on top while it animates out.
                if (enterTab != null) {
                    enterTab.elevation = 1;
                }
                if (exitTab != null) {
                    exitTab.elevation = 0;
                }
                // pick the transition animations for this action
                if (target != null) {
                    switch (this.action) {
                        case GO_BACK_EVENT: {
                            if (enterTab != null) {
                                enterTab.elevation = 0;
                            }
                            if (exitTab != null) {
                                exitTab.elevation = 1;
                            }
                            if (target instanceof TabFragment) {
                                transaction.setCustomAnimations(R.anim.open_fade_in, R.anim.exit_tab);
                            } else if (target instanceof BookmarkFragment || target instanceof DownloadsFragment
                                    || target instanceof HistoryFragment || target instanceof SettingsFragment) {
                                transaction.setCustomAnimations(R.anim.open_fade_in, R.anim.exit_slide_to_right);
                            }
                        }
                        break;
                        case NAVIGATE_TAB_EVENT: {
                            // Leaving the input frame for a tab uses the fragment manager's
                            // default transition.
                            if (target instanceof InputFragment) {
                            } else {
                                transaction.setCustomAnimations(R.anim.open_tab, R.anim.exit_fade_out);
                            }
                        }
                        break;
                        case SHOW_FRAME_EVENT: {
                            // Showing the input frame, whether new or existing, uses no custom
                            // animation.
                            if (result instanceof InputFragment
                                    || result instanceof ElevatedFragment.TabInfo
                                    && ((TabInfo) result).fragment instanceof InputFragment) {
                            } else {
                                transaction.setCustomAnimations(R.anim.open_slide_from_right, R.anim.exit_fade_out);
                            }
                        }
                        break;
                        case OPEN_TAB_EVENT: {
                            transaction.setCustomAnimations(R.anim.open_tab, R.anim.exit_fade_out);
                        }
                        break;
                        case CLOSE_TAB_EVENT: {
                            if (enterTab != null) {
                                enterTab.elevation = 0;
                            }
                            if (exitTab != null) {
                                exitTab.elevation = 1;
                            }
                            transaction.setCustomAnimations(R.anim.open_fade_in, R.anim.exit_tab);
                        }
                        break;
                    }
                }
                // Hiding the consent, passcode or proxy frame overrides any animation chosen above
                // with a zoom-out, whatever the action.
                if (target instanceof ConsentFragment || target instanceof PasscodeFragment
                        || target instanceof ProxyFragment) {
                    if (enterTab != null) {
                        enterTab.elevation = 0;
                    }
                    if (exitTab != null) {
                        exitTab.elevation = 1;
                    }
                    transaction.setCustomAnimations(R.anim.open_fade_in, R.anim.exit_zoomout);
                }
                if (target != null) {
                    transaction.hide(target);
                }
                if (result instanceof ElevatedFragment.TabInfo) {
                    TabInfo tabInfo = (ElevatedFragment.TabInfo) result;
                    // Adding under the tag lets later findFragmentByTag calls locate this fragment
                    // once the commit has run.
                    transaction.add(tabInfo.index, tabInfo.fragment, tabInfo.title);
                } else if (result instanceof Fragment) {
                    transaction.show(((Fragment) result));
                }
                // The shown tab or frame becomes the newest entry of tabOrder, which goBack walks;
                // a tab opened in the background (it is its own target) is not shown yet.
                if (!(result instanceof TabInfo && ((TabInfo) result).fragment == target))
                    touchTab(result instanceof TabInfo ? ((TabInfo) result).title : result instanceof Fragment ? ((Fragment) result).getTag() : null);
                // commit schedules the transaction, so until it executes, findFragmentByTag and
                // getVisibleTab still see the old state.
                transaction.commit();
            }
        }

        /**
         * Shows the tab named by "tag", loading "url" into it when given. If that tab is already
         * the visible fragment, nothing is set. If the tab has no fragment, it is rebuilt from its
         * saved entry, from the given url, or from the home page, in that order.
         */
        public final void showTab() {
            String tTag = args.getString("tag");
            String tUrl = args.getString("url");
            if (tTag != null) {
                Fragment tFragment = TabController.this.getVisibleTab();
                if (!(tFragment instanceof ElevatedFragment && tTag.equals(tFragment.getTag()))) {
                    tFragment = fragmentManager.findFragmentByTag(tTag);
                    if (tFragment != null) {
                        if (tUrl != null && tFragment instanceof TabFragment) {
                            TabFragment tabFragment = (TabFragment) tFragment;
                            tUrl = !tabFragment.getBrowser().tabController.isHttpUrl(tUrl) ? "http://" + tUrl : tUrl;
                            tabFragment.webView.loadUrl(tUrl);
                        }
                        result = tFragment;
                    } else {
                        Bundle restoreEntry = TabController.this.activity.metaStore.getRestoreEntry(tTag);
                        if (restoreEntry != null) {
                            args.putString("tag", restoreEntry.getString("code"));
                            args.putString("url", restoreEntry.getString("link"));
                        } else if (tUrl != null) {
                            args.putString("tag", tTag);
                            args.putString("url", tUrl);
                        } else {
                            // Removing the tag makes loadNewTab generate a fresh one.
                            args.remove("tag");
                            args.putString("url", getHomePage());
                        }
                        loadNewTab();
                    }
                }
            }
        }

        /**
         * Builds a new TabFragment for "url" and sets result to a TabInfo that adds it to the
         * canvas; without a url it does nothing. The fragment receives the url only as
         * pendingTarget, not a load.
         */
        public final void loadNewTab() {
            Object tUrl = args.get("url");
            String tTag = args.getString("tag");
            Fragment tFragment;
            if (tUrl == null) {
                return;
            }
            if (tTag == null) {
                String originTag = args.getString("via");
                // A tab opened from "tab-<n>" gets the next unused number after n. For example,
                // with via "tab-100" and tab-101 saved, the new tag is "tab-102". A non-numeric
                // suffix makes parseLong throw.
                if (originTag != null && originTag.startsWith("tab-")) {
                    long iTag = Long.parseLong(originTag.substring(4));
                    do {
                        iTag++;
                        tTag = "tab-" + iTag;
                    } while (restoreTags.contains(tTag) || closedTags.contains(tTag));
                } else {
                    tTag = "tab-" + System.currentTimeMillis();
                }
            }
            tFragment = new TabFragment();
            ((TabFragment) tFragment).pendingTarget = tUrl;
            // The sort is by string, so timestamp tags of equal length fall in creation order,
            // while "tab-9" sorts after "tab-10".
            if (tTag != null && !restoreTags.contains(tTag)) {
                restoreTags.add(tTag);
                Collections.sort(restoreTags);
            }
            result = new ElevatedFragment.TabInfo(R.id.canvas, tFragment, tTag);
            // With "back", the new tab is also the target, so the same transaction adds and hides
            // it, and touchTab skips it.
            if (args.getBoolean("back", false)) {
                target = tFragment;
            }
        }
    }

    /**
     * Returns the first visible fragment in the manager's list order, or null when none is
     * visible.
     */
    public Fragment getVisibleTab() {
        Fragment visibleTab = null;
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment tab : fragments) {
            if (tab.isVisible()) {
                visibleTab = tab;
                break;
            }
        }
        return visibleTab;
    }

    public Integer parseDownloadId(String url) {
        String downloadId = null;
        Integer result = null;
        if (url != null && downloadLinkMatcher.reset(url).find()) {
            downloadId = downloadLinkMatcher.group(1);
            if (downloadId != null) {
                try {
                    result = Integer.parseInt(downloadId);
                } catch (NumberFormatException ignored) {}
            }
        }
        return result;
    }

    /**
     * Moves the tag to the end of tabOrder without duplicating it; for example, [a, b, c] with a
     * becomes [b, c, a]. Null, reserved frame tags and closed tags are ignored.
     */
    public void touchTab(String tab) {
        if (tab != null && !reservedTagMatcher.reset(tab).matches() && !closedTags.contains(tab)) {
            tabOrder.remove(tab);
            tabOrder.add(tab);
        }
    }

    /**
     * Returns the data url of an ACTION_VIEW intent only when it is an http/ftp url or a downloads
     * link; anything else, including a null intent, gives null.
     */
    public String getViewIntentUrl(Intent intent) {
        String externalUrl = null;
        String action = intent == null ? null : intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri url = intent.getData();
            if (url != null && (isHttpUrl((externalUrl = url.toString())) || parseDownloadId(externalUrl) != null)) {
                return externalUrl;
            }
        }
        return null;
    }

    public boolean isMhtFile(String mhtUrl) {
        return mhtUrl != null && mhtFileMatcher.reset(mhtUrl).find();
    }

    /**
     * Synchronized on the controller; the check is case-sensitive, unlike isWebUrl.
     */
    public synchronized boolean isHttpUrl(String httpUrl) {
        return httpUrl != null && (httpUrlMatcher.reset(httpUrl).matches());
    }

    public boolean isWebUrl(String url) {
        return url != null && (networkUrlMatcher.reset(url).matches());
    }

}
