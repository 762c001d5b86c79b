/*
 * Robolectric tests of the app's dialog fragments shown in a started browser activity. Each dialog
 * gets a Bundle with "lazy" and a "bind" key; a test first puts a listener or menu source under
 * that key in ActionRegistry, shows the dialog through the support fragment manager and runs the
 * main looper, then taps views and reads what reached the listener, the clipboard or the downloads
 * database. Dialogs whose key has nothing registered must close on their own.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;
import com.dralatix.neon.profile.A;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.host.ActionRegistry;
import app.widget.ColorPickerView;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

  /**
   * Values handed to the colour callback; JUnit makes a new instance for each test, so the list
   * starts empty every time.
   */
  final List<Object> results = new ArrayList<>();

  static void idle() {
    // Runs every main-looper task that is due now, without moving the fake clock.
    shadowOf(Looper.getMainLooper()).idle();
  }

  static A.Main browser() {
    return Robolectric.buildActivity(A.Main.class).setup().get();
  }

  static <T extends Fragment> T show(A.Main browser, T dialog, Bundle args) {
    // Arguments are set before show, so they are there when the fragment is created; the cast
    // means T must be a DialogFragment.
    dialog.setArguments(args);
    ((DialogFragment) dialog).show(browser.getSupportFragmentManager(), null);
    idle();
    return dialog;
  }

  static Bundle args(String bind) {
    Bundle args = new Bundle();
    // "bind" names the ActionRegistry key the dialog looks up; passing null leaves the dialog
    // without a listener.
    args.putBoolean("lazy", true);
    args.putString("bind", bind);
    return args;
  }

  static void click(Fragment dialog, int id) {
    dialog.getView().findViewById(id).performClick();
    idle();
  }

  @Test
  public void qrCodeDialogDrawsTheLinksCode() throws Exception {
    Bundle args = args(null);
    args.putString("data", "https://example.com/page?q=1");
    QrCodeDialog dialog = show(browser(), new QrCodeDialog(), args);
    Bitmap code = ((BitmapDrawable) ((ImageView) dialog.getView().findViewById(R.id.code)).getDrawable()).getBitmap();
    int[] pixels = new int[code.getWidth() * code.getHeight()];
    // Copies the bitmap row by row into ARGB ints, the form RGBLuminanceSource reads, so ZXing can
    // decode the shown code.
    code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
    BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
    assertEquals("https://example.com/page?q=1", new QRCodeReader().decode(image).getText());
  }

  @Test
  public void colourPickedOnTheWheelIsReported() {
    // Registered under "t" before the dialog is shown, since args("t") makes the dialog report to
    // that key.
    ActionRegistry.colorListeners.put("t", new ColorPickerDialog.ColorCallback() {
      public void onColorPicked(Integer n) { results.add(n); }
    });
    Bundle args = args("t");
    args.putInt("hint", Color.BLACK);
    ColorPickerDialog dialog = show(browser(), new ColorPickerDialog(), args);
    ColorPickerView wheel = dialog.colorPicker;
    // A 400 by 400 layout puts the wheel's centre at (200, 200).
    wheel.layout(0, 0, 400, 400);
    // halfway out to the right of the centre: red at half saturation
    long now = SystemClock.uptimeMillis();
    // A touch half the disc radius to the right of the centre lies at hue 0 and half the way out,
    // which the test expects to give red at full strength with equal green and blue.
    wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200 + wheel.discRadius / 2, 200, 0));
    click(dialog, R.id.color_choose);
    int picked = (Integer) results.get(0);
    assertEquals(wheel.getColor(), picked);
    // Differs from the black hint, so the touch changed the colour before "choose" was tapped.
    assertNotEquals(Color.BLACK, picked);
    assertEquals(255, Color.red(picked));
    assertEquals(Color.green(picked), Color.blue(picked));
  }

  @Test
  public void contextMenuActionsCopyShowTheCodeAndQueueTheDownload() throws Exception {
    MockWebServer server = new MockWebServer();
    // A single queued response: the download's header request gets the PDF type and the short
    // body.
    server.enqueue(new MockResponse().setHeader("Content-Type", "application/pdf").setBody("%PDF"));
    server.start();
    String url = server.url("/report").toString();
    A.Main browser = browser();
    // Stands in for the page the menu was opened on: menu rows read its URL, title, user agent and
    // host from here.
    ActionRegistry.menuSources.put("t", new ContextMenuFragment.MenuSource() {
      public void notifyActionDone() {}
      public void removeItem() {}
      public Bundle getPageInfo() {
        Bundle info = new Bundle();
        info.putString("url", url);
        info.putString("title", "Report");
        return info;
      }
      public String getUserAgent() { return "UA"; }
      public String getReferrer() { return null; }
      public String getHost() { return "example.com"; }
    });
    ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
    menuAction(browser, R.string.cmenu_url_copy_link);
    assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    menuAction(browser, R.string.cmenu_url_copy_name);
    assertEquals("Report", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    menuAction(browser, R.string.cmenu_url_qrcode);
    // Any QrCodeDialog among the fragments counts as shown.
    assertNotNull(shown(browser, QrCodeDialog.class));
    // the download reads the headers off the main thread, then queues the link with its type
    menuAction(browser, R.string.cmenu_url_download);
    // Polls in real time for up to 5 s, running the main looper between waits, until the menu has
    // closed itself after queuing.
    long end = System.currentTimeMillis() + 5000;
    while (shown(browser, ContextMenuFragment.class) != null && System.currentTimeMillis() < end) {
      Thread.sleep(20);
      idle();
    }
    // Reads the first row of the downloads table, which holds the queued link and the type taken
    // from the response.
    android.database.Cursor row = browser.downloadsDb.getReadableDatabase().rawQuery("SELECT mime, link FROM downloads", null);
    row.moveToFirst();
    assertEquals("application/pdf", row.getString(0));
    assertEquals(url, row.getString(1));
    row.close();
    server.shutdown();
  }

  @Test
  public void dialogsWhoseListenerIsGoneCloseThemselves() {
    // as after the process was restarted: the registry no longer holds the bound key
    A.Main browser = browser();
    show(browser, new ConfirmDialog(), args("gone"));
    show(browser, new ChoiceDialog(), args("gone"));
    show(browser, new PromptDialog(), args("gone"));
    // Passes only if, after each show and looper run, no BaseDialog remains among the activity's
    // fragments.
    assertNull(shown(browser, BaseDialog.class));
  }

  static <T extends Fragment> T shown(A.Main browser, Class<T> type) {
    // Returns the first fragment of the type, subclasses included, or null when none is attached.
    for (Fragment f : browser.getSupportFragmentManager().getFragments())
      if (type.isInstance(f)) return type.cast(f);
    return null;
  }

  /** Opens the link menu and taps the row with this label. */
  static void menuAction(A.Main browser, int label) {
    // Every call opens a fresh menu bound to "t", so each action starts from a new menu.
    ContextMenuFragment menu = show(browser, new ContextMenuFragment(), args("t"));
    RecyclerView list = menu.getView().findViewById(R.id.list);
    // Measuring with 0, an UNSPECIFIED spec, and laying out 5000 pixels tall attaches every row as
    // a child, so the loop below sees them all.
    list.measure(0, 0);
    list.layout(0, 0, 1000, 5000);
    String text = browser.getString(label);
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      if (text.equals(((TextView) row.findViewById(R.id.label)).getText().toString())) {
        row.performClick();
        idle();
        return;
      }
    }
    // Fails with the label text when no row shows it.
    throw new AssertionError("no row " + text);
  }
}
