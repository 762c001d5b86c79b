/*
 * Runs the browser's address and search input screen. Each edit updates the input icons and starts
 * a worker thread that merges Google's suggest results, matching bookmarks and history hits into
 * one capped list with duplicates removed. The worker hands that list back on the UI thread only
 * if the text has not changed since. Pressing Enter opens the text as a URL or searches it with
 * the engine chosen in settings. The screen also offers QR-code scanning and voice input, each
 * behind a permission request, and a dialog that hides or resets a history suggestion.
 * PersistentCookieJar lets OkHttp read and write cookies in the WebView's CookieManager.
 */
package app.ui;

import android.Manifest;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.dralatix.neon.R;

import app.host.ActionRegistry;
import app.bookmarks.BookmarkDatabase.Bookmark;
import app.bookmarks.HitDatabase.HitItem;
import app.dialog.ConfirmDialog;
import app.theme.CrashHandler;
import app.theme.CookieStoreAdapter;
import app.theme.CrashReporter;
import app.theme.DownloadHelper;
import app.theme.SearchQueryParser.SearchQuery;
import app.theme.ThemeHelper;
import app.theme.UiUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Input screen shown over a tab. The view fields below are bound in onViewCreated, and onCreate
 * runs earlier and registers the delete dialog listener. onShown refreshes the engine settings and
 * the default list each time the screen appears. Most state here is read and written on the UI
 * thread. The suggestion worker threads read query, suggestionList and suggestionItemHeight, and
 * pass their results back only through inputEdit.post.
 */
public class InputFragment extends BaseFragment {

  //Filling variables
  private final Matcher urlMatcher;
  /**
   * Both Matchers are compiled once. A Matcher carries state, so one instance must not be used by
   * two threads at once: the suggestion threads each take a new matcher from this one's pattern.
   */
  private final Matcher navigationMatcher;
  /**
   * Rows the adapter draws. Each row is a Suggestion, a HitItem or the String "reference". Worker
   * threads build their rows elsewhere and swap them in only inside a posted runnable, so the
   * adapter sees changes on the UI thread.
   */
  final ArrayList<Object> suggestions = new ArrayList<>();
  /**
   * Rebuilt in onShown from favorites and recent hits, and shown when the input is empty.
   */
  private final ArrayList<Object> defaultSuggestions = new ArrayList<>();
  /**
   * The latest trimmed input, set in afterTextChanged. Each worker keeps its own copy of it and
   * compares that copy with this field before posting, so results for older text are dropped.
   */
  private String query = "";
  /**
   * Lowercased engine name from settings, refreshed in onShown. searchWeb uses it to choose the
   * results URL.
   */
  private String searchEngine = "google";
  /**
   * Icon shown for non-URL input. onShown sets it, and an engine name it does not recognise keeps
   * the previous icon.
   */
  private int engineIconRes = R.drawable.logo_google;
  private View rootView;
  private ImageView inputIcon;
  private View emptyInputView;
  private View filledInputView;
  /**
   * Progress and mic views are package-visible so voice recognition code can switch between them.
   * Every text change resets them to the plain mic icon.
   */
  ProgressBar voiceProgress;
  ImageView voiceIcon;
  /**
   * Current recognizer. startVoiceSearch destroys the old one before replacing it.
   */
  private SpeechRecognizer speechRecognizer;
  private View scanLayout;
  private DecoratedBarcodeView scanView;
  private ImageView flashIcon;
  EditText inputEdit;
  private SuggestionAdapter suggestionAdapter;
  /**
   * Row height in pixels, computed in onCreate from 60dp. Workers divide the list height by it to
   * cap the row count.
   */
  private int suggestionItemHeight;
  private RecyclerView suggestionList;

  //HTTP CLIENT
  private final OkHttpClient httpClient;

  //Current state variables
  public String currentTitle;
  /**
   * Page open in the tab, or null. It drives the "reference" row and its share, copy and edit
   * buttons. onShown strips a trailing "#QR" from it.
   */
  public String currentUrl;
  /**
   * Tab that loadUrl and searchWeb navigate. Nothing in this class assigns it.
   */
  public String currentTabId;

  //Suggestion pending deletion
  private HitItem pendingDeleteSuggestion;

  //MISC
  private long lastScanTime = 0;
  /**
   * Mirrors the torch state through the torch listener, so the flash button knows which way to
   * switch.
   */
  private boolean flashOn;


