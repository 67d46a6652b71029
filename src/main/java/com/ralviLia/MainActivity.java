/*
 * Runs at launch to ask the server for the latest app version, then either shows a full-screen
 * update dialog or moves on to the login screen after a short delay. checkForUpdate parses the
 * reply and compareVersion decides which way to go. The dialog's update button calls prepareApk,
 * which installs an APK already on disk or starts a FileDownloadTask on its own thread. That task
 * reports back through messageHandler, whose success case moves the temporary file to apkPath and
 * opens the system installer. The permission listeners read the shared storagePermitted and
 * forceFlag fields to choose between downloading, re-running the version check, or going to login.
 */
package com.ralviLia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.api.ApiRequests;
import app.api.HttpClient;
import app.json.FileDownloadTask;
import app.json.StorageUtils;
import app.common.DialogUtil;
import app.common.FileUtil;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.activity.LoginActivity;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Holds the latest download so that a new download or the dialog's close button can cancel it;
     * it stays null until the first download starts.
     */
    public FileDownloadTask downloadTask;
    /**
     * Both status codes are negative, so they cannot clash with progress updates, which
     * messageHandler treats as any other msg.what value.
     */
    public final static int DOWNLOAD_FAILED = -1;
    public final static int DOWNLOAD_SUCCESS = -2;
    /**
     * Final location of the downloaded APK, built from the server version in checkForUpdate;
     * prepareApk, installApk and messageHandler all need it set first.
     */
    public String apkPath;
    public String version;
    public MainActivity self;
    public String downloadUrl;
    public LinearLayout doneLayout;
    public Button updateButton;
    public ProgressBar progressBar;
    public Context context;
    /**
     * Holds the server's isForce value; 1 hides the dialog's cancel controls and keeps the
     * permission-refusal paths from going to login.
     */
    public int forceFlag;
    /**
     * How long goToLogin waits before opening the login screen.
     */
    public int delayMillis = 1000;
    /**
     * Created while the activity is constructed, so it uses the main thread's looper and posted
     * runnables run on the UI thread.
     */
    public Handler handler = new Handler();

    /**
     * Chooses the path after a permission result: true resumes a download, false re-runs the
     * version check.
     */
    public boolean storagePermitted = false;
    /**
     * storageWarning and rationaleMessage are filled in by checkStoragePermission just before the
     * request, and the two permission dialogs read them.
     */
    public String storageWarning;
    public String rationaleMessage;
    /**
     * Explains why storage access is needed; the positive button resumes the pending request and
     * the negative button cancels it.
     */
    public RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            AlertDialog.newBuilder(MainActivity.this).setTitle("温馨提醒")
                    .setMessage(storageWarning)
                    .setPositiveButton("好，开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            rationale.resume();
                        }
                    })
                    .setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            rationale.cancel();
                        }
                    })
                    .show();

        }
    };
    /**
     * Reacts only to request code 100, the code used by checkStoragePermission and by the settings
     * dialog below.
     */
    public PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            if (requestCode == 100) {
                DialogUtil.showToast(MainActivity.this, "权限开启成功");
                // When storagePermitted is true, the UI is reset exactly as the update button does
                // before prepareApk runs; otherwise the version check starts over.
                if (storagePermitted) {
                    updateButton.setVisibility(View.GONE);
                    doneLayout.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    prepareApk();
                } else {
                    checkForUpdate();
                }
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Once the user has chosen never to be asked again, only the system settings screen
            // can grant the permission, so the user is offered a jump there under the same request
            // code.
            if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(MainActivity.this, 100)
                        .setTitle("温馨提醒")
                        .setMessage(rationaleMessage)
                        .setPositiveButton("好，去设置")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog callback is wrapped in runOnUiThread so that the
                                // follow-up work runs on the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (storagePermitted) {
                                            // During a forced update the user stays on this screen
                                            // instead of going to login.
                                            if (forceFlag != 1) {
                                                goToLogin();
                                            }
                                        } else {
                                            checkForUpdate();
                                        }
                                    }
                                });
                            }
                        })
                        .show();
            } else if (!AndPermission.hasPermission(MainActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                if (storagePermitted) {
                    if (forceFlag != 1) {
                        goToLogin();
                    }
                } else {
                    checkForUpdate();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the first layout already fills the
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        // context and self both point at this activity; the dialog and the handler code use them.
        context = this;
        self = this;

        // The version check starts straight away, without asking for storage permission first.
        checkForUpdate();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to AndPermission, which calls permissionListener's onSucceed or
        // onFailed.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }

    /**
     * Every path that does not install ends here. After delayMillis it opens LoginActivity with
     * NEW_TASK and CLEAR_TASK so the back stack is emptied, and then it finishes this activity.
     */
    private void goToLogin() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }, delayMillis);
    }

    /**
     * Sets version, downloadUrl, forceFlag and apkPath before showing the dialog, because the
     * dialog and the download read them. A network failure, a nonzero code, bad JSON or a
     * non-numeric version part all lead to goToLogin, so the screen never stays stuck.
     */
    private void checkForUpdate() {
        ApiRequests.getAppVersion(new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A missing code defaults to -1, which is handled as a failed check.
                    int code = object.optInt("code", -1);
                    if (code == 0) {

                        JSONObject updateData = object.optJSONObject("data");
                        version = updateData.optString("version");
                        downloadUrl = updateData.optString("downloadUrl");
                        String upgradeContent = updateData.optString("upgradeContent");


                        //从返回的数据解析是否强制更新
                        forceFlag = updateData.optInt("isForce");

                        String localVersion = MainApplication.getAppInstance().getVersionName();
                        // Any result of zero or more means the local build is the same or newer.
                        // For example, local 1.2 against remote 1.10 gives 2 - 10 = -8, so the
                        // update is offered.
                        boolean isLatest = compareVersion(localVersion, version) >= 0;

                        if (!isLatest) {
                            // The file name includes the server version, so prepareApk can reuse
                            // an APK already downloaded for that same version.
                            apkPath = StorageUtils.getExternalDir("apk") + "/hnEnglesh_" + version + ".apk";
                            showUpdateDialog(upgradeContent);
                        } else {
                            goToLogin();
                        }

                    } else {
                        goToLogin();
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    goToLogin();
                }
            }

            @Override
            public void onFailure(Exception e) {
                goToLogin();
            }
        });
    }

    /**
     * 按点分隔的各段数字比较版本号，如 1.10 比 1.9 新
     */
    private static int compareVersion(String local, String remote) {
        // split takes a regular expression, so the dot is escaped. A missing part counts as 0, so
        // 1.2 and 1.2.0 compare as equal. A part such as 2-beta makes Integer.parseInt throw.
        String[] localParts = local.split("\\.");
        String[] remoteParts = remote.split("\\.");
        for (int i = 0; i < Math.max(localParts.length, remoteParts.length); i++) {
            int l = i < localParts.length ? Integer.parseInt(localParts[i]) : 0;
            int r = i < remoteParts.length ? Integer.parseInt(remoteParts[i]) : 0;
            if (l != r) {
                // Returns the difference at the first part that differs. Only the sign matters:
                // comparing 3.0 with 1.5 returns 2.
                return l - r;
            }
        }
        return 0;
    }

    private void prepareApk() {
        File apkFile = new File(apkPath);
        if (apkFile.exists()) {
            installApk();
        } else {
            String targetPath = StorageUtils.getExternalDir("apk") + "/temp.apk";
            // Any earlier download is cancelled first so that two tasks never write the same
            // temporary file; exceptions from cancel are ignored.
            if (downloadTask != null) {
                try {
                    downloadTask.cancel();
                } catch (Exception ex) {
                }
            }
            downloadTask = new FileDownloadTask(messageHandler, downloadUrl, targetPath);
            // The download runs on its own thread and reports back only through messageHandler,
            // which handles the messages on the UI thread.
            new Thread(downloadTask).start();
        }
    }

    private void installApk() {
        File apkFile = new File(apkPath);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", apkFile);
            i.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }

        startActivity(i);
        // This activity finishes once the installer has been launched.
        finish();
    }

    /**
     * The message fields are set before the request because the rationale and settings dialogs
     * read them. Request code 100 must match the check in permissionListener.
     */
    private void checkStoragePermission() {
        if (!AndPermission.hasPermission(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            storagePermitted = false;

            storageWarning = "您的应用存储权限受限，软件将无法正常使用，请允许开启存储权限！";
            rationaleMessage = "我们需要的存储权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！";

            AndPermission.with(this)
                    .requestCode(100)
                    .rationale(rationaleListener)
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                    .send();
        } else {
            checkForUpdate();
        }
    }

    /**
     * Stores updateButton, doneLayout and progressBar in fields because messageHandler and
     * permissionListener change them later. The dialog must therefore exist before any download
     * message or permission result arrives.
     */
    private void showUpdateDialog(String upgradeContent) {
        final Dialog dialog = new Dialog(context, R.style.AlertDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_update_new, null);
        RelativeLayout headLayout = (RelativeLayout) layout.findViewById(R.id.head_layout);
        TextView updateText = (TextView) layout.findViewById(R.id.text_view);
        ImageView cancelButton = (ImageView) layout.findViewById(R.id.cancle);
        TextView showVersion = (TextView) layout.findViewById(R.id.version_tv);
        updateButton = (Button) layout.findViewById(R.id.update);
        doneLayout = (LinearLayout) layout.findViewById(R.id.done_layout);
        progressBar = (ProgressBar) layout.findViewById(R.id.progress);
        showVersion.setText("V" + version);
        // upgradeContent is shown as HTML in a scrollable text view.
        updateText.setText(Html.fromHtml(upgradeContent));
        updateText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // For a forced update, both cancel controls are hidden, so updating is the only way out.
        // INVISIBLE keeps their space in the layout.
        if (forceFlag == 1) {
            cancelButton.setVisibility(View.INVISIBLE);
            layout.findViewById(R.id.cancle_tv).setVisibility(View.INVISIBLE);
        }
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the button for the progress area before the download or install starts.
                updateButton.setVisibility(View.GONE);
                doneLayout.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                prepareApk();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Stops any running download before leaving for login.
                if (downloadTask != null) {
                    downloadTask.cancel();
                }
                goToLogin();
            }
        });

        dialog.setContentView(layout);
        //获取dialog的窗体
        Window dialogWindow = dialog.getWindow();
        //获得窗体的屏幕
        DisplayMetrics d = getResources().getDisplayMetrics();
        //设置dialog的宽高为当前手机屏幕的宽高
        WindowManager.LayoutParams p = dialogWindow.getAttributes();

        // The dialog window is sized to the full screen width and height in pixels.
        p.width = d.widthPixels;
        p.height = d.heightPixels;
        dialogWindow.setAttributes(p);
        // The dialog cannot be cancelled, so Back does not close it; only the cancel button, when
        // it is shown, leaves this screen.
        dialog.setCancelable(false);
        dialog.show();
    }

    // Receives download progress, failure and completion from the download task
    public Handler messageHandler = new Handler() {
        // On failure, the update button comes back so the user can retry. On success, the
        // temporary file is moved to apkPath and then installed. Any other value is set directly
        // as the bar's progress.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case DOWNLOAD_FAILED:
                    DialogUtil.showToast(self, "下载失败，请重试");
                    updateButton.setVisibility(View.VISIBLE);
                    doneLayout.setVisibility(View.GONE);
                    break;
                case DOWNLOAD_SUCCESS:
                    // Must be the same path as targetPath in prepareApk.
                    String tempPath = StorageUtils.getExternalDir("apk") + "/temp.apk";
                    FileUtil.moveFile(tempPath, apkPath);
                    installApk();
                    break;
                default:
                    progressBar.setProgress(msg.what);

            }
        }
    };

}
