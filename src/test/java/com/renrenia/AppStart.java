/*
 * Starts the app the way a device would and captures each screen it passes through. Host.start
 * runs first, so the app's server addresses and in-place AsyncTasks are set before any activity
 * exists. The launcher activity comes from the package's launch intent. After logging in,
 * Host.next follows the login screen to MainScreen. show draws a screen's decor view into a
 * bitmap, saves it as a PNG, then hands the view tree to printTexts, which walks it depth first
 * and prints each visible text.
 */
package com.renrenia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrenia.ui.LoginScreen;
import com.renrenia.ui.MainScreen;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric hosts the app as a device would, the Application and then the launcher
 * activity. It logs in to the stubs/ server's demo account and, for each screen, writes
 * target/SCREEN.png and prints the texts it shows. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.start();
        Host.connectWifi("HomeNet", null);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.renrenia");
        // The class is read from the launch intent rather than named here, so whichever activity
        // the package declares as its launcher is the one opened.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity login = Robolectric.buildActivity(launcher, launch).setup().get();
        show(login, "login");

        Host.logIn(login, "demo@example.com", "demo-pass");
        MainScreen main = Host.next(login, MainScreen.class);
        TextView news = (TextView) main.findViewById(R.id.news);
        // The check returns null while the news view still shows the R.string.news placeholder, so
        // Host.await polls until the ticker replaces it or its time runs out; the capture is taken
        // either way.
        Host.await(() -> news.getText().toString().equals(main.getString(R.string.news)) ? null : news); // the ticker's first title
        show(main, "main");
    }

    private static void show(Activity screen, String name) throws Exception {
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's current laid-out size; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so target/ must already exist
        // or the stream cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " (target/" + name + ".png)");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Returning here also skips every child, so nothing inside a hidden or gone container is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, so an unfilled field shows its hint; a view
            // with neither prints nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
