/*
 * Downloads a URL into a local file, either as one streamed body or, when the server accepts byte
 * ranges and reports a length, as numbered chunks fetched in parallel. start checks the arguments,
 * builds the OkHttp client with an optional proxy from "mask", and sends a first request whose
 * response picks the path. For chunked downloads the file is grown to totalSize plus a trailer:
 * one long per chunk counting its finished bytes, then the marker "PackSize", chunkSize and
 * totalSize, which a later run reads back to resume. dispatch keeps up to threadCount chunks in
 * flight and removes the trailer once every chunk is complete. Subclasses receive results through
 * notifyState and onProgress.
 */
package app.theme;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import app.download2.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class RangeDownloader
{
	/**
	 * Target file, set in start; during a chunked download it also carries the trailer after the
	 * data.
	 */
	public File cacheFile;
	public OkHttpClient client;

	public final Bundle args;
	/**
	 * Nonzero stops the streamed read loop and keeps dispatch from starting new chunks; dispatch
	 * increments it on each call made while paused.
	 */
	public int pauseCount = 0;
	/**
	 * Counts failures reported to dispatch; only the first one cancels calls and reports its code,
	 * and while nonzero no new chunk is started.
	 */
	public int cancelCount = 0;
	/**
	 * lastPercent and lastNotifyTime throttle the overall progress in updateProgress; totalSize
	 * and chunkSize are set in the response handler and drive chunkRange and chunkCount.
	 */
	public int lastPercent;
	public long totalSize;
	public long chunkSize;
	public long lastNotifyTime;

	/**
	 * Accepts "Name: value" header lines: the name runs up to the first colon, which must be
	 * followed by one whitespace character. It is reset for each line in newRequestBuilder.
	 */
	public final Matcher headerMatcher = Pattern.compile("^([^\\:]+)\\:\\s(.+)$").matcher("");

	/**
	 * Both lists hold 1-based chunk indices: pendingChunks those still to fetch, activeChunks
	 * those with a request in flight.
	 */
	public final ArrayList<Integer> pendingChunks = new ArrayList<>();
	public final ArrayList<Integer> activeChunks = new ArrayList<>();

	/**
	 * chunkBytes holds finished bytes per chunk index and is summed for overall progress;
	 * chunkPercent and chunkTimes hold the last reported percent and time per index for the
	 * throttle in reportChunkProgress. Index -1 stands for the streamed path.
	 */
	public final SparseLongArray chunkBytes = new SparseLongArray();
	public final SparseIntArray chunkPercent = new SparseIntArray();
	public final SparseLongArray chunkTimes = new SparseLongArray();


	public RangeDownloader(Bundle args)
	{
		this.args = args;
	}

	/**
	 * Checks the arguments and sends the first request. Kept out of the constructor, so a
	 * subclass is fully built before notifyState can reach it.
	 */
	public final void start()
	{
		// Shared by both callbacks to carry an HTTP code or an exception into notifyState.
		Bundle extra = new Bundle();

		Object link = args.get("link");

		if (!(link instanceof String) || !((String) link).matches("^https?://.+"))
		{
			this.notifyState(2, null);
			return;
		}

		Object file = args.get("file");

		if (!(file instanceof String))
		{
			this.notifyState(3, null);
			return;
		}

		// 打开或生成指定文件
		if (!((cacheFile = new File((String) file)).exists()))
		{
			boolean created = false;

			try
			{
				created = this.cacheFile.createNewFile();

			} catch (IOException ignored) {}

			// A false result or an IOException from createNewFile both end in state 4.
			if (!created)
			{
				this.notifyState(4, null);
				return;
			}
		}
		if (!this.cacheFile.canRead() || !this.cacheFile.canWrite())
		{
			this.notifyState(5, null);
			return;
		}

		OkHttpClient.Builder clientBuilder = (new OkHttpClient.Builder())
			.cookieJar(new CookieStoreAdapter())
			.connectTimeout(15000L, TimeUnit.MILLISECONDS)
			.writeTimeout(15000L, TimeUnit.MILLISECONDS)
			.readTimeout(15000L, TimeUnit.MILLISECONDS);

		Object mask = args.get("mask");
		Uri parseUri;

		if ((mask instanceof String) &&
			(parseUri = Uri.parse((String) mask)).getScheme() != null && parseUri.getScheme().matches("^(https?|socks[0-9])$") &&
			parseUri.getHost() != null && parseUri.getPort() > 0
		)
		{
			Proxy.Type proxyType = parseUri.getScheme().startsWith("http") ? Proxy.Type.HTTP : Proxy.Type.SOCKS;

			clientBuilder.proxy(new Proxy(proxyType, new InetSocketAddress(parseUri.getHost(), parseUri.getPort())));

			String userInfo = parseUri.getUserInfo();

			if (userInfo != null)
			{
				// Only user info that splits into exactly two parts sets an authenticator.
				String[] sUserInfo = TextUtils.split(userInfo, "\\:");

				if (sUserInfo.length == 2)
				{
					clientBuilder.proxyAuthenticator(new ProxyAuthInterceptor(sUserInfo));
				}
			}
		}

		this.client = clientBuilder.build();

		DownloadCallback callback = new DownloadCallback()
		{
			@Override
			public void onResponse(Response response)
			{
				try
				{
					int code = response.code();

					String rangeUnit = response.header("Accept-Ranges");
					boolean canSplit = rangeUnit != null && rangeUnit.equals("bytes");

					String lengthValue = response.header("Content-Length");
					// A missing Content-Length becomes -1, meaning unknown length.
					long contentLength = lengthValue != null ? Long.parseLong(lengthValue) : -1L;

					boolean restart = false;

					if (code != 200)
					{
						extra.putInt("code", code);
						notifyState(7, extra);

						return;
					}

					// An explicit length of zero or less ends in state 8.
					if (contentLength != -1L && contentLength <= 0L)
					{
						notifyState(8, null);

						return;
					}

					ResponseBody body;

					// The streamed path is used when ranges are not advertised as bytes or the
					// length is unknown.
					if (!canSplit || contentLength == -1L)
					{
						if ((body = response.body()) == null)
						{
							notifyState(9, null);

							return;
						}

						// A file longer than the reported length (any non-empty file when the
						// length is -1) is checked for a chunk trailer; finding one ends in state
						// 7 with code 906 and leaves the file untouched.
						if (cacheFile.length() > contentLength)
						{
							RandomAccessFile chunkFile = new RandomAccessFile(cacheFile, "rw");

							restart = (readTrailer(chunkFile) != null);

							chunkFile.close();
						}
						if (restart)
						{
							extra.putInt("code", 906);
							notifyState(7, extra);

							return;
						}

						// A file already of the reported length counts as finished without reading
						// the body.
						if (contentLength != -1L && cacheFile.length() == contentLength)
						{
							notifyState(0, null);

							return;
						}

						// The old file is deleted so the stream writes from offset zero; failing
						// to delete gives state 11.
						if (cacheFile.exists() && !cacheFile.delete())
						{
							notifyState(11, null);

							return;
						}

						InputStream inputStream = body.byteStream();
						FileOutputStream outputStream = new FileOutputStream(cacheFile);

						byte[] buffer = new byte[16384]; long finishedSize = 0L; int count; boolean ended = false;

						while (pauseCount == 0)
						{
							try
							{
								// A failed read ends the loop without reaching the end of the
								// stream. The check below then decides between success and state
								// 10 or 13.
								if (ended = (count = inputStream.read(buffer)) <= -1) break;
							}
							catch (Exception e)
							{
								// a failed read ends the transfer short of the end of the stream
								break;
							}

							outputStream.write(buffer, 0, count);
							outputStream.flush();

							reportChunkProgress(RangeDownloader.this, -1, finishedSize += count, contentLength);
						}

						inputStream.close();
						outputStream.close();

						// With an unknown length, only the end of the stream counts as success.
						if (contentLength == -1L && ended || cacheFile.length() == contentLength)
						{
							notifyState(0, null);

							return;
						}

						// Falling short reports 13 when paused and 10 otherwise.
						notifyState((pauseCount == 0 ? 10 : 13), null);

						return;
					}

					// On the chunked path the body of this first response is not used, so it is
					// closed before the range requests start.
					response.close();

					totalSize = contentLength;

					RandomAccessFile masterFile = new RandomAccessFile(cacheFile, "rw");

					if (masterFile.length() == 0L)
					{
						// When both range probes pass, the size is an eighth of totalSize rounded
						// down plus the remainder. For 8,000,003 bytes: 8,000,000 / 8 + 3 =
						// 1,000,003, giving 8 chunks, the last 999,982 bytes long. Without range
						// support, Integer.MAX_VALUE gives one chunk for files below that size.
						chunkSize = canSupportsRange(RangeDownloader.this, totalSize) ? (totalSize - totalSize % 8L) / 8L + totalSize % 8L : Integer.MAX_VALUE;

						// Small files get a floor of 1,000,000 bytes per chunk; 2,000,000 bytes
						// then gives 2 chunks instead of 8.
						if (chunkSize < 1000000L) chunkSize = 1000000L;
					}
					else
					{
						// On resume chunkSize comes from the trailer written by the earlier run.
						long[] packSize = readTrailer(masterFile);

						// With no trailer, chunkSize keeps its previous value. A zero value ends
						// below with state 12, unless the file already has totalSize (finished).
						if (packSize != null) chunkSize = packSize[0];
					}

					if (chunkSize == 0L && masterFile.length() != totalSize)
					{
						masterFile.close();
						notifyState(12, null);

						return;
					}

					int chunkCount = chunkCount();
					int chunkIndex;

					if (masterFile.length() == 0L)
					{
						// For 2,000,000 bytes in 2 chunks the file becomes 2,000,040 bytes long:
						// counters at 2,000,000 and 2,000,008, then the 8-byte marker and two
						// longs.
						masterFile.setLength(totalSize + 8L * chunkCount + 24L);
						masterFile.seek(totalSize + 8L * chunkCount);
						masterFile.writeBytes("PackSize");
						masterFile.writeLong(chunkSize);
						masterFile.writeLong(totalSize);
					}
					else if (masterFile.length() == totalSize)
					{
						masterFile.close();
						notifyState(0, null);

						return;
					}
					else if (masterFile.length() != totalSize + 8L * chunkCount + 24L)
					{
						masterFile.close();
						notifyState(12, null);

						return;
					}

					long finishedSize;

					// Reads each chunk's counter, records its progress without notifying
					// (skipCheck false), and queues every chunk that is not full.
					for (chunkIndex = 1; chunkIndex <= chunkCount; chunkIndex++)
					{
						ByteRange range = chunkRange(chunkIndex);

						masterFile.seek(totalSize + (chunkIndex - 1) * 8L);

						finishedSize = masterFile.readLong();

						int percent = percentOf(finishedSize, range.end - range.start + 1L);

						updateProgress(chunkIndex, percent, finishedSize, range.end - range.start + 1L, false);

						if (finishedSize != range.end - range.start + 1L)
						{
							pendingChunks.add(chunkIndex);
						}
					}

					if (pendingChunks.size() == 0)
					{
						// Every chunk is complete, so the trailer is cut off before reporting
						// success.
						if (masterFile.length() > totalSize) masterFile.setLength(totalSize);

						masterFile.close();
						notifyState(0, null);

						return;
					}

					masterFile.close();

					// -1 marks that no chunk has finished yet; the call only fills the worker
					// slots.
					dispatch(-1, 0, null);

				}
				catch (IOException e)
				{
					extra.putSerializable("exception", e);

					// An I/O error while inspecting or preparing the file gives state 1 with the
					// exception.
					notifyState(1, extra);
				}
				finally
				{
					response.close();
				}
			}

			@Override
			public void onFailure(IOException e)
			{
				extra.putSerializable("exception", e);

				// A network failure of the first request gives state 6 with the exception.
				notifyState(6, extra);
			}
		};

		enqueue(newRequestBuilder().build(), callback);
	}


	/**
	 * Adapts OkHttp's asynchronous Callback to DownloadCallback, dropping the Call argument.
	 */
	public final void enqueue(Request request, DownloadCallback callback)
	{
		client.newCall(request).enqueue(new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				callback.onFailure(e);
			}

			@Override
			public void onResponse(Call call, Response response)
			{
				callback.onResponse(response);
			}
		});
	}

	/**
	 * Reports when the percent for this index changes or more than one second has passed since its
	 * last report. An unknown size (-1) always reports 0 percent, so the streamed path with no
	 * length reports at most once per second.
	 */
	public static void reportChunkProgress(RangeDownloader downloader, int index, long finishedSize, long fileSize)
	{
		int percent = downloader.chunkPercent.get(index, 0), percentNew = 0;
		long lastTime = downloader.chunkTimes.get(index, 0L), currentTime = System.currentTimeMillis();

		if (fileSize > -1L) percentNew = percentOf(finishedSize, fileSize);

		if (percentNew != percent || currentTime > lastTime + 1000L)
		{
			downloader.chunkPercent.put(index, percentNew);
			downloader.chunkTimes.put(index, currentTime);

			downloader.updateProgress(index, percentNew, finishedSize, fileSize, true);
		}
	}

	/**
	 * Sends two blocking one-byte range requests, for the first and the last byte, for example
	 * bytes=0-0 and bytes=499-499 for 500 bytes. Both must answer 206 with Content-Length 1; any
	 * exception, or a size of zero or less, gives false.
	 */
	public static boolean canSupportsRange(RangeDownloader downloader, long fileSize)
	{
		boolean supported = false;

		if (fileSize > 0L)
		{
			try
			{
				Request.Builder queryReqBuilder = downloader.newRequestBuilder();
				queryReqBuilder.addHeader("Range", "bytes=0-0");

				Response queryBeginResponse = downloader.client.newCall(queryReqBuilder.build()).execute();
				queryBeginResponse.close();

				queryReqBuilder = downloader.newRequestBuilder();
				queryReqBuilder.addHeader("Range", "bytes=" + (fileSize - 1L) + "-" + (fileSize - 1L));

				Response queryEndResponse = downloader.client.newCall(queryReqBuilder.build()).execute();

				supported = queryBeginResponse.code() == 206 && "1".equals(queryBeginResponse.headers().get("content-length")) &&
					queryEndResponse.code() == 206 && "1".equals(queryEndResponse.headers().get("content-length"));

				queryEndResponse.close();
			}
			catch (Exception ignored) {}
		}
		return supported;
	}

	/**
	 * Takes a finished chunk (code 0) or a failure (nonzero code), frees its slot and starts
	 * pending chunks. While paused, each call only increments pauseCount, and state 13 is reported
	 * once, on the call that moves it from 1 to 2.
	 */
	public final void dispatch(Integer chunkID, int code, Bundle extra)
	{
		if (pauseCount > 0)
		{
			pauseCount++;

			if (pauseCount == 2) notifyState(13, null);

			return;
		}
		if (code != 0)
		{
			if (cancelCount++ == 0)
			{
				// The first failure cancels every queued and running call on the client and
				// reports its code; later failures are dropped.
				client.dispatcher().cancelAll();

				notifyState(code, extra);
			}
			return;
		}
		// chunkID is an Integer, so this removes that value rather than the element at that
		// position; -1 from the first call skips it.
		if (chunkID > -1) activeChunks.remove(chunkID);

		while (cancelCount == 0 && activeChunks.size() < DownloadService.DownloadConfig.threadCount && pendingChunks.size() > 0)
		{
			chunkID = pendingChunks.get(0);

			Bundle errorInfo = new Bundle();

			activeChunks.add(pendingChunks.remove(0));

			try
			{
				// Both handles use "rws", so each write reaches the storage device at once: one
				// writes chunk data, the other the chunk's counter. Both go to DownloadTask along
				// with the request.
				RandomAccessFile rangeWriter = new RandomAccessFile(cacheFile, "rws");
				RandomAccessFile chunkFile = new RandomAccessFile(cacheFile, "rws");

				ByteRange range = chunkRange(chunkID);

				chunkFile.seek(totalSize + (chunkID - 1) * 8L);

				long finishedSize = chunkFile.readLong();
				long chunkSize = range.end - range.start + 1L;

				if (finishedSize != chunkSize)
				{
					Request.Builder requestBuilder = newRequestBuilder();
					// Resumes from the stored count: chunk 2 covering 1,000,000-1,999,999 with
					// 300,000 bytes done asks for bytes=1300000-1999999 and places the writer at
					// 1,300,000.
					requestBuilder.addHeader("Range", "bytes=" + (range.start + finishedSize) + "-" + range.end);

					rangeWriter.seek(range.start + finishedSize);

					enqueue(requestBuilder.build(), new DownloadTask(this, chunkID, chunkSize, finishedSize, rangeWriter, chunkFile, errorInfo));
				}
				else
				{
					rangeWriter.close(); chunkFile.close();
					// A chunk that is already full is closed and reported as finished, which frees
					// its slot.
					dispatch(chunkID, 0, null);
				}
			}
			catch (IOException e)
			{
				errorInfo.putSerializable("exception", e);

				dispatch(chunkID, 1, errorInfo);
			}
		}
		// When nothing is pending or active, the counters are summed; a sum equal to totalSize
		// cuts the trailer and reports success, otherwise 10, or 13 when paused.
		if (pendingChunks.size() == 0 && activeChunks.size() == 0)
		{
			int chunkCount = chunkCount();
			long finishedSize = 0L;

			try
			{
				RandomAccessFile masterFile = new RandomAccessFile(cacheFile, "rws");

				if (masterFile.length() == totalSize + chunkCount * 8L + 24L)
				{
					int i = 1; masterFile.seek(totalSize);

					while (i <= chunkCount)
					{
						finishedSize += masterFile.readLong();

						i++;
					}
					if (finishedSize == totalSize) masterFile.setLength(totalSize);
				}
				masterFile.close();

			} catch (IOException e) {e.printStackTrace();}

			if (finishedSize == totalSize) notifyState(0, null);

			else notifyState((pauseCount == 0 ? 10 : 13), null);
		}
	}

	/**
	 * Returns the inclusive byte range of a 1-based chunk; the last chunk takes the remainder, and
	 * an index out of range yields 0-0.
	 */
	public final ByteRange chunkRange(int i)
	{
		int chunkCount = chunkCount();

		if (i > 0 && i <= chunkCount)
		{
			long begin = (i - 1) * chunkSize;
			if (i == chunkCount)
			{
				long lastSize = totalSize % chunkSize;

				return new ByteRange(begin, begin + (lastSize == 0 ? chunkSize : lastSize) - 1L);
			}
			return new ByteRange(begin, begin + chunkSize - 1L);
		}
		return new ByteRange();
	}

	/**
	 * Ignored while paused. skipCheck false only stores the byte count. skipCheck true also sums
	 * all stored counts into an overall report (index -1) when the percent rises or a second has
	 * passed, then reports the chunk itself; index -1 skips the summing and only reports itself.
	 */
	public final void updateProgress(int chunkIndex, int chunkProgress, long finishedSize, long chunkSize, boolean skipCheck)
	{
		if (pauseCount != 0) return;

		if (chunkIndex > -1)
		{
			chunkBytes.put(chunkIndex, finishedSize);

			if (skipCheck)
			{
				long totalDownload = 0L;

				for (int i = 0; i < chunkBytes.size(); i++)
				{
					totalDownload += chunkBytes.valueAt(i);
				}

				int totalProgress = percentOf(totalDownload, totalSize);
				long currentTime = System.currentTimeMillis();

				if (totalProgress > lastPercent || currentTime > lastNotifyTime + 1000L)
				{
					lastPercent = totalProgress;
					lastNotifyTime = currentTime;

					onProgress(-1, totalProgress, totalDownload, totalSize);
				}
			}
		}
		if (skipCheck) onProgress(chunkIndex, chunkProgress, finishedSize, chunkSize);
	}

	/**
	 * The URL comes from "link"; each "head" line that matches headerMatcher is added, and names
	 * or values OkHttp rejects are skipped.
	 */
	public final Request.Builder newRequestBuilder()
	{
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(args.getString("link"));

		try
		{
			ArrayList<String> headerLines = args.getStringArrayList("head");

			if (headerLines != null)
			{
				for (String line : headerLines)
				{
					if (headerMatcher.reset(line).find())
					{
						String key = headerMatcher.group(1), value = headerMatcher.group(2);

						if (key != null && value != null) try { requestBuilder.addHeader(key, value); } catch (IllegalArgumentException ignored) {}
					}
				}
			}

		} catch (Exception ignored) {}

		return requestBuilder;
	}

	public final int chunkCount()
	{
		// Rounds up, so any remainder adds a final shorter chunk.
		return (int) Math.ceil((float) totalSize / chunkSize);
	}

	/**
	 * Reads the last 24 bytes; returns {chunkSize, totalSize} when they begin with the marker, or
	 * null when the file is 24 bytes or shorter, lacks the marker or cannot be read.
	 */
	public static long[] readTrailer(RandomAccessFile conf)
	{
		try
		{
			long fileSize = conf.length();
			byte[] headTest = new byte[8];

			if (fileSize > 24L)
			{
				conf.seek(fileSize - 24L);

				conf.read(headTest);

				if ("PackSize".equals(new String(headTest))) return new long[] {conf.readLong(), conf.readLong()};
			}

		} catch (Exception ignored) {}

		return null;
	}

	public static int percentOf(long finished, long total)
	{
		// Truncates toward zero: 999,999 of 1,000,000 gives 99.
		return (int) ((finished * 100L) / total);
	}


	/**
	 * Code 0 marks completion; the other codes are the ones raised in start and dispatch.
	 */
	public abstract void notifyState(int code, Bundle args);
	/**
	 * chunkIndex -1 carries overall progress, or the progress of a streamed download.
	 */
	public abstract void onProgress(int chunkIndex, int chunkPercent, long finishedSize, long fileSize);


	public static class LongPair
	{
		public final long first;
		public final long second;

		public LongPair(long first, long second)
		{
			this.first = first;
			this.second = second;
		}
	}

	/**
	 * Both ends are inclusive; the no-argument form gives 0-0.
	 */
	public static class ByteRange
	{
		public long start;
		public long end;

		public ByteRange() {start = end = 0L;}

		public ByteRange(long start, long end)
		{
			this.start = start;
			this.end = end;
		}
	}

	public interface DownloadCallback
	{
		void onResponse(Response response);
		void onFailure(IOException e);
	}
}
