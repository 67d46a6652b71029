/*
 * Shows a full-width lesson catalog dialog anchored at the bottom of the screen and 70% of its
 * height, with one row per entry of a copy of the given LessonItem list. DirectoryAdapter binds
 * each row and gives it a listener. For a type-0 lesson, that listener expands it and collapses
 * the rest. For type 1 and type 2 items, it shows a LessonDialog tip when the item's status is 4,
 * and otherwise starts an activity and dismisses. Tapping an entry in an expanded lesson's nested
 * list starts the activity for that entry's level. mDataList and its showContent flags are the
 * state that the adapter and the listener share.
 */
package com.ralviLia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.ImageViewUtil;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.activity.CertificateActivity;
import com.ralviLia.activity.ExamPrepareActivity;
import com.ralviLia.activity.LessonDialogActivity;
import com.ralviLia.activity.LessonExerciseActivity;
import com.ralviLia.activity.LessonWordActivity;
import com.ralviLia.activity.SelfEvaluationActivity;
import com.ralviLia.activity.VideoPlayActivity;
import com.ralviLia.adapter.CatalogContentAdapter;
import com.ralviLia.model.LessonContentItem;
import com.ralviLia.model.LessonItem;

import java.util.ArrayList;
import java.util.List;

public class DirectoryDialog extends Dialog {

    public ListView mListView;
    public Context mContext;
    public RelativeLayout mClosed;
    public DirectoryAdapter mAdapter;
    /**
     * Holds the same LessonItem objects the caller passed, so the showContent flags set here also
     * remain on the caller's items.
     */
    public List<LessonItem> mDataList = new ArrayList<>();

