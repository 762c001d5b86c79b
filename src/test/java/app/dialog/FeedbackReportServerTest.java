/*
 * Fills in the feedback dialog with a rating of 4 and a comment, taps done and checks the request
 * the app sends to a StandInServer on port 443: the rating, its note and the device id travel as
 * headers, the comment as the UTF-8 body.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.dralatix.neon.R;
import com.dralatix.neon.profile.A;
import com.dralatix.neon.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.locks.LockSupport;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class FeedbackReportServerTest {

  @Test
  public void ratingReachesTheReportServer() throws Exception {
    try (StandInServer server = new StandInServer().start(443)) {
      A.Main browser = Robolectric.buildActivity(A.Main.class).setup().get();
      // a device has an Android id; Robolectric's settings start without one
      Settings.Secure.putString(browser.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
      FeedbackDialog dialog = FeedbackDialog.newInstance(true);
      dialog.show(browser.getSupportFragmentManager(), null);
      shadowOf(Looper.getMainLooper()).idle();
      View view = dialog.getView();
      ((RatingBar) view.findViewById(R.id.rate)).setRating(4);
      ((EditText) view.findViewById(R.id.text)).setText("fast");
      view.findViewById(R.id.done).performClick();
      // Polls in real time, up to 500 waits of 10 ms, without running the main looper, until the
      // server has recorded a request to /report.
      for (int i = 0; i < 500 && server.received("/report").isEmpty(); i++)
        LockSupport.parkNanos(10_000_000L);
      RecordedRequest report = server.received("/report").get(0);
      assertEquals("RATING", report.getHeader("Rec-Name"));
      // The rating set on the bar arrives as the text "4", and the Android id stored above arrives
      // as Dev-Code.
      assertEquals("4", report.getHeader("Rec-Note"));
      assertEquals("9774d56d682e549c", report.getHeader("Dev-Code"));
      assertEquals("fast", report.getBody().readUtf8());
    }
  }
}
