/*
 * Builds one JSON usage report from device and install identifiers, build and runtime details, the
 * current calendar fields and the durations passed in, then posts it once with sender.client. All
 * fields are fixed at construction and the work runs on this thread. Any exception ends the run
 * quietly, so the report is simply not sent.
 */
package app.theme;

import android.os.Build;

import app.ui.TabFragment;
import app.util.CodecUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class UsageReporter extends Thread
{
	public final ReportSender sender;
	public final String devName;
	public final long devSession;
	public final long activeMillis;
	public final long proxyMillis;
	public final String reference;

	@Override
	public void run()
	{
		super.run();

		try
		{
			Calendar calendar = Calendar.getInstance();

			JSONObject report = new JSONObject();
			report.put("dev_code", DeviceIds.getAndroidId(sender.context));
			report.put("int_code", DeviceIds.getInstallId(sender.context));
			report.put("dev_name", devName);
			report.put("dev_sess", devSession);
			// Milliseconds since sender.createdAt.
			report.put("dev_spot", System.currentTimeMillis() - sender.createdAt);

			try
			{
				// Kept in a nested try, so a failure here only leaves out the remaining calendar
				// keys and the rest of the report still goes out.
				report.put("cal_week", calendar.get(Calendar.DAY_OF_WEEK));
				report.put("cal_hour", calendar.get(Calendar.HOUR_OF_DAY));
				report.put("cal_date", Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date())));

			} catch (Exception ignored) {}

			// Milliseconds are truncated to whole seconds, for example 61,999 becomes 61.
			report.put("dev_nact", (int) (activeMillis / 1000L));
			report.put("dev_pact", (int) (proxyMillis / 1000L));

			report.put("ftr_profile", CodecUtil.isFeatureSupported("MULTI_PROCESS"));
			report.put("ftr_proxies", CodecUtil.isFeatureSupported("PROXY_OVERRIDE"));

			report.put("ver_code", 16);
			report.put("ver_http", TabFragment.chromeVersion);
			report.put("ver_java", System.getProperty("java.runtime.version"));
			report.put("osv_code", Build.VERSION.SDK_INT);
			report.put("osv_name", Build.VERSION.RELEASE);
			report.put("dev_brand", Build.MANUFACTURER);
			report.put("dev_model", Build.MODEL);

			report.put("reference", reference);

			// The call is blocking, which is why it runs on this thread; the response is closed
			// without reading its status or body.
			sender.client.newCall((new Request.Builder())
				.url("https://api.service.example/usage")
				.post(RequestBody.create(report.toString().getBytes(), MediaType.get("application/json; charset=utf-8"))).build()
			)
			.execute().close();

		} catch (Exception ignored) {}
	}


	public UsageReporter(ReportSender sender, String devName, long devSession, long activeMillis, long proxyMillis, String reference)
	{
		this.sender = sender;
		this.devName = devName;
		this.devSession = devSession;
		this.activeMillis = activeMillis;
		this.proxyMillis = proxyMillis;
		this.reference = reference;
	}
}
