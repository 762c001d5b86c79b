/*
 * Builds the browser's settings screen as a RecyclerView over a list of Bundles, each either a
 * section head or a setting row that carries a key, a title, a body and an optional hint number or
 * tick state. onViewCreated queues the list contents on a posted Runnable. Tapping a row either
 * flips a stored preference at once or opens a dialog whose callback onCreate registered on the
 * browser activity under the same string key. Each change writes to the shared ConfigDatabase,
 * rebuilds that one row with its factory method and swaps it in through updateItem. Download and
 * landscape changes also call sendSettingsAction, and a custom download folder comes back through
 * the locationPicker launcher.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;

import app.bookmarks.ConfigDatabase;
import app.bookmarks.PermissionDatabase;
import app.browser.BrowserActivity;
import app.dialog.ChoiceDialog;
import app.dialog.ColorPickerDialog;
import app.dialog.FeedbackDialog;
import app.dialog.PromptDialog;
import app.dialog.SliderDialog;
import app.menu.ProfilesPopup;
import app.theme.DeviceIds;
import app.theme.DownloadHelper;
import app.theme.ThemeHelper;
import app.theme.UiUtils;
import app.theme.WebViewDataMigrator;

import java.io.File;
import java.util.ArrayList;

/**
 * Its lifecycle methods split the work: onCreate registers the dialog callbacks, onViewCreated
 * sets prefs and the adapter and fills the list, and onShown redraws the rows. getBrowser supplies
 * the activity that owns the preferences, the callback maps, the dialogs' fragment manager and the
 * service.
 */
public class SettingsFragment extends BaseFragment {
  
  /**
   * Set in onViewCreated from the browser activity. Every row factory and dialog callback below
   * reads it. Values are strings, for example "1" or "0" for ticks and decimal counts such as "4"
   * for the sliders.
   */
  public ConfigDatabase prefs;
  
  // This will hold all the references for items
  public final ArrayList<Bundle> items = new ArrayList<>();
  
