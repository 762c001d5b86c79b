package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;
import com.dralatix.neon.profile.A;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

import app.browser.ShadowServiceWorkerController;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class DownloadsFragmentTest {

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  private static RecyclerView laidOut(RecyclerView list) {
    list.measure(0, 0);
    list.layout(0, 0, 1000, 100000);
    return list;
  }

  private static View chip(DownloadsFragment downloads, int position) {
    RecyclerView chips = laidOut(downloads.recyclerView).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list);
    chips.scrollToPosition(position);
    return laidOut(chips).findViewHolderForAdapterPosition(position).itemView;
  }

  @Test
  public void downloadsFilterByTypeAndKeepPagingWithEveryMatchMarkedAfterASearch() {
    A.Main browser = Robolectric.buildActivity(A.Main.class).setup().get();
    browser.findViewById(R.id.consent_agree).performClick();
    idle();
    for (int i = 0; i < 25; i++)
      browser.downloadsDb.insertDownload("data-data-" + i + ".png", "image/png", "https://files.example/" + i, "files.example", new ArrayList<>(), null, null);
    browser.downloadsDb.insertDownload("song.mp3", "audio/mpeg", "https://files.example/song", "files.example", new ArrayList<>(), null, null);
    browser.tabController.showFrame("downloads");
    idle();
    DownloadsFragment downloads = null;
    for (Fragment f : browser.getSupportFragmentManager().getFragments())
      if (f instanceof DownloadsFragment) downloads = (DownloadsFragment) f;
    // the chips read All, Images, Audio: Audio keeps the song only
    chip(downloads, 2).performClick();
    assertEquals(3, downloads.items.size());
    chip(downloads, 0).performClick();
    // list header, one header for the unfinished downloads, the first page of 20
    assertEquals(22, downloads.items.size());
    idle();

    downloads.getView().findViewById(R.id.search).performClick();
    downloads.searchInput.setText("data");
    assertEquals(22, downloads.items.size());
    Spanned title = (Spanned) ((TextView) laidOut(downloads.recyclerView).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.download_title)).getText();
    assertEquals(2, title.getSpans(0, title.length(), BackgroundColorSpan.class).length);
    // at the bottom of the list the next page comes in
    laidOut(downloads.recyclerView).scrollToPosition(21);
    laidOut(downloads.recyclerView);
    idle();
    assertEquals(27, downloads.items.size());
  }
}
