/*
 * Shows a list of CertificateItem as item_certificate rows with the lesson name, English title,
 * formatted score and a total-score label. Views are reused through a Holder stored in the view
 * tag.
 */
package com.ralviLia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.common.ImageViewUtil;

import com.asdagsfgdfg.qwewerert.R;

import java.util.List;

public class CertificateAdapter extends BaseAdapter {
	public List<CertificateItem> mDatas;
	public Context mContext;

	/**
	 * Holds the four text views of one row so recycled rows skip findViewById.
	 */
	public class Holder {
		public TextView mNameTv;
		public TextView mTitleTv;
		public TextView mScoreTv;
		public TextView mTotalScoreTv;
	}

	public CertificateAdapter(Context context, List<CertificateItem> datas) {
		mContext = context;
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mDatas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		Holder holder = null;
		// Inflates and builds a Holder only when there is no recycled view; otherwise the Holder
		// comes back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_certificate, null);
			holder = new Holder();
			initHolderView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		CertificateItem item = mDatas.get(arg0);
		holder.mNameTv.setText(item.getLessonName());
		holder.mTitleTv.setText(item.getEnglishTitle());
		// The score text comes from ImageViewUtil.formatScore.
		holder.mScoreTv.setText(ImageViewUtil.formatScore(item.getScore()));
		// The int cast drops any fraction, so a total of 99.5 shows as "/99分".
		holder.mTotalScoreTv.setText("/" + (int) item.getTotalScore() + "分");
		return convertView;
	}

	private void initHolderView(View convertView, Holder holder) {
		holder.mNameTv = (TextView) convertView.findViewById(R.id.name_tv);
		holder.mTitleTv = (TextView) convertView.findViewById(R.id.title_tv);
		holder.mScoreTv = (TextView) convertView.findViewById(R.id.score_tv);
		holder.mTotalScoreTv = (TextView) convertView
				.findViewById(R.id.total_score_tv);
	}

}
