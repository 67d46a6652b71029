/*
 * Builds a general alert dialog with a title, scrollable content text, up to two buttons and an
 * optional progress section. The constructors fix cancelability and progress mode before the
 * layout is inflated. initDialog hides both buttons and the divider, so a button appears only
 * after its init method is called. The divider appears once both buttons are visible. Setters
 * return the dialog for chaining. The static helpers build a one-button warning whose button
 * dismisses it.
 */
package com.ralviLia.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.asdagsfgdfg.qwewerert.R;

public class CustomDialog extends Dialog {

	public Context mContext;
	public Button left_btn, right_btn;
	public RelativeLayout progressbar_layout;
	public LinearLayout interval_layout;
	public TextView content_tv, title_tv;
	public TextView progressbar_tv;
	public ProgressBar progressbar;
	/**
	 * Read once by initDialog, so it must be assigned before that call, as the three-argument
	 * constructor does.
	 */
	public boolean isShowProgress = false;

	public CustomDialog(Context context) {
		// Default: cancelable by back key and outside touch, with no progress section.
		this(context, true);
	}

	public CustomDialog(Context context,boolean isCancel){
		this(context,false,isCancel);
	}

	public CustomDialog(Context context,boolean isShowProgress,boolean isCancel) {
		super(context, R.style.mydialog2);
		mContext = context;
		this.isShowProgress = isShowProgress;
		setCanceledOnTouchOutside(isCancel);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_custom);
		setCancelable(isCancel);
		initDialog(context);
	}

	private void initDialog(Context context) {
		interval_layout = (LinearLayout) findViewById(R.id.interval_layout);
		progressbar_layout = (RelativeLayout) findViewById(R.id.progressbar_layout);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		left_btn = (Button) findViewById(R.id.dialog_left_btn);
		right_btn = (Button) findViewById(R.id.dialog_right_btn);
		title_tv = (TextView) findViewById(R.id.dialog_title_tv);
		content_tv = (TextView) findViewById(R.id.dialog_content_tv);
		progressbar_tv = (TextView) findViewById(R.id.progressbar_tv);
		left_btn.setVisibility(View.GONE);
		right_btn.setVisibility(View.GONE);
		interval_layout.setVisibility(View.GONE);
		// Lets long content scroll inside the text view instead of stretching the dialog.
		content_tv.setMovementMethod(new ScrollingMovementMethod());

		// Progress mode swaps the content text for the progress section; a later setContent call
		// makes the content visible again.
		if (isShowProgress) {
			progressbar_layout.setVisibility(View.VISIBLE);
			content_tv.setVisibility(View.GONE);
		}
	}

	public CustomDialog initLeftBtn(String btnText) {
		left_btn.setText(btnText);
		left_btn.setVisibility(View.VISIBLE);
		// Since the left button was just made visible, this shows the divider exactly when the
		// right button is already visible.
		if (left_btn.getVisibility() == View.VISIBLE
				&& right_btn.getVisibility() == View.VISIBLE) {
			interval_layout.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public CustomDialog initLeftBtn(String btnText, int bgResID) {
		left_btn.setText(btnText);
		left_btn.setBackgroundResource(bgResID);
		left_btn.setVisibility(View.VISIBLE);
		if (left_btn.getVisibility() == View.VISIBLE
				&& right_btn.getVisibility() == View.VISIBLE) {
			interval_layout.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public CustomDialog initRightBtn(String btnText) {
		right_btn.setText(btnText);
		right_btn.setVisibility(View.VISIBLE);
		if (left_btn.getVisibility() == View.VISIBLE
				&& right_btn.getVisibility() == View.VISIBLE) {
			interval_layout.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public CustomDialog initRightBtn(String btnText, int bgResID) {
		right_btn.setText(btnText);
		right_btn.setBackgroundResource(bgResID);
		right_btn.setVisibility(View.VISIBLE);
		if (left_btn.getVisibility() == View.VISIBLE
				&& right_btn.getVisibility() == View.VISIBLE) {
			interval_layout.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public CustomDialog setContent(String content) {
		content_tv.setVisibility(View.VISIBLE);
		content_tv.setText(content);
		return this;
	}

	/**
	 * colorId is passed to ForegroundColorSpan as the packed color value itself. start and end
	 * must lie within content or setSpan throws IndexOutOfBoundsException.
	 */
	public CustomDialog setHighLightContent(String content,int start,int end,int colorId) {
		content_tv.setVisibility(View.VISIBLE);
		SpannableStringBuilder style=new SpannableStringBuilder(content);
		style.setSpan(new ForegroundColorSpan(colorId),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		content_tv.setText(style);
		return this;
	}


	public TextView getContentTv() {
		return content_tv;
	}

	public CustomDialog setContent(Spanned content) {
		content_tv.setVisibility(View.VISIBLE);
		content_tv.setText(content);
		return this;
	}

	public CustomDialog setTitle(String content) {
		title_tv.setText(content);
		return this;
	}

	public CustomDialog setLeftBtnListener(View.OnClickListener listener) {
		left_btn.setOnClickListener(listener);
		return this;
	}

	public CustomDialog setRightBtnListener(View.OnClickListener listener) {
		right_btn.setOnClickListener(listener);
		return this;
	}

	/**
	 * Computes an integer percent for both the bar and the label: rate 3 of totalCount 8 gives
	 * 300/8 = 37, shown as "37%". A totalCount of 0 leaves both unchanged.
	 */
	public void setProgress(int rate,int totalCount) {
		if(totalCount != 0){
			progressbar.setProgress(rate * 100 / totalCount);
			progressbar_tv.setText(rate*100/totalCount+"%");
		}
	}

	/**
	 * Shows a one-button warning that ignores outside touches but still closes on back, because
	 * the default constructor made it cancelable.
	 */
	public static void showWarnDialog(Context context,String content){
		final CustomDialog dialog = new CustomDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("温馨提示")
				.setContent(content)
				.initRightBtn("确定")
				.setRightBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Same warning as showWarnDialog, but with caller-supplied button text.
	 */
	public static void showWarnDialogWithButtonContent(Context context,String content,String btnContent){
		final CustomDialog dialog = new CustomDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("温馨提示")
				.setContent(content)
				.initRightBtn(btnContent)
				.setRightBtnListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				}).show();
	}
	/**
	 * Any exception from the base dismiss is printed and swallowed, so callers never see it.
	 */
	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
