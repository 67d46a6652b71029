/*
 * Shows one card per lesson in a ViewPager. instantiateItem inflates a new card from the list item
 * at that position, fills it and adds it to the container, and destroyItem removes that same view.
 * Each card shows the picture, the titles and a status badge, plus either the introduction text or
 * the zsgz layout. A tap on the card opens a lesson, exam-prepare or certificate screen depending
 * on the item's type, or shows a tip while the item is locked. setPrimaryItem remembers the front
 * page, and setStatus marks that page so the pager builds it again from the current data.
 */
package com.ralviLia.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.common.DensityUtil;
import app.common.DialogUtil;
import app.common.ImageLoadUtil;
import app.common.ImageViewUtil;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.activity.CertificateActivity;
import com.ralviLia.activity.ExamPrepareActivity;
import com.ralviLia.activity.LessonActivity;
import com.ralviLia.model.CourseItem;
import com.ralviLia.model.LessonItem;

import java.util.List;

public class LessonPageAdapter extends PagerAdapter {

    public Context mContext;
    public List<LessonItem> mDatas;
    /**
     * Course whose introduction HTML fills the dialog opened from any card's introduction area.
     */
    public CourseItem mCourse;
    /**
     * The page last passed to setPrimaryItem; setStatus tags this view, so it expects the pager to
     * have set a primary item first.
     */
    public View mCurrentView;

