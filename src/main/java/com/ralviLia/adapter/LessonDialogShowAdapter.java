/*
 * Shows a list of dialogs, each row holding a title and a nested MyListView of that dialog's
 * lines. Every time a row is bound, getView builds a new LessonDialogShowSecondAdapter for that
 * row's detail list, so a recycled row's inner list is fully replaced. Each inflated row gets its
 * footer once, in initHolderView.
 */
package com.ralviLia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.model.LessonDialogItem;
import com.ralviLia.widget.MyListView;

import java.util.List;

public class LessonDialogShowAdapter extends BaseAdapter{
    public Context mContext;
    public List<LessonDialogItem.dialogList> mDatas;

    public LessonDialogShowAdapter(Context context, List<LessonDialogItem.dialogList> data){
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lesson_dialog_show,null);
            holder = new Holder();
            initHolderView(convertView,holder);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }

        LessonDialogItem.dialogList item = mDatas.get(position);
        holder.mTitleTv.setText(item.getDialogTitle());
        // A new inner adapter is made on each bind because the detail list belongs to this
        // position, and the row may be a recycled one.
        LessonDialogShowSecondAdapter adapter = new LessonDialogShowSecondAdapter(mContext,item.getDetailList());
        holder.mListView.setAdapter(adapter);
        return convertView;
    }

    private void initHolderView(View convertView, Holder holder) {
        holder.mTitleTv = (TextView)convertView.findViewById(R.id.title_tv);
        holder.mListView = (MyListView)convertView.findViewById(R.id.list_view);

        //添加底部视图
        View footView = LayoutInflater.from(mContext).inflate(R.layout.foot_view_exercise_exam,null);
        holder.mListView.addFooterView(footView);
    }

    public class Holder{
        public TextView mTitleTv;
        public MyListView mListView;
    }
}
