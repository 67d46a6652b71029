/*
 * Shows a bottom-anchored, full-width dialog with a numbered grid that has one cell per
 * DialogDetailItem. A cell is marked selected when its item's user answer is non-empty. The
 * constructor inflates the layout, then initDialog finds the views, copies the list into
 * mDataList, attaches the inner adapter and sizes the window. The adapter reads mDataList
 * directly. The listener and title setters use views found in initDialog and return the dialog for
 * chaining.
 */
package com.ralviLia.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.util.ViewUtil;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.model.DialogDetailItem;

import java.util.ArrayList;
import java.util.List;

public class CardDialogNew extends Dialog {

	public Context mContext;
	public RelativeLayout mClosed;
	public Button mButton;
	public TextView mTitleTx;

	public GridView mGridView;
	/**
	 * Owned copy of the items that the adapter reads; later changes to the caller's list are not
	 * seen here.
	 */
	public List<DialogDetailItem> mDataList = new ArrayList<DialogDetailItem>();
	public NotifyListAdapter adapter;

	public CardDialogNew(Context context, List<DialogDetailItem> dataList) {
		super(context, R.style.AlertDialogStyle);
		mContext = context;
		this.setCanceledOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_card_new_layout);
		setCancelable(true);
		initDialog(dataList);
	}

	private void initDialog(List<DialogDetailItem> dataList) {
		mTitleTx = (TextView) findViewById(R.id.dialog_title_tv);
		mClosed = (RelativeLayout) findViewById(R.id.closed);

		mGridView = (GridView) findViewById(R.id.gridView);
		mButton = (Button) findViewById(R.id.button);

		// Clearing before addAll keeps exactly the passed items; a null list throws
		// NullPointerException at addAll.
		mDataList.clear();
		mDataList.addAll(dataList);

		adapter = new NotifyListAdapter(mContext);

		mGridView.setAdapter(adapter);

		// Height fraction of the screen: for example, 30 items on a 2000px-tall screen give
		// 1500px, while 25 items give 1000px.
		float fRate = 0.5f;
		if (dataList.size() > 25) {
			fRate = 0.75f;
		}
		Window dialogWindow = getWindow();
		// 设置位置
		dialogWindow.setGravity(Gravity.BOTTOM);
		DisplayMetrics d = mContext.getResources().getDisplayMetrics();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = (int) (d.widthPixels * 1.0f);
		p.height = (int) (d.heightPixels * fRate);// 高度为屏幕的fRate倍
		dialogWindow.setAttributes(p);

		dialogWindow.setWindowAnimations(R.style.dialog_anim);
	}

	/**
	 * Numbers each grid cell by its position and marks the ones that have an answer; the item id
	 * is the position itself.
	 */
	public class NotifyListAdapter extends BaseAdapter {

		public LayoutInflater mInflater;
		public Context myContext;

		public NotifyListAdapter(Context context) {
			myContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View paramView, ViewGroup parent) {
			// Reuses a recycled cell when the grid offers one and only inflates otherwise.
			if (paramView == null) {
				paramView = mInflater.inflate(R.layout.view_card_single_fill_checkbox_new, null);
			}

			TextView check = (TextView) ViewUtil.findView(paramView,R.id.checkBox);

			DialogDetailItem data = mDataList.get(position);
			// 题号不足两位时补0
			int number = position + 1;
			String str = number < 10 ? "0" + number : "" + number;
			check.setText(str);

			// Reset first because a recycled cell may still be selected from the item it showed
			// before.
			check.setSelected(false);
			if (!TextUtils.isEmpty(data.getUserAnswer())) {
				check.setSelected(true);
			}

			return paramView;
		}
	}

	public CardDialogNew setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mGridView.setOnItemClickListener(listener);
		return this;
	}

	public CardDialogNew setButtonListener(View.OnClickListener listener){
		mButton.setOnClickListener(listener);
		return this;
	}

	public CardDialogNew setClosedListener(View.OnClickListener listener){
		mClosed.setOnClickListener(listener);
		return this;
	}


	public CardDialogNew setTitle(String title) {
		mTitleTx.setText(title);
		return this;
	}



}
