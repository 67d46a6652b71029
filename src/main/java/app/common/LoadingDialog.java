/*
 * Manages three kinds of dialog through one shared instance: a ProgressDialog, a dialog holding a
 * caller-supplied view, and a non-cancelable loading dialog showing a message. Each kind lives in
 * its own field, and a new show call updates, reuses or replaces what that field holds. Show
 * methods return early for a finishing activity. The progress and loading kinds are built inside
 * runOnUiThread, so those show calls can come from background threads.
 */
package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.asdagsfgdfg.qwewerert.R;

/**
 * 自定义加载对话框类<br/>
 */
@SuppressWarnings("deprecation")
public class LoadingDialog {

	public ProgressDialog progressDialog;
	public Dialog dialog;
	public Dialog loadingDialog;

	public TextView messageView;

	/**
	 * Created eagerly; getInstance returns this public, non-final field, so every caller shares
	 * whatever it holds.
	 */
	public static LoadingDialog instance = new LoadingDialog();

	public static LoadingDialog getInstance() {
		return instance;
	}

	/**
	 * 取得对话框
	 */
	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * 判断 Http进度条 是否显示
	 */
	public boolean isProgressDialogShowing() {
		if (progressDialog == null) {
			new IllegalArgumentException("mProgressDialog is null in function isHttpDialogShow");
			// Reports false rather than failing when no progress dialog has been created yet.
			return false;
		} else {
			return progressDialog.isShowing();
		}
	}

	 /**
     * 显示等待对话框
     * @param activity
     */
    public void showWaiting(Activity activity){
        // Delegates to showLoadingDialog, so any loading dialog already shown is replaced.
        showLoadingDialog(activity, "请稍候...");
    }
	

	/**
	 * 网络链接超时提示对话框
	 * 
	 * @param activity
	 *            当前屏幕的Activity
	 */
	static public void showNetworkSettingsDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("网络设置提示")
				.setMessage("网络连接超时,请检查网络?")
				.setPositiveButton("设置", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						// API levels above 10 open the wireless settings screen through the public
						// action; older levels name the settings component by explicit class.
						if (android.os.Build.VERSION.SDK_INT > 10) {
							intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						} else {
							intent = new Intent();
							ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
							intent.setComponent(component);
							intent.setAction("android.intent.action.VIEW");
						}
						activity.startActivity(intent);
					}
				})
				.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 自定义View对话框
	 * 
	 * @param v
	 */
	public void showDialog(Activity activity, View v) {
		// Returns silently for a finishing activity, since showing a dialog on it can fail.
		if (activity.isFinishing()) {
			return;
		}
		// The dialog is created once for each Activity. Later calls from the same Activity show it
		// again with its original content view and ignore the new v.
		if (dialog == null || dialog.getOwnerActivity() != activity) {
			dialog = new Dialog(activity, R.style.mydialog);
			dialog.setOwnerActivity(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(v);
		}

		dialog.show();
	}

	/**
	 * 自定义进度对话框，可以back键取消
	 * 
	 * @param activity
	 *            事件触发的Activity
	 * @param title
	 *            显示的标题
	 * @param message
	 *            显示的信息文本
	 */
	public void showProgress(final Activity activity, final String title, final String message) {
		showProgressCancelable(activity, title, message, true);
	}

	/**
	 * 自定义进度对话框
	 * 
	 * @param title
	 * @param message
	 * @param cancelable
	 *            是否可能以back键来取消对话框显示.
	 */
	public void showProgressCancelable(final Activity activity, final String title, final String message, final boolean cancelable) {
		if (activity == null) {
			return;
		}

		if (activity.isFinishing()) {
			return;
		}

		try {
			// The showing check runs on the calling thread before either runnable is posted, so
			// the choice between updating and recreating is made at call time.
			if (isProgressDialogShowing()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.setTitle(title);
						progressDialog.setMessage(message);
					}
				});
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog = null;
						// A new dialog is built whenever none is showing, including when an
						// earlier one was hidden or dismissed, so the old reference is dropped.
						progressDialog = new ProgressDialog(activity);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setTitle(title);
						progressDialog.setMessage(message);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
						}

						progressDialog.setIndeterminate(false);
						progressDialog.setCancelable(cancelable);
						// The activity may have begun finishing between posting and running, so it
						// is checked again before show.
						if (activity != null && !activity.isFinishing()) {
							progressDialog.show();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭进度对话框
	 */
	public void dismissProgress(Activity activity) {
		if (progressDialog == null) {
			return;
		}
		// For a null or finishing activity nothing is dismissed and the field keeps its dialog.
		if (activity == null || activity.isFinishing()) {
			Logger.logInfo("activity has finish!!");
		} else {
			try {
				if (progressDialog.getWindow() != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					// The field is cleared only after a successful dismiss, so the next show
					// builds a new dialog; exceptions from dismissing are ignored.
					progressDialog = null;
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * 显示加载中对话框，替代Taost以及Progress,显示信息最好是有时间意识的，如“正在加载...”、“正在读取...”、“正在登录...”、“正在删除...”等。
	 * 
	 * @param activity
	 *            当前Activity
	 * @param message
	 *            显示信息
	 */
	public void showLoadingDialog(final Activity activity, final String message) {

		// activity must be non-null, since it is used here without a check.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!activity.isFinishing()) {
					try {
						// Any loading dialog still open is dismissed first, so at most one built
						// here is visible at a time; errors from dismissing one whose activity has
						// finished are printed and ignored.
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					loadingDialog = new Dialog(activity, R.style.mydialog);
					loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					View loadingView = activity.getLayoutInflater().inflate(R.layout.layout_loading_dialog, null);
					messageView = (TextView) loadingView.findViewById(R.id.msg_tv);
					loadingDialog.setContentView(loadingView);
					// Not cancelable: the back key does not close it, so dismissLoadingDialog has
					// to be called.
					loadingDialog.setCancelable(false);
					messageView.setText(message);
					loadingDialog.show();

				}
			}
		});

	}

	/**
	 * 关闭loadingDialog
	 * 
	 */
	public void dismissLoadingDialog() {
		// Does nothing when no loading dialog exists; dismissing keeps the reference, which the
		// next showLoadingDialog dismisses and replaces.
		if (loadingDialog == null) {
			new IllegalArgumentException("mLoadingDialog is null in function dismissLoadingDialog");
		} else {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

}
