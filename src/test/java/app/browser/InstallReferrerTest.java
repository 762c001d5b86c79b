/*
 * Checks that building A.Main reads the install referrer from the store's bound service and stores
 * it in prefs under "referrer". The test registers a store package with Robolectric, makes the
 * bind intent resolvable, and attaches a stub service to it. It then waits, within a bounded loop,
 * for the stored value to appear.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import com.dralatix.neon.profile.A;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    @Test
    public void referrerOfThePlayStoreIsStoredOnce() throws Exception {
        // the Play Store's referrer service, as the device would have it
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        Intent intent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE");
        ComponentName component = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        intent.setComponent(component);
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.packageName = component.getPackageName();
        resolved.serviceInfo.name = component.getClassName();
        // The resolve entry and the service bound below use the same component, so the intent both
        // resolves and binds to the stub.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, resolved);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, component,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        Bundle details = new Bundle();
                        details.putString("install_referrer", "utm_source=test");
                        details.putLong("referrer_click_timestamp_seconds", 12);
                        details.putLong("install_begin_timestamp_seconds", 34);
                        return details;
                    }
                });

        A.Main activity = Robolectric.buildActivity(A.Main.class).setup().get();
        // Polls up to 50 times, 20 ms apart, for about one second in all. Sleeping lets work off
        // the main thread go on, and idle runs whatever has been posted to the main looper in the
        // meantime.
        for (int i = 0; i < 50 && activity.prefs.get("referrer") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The expected value is click time, install begin time and referrer joined by '|', built
        // from the stub's 12, 34 and utm_source=test.
        assertEquals("12|34|utm_source=test", activity.prefs.get("referrer"));
    }
}
