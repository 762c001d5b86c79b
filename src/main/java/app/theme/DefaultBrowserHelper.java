/*
 * Checks whether this app handles web links by default and, if not, asks the user to make it so.
 * requestDefaultBrowserRole tries the system browser-role request first. When that request is not
 * started, it falls back to openDefaultAppsSettings. lastRequestTime records when the role dialog
 * was last launched.
 */
package app.theme;

import android.app.role.RoleManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import app.browser.BrowserActivity;

public class DefaultBrowserHelper {

    public final BrowserActivity activity;
    public long lastRequestTime;

    public DefaultBrowserHelper(BrowserActivity activity) {

        this.activity = activity;

    }

    public boolean isDefaultBrowser() {

        try{

            boolean success = true;

            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.example.com/"));

            // Resolves which activity would open a plain https link. When that activity belongs to
            // another package, the app is not the default. No match, or any exception, counts as
            // default.
            ActivityInfo activityInfo = intent.resolveActivityInfo(this.activity.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);

            if (activityInfo != null && !this.activity.getPackageName().equals(activityInfo.packageName)) {

                success = false;

            }

            return success;

        } catch (Exception e) {

            return true;

        }

    }

    public boolean requestDefaultBrowserRole() {

        int success = 0;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){

            try {

                RoleManager roleManager = (RoleManager)this.activity.getSystemService("role");
                String role = "android.app.role.BROWSER";

                if (roleManager.isRoleAvailable(role) && !roleManager.isRoleHeld(role)) {

                    this.lastRequestTime = System.currentTimeMillis();
                    // The outcome comes back to the activity's onActivityResult under request code
                    // 0x3039, which is 12345.
                    this.activity.startActivityForResult(roleManager.createRequestRoleIntent(role), 0x3039);
                    success = 1;

                }

            } catch (Exception e) {}

        }

        // The settings screen opens whenever the role dialog was not launched: below Android 10,
        // when the role is unavailable or already held, or after an exception.
        return success != 0 || this.openDefaultAppsSettings();

    }

    public final boolean openDefaultAppsSettings() {

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){

            return false;

        }else{

            try {

                Bundle args = new Bundle();
                Intent intent = new Intent("android.settings.MANAGE_DEFAULT_APPS_SETTINGS");
                String argKey = ":settings:fragment_args_key";
                String fragment = "default_browser";

                args.putString(argKey, fragment);

                // The fragment key is sent both as a plain extra and inside the show-fragment
                // bundle. A true result only means startActivity did not throw.
                intent.putExtra(argKey, fragment);
                intent.putExtra(":settings:show_fragment_args", args);

                this.activity.startActivity(intent);

                return true;

            } catch (Exception e) {

                return false;

            }

        }

    }

}
