/*
 * Runs the download service A.S against a MockWebServer whose FileServer dispatcher serves a 2.5
 * MB random file whole or by byte range. setUp puts the device on Wi-Fi, starts the server,
 * creates the service and routes its first MediaStore file to an in-memory stream, so a finished
 * download can be compared byte for byte with FILE. Tests queue rows in the service's database,
 * deliver commands by calling onStartCommand directly, and poll with await until task status and
 * the service's task map settle. Notification buttons are pressed by sending their PendingIntent
 * and handing the recorded service start back to the service.
 */
package app.download2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import com.dralatix.neon.R;
import com.dralatix.neon.profile.A;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.bookmarks.DownloadDatabase;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

  /** 2.5 MB: three parts of 1,000,000 bytes at most. */
  static final byte[] FILE = new byte[2_500_000];

  static {
    // A fixed seed gives the same bytes on every run, so a failure can be repeated.
    new Random(7).nextBytes(FILE);
  }

  /** Serves FILE, with byte ranges; can cut off the first part and slow the parts down. */
  static class FileServer extends Dispatcher {
    /**
     * Every Range header the server was asked for, in arrival order; synchronized because dispatch
     * runs on the server's threads while the test reads it.
     */
    final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    /**
     * volatile because the test thread sets these while the dispatcher threads read them.
     */
    volatile boolean cutFirstPart;
    volatile long slowMs;

    @Override
    public MockResponse dispatch(RecordedRequest request) {
      String range = request.getHeader("Range");
      if (range == null) {
        // A request without a range gets the whole file, with Accept-Ranges advertising that
        // ranges are served.
        return new MockResponse().setHeader("Accept-Ranges", "bytes").setBody(new Buffer().write(FILE));
      }
      ranges.add(range);
      // Expects both ends to be given; open-ended ranges are not parsed here.
      Matcher m = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(range);
      m.find();
      int from = Integer.parseInt(m.group(1)), to = Integer.parseInt(m.group(2));
      // For "bytes=1000000-1999999" the body is FILE[1000000..1999999], 1,000,000 bytes, with
      // Content-Range "bytes 1000000-1999999/2500000".
      MockResponse response = new MockResponse().setResponseCode(206)
          .setHeader("Content-Range", "bytes " + from + "-" + to + "/" + FILE.length)
          .setBody(new Buffer().write(FILE, from, to - from + 1));
      // to > from leaves out one-byte probes such as "bytes=0-0", so only real parts are slowed:
      // 16384 bytes per slowMs.
      if (slowMs > 0 && to > from) response.throttleBody(16384, slowMs, java.util.concurrent.TimeUnit.MILLISECONDS);
      if (cutFirstPart && to > from) {
        // Cleared before answering, so only the first real part is cut off and any retry is served
        // in full.
        cutFirstPart = false;
        response.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
      }
      return response;
    }
  }

  MockWebServer server;
  FileServer files;
  DownloadService service;
  /**
   * Receives what the service writes to the first MediaStore file.
   */
  ByteArrayOutputStream saved = new ByteArrayOutputStream();

  @Before
  public void setUp() throws Exception {
    // no storage grant: from API 29 the file is saved through MediaStore, which needs none
    Application app = RuntimeEnvironment.getApplication();
    online(NetworkCapabilities.TRANSPORT_WIFI);
    files = new FileServer();
    server = new MockWebServer();
    server.setDispatcher(files);
    server.start();
    service = Robolectric.buildService(A.S.class).create().get();
    // From API 29 the finished file is copied into MediaStore: its first insert gets id 1.
    shadowOf(app.getContentResolver()).setNextDatabaseIdForInserts(0);
    shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/file/1"), saved);
  }

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  /**
   * Replaces the capabilities of the active network with one transport plus internet access; tests
   * call it again to move between Wi-Fi and cellular.
   */
  static void online(int transport) {
    ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
    shadowOf(caps).addTransportType(transport);
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), caps);
  }

  /**
   * Every call queues the same URL as a new row and returns its task id.
   */
  int queue() {
    return service.database.insertDownload("big.bin", "application/octet-stream",
        server.url("/big.bin").toString(), "localhost", null, null, null);
  }

  void command(int action, int task) {
    Intent intent = new Intent();
    intent.putExtra("action", action);
    intent.putExtra("task", task);
    // Called on the test thread, so the tests check the service's task map right after it returns;
    // only the transfers need await.
    service.onStartCommand(intent, 0, 1);
  }

  static void await(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 20_000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(20);
    assertTrue(condition.getAsBoolean());
  }

  Notification notification(int task) {
    NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    // The service posts each download's notification under its task id.
    return shadowOf(manager).getNotification(task);
  }

  /** Sends the notification button's PendingIntent and hands the service start it makes to the service. */
  void tap(Notification notification, String button) throws Exception {
    Notification.Action action = notification.actions[0];
    assertEquals(button, action.title.toString());
    // Cleared first, so the next started service is the one this send makes.
    shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    action.actionIntent.send();
    Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(A.S.class.getName(), sent.getComponent().getClassName());
    // Robolectric records the start rather than delivering it, so the intent is handed to the
    // service by hand.
    service.onStartCommand(sent, 0, 1);
  }

  void assertSaved(int task) throws InterruptedException {
    // Status done 2 marks a finished download; the same check closes every test that expects the
    // file saved.
    await(() -> service.database.queryTaskStatus(task).done == 2);
    assertEquals("content://media/external/file/1", service.database.queryDownload(task).getFile());
    assertArrayEquals(FILE, saved.toByteArray());
    // Waits until the finished task has left the map before reading the final notification text.
    await(() -> service.tasks.size() == 0);
    assertEquals(service.getString(R.string.dm_success), NotificationCompat.getContentText(notification(task)).toString());
  }

  @Test
  public void queuedDownloadIsFetchedInPartsAndSaved() throws Exception {
    int task = queue();
    command(0, -1);
    assertSaved(task);
    // two one-byte probes, then the three parts
    assertEquals(5, files.ranges.size());
    assertTrue(files.ranges.contains("bytes=1000000-1999999"));
  }

  @Test
  public void aDownloadThatMediaStoreRefusesEndsAsFailed() throws Exception {
    // every insert is refused: a FileProvider takes none
    ShadowContentResolver.registerProviderInternal("media", new FileProvider());
    int task = queue();
    command(0, -1);
    await(() -> service.tasks.size() == 0);
    // The final notification shows the dm_download_file text instead of dm_success.
    assertEquals(service.getString(R.string.dm_download_file), NotificationCompat.getContentText(notification(task)).toString());
  }

  @Test
  public void aQueuedDownloadWithoutExtensionIsTitledByItsWholeName() {
    int task = service.database.insertDownload("README", "text/plain",
        server.url("/README").toString(), "localhost", null, null, null);
    // a transfer that ended before (done 1) is taken up again but stays idle
    android.content.ContentValues ended = new android.content.ContentValues();
    ended.put("done", 1);
    service.database.updateTask(task, ended);
    command(0, -1);
    // "README" has no dot, so the whole name is the title.
    assertEquals("README", NotificationCompat.getContentTitle(shadowOf(service).getLastForegroundNotification()).toString());
  }

  @Test
  public void wifiOnlyWaitsForWifiAndTheParallelLimitHoldsTheRestBack() throws Exception {
    service.settings.put("download.wifi-only", "1");
    service.settings.put("download.parallel", "1");
    command(5, -1);
    // Switched to cellular only after the settings command, so the downloads queued next meet a
    // network that is not Wi-Fi.
    online(NetworkCapabilities.TRANSPORT_CELLULAR);
    int first = queue(), second = queue();
    command(0, -1);
    // With wifi-only set and no Wi-Fi, nothing starts; a job that waits for an unmetered network
    // is scheduled instead.
    assertEquals(0, service.tasks.size());
    JobScheduler jobs = (JobScheduler) service.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, jobs.getAllPendingJobs().get(0).getNetworkType());
    // back on Wi-Fi the job's start fetches one download at a time
    online(NetworkCapabilities.TRANSPORT_WIFI);
    // Both downloads are saved this time, so the second MediaStore insert needs its own stream.
    shadowOf(service.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/file/2"), new ByteArrayOutputStream());
    command(0, -1);
    // The parallel limit of 1 lets only one of the two queued downloads start.
    assertEquals(1, service.tasks.size());
    await(() -> service.database.queryTaskStatus(second).done == 2);
    assertEquals(2, service.database.queryTaskStatus(first).done);
  }

  @Test
  public void pausedAndResumedFromItsNotificationTheDownloadGoesOnWherePartsStopped() throws Exception {
    // 20 ms per 16 KB chunk makes a 1,000,000-byte part take about 61 chunks, roughly 1.2 s, long
    // enough to pause while bytes are still arriving.
    files.slowMs = 20;
    int task = queue();
    command(0, -1);
    await(() -> service.tasks.get(task) != null && service.tasks.get(task).bytesDone > 0);
    tap(notification(task), "Pause");
    await(() -> service.tasks.size() == 0);
    // A paused task leaves the map, and its status row is marked with wait 1.
    assertEquals(1, service.database.queryTaskStatus(task).wait);
    Notification paused = notification(task);
    assertEquals(service.getString(R.string.dm_download_stop), NotificationCompat.getSubText(paused).toString());
    // Full speed and an empty range list, so only the resumed requests are recorded.
    files.slowMs = 0;
    files.ranges.clear();
    tap(paused, "Resume");
    assertSaved(task);
    // the resumed parts start after the bytes already written: not every part starts over
    assertTrue(files.ranges.toString(), !files.ranges.containsAll(java.util.Arrays.asList(
        "bytes=0-999999", "bytes=1000000-1999999", "bytes=2000000-2499999")));
  }

  @Test
  public void stopAllStopsEveryTaskAlsoTheOnesNotRunning() {
    // transfers that ended before the app went away (done 1) are taken up again but stay idle
    int first = queue(), second = queue();
    android.content.ContentValues ended = new android.content.ContentValues();
    ended.put("done", 1);
    service.database.updateTask(first, ended);
    service.database.updateTask(second, ended);
    command(0, -1);
    assertEquals(2, service.tasks.size());
    // Stops every task in the map, including these two that are not fetching.
    command(4, -1);
    assertEquals(0, service.tasks.size());
    assertEquals(1, service.database.queryTaskStatus(first).wait);
    assertEquals(1, service.database.queryTaskStatus(second).wait);
  }

  @Test
  public void partCutOffWhileOnlineIsFetchedAgain() throws Exception {
    // The first real part's response is dropped mid-body; the download must still end with the
    // whole file, byte for byte.
    files.cutFirstPart = true;
    int task = queue();
    command(0, -1);
    assertSaved(task);
  }
}
