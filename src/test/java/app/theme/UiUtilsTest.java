/*
 * Pins the text formats and parsers of UiUtils that the downloads list uses: byte sizes in a
 * chosen unit base, clock-style durations, minute and second spans, data URIs split into media
 * type, encoding and payload, and a media type taken from a header or a fallback.
 */
package app.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {

    @Test
    public void formatsSizesAndTimesAsTheDownloadsListShowsThem() {
        assertEquals("512 B", UiUtils.formatBytes(512, 1024));
        assertEquals("1.5 KB", UiUtils.formatBytes(1536, 1024));
        // speed in bits: 125,000 B/s is shown as 1 Mb
        assertEquals("1.0 Mb", UiUtils.formatBytes(125000 * 8L, 1000).replace("B", "b"));
        assertEquals("1:05", UiUtils.formatDuration(65));
        assertEquals("1:02:05", UiUtils.formatDuration(3725));
        assertEquals("2m 5s", UiUtils.formatSeconds(125));
    }

    @Test
    public void parsesDataUrisOnlyAndTheirMediaType() {
        assertArrayEquals(new String[]{"image/png", "base64", "iVBORw=="},
                UiUtils.parseDataUri("data:image/png;base64,iVBORw=="));
        // With no media type the first part becomes text/plain and the encoding is empty; only the
        // first comma splits, so the payload keeps its own comma.
        assertArrayEquals(new String[]{"text/plain", "", "a,b"}, UiUtils.parseDataUri("data:,a,b"));
        assertNull(UiUtils.parseDataUri("https://example.org/a.png"));
        assertEquals("image/png", UiUtils.getMimeType("image/png; charset=binary", "image/jpeg"));
        assertEquals("image/jpeg", UiUtils.getMimeType(null, "image/jpeg"));
    }
}
