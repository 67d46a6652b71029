/*
 * Lists a lesson's dialog parts, choosing cover artwork and tick drawable by row position and
 * completion by the item's status. Title and subtitle are set for every row. Cover, tick and score
 * are set only for positions 0 to 2, and each of those positions has its own cover and tick
 * drawable. Rows are recycled through a Holder stored as the view tag.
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
import com.ralviLia.model.LessonDialogItem;

import java.util.List;

public class LessonDialogsAdapter extends BaseAdapter {

    public Context mContext;
    public List<LessonDialogItem> mDatas;

    public LessonDialogsAdapter(Context context, List<LessonDialogItem> data){
        mContext = context;
        mDatas = data;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lesson_dialogs,null);
            holder = new Holder();
            initHolderView(convertView,holder);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }

        LessonDialogItem item = mDatas.get(position);
        holder.mTitleTv.setText(item.getTitle());
        holder.mSubtitleTv.setText(item.getSubTitle());
        // Position decides the cover and tick, so the order of mDatas must match parts one, two
        // and three. Rows from position 3 on get only their texts.
        if(position == 0){
            holder.mCoverIv.setBackground(mContext.getResources().getDrawable(R.drawable.ic_dialog_part01));
            // Status 0 hides the whole done area; any other value counts as done.
            if(item.getStatus() == 0){  //未完成
                holder.mDoneLayout.setVisibility(View.GONE);
            }else{
                holder.mDoneLayout.setVisibility(View.VISIBLE);
                // The first part shows only the blue tick and hides the score, unlike parts two
                // and three.
                holder.mScoreLayout.setVisibility(View.GONE);
                holder.mDoneIv.setBackground(mContext.getResources().getDrawable(R.drawable.ic_done_blue));
            }
        }else if(position == 1){
            holder.mCoverIv.setBackground(mContext.getResources().getDrawable(R.drawable.ic_dialog_part02));
            if(item.getStatus() == 0){  //未完成
                holder.mDoneLayout.setVisibility(View.GONE);
            }else{
                holder.mDoneLayout.setVisibility(View.VISIBLE);
                holder.mScoreLayout.setVisibility(View.VISIBLE);
                // The score is shown as returned, turned into text by concatenation; a score of 90
                // appears as "90".
                holder.mScoreTv.setText(item.getScore()+"");
                holder.mDoneIv.setBackground(mContext.getResources().getDrawable(R.drawable.ic_done_yellow));
            }
        }else if(position == 2){
            holder.mCoverIv.setBackground(mContext.getResources().getDrawable(R.drawable.ic_dialog_part03));
            if(item.getStatus() == 0){  //未完成
                holder.mDoneLayout.setVisibility(View.GONE);
            }else{
                holder.mDoneLayout.setVisibility(View.VISIBLE);
                // Part three also shows its score, with its own tick drawable.
                holder.mScoreLayout.setVisibility(View.VISIBLE);
                holder.mScoreTv.setText(item.getScore()+"");
                holder.mDoneIv.setBackground(mContext.getResources().getDrawable(R.drawable.ic_done_003));
            }
        }

        return convertView;
    }

    /**
     * Called once per inflated row to cache its children.
     */
    private void initHolderView(View convertView, Holder holder) {
        holder.mCoverIv = (ImageView)convertView.findViewById(R.id.cover_iv);
        holder.mTitleTv = (TextView)convertView.findViewById(R.id.title_tv);
        holder.mSubtitleTv = (TextView)convertView.findViewById(R.id.subTitle_tv);
        holder.mDoneLayout = (LinearLayout)convertView.findViewById(R.id.done_layout);
        holder.mDoneIv = (ImageView)convertView.findViewById(R.id.done_iv);
        holder.mScoreLayout = (LinearLayout)convertView.findViewById(R.id.score_layout);
        holder.mScoreTv = (TextView)convertView.findViewById(R.id.score_tv);
    }

    /**
     * The child views of one row, kept in the tag so recycled rows skip the lookups.
     */
    public class Holder{
        public ImageView mCoverIv ;
        public TextView mTitleTv ;
        public TextView mSubtitleTv ;
        public LinearLayout mDoneLayout;
        public ImageView mDoneIv ;
        public LinearLayout mScoreLayout ;
        public TextView mScoreTv;
    }
}
