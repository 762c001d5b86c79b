/*
 * Handles the page details reported for a tab, given as a string from which a link and a name are
 * parsed. When a link is found, it updates the tab's URL and may save the tab's session data. For
 * web URLs it also counts a hit and records a history entry for the current session. A link with a
 * translate.goog host and a _x_tr_tl parameter stores that language in settings. If parsing fails,
 * link stays null and nothing after requireNonNull happens.
 */
package app.ui;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;

import java.util.Objects;

import org.json.JSONArray;

import app.bookmarks.HistoryDatabase;
import app.bookmarks.HitDatabase;
import app.theme.SearchQueryParser;
import app.theme.UiUtils;

public class PageInfoCallback implements ValueCallback {
    /**
     * Put in the Bundle under "unix"; the hit and history rows instead use the time at which they
     * are written.
     */
    public final long unixTime;
    public final TabFragment.PageInfoListener target;
    private final TabFragment tab;

    public PageInfoCallback(TabFragment tab, long unixTime, TabFragment.PageInfoListener listener) {
        this.unixTime = unixTime;
        this.target = listener;
        this.tab = tab;
    }

    @Override
    public void onReceiveValue(Object value) {
        String pageinfo = (String)value;
        Bundle data = new Bundle();
        data.putLong("unix", unixTime);
        try {
            // The value is wrapped in brackets and read back as element 0, so it must be a JSON
            // string whose text is itself an array holding a link first and a name second.
            JSONArray list = new JSONArray("[" + pageinfo + "]");
            JSONArray page = new JSONArray(list.getString(0));
            data.putString("link", page.getString(0));
            data.putString("name", page.getString(1));
        } catch (Exception ignored) {}
        Objects.requireNonNull(target);
        String link = data.getString("link");
        String name = data.getString("name");
        // Error pages report a chrome-error:// link; use the tab's own URL instead
        if (link != null && link.startsWith("chrome-error://")) {
            link = tab.getPageUrl();
        }
        if (link != null) {
            // A missing or blank name falls back to the link, so stored rows always have a title.
            if (name == null || name.trim().length() == 0) {
                name = link;
            }
            tab.onUrlChanged(link);
            // No session copy is written for tabs marked skipSession or in the special profile,
            // whose tabs are never restored.
            if (!tab.skipSession && !tab.getBrowser().isSpecialProfile()) {
                tab.getBrowser().metaStore.save(tab.getTabId(), link, name, null, null, tab.tabState);
            }
            if (tab.getBrowser().tabController.isWebUrl(link)) {
                HitDatabase hits = tab.getBrowser().hitStats;
                SQLiteDatabase hitsDb = hits.getWritableDatabase();
                ContentValues values = new ContentValues();
                SearchQueryParser.SearchQuery result = hits.owner.searchQueryParser.parseSearchQuery(link);
                values.put("link", link);
                values.put("name", name);
                values.put("size", Integer.valueOf(1));
                values.put("unix", Long.valueOf(UiUtils.unixTime()));
                String term;
                if (result == null) {
                    values.put("site", "");
                    // Not a search: the term is the link with what schemeMatcher matches removed,
                    // then what queryMatcher matches removed.
                    term = hits.queryMatcher.reset(hits.schemeMatcher.reset(link).replaceAll("")).replaceAll("");
                } else {
                    values.put("site", result.engine);
                    term = result.query;
                }
                values.put("term", term);
                // -1 means the row was not inserted; the existing row for this link then gets one
                // more visit, a new time and the latest name.
                if (hitsDb.insertWithOnConflict("hits", null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1L) {
                    hitsDb.execSQL("UPDATE hits SET size = size + 1, unix = ?, name = ? WHERE link = ?",
                            new Object[]{Long.valueOf(UiUtils.unixTime()), name, link});
                }
                HistoryDatabase history = tab.getBrowser().browsingHistory;
                Objects.requireNonNull(history);
                SQLiteDatabase historyDb = history.getWritableDatabase();
                ContentValues entry = new ContentValues();
                entry.put("session", Long.valueOf(history.sessionId));
                entry.put("url", link);
                entry.put("title", name);
                entry.put("unix", Long.valueOf(UiUtils.unixTime()));
                // When the insert is ignored, the existing row for this session and url is updated
                // with the new title and time instead.
                if (historyDb.insertWithOnConflict("history", null, entry, SQLiteDatabase.CONFLICT_IGNORE) == -1L) {
                    historyDb.update("history", entry, "session = ? AND url = ?",
                            new String[]{entry.getAsString("session"), entry.getAsString("url")});
                }
            }
            // Remember the target language of pages opened through the translate proxy
            Uri uri = Uri.parse(link);
            String host = uri.getHost();
            if (host != null && host.endsWith(".translate.goog")) {
                String lang = uri.getQueryParameter("_x_tr_tl");
                if (lang != null) {
                    tab.getBrowser().settings.put("translate.lang", lang);
                }
            }
        }
    }
}
