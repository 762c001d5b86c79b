/*
 * Exercises RangeDownloader through Recorder, which queues every notifyState code. It covers the
 * argument checks in start, a download through a proxy that asks for credentials, a cut-off stream
 * of unknown length, a single DownloadTask part longer than the int range, and CookieStoreAdapter
 * sharing cookies between OkHttp and CookieManager. The MockWebServer tests poll with a timeout
 * because the download runs off the test thread.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class RangeDownloaderTest {

    /** Reports states to a queue that exists only once the subclass is built. */
    static class Recorder extends RangeDownloader {
        final BlockingQueue<Integer> states;

        Recorder(Bundle args) {
            super(args);
            // The queue is assigned only after super returns, so a notifyState call from the
            // RangeDownloader constructor would find it null; states must come from start. Its
            // capacity is 8, and add throws once it is full.
            states = new ArrayBlockingQueue<>(8);
        }

        @Override
        public void notifyState(int code, Bundle args) {
            states.add(code);
        }

        @Override
        public void onProgress(int chunkIndex, int chunkPercent, long finishedSize, long fileSize) {
        }
    }

    @Test
    public void argumentErrorsAreReportedByStartOnceTheSubclassIsReady() {
        Bundle args = new Bundle();
        args.putString("link", "ftp://example.org/file");
        Recorder recorder = new Recorder(args);
        // With an ftp link, start reports 2. The second call, with an https link and still no
        // file, reports 3.
        recorder.start();
        assertEquals(Integer.valueOf(2), recorder.states.poll());
        // args is changed after construction, so the test relies on start reading the Bundle as it
        // stands at that call.
        args.putString("link", "https://example.org/file");
        recorder.start();
        assertEquals(Integer.valueOf(3), recorder.states.poll());
    }

    @Test
    public void proxiedDownloadAuthenticatesAndTakesAFinishedFileAsDone() throws Exception {
        MockWebServer proxy = new MockWebServer();
        proxy.enqueue(new MockResponse().setResponseCode(407).addHeader("Proxy-Authenticate", "Basic realm=\"proxy\""));
        proxy.enqueue(new MockResponse().addHeader("Accept-Ranges", "bytes").setBody("0123456789"));
        proxy.start();
        try {
            // the temp file already holds the whole payload and no trailer
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "done.tmp");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write("0123456789".getBytes());
            }
            Bundle args = new Bundle();
            args.putString("link", "http://downloads.example/file.bin");
            args.putString("file", file.getAbsolutePath());
            // The user info in the mask URL supplies the credentials for the proxy's 407
            // challenge.
            args.putString("mask", "http://user:secret@" + proxy.getHostName() + ":" + proxy.getPort());
            Recorder recorder = new Recorder(args);
            recorder.start();
            // The first state must be 0 within 5 s, and the file must still be exactly 10 bytes.
            assertEquals(Integer.valueOf(0), recorder.states.poll(5, TimeUnit.SECONDS));
            assertEquals(10, file.length());

            RecordedRequest first = proxy.takeRequest();
            // The request line carries the absolute URL, the form HTTP uses for requests sent to a
            // proxy.
            assertEquals("GET http://downloads.example/file.bin HTTP/1.1", first.getRequestLine());
            // The first attempt goes out without credentials; they are sent only on the retry
            // after the 407.
            assertNull(first.getHeader("Proxy-Authorization"));
            assertEquals("Basic dXNlcjpzZWNyZXQ=", proxy.takeRequest().getHeader("Proxy-Authorization"));
        } finally {
            proxy.shutdown();
        }
    }

    @Test
    public void aStreamOfUnknownLengthCutOffIsNotTakenAsDone() throws Exception {
        MockWebServer server = new MockWebServer();
        // chunked, so no Content-Length; the connection drops halfway
        server.enqueue(new MockResponse().setChunkedBody("0123456789".repeat(10000), 4096)
            .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        server.start();
        try {
            Bundle args = new Bundle();
            args.putString("link", server.url("/file.bin").toString());
            args.putString("file", new File(RuntimeEnvironment.getApplication().getFilesDir(), "cut.tmp").getAbsolutePath());
            Recorder recorder = new Recorder(args);
            recorder.start();
            // This expects state 10, not the 0 of the finished-file test. The body of 100,000
            // bytes comes in 4096-byte chunks with no Content-Length.
            assertEquals(Integer.valueOf(10), recorder.states.poll(5, TimeUnit.SECONDS));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void aPartLongerThanTwoGigabytesIsTakenByItsLength() throws Exception {
        Recorder recorder = new Recorder(new Bundle());
        recorder.client = new OkHttpClient();
        // 3,000,000,000 is above Integer.MAX_VALUE (2,147,483,647), so the size and the part's
        // bounds only fit in a long.
        recorder.totalSize = 3_000_000_000L;
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "big.tmp");
        Response response = new Response.Builder()
            .request(new Request.Builder().url("https://downloads.example/big.bin").build())
            .protocol(Protocol.HTTP_1_1).code(206).message("Partial Content")
            .header("Content-Length", "3000000000")
            .body(ResponseBody.create("0123456789", null)).build();
        // onResponse runs on the test thread, so the state is already queued and poll needs no
        // timeout. Both RandomAccessFile handles open the same file.
        new DownloadTask(recorder, 1, 3_000_000_000L, 0L, new RandomAccessFile(file, "rw"),
            new RandomAccessFile(file, "rw"), new Bundle()).onResponse(response);
        // the stand-in body ends early: the part is left to be fetched again
        assertEquals(Integer.valueOf(13), recorder.states.poll());
    }

    @Test
    public void cookieJarSharesCookiesWithTheWebViewStore() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=abc; Path=/"));
        server.enqueue(new MockResponse());
        server.start();
        try {
            // CookieStoreAdapter is the client's only cookie store; the test checks both
            // directions against CookieManager.
            OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieStoreAdapter()).build();
            client.newCall(new Request.Builder().url(server.url("/login")).build()).execute().close();
            // A Set-Cookie received through OkHttp must show up in CookieManager for the same URL.
            assertTrue(CookieManager.getInstance().getCookie(server.url("/").toString()).contains("sid=abc"));
            CookieManager.getInstance().setCookie(server.url("/").toString(), "lang=de");
            client.newCall(new Request.Builder().url(server.url("/page")).build()).execute().close();
            // This discards the /login request, so the next one taken is /page.
            server.takeRequest();
            String sent = server.takeRequest().getHeader("Cookie");
            // A cookie set only through CookieManager must be sent by OkHttp alongside the one
            // OkHttp stored.
            assertTrue(sent, sent.contains("sid=abc") && sent.contains("lang=de"));
        } finally {
            server.shutdown();
        }
    }
}
