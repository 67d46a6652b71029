/*
 * Lists text lines, each with a translation and a play control that plays or stops its audio
 * through MediaServiceConnector. A tap pauses a playing video, records the row in mSelectPos, sets
 * mPlayClicked and refreshes the list. The next getView for that row uses up the flag. It starts
 * the row's audio, switches away from a different audio, or stops when the same audio is already
 * playing, and swaps the icon between the still and the animated drawable. playFinished and
 * playFialed clear the selection so that every row shows the still icon again.
 */
package com.ralviLia.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.json.MediaServiceConnector;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.aidl.AudioPlayItem;
import com.ralviLia.model.TradeExerciseTextsItem;
import com.nicevideoplayer.NiceVideoPlayer;

import java.util.List;

public class LessonTextAdapter extends BaseAdapter {

    public List<TradeExerciseTextsItem> mDatas;
    public Context mContext;
    public MediaServiceConnector mServiceManager;
    public NiceVideoPlayer mPlayer;
    /**
     * Position of the tapped row; -1 means no row is selected.
     */
    public int mSelectPos = -1;
    /**
     * Set by a tap and cleared by the first getView of the selected row, so playback changes once
     * per tap.
     */
    public boolean mPlayClicked = false;
    /**
     * The one running play animation across all rows; it is stopped before another starts, so at
     * most one icon animates.
     */
    public AnimationDrawable mAnimationPlay;

    public LessonTextAdapter(Context context, List<TradeExerciseTextsItem> datas, MediaServiceConnector serviceManager, NiceVideoPlayer player) {
        this.mContext = context;
        this.mDatas = datas;
        this.mServiceManager = serviceManager;
        this.mPlayer = player;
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

    /**
     * Playback happens during the first binding after a tap; later bindings of the selected row
     * keep its audio and icon as they are.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Uses the holder pattern: a recycled convertView keeps its Holder in its tag, so views
        // are looked up only on first inflation.
        Holder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lesson_text, null);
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
        // The position travels on the view tag so that the single shared listener knows which row
        // was tapped.
        holder.mPlayLayout.setTag(position);
        holder.mPlayLayout.setOnClickListener(onClickListener);

        // 判断音频是否选中，点击后的第一次绑定才播放或停止
        if (mSelectPos == position && mPlayClicked) {
            // Cleared first, so that later rebinds of the selected row, such as scrolling, do not
            // toggle playback again.
            mPlayClicked = false;
            // 获取音频地址
            String path = item.getAudioUrl();
            // Without a connector, a tap only clears the flag and changes neither audio nor icon.
            if (mServiceManager != null) {
                // 判断状态，2 为播放中
                if (mServiceManager.getProgress() == 2) {
                    // 判断是否是相同的音频
                    AudioPlayItem currItem = mServiceManager.getCurrentItem();
                    // A playing service with no current item is stopped, just like a repeat tap on
                    // the same audio.
                    if (currItem != null) {
                        // The same URL means this row is the one playing, so the tap acts as a
                        // stop; a different URL switches to this row.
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
                            // The cast needs the play drawable to be an animation-list; the
                            // reference is kept so other rows or the callbacks can stop it.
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
        holder.mPlayLayout = (RelativeLayout) parentView.findViewById(R.id.play_layout);
        holder.mPlayAudo = (ImageView) parentView.findViewById(R.id.play_iv);
    }

    public class Holder {
        public TextView mContentTv;
        public TextView mTraTv;
        public RelativeLayout mPlayLayout;
        public ImageView mPlayAudo;
    }

    /**
     * Appends after the existing rows, so their positions and mSelectPos stay valid.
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
            // With mSelectPos at -1, the refresh below gives every row the still icon.
            mAnimationPlay.stop();
        }

        // 更新列表
        notifyDataSetChanged();
    }

    /**
     * 音频播放失败回调
     */
    public void playFialed() {
        // 设置选中条目为空
        mSelectPos = -1;

        // 停止播放动画
        if (mAnimationPlay != null) {
            // Handled exactly like a finished playback: the selection is cleared, the animation
            // stopped and the icons reset.
            mAnimationPlay.stop();
        }

        // 更新列表
        notifyDataSetChanged();
    }

    /**
     * One listener shared by all rows; it reads the row position from the tapped view's tag.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 暂停视频播放
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    mPlayer.getController().setTopBottomVisible(true); // 显示控制条
                }
            }
            // The refresh makes getView run for the tapped row, which is where playback actually
            // starts or stops.
            mSelectPos = (int) v.getTag();
            mPlayClicked = true;
            notifyDataSetChanged();
        }
    };
}