    /**
     * setContentView has to run before initDialog, because initDialog looks up views in that
     * layout; lessonId is compared with list positions, not with getLessonId().
     */
    public DirectoryDialog(Context context, List<LessonItem> itemList, int lessonId) {
        super(context, R.style.AlertDialogStyle);
        this.mContext = context;
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_directory);
        setCancelable(true);
        initDialog(itemList, lessonId);
    }

    private void initDialog(List<LessonItem> itemList, int lessonId) {
        mClosed = findViewById(R.id.close_layout);
        mListView = findViewById(R.id.list_view);
        mDataList.clear();
        mDataList.addAll(itemList);
        // Flags only the item whose index equals lessonId. For example, lessonId 2 with five items
        // expands index 2 and clears the other four, and a value outside 0..size-1 leaves every
        // item collapsed.
        for (int i = 0; i < mDataList.size(); i++) {
            if (i == lessonId) {
                mDataList.get(i).setShowContent(true);
            } else {
                mDataList.get(i).setShowContent(false);
            }
        }
        // The adapter reads mDataList directly, so the list is filled and flagged before it is
        // attached.
        mAdapter = new DirectoryAdapter(mContext);
        mListView.setAdapter(mAdapter);
        //获得window窗口的属性
        Window window = getWindow();
        //设置窗口弹出的位置
        window.setGravity(Gravity.BOTTOM);

        //获取屏幕宽、高用
        DisplayMetrics outMetrics = mContext.getResources().getDisplayMetrics();

        WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width and 70% of the height; a 1080x2340 display gives 1080x1638.
        lp.width = (int) (outMetrics.widthPixels * 1);
        lp.height = (int) (outMetrics.heightPixels * 0.7);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.dialog_anim);
    }

    /**
     * Builds the tip for a blocked level 6 or 7 entry. The first five entries are checked only
     * when the lesson has exactly seven, and each one whose status is not 1 adds its level name
     * and a separator. With nothing collected, a fixed "exercise not finished" message is
     * returned. Otherwise the names follow a heading, with the trailing separator cut off; for
     * example, names A and D give "A、D".
     */
    private String getContent(LessonItem item) {
        StringBuffer sb = new StringBuffer();
        if (item.getContentList().size() == 7) {
            for (int i = 0; i < 5; i++) {
                LessonContentItem lessonContentItem = item.getContentList().get(i);
                if (lessonContentItem.getStatus() != 1) {
                    sb.append(lessonContentItem.getLevelName() + "、");
                }
            }
        }
        if (TextUtils.isEmpty(sb.toString())) {
            return "课后练习还未完成，加油！";
        } else {
            return "以下内容还未学完：\n" + sb.toString().substring(0, sb.toString().length() - 1);
        }
    }

    /**
     * Opens a cancelable LessonDialog whose button and close area both just dismiss it, while this
     * catalog stays open underneath.
     */
    private void showTipsDialog(String content) {
        final LessonDialog lessonDialog = new LessonDialog(mContext, true);
        lessonDialog.setContent(content).setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lessonDialog.dismiss();
            }
        }).setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lessonDialog.dismiss();
            }
        }).show();
    }

    /**
     * Returns this for chaining; the dialog puts no handler of its own on the close area, so
     * tapping it does only what this listener does.
     */
    public DirectoryDialog setClosedListener(View.OnClickListener listener) {
        mClosed.setOnClickListener(listener);
        return this;
    }

    /**
     * Row click handler that acts only when the clicked view's tag equals the lessonId of the item
     * it was built for; getView sets both in the same bind.
     */
    public class listener implements View.OnClickListener {

        public LessonItem lessonItem;
        public MyListView myListView;
        public ImageView imageView01;
        public ImageView imageView02;

        public listener(LessonItem lessonItem, MyListView myListView, ImageView imageView01, ImageView imageView02) {
            this.lessonItem = lessonItem;
            this.myListView = myListView;
            this.imageView01 = imageView01;
            this.imageView02 = imageView02;
        }

        @Override
        public void onClick(View v) {
            if ((int) v.getTag() == lessonItem.getLessonId()) {
                if (lessonItem.getType() == 0) {
                    // Matches by lessonId, toggling the tapped lesson and collapsing all others,
                    // so no more than one lesson with a distinct id is expanded at a time.
                    for (LessonItem item : mDataList) {
                        if (item.getLessonId() == lessonItem.getLessonId()) {
                            item.setShowContent(!item.isShowContent());
                        } else {
                            item.setShowContent(false);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (lessonItem.getType() == 1) {
                    //判断是否解锁
                    if (lessonItem.getStatus() == 4) {
                        showTipsDialog("请先完成Lesson1~12课程学习");
                    } else {
                        Intent intent = new Intent(mContext, ExamPrepareActivity.class);
                        intent.putExtra("lessonId", lessonItem.getLessonId());
                        mContext.startActivity(intent);
                        dismiss();
                    }
                } else if (lessonItem.getType() == 2) {
                    // Finds the first type-1 item to pick the tip for a locked type-2 item. A
                    // missing or locked type-1 item gives the lessons-first tip, and an unlocked
                    // one gives the assessment-not-finished tip.
                    LessonItem item = null;
                    for (LessonItem lessonItem01 : mDataList) {
                        if (lessonItem01.getType() == 1) {
                            item = lessonItem01;
                            break;
                        }
                    }
                    if (lessonItem.getStatus() == 4) {//未解锁
                        if (item == null) {//单元考为空，提示学完12节课
                            showTipsDialog("请先完成Lesson1~12课程学习");
                        } else {//单元考不为空(已解锁或完成)
                            if (item.getStatus() == 4) {//提示未解锁单元考
                                showTipsDialog("请先完成Lesson1~12课程学习");
                            } else {//提示未完成单元考
                                showTipsDialog("完课测评还未完成");
                            }
                        }
                    } else {
                        Intent intent = new Intent(mContext, CertificateActivity.class);
                        intent.putExtra("lessonId", lessonItem.getLessonId());
                        mContext.startActivity(intent);
                        dismiss();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Reads the enclosing dialog's mDataList directly, so any change to that list needs
     * notifyDataSetChanged to show.
     */
    public class DirectoryAdapter extends BaseAdapter {

        public Context myContext;

        public DirectoryAdapter(Context context) {
            this.myContext = context;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Inflates with a null parent and caches the looked-up views in a Holder on the view's
            // tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(myContext).inflate(R.layout.item_catalog, null);
                holder = new Holder();
                initHolderView(convertView, holder);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final LessonItem item = mDataList.get(position);
            holder.lessonName.setText(item.getLessonName() + "   " + item.getEnglishTitle());
            // This tag is what listener.onClick compares with the item's lessonId.
            holder.clickLayout.setTag(item.getLessonId());
            // A new CatalogContentAdapter is made on every bind, for this row's own content
            // entries.
            final CatalogContentAdapter lessonContentAdapter = new CatalogContentAdapter(myContext, item.getContentList());
            holder.listView.setAdapter(lessonContentAdapter);
            // Only type-0 lessons can expand: the nested list's visibility and the selected state
            // of both arrow icons follow isShowContent.
            if (item.getType() == 0) {
                holder.rightLayout.setVisibility(View.VISIBLE);
                holder.lockIv.setVisibility(View.GONE);
                holder.statusRightIv.setVisibility(View.VISIBLE);
                holder.statusTv.setVisibility(View.GONE);
                holder.clickLayout.setEnabled(true);
                holder.listView.setVisibility(item.isShowContent() ? View.VISIBLE : View.GONE);
                holder.statusLeftIv.setSelected(item.isShowContent());
                holder.statusRightIv.setSelected(item.isShowContent());
                holder.lessonName.setTextColor(mContext.getResources().getColor(R.color.text_black4));
            } else {
                holder.rightLayout.setVisibility(View.VISIBLE);
                holder.statusRightIv.setVisibility(View.GONE);
                holder.clickLayout.setEnabled(true);
                holder.listView.setVisibility(View.GONE);
                holder.statusLeftIv.setSelected(false);
                // Locked items get grey text and the lock icon; unlocked ones hide the lock as
                // INVISIBLE, which keeps its space in the layout.
                if (item.getStatus() == 4) {//未解锁的显示锁图标
                    holder.lessonName.setTextColor(mContext.getResources().getColor(R.color.color_B9BEC8));
                    holder.lockIv.setVisibility(View.VISIBLE);
                    holder.statusTv.setVisibility(View.GONE);
                } else {
                    holder.lessonName.setTextColor(mContext.getResources().getColor(R.color.text_black4));
                    holder.lockIv.setVisibility(View.INVISIBLE);
                    // A type-1 item shows its score only at status 2, as the formatted score, "/",
                    // the total and a suffix; a type-2 item shows its status name.
                    if (item.getType() == 1) {
                        if (item.getStatus() == 2) {
                            holder.statusTv.setVisibility(View.VISIBLE);
                            holder.statusTv.setText(ImageViewUtil.formatScore(item.getScore()) + "/" + item.getAllScore() + "分");
                        } else {
                            holder.statusTv.setVisibility(View.GONE);
                        }
                    } else if (item.getType() == 2) {
                        holder.statusTv.setVisibility(View.VISIBLE);
                        holder.statusTv.setText(item.getStatusName());
                    }
                }
            }

            // The inner position indexes item.getContentList(), the same list given to
            // CatalogContentAdapter. Each opening branch dismisses this dialog and passes the
            // lessonId. Levels 1 and 5 both open VideoPlayActivity, with level 5 adding type 1.
            // Levels 2 and 4 both open LessonWordActivity, with type 0 and type 1.
            holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    LessonContentItem contentItem = item.getContentList().get(position);
                    int level = contentItem.getLevel();
                    if (level == 1) {//Lesson视频浏览
                        dismiss();
                        Intent intent = new Intent(myContext, VideoPlayActivity.class);
                        intent.putExtra("lessonId", item.getLessonId());
                        myContext.startActivity(intent);
                    } else if (level == 2) { //Lesson单词预习
                        dismiss();
                        Intent intent = new Intent(myContext, LessonWordActivity.class);
                        intent.putExtra("lessonId", item.getLessonId());
                        intent.putExtra("type", 0);//预习单词
                        myContext.startActivity(intent);
                    } else if (level == 3) { //Lesson对话
                        dismiss();
                        Intent intent = new Intent(myContext, LessonDialogActivity.class);
                        intent.putExtra("lessonId", item.getLessonId());
                        myContext.startActivity(intent);
                    } else if (level == 4) {//Lesson单词巩固
                        dismiss();
                        Intent intent = new Intent(myContext, LessonWordActivity.class);
                        intent.putExtra("lessonId", item.getLessonId());
                        intent.putExtra("type", 1);//巩固单词
                        myContext.startActivity(intent);
                    } else if (level == 5) {//Lesson听力训练
                        dismiss();
                        Intent intent = new Intent(myContext, VideoPlayActivity.class);
                        intent.putExtra("lessonId", item.getLessonId());
                        intent.putExtra("type", 1);
                        myContext.startActivity(intent);
                    } else if (level == 6) {//课后练习
                        // A level 6 or 7 entry with status 2 does not open; the getContent tip is
                        // shown instead and this dialog stays open.
                        if (contentItem.getStatus() != 2) {
                            dismiss();
                            Intent intent = new Intent(myContext, LessonExerciseActivity.class);
                            // Encodes lessonId and level joined by "&"; lesson 5 gives "5&6".
                            intent.putExtra("come", item.getLessonId() + "&" + level);
                            intent.putExtra("levelName", contentItem.getLevelName());
                            intent.putExtra("lessonId", item.getLessonId());
                            myContext.startActivity(intent);
                        } else {
                            showTipsDialog(getContent(item));
                        }
                    } else if (level == 7) {//自我评测
                        if (contentItem.getStatus() != 2) {
                            dismiss();
                            Intent intent = new Intent(myContext, SelfEvaluationActivity.class);
                            intent.putExtra("lessonId", item.getLessonId());
                            myContext.startActivity(intent);
                        } else {
                            showTipsDialog(getContent(item));
                        }
                    }
                }
            });

            // A fresh listener is set on each bind, replacing the one left on a recycled row.
            holder.clickLayout.setOnClickListener(new listener(item, holder.listView, holder.statusLeftIv, holder.statusRightIv));
            return convertView;
        }

        public class Holder {
            public TextView lessonName;
            public ImageView statusLeftIv;
            public RelativeLayout rightLayout;
            public ImageView lockIv;
            public ImageView statusRightIv;
            public MyListView listView;
            public RelativeLayout clickLayout;
            public TextView statusTv;
        }

        /**
         * Every id looked up here must exist in item_catalog.
         */
        private void initHolderView(View convertView, Holder holder) {
            holder.lessonName = convertView.findViewById(R.id.lesson_title);
            holder.statusLeftIv = convertView.findViewById(R.id.status_iv_left);
            holder.rightLayout = convertView.findViewById(R.id.right_layout);
            holder.lockIv = convertView.findViewById(R.id.lock_iv);
            holder.statusRightIv = convertView.findViewById(R.id.status_iv_right);
            holder.listView = convertView.findViewById(R.id.my_list_view);
            holder.clickLayout = convertView.findViewById(R.id.click_layout);
            holder.statusTv = convertView.findViewById(R.id.status_tv);
        }
    }
}
