/*
 * Shows DialogItem entries as item_dialog_qjht rows with a title, a sentence-count label and an
 * image that ImageLoadUtil draws with rounded corners. addList appends entries and refreshes, and
 * rows reuse views through a Holder kept in the view tag.
 */
package com.ralviLia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.ImageLoadUtil;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.model.DialogItem;

import java.util.List;

public class DialogItemAdapter extends BaseAdapter {
	public Context mContext;
	public List<DialogItem> mDatas;

	public class Holder {
		public ImageView mIv;
		public TextView mTitleTv;
		public TextView mCountTv;
	}

	public DialogItemAdapter(Context context, List<DialogItem> datas) {
		mContext = context;
		mDatas = datas;
	}

	/**
	 * Mutates the list handed to the constructor, then notifies so the attached view rebinds.
	 */
	public void addList(List<DialogItem> datas) {
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_dialog_qjht, null);
			holder = new Holder();
			initHolderView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		DialogItem item = mDatas.get(arg0);
		holder.mTitleTv.setText(item.getDialogTitle());
		// Wraps the count in the label, so a dialogNum of 12 shows as "共12句".
		holder.mCountTv.setText("共" + item.getDialogNum() + "句");
		// Loads the image on every bind so a recycled row never keeps the previous item's picture.
		ImageLoadUtil.displayRounded15(item.getImageUrl(), holder.mIv);
		return convertView;
	}

	private void initHolderView(View convertView, Holder holder) {
		holder.mIv = (ImageView) convertView.findViewById(R.id.image_iv);
		holder.mTitleTv = (TextView) convertView.findViewById(R.id.title_tv);
		holder.mCountTv = (TextView) convertView.findViewById(R.id.count_tv);
	}
}
