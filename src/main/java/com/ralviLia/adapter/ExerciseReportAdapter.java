/*
 * Shows DialogDetailItem results as report rows with a translation, the content, a score and a
 * play button for the user's recording. Tapping play sends the row position to
 * ExerciseReportActivity.playAt. mSelectPos marks the selected row; setmSelectPos sets it, and
 * playFinished and playFialed reset it to -1, each followed by a full rebind. When the selected
 * row is bound, MediaServiceConnector.getProgress decides between the animated and the static play
 * icon. mAnimationPlay holds the single running animation.
 */
package com.ralviLia.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.json.MediaServiceConnector;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.activity.ExerciseReportActivity;
import com.ralviLia.model.DialogDetailItem;

import java.io.File;
import java.util.List;

public class ExerciseReportAdapter extends BaseAdapter {
	public Context mContext;
	public List<DialogDetailItem> mDatas;
	public ExerciseReportActivity mActivity;

	public class Holder {
		public TextView mScoreTv;
		public TextView mTraTv;
		public TextView mContentTv;
		public RelativeLayout mPlayLayout;
		public ImageView mPlayAudo;
		public View mLineView;
	}

	public ExerciseReportAdapter(Context context, List<DialogDetailItem> datas,
			MediaServiceConnector serviceManager,
			ExerciseReportActivity activity) {
		mContext = context;
		mDatas = datas;
		mServiceManager = serviceManager;
		mActivity = activity;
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

	/**
	 * -1 matches no position, so every row shows the static icon.
	 */
	public int mSelectPos = -1;

	@Override
	public View getView(final int arg0, View convertView, ViewGroup arg2) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_lesson_exercise_report, null);
			holder = new Holder();
			initHolderView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		DialogDetailItem item = mDatas.get(arg0);
		holder.mTraTv.setText(item.getTranslation());
		// With no user answer, the score shows "0" with plain content. With an answer, it shows
		// the item's score and the rich text rendered through Html.fromHtml.
		if (TextUtils.isEmpty(item.getUserAnswer())) {
			holder.mScoreTv.setText("0");
			holder.mContentTv.setText(item.getContent());
		} else {
			holder.mScoreTv.setText(item.getScore() + "");
			holder.mContentTv.setText(Html.fromHtml(item.getRichText()));
		}
		// Only the last row hides its divider, and INVISIBLE keeps the row's height unchanged.
		if (arg0 == mDatas.size() - 1) {
			holder.mLineView.setVisibility(View.INVISIBLE);
		} else {
			holder.mLineView.setVisibility(View.VISIBLE);
		}

		// The position is stored on every bind because a recycled layout may now belong to another
		// row; the shared listener reads it back.
		holder.mPlayLayout.setTag(arg0);
		holder.mPlayLayout.setOnClickListener(onClickListener);

		// The play button appears only when the answer path names a file that exists; otherwise it
		// stays INVISIBLE but keeps its space.
		if (TextUtils.isEmpty(item.getUserAnswer())) {
			holder.mPlayLayout.setVisibility(View.INVISIBLE);
		} else {
			File file = new File(item.getUserAnswer());
			if (file.exists()) {
				holder.mPlayLayout.setVisibility(View.VISIBLE);
			} else {
				holder.mPlayLayout.setVisibility(View.INVISIBLE);
			}
		}
		if (mSelectPos == arg0) {
			item.getUserAnswer();
			if (mServiceManager != null) {
				int progress = mServiceManager.getProgress();
				// 2: the recording is playing
				if (progress == 2) {
					// Stops the previous animation before taking the new one, so at most one
					// tracked animation runs.
					if (mAnimationPlay != null) {
						mAnimationPlay.stop();
						mAnimationPlay = null;
					}
					holder.mPlayAudo
							.setBackground(mContext
									.getResources()
									.getDrawable(
											R.drawable.bg_mp3_animation_list_play));
					// The animation-list background is cast to AnimationDrawable and started.
					mAnimationPlay = (AnimationDrawable) holder.mPlayAudo
							.getBackground();
					mAnimationPlay.start();
				} else {
					if (mAnimationPlay != null) {
						mAnimationPlay.stop();
						mAnimationPlay = null;
					}
					holder.mPlayAudo.setBackground(mContext.getResources()
							.getDrawable(R.drawable.icon_mp3_unplay));
				}
			}
		} else {
			// Rows that are not selected always get the static icon, which clears a recycled row
			// that was animating.
			holder.mPlayAudo.setBackground(mContext.getResources().getDrawable(
					R.drawable.icon_mp3_unplay));
		}
		return convertView;
	}

	private void initHolderView(View convertView, Holder holder) {
		holder.mScoreTv = (TextView) convertView.findViewById(R.id.score_tv);
		holder.mTraTv = (TextView) convertView.findViewById(R.id.tra_tv);
		holder.mContentTv = (TextView) convertView.findViewById(R.id.content_tv);
		holder.mPlayLayout = (RelativeLayout) convertView
				.findViewById(R.id.audio_layout);
		holder.mPlayAudo = (ImageView) convertView.findViewById(R.id.audio_iv);
		holder.mLineView = convertView.findViewById(R.id.line_view);
	}

	/**
	 * Rebinds all rows so the old selection reverts and the new one checks playback state.
	 */
	public void setmSelectPos(int mSelectPos) {
		this.mSelectPos = mSelectPos;
		notifyDataSetChanged();
	}

	public AnimationDrawable mAnimationPlay;
	public MediaServiceConnector mServiceManager;

	/**
	 * Clears the selection so the next rebind shows the static icon everywhere.
	 */
	public void playFinished() {
		mSelectPos = -1;
		notifyDataSetChanged();
	}

	/**
	 * 播放失败
	 */
	public void playFialed() {
		mSelectPos = -1;
		notifyDataSetChanged();
	}

	/**
	 * One listener serves every row; the Integer tag set in getView supplies the position passed
	 * to playAt.
	 */
	public View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			mActivity.playAt(pos);
		}
	};
}
