/*
 * Exercises the downloads screen and the download service path under Robolectric. Most tests start
 * past consent, write rows straight into the downloads database, show the downloads frame and read
 * its adapter items and laid-out rows. Others build the service, write part files into the temp
 * directory, or start a download and poll while other threads finish it. Positions count a list
 * header first, then section headers for unfinished downloads and for dates. Each drain moves the
 * clock on by 100 ms, so short delayed posts run as well.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;
import com.dralatix.neon.profile.A;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.browser.RemoveItemTask;
import app.download.DownloadItemHolder;
import app.download2.TaskDownloader;
import app.download2.DownloadService;
import app.download2.DownloadTask;
import app.dialog.ConfirmDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadsFragmentTest {

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  private static RecyclerView laidOut(RecyclerView list) {
    list.measure(0, 0);
    // A height of 100000 px keeps every row of the first page bound after layout.
    list.layout(0, 0, 1000, 100000);
    return list;
  }

  private static View chip(DownloadsFragment downloads, int position) {
    // The list header at position 0 holds a nested list of filter chips. That list is scrolled to
    // the wanted chip and laid out too, because only bound chips have holders.
    RecyclerView chips = laidOut(downloads.recyclerView).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list);
    chips.scrollToPosition(position);
    return laidOut(chips).findViewHolderForAdapterPosition(position).itemView;
  }

  private static A.Main browser() {
    A.Main browser = Robolectric.buildActivity(A.Main.class).setup().get();
    browser.findViewById(R.id.consent_agree).performClick();
    idle();
    return browser;
  }

  private static DownloadsFragment downloads(A.Main browser) {
    browser.tabController.showFrame("downloads");
    idle();
    for (Fragment f : browser.getSupportFragmentManager().getFragments())
      if (f instanceof DownloadsFragment) return (DownloadsFragment) f;
    return null;
  }

  /** Runs the main looper until the condition holds (other threads work meanwhile), 10 s at most. */
  private static void await(BooleanSupplier condition) throws InterruptedException {
    // The deadline uses wall-clock time because the work runs on other threads; the final assert
    // turns a timeout into a failure instead of a silent return.
    long end = System.currentTimeMillis() + 10_000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
      // Sleeping gives those threads time to work, and idle() then runs whatever they posted to
      // the main looper.
      Thread.sleep(20);
      idle();
    }
    assertTrue(condition.getAsBoolean());
  }

  @Test
  public void aSelectedDownloadKeepsItsSelectionWhenARemovalDropsAHeaderAboveIt() {
    A.Main browser = browser();
    // The last argument is the saved file path: null leaves part.zip unfinished, while done.zip is
    // finished and sits under a date header.
    int part = browser.downloadsDb.insertDownload("part.zip", "application/zip", "https://files.example/part", "files.example", null, null, null);
    int done = browser.downloadsDb.insertDownload("done.zip", "application/zip", "https://files.example/done", "files.example", null, null, "/saved/done.zip");
    DownloadsFragment downloads = downloads(browser);
    // list header, pending header, part.zip, date header, done.zip
    laidOut(downloads.recyclerView).findViewHolderForAdapterPosition(4).itemView.performLongClick();
    // the service deletes the unfinished download and its row; the pending header goes after it
    browser.downloadsDb.getWritableDatabase().delete("downloads", "task = ?", new String[]{String.valueOf(part)});
    // Runs the removal at once for position 2, the part.zip row. The pending header above it is
    // left with nothing under it.
    new RemoveItemTask(browser, downloads.adapter, 2).run();
    laidOut(downloads.recyclerView);
    idle();
    // Five items, less part.zip and its emptied header, leaves 3: list header, date header and
    // done.zip, now at position 2.
    assertEquals(3, downloads.items.size());
    // Earlier service starts are cleared, so the next one read is the delete request.
    shadowOf(browser).clearStartedServices();
    downloads.getView().findViewById(R.id.pick_delete).performClick();
    idle();
    for (Fragment f : browser.getSupportFragmentManager().getFragments())
      if (f instanceof ConfirmDialog) f.getView().findViewById(R.id.done).performClick();
    Intent sent = shadowOf(browser).getNextStartedService();
    // The delete goes to the service as action 3 with the ids in the bulk extra. It holds only
    // done's id, so the selection moved with the row instead of staying at position 4.
    assertEquals(3, sent.getIntExtra("action", -1));
    assertEquals("[" + done + "]", sent.getIntegerArrayListExtra("bulk").toString());
  }

  @Test
  public void aRunningDownloadOfUnknownSizeShowsTheBytesSoFarOnItsRow() {
    A.Main browser = browser();
    int id = browser.downloadsDb.insertDownload("live.bin", "application/octet-stream", "https://files.example/live", "files.example", null, null, null);
    // with done 1 the service's task stays idle: the progress below is what its job reports
    ContentValues ended = new ContentValues();
    ended.put("done", 1);
    browser.downloadsDb.updateTask(id, ended);
    // The list is shown and laid out first, so a holder for this id is in downloadHolders when the
    // progress arrives.
    laidOut(downloads(browser).recyclerView);
    DownloadService service = Robolectric.buildService(A.S.class).create().get();
    // The service is tied to the browser so its updates can reach the rows on screen.
    service.activity = browser;
    DownloadTask task = new DownloadTask(service, service.database.queryDownload(id));
    // RUNNING is set by hand so that updateNotification reports progress rather than another
    // state.
    task.state = DownloadTask.RUNNING;
    // the server sent no length: 2 KiB so far of an unknown total
    new TaskDownloader(task, new Bundle()).onProgress(-1, 0, 2048, -1);
    // The notification update carries the state text to the row; the drain runs any posted UI
    // work.
    task.updateNotification(false);
    idle();
    // With the total unknown, the row shows the bytes so far: 2048 / 1024 = 2.0 KB, together with
    // a second size of 0 B.
    assertEquals(browser.getString(R.string.dm_state_edge_unknown, "2.0 KB", "0 B"),
        browser.downloadHolders.get(id).stateSize.getText().toString());
  }

  @Test
  public void anUnfinishedRowReadsItsPartFileWithoutKeepingItOpenAndTakesNoTapOnceItsRecordIsGone() throws Exception {
    A.Main browser = browser();
    int id = browser.downloadsDb.insertDownload("part.zip", "application/zip", "https://files.example/part", "files.example", null, null, null);
    // 4000 bytes in parts of 1000, the first one done: the data, one counter per part, the trailer
    File part = new File(browser.settings.getTempDir(true, false), id + ".tmp");
    try (RandomAccessFile out = new RandomAccessFile(part, "rw")) {
      // The length covers 4000 data bytes plus four 8-byte counters; the trailer written after
      // them makes the file longer.
      out.setLength(4000 + 4 * 8);
      out.seek(4000);
      // The first counter, at offset 4000, says 1000 bytes of part one are done; the other three
      // stay zero.
      out.writeLong(1000);
      out.seek(4000 + 4 * 8);
      // The trailer is the marker text followed by the part size 1000 and the total 4000.
      out.writeBytes("PackSize");
      out.writeLong(1000);
      out.writeLong(4000);
    }
    DownloadsFragment downloads = downloads(browser);
    // list header, pending header, part.zip
    assertEquals(25, ((DownloadItemHolder) laidOut(downloads.recyclerView).findViewHolderForAdapterPosition(2)).progress.getProgress());
    int open = 0;
    // Walks the process's descriptor directory, which exists on Linux hosts; once the row is
    // bound, no descriptor may resolve to the part file.
    for (File fd : new File("/proc/self/fd").listFiles())
      if (fd.getCanonicalFile().equals(part.getCanonicalFile())) open++;
    assertEquals(0, open);
    // the record goes and the row is drawn again before the list drops it
    browser.downloadsDb.getWritableDatabase().delete("downloads", "task = ?", new String[]{String.valueOf(id)});
    // Binds the row at position 2 again while its record is already gone.
    downloads.adapter.notifyItemChanged(2);
    View row = laidOut(downloads.recyclerView).findViewHolderForAdapterPosition(2).itemView;
    // The taps on the row, its action button and its options menu must all pass without throwing;
    // nothing is asserted after this point.
    row.performClick();
    row.findViewById(R.id.download_action).performClick();
    row.findViewById(R.id.download_options).performClick();
  }

  @Test
  public void aDataLinkIsSavedToDownloadsWithoutAStorageGrant() throws Exception {
    A.Main browser = browser();
    // From API 29 the file goes through MediaStore: its first insert gets id 1.
    ByteArrayOutputStream saved = new ByteArrayOutputStream();
    // Writes to the registered content URI land in saved, so the file's bytes can be compared with
    // a string.
    shadowOf(browser.getContentResolver()).setNextDatabaseIdForInserts(0);
    shadowOf(browser.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/file/1"), saved);
    Bundle link = new Bundle();
    link.putString("url", "data:text/plain;base64,aGVsbG8=");
    link.putString("host", "page.example");
    // startDownload takes the link and the page host in a Bundle; the rest runs on other threads,
    // so await polls for the result.
    browser.startDownload(link);
    // A downloads row with done = 2 marks the finished download, and exactly one row must reach
    // it.
    await(() -> android.database.DatabaseUtils.queryNumEntries(browser.downloadsDb.getReadableDatabase(), "downloads", "done = 2") == 1);
    assertEquals("hello", saved.toString());
    Cursor row = browser.downloadsDb.getReadableDatabase().rawQuery("SELECT mime, link, file FROM downloads", null);
    row.moveToFirst();
    assertEquals("text/plain", row.getString(0));
    // Only the scheme is stored as the link, not the payload. The file column holds the content
    // URI rather than a path.
    assertEquals("data:", row.getString(1));
    assertEquals("content://media/external/file/1", row.getString(2));
    row.close();
  }

  @Test
  public void theTempSweepKeepsOnlyRecentPartsOfListedDownloads() throws Exception {
    A.Main browser = browser();
    int fresh = browser.downloadsDb.insertDownload("a.zip", "application/zip", "https://files.example/a", "files.example", null, null, null);
    int stale = browser.downloadsDb.insertDownload("b.zip", "application/zip", "https://files.example/b", "files.example", null, null, null);
    File dir = browser.settings.getTempDir(true, false);
    // No download row has id 999, so that part file belongs to no listed download.
    File kept = new File(dir, fresh + ".tmp"), old = new File(dir, stale + ".tmp"), stray = new File(dir, "999.tmp");
    for (File f : new File[]{kept, old, stray}) assertTrue(f.createNewFile());
    // Backdated 15 days while the fresh part keeps the current time, so the sweep's age limit lies
    // between the two.
    old.setLastModified(System.currentTimeMillis() - 15 * 86400000L);
    // the sweep starts 5 s after the browser was created
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    // The stale part and the unlisted part must both go, while the recent part of a listed
    // download stays.
    await(() -> !old.exists() && !stray.exists());
    assertTrue(kept.exists());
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
    // 3 rows: list header, unfinished header and the song.
    assertEquals(3, downloads.items.size());
    chip(downloads, 0).performClick();
    // list header, one header for the unfinished downloads, the first page of 20
    assertEquals(22, downloads.items.size());
    idle();

    downloads.getView().findViewById(R.id.search).performClick();
    downloads.searchInput.setText("data");
    // All 25 images match "data", so the first page of 20 plus the two headers stays unchanged.
    assertEquals(22, downloads.items.size());
    Spanned title = (Spanned) ((TextView) laidOut(downloads.recyclerView).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.download_title)).getText();
    // One title, two spans: both occurrences of the query are marked.
    assertEquals(2, title.getSpans(0, title.length(), BackgroundColorSpan.class).length);
    // at the bottom of the list the next page comes in
    laidOut(downloads.recyclerView).scrollToPosition(21);
    laidOut(downloads.recyclerView);
    idle();
    assertEquals(27, downloads.items.size());
  }

  @Test
  public void aFinishedDownloadOpensFromItsRowAndIsSharedFromItsMenu() throws Exception {
    A.Main browser = browser();
    File file = new File(browser.getFilesDir(), "report.pdf");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // Only a PDF header is written; the content is never read back.
      out.write("%PDF-1.4".getBytes());
    }
    // A saved path makes this a finished row under a date header.
    browser.downloadsDb.insertDownload("report.pdf", "application/pdf", "https://files.example/report.pdf", "files.example", null, null, file.getAbsolutePath());
    DownloadsFragment downloads = downloads(browser);
    // list header, date header, report.pdf
    View row = laidOut(downloads.recyclerView).findViewHolderForAdapterPosition(2).itemView;
    // Earlier activity starts are cleared, so the next one read is the one the tap starts.
    shadowOf(browser.getApplication()).clearNextStartedActivities();
    row.performClick();
    Intent open = shadowOf(browser.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, open.getAction());
    assertEquals("application/pdf", open.getType());
    // The file is handed out through the app's file provider as a content URI, not as a raw path.
    assertEquals("content://com.dralatix.neon.provider/files/report.pdf", open.getData().toString());

    row.findViewById(R.id.download_options).performClick();
    ViewGroup items = shadowOf(browser.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.items);
    // open, copy link, share, delete
    items.getChildAt(2).performClick();
    // Entry 2 shares: the send intent has the same type and carries the same content URI as its
    // stream extra.
    Intent share = shadowOf(browser.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals("application/pdf", share.getType());
    assertEquals(open.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));
  }
}