  /**
   * Created in onViewCreated. updateItem and onShown both call notify methods on it, so they rely
   * on the view having been created first.
   */
  public SettingsAdapter adapter;
  /**
   * Receives the drawable that arrives through onIconLoaded.
   */
  public ImageView profileIcon;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return ThemeHelper.inflateWithInflater(getBrowser(),
      inflater, R.layout.fragment_settings, container, false);
  }
  
  @Override
  public void onHidden(boolean paused) {}
  
  /**
   * Rebinds every row, so each visible holder is drawn again from its current Bundle. The Bundles
   * themselves are not rebuilt here; only updateItem replaces them.
   */
  @Override
  public void onShown(boolean resumed) {
    super.onShown(resumed);
    adapter.notifyDataSetChanged();
  }
  
  /**
   * Shows the loaded icon in the profile button; profileIcon is assigned in onViewCreated.
   */
  @Override
  public void onIconLoaded(Drawable d) {
    profileIcon.setImageDrawable(d);
  }
  
  @Override
  public void onAttach(Context c) {
    super.onAttach(c);
  }
  
  /**
   * Wires the back and profile buttons, hides the profile switcher where WebView data-directory
   * suffixes are unsupported, attaches the adapter, and then queues the list contents for the next
   * pass of the main loop.
   */
  @Override
  public void onViewCreated(View v, Bundle s) {
    
    /* setting up controls */
    prefs = getBrowser().prefs;
    profileIcon = v.findViewById(R.id.profile_icon);
    
    v.findViewById(R.id.tool_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Just forward the same method to browser activity
        getBrowser().onBackPressed();
      }
    });
    
    v.findViewById(R.id.profile).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p1) {
        new ProfilesPopup(getBrowser(), p1, false);
      }
    });
    
    if (!WebViewDataMigrator.supportsDataDirectorySuffix())
      v.findViewById(R.id.profile).setVisibility(View.GONE);
    
    final RecyclerView dataList = v.findViewById(R.id.settings_list);
    dataList.setLayoutManager(new LinearLayoutManager(getBrowser().getApplicationContext()));
    
    adapter = new SettingsAdapter();
    dataList.setAdapter(adapter);
    
    // Fill the list on the next pass of the main loop
    new Handler().post(new Runnable() {
        @Override
        public void run() {
          
          // Section for all additional/basic settings
          items.add(head("Basic Settings"));
          // Special profiles get no Theme, Clear data or Hide name rows. updateItem later finds no
          // matching key for those rows and changes nothing, so their callbacks stay harmless
          // there.
          if (!getBrowser().isSpecialProfile())
            items.add(themeItem(SettingsFragment.this));
          // The Night Mode row exists only on Android 10 (Q) and later. On older releases, the
          // updateItem calls made for it after a theme change find no row and have no effect.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            items.add(darkPageItem(SettingsFragment.this));
          items.add(homePageItem(SettingsFragment.this));
          items.add(searchEngineItem(SettingsFragment.this));
          if (!getBrowser().isSpecialProfile())
            items.add(item("clear-data",
              "Clear data",
              "Click here to clear browser data", null));
          
          // Section for all download related settings
          items.add(head("Download Settings"));
          items.add(downloadLocationItem(SettingsFragment.this));
          items.add(parallelItem(SettingsFragment.this));
          items.add(threadsItem(SettingsFragment.this));
          items.add(wifiOnlyItem(SettingsFragment.this));
          if (!getBrowser().isSpecialProfile())
            items.add(hideNameItem(SettingsFragment.this));
          
          // Section to control UI
          items.add(head("UI Settings"));
          items.add(landscapeItem(SettingsFragment.this));
          
          // Section for all other settings
          items.add(head("Others"));
          // The default-browser row is added only on Android 7 (N) and later; its click handler
          // asks the activity's defaultBrowserHelper.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            items.add(item("default-browser",
              "Set as Default Browser",
              "Set NEON Browser as default browser", null));
          items.add(item("send-feedback",
              "Send Feedback",
              "Send your valuable feedback & suggestions", null));
          // The install ID is read once, when the list is built, and shown as the row body.
          // Tapping the row reads it again before copying it.
          items.add(item("install-id",
              "Install ID",
              DeviceIds.getInstallId(SettingsFragment.this.getBrowser()), null));
          
          // Everything is done here, lets update the adapter
          adapter.notifyDataSetChanged();
        }
      });
  }
  
  /**
   * Registers every dialog callback on the browser activity's maps before the superclass call.
   * Each callback is stored under the string key that the matching click handler later passes to
   * its dialog. The callbacks capture this fragment and act on its prefs and items at the moment a
   * dialog reports back.
   */
  @Override
  public void onCreate(Bundle state) {
    
    getBrowser().promptCallbacks.put("home-page", new PromptDialog.PromptCallback() {
        @Override
        public void onTextChanged() {
          String url = dialog.input.getText().toString();
          // Empty input is not flagged as an error while typing, but onConfirm still checks the
          // trimmed text with isHttpUrl.
          boolean typeOkay = url.equals("") || getBrowser().tabController.isHttpUrl(url);
          
          // Only the input background changes while typing. Confirming is never blocked here;
          // onConfirm makes the final decision.
          dialog.input.setBackgroundResource(typeOkay ?
            R.drawable.bg_dialog_prompt_input :
            R.drawable.bg_dialog_prompt_input_error);
        }
        
        @Override
        public void onReady() {
          // A stored value that is not an http URL, such as the literal "default" or a missing
          // entry, starts the prompt with an empty field instead of showing that word.
          String home = prefs.get("home-page");
          if (home == null) home = "";
          if (!getBrowser().tabController.isHttpUrl(home)) home = "";
          dialog.input.setText(home);
          dialog.applyText(R.id.head, getString(R.string.homepage_custom_prompt_head));
          dialog.applyText(R.id.body, getString(R.string.homepage_custom_prompt_body));
          dialog.applyText(R.id.drop, getString(R.string.homepage_custom_prompt_drop));
          dialog.applyText(R.id.done, getString(R.string.homepage_custom_prompt_done));
        }
        
        @Override
        public void onResumed() {
          dialog.focusInput();
        }
        
        @Override
        public void onConfirm(String result, boolean confirmed) {
          // A cancelled prompt leaves the stored home page untouched.
          if (!confirmed) return;
          
          result = result.trim();
          
          if (getBrowser().tabController.isHttpUrl(result)) {
            prefs.put("home-page", result);
            getBrowser().settings.showToastResource(R.string.homepage_as_custom);
            updateItem(SettingsFragment.this, homePageItem(SettingsFragment.this));
          } else {
            getBrowser().settings.showToastResource(R.string.homepage_url_invalid);
          }
        }
      });
    
    getBrowser().colorListeners.put("theme", new ColorPickerDialog.ColorCallback() {
        @Override
        public void onColorPicked(Integer result) {
          UiUtils settings = getBrowser().settings;
          // A dismissed picker reports the colour it opened with: nothing changed, nothing to do.
          if (java.util.Objects.equals(result, settings.getThemePreference())) return;
          // String.valueOf on a null Integer would give "null", but that string is written only in
          // the non-null branch below.
          String value = String.valueOf(result);
          BrowserActivity activity = settings.activity;
          // No color means the system theme, so the stored one is dropped
          boolean success = result == null ? activity.prefs.remove("theme") :
            activity.prefs.put("theme", value);
          // Any successful theme change also clears the night-mode choice, so its row falls back
          // to the "X" label. Both refreshes do nothing where the row was never added.
          if (success) {
            getBrowser().themeManager.applyColor(result, true);
            updateItem(SettingsFragment.this, themeItem(SettingsFragment.this));
            prefs.remove("dark-page");
            updateItem(SettingsFragment.this, darkPageItem(SettingsFragment.this));
          }
        }
      });
    
    // Choosing Default stores the literal "default", which homePageItem shows as "Default" because
    // it is not an http URL. Choosing Custom stores nothing yet and opens the prompt registered
    // above under the same key.
    getBrowser().choiceListeners.put("home-page", new ChoiceDialog.ChoiceListener() {
        @Override
        public void onConfirmed(boolean confirmed) {
          if (!confirmed) return;
          
          // Only the first selected entry decides the outcome.
          switch (owner.getSelectedItems().get(0)) {
            case "default":
              prefs.put("home-page", "default");
              getBrowser().settings.showToastResource(R.string.homepage_as_default);
              updateItem(SettingsFragment.this, homePageItem(SettingsFragment.this));
              break;
            case "custom":
              PromptDialog.newInstance(false, "home-page")
                      .show(getBrowser().getSupportFragmentManager(), null);
              break;
          }
        }
        
        @Override
        public void onViewReady() {
          // A missing or non-URL value counts as the default. isCustom and its negation are passed
          // to the two choices, so exactly one of them starts selected.
          String current = prefs.get("home-page");
          if (current == null) current = "default";
          boolean isCustom = getBrowser().tabController.isHttpUrl(current);
          
          owner.setText(R.id.head, "Home Page");
          owner.setText(R.id.drop, "Cancel");
          owner.setText(R.id.done, "Update");
          owner.addChoice("default", "Default", "Use default home page", !isCustom);
          owner.addChoice("custom", "Custom", "Use any website address", isCustom);
        }
      });
    
    getBrowser().choiceListeners.put("search-engine", new ChoiceDialog.ChoiceListener() {
        @Override
        public void onConfirmed(boolean confirmed) {
          if (!confirmed) return;
          
          // The choice key itself is stored, for example "DuckDuckGo", and searchEngineItem later
          // shows it verbatim as the row body.
          prefs.put("search-engine", owner.getSelectedItems().get(0));
          getBrowser().settings.showToastResource(R.string.search_engine_updated);
          updateItem(SettingsFragment.this, searchEngineItem(SettingsFragment.this));
        }
        
        @Override
        public void onViewReady() {
          String engine = prefs.get("search-engine");
          // Google is the fallback both here and in searchEngineItem, so when nothing is stored
          // the pre-selected choice matches the row body.
          if (engine == null) engine = "Google";
          
          owner.setTextById(R.id.head, R.string.search_engine_head);
          owner.setTextById(R.id.drop, R.string.search_engine_drop);
          owner.setTextById(R.id.done, R.string.search_engine_done);
          
          owner.addChoice("Google", "Google", "google.com", engine.equals("Google"));
          owner.addChoice("Bing", "Bing", "bing.com", engine.equals("Bing"));
          owner.addChoice("Yahoo", "Yahoo", "yahoo.com", engine.equals("Yahoo"));
          owner.addChoice("Yandex", "Yandex", "yandex.com", engine.equals("Yandex"));
          owner.addChoice("Baidu", "Baidu", "baidu.com", engine.equals("Baidu"));
          owner.addChoice("DuckDuckGo", "DuckDuckGo", "duckduckgo.com", engine.equals("DuckDuckGo"));
          owner.addChoice("Ecosia", "Ecosia", "ecosia.org", engine.equals("Ecosia"));
        }
      });
    
    getBrowser().choiceListeners.put("clear-data", new ChoiceDialog.ChoiceListener() {
        @Override
        public void onConfirmed(boolean confirmed) {
          if (!confirmed) return;
          
          // Every ticked category is handled in turn. The success toast appears once afterwards,
          // even when no category was ticked.
          for (String item : owner.getSelectedItems()) {
            switch (item) {
              case "history":
                // The hits table and the history table are both emptied, and then each helper is
                // closed. A SQLiteOpenHelper opens its database again on the next
                // getWritableDatabase or getReadableDatabase call.
                SQLiteOpenHelper hits = getBrowser().hitStats;
                hits.getWritableDatabase().delete("hits", null, null);
                hits.close();
                SQLiteOpenHelper history = getBrowser().browsingHistory;
                history.getWritableDatabase().delete("history", null, null);
                history.close();
                break;
              case "cache":
                // The icon cache directory is deleted. A throwaway WebView is created only to call
                // clearCache(true); WebView's resource cache is per application, so this clears it
                // for every WebView, disk files included.
                DownloadHelper.deleteRecursively(getBrowser().iconCache.directory);
                WebView w = new WebView(getContext());
                w.clearCache(true);
                break;
              case "cookies":
                CookieManager m = CookieManager.getInstance();
                // Session and persistent cookies are both removed with no completion callback,
                // flush pushes the change to storage, and WebStorage then drops web storage data
                // such as localStorage.
                m.removeSessionCookies(null);
                m.removeAllCookies(null);
                m.flush();
                WebStorage.getInstance().deleteAllData();
                break;
              case "permissions":
                PermissionDatabase perms = getBrowser().permissionsDb;
                // The in-memory permission cache is cleared together with the perms table, so
                // later lookups cannot return cached entries that the table no longer holds.
                perms.permissionCache.clear();
                perms.getWritableDatabase().delete("perms", null, null);
                perms.close();
                break;
            }
          }
          
          getBrowser().settings.showToastResource(R.string.clear_data_okay);
        }
        
        @Override
        public void onViewReady() {
          owner.setTextById(R.id.head, R.string.clear_data_head);
          owner.setTextById(R.id.drop, R.string.clear_data_drop);
          owner.setTextById(R.id.done, R.string.clear_data_done);
          
          // Each category starts unticked, so the user must tick what to clear.
          owner.addChoice("cookies", getString(R.string.clear_data_cookies_head),
            getString(R.string.clear_data_cookies_body), false);
          owner.addChoice("permissions", getString(R.string.clear_data_perms_head),
            getString(R.string.clear_data_perms_body), false);
          owner.addChoice("history", getString(R.string.clear_data_history_head),
            getString(R.string.clear_data_history_body), false);
          owner.addChoice("cache", getString(R.string.clear_data_cache_head),
            getString(R.string.clear_data_cache_body), false);
        }
      });
    
    getBrowser().choiceListeners.put("download.location", new ChoiceDialog.ChoiceListener() {
        @Override
        public void onConfirmed(boolean confirmed) {
          if (!confirmed) return;
          
          switch (owner.getSelectedItems().get(0)) {
            case "default":
              // Default stores the literal "default", which resolveDownloadLocation turns back
              // into a location whenever the row is rebuilt.
              prefs.put("download.location", "default");
              getBrowser().settings.showToastResource(R.string.download_location_updated);
              SettingsFragment.updateItem(SettingsFragment.this,
                  downloadLocationItem(SettingsFragment.this));
              SettingsFragment.sendSettingsAction(SettingsFragment.this);
              break;
            case "custom":
              // Custom opens the system folder picker with read, write, persistable and prefix
              // grants. The result arrives in locationPicker, which stores the folder only if it
              // passes its checks.
              Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
              intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
              intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
              intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
              locationPicker.launch(intent, null);
              break;
          }
        }
        
        @Override
        public void onViewReady() {
          String location = prefs.get("download.location");
          // The resolved type decides the pre-selection: a File result selects Default, and
          // anything else selects Custom.
          Object current = DownloadHelper.resolveDownloadLocation(getBrowser().getApplicationContext(),
              location == null ? "default" : location);
          
          owner.setTextById(R.id.head, R.string.download_location_head);
          owner.setTextById(R.id.drop, R.string.download_location_drop);
          owner.setTextById(R.id.done, R.string.download_location_done);
          
          // The Default choice shows the public Downloads directory path as its description.
          owner.addChoice("default", "Default", Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            .getAbsolutePath(), current instanceof File);
          
          owner.addChoice("custom", "Custom",
            getString(R.string.download_location_custom),
            !(current instanceof File));
        }
      });
    
    getBrowser().sliderCallbacks.put("download.parallel", new SliderDialog.SliderCallback() {
        @Override
        public void onConfirmed(boolean confirmed, int result, boolean isTemp) {
          if (!confirmed) return;
          
          // A value outside 1 to 8 is dropped with no toast. A value in range, for example 4, is
          // stored as "4", the row is rebuilt and the service is started with the settings action.
          if (result >= 1 && result <= 8) {
            prefs.put("download.parallel", String.valueOf(result));
            getBrowser().settings.showToastResource(R.string.download_parallel_updated);
            updateItem(SettingsFragment.this, parallelItem(SettingsFragment.this));
            sendSettingsAction(SettingsFragment.this);
          }
        }
        
        @Override
        public void onViewReady() {
          dialog.setTextById(R.id.head, R.string.download_parallel_head);
          dialog.setTextById(R.id.body, R.string.download_parallel_body);
          dialog.setTextById(R.id.drop, R.string.download_parallel_drop);
          dialog.setTextById(R.id.done, R.string.download_parallel_done);
        }
        
        // The slider label is the plain number, with no unit.
        @Override
        public String valueToString(int result) {
          return String.valueOf(result);
        }
      });
    
    getBrowser().sliderCallbacks.put("download.threads", new SliderDialog.SliderCallback() {
        @Override
        public void onConfirmed(boolean confirmed, int result, boolean isTemp) {
          if (!confirmed) return;
          
          // Same bounds and steps as the parallel-downloads callback, applied to the per-download
          // thread count.
          if (result >= 1 && result <= 8) {
            prefs.put("download.threads", String.valueOf(result));
            getBrowser().settings.showToastResource(R.string.download_threads_updated);
            updateItem(SettingsFragment.this, threadsItem(SettingsFragment.this));
            sendSettingsAction(SettingsFragment.this);
          }
        }
        
        @Override
        public void onViewReady() {
          dialog.setTextById(R.id.head, R.string.download_threads_head);
          dialog.setTextById(R.id.body, R.string.download_threads_body);
          dialog.setTextById(R.id.drop, R.string.download_threads_drop);
          dialog.setTextById(R.id.done, R.string.download_threads_done);
        }
        
        @Override
        public String valueToString(int result) {
          return String.valueOf(result);
        }
      });
    
    super.onCreate(state);
  }
  
  /**
   * Replaces the first row whose item key matches newValue's key and notifies only that position.
   * If no row matches, nothing changes and nothing is added. The fallbacks differ ("ABC" and
   * "XYZ"), so a keyless newValue never matches a keyless row.
   */
  public static void updateItem(SettingsFragment owner, Bundle newValue) {
    // Update an item to newValue with same key
    String key = newValue.getString("item", "ABC");
    
    for (int i = 0; i < owner.items.size(); i++) {
      String k = owner.items.get(i).getString("item", "XYZ");
      // String.matches is used, so newValue's key is applied as a regular expression that must
      // match the whole stored key.
      if (!k.matches(key)) continue;
      
      // We will replace the old item with newValue
      owner.items.set(i, newValue);
      owner.adapter.notifyItemChanged(i);
      return;
    }
  }
  
  /**
   * Starts the browser's service with a Bundle whose "action" is 5. It is called after every
   * change to the download settings and to landscape mode.
   */
  public static void sendSettingsAction(SettingsFragment owner) {
    UiUtils settings = owner.getBrowser().settings;
    Class<?> serviceClass = owner.getBrowser().getServiceClass();
    Bundle action = new Bundle();
    action.putInt("action", 5);
    settings.startServiceWith(serviceClass, action);
  }
  
  // Following methods returns new items
  
  public static Bundle themeItem(SettingsFragment owner) {
    // The body is the system-theme label when no color is stored, and the dark or light label when
    // the stored color equals that resource. Otherwise it is the RGB hex: 0xFF336699 gives
    // "#336699", because the mask drops the alpha byte.
    String value = owner.getString(R.string.color_system);
    Integer color = owner.getBrowser().settings.getThemePreference();
    
    // The == comparisons below unbox color, which is why they sit inside this null check.
    if (color != null) {
    if (owner.getBrowser().themeManager.getColorRes(R.color.dark) == color)
      value = owner.getString(R.string.color_dark);
    else if (owner.getBrowser().themeManager.getColorRes(R.color.light) == color)
      value = owner.getString(R.string.color_light);
    else
      value = String.format("#%06X", 0xFFFFFF & color);
    }
    return item("theme", "Theme", value, null);
  }
  
  /**
   * Stored states are "X", "T" and "F". A missing value, or any other string, shows the "X" label.
   * The row's click handler cycles X to T, T to F and F back to X.
   */
  public static Bundle darkPageItem(SettingsFragment owner) {
    String value = owner.prefs.get("dark-page");
    if (value == null) value = "X";
    
    int stringId = R.string.dark_page_x;
    if (value.equals("F"))
      stringId = R.string.dark_page_f;
    else if (value.equals("T"))
      stringId = R.string.dark_page_t;
      
    return item("dark-page",
      "Night Mode", owner.getString(stringId), null);
  }
  
  /**
   * Any stored value that is not an http URL shows as "Default"; this includes "default" and the
   * missing case.
   */
  public static Bundle homePageItem(SettingsFragment owner) {
    String value = owner.prefs.get("home-page");
    if (value == null) value = "default";
    
    String body;
    
    if (owner.getBrowser().tabController.isHttpUrl(value))
      body = value;
    else
      body = "Default";
    
    return item("home-page", "Home Page", body, null);
  }
  
  public static Bundle searchEngineItem(SettingsFragment owner) {
    String value = owner.prefs.get("search-engine");
    if (value == null) value = "Google";
    
    return item("search-engine", "Search Engine", value, null);
  }
  
  /**
   * A missing preference resolves as "default". A DocumentFile result is shown by its storage
   * document ID; any other result is cast to File and shown by its absolute path.
   */
  public static Bundle downloadLocationItem(SettingsFragment owner) {
    String result = owner.prefs.get("download.location");
    Object location = DownloadHelper.resolveDownloadLocation(owner.getBrowser().getApplicationContext(),
        result == null ? "default" : result);
    String value = location instanceof DocumentFile ?
        DocumentsContract.getDocumentId(((DocumentFile) location).getUri()) :
        ((File) location).getAbsolutePath();
    
    return item("download.location", "Download location", value, null);
  }
  
  /**
   * A missing value means 2, and a zero or negative stored count also falls back to 2. The count
   * goes into the hint field, and the body keeps the fixed description.
   */
  public static Bundle parallelItem(SettingsFragment owner) {
    String result = owner.prefs.get("download.parallel");
    int parallelMax = Integer.parseInt(result == null ? "2" : result);
    if (parallelMax <= 0) parallelMax = 2;
    
    return hintItem("download.parallel",
      "Max parallel downloads", "Select maximum files can download at sam time", parallelMax);
  }

  /**
   * Uses the same fallbacks as parallelItem: missing, zero or negative becomes 2.
   */
  public static Bundle threadsItem(SettingsFragment owner) {
    String result = owner.prefs.get("download.threads");
    int threadsMax = Integer.parseInt(result == null ? "2" : result);
    if (threadsMax <= 0) threadsMax = 2;
    
    return hintItem("download.threads",
      "Max threads per download", "Select max threads to use per download to speed up process", threadsMax);
  }
  
  /**
   * Ticks are stored as "1" or "0". A missing value means unticked here, while landscape defaults
   * to ticked.
   */
  public static Bundle wifiOnlyItem(SettingsFragment owner) {
    String result = owner.prefs.get("download.wifi-only");
    if (result == null) result = "0";
    
    boolean isTicked = result.equals("1");
    
    return tickItem("download.wifi-only",
      "Download over WiFi only", "Download files with WiFi connection only", isTicked);
  }

  /**
   * Same "1" or "0" rule as wifiOnlyItem, with unticked as the default.
   */
  public static Bundle hideNameItem(SettingsFragment owner) {
    String result = owner.prefs.get("download.hide-name");
    if (result == null) result = "0";
    
    boolean isTicked = result.equals("1");
    
    return tickItem("download.hide-name", "Hide name on notification panel",
      "Hide downloading file name on notifications", isTicked);
  }
  
  /**
   * Landscape defaults to "1", so it shows ticked until the user turns it off.
   */
  public static Bundle landscapeItem(SettingsFragment owner) {
    String result = owner.prefs.get("force-landscape");
    if (result == null) result = "1";
    
    boolean isTicked = result.equals("1");
    
    return tickItem("force-landscape", "Landscape on Full screen",
      "Set landscape mode on full screen view", isTicked);
  }
  
  /**
   * Builds a row in "hint" mode. onBindViewHolder shows its int in the hint TextView and reveals
   * the more area.
   */
  static Bundle hintItem(String key, String t, String b, int hint) {
    Bundle bundle = new Bundle();
    bundle.putString("type", "item");
    bundle.putString("item", key);
    bundle.putString("head", t);
    bundle.putString("body", b);
    bundle.putString("mode", "hint");
    bundle.putInt("hint", hint);
    return bundle;
  }
  
  /**
   * Builds a row in "tick" mode. onBindViewHolder reveals the more area and sets the checkbox from
   * the boolean.
   */
  static Bundle tickItem(String key, String t, String b, boolean tick) {
    Bundle bundle = new Bundle();
    bundle.putString("type", "item");
    bundle.putString("item", key);
    bundle.putString("head", t);
    bundle.putString("body", b);
    bundle.putString("mode", "tick");
    bundle.putBoolean("tick", tick);
    
    return bundle;
  }
  
  /**
   * Builds a plain row with no mode, so only the title and body are drawn.
   */
  static Bundle item(String key, String t, String b, Bundle extra) {
    Bundle bundle = new Bundle();
    bundle.putString("type", "item");
    bundle.putString("item", key);
    bundle.putString("head", t);
    bundle.putString("body", b);
    // Extra entries are merged last, so they can override type, item, head or body.
    if (extra != null) bundle.putAll(extra);
    return bundle;
  }
  
  /**
   * Builds a section header. Only type and head are set, so getItemViewType maps it to 0, and it
   * never gets the row click handler.
   */
  static Bundle head(String text) {
    Bundle bundle = new Bundle();
    bundle.putString("type", "head");
    bundle.putString("head", text);
    return bundle;
  }
  
  /**
   * Reads the fragment's items list directly. Any change to items needs a matching notify call
   * before the rows are redrawn.
   */
  public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    @Override
    public int getItemCount() {
      return items.size();
    }
    
    /**
     * View type: 0 for a head, 1 for an item, and -1 for anything else, which onCreateViewHolder
     * turns into an empty row.
     */
    @Override
    public int getItemViewType(int pos) {
      // A Bundle with no type gets "none" and falls to the empty row.
      String type = items.get(pos).getString("type", "none");
      switch (type) {
        case "head": return 0;
        case "item": return 1;
        default: return -1;
      }
    }
    
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder h, final int pos) {
      
      if (h instanceof ItemHolder) {
        
        final ItemHolder holder = (ItemHolder) h;
        final Bundle bundle = items.get(pos);
        
        // Every optional part is hidden first because holders are recycled. Without this reset, a
        // holder that last showed a tick row would keep its checkbox on a plain row.
        holder.body.setVisibility(View.GONE);
        holder.more.setVisibility(View.GONE);
        holder.hint.setVisibility(View.GONE);
        holder.tick.setVisibility(View.GONE);
        holder.title.setText(bundle.getString("head"));
        
        // A null body keeps the body hidden, but an empty string still shows it.
        if (bundle.getString("body") != null) {
          holder.body.setVisibility(View.VISIBLE);
          holder.body.setText(bundle.getString("body"));
        }
        
        // Rows with no mode, such as Theme or Clear data, fall through both cases and show only
        // the title and the body.
        final String mode = bundle.getString("mode", "none");
        switch (mode) {
          case "hint":
            holder.more.setVisibility(View.VISIBLE);
            holder.hint.setVisibility(View.VISIBLE);
            // The int is converted with String.valueOf, because setText(int) would treat it as a
            // resource id.
            holder.hint.setText(String.valueOf(bundle.getInt("hint")));
            break;
          case "tick":
            holder.more.setVisibility(View.VISIBLE);
            holder.tick.setVisibility(View.VISIBLE);
            // The checkbox only mirrors the stored value. Toggling happens in the row click
            // handler, which stores the new value and rebuilds the row.
            holder.tick.setChecked(bundle.getBoolean("tick"));
            break;
        }
      } else if (h instanceof HeadHolder) {
        final HeadHolder holder = (HeadHolder) h;
        holder.headText.setText(items.get(pos).getString("head"));
      }
    }
    
    /**
     * Type 0 gives a HeadHolder, type 1 gives an ItemHolder, and any other type gives an
     * EmptyHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int type) {
      
      switch (type) {
        case 0: return new HeadHolder(p);
        case 1: return new ItemHolder(p);
        default: return new EmptyHolder(p);
      }
    }
  }
  
  /**
   * Inflates the section-head layout through ThemeHelper with the browser activity and keeps its
   * head TextView.
   */
  public class HeadHolder extends RecyclerView.ViewHolder {
    
    public TextView headText;
    
    public HeadHolder(ViewGroup p) {
      super(ThemeHelper.inflate(getBrowser(),
        R.layout.element_settings_head, p, false));
      View v = this.itemView;
      headText = v.findViewById(R.id.head);
    }
  }
  
  /**
   * Inflates the setting-row layout and sets up a single click handler that dispatches on the
   * row's item key.
   */
  public class ItemHolder extends RecyclerView.ViewHolder {
    
    public TextView title; // Main heading
    public TextView body; // Descriptive body
    public View more; // Show modifiable parts
    public TextView hint; // Hint for mod part
    public CheckBox tick; // Mod part as check box
    
    public ItemHolder(ViewGroup p) {
      super(ThemeHelper.inflate(getBrowser(),
        R.layout.element_settings_item, p, false));
      View v = this.itemView;
      
      // Children of the row are clipped to the outline of its background.
      v.setClipToOutline(true);
      
      v.findViewById(R.id.main);
      this.title = v.findViewById(R.id.head);
      this.body = v.findViewById(R.id.body);
      this.more = v.findViewById(R.id.more);
      this.hint = v.findViewById(R.id.hint);
      this.tick = v.findViewById(R.id.tick);
      
      // One listener per holder looks up the current row by adapter position at click time, so a
      // recycled holder acts on whatever row it shows now.
      v.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // A row without an item key becomes "none" and matches no case.
          String key = items.get(getAdapterPosition()).getString("item", "none");
          switch (key) {
            case "dark-page":
              // A missing value counts as X, so the first tap stores T. Then T becomes F, and F
              // returns to X.
              String value = prefs.get("dark-page");
              if (value == null) value = "X";
              
              if (value.equals("F"))
                prefs.put("dark-page", "X");
              else if (value.equals("T"))
                prefs.put("dark-page", "F");
              else
                prefs.put("dark-page", "T");
              
              updateItem(SettingsFragment.this, darkPageItem(SettingsFragment.this));
              break;
            case "theme":
              final Integer currentTheme = // Present custom theme for highlight
                  getBrowser().settings.getThemePreference();
              
              // Construct new instance of color picker dialog for manual controls
              Bundle bundle = new Bundle();
              // The color-picker dialog is built by hand, not through a newInstance helper like
              // the other dialogs, so its options are set through the arguments Bundle.
              ColorPickerDialog colorPicker = new ColorPickerDialog();
              // Without a stored color no hint is set, so the picker has no current color to
              // highlight. "bind" set to "theme" links it to the colorListeners entry.
              if (currentTheme != null)
                bundle.putInt("hint", currentTheme);
              // The "lazy" flag is passed through to the picker together with the bind key.
              bundle.putBoolean("lazy", true);
              bundle.putString("bind", "theme");
              colorPicker.setArguments(bundle);
              colorPicker.show(getBrowser().getSupportFragmentManager(), null);
              break;
            case "search-engine":
              ChoiceDialog.newInstance(false, true, "search-engine")
                .show(getBrowser().getSupportFragmentManager(), null);
              break;
            case "clear-data":
              ChoiceDialog.newInstance(true, true, "clear-data")
                .show(getBrowser().getSupportFragmentManager(), null);
              break;
            case "default-browser":
              // If the browser is already the default, only a toast is shown. Otherwise a false
              // return from the role request shows a generic error, and a success shows nothing
              // here.
              if (getBrowser().defaultBrowserHelper.isDefaultBrowser()) {
                getBrowser().settings.showToastResource(R.string.already_default_browser);
              } else if (!getBrowser().defaultBrowserHelper.requestDefaultBrowserRole()) {
                getBrowser().settings.showToastResource(R.string.something_went_wrong);
              }
              break;
            case "home-page":
              ChoiceDialog.newInstance(false, true, "home-page")
                .show(getBrowser().getSupportFragmentManager(), null);
              break;
            case "send-feedback":
              FeedbackDialog.newInstance(false)
                .show(getBrowser().getSupportFragmentManager(), null);
              break;
            case "download.threads":
              // The current value, with the same fallbacks as threadsItem, becomes the slider's
              // starting value.
              String threads = prefs.get("download.threads");
              int threadsMax = Integer.parseInt(threads == null ? "2" : threads);
              if (threadsMax <= 0) threadsMax = 2;
              
              // The 8 passed here equals the upper limit that the slider callback accepts.
              SliderDialog.newInstance(threadsMax, 8, true, "download.threads")
                .show(getBrowser().getSupportFragmentManager(), null);
              break;
            case "download.parallel":
              String result = prefs.get("download.parallel");
              int parallelMax = Integer.parseInt(result == null ? "2" : result);
              if (parallelMax <= 0) parallelMax = 2;
              
              // Mirrors the threads case, with the parallelItem fallbacks and the same limit of 8.
              SliderDialog.newInstance(parallelMax, 8, true, "download.parallel")
                .show(getBrowser().getSupportFragmentManager(), null);
              break;
            case "force-landscape":
              // result was declared in the previous case. It is in scope for the whole switch
              // block and is assigned here before use.
              result = prefs.get("force-landscape");
              if (result == null) result = "1";
              
              // Toggle the values between 1 & 0
              prefs.put("force-landscape", result.equals("1") ? "0" : "1");
              updateItem(SettingsFragment.this, landscapeItem(SettingsFragment.this));
              sendSettingsAction(SettingsFragment.this);
              break;
            case "download.wifi-only":
              result = prefs.get("download.wifi-only");
              // Set default download policy JIC
              if (result == null) result = "0";
              
              // Swap the policy accordingly
              prefs.put("download.wifi-only", result.equals("1") ? "0" : "1");
              updateItem(SettingsFragment.this, wifiOnlyItem(SettingsFragment.this));
              sendSettingsAction(SettingsFragment.this);
              break;
            case "download.hide-name":
              result = prefs.get("download.hide-name");
              // Set default download policy JIC
              if (result == null) result = "0";
              
              // Swap the policy accordingly
              prefs.put("download.hide-name", result.equals("1") ? "0" : "1");
              updateItem(SettingsFragment.this, hideNameItem(SettingsFragment.this));
              sendSettingsAction(SettingsFragment.this);
              break;
            case "download.location":
              ChoiceDialog.newInstance(false, true, "download.location")
                .show(getBrowser().getSupportFragmentManager(), null);
              break;
            case "install-id":
              // The ID is copied to the clipboard under the label "Install ID", and then a toast
              // confirms the copy.
              String id = DeviceIds.getInstallId(getBrowser());
              DownloadHelper.copyToClipboard(getBrowser()
                .getApplicationContext(), "Install ID", id);
              getBrowser().settings.showToastResource(R.string.install_id_copied);
              break;
          }
        }
      });
    }
  }
  
  /**
   * Placeholder row for Bundles whose type is neither head nor item.
   */
  public class EmptyHolder extends RecyclerView.ViewHolder {
    
    public EmptyHolder(ViewGroup parent) {
      super(ThemeHelper.inflate(getBrowser(),
        R.layout.element_none, parent, false));
    }
  }
  
  // Picker for a custom download folder through the storage access framework
  public final ActivityResultLauncher<Intent> locationPicker =
      registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                                new ActivityResultCallback<ActivityResult>() {
    @Override
    public void onActivityResult(ActivityResult p1) {
      // Stays false unless a folder passes every check and is stored. It picks the toast at the
      // end, so a cancelled picker also reports failure.
      boolean continueThis = false;
      if (p1.getResultCode() == Activity.RESULT_OK) {
        Intent data = p1.getData();
        Uri treeUri = data == null ? null : data.getData();
        
        if (treeUri != null) {
          // Take a persistable permission for SAF
          try {
            // Persistable read and write grants keep access to the tree across restarts. If taking
            // them throws, the code carries on, and the capability checks below decide.
            getBrowser().getContentResolver()
              .takePersistableUriPermission(treeUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION
              );
          } catch (Exception e) {}
          
          // Wraps the returned tree URI so existence, type and access can be tested.
          DocumentFile selectedFolder = DocumentFile.fromTreeUri(
              getBrowser().getApplicationContext(), treeUri);
          
          /*
          * Check whether directory has all the reqd permisions
          * If so, Then we are safe to use folder */
          if (selectedFolder.exists() && selectedFolder.isDirectory() &&
                selectedFolder.canRead() && selectedFolder.canWrite()) {
            // A tree whose document ID is only a volume name and a colon, such as "primary:", is a
            // whole storage root. In that case downloads go to a subfolder named after the app,
            // found or created under it. Any other folder is used as chosen.
            DocumentFile root = selectedFolder;
            
            // Validate whether it's root folder or not
            if (DocumentsContract.getDocumentId(root.getUri())
                .matches("^[A-Za-z0-9\\-\\_]+\\:$")) {
              // Let's check whether the app folder already exists
              selectedFolder = selectedFolder.findFile(getString(R.string.app_name));
              
              // in case it does not exist, create one
              if (selectedFolder == null || !selectedFolder.exists()) {
                // Reached when the app folder is missing; the new directory is created under the
                // root tree's URI.
                String folderName = getString(R.string.app_name);
                // Create a new folder
                Uri parentUri =
                  root.getUri(), folderUri = null;
                
                try {
                  // The directory MIME type makes createDocument create a folder. An exception
                  // leaves folderUri null, and the choice then fails below.
                  folderUri = DocumentsContract.createDocument(getBrowser()
                    .getContentResolver(), parentUri, "vnd.android.document/directory",
                    folderName);
                } catch (Exception e) {}
                
                if (folderUri != null)
                  selectedFolder = DocumentFile.fromTreeUri(
                  getBrowser().getApplicationContext(), folderUri);
                else
                  selectedFolder = null;
              }
              
              /* If folder is still valid, All the tests are passed now */
              if (selectedFolder == null || !selectedFolder.exists() ||
                 !selectedFolder.isDirectory() || !selectedFolder.canRead() || !selectedFolder.canWrite()) {
                /* Tough luck ! */
                selectedFolder = null;
              }
            }
            
            // Update and send if we have a new good place
            if (selectedFolder != null) {
              continueThis = true;
              // The tree URI string is stored. downloadLocationItem resolves it again through
              // resolveDownloadLocation to build the row.
              prefs.put("download.location", selectedFolder.getUri().toString());
              updateItem(SettingsFragment.this, downloadLocationItem(SettingsFragment.this));
              sendSettingsAction(SettingsFragment.this);
            }
          }
        }
      }
      
      // Exactly one toast is shown for every picker result: updated when a folder was stored,
      // failed in every other case.
      getBrowser().settings.showToastResource(
        /* Time to show results now */
        (continueThis ? R.string.download_location_updated :
        R.string.download_location_failed));
    }}
  );
}
