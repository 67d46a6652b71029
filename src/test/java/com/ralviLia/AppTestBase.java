/*
 * Common base for the Robolectric tests: before each test it starts an HnApiServer, points
 * ApiConfig.BASE_URL at it, mounts external storage, blocks System.exit and clears the app's
 * singletons; after each test it lifts the block and stops the server. Subclasses call login() to
 * get a logged-in user, registerMediaService() before building screens that bind the audio
 * service, lay() to force list rows into existence, and waitFor() whenever a result depends on an
 * HTTP reply. JUnit runs this @Before ahead of any subclass @Before, so the reset always precedes
 * a subclass's login().
 */
package com.ralviLia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import app.core.ApiConfig;
import app.data.DataManager;
import app.data.DbHelper;
import app.json.OssInfoStore;
import app.json.UserInfoStore;

import com.ralviLia.activity.LoginActivity;
import com.ralviLia.service.MyMediaService;

import hnapi.HnApiServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the hn-english-api stand-in on a free port, points the app at it and mounts external
 * storage (the host's part). Each test gets a fresh server, so records of one test don't leak.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A new server per test; subclasses read its recorded requests, study records, results and
     * test results.
     */
    public HnApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, which is why the URL is read back from the server
        // rather than built.
        server = HnApiServer.start(0);
        // Set before any screen is built so every call of this test goes to this test's server.
        ApiConfig.BASE_URL = server.baseUrl();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // restartToLogin ends with System.exit(0): block it, so the test JVM lives on
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit blocked");
            }

            // Granting every other permission means the manager restricts nothing but exit, which
            // would otherwise end the test JVM.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        // singletons of an earlier test hold its user and database
        UserInfoStore.instance = null;
        OssInfoStore.instance = null;
        DataManager.instance = null;
        DbHelper.instance = null;
        app.eval.SpeechEvaluator.instance = null;
        app.speech.SpeechEvaluator.instance = null;
        app.speech.SpeechEngine.instance = null;
        com.stkouyu.SkEgnManager.instance = null;
        com.stkouyu.setting.EngineSetting.instance = null;
    }

    /**
     * Registers the audio service for binding (Robolectric does not create bound services by
     * itself) and gives every URL the player may open a 1 s length.
     */
    public MyMediaService registerMediaService(String... urls) {
        // setupService creates the service; registering its binder makes the app's bindService
        // calls receive this same instance.
        MyMediaService service = Robolectric.setupService(MyMediaService.class);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, MyMediaService.class), service.onBind(null));
        // MediaInfo(1000, 0) gives each URL a 1000 ms duration and no preparation delay, so
        // playback of it completes after one second of virtual time.
        for (String url : urls) {
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                    org.robolectric.shadows.util.DataSource.toDataSource(url),
                    new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        return service;
    }

    /** Lays a list out so that its rows exist (again after notifyDataSetChanged). */
    public static void lay(android.view.View list) {
        // Exact specs of 320 by 4000 pixels force a measure and layout, so rows that fit within
        // 4000 pixels exist as children.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(320, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 4000);
    }

    /** Logs in through the login screen as the stand-in's user. */
    public void login() {
        // Same login path as AppStart, but the home screen is never built.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.mPhoneEt.setText("13800000000");
        login.mPasswordEt.setText("abc123");
        login.mLoginBtn.performClick();
        waitFor(() -> login.isFinishing());
        // Takes the home screen's Intent off the login screen's started-activity record without
        // building it.
        org.robolectric.Shadows.shadowOf(login).getNextStartedActivity();
    }

    @org.junit.After
    public void stopServer() {
        // The manager is removed first so later code in the JVM can exit normally even if stopping
        // the server fails.
        System.setSecurityManager(null);
        server.stop();
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // 15-second wall-clock deadline; each pass runs every due main-looper task, then sleeps 10
        // ms so network threads can deliver.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle runs tasks posted by the same reply that made the condition true, such as
        // view updates queued after a field assignment.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
