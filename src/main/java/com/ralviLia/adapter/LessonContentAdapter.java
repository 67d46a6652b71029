/*
 * Renders a lesson's step list, where each row's icon, lock, tick and score depend on the item's
 * level and status. The constructor scans the data once to remember the level-7 item. getView
 * consults that item so that levels 3 and 6 show a tick instead of a score once it is completed. A
 * row is inflated only when none is recycled, its children are cached in a Holder by
 * initViewHolder, and the getView branches reset the views they use so a reused row does not keep
 * another item's state.
 */
package com.ralviLia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.ImageViewUtil;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.model.LessonContentItem;

import java.util.List;

public class LessonContentAdapter extends BaseAdapter{
    public Context mContext;
    public List<LessonContentItem> mDatas;
    /**
     * The level-7 item found by the constructor, or null when the list has none. If several items
     * have level 7 the last one wins, because the loop keeps overwriting it. It is captured once,
     * so later changes to mDatas do not update it.
     */
    public LessonContentItem mLevel7;

    public LessonContentAdapter(Context context, List<LessonContentItem> data){
        mContext = context;
        mDatas = data;

        // The whole list is walked up front, so the data list must not be null here.
        for (LessonContentItem item : mDatas) {
            if(item.getLevel() == 7){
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
    public long getItemId(int position) {
        return position;
    }

    //状态  0:黑色，1:有颜色,2:灰色
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A fresh row is inflated only when the list offers no recycled view; the Holder kept in
        // the tag lets a recycled row skip the findViewById lookups.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lesson_content,null);
            holder = new Holder();
            initViewHolder(convertView,holder);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }

        LessonContentItem item = mDatas.get(position);
        //设置item固定信息
        holder.mLevelNameTv.setText(item.getLevelName());
        //点亮状态
        holder.mStatusIv.setSelected(item.getStatus() == 1);

        int level = item.getLevel();
        // Levels up to 5 are never locked: the status layout is selected and the lock hidden.
        // Levels below 1 also land here but match none of the inner cases, so their logo, tick and
        // score views are not set.
        if(level <= 5){  //01-05
            holder.mStatusLayout.setSelected(true);
            holder.mLockIv.setVisibility(View.GONE);
            // Levels 1, 2, 4 and 5 behave alike, with no score and a tick only when status is 1.
            // They differ only in the logo drawable.
            if(level == 1){
                holder.mScoreLayout.setVisibility(View.GONE);
                holder.mDoneIv.setVisibility(item.getStatus() ==1 ? View.VISIBLE : View.GONE);
                holder.mStatusLogo.setBackground(mContext.getResources().getDrawable(R.drawable.icon_htgs)) ;
            }else if(level == 2){
                holder.mScoreLayout.setVisibility(View.GONE);
                holder.mDoneIv.setVisibility(item.getStatus() ==1 ? View.VISIBLE : View.GONE);
                holder.mStatusLogo.setBackground(mContext.getResources().getDrawable(R.drawable.icon_dcxx)) ;
            }else if(level == 3){
                // Level 3's display depends on the level-7 item. With no level-7 item, or one that
                // is unfinished, a completed level 3 shows its score; a finished level-7 item
                // swaps the score for a tick. For example, status 1 with score "80" and no level-7
                // item shows "80" and no tick.
                holder.mStatusLogo.setBackground(mContext.getResources().getDrawable(R.drawable.icon_kwdh)) ;
                if(mLevel7 == null){                    //不存在第7级项目
                    holder.mDoneIv.setVisibility(View.GONE);
                    if(item.getStatus() == 1){
                        holder.mScoreLayout.setVisibility(View.VISIBLE);
                        // The score is shown as getScore returns it, turned into text by
                        // concatenation, without the formatting the level-7 branch applies.
                        holder.mScoreTv.setText(item.getScore()+"");       //取得的分数
                    }else{
                        holder.mScoreLayout.setVisibility(View.GONE);
                    }
                }else if(mLevel7.getStatus() == 1){   //第7级已完成，显示对号
                    if(item.getStatus() == 1){
                        holder.mDoneIv.setVisibility(View.VISIBLE);
                        holder.mScoreLayout.setVisibility(View.GONE);
                    }else{
                        holder.mDoneIv.setVisibility(View.GONE);
                        holder.mScoreLayout.setVisibility(View.GONE);
                    }
                }else{  //第7级未完成，显示分数
                    holder.mDoneIv.setVisibility(View.GONE);
                    if(item.getStatus() == 1){
                        holder.mScoreLayout.setVisibility(View.VISIBLE);
                        holder.mScoreTv.setText(item.getScore()+"");
                    }else{
                        holder.mScoreLayout.setVisibility(View.GONE);
                    }
                }
            }else if(level == 4){
                holder.mScoreLayout.setVisibility(View.GONE);
                holder.mDoneIv.setVisibility(item.getStatus() ==1 ? View.VISIBLE : View.GONE);
                holder.mStatusLogo.setBackground(mContext.getResources().getDrawable(R.drawable.icon_jzjj)) ;
            }else if(level == 5){
                holder.mScoreLayout.setVisibility(View.GONE);
                holder.mDoneIv.setVisibility(item.getStatus() ==1 ? View.VISIBLE : View.GONE);
                holder.mStatusLogo.setBackground(mContext.getResources().getDrawable(R.drawable.icon_whts)) ;
            }
        }else if(level == 6){   //课后练习
            // Level 6 uses all three statuses. Status 2 locks the row and deselects the layout; 0
            // unlocks it with the blue logo but no tick or score; any other value counts as
            // completed.
            if(item.getStatus() == 2){  //灰色
                holder.mDoneIv.setVisibility(View.GONE);
                holder.mScoreLayout.setVisibility(View.GONE);
                holder.mStatusLayout.setSelected(false);
                holder.mLockIv.setVisibility(View.VISIBLE);
                holder.mStatusLogo.setBackground(mContext.getResources().getDrawable(R.drawable.icon_khlx_h));

            }else if(item.getStatus() == 0){    //黑色
                holder.mDoneIv.setVisibility(View.GONE);
                holder.mStatusLayout.setSelected(true);
                holder.mLockIv.setVisibility(View.GONE);
                holder.mScoreLayout.setVisibility(View.GONE);
                holder.mStatusLogo.setBackground(mContext.getResources().getDrawable(R.drawable.icon_khlx_blue));
            }else{                              //蓝色
                holder.mStatusLayout.setSelected(true);
                holder.mStatusLogo.setBackground(mContext.getResources().getDrawable(R.drawable.icon_khlx_blue));
                holder.mLockIv.setVisibility(View.GONE);
                // Unlike level 3, a completed level 6 with no level-7 item shows both the tick and
                // the score.
                if(mLevel7 == null){    //不存在第7级项目
                    holder.mDoneIv.setVisibility(View.VISIBLE);
                    holder.mScoreLayout.setVisibility(View.VISIBLE);
                    holder.mScoreTv.setText(item.getScore()+"");
                }else if(mLevel7.getStatus() == 1){ //第7级已完成
                    holder.mScoreLayout.setVisibility(View.GONE);
                    holder.mDoneIv.setVisibility(View.VISIBLE);
                }else{                      //第7级已存在，但是尚未完成
                    holder.mDoneIv.setVisibility(View.GONE);
                    holder.mScoreLayout.setVisibility(View.VISIBLE);
                    holder.mScoreTv.setText(item.getScore()+"");
                }
            }
        }else{ //07
            // Every level above 6 is handled as level 7, and its tick is hidden whatever the
            // status.
            holder.mDoneIv.setVisibility(View.GONE);
            if(item.getStatus() == 2){  //灰色
                holder.mScoreLayout.setVisibility(View.GONE);
                holder.mStatusLayout.setSelected(false);
                holder.mLockIv.setVisibility(View.VISIBLE);
                holder.mStatusLogo.setBackground(mContext.getResources().getDrawable(R.drawable.icon_zwpj));
            }else if(item.getStatus() == 0){    //黑色
                holder.mStatusLayout.setSelected(true);
                holder.mLockIv.setVisibility(View.GONE);
                holder.mScoreLayout.setVisibility(View.GONE);
                holder.mStatusLogo.setBackground(mContext.getResources().getDrawable(R.drawable.icon_zwpj_blue));
            }else{                              //蓝色
                holder.mStatusLayout.setSelected(true);
                holder.mLockIv.setVisibility(View.GONE);
                holder.mScoreLayout.setVisibility(View.VISIBLE);
                // The score string is parsed with Double.parseDouble before
                // ImageViewUtil.formatScore, so a score that is not a number throws
                // NumberFormatException here.
                holder.mScoreTv.setText(ImageViewUtil.formatScore(Double.parseDouble(item.getScore())));
                holder.mStatusLogo.setBackground(mContext.getResources().getDrawable(R.drawable.icon_zwpj_blue));
            }
        }
        return convertView;
    }
    /**
     * Runs once per inflated row, caching each child so later binds reach them without new
     * lookups.
     */
    private void initViewHolder(View convertView, Holder holder) {
        holder.mLevelNameTv = (TextView)convertView.findViewById(R.id.levelName_tv);
        holder.mStatusIv = (ImageView)convertView.findViewById(R.id.status_iv);
        holder.mStatusLayout = (RelativeLayout)convertView.findViewById(R.id.status_layout);
        holder.mStatusLogo = (ImageView)convertView.findViewById(R.id.status_logo);
        holder.mLockIv = (ImageView)convertView.findViewById(R.id.lock_iv);
        holder.mDoneIv = (ImageView)convertView.findViewById(R.id.done_iv);
        holder.mScoreLayout = (LinearLayout)convertView.findViewById(R.id.score_layout);
        holder.mScoreTv = (TextView)convertView.findViewById(R.id.score_tv);
    }

    /**
     * Per-row cache of child views, stored as the row's tag.
     */
    public class Holder{
        public TextView mLevelNameTv ;
        public ImageView mStatusIv ;

        public RelativeLayout mStatusLayout;
        public ImageView mStatusLogo;
        public ImageView mLockIv;
        public ImageView mDoneIv;
        public LinearLayout mScoreLayout;
        public TextView mScoreTv;
    }
}
