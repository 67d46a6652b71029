/*
 * Shows CultureItem entries as item_culture rows with a title, a video-time text and an image that
 * ImageLoadUtil draws with rounded corners. addList appends more entries and refreshes the list,
 * and rows reuse views through a Holder kept in the view tag.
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
import com.ralviLia.model.CultureItem;

import java.util.List;

public class CultureAdapter extends BaseAdapter {
	public Context mContext;
	public List<CultureItem> mDatas;

	public class Holder {
		public ImageView mIv;
		public TextView mTitleTv;
		public TextView mCountTv;
	}

	public CultureAdapter(Context context, List<CultureItem> datas) {
		mContext = context;
		mDatas = datas;
	}

	/**
	 * Appends in place to the same list object passed to the constructor, so the caller's list
	 * grows too. notifyDataSetChanged then makes the attached view rebind its rows.
	 */
	public void addList(List<CultureItem> datas) {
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
		// A new row is inflated only when nothing is recycled, and its Holder is stored in the tag
		// for later binds.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_culture, null);
			holder = new Holder();
			initHolderView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		CultureItem item = mDatas.get(arg0);
		holder.mTitleTv.setText(item.getCultureTitle());
		holder.mCountTv.setText(item.getVideoTime());
		// The image is requested on every bind, so a recycled row is pointed at the current item's
		// URL.
		ImageLoadUtil.displayRounded15(item.getImageUrl(), holder.mIv);
		return convertView;
	}

	private void initHolderView(View convertView, Holder holder) {
		holder.mIv = (ImageView) convertView.findViewById(R.id.image_iv);
		holder.mTitleTv = (TextView) convertView.findViewById(R.id.title_tv);
		holder.mCountTv = (TextView) convertView.findViewById(R.id.time_tv);
	}
}
