/*
 * Shows one image per menu item, loading it from the item's URL with
 * ImageLoadUtil.displayImageSecure. Each recycled row keeps a Holder in its tag, so its ImageView
 * is looked up only once.
 */
package com.ralviLia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.common.ImageLoadUtil;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.model.MenuItem;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

    public List<MenuItem> mDatas;
    public Context mContext;

    public MenuAdapter(Context context, List<MenuItem> datas) {
        this.mContext = context;
        this.mDatas = datas;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;

        // A new view is inflated only when there is none to reuse; otherwise the Holder is read
        // from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menu, null);
            holder = new Holder();
            initHolderView(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // 数据填充显示
        MenuItem item = mDatas.get(position);
        // Only the image is bound, and the row has no click handling of its own.
        ImageLoadUtil.displayImageSecure(item.getImageUrl(), holder.imageView);

        return convertView;
    }

    /**
     * 初始化内部控件
     *
     * @param parentView base view
     * @param holder 辅助类
     */
    private void initHolderView(View parentView, Holder holder) {
        holder.imageView = (ImageView) parentView.findViewById(R.id.item_iv);
    }

    public class Holder {
        public ImageView imageView; // 图片
    }


}
