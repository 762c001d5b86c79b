/*
 * Shows and edits the stored permissions of one site origin: camera, microphone, location ("GEO")
 * and ads ("ADS"). The origin comes from the arguments, and the dialog dismisses at once without
 * one. Each row click cycles that permission through allowed, blocked and default in the
 * permission database. It then reloads the whole site map into permissions and redraws that row's
 * "value"-tagged text. permissions is a snapshot that is refreshed only after getSitePerms calls.
 */
package app.dialog;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.widget.TextView;

import com.dralatix.neon.R;

import java.util.HashSet;
import java.util.Map;

import app.bookmarks.PermissionDatabase;
import app.browser.BrowserActivity;
import app.theme.ThemeHelper;
import app.theme.UiUtils;

public class PermissionsDialog extends BaseDialog {

    public View cameraView;
    public View microphoneView;
    public View locationView;
    public View adsView;

    public String origin;
    public ArrayMap<String, Boolean> permissions;

    public PermissionsDialog() {
        this.origin = null;
        // An empty map makes every lookup return null, which is shown as the default state until
        // the real values load.
        this.permissions = new ArrayMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ThemeHelper.inflateWithInflater(getMainHost(), inflater, R.layout.dialog_permissions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();

        if (arguments != null) {
            origin = arguments.getString("origin");
        }

        // Dismisses before any row is bound, so updatePermission never runs with a null origin.
        if (origin == null) {
            dismiss();
            return;
        }

        TextView originView = view.findViewById(R.id.origin);
        // Only the host part is shown, so the scheme, port and path of the origin are left out.
        originView.setText(Uri.parse(origin).getHost());

        cameraView = view.findViewById(R.id.camera);
        microphoneView = view.findViewById(R.id.microphone);
        locationView = view.findViewById(R.id.location);
        adsView = view.findViewById(R.id.ads);

        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePermission(cameraView, PermissionRequest.RESOURCE_VIDEO_CAPTURE, true);
            }
        });

        microphoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePermission(microphoneView, PermissionRequest.RESOURCE_AUDIO_CAPTURE, true);
            }
        });

        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePermission(locationView, "GEO", true);
            }
        });

        adsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePermission(adsView, "ADS", true);
            }
        });

        // Loaded before the first render below, so the initial labels reflect the stored values.
        permissions = getBrowserActivity().permissionsDb.getSitePerms(origin);

        // click is false here, so these calls only redraw the labels and write nothing.
        updatePermission(cameraView, PermissionRequest.RESOURCE_VIDEO_CAPTURE, false);
        updatePermission(microphoneView, PermissionRequest.RESOURCE_AUDIO_CAPTURE, false);
        updatePermission(locationView, "GEO", false);
        updatePermission(adsView, "ADS", false);
    }

    public final BrowserActivity getBrowserActivity() {
        return (BrowserActivity) getActivity();
    }

    public final void updatePermission(View view, String permission, boolean click) {
        // A row with no child tagged "value" is skipped entirely: neither the click nor the redraw
        // does anything.
        TextView value = view.findViewWithTag("value");

        if (value != null) {
            if (click) {
                // cycle: default -> allowed -> blocked -> default
                Boolean prev = permissions.get(permission);

                // Cycle step: no stored value becomes allowed (true), allowed becomes blocked
                // (false), and blocked falls to the else branch, which removes the entry so it
                // reads as default again.
                if (prev == null) {
                    getBrowserActivity().permissionsDb.setPerm(origin, permission, true, false);
                } else if (prev) {
                    getBrowserActivity().permissionsDb.setPerm(origin, permission, false, false);
                } else {
                    PermissionDatabase db = getBrowserActivity().permissionsDb;
                    String site = this.origin;
                    // Cache keys are the site followed by the permission name, so origin O with
                    // "GEO" clears every key starting with "OGEO". A null permission clears every
                    // key for the site.
                    String prefix = site + (permission == null ? "" : permission);
                    HashSet<String> keys = new HashSet<>();

                    // Matching keys are collected first and removed in a second loop, so the map
                    // is not changed while its entry set is being iterated.
                    for (Map.Entry<String, Boolean> entry : db.permissionCache.entrySet()) {
                        if (entry.getKey().startsWith(prefix)) {
                            keys.add(entry.getKey());
                        }
                    }

                    for (String key : keys) {
                        db.permissionCache.remove(key);
                    }

                    // Deletes the stored row or rows with bound parameters. A null permission
                    // removes every permission row for the site.
                    SQLiteDatabase writable = db.getWritableDatabase();

                    if (permission == null) {
                        writable.delete("perms", "site = ?", new String[]{site});
                    } else {
                        writable.delete("perms", "site = ? AND perm = ?", new String[]{site, permission});
                    }
                }

                // Reloads after every change so the label shows what the database now holds, not a
                // value guessed locally.
                permissions = getBrowserActivity().permissionsDb.getSitePerms(origin);
            }

            Boolean now = permissions.get(permission);

            // null means no stored value and shows the default text. true and false show the
            // allowed or blocked strings, rendered as HTML.
            if (now == null) {
                value.setText(R.string.perms_default);
            } else {
                value.setText(UiUtils.fromHtmlCompat(getString(now ? R.string.perms_allowed : R.string.perms_blocked)));
            }
        }
    }
}
