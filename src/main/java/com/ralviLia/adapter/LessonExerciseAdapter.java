/*
 * Previews a dialog as chat bubbles, showing at most its first two lines. A line that needs
 * evaluation is drawn on the right side and any other line on the left, with its role image loaded
 * through ImageLoadUtil. The second row also shows a background view. Rows are recycled via a
 * Holder in the view's tag, and getView sets the visibility of both bubble sides on each bind.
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

import app.common.ImageLoadUtil;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.model.DialogDetailItem;

import java.util.List;

public class LessonExerciseAdapter extends BaseAdapter{
    // 页面展示只选前两条数据进行显示
    public static final int MAX_ITEM_COUNT = 2;
    public Context mContext;
    public List<DialogDetailItem> mDatas;
    public LessonExerciseAdapter(Context context, List<DialogDetailItem> data){
        mContext = context;
        mDatas = data;
    }

    @Override
    public int getCount() {
        // A null list gives an empty preview. Otherwise the count is capped, so a list of 5 shows
        // 2 rows and a list of 1 shows 1.
        if(mDatas == null){
            return  0;
        }
        return Math.min(MAX_ITEM_COUNT, mDatas.size());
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lesson_exercise,null);
            holder = new Holder();
            initHolderView(convertView,holder);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }

        DialogDetailItem item = mDatas.get(position);
        // Exactly one side is visible per row. The hidden side's image and text are left as they
        // were, since they cannot be seen.
        if(item.isNeedEval()){
            holder.mLeftLayout.setVisibility(View.GONE);
            holder.mRightLayout.setVisibility(View.VISIBLE);
            //图片
            ImageLoadUtil.displayImageSecure(item.getRoleImage(),holder.mRightRoleIv);
            holder.mRightContentTv.setText(item.getContent());
        }else{
            holder.mLeftLayout.setVisibility(View.VISIBLE);
            holder.mRightLayout.setVisibility(View.GONE);
            //图片
            ImageLoadUtil.displayImageSecure(item.getRoleImage(),holder.mLeftRoleIv);
            holder.mLeftContentTv.setText(item.getContent());
        }
        // Only the second row shows the background view; with the count capped at 2, it is the
        // last row displayed.
        if(position == 1){
            holder.mBackgroundView.setVisibility(View.VISIBLE);
        }else{
            holder.mBackgroundView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private void initHolderView(View convertView, Holder holder) {
        holder.mLeftLayout = (LinearLayout)convertView.findViewById(R.id.left_layout);
        holder.mLeftRoleIv = (ImageView)convertView.findViewById(R.id.left_role_iv);
        holder.mLeftContentTv = (TextView)convertView.findViewById(R.id.left_content_tv);

        holder.mRightLayout = (RelativeLayout)convertView.findViewById(R.id.right_layout);
        holder.mRightRoleIv = (ImageView)convertView.findViewById(R.id.right_role_iv);
        holder.mRightContentTv = (TextView)convertView.findViewById(R.id.right_content_tv);

        holder.mBackgroundView = convertView.findViewById(R.id.background_view);
    }

    /**
     * The views for both bubble sides plus the background view, cached once per inflated row.
     */
    public class Holder{
        public LinearLayout mLeftLayout;
        public ImageView mLeftRoleIv;
        public TextView mLeftContentTv;

        public RelativeLayout mRightLayout;
        public ImageView mRightRoleIv;
        public TextView mRightContentTv;

        public View mBackgroundView;
    }
}