  // PERMISSIONS CALLBACKS
  private final ActivityResultLauncher<String> voicePermissionLauncher =
          registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
            // Runs once the microphone request returns. Voice search starts only if permission was
            // granted, otherwise a toast explains the refusal.
            if (granted) {
              startVoiceSearch(this);
            } else {
              getBrowser().settings.showToastResource(R.string.no_perm_audio);
            }
          });
  /**
   * Camera permission result. Same pattern as the voice launcher, but it opens the scanner.
   */
  private final ActivityResultLauncher<String> cameraPermissionLauncher =
          registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
            if (granted) {
              // Records the scan start so onShown skips focusing the input for the next second.
              lastScanTime = System.currentTimeMillis();
              setScanning(true);
            } else {
              getBrowser().settings.showToastResource(R.string.no_perm_camera);
            }
          });

  /**
   * One client per fragment, with cookies routed through the WebView's cookie store (CookieStoreAdapter).
   */
  public InputFragment() {
    // Builds the HTTP client and compiles both regexes once, before any view exists.
    super();

    //HTTP CLIENT
    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
    clientBuilder.cookieJar(new CookieStoreAdapter());
    httpClient = new OkHttpClient(clientBuilder);

    //PRECOMPILE URL CHECK REGEX
    urlMatcher = Pattern.compile("(^[a-z]+\\:\\/\\/.+|^[a-z0-9\\-\\_\\.]+\\.[a-z]{2,}(\\/.*)?|^[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}(\\/.*)?)$", Pattern.CASE_INSENSITIVE).matcher("");

    //PRECOMPILE NAVIGATION CHECK REGEX
    navigationMatcher = Pattern.compile("^[a-z]+\\:\\/\\/[^\\/]+\\/.*$", Pattern.CASE_INSENSITIVE).matcher("");

  }

  /**
   * Resets the shared matcher on the input. Only the UI thread calls this (text watcher and key
   * listener). Null counts as not a URL.
   */
  private boolean isUrl(String input) {
    return input != null && urlMatcher.reset(input).matches();
  }

  /**
   * Wraps every case-sensitive match of the query in bold after HTML-escaping both strings, so
   * markup in titles cannot leak into the row. Example: query "cat" and text "my cat" give "my
   * <b>cat</b>". Text that only matches in another case stays plain.
   */
  private String highlightQuery(String text) {
    String encodedQuery = TextUtils.htmlEncode(query);
    return TextUtils.htmlEncode(text).replace(encodedQuery, "<b>" + encodedQuery + "</b>");
  }

  //Fetch suggestions from Google (Blocking)
  private ArrayList<Suggestion> fetchSuggestions(String query) {

    // Runs on a worker thread and blocks on the network. Any failure ends up in the catch below
    // and returns whatever has been gathered so far, which is often an empty list.
    ArrayList<Suggestion> suggestions = new ArrayList<>();
    // Takes a fresh matcher from the pattern, so worker threads never share navigationMatcher's
    // state. Input that is already a full link with a path skips the request.
    if (navigationMatcher.pattern().matcher(query).matches()) return suggestions;

    Request.Builder requestBuilder = new Request.Builder();

    try {
      HttpUrl fetchUrl = null;
      try {
        HttpUrl.Builder builder = HttpUrl.get("https://suggestqueries.google.com/complete/search").newBuilder();

        fetchUrl = builder.build();
      } catch (IllegalArgumentException ignored) {}

      // addQueryParameter percent-encodes the query, so spaces and symbols in the typed text are
      // sent as data.
      HttpUrl.Builder urlBuilder = fetchUrl.newBuilder();
      urlBuilder.addQueryParameter("client", "chrome");
      urlBuilder.addQueryParameter("q", query);

      requestBuilder.url(urlBuilder.build());
      requestBuilder.addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/86.0.4240.75 Safari/537.36");
      requestBuilder.addHeader("Accept-Language", "en-US,en;q=0.9,te;q=0.8,hi;q=0.7");
      requestBuilder.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9");

      Request request = requestBuilder.build();
      // Blocking call. The client's cookie jar attaches WebView cookies for the suggest host.
      Response response = httpClient.newCall(request).execute();

      // body.string() reads the whole body and closes it. Other responses are closed explicitly in
      // the else branch.
      ResponseBody body = response.body();
      if (response.code() == 200 && body != null) {
        JSONArray json = new JSONArray(body.string());
        if (json.length() > 0) {
          // The response array holds the suggestion strings at index 1. Entries that are not
          // strings are skipped.
          Object primaryJSON = json.get(1);
          if (primaryJSON instanceof JSONArray) {
            JSONArray suggestArray = (JSONArray) primaryJSON;
            for (int i = 0; i < suggestArray.length(); i++) {
              Object stringObj = suggestArray.get(i);
              if (stringObj instanceof String) {
                suggestions.add(new Suggestion((String) stringObj, null));
              }
            }

            // Index 4 may hold a metadata object whose "google:suggesttype" array gives a type per
            // suggestion, such as NAVIGATION or QUERY.
            if (json.length() > 4) {
              Object infoJSON = json.get(4);
              if (infoJSON instanceof JSONObject) {
                JSONObject jsolInfo = (JSONObject) infoJSON;
                if (jsolInfo.has("google:suggesttype")) {
                  Object typeJSON = jsolInfo.get("google:suggesttype");
                  if (typeJSON instanceof JSONArray) {
                    JSONArray typeArray = (JSONArray) typeJSON;
                    // Types are paired with suggestions by position, so they are applied only when
                    // both arrays have the same length.
                    if (suggestArray.length() == typeArray.length()) {
                      for (int i = 0; i < typeArray.length(); i++) {
                        Object stringObj = typeArray.get(i);
                        if (stringObj instanceof String) {
                          suggestions.get(i).type = (String) stringObj;
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      } else {
        response.close();
      }
    } catch (Exception ignored) {}

    return suggestions;
  }

  void loadUrl(String url) {
    // Hands the text to the tab as it is, with no scheme added. isUrl accepts bare hosts like
    // "example.com".
    getBrowser().tabController.navigateTab(currentTabId, url);
  }

  /**
   * The default "google" and any unknown engine name both search with Google. Names arrive
   * lowercased from onShown. If encoding fails, nothing is loaded.
   */
  void searchWeb(String query) {
    try {

      // Form-encodes the query, so "a b&c" becomes "a+b%26c". The same encoded value goes into
      // whichever engine URL the switch picks.
      String utf8Query = URLEncoder.encode(query, "UTF-8");
      String encoded_url = "https://www.google.com/search?q=" + utf8Query;

      switch (searchEngine) {
        case "bing":
          encoded_url = "https://www.bing.com/search?q=" + utf8Query;
          break;

        case "yahoo":
          encoded_url = "https://search.yahoo.com/search?p=" + utf8Query;
          break;

        case "yandex":
          encoded_url = "https://yandex.com/search/?text=" + utf8Query;
          break;

        case "baidu":
          encoded_url = "http://www.baidu.com/s?wd=" + utf8Query;
          break;

        case "duckduckgo":
          encoded_url = "https://duckduckgo.com/?q=" + utf8Query;
          break;

        case "ecosia":
          encoded_url = "https://www.ecosia.org/search?q=" + utf8Query;
          break;
      }

      getBrowser().tabController.navigateTab(currentTabId, encoded_url);

    } catch(Exception ignored) {}
  }

  //Voice Search
  private static void startVoiceSearch(InputFragment fragment) {

    // A new recognizer is created on every call, and its results go to SpeechListener. The one
    // before it is destroyed, so its service connection does not stay bound.
    if (fragment.speechRecognizer != null) fragment.speechRecognizer.destroy();
    // Built on the browser activity's context. SpeechListener receives the results and owns the
    // progress and mic view changes that follow.
    SpeechRecognizer speechRecognizer = SpeechRecognizer.createSpeechRecognizer(fragment.getBrowser());
    fragment.speechRecognizer = speechRecognizer;
    Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    // Asks for recognition in the device's default language, as free-form speech.
    speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
    speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

    speechRecognizer.setRecognitionListener(new SpeechListener(fragment));
    speechRecognizer.startListening(speechIntent);
  }

  /**
   * Opening hides the keyboard first, then waits 50 ms on a plain thread before going fullscreen
   * and resuming the camera on the UI thread. Closing reverses these steps straight away and shows
   * the keyboard again.
   */
  public final void setScanning(boolean enabled) {
    if (enabled) {

      getBrowser().settings.hideKeyboard();

      new Thread() {
        @Override public void run() {
          super.run();
          try {Thread.sleep(50);} catch(Exception ignored) {}

          getBrowser().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              getBrowser().settings.setFullscreen(true);
              scanLayout.setVisibility(View.VISIBLE);
              // Each scan session starts with the torch off.
              scanView.setTorchOff();
              // The camera runs only while the scanner layout is visible. Closing pauses it.
              scanView.getBarcodeView().resume();
            }
          });
        }
      }.start();
    } else {
      getBrowser().settings.setFullscreen(false);
      scanLayout.setVisibility(View.GONE);
      scanView.getBarcodeView().pause();
      getBrowser().settings.showKeyboard(inputEdit, false);
    }
  }

  //LIFE CYCLE METHODS
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
    // Inflates the themed layout. Every view lookup happens later, in onViewCreated.
    return ThemeHelper.inflateWithInflater(getBrowser(), inflater, R.layout.fragment_input, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstance) {

    //Get main root view
    rootView = view;


    //Find essential views
    scanLayout = view.findViewById(R.id.scan);
    inputIcon = view.findViewById(R.id.input_icon);
    emptyInputView = view.findViewById(R.id.input_nill);
    filledInputView = view.findViewById(R.id.input_full);
    voiceProgress = view.findViewById(R.id.input_voice_init);
    voiceIcon = view.findViewById(R.id.input_voice_icon);
    scanView = view.findViewById(R.id.qrcode);
    flashIcon = view.findViewById(R.id.qrcode_flash_icon);

    //Disable DecoratedBarcodeView status text and laser
    scanView.setStatusText(null);
    scanView.getViewFinder().setLaserVisibility(false);

    //Don't show mic button if voice search is not available
    if (!SpeechRecognizer.isRecognitionAvailable(getBrowser().getApplicationContext())) {
      view.findViewById(R.id.input_voice).setVisibility(View.GONE);
    }

    //Set torch listener
    scanView.setTorchListener(new DecoratedBarcodeView.TorchListener() {
      @Override
      public void onTorchOn() {

        // Keeps flashOn and the button icon in step with the real torch, whichever code switched
        // it.
        flashOn = true;
        flashIcon.setImageResource(R.drawable.fa_light_flashlight_slash_on);
      }

      @Override
      public void onTorchOff() {

        flashOn = false;
        flashIcon.setImageResource(R.drawable.fa_light_flashlight_slash_off);
      }
    });

    //Set a callback
    BarcodeCallback scanCallback = new BarcodeCallback() {
      @Override
      public void barcodeResult(BarcodeResult result) {

        // decodeContinuous keeps firing, so decoding pauses at the first result. After 500 ms the
        // text goes into the input, which triggers the text watcher, and then the scanner closes.
        scanView.getBarcodeView().pause();
        inputEdit.postDelayed(new Runnable() {
          @Override
          public void run() {

            inputEdit.setText(result.getText());
            setScanning(false);
          }
        }, 500);
      }

      @Override
      public void possibleResultPoints(List resultPoints) {
      }
    };

    //Decode continuously with the wrapped callback
    scanView.decodeContinuous(scanCallback);


    //Initialise short click button listeners
    view.findViewById(R.id.input_full).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

          // Clearing the text fires afterTextChanged, which swaps back to the empty-input views
          // and the default suggestions.
          inputEdit.setText("");
      }
    });

    view.findViewById(R.id.input_qrcode).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Opens the scanner directly when camera permission is held. Otherwise the launcher asks
        // first, and its callback opens the scanner.
        if (getBrowser().settings.hasPermission(Manifest.permission.CAMERA)) {
          setScanning(true);
        } else {
          cameraPermissionLauncher.launch(Manifest.permission.CAMERA, null);
        }
      }
    });

    view.findViewById(R.id.input_voice).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        if (getBrowser().settings.hasPermission(Manifest.permission.RECORD_AUDIO)) {
          startVoiceSearch(InputFragment.this);
        } else {
          voicePermissionLauncher.launch(Manifest.permission.RECORD_AUDIO, null);
        }
      }
    });

    view.findViewById(R.id.qrcode_flash).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Toggles from the flag the torch listener keeps.
        if (flashOn) {
          scanView.setTorchOff();
        } else {
          scanView.setTorchOn();
        }
      }
    });

    view.findViewById(R.id.qrcode_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setScanning(false);
      }
    });

    //Text Change Listener
    inputEdit = view.findViewById(R.id.input_edit);
    inputEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(final Editable s) {

        // Trims the text and stores it in the shared field. typed holds this change's value for
        // the stale check done later on the UI thread.
        query = s.toString().trim();
        final String typed = query;

        voiceProgress.setVisibility(View.GONE);
        voiceIcon.setVisibility(View.VISIBLE);
        voiceIcon.setImageResource(R.drawable.fa_light_microphone);

        if (query.length() > 0) {
          // The globe icon marks URL-like input. Anything else shows the current engine's logo.
          inputIcon.setImageResource(isUrl(query) ? R.drawable.fa_regular_earth_americas : engineIconRes);
          emptyInputView.setVisibility(View.GONE);
          filledInputView.setVisibility(View.VISIBLE);
        } else {
          inputIcon.setImageResource(engineIconRes);
          emptyInputView.setVisibility(View.VISIBLE);
          filledInputView.setVisibility(View.GONE);
        }

        // Every text change starts its own worker thread, and its results reach the list only
        // through the post below, which drops them once the text has changed again.
        new Thread() { public void run() {

          super.run();

          try {

            // Fits as many rows as the list height allows. For example, a 600 px list with 180 px
            // rows gives 3. A result of 0 or 1, as when the list is not yet measured, falls back
            // to 5.
            int max_suggestions = suggestionList.getMeasuredHeight() / suggestionItemHeight;
            max_suggestions = max_suggestions > 1 ? max_suggestions : 5;

            ArrayList<Object> combined = new ArrayList<>();

            if (query.length() != 0) {

              String lowerQuery = query.toLowerCase(Locale.ROOT);

              //Get google suggestions
              ArrayList<HitItem> hits = new ArrayList<>();
              // Network fetch on this worker thread, sent with the untrimmed text.
              ArrayList<Suggestion> suggestions = fetchSuggestions(s.toString());

              //Get bookmark suggestions
              List<Bookmark> bookmarks = getBrowser().bookmarksDb.searchBookmarks(query);
              for (Bookmark bookmark : bookmarks) {
                //Plain bookmark entries only
                if (bookmark.type == 2) {
                  // A unix value of -1 marks hits built from bookmarks. The long-click handler
                  // refuses to delete these.
                  hits.add(new HitItem(bookmark.name, bookmark.data, -1L));
                }
              }

              //Get db hits & combine
              hits.addAll(getBrowser().hitStats.searchHits(query, max_suggestions));

              //Check for auto complete
              for (HitItem hit : hits) {

                // The first hit whose URL or title starts with the input, ignoring case, becomes
                // the autocomplete row at the top. For example, "git" picks up "github.com/...".
                if (hit.url.toLowerCase(Locale.ROOT).startsWith(lowerQuery) || hit.title.toLowerCase(Locale.ROOT).startsWith(lowerQuery)) {

                  combined.add(hit);
                  break;
                }
              }

              int offset = 0; if (combined.size() > 0) {

                //Count autocomplete hit while calculating remaining results
                offset = 1;

                //Delete the autocomplete hit
                hits.remove(combined.get(0));
              }

              // Web suggestions fill only the space left after the autocomplete row and the
              // remaining hits. For example, with max 5, one autocomplete row and 2 hits,
              // remaining is 2. That gives [auto, s1, s2, h1, h2]. If the hits alone fill the cap,
              // no web suggestions appear.
              int remaining = max_suggestions - (offset + hits.size());
              if (remaining > 0 && suggestions.size() > 0)
                combined.addAll(suggestions.subList(0, Math.min(suggestions.size(), remaining)));

              combined.addAll(hits);

            } else {

              // Empty input on a real page adds the "reference" row, which shows that page with
              // share, copy and edit buttons. The home page gets no such row.
              if (currentUrl != null && !currentUrl.startsWith("app:home")) {
                combined.add("reference");
              }

              combined.addAll(defaultSuggestions);
            }

            // Keys remove duplicate rows while keeping first-seen order. A HitItem is keyed by its
            // url, or by engine/query when the url parses as a search, so two hits for one
            // search collapse into a single row. On a repeated key the later object replaces the
            // value but keeps the earlier position.
            final LinkedHashMap<String, Object> finalCombined = new LinkedHashMap<>();

            // The cap is applied before duplicates are removed, so the list shown can have fewer
            // than max_suggestions rows.
            for (Object object : combined.subList(0, Math.min(combined.size(), max_suggestions))) {

              // Rows that are not HitItems get a random key, so they never merge with each other.
              String term = String.valueOf(Math.random());
              if (object instanceof HitItem) {

                // Example: two history URLs that parse as the same engine and query share one key
                // and become one row. A URL that does not parse as a search is keyed by itself.
                SearchQuery searchQuery = getBrowser().searchQueryParser.parseSearchQuery(((HitItem) object).url);
                if (searchQuery == null) { term = ((HitItem) object).url; }
                else { term = searchQuery.engine + '/' + searchQuery.query; }
              }

              finalCombined.put(term, object);
            }

            inputEdit.post(new Runnable() {
              @Override
              public void run() {

                // Drops the results if the input has changed since this worker started, so a slow
                // response cannot overwrite newer rows.
                if (!typed.equals(query)) return;
                suggestions.clear();
                suggestions.addAll(finalCombined.values());
                suggestionAdapter.notifyDataSetChanged();
              }
            });

          } catch (Exception crash) {
            // Failures are reported only with the user's consent. Errors while reporting are
            // swallowed so the worker thread ends quietly.
            try {

              CrashHandler crashHandler = getBrowser().errorLogger;
              if (crashHandler.hasConsent()) { new CrashReporter(crashHandler, "INPUT_SUGG", crash).start(); }

            } catch(Exception ignore) {}
          }
        }}.start();
      }
    });

    inputEdit.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {

          String query = inputEdit.getText().toString();
          if (isUrl(query)) { loadUrl(query); } else { searchWeb(query); }
          return true;
        }

        return false;
      }
    });


    //Setup suggestion adapter
    suggestionList = view.findViewById(R.id.suggestions);
    suggestionList.setLayoutManager(new LinearLayoutManager(getBrowser()));
    suggestionList.setAdapter(suggestionAdapter = new SuggestionAdapter());
  }

  @Override
  public boolean consumeBack() {

    // Back closes the scanner first. Only when the scanner is closed does back go to the tab
    // controller.
    if (scanLayout.getVisibility() == View.VISIBLE) {

      setScanning(false);
      return true;
    }

    return getBrowser().tabController.goBack(true);
  }

  @Override
  public void onHidden(boolean paused) {

    getBrowser().settings.hideKeyboard();
    // A real hide, not a pause, clears the rows on the UI thread.
    if (!paused) {
      inputEdit.post(new Runnable() {
        @Override
        public void run() {

          suggestions.clear();
          suggestionAdapter.notifyDataSetChanged();
        }
      });
    }
  }

  @Override
  public void onShown(boolean resumed) {

    super.onShown(resumed);

    //Refresh search engine info
    String engine = getBrowser().settings.getString("search-engine");
    // With no setting, the engine defaults to Google. Names are lowercased to match the switch
    // cases and searchWeb.
    if (engine == null) { engine = "Google"; }
    engine = engine.toLowerCase(Locale.ROOT);
    searchEngine = engine;

    //Set search engine drawable
    switch (engine) {
      case "ecosia": engineIconRes = R.drawable.logo_ecosia; break;
      case "google": engineIconRes = R.drawable.logo_google; break;
      case "yandex": engineIconRes = R.drawable.logo_yandex; break;
      case "bing": engineIconRes = R.drawable.logo_bing; break;
      case "baidu": engineIconRes = R.drawable.logo_baidu; break;
      case "yahoo": engineIconRes = R.drawable.logo_yahoo; break;
      case "duckduckgo": engineIconRes = R.drawable.logo_duckduckgo; break;
    }

    //Get default suggestions
    defaultSuggestions.clear();

    // A negative id means there is no favorites folder, and the list then starts from history
    // alone.
    int directoryId = getBrowser().bookmarksDb.getFavoritesId(false);
    if (directoryId > -1) {

      for (Bookmark bookmark : getBrowser().bookmarksDb.listChildren(directoryId, false)) {
        //Plain bookmark entries only
        if (bookmark.type == 2)
          defaultSuggestions.add(new HitItem(bookmark.name, bookmark.data, -1L));
      }
    }

    // Tops the list up to 10 rows with recent hits. For example, 4 favorites leave room for 6
    // hits. 10 or more favorites are all kept and no hits are added.
    if (defaultSuggestions.size() < 10) {
      defaultSuggestions.addAll(getBrowser().hitStats.searchHits(null, 10 - defaultSuggestions.size()));
    }

    // Defers the keyboard and QR handling to a later pass of the message loop.
    new Handler().post(new Runnable() {
      @Override
      public void run() {

        if (resumed) {

          //Show keyboard
          if (scanLayout.getVisibility() != View.VISIBLE && lastScanTime < System.currentTimeMillis() - 1000) {
            getBrowser().settings.showKeyboard(inputEdit, inputEdit.getText().length() == 0);
          }
        } else {

          //Hide keyboard
          inputEdit.setText("");
          if (lastScanTime < System.currentTimeMillis() - 1000) {
            getBrowser().settings.showKeyboard(inputEdit, false);
          }
        }

        //Enabled qr code mode
        if (currentUrl != null && currentUrl.startsWith("app:home") && currentUrl.endsWith("#QR")) {

          // "app:home#QR" is trimmed to "app:home", and the click then takes the same permission
          // check as the QR button.
          currentUrl = currentUrl.substring(0, currentUrl.length() - 3);
          rootView.findViewById(R.id.input_qrcode).performClick();
        }
      }
    });
  }

  @Override
  public void loadIcon() {
    super.loadIcon();
    // Rebinds every row so newly cached icons appear.
    suggestionAdapter.notifyDataSetChanged();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    //Calc suggestion height in px
    suggestionItemHeight = (int) UiUtils.dpToPx(60, getBrowser().getApplicationContext());

    //Register actions
    getBrowser();
    // The key "suggestion_delete" is the one the long-click handler passes to ConfirmDialog. The
    // listener reads pendingDeleteSuggestion, which the long click sets before showing the dialog.
    ActionRegistry.confirmListeners.put("suggestion_delete", new ConfirmDialog.ConfirmListener() {
      @Override
      public void onConfirmed(boolean positive) {
        if (positive) {

          SearchQuery searchQuery = getBrowser().searchQueryParser.parseSearchQuery(pendingDeleteSuggestion.url);
          if (searchQuery == null) {

            // A plain URL is hidden or shown according to the dialog's tick box.
            getBrowser().hitStats.setHidden(pendingDeleteSuggestion.url, dialog.isTicked());
          } else {

            //Hide or reset the search term's hits
            SQLiteOpenHelper hitsHelper = getBrowser().hitStats;
            boolean hide = dialog.isTicked();
            // A search-query hit has its size set for all rows with that engine and term: a large
            // negative value if the box is ticked, zero if not.
            hitsHelper.getWritableDatabase().execSQL("UPDATE hits SET size = ? WHERE site = ? AND term = ?",
                    new Object[]{hide ? -1000000000 : 0, searchQuery.engine, searchQuery.query});
          }

          //Delete the suggestion
          int index = suggestions.indexOf(pendingDeleteSuggestion);
          if (index > -1) {
            suggestions.remove(index);
            suggestionAdapter.notifyItemRemoved(index);
          }
        }
      }

      @Override
      public void onViewReady() {

        // Each time the dialog opens, the tick box starts cleared, and the head shows the URL
        // being removed.
        dialog.tickBox.setChecked(false);

        dialog.setText(R.id.head, pendingDeleteSuggestion.url);
        dialog.setTextById(R.id.body, R.string.sugg_del_body);
        dialog.setTextById(R.id.term, R.string.sugg_del_term);
        dialog.setTextById(R.id.drop, R.string.sugg_del_drop);
        dialog.setTextById(R.id.done, R.string.sugg_del_done);
      }
    });

    super.onCreate(savedInstanceState);
  }

  /**
   * A remote suggestion. type starts null, and fetchSuggestions fills it from the response's type
   * array when the lengths match.
   */
  static class Suggestion {

    public final String text;
    public String type;

    public Suggestion(String search, String type) {
      this.text = search;
      this.type = null;
    }
  }

  /**
   * Binds the three row kinds held in suggestions. Remote suggestions and hits show a fill button.
   * Only the "reference" row shows the more buttons for the current page.
   */
  class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionHolder> {

    final InputFragment fragment = InputFragment.this;


    class SuggestionHolder extends RecyclerView.ViewHolder {

      final SuggestionAdapter adapter = SuggestionAdapter.this;

      private final ImageView icon;
      private final TextView head, body;
      private final View more, fill;

      public SuggestionHolder(View itemView) {
        super(itemView);

        //Get Views
        icon = itemView.findViewById(R.id.suggestion_icon);
        head = itemView.findViewById(R.id.suggestion_head);
        body = itemView.findViewById(R.id.suggestion_body);

        more = itemView.findViewById(R.id.suggestion_more);
        fill = itemView.findViewById(R.id.suggestion_fill);
        View send = itemView.findViewById(R.id.suggestion_send);
        View copy = itemView.findViewById(R.id.suggestion_copy);
        View edit = itemView.findViewById(R.id.suggestion_edit);

        //On long click listener for delete option
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {

            // Only history hits can be deleted. Bookmark-built hits (unix -1) and the other row
            // kinds get a toast instead.
            Object object = getFragment().suggestions.get(getAdapterPosition());
            if (object instanceof HitItem) {
              if (((HitItem) object).unix != -1) {
                pendingDeleteSuggestion = (HitItem) object;
                ConfirmDialog.newInstance(true, "suggestion_delete").show(getBrowser().getSupportFragmentManager(), null);
              } else {
                getBrowser().settings.showToastResource(R.string.sugg_cant_del_bookmark);
              }
            } else {
              getBrowser().settings.showToastResource(R.string.sugg_cant_del_others);
            }
            return true;
          }
        });

        //On click listener for loading suggestion
        itemView.setOnClickListener(new SuggestionClickListener(this, 0));

        //On click listener for filling suggestion
        fill.setOnClickListener(new SuggestionClickListener(this, 1));

        //On click listener for sharing current page
        send.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Shares the current page, not the row's own content.
            getBrowser().settings.shareText(currentTitle, currentUrl);
          }
        });

        //On click listener for copying current page link
        copy.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            DownloadHelper.copyToClipboard(getBrowser().getApplicationContext(), "Copy link", currentUrl);
            getBrowser().settings.showToastResource(R.string.link_copied);
          }
        });

        //On click listener for editing current page link
        edit.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            // Puts the page URL into the input with the cursor at the end, which refreshes the
            // suggestions for it.
            inputEdit.setText(currentUrl);
            inputEdit.setSelection(inputEdit.getText().length());
          }
        });
      }
    }

    @Override
    public void onBindViewHolder(SuggestionHolder holder, int position) {

      Object object = suggestions.get(position);

      //Fill google suggestions
      if (object instanceof Suggestion) {

        Suggestion suggestion = (Suggestion) object;

        holder.more.setVisibility(View.GONE);
        holder.fill.setVisibility(View.VISIBLE);

        holder.head.setText(UiUtils.fromHtmlCompat(highlightQuery(suggestion.text)));

        holder.body.setVisibility(View.GONE);
        // True only when the type is exactly "NAVIGATION", which gets the site icon or a link
        // icon. Null or any other type shows the search icon.
        if ("NAVIGATION".equals("NAVIGATION".equals(suggestion.type) ? suggestion.type : "QUERY"))  {

          Bitmap icon = getBrowser().iconCache.getIcon(suggestion.text);
          if (icon != null)  {
            holder.icon.setImageBitmap(icon);
          } else {

            holder.icon.setImageResource(R.drawable.fa_light_link_simple);
          }
        } else {

          holder.icon.setImageResource(R.drawable.fa_light_magnifying_glass);
        }
      }

      //Fill DB suggestions
      if (object instanceof HitItem) {

        HitItem hit = (HitItem) object;
        // Hits that parse as searches show only their query text, with no URL line.
        SearchQuery query = getBrowser().searchQueryParser.parseSearchQuery(hit.url);

        holder.more.setVisibility(View.GONE);
        holder.fill.setVisibility(View.VISIBLE);


        // A plain hit shows its title as the head and its link below. A parsed search shows only
        // its query text.
        if (query == null) {

          holder.head.setText(UiUtils.fromHtmlCompat(highlightQuery(hit.title)));
          holder.body.setText(UiUtils.fromHtmlCompat(highlightQuery(hit.url)));
          holder.body.setVisibility(View.VISIBLE);
        } else {

          holder.head.setText(UiUtils.fromHtmlCompat(highlightQuery(query.query)));
          holder.body.setVisibility(View.GONE);
        }

        // Uses the cached favicon for the URL when there is one, and a history icon otherwise.
        Bitmap icon = getBrowser().iconCache.getIcon(hit.url);
        if (icon == null) {
          holder.icon.setImageResource(R.drawable.fa_light_clock_rotate_left);
        } else {
          holder.icon.setImageBitmap(icon);
        }
      }

      // The "reference" row shows the current page title and URL, with the more buttons instead of
      // fill.
      if (object instanceof String) {

        holder.more.setVisibility(View.VISIBLE);
        holder.fill.setVisibility(View.GONE);

        holder.head.setText(currentTitle);
        holder.body.setText(currentUrl);
        holder.body.setVisibility(View.VISIBLE);

        //Get fav icon
        Bitmap icon = getBrowser().iconCache.getIcon(currentUrl);
        if (icon == null) {
          holder.icon.setImageResource(R.drawable.fa_light_clock_rotate_left);
        } else {
          holder.icon.setImageBitmap(icon);
        }
      }
    }

    @Override
    public int getItemCount() {
      return suggestions.size();
    }

    @Override
    public SuggestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new SuggestionHolder(ThemeHelper.inflate(getBrowser(), R.layout.ui_suggestion, parent, false));
    }

    final InputFragment getFragment() {
      return InputFragment.this;
    }
  }

  /**
   * Bridges OkHttp to the WebView's CookieManager, so both share one cookie store.
   */
  public static class PersistentCookieJar implements CookieJar {

    private final CookieManager cookieManager;

    /**
     * Constructs a new instance.
     */
    private PersistentCookieJar() {
      this.cookieManager = CookieManager.getInstance();
    }


    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

      String urlString = url.toString();
      for (Cookie cookie : cookies) {
        // Stores each cookie in its Set-Cookie form under the full request URL.
        cookieManager.setCookie(urlString, cookie.toString());
      }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {

      String urlString = url.toString();
      // CookieManager returns all cookies for the URL as a single header string.
      String cookie = cookieManager.getCookie(urlString);

      if (cookie != null && !cookie.isEmpty()) {

        // Splits a header like "a=1; b=2" on ';' and parses each part against the request URL.
        String[] cookieHeaders = cookie.split(";");
        List<Cookie> cookies = new ArrayList<>(cookieHeaders.length);

        for (String header : cookieHeaders) {
          cookies.add(Cookie.parse(url, header));
        }

        return cookies;
      } else {
        // With no stored cookies, an empty list is returned and the request carries no Cookie
        // header.
        return Collections.emptyList();
      }
    }
  }
}
