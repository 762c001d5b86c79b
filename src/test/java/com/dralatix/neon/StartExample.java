/*
 * Launches profile A's main activity under Robolectric while a StandInServer runs on port 443,
 * then prints the visible texts and draws the window into a PNG. show must finish inside start's
 * try block, because the server is closed as soon as show returns or throws. Within show, the main
 * looper is drained before any view is read or drawn.
 */
package com.dralatix.neon;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatix.neon.profile.A;
import com.dralatix.neon.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the program the way the launcher does (profile A's browser window), optionally with a
 * link sent by another app (-Durl=...), prints the texts on screen and saves target/start.png.
 * Run: mvn -B test -Dtest=StartExample [-Durl=https://example.org/]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        // the stand-in for the app's servers (stubs/server): proxy list, filter list, suggestions
        try (StandInServer servers = new StandInServer().start(443)) {
            show();
        }
    }

    private void show() throws Exception {
        // the host's device id, which a real device always has and Robolectric leaves empty
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5eed0f0ba5e0cafe");
        String url = System.getProperty("url");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Without -Durl, or with an empty one, the intent stays ACTION_MAIN, as from the launcher;
        // otherwise it becomes ACTION_VIEW carrying the parsed link.
        if (url != null && !url.isEmpty())
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        A.Main activity = Robolectric.buildActivity(A.Main.class, intent).setup().get();
        // Runs the tasks posted to the main thread during setup, so the printed texts and the
        // picture show the state after them.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // At xhdpi (2 px per dp) the 360x640 dp screen gives a bitmap of roughly 720x1280.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so returning here skips
        // the whole hidden subtree.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
