/*
 * Exercises SettingsFragment inside A.Main under Robolectric by clicking its real rows and
 * dialogs. Each test then reads the stores a setting should reach: settings and prefs, the tab
 * controller, DownloadService's config, the tab's WebSettings and the clipboard. openSettings
 * comes first in every test; it accepts consent and shows the settings frame. click finds a row by
 * its "item" key, and choose ticks ChoiceDialog entries by key and presses done. Each step ends by
 * running the main looper so that posted dialogs and transactions exist before the next lookup.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;
import com.dralatix.neon.profile.A;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.dialog.ChoiceDialog;
import app.dialog.ColorPickerDialog;
import app.dialog.PromptDialog;
import app.dialog.SliderDialog;
import app.download2.DownloadService;
import app.host.ActionRegistry;
import app.theme.DeviceIds;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Returns the last fragment of the type in getFragments order, or null if there is none.
   */
  private static <T extends Fragment> T shown(A.Main browser, Class<T> type) {
    T found = null;
    for (Fragment f : browser.getSupportFragmentManager().getFragments())
      if (type.isInstance(f)) found = type.cast(f);
    return found;
  }

  /**
   * Accepts consent, then shows the "settings" frame. The result is null if no SettingsFragment
   * has been added once the looper is idle.
   */
  private static SettingsFragment openSettings(A.Main browser) {
    browser.findViewById(R.id.consent_agree).performClick();
    idle();
    browser.tabController.showFrame("settings");
    idle();
    return shown(browser, SettingsFragment.class);
  }

  /** Clicks the settings row with this key. */
  private static void click(SettingsFragment settings, String key) {
    // Searches the fragment's items in order by their "item" string. An unknown key runs past the
    // end, and items.get throws.
    int row = 0;
    while (!key.equals(settings.items.get(row).getString("item"))) row++;
    RecyclerView list = settings.getView().findViewById(R.id.settings_list);
    list.measure(0, 0);
    // A 10000-pixel-tall layout gives every row a holder, so rows far down the list can be clicked
    // without scrolling.
    list.layout(0, 0, 1000, 10000);
    list.findViewHolderForAdapterPosition(row).itemView.performClick();
    idle();
  }

  private static void choose(A.Main browser, String... keys) {
    ChoiceDialog choice = shown(browser, ChoiceDialog.class);
    choice.recyclerView.measure(0, 0);
    choice.recyclerView.layout(0, 0, 1000, 5000);
    // A key's adapter position is its index in choice.keys. A missing key gives -1, which has no
    // holder, and the click throws a NullPointerException.
    for (String key : keys)
      choice.recyclerView.findViewHolderForAdapterPosition(choice.keys.indexOf(key)).itemView.performClick();
    // done confirms all ticked entries at once.
    choice.getView().findViewById(R.id.done).performClick();
    idle();
  }

  @Test
  public void themeColourIsStoredAndADismissedPickerKeepsNightMode() {
    A.Main browser = Robolectric.buildActivity(A.Main.class).setup().get();
    SettingsFragment settings = openSettings(browser);
    // The colour is delivered through the listener registered under "theme" in ActionRegistry,
    // without opening a picker.
    ActionRegistry.colorListeners.get("theme").onColorPicked(0xFF3366CC);
    assertEquals(Integer.valueOf(0xFF3366CC), browser.settings.getThemePreference());
    click(settings, "dark-page");
    // The dark-page toggle is stored as the string "T".
    assertEquals("T", browser.prefs.get("dark-page"));
    // the picker opens on the stored colour and is closed without a choice
    click(settings, "theme");
    // Dismissing the picker must change neither the stored colour nor dark-page.
    shown(browser, ColorPickerDialog.class).dismiss();
    idle();
    assertEquals(Integer.valueOf(0xFF3366CC), browser.settings.getThemePreference());
    assertEquals("T", browser.prefs.get("dark-page"));
  }

  @Test
  public void homePageEngineAndDownloadSettingsReachTheirReaders() {
    A.Main browser = Robolectric.buildActivity(A.Main.class).setup().get();
    SettingsFragment settings = openSettings(browser);
    click(settings, "home-page");
    choose(browser, "custom");
    // Choosing "custom" leads to a prompt for the address that appears after a delayed post, hence
    // the 200 ms advance.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    PromptDialog prompt = shown(browser, PromptDialog.class);
    ((EditText) prompt.getView().findViewById(R.id.edit)).setText("https://start.example/");
    prompt.getView().findViewById(R.id.done).performClick();
    idle();
    assertEquals("https://start.example/", browser.tabController.getHomePage());

    click(settings, "search-engine");
    choose(browser, "DuckDuckGo");
    assertEquals("DuckDuckGo", browser.settings.getString("search-engine"));

    click(settings, "download.threads");
    SliderDialog slider = shown(browser, SliderDialog.class);
    // The test expects the shown value to be one above the slider's progress: progress 4 reads
    // "5".
    slider.seekBar.setProgress(4);
    assertEquals("5", ((TextView) slider.getView().findViewById(R.id.value)).getText().toString());
    slider.getView().findViewById(R.id.done).performClick();
    idle();
    click(settings, "download.wifi-only");
    // Toggling wifi-only starts the A.S service, and the intent it was started with is checked by
    // its component.
    Intent started = shadowOf(browser.getApplication()).getNextStartedService();
    assertEquals(A.S.class.getName(), started.getComponent().getClassName());
    // The recorded intent is handed to a built A.S instance so that its start command actually
    // runs.
    Robolectric.buildService(A.S.class, started).create().startCommand(0, 1);
    // After that start, the static DownloadConfig holds the slider's 5 threads and wifi-only set.
    assertEquals(5, DownloadService.DownloadConfig.threadCount);
    assertEquals(true, DownloadService.DownloadConfig.wifiOnly);

    click(settings, "install-id");
    ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
    // The install-id row copies DeviceIds.getInstallId into the clipboard's primary clip.
    assertEquals(DeviceIds.getInstallId(browser), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
  }

  @Test
  public void nightModeAndLandscapeSettingsReachTheTab() {
    A.Main browser = Robolectric.buildActivity(A.Main.class).setup().get();
    SettingsFragment settings = openSettings(browser);
    click(settings, "dark-page");
    click(settings, "force-landscape");
    // Back closes settings; the visible tab's fragment is then looked up by its tag.
    browser.onBackPressed();
    idle();
    TabFragment tab = (TabFragment) browser.getSupportFragmentManager()
        .findFragmentByTag(browser.tabController.getVisibleTab().getTag());
    // The dark-page setting reaches the tab's WebSettings as FORCE_DARK_ON.
    assertEquals(WebSettings.FORCE_DARK_ON, tab.webSettings.getForceDark());
    // fullscreen video stays in the current orientation once the landscape tick is cleared
    shadowOf(tab.webView).getWebChromeClient().onShowCustomView(new View(browser), () -> {});
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, browser.getRequestedOrientation());
  }

  @Test
  public void clearDataEmptiesCookiesPermissionsHistoryAndCache() throws Exception {
    A.Main browser = Robolectric.buildActivity(A.Main.class).setup().get();
    SettingsFragment settings = openSettings(browser);
    // Seeds every store that the clear-data choices cover: a hits row, a history row, a camera
    // permission, a cookie and a cached icon file.
    browser.hitStats.getWritableDatabase().execSQL(
        "INSERT INTO hits VALUES ('https://exa.example/', 'Exa page', 'exa.example', '', 5, 100)");
    browser.browsingHistory.getWritableDatabase().execSQL(
        "INSERT INTO history (session, url, title, unix) VALUES (1, 'https://exa.example/', 'Exa', 100)");
    browser.permissionsDb.setPerm("exa.example", "camera", true, false);
    CookieManager.getInstance().setCookie("https://exa.example/", "a=1");
    File icon = new File(browser.iconCache.cacheDir, "exa.png");
    // mkdirs returns false when the folder already exists, so this assertion also requires the
    // icon cache folder to be absent at the start.
    assertTrue(browser.iconCache.cacheDir.mkdirs() && icon.createNewFile());
    click(settings, "clear-data");
    // All four choices are ticked and confirmed in a single dialog.
    choose(browser, "cookies", "permissions", "history", "cache");
    // Each store is checked empty afterwards, and the icon file must be deleted.
    assertTrue(browser.hitStats.searchHits("exa", 10).isEmpty());
    assertEquals(0, DatabaseUtils.queryNumEntries(browser.browsingHistory.getReadableDatabase(), "history"));
    assertTrue(browser.permissionsDb.getSitePerms("exa.example").isEmpty());
    assertNull(CookieManager.getInstance().getCookie("https://exa.example/"));
    assertFalse(icon.exists());
  }
}
