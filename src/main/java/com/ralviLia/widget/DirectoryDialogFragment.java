/*
 * Hosts the dialog_directory layout in a DialogFragment with no title. In onStart, it turns its
 * window into a transparent panel anchored at the bottom that animates with dialog_anim. The
 * window is first set to match its parent, then resized to the full display width and 70% of the
 * display height. Only the layout is inflated here; no list or listeners are bound.
 */
package com.ralviLia.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.asdagsfgdfg.qwewerert.R;

public class DirectoryDialogFragment extends DialogFragment {

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static DirectoryDialogFragment newInstance() {
        Bundle bundle = new Bundle();
        DirectoryDialogFragment fragment = new DirectoryDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Requested here, before the fragment's view is placed into the dialog, since window
        // features must be set before content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); //设置无标题
        View view = inflater.inflate(R.layout.dialog_directory, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        //设置dialog的弹出动画效果及其宽高属性
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        //设置底部弹出
        windowParams.gravity = Gravity.BOTTOM;
        window.setAttributes(windowParams);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setWindowAnimations(R.style.dialog_anim);
        DisplayMetrics outMetrics = new DisplayMetrics();
        //获取屏幕大小
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Replaces the earlier MATCH_PARENT size; a 1080x2400 display gives 1080x1680.
        getDialog().getWindow().setLayout(outMetrics.widthPixels, (int) (outMetrics.heightPixels * 0.7));
    }

}
