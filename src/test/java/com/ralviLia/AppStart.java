/*
 * Drives the app in Robolectric from MainActivity through login to whatever screen login starts,
 * printing each screen's visible texts and saving a PNG of it. start() hands each screen's started
 * Intent to the next Robolectric build, show() renders a window's decor view, and printTexts walks
 * its view tree. The HnApiServer started by AppTestBase must be running: main.version, the login
 * reply and the home screen's request count all come from this test's run.
 */
package com.ralviLia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralviLia.activity.LoginActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the API stand-in, launches the app from MainActivity as a
 * user would, follows it to the login screen, logs in as the stand-in's user and shows the home
 * screen. Each screen's visible texts are printed and a PNG is written to target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // waitFor keeps running the main looper until version is set, so a reply handled on
        // another thread has landed before the clock is advanced.
        waitFor(() -> main.version != null);
        // Advancing virtual time by one second lets a delayed start of the next screen fire; if
        // nothing was started, the main screen itself is captured and the run ends there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next == null) {
            show(main, "main");
            return;
        }
        // Building login from the very Intent main started carries over its extras.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        show(login, "login");
        login.mPhoneEt.setText("13800000000");
        login.mPasswordEt.setText("abc123");
        login.mLoginBtn.performClick();
        // The login screen finishing marks the end of the login call; only then does it hold the
        // Intent for the next screen.
        waitFor(login::isFinishing);
        Intent home = shadowOf(login).getNextStartedActivity();
        // The next screen's class is loaded from the Intent's component name, so the test works
        // whichever Activity login starts.
        Activity homeActivity = Robolectric.buildActivity(Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class), home).setup().get();
        // server.requests holds every request this test's server has seen, so five or more means
        // the home screen's loads have gone out before the capture.
        waitFor(() -> server.requests.size() >= 5);
        show(homeActivity, "home");
    }

    /**
     * The decor view already has its size from setup(); with GraphicsMode NATIVE, drawing it fills
     * the ARGB_8888 bitmap with real pixels.
     */
    static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("==== " + activity.getClass().getSimpleName() + " ====");
        printTexts(root);
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The path is relative to the working directory, so target/ must already exist or
        // FileOutputStream throws FileNotFoundException.
        String path = "target/screen-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(path)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
    }

    /**
     * Pre-order depth-first walk that prints texts in layout order; a view that is not shown is
     * skipped together with its whole subtree.
     */
    static void printTexts(View v) {
        if (!v.isShown()) {
            return;
        }
        // Empty texts are left out; EditText is a TextView, so typed input is printed as well.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
