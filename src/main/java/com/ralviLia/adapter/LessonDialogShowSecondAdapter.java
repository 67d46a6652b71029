/*
 * Fills each row of the nested dialog list with one line's text and its translation.
 * LessonDialogShowAdapter supplies the list for a single dialog. Rows are recycled through a
 * Holder kept in the view's tag, and getView rewrites both text views on every bind, so no text
 * from an earlier item remains.
 */
package com.ralviLia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.model.DialogDetailItem;

import java.util.List;

public class LessonDialogShowSecondAdapter extends BaseAdapter {
    public Context mContext;
    public List<DialogDetailItem> mDatas;

    public LessonDialogShowSecondAdapter(Context context, List<DialogDetailItem> data){
        mContext = context;
        mDatas = data;
    }

    @Override
    public int getCount() {
        // mDatas is used without a null check, so the outer adapter must pass a non-null detail
        // list.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lesson_dialog_show_second,null);
            holder = new Holder();
            initHolderView(convertView,holder);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }

        DialogDetailItem item = mDatas.get(position);
        holder.mContentTv.setText(item.getContent());
        holder.mTraTv.setText(item.getTranslation());

        return convertView;
    }

    private void initHolderView(View convertView, Holder holder) {
        holder.mContentTv = (TextView)convertView.findViewById(R.id.content_tv);
        holder.mTraTv = (TextView)convertView.findViewById(R.id.tra_tv);
    }

    /**
     * The cached content and translation views of one row.
     */
    public class Holder{
        public TextView mContentTv ;
        public TextView mTraTv;
    }
}
