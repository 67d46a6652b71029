/*
 * Covers the launch screen's version check and update download, the login screen, and what a 401
 * reply does. start() builds MainActivity and waits until its version is set; then the server data
 * decides whether an update dialog shows or login opens after a one-second delay on the main
 * looper. Several tests change server.data before start() or stop the server to reach the failure
 * paths, and the login tests check stored preferences and the server's token map.
 */
package com.ralviLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.api.ApiRequests;
import app.api.HttpClient;
import app.common.PreferenceStore;
import app.json.FileDownloadTask;
import app.json.UserInfoStore;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.activity.HomeActivity;
import com.ralviLia.activity.LoginActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, update, login and the 401 path. */
public class StartAndLoginTest extends AppTestBase {

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // version is set once the check returns, so a dialog or the delayed navigation can be
        // asserted from here on.
        waitFor(() -> main.version != null);
        return main;
    }

    @Test
    public void sameVersionOpensLoginAfterOneSecond() {
        MainActivity main = start();
        assertTrue(main.getApplication() instanceof MainApplication);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Nothing starts at once; moving the main looper clock on by 1000 ms releases the
        // navigation to login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerVersionDownloadsAndOpensInstaller() {
        server.data.getAsJsonObject("appVersion").addProperty("version", "1.1.0");
        // A higher version with isForce 1 makes the dialog hide both cancel controls.
        server.data.getAsJsonObject("appVersion").addProperty("isForce", 1);
        MainActivity main = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("V1.1.0", ((TextView) dialog.findViewById(R.id.version_tv)).getText().toString());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.cancle).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.cancle_tv).getVisibility());

        dialog.findViewById(R.id.update).performClick();
        // The download runs off the main thread, so the installer intent is only peeked at until
        // it exists, then consumed.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The apk is offered through the app's FileProvider and named after the new version.
        assertEquals("com.asdagsfgdfg.qwewerert.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/hnEnglesh_1.1.0.apk"));
        // The served file is 256 * 1024 bytes, so the full length and progress 100 show the
        // download completed.
        assertEquals(256 * 1024, new File(main.apkPath).length());
        assertEquals(100, main.progressBar.getProgress());
    }

    @Test
    public void versionIsComparedByNumberAndAFailedCheckStillOpensLogin() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.asdagsfgdfg.qwewerert").versionName = "1.9";
        // Installed 1.9 against offered 1.10: as strings 1.9 sorts after 1.10, but by number 10 >
        // 9, so the dialog must show V1.10.
        server.data.getAsJsonObject("appVersion").addProperty("version", "1.10");
        start();
        assertEquals("V1.10", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.version_tv)).getText().toString());

        server.stop();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the server stopped the check fails; each wait step moves the looper on 100 ms so
        // the delayed login start can run.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(offline).peekNextStartedActivity() != null;
        });
        assertEquals(LoginActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadThatCannotStartOrCannotBeSavedReportsAnError() {
        final List<Integer> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Records each message's what on the main looper.
                got.add(msg.what);
            }
        };
        File dir = org.robolectric.RuntimeEnvironment.getApplication().getCacheDir();
        new FileDownloadTask(handler, "no address", new File(dir, "a.apk").getPath()).run();
        // run() is called directly: one task has an unusable address, the other a valid one but a
        // missing destination folder, and both must post MSG_ERROR, which arrives only after the
        // looper is idled.
        new FileDownloadTask(handler, server.baseUrl() + "/files/s1_0.mp3", new File(dir, "no/such/a.apk").getPath()).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(FileDownloadTask.MSG_ERROR, FileDownloadTask.MSG_ERROR), got);
    }

    @Test
    public void failedDownloadToastsAndShowsButtonAgainAndCancelGoesToLogin() {
        server.data.getAsJsonObject("appVersion").addProperty("version", "2.0.0");
        MainActivity main = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Stopping the server after the dialog shows makes the download fail rather than the
        // check.
        server.stop();
        dialog.findViewById(R.id.update).performClick();
        waitFor(() -> "下载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the update button shows again and the progress area is hidden.
        assertEquals(View.VISIBLE, main.updateButton.getVisibility());
        assertEquals(View.GONE, main.doneLayout.getVisibility());

        // Cancel still opens login after the same one-second delay.
        dialog.findViewById(R.id.cancle).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginStoresTokenAndUserThenOpensHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.mPhoneEt.setText("13800000000");
        login.mPasswordEt.setText("abc123");
        login.mLoginBtn.performClick();
        waitFor(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The token type is stored and the access token is one the server issued.
        assertEquals("Bearer", PreferenceStore.getStringPref(login, PreferenceStore.KEY_TOKEN_TYPE, ""));
        assertTrue(server.tokens.containsKey(PreferenceStore.getStringPref(login, PreferenceStore.KEY_ACCESS_TOKEN, "")));
        // Dropping the cached instance makes getInstance read the user back from what login
        // stored, giving id 1001.
        UserInfoStore.instance = null;
        assertEquals(1001, UserInfoStore.getInstance().getInfo().getUserId());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.mPhoneEt.setText("13800000000");
        login.mPasswordEt.setText("wrong");
        login.mLoginBtn.performClick();
        waitFor(() -> login.mMsgTv.getText().length() > 0);
        // The server's message is shown as is, and no screen starts.
        assertEquals("手机号或密码错误", login.mMsgTv.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void reply401ClearsTokenAndRestartsLoginWithMessage() {
        login();
        // With the server's tokens cleared the stored token is no longer valid, so the next call
        // gets a 401.
        server.tokens.clear();
        LoginActivity current = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final String[] got = new String[1];
        ApiRequests.getUserSelf(new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String str) {
                // For the 401 reply onSuccess still receives a string, which the test uses as its
                // signal that handling is done.
                got[0] = str;
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
        waitFor(() -> got[0] != null);
        // The access token is emptied rather than removed, since the default null is not returned.
        assertEquals("", PreferenceStore.getStringPref(current, PreferenceStore.KEY_ACCESS_TOKEN, null));
        // The restart comes from the application context; feeding its intent to a new
        // LoginActivity shows the expired-login message.
        Intent restart = shadowOf(current.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, restart).setup().get();
        assertEquals("登录已失效，请重新登录", login.mMsgTv.getText().toString());
    }
}
