/*
 * A small prompt dialog whose text and two click handlers are set through chained setters, sized
 * from the screen width. The constructor loads dialog_lesson and finds its views, so the setters
 * work right after construction. Neither the button nor the close area dismisses the dialog unless
 * the listener given does so.
 */
package com.ralviLia.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.DensityUtil;

import com.asdagsfgdfg.qwewerert.R;

public class LessonDialog extends Dialog {

    public LinearLayout mCloseLayout;
    public TextView mContentTv;
    public Button mButton;
    public Context mContext;

    /**
     * Defaults to a dialog that the back key and an outside touch can both cancel.
     */
    public LessonDialog(Context context) {
        this(context, true);
    }


    public LessonDialog(Context context, boolean isCanceled) {
        super(context, R.style.mydialog2);
        mContext = context;
        setCanceledOnTouchOutside(isCanceled);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_lesson);
        setCancelable(isCanceled);
        initDialog();
    }

    private void initDialog() {
        mCloseLayout = findViewById(R.id.close_layout);
        mContentTv = findViewById(R.id.dialog_content_tv);
        mButton = findViewById(R.id.button);

        // Lets long text scroll inside the TextView instead of growing the dialog.
        mContentTv.setMovementMethod(new ScrollingMovementMethod());
        Window window = getWindow();
        DisplayMetrics outMetrics = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is the screen width less 30dp, and height keeps a 345:200 ratio with integer
        // division. For example, 1080px with a 90px margin gives 990 and 990*200/345 = 573.
        lp.width = outMetrics.widthPixels - DensityUtil.dp2px(mContext, 30);
        lp.height = lp.width * 200 / 345;
        window.setAttributes(lp);
    }

    public LessonDialog setContent(String content) {
        mContentTv.setText(content);
        return this;
    }

    public LessonDialog setCloseListener(View.OnClickListener listener) {
        mCloseLayout.setOnClickListener(listener);
        return this;
    }

    public LessonDialog setBtnListener(View.OnClickListener listener) {
        mButton.setOnClickListener(listener);
        return this;
    }

}
