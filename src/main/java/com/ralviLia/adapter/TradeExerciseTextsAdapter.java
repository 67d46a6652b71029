/*
 * Lists text lines, each with a translation and a play icon that plays or stops that line's audio
 * through MediaServiceConnector. A tap on the icon stores the row in mSelectPos, sets mPlayClicked
 * and refreshes the list. The next getView of that row uses up the flag. It starts the audio,
 * switches away from different audio, or stops when the same audio is playing, and swaps the icon
 * between still and animated. mType picks one of two row layouts, and the playback callbacks clear
 * the selection so that every icon returns to still.
 */
package com.ralviLia.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.json.MediaServiceConnector;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.aidl.AudioPlayItem;
import com.ralviLia.model.TradeExerciseTextsItem;

import java.util.List;

public class TradeExerciseTextsAdapter extends BaseAdapter {

    public List<TradeExerciseTextsItem> mDatas;
    public Context mContext;
    public MediaServiceConnector mServiceManager;
    /**
     * Selected row position; -1 means none.
     */
    public int mSelectPos = -1;
    public boolean mPlayClicked = false;
    /**
     * The single running play animation, stopped before another one starts.
     */
    public AnimationDrawable mAnimationPlay;
    /**
     * Read only when a row view is inflated; recycled views keep their layout, so changing it
     * later does not affect existing rows.
     */
    public int mType; // 非 0 时为每天一文

    public TradeExerciseTextsAdapter(Context context, List<TradeExerciseTextsItem> datas, MediaServiceConnector serviceManager, int type) {
        this.mContext = context;
        this.mDatas = datas;
        this.mServiceManager = serviceManager;
        this.mType = type;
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

        if (convertView == null) {
            int resourceId;
            // Type 0 uses the standard row layout and any other value uses the daily layout; both
            // need the same view ids for initHolderView.
            if (mType == 0) {
                resourceId = R.layout.item_trade_exercise_texts;
            } else {
                resourceId = R.layout.item_trade_exercise_daily_texts;
            }
            convertView = LayoutInflater.from(mContext).inflate(resourceId, null);
            holder = new Holder();
            initHolderView(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // 数据填充显示
        TradeExerciseTextsItem item = mDatas.get(position);

        // 内容填充
        holder.mContentTv.setText(item.getContent());
        holder.mTraTv.setText(item.getTranslation());
        // Unlike a whole-row handler, the tap target here is the icon itself, which carries its
        // row position.
        holder.mPlayAudo.setTag(position);
        holder.mPlayAudo.setOnClickListener(onClickListener);

        // 判断音频是否选中，点击后的第一次绑定才播放或停止
        if (mSelectPos == position && mPlayClicked) {
            // Cleared before acting, so that later rebinds of this row do not repeat the toggle.
            mPlayClicked = false;
            // 获取音频地址
            String path = item.getAudioUrl();
            // Without a connector, a tap changes neither audio nor icon.
            if (mServiceManager != null) {
                // 判断状态，2 为播放中
                if (mServiceManager.getProgress() == 2) {
                    // 判断是否是相同的音频
                    AudioPlayItem currItem = mServiceManager.getCurrentItem();
                    if (currItem != null) {
                        // The same URL as the playing item stops playback; a different URL stops
                        // the old animation and plays this row's audio instead.
                        if (currItem.getAudioUrl().equals(item.getAudioUrl())) {
                            // 停止
                            mServiceManager.stop();

                            // 停止动画
                            if (mAnimationPlay != null) {
                                mAnimationPlay.stop();
                            }
                            holder.mPlayAudo.setBackground(mContext.getResources().getDrawable(R.drawable.icon_mp3_unplay));
                        } else {
                            // 播放动画
                            if (mAnimationPlay != null) {
                                mAnimationPlay.stop();
                            }
                            holder.mPlayAudo.setBackground(mContext.getResources().getDrawable(R.drawable.bg_mp3_animation_list_play));
                            // Requires the play drawable to be an animation-list; the reference is
                            // kept so that callbacks and other rows can stop it.
                            mAnimationPlay = (AnimationDrawable) holder.mPlayAudo.getBackground();

                            // 不是相同的音频则播放新的音频
                            mServiceManager.playByPath(path);
                            mAnimationPlay.start();
                        }
                    } else {
                        // 停止
                        mServiceManager.stop();

                        // 停止动画
                        if (mAnimationPlay != null) {
                            mAnimationPlay.stop();
                        }
                        holder.mPlayAudo.setBackground(mContext.getResources().getDrawable(R.drawable.icon_mp3_unplay));
                    }
                } else {
                    // 播放动画
                    holder.mPlayAudo.setBackground(mContext.getResources().getDrawable(R.drawable.bg_mp3_animation_list_play));
                    mAnimationPlay = (AnimationDrawable) holder.mPlayAudo.getBackground();

                    // 开始播放
                    mServiceManager.playByPath(path);
                    mAnimationPlay.start();
                }
            }
        } else if (mSelectPos != position) {
            holder.mPlayAudo.setBackground(mContext.getResources().getDrawable(R.drawable.icon_mp3_unplay));
        }

        return convertView;
    }

    /**
     * 初始化内部控件
     */
    private void initHolderView(View parentView, Holder holder) {
        holder.mContentTv = (TextView) parentView.findViewById(R.id.content_tv);
        holder.mTraTv = (TextView) parentView.findViewById(R.id.translation_tv);
        holder.mPlayAudo = (ImageView) parentView.findViewById(R.id.play_audio);
    }

    public class Holder {
        public TextView mContentTv;
        public TextView mTraTv;
        public ImageView mPlayAudo;
    }

    /**
     * New rows go after the old ones, so the selected position still points at the same row.
     */
    public void addList(List<TradeExerciseTextsItem> datas) {
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * 音频播放完毕回调
     */
    public void playFinished() {
        // 设置选中条目为空
        mSelectPos = -1;

        // 停止播放动画
        if (mAnimationPlay != null) {
            // After the reset to -1, no row matches the selection, so the refresh gives every row
            // the still icon.
            mAnimationPlay.stop();
        }

        // 更新列表
        notifyDataSetChanged();
    }

    /**
     * Called when audio playback fails; it clears the selection, stops the animation and refreshes
     * exactly as playFinished does.
     */
    public void playFialed() {
        // 设置选中条目为空
        mSelectPos = -1;

        // 停止播放动画
        if (mAnimationPlay != null) {
            mAnimationPlay.stop();
        }

        // 更新列表
        notifyDataSetChanged();
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The refresh sends the tapped row through getView, where playback starts or stops.
            mSelectPos = (int) v.getTag();
            mPlayClicked = true;
            notifyDataSetChanged();
        }
    };
}
