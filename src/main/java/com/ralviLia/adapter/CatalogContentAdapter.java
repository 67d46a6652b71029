/*
 * Shows a list of LessonContentItem as rows built from item_catalog_content, one row per list
 * position. Each row shows the level name plus, chosen by the item's level number and status, a
 * done icon, a lock icon with greyed text, or a score block. The constructor scans the list once
 * and stores the level-7 item in mLevel7; rows for levels 3 and 6 read that item's status when
 * choosing their look. Rows reuse recycled views through a Holder kept in each view's tag.
 */
package com.ralviLia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.model.LessonContentItem;

import java.util.List;

public class CatalogContentAdapter extends BaseAdapter {

	public Context mContext;
	public List<LessonContentItem> mDatas;

	/**
	 * Caches the four child views of one inflated row so getView looks them up once per view, not
	 * once per bind.
	 */
	public class Holder {
		public TextView mLevelNameTv;
		public ImageView mStatusIv;
		public LinearLayout mScoreLayout;
		public TextView mScoreTv;
	}

	/**
	 * If more than one item has level 7, the loop keeps the last one; if none has it, mLevel7
	 * stays null.
	 */
	public CatalogContentAdapter(Context context, List<LessonContentItem> datas) {
		mContext = context;
		mDatas = datas;
		// remember the level-7 item; its status changes how levels 3 and 6 are shown
		for (LessonContentItem item : mDatas) {
			if (item.getLevel() == 7) {
				mLevel7 = item;
			}
		}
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
	 * Set only by the constructor in this class, so items added to mDatas later are not rescanned;
	 * null sends levels 3 and 6 to the branches that ignore it.
	 */
	public LessonContentItem mLevel7;

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		Holder holder = null;
		// A recycled convertView already carries its Holder in the tag, so only a fresh inflate
		// needs initViewHolder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_catalog_content, null);
			holder = new Holder();
			initViewHolder(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		LessonContentItem lessonContent = mDatas.get(arg0);
		holder.mLevelNameTv.setText(lessonContent.getLevelName());
		// Levels outside 1 to 7 match no case, so only the name is set and the icon, score and
		// colour keep whatever the recycled row last showed.
		switch (lessonContent.getLevel()) {
		// Levels 1, 2, 4 and 5 are handled the same way: no score, and a done icon only when
		// status is 1.
		case 1:
		case 2:
			holder.mScoreLayout.setVisibility(View.GONE);
			// Every branch sets the visibility of each view it uses, because a recycled row may
			// still show state from another level.
			if (lessonContent.getStatus() == 1) {
				holder.mStatusIv.setBackground(mContext.getResources()
						.getDrawable(R.drawable.ic_catalog_yizuo));
				holder.mStatusIv.setVisibility(View.VISIBLE);
			} else {
				holder.mStatusIv.setVisibility(View.GONE);
			}
			holder.mLevelNameTv.setTextColor(mContext.getResources().getColor(
					R.color.text_black4));
			break;
		case 4:
		case 5:
			holder.mScoreLayout.setVisibility(View.GONE);
			if (lessonContent.getStatus() == 1) {
				holder.mStatusIv.setBackground(mContext.getResources()
						.getDrawable(R.drawable.ic_catalog_yizuo));
				holder.mStatusIv.setVisibility(View.VISIBLE);
			} else {
				holder.mStatusIv.setVisibility(View.GONE);
			}
			holder.mLevelNameTv.setTextColor(mContext.getResources().getColor(
					R.color.text_black4));
			break;
		// For level 6, a level-7 status of 1 gives the done-icon style and never a score.
		// Otherwise, status 0 shows nothing extra, status 1 shows the score, and any other status
		// shows the lock with grey text. For example, a level-7 status of 0 and an item status of
		// 2 give a lock.
		case 6:
			if (mLevel7 != null) {
				if (mLevel7.getStatus() == 1) {
					if (lessonContent.getStatus() == 1) {
						holder.mStatusIv.setBackground(mContext.getResources()
								.getDrawable(R.drawable.ic_catalog_yizuo));
						holder.mStatusIv.setVisibility(View.VISIBLE);
						holder.mScoreLayout.setVisibility(View.GONE);
					} else {
						holder.mStatusIv.setVisibility(View.GONE);
						holder.mScoreLayout.setVisibility(View.GONE);
					}
					holder.mLevelNameTv.setTextColor(mContext.getResources()
							.getColor(R.color.text_black4));
				} else {
					if (lessonContent.getStatus() == 0) {
						holder.mStatusIv.setVisibility(View.GONE);
						holder.mScoreLayout.setVisibility(View.GONE);
						holder.mLevelNameTv.setTextColor(mContext.getResources()
								.getColor(R.color.text_black4));
					} else if (lessonContent.getStatus() == 1) {
						holder.mStatusIv.setVisibility(View.GONE);
						holder.mScoreLayout.setVisibility(View.VISIBLE);
						holder.mScoreTv.setText(lessonContent.getScore());
						holder.mLevelNameTv.setTextColor(mContext.getResources()
								.getColor(R.color.text_black4));
					} else {
						holder.mStatusIv.setVisibility(View.VISIBLE);
						holder.mScoreLayout.setVisibility(View.GONE);
						holder.mStatusIv.setBackground(mContext.getResources()
								.getDrawable(R.drawable.ic_lock_h));
						holder.mLevelNameTv.setTextColor(mContext.getResources()
								.getColor(R.color.color_B9BEC8));
					}
				}
			} else {
				// With no level-7 item, level 6 uses the same three-way status choice as when
				// level 7's status is not 1.
				if (lessonContent.getStatus() == 0) {
					holder.mStatusIv.setVisibility(View.GONE);
					holder.mScoreLayout.setVisibility(View.GONE);
					holder.mLevelNameTv.setTextColor(mContext.getResources()
							.getColor(R.color.text_black4));
				} else if (lessonContent.getStatus() == 1) {
					holder.mStatusIv.setVisibility(View.GONE);
					holder.mScoreLayout.setVisibility(View.VISIBLE);
					holder.mScoreTv.setText(lessonContent.getScore());
					holder.mLevelNameTv.setTextColor(mContext.getResources()
							.getColor(R.color.text_black4));
				} else {
					holder.mStatusIv.setVisibility(View.VISIBLE);
					holder.mScoreLayout.setVisibility(View.GONE);
					holder.mStatusIv.setBackground(mContext.getResources()
							.getDrawable(R.drawable.ic_lock_h));
					holder.mLevelNameTv.setTextColor(mContext.getResources()
							.getColor(R.color.color_B9BEC8));
				}
			}
			break;
		// Level 3 is never locked. A level-7 status of 1 gives a done icon for status 1. Otherwise
		// status 1 shows the score and any other status shows nothing. The text colour is set once
		// after all branches.
		case 3:
			if (mLevel7 != null) {
				if (mLevel7.getStatus() == 1) {
					if (lessonContent.getStatus() == 1) {
						holder.mStatusIv.setBackground(mContext.getResources()
								.getDrawable(R.drawable.ic_catalog_yizuo));
						holder.mStatusIv.setVisibility(View.VISIBLE);
						holder.mScoreLayout.setVisibility(View.GONE);
					} else {
						holder.mStatusIv.setVisibility(View.GONE);
						holder.mScoreLayout.setVisibility(View.GONE);
					}
				} else {
					holder.mStatusIv.setVisibility(View.GONE);
					if (lessonContent.getStatus() == 1) {
						holder.mScoreLayout.setVisibility(View.VISIBLE);
						holder.mScoreTv
								.setText(lessonContent.getScore() + "");
					} else {
						holder.mScoreLayout.setVisibility(View.GONE);
					}
				}
			} else {
				holder.mStatusIv.setVisibility(View.GONE);
				if (lessonContent.getStatus() == 1) {
					holder.mScoreLayout.setVisibility(View.VISIBLE);
					holder.mScoreTv.setText(lessonContent.getScore() + "");
				} else {
					holder.mScoreLayout.setVisibility(View.GONE);
				}
			}
			holder.mLevelNameTv.setTextColor(mContext.getResources().getColor(
					R.color.text_black4));
			break;
		// Level 7 depends only on its own status: 0 shows nothing extra, 1 shows the score, and
		// anything else shows the lock with grey text.
		case 7:
			if (lessonContent.getStatus() == 0) {
				holder.mStatusIv.setVisibility(View.GONE);
				holder.mScoreLayout.setVisibility(View.GONE);
				holder.mLevelNameTv.setTextColor(mContext.getResources()
						.getColor(R.color.text_black4));
			} else if (lessonContent.getStatus() == 1) {
				holder.mStatusIv.setVisibility(View.GONE);
				holder.mScoreLayout.setVisibility(View.VISIBLE);
				holder.mScoreTv.setText(lessonContent.getScore());
				holder.mLevelNameTv.setTextColor(mContext.getResources()
						.getColor(R.color.text_black4));
			} else {
				holder.mStatusIv.setVisibility(View.VISIBLE);
				holder.mScoreLayout.setVisibility(View.GONE);
				holder.mStatusIv.setBackground(mContext.getResources()
						.getDrawable(R.drawable.ic_lock_h));
				holder.mLevelNameTv.setTextColor(mContext.getResources()
						.getColor(R.color.color_B9BEC8));
			}
			break;
		}
		return convertView;
	}

	/**
	 * Each id must exist in item_catalog_content, since the Holder fields are used without null
	 * checks.
	 */
	private void initViewHolder(View convertView, Holder holder) {
		holder.mLevelNameTv = (TextView) convertView
				.findViewById(R.id.level_name);
		holder.mStatusIv = (ImageView) convertView.findViewById(R.id.status_iv);
		holder.mScoreLayout = (LinearLayout) convertView
				.findViewById(R.id.score_layout);
		holder.mScoreTv = (TextView) convertView.findViewById(R.id.score_tv);
	}
}
