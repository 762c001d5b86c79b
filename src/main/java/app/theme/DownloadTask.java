/*
 * Copies a 206 response chunk by chunk for as long as the downloader's pauseCount stays zero,
 * writing at the current pointer of file. After each chunk the running position goes into this
 * segment's slot in indexFile and to RangeDownloader.reportChunkProgress. The code dispatched at
 * the end depends on how that position compares with rangeEnd.
 */
package app.theme;

import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Handles the HTTP response for one byte range of a segmented download. It writes the bytes into
 * file, stores progress in indexFile, and reports every outcome through downloader.dispatch.
 */
public class DownloadTask implements RangeDownloader.DownloadCallback {

    public final RangeDownloader downloader;
    public final int segment;
    public final long position;
    /**
     * Exclusive end of the segment: the response must hold rangeEnd minus position bytes, and a
     * finished segment ends with progress equal to rangeEnd.
     */
    public final long rangeEnd;
    public final RandomAccessFile file;
    public final RandomAccessFile indexFile;
    public final Bundle extras;

    public DownloadTask(
        RangeDownloader downloader,
        int segment,
        long rangeEnd,
        long pos,
        RandomAccessFile file,
        RandomAccessFile indexFile,
        Bundle extras
    ) {
        this.downloader = downloader;
        this.segment = segment;
        this.position = pos;
        this.rangeEnd = rangeEnd;
        this.file = file;
        this.indexFile = indexFile;
        this.extras = extras;
    }

    @Override
    public void onFailure(final IOException e) {
        Bundle data = new Bundle();
        data.putSerializable("exception", e);
        downloader.dispatch(segment, 6, data);
    }

    @Override
    public void onResponse(final okhttp3.Response response) {
        try {
            if (response.code() == 206) {
                long progress = position;
                String contentLength = response.header("Content-Length", null);
                // Example: position 4096 and rangeEnd 8192 require a Content-Length of exactly
                // 4096; a missing header or any other value dispatches code 8.
                if (contentLength == null || Long.parseLong(contentLength) != rangeEnd - position) {
                    downloader.dispatch(segment, 8, null);
                    response.close();
                    return;
                }

                okhttp3.ResponseBody body = response.body();
                if (body != null) {
                    byte[] buffer = new byte[4 * 4 * 1024];
                    InputStream stream = body.byteStream();
                    int size;
                    // pauseCount is checked before each read, so a pause takes effect after the
                    // chunk in progress and leaves progress below rangeEnd.
                    while (downloader.pauseCount == 0) {
                        try {
                            size = stream.read(buffer);
                        }
                        catch (Exception readError) {
                            // A failed read ends the transfer like the end of the stream.
                            break;
                        }
                        if (size <= -1) {
                            break;
                        }
                        file.write(buffer, 0, size);
                        progress += size;

                        // Update index.
                        indexFile.seek(
                            downloader.totalSize + (segment - 1) * 8L
                        );
                        indexFile.writeLong(progress);

                        // Report progress update.
                        RangeDownloader.reportChunkProgress(downloader, segment, progress, rangeEnd);
                    }

                    stream.close();
                    file.close();

                    // Equal means the whole range arrived (code 0). Short means a pause, an early
                    // end of stream or a read error (code 13), and past the end gives code 14.
                    if (progress == rangeEnd) {
                        downloader.dispatch(segment, 0, null);
                    }
                    else if (progress < rangeEnd) {
                        downloader.dispatch(segment, 13, null);
                    }
                    else {
                        downloader.dispatch(segment, 14, null);
                    }
                }
                else {
                    downloader.dispatch(segment, 9, null);
                }
            }
            else {
                // Any status other than 206 is stored under "code" in the shared extras and
                // dispatched with code 7.
                extras.putInt("code", response.code());
                downloader.dispatch(segment, 7, extras);
            }
        }
        catch (IOException e) {
            extras.putSerializable("exception", e);
            downloader.dispatch(segment, 1, extras);
        }
        response.close();
        try { file.close(); indexFile.close(); } catch (IOException ignored) {}
    }
}