    public LessonPageAdapter(Context context, List<LessonItem> datas, CourseItem course) {
        this.mContext = context;
        this.mDatas = datas;
        this.mCourse = course;
    }
    
    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Only a view tagged "changed" answers POSITION_NONE, so the pager destroys it and calls
     * instantiateItem again on the next notifyDataSetChanged. Every other page keeps its view. The
     * rebuilt view is newly inflated without the tag, so it is not rebuilt again on later
     * refreshes.
     */
    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        if ("changed".equals(view.getTag())) {
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent; it is attached to the container only at the end of this
        // method.
        View resultView = LayoutInflater.from(mContext).inflate(R.layout.item_lesson_card, null);

        // 初始化视图
        RelativeLayout rootLayout = (RelativeLayout) resultView.findViewById(R.id.root_layout);
        RelativeLayout imageLayout = (RelativeLayout) resultView.findViewById(R.id.image_layout);
        ImageView picIV = (ImageView) resultView.findViewById(R.id.lesson_iv);
        TextView lessonName = (TextView) resultView.findViewById(R.id.lessonName_tv);
        TextView englishTitle = (TextView) resultView.findViewById(R.id.englishTitle_tv);
        TextView chineseTitle = (TextView) resultView.findViewById(R.id.chineseTitle_tv);
        TextView introduction = (TextView) resultView.findViewById(R.id.introduction_tv);
        RelativeLayout introductionLayout = (RelativeLayout) resultView.findViewById(R.id.introduction_layout);
        LinearLayout zsgzTv = (LinearLayout) resultView.findViewById(R.id.zsgz_tv);
        RelativeLayout status_layout = (RelativeLayout) resultView.findViewById(R.id.status_layout);
        ImageView status_iv = (ImageView) resultView.findViewById(R.id.status_iv);
        TextView status_name_tv = (TextView) resultView.findViewById(R.id.status_name_tv);
        LinearLayout score_layout = (LinearLayout) resultView.findViewById(R.id.score_layout);
        TextView score_tv = (TextView) resultView.findViewById(R.id.score_tv);
        TextView all_score_tv = (TextView) resultView.findViewById(R.id.all_score_tv);

        // 图片大小适配
        int imageWidth = DensityUtil.getScreenWidth(mContext) - DensityUtil.dp2px(mContext, 50);
        // Keeps the image at a 325:160 width-to-height ratio. For example, on a 1080 px wide
        // screen where dp2px(50) returns 150, the width is 930 and the height is 930*160/325 =
        // 457, because integer division truncates. Multiplying before dividing keeps that
        // precision.
        int imageHeight = ((imageWidth * 160) / 325);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        imageLayout.setLayoutParams(params);
        // The image and its surrounding layout get the same size, so the layout wraps the picture
        // exactly.
        picIV.setLayoutParams(params);

        // 数据展示
        final LessonItem item = mDatas.get(position);
        lessonName.setText(item.getLessonName());
        ImageLoadUtil.displayRounded15Small(item.getImageUrl(), picIV);
        englishTitle.setText(item.getEnglishTitle());
        chineseTitle.setText(item.getChineseTitle());
        introduction.setText(item.getIntroduction());

        // 课程介绍显示
        if (item.getType() == 0 || item.getType() == 1) {
            // Types 0 and 1 show the introduction text; any other type hides it and shows the zsgz
            // layout instead.
            introduction.setVisibility(View.VISIBLE);
            zsgzTv.setVisibility(View.GONE);
        } else {
            introduction.setVisibility(View.GONE);
            zsgzTv.setVisibility(View.VISIBLE);
        }

        // 课程状态显示
        int status = item.getStatus();
        // Statuses 0 to 6 each set which badge parts are visible and the badge background. A
        // status outside that range leaves the badge as the layout file inflates it.
        if (status == 0) {
            // 没有状态的情况
            if (TextUtils.isEmpty(item.getStatusName())) {
                // With status 0, the badge appears only when there is a status name to show.
                status_layout.setVisibility(View.GONE);
            } else {
                // 需要显示状态的情况
                status_layout.setVisibility(View.VISIBLE);
                status_iv.setVisibility(View.GONE);
                score_layout.setVisibility(View.GONE);
                status_name_tv.setVisibility(View.VISIBLE);
                status_layout.setBackground(mContext.getResources().getDrawable(R.drawable.bg_corner_half_ffc832_15));
                status_name_tv.setText(item.getStatusName());
            }
        } else if (status == 1) {
            status_layout.setVisibility(View.VISIBLE);
            status_iv.setVisibility(View.GONE);
            score_layout.setVisibility(View.GONE);
            status_name_tv.setVisibility(View.VISIBLE);
            status_layout.setBackground(mContext.getResources().getDrawable(R.drawable.bg_corner_half_46a0fa_15));
            status_name_tv.setText(item.getStatusName());
        } else if (status == 2) {
            // 显示成绩
            status_layout.setVisibility(View.VISIBLE);
            // Status 2 swaps the name text for the score row. For example, an allScore of 100.0
            // shows "/100分"; the int cast drops any fraction, so 99.5 would show "/99分".
            status_iv.setVisibility(View.GONE);
            score_layout.setVisibility(View.VISIBLE);
            status_name_tv.setVisibility(View.GONE);
            status_layout.setBackground(mContext.getResources().getDrawable(R.drawable.bg_corner_half_46a0fa_15));
            score_tv.setText(ImageViewUtil.formatScore(item.getScore()));
            all_score_tv.setText("/" + (int) item.getAllScore() + "分");
        } else if (status == 3) {
            // 不显示成绩
            status_layout.setVisibility(View.VISIBLE);
            status_iv.setVisibility(View.GONE);
            score_layout.setVisibility(View.GONE);
            status_name_tv.setVisibility(View.VISIBLE);
            status_layout.setBackground(mContext.getResources().getDrawable(R.drawable.bg_corner_half_46a0fa_15));
            status_name_tv.setText(item.getStatusName());
        } else if (status == 4) {
            // 已锁定显示小锁图片
            status_layout.setVisibility(View.VISIBLE);
            // Status 4 shows only the lock icon, with no text or score; the click handler below
            // also treats this status as locked.
            status_iv.setVisibility(View.VISIBLE);
            status_name_tv.setVisibility(View.GONE);
            score_layout.setVisibility(View.GONE);
            status_layout.setBackground(mContext.getResources().getDrawable(R.drawable.bg_corner_half_46a0fa_15));
        } else if (status == 5) {
            status_layout.setVisibility(View.VISIBLE);
            status_iv.setVisibility(View.GONE);
            score_layout.setVisibility(View.GONE);
            status_name_tv.setVisibility(View.VISIBLE);
            status_layout.setBackground(mContext.getResources().getDrawable(R.drawable.bg_corner_half_ff9191_15));
            status_name_tv.setText(item.getStatusName());
        } else if (status == 6) {
            // 不显示成绩
            status_layout.setVisibility(View.VISIBLE);
            status_iv.setVisibility(View.GONE);
            score_layout.setVisibility(View.GONE);
            status_name_tv.setVisibility(View.VISIBLE);
            status_layout.setBackground(mContext.getResources().getDrawable(R.drawable.bg_corner_half_b9bec8_15));
            status_name_tv.setText(item.getStatusName());
        }

        // 事件监听
        rootLayout.setOnClickListener(new View.OnClickListener() {
            // The listener captures the final item, so a tap always acts on the lesson this card
            // was built for.
            @Override
            public void onClick(View view) {
                if (item.getType() == 0) {
                    // 点击进入章节页
                    Intent intent = new Intent(mContext, LessonActivity.class);
                    intent.putExtra("lessonId", item.getLessonId());
                    mContext.startActivity(intent);
                } else if (item.getType() == 1) {
                    // 判断前12章是否全部完成
                    if (item.getStatus() == 4) {
                        // The cast requires mContext to be an Activity, because the tip dialog
                        // needs one; the same holds for the other tips below.
                        DialogUtil.showTip((Activity) mContext, "请先完成Lesson1~12课程学习");
                    } else {
                        Intent intent = new Intent(mContext, ExamPrepareActivity.class);
                        intent.putExtra("lessonId", item.getLessonId());
                        mContext.startActivity(intent);
                    }
                } else if (item.getType() == 2) {
                    // 取出考试的课程条目
                    LessonItem testLessonItem = null;
                    // A type-2 card looks up the first type-1 item in the whole list to choose its
                    // tip message.
                    for (LessonItem item_ : mDatas) {
                        if (item_.getType() == 1) {
                            testLessonItem = item_;
                            break;
                        }
                    }

                    // 判断前12章是否全部完成
                    if (item.getStatus() == 4) {
                        // A locked card gets the "finish Lesson 1 to 12" tip when no exam item
                        // exists or the exam item is itself locked. Otherwise the lessons are done
                        // and the tip says the completion test is not finished yet.
                        if (testLessonItem == null) {
                            DialogUtil.showTip((Activity) mContext, "请先完成Lesson1~12课程学习");
                        } else if (testLessonItem.getStatus() == 4) {
                            DialogUtil.showTip((Activity) mContext, "请先完成Lesson1~12课程学习");
                        } else {
                            DialogUtil.showTip((Activity) mContext, "完课测评还未完成");
                        }
                    } else {
                        // 证书预览页面
                        Intent intent = new Intent(mContext, CertificateActivity.class);
                        // Every target screen receives only the lesson id under the key
                        // "lessonId".
                        intent.putExtra("lessonId", item.getLessonId());
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        
        // Opens the course-level dialog, which is the same for every card regardless of position.
        introductionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipDialog();
            }
        });

        // The returned key is the view itself, which is why isViewFromObject compares by identity
        // and destroyItem casts it back.
        container.addView(resultView);

        return resultView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem((View) container, position, object);
        // Stored after the super call on every primary-item change, so setStatus always tags the
        // page currently in front.
        mCurrentView = (View) object;
    }

    /**
     * Tags the front page and refreshes; getItemPosition then reports it as changed, and the pager
     * builds it again from mDatas.
     */
    public void setStatus() {
        mCurrentView.setTag("changed");
        notifyDataSetChanged();
    }
    
    private void showTipDialog() {
        // A new dialog is built on each call; nothing keeps a reference to it apart from its own
        // close button.
        final Dialog dialog = new Dialog(mContext, R.style.AlertDialogStyle);

        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_certificate_tip, null);

        TextView sure = (TextView) dialogView.findViewById(R.id.sure_btn);
        WebView web_view = (WebView) dialogView.findViewById(R.id.web_view);
        web_view.getSettings().setDefaultTextEncodingName("utf-8");
        // HTML is loaded only when the introduction has text; an empty or null introduction leaves
        // the WebView blank.
        if (!TextUtils.isEmpty(mCourse.getIntroduction())) {
            // A null base URL means relative links in the HTML have no base to resolve against.
            web_view.loadDataWithBaseURL(null, mCourse.getIntroduction(), "text/html", "utf-8", null);
        }
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialogView);
        dialog.show();

        //获取屏幕高宽
        Window dialogWindow = dialog.getWindow();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // The size is taken from the screen and set once the dialog is shown. For example, a
        // 1080x1920 screen gives 993x1440, since the casts truncate 993.6 to 993.
        params.width = (int) (dm.widthPixels * 0.92);
        params.height = (int) (dm.heightPixels * 0.75);
        dialogWindow.setAttributes(params);
        // Besides the close button, the back key can also dismiss the dialog.
        dialog.setCancelable(true);

    }
}
