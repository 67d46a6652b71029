/*
 * Shows a list of lessons in a bottom sheet, where each regular lesson can expand into its content
 * steps, and sends each tap either to the matching activity or to a tip dialog. getInstance copies
 * the caller's list into the static mDataList and marks only the selected row as expanded. The
 * fragment, its adapter and the click listener all read and change that one static list, so
 * getInstance must run before the sheet is shown. onCreateView inflates the layout and builds the
 * adapter, and onStart then sizes the sheet to two thirds of the screen height and opens it fully
 * expanded.
 */
package com.ralviLia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.FormatUtil;

import com.asdagsfgdfg.qwewerert.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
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

public class BaseFullBottomSheetFragment extends BottomSheetDialogFragment {
    /**
     * Set by getInstance and read once in initViews so the list opens scrolled to the chosen row.
     */
    public static int mSelectPos;
    /**
     * Static, so every instance and every adapter shares one list; each getInstance call clears
     * and refills it in place.
     */
    public static List<LessonItem> mDataList = new ArrayList<>();
    public Context mContext;
    public RecyclerView mListView;

    public DirectoryAdapter mAdapter;

    public View view;

    /**
     * Builds the tip shown when a locked exercise or self-test step is tapped. Only a content list
     * of exactly 7 entries is inspected, and only its first five, joining the level names whose
     * status is not 1 with "、". For example, two unfinished steps named A and B give "A、B、", which
     * is trimmed to "A、B".
     */
    private String getContent(LessonItem lessonItem) {
        StringBuffer sb = new StringBuffer();
        if (lessonItem.getContentList().size() == 7) {
            for (int i = 0; i < 5; i++) {
                LessonContentItem lcItem = lessonItem.getContentList().get(i);
                if (lcItem.getStatus() != 1) {
                    sb.append(lcItem.getLevelName() + "、");
                }
            }
        }
        // Nothing was collected, either because the list size is not 7 or because all five steps
        // have status 1, so the generic exercise message is used.
        if (TextUtils.isEmpty(sb.toString())) {
            return "课后练习还未完成，加油！";
        } else {
            // sb is non-empty here, so dropping the last character is safe and removes only the
            // trailing "、".
            return "以下内容还未学完：\n" + sb.toString().substring(0, sb.toString().length() - 1);
        }
    }

    /**
     * Returns a fresh fragment with no arguments, because all of its input lives in the static
     * fields. If selectPos matches no index, every row ends up collapsed.
     */
    public static BaseFullBottomSheetFragment getInstance(List<LessonItem> dataList, int selectPos) {
        mDataList.clear();
        mDataList.addAll(dataList);
        for (int i = 0; i < mDataList.size(); i++) {
            if (i == selectPos) {
                mDataList.get(i).setShowContent(true);
            } else {
                mDataList.get(i).setShowContent(false);
            }
        }
        mSelectPos = selectPos;
        BaseFullBottomSheetFragment mDirectoryDialog = new BaseFullBottomSheetFragment();
        return mDirectoryDialog;
    }

    /**
     * mContext must already be set, because both the layout manager and the adapter are built from
     * it; onCreateView assigns it first.
     */
    private void initViews(View rootView) {
        mListView = rootView.findViewById(R.id.list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mListView.setLayoutManager(layoutManager);
        mAdapter = new DirectoryAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.scrollToPosition(mSelectPos);
    }

    /**
     * Integer division gives two thirds of the screen height. For example, 1920 px gives 1920 -
     * 640 = 1280, and 2000 px gives 2000 - 666 = 1334.
     */
    public int getPeekHeight() {
        int peekHeight = getResources().getDisplayMetrics().heightPixels;
        //设置弹窗高度为屏幕高度的2/3
        return peekHeight - peekHeight / 3;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // onStart casts getDialog() to BottomSheetDialog, so this must stay a BottomSheetDialog.
        return new BottomSheetDialog(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Assigned before initViews and kept for later use by the adapter, the click listener and
        // showTipsDialog.
        mContext = getContext();
        view = inflater.inflate(R.layout.dialog_directory_new, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog and its sheet container exist by onStart, which is why the sizing is done
        // here and not in onCreateView.
        final BottomSheetDialog d = (BottomSheetDialog) getDialog();

        Window window = d.getWindow();
        // Clears the sheet container's own background to the transparent colour.
        window.findViewById(R.id.design_bottom_sheet).setBackgroundResource(R.color.transparent);
        final FrameLayout bottomSheet = d.getDelegate().findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            // The sheet sits inside the dialog's CoordinatorLayout, which is why its layout params
            // can be cast this way.
            ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
            // The height and the peek height get the same value, so the sheet looks the same
            // whether it is collapsed or expanded.
            layoutParams.height = getPeekHeight();
            bottomSheet.setLayoutParams(layoutParams);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

            //设置折叠时视图的高度
            behavior.setPeekHeight(getPeekHeight());
            // Opens fully instead of stopping at the peek position.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // The close area hides the sheet through its behavior, and a BottomSheetDialog closes
            // itself when its sheet reaches the hidden state.
            RelativeLayout imageView = view.findViewById(R.id.close_layout);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            });

        }
    }

    /**
     * An inner class, so it reads the outer mDataList, mContext and dismiss() directly instead of
     * keeping its own copy.
     */
    public class DirectoryAdapter extends RecyclerView.Adapter<DirectoryAdapter.MyViewHolder> {

        public Context myContext;

        public DirectoryAdapter(Context context) {
            myContext = context;
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        /**
         * Rows are recycled, so each branch resets the visibility of the arrows, lock, status text
         * and nested list instead of relying on earlier values. The lesson id is stored as the
         * row's tag, and the listener compares against it.
         */
        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final LessonItem item = mDataList.get(position);
            holder.lessonName.setText(item.getLessonName() + "   " + item.getEnglishTitle());
            holder.clickLayout.setTag(item.getLessonId());
            // A new content adapter is built on every bind, from this item's own content list.
            final CatalogContentAdapter adapter = new CatalogContentAdapter(myContext, item.getContentList());
            holder.listView.setAdapter(adapter);

            // For regular lessons, only the row's expanded flag decides whether the nested list
            // shows. Both arrow icons mirror that flag through their selected state.
            if (item.getType() == 0) {//课程
                holder.rightLayout.setVisibility(View.VISIBLE);
                holder.lockIv.setVisibility(View.GONE);
                holder.statusRightIv.setVisibility(View.VISIBLE);
                holder.statusTv.setVisibility(View.GONE);
                holder.clickLayout.setEnabled(true);
                if (item.isShowContent()) {
                    holder.listView.setVisibility(View.VISIBLE);
                } else {
                    holder.listView.setVisibility(View.GONE);
                }
                holder.statusLeftIv.setSelected(item.isShowContent());
                holder.statusRightIv.setSelected(item.isShowContent());
                holder.lessonName.setTextColor(mContext.getResources().getColor(R.color.text_black4));
            } else {//重修、考试 考证
                holder.rightLayout.setVisibility(View.VISIBLE);
                holder.statusRightIv.setVisibility(View.GONE);
                holder.clickLayout.setEnabled(true);
                holder.listView.setVisibility(View.GONE);
                holder.statusLeftIv.setSelected(false);
                if (item.getStatus() == 4) {//锁定
                    holder.lessonName.setTextColor(mContext.getResources().getColor(R.color.color_B9BEC8));
                    holder.lockIv.setVisibility(View.VISIBLE);
                    holder.statusTv.setVisibility(View.GONE);
                } else {//可查看
                    holder.lessonName.setTextColor(mContext.getResources().getColor(R.color.text_black4));
                    // INVISIBLE, unlike GONE, keeps the lock icon's space, so the row layout does
                    // not shift between locked and unlocked rows.
                    holder.lockIv.setVisibility(View.INVISIBLE);
                    if (item.getType() == 1) {
                        // An item of type 1 with status 2 shows its score as "score/allScore分".
                        // Any other status of type 1 hides the text.
                        if (item.getStatus() == 2) {//已通过
                            holder.statusTv.setVisibility(View.VISIBLE);
                            holder.statusTv.setText(FormatUtil.formatScore(item.getScore()) + "/" + item.getAllScore() + "分");
                        } else {
                            holder.statusTv.setVisibility(View.GONE);
                        }

                    } else if (item.getType() == 2) {
                        holder.statusTv.setVisibility(View.VISIBLE);
                        holder.statusTv.setText(item.getStatusName());
                    }

                }
            }

            // The position here is the index inside this row's content list, and it hides the
            // outer row position. Each level maps to one screen, and the sheet is dismissed before
            // that screen starts. Levels 1 and 5 both open VideoPlayActivity, with level 5 adding
            // type 1. Levels 2 and 4 both open LessonWordActivity, with type 0 or 1. Levels
            // outside 1 to 7 do nothing.
            holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    LessonContentItem lcItem = item.getContentList().get(position);
                    int level = lcItem.getLevel();
                    if (level == 1) {//听课观课
                        dismiss();
                        Intent intent = new Intent(myContext, VideoPlayActivity.class);
                        intent.putExtra("lessonId", item.getLessonId());
                        myContext.startActivity(intent);
                    } else if (level == 2) {//课程单词
                        dismiss();
                        Intent intent = new Intent(myContext, LessonWordActivity.class);
                        intent.putExtra("lessonId", item.getLessonId());
                        intent.putExtra("type", 0);
                        myContext.startActivity(intent);
                    } else if (level == 3) {

                        dismiss();
                        Intent intent = new Intent(myContext, LessonDialogActivity.class);
                        intent.putExtra("lessonId", item.getLessonId());
                        myContext.startActivity(intent);
                    } else if (level == 4) {//核心句型
                        dismiss();
                        Intent intent = new Intent(myContext, LessonWordActivity.class);
                        intent.putExtra("lessonId", item.getLessonId());
                        intent.putExtra("type", 1);
                        myContext.startActivity(intent);
                    } else if (level == 5) {//语法讲重
                        dismiss();
                        Intent intent = new Intent(myContext, VideoPlayActivity.class);
                        intent.putExtra("lessonId", item.getLessonId());
                        intent.putExtra("type", 1);
                        myContext.startActivity(intent);
                    } else if (level == 6) {//课后练习
                        // A step with status 2 does not open; the user instead gets the list of
                        // unfinished steps from getContent.
                        if (lcItem.getStatus() != 2) {
                            dismiss();
                            Intent intent = new Intent(myContext, LessonExerciseActivity.class);
                            // Joins the lesson id and the level with "&". For example, lesson 3 at
                            // level 6 gives "3&6".
                            intent.putExtra("come", item.getLessonId() + "&" + level);
                            intent.putExtra("levelName", lcItem.getLevelName());
                            intent.putExtra("lessonId", item.getLessonId());
                            myContext.startActivity(intent);
                        } else {
                            showTipsDialog(getContent(item));
                        }

                    } else if (level == 7) {//课后自测
                        if (lcItem.getStatus() != 2) {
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
            // A new listener is made on each bind, holding this item and this holder's views.
            holder.clickLayout.setOnClickListener(new listener(item, holder.listView, holder.statusLeftIv, holder.statusRightIv));

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the outer mContext, not the parent's context.
            View myView = LayoutInflater.from(mContext).inflate(R.layout.item_catalog, parent, false);
            return new MyViewHolder(myView);
        }

        /**
         * Holds a row's views once, so binding does no repeated lookups.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView lessonName;    //课程名称
            public ImageView statusLeftIv;//左边的倒三角图标
            public RelativeLayout rightLayout;
            public ImageView lockIv; //右边的是否锁定标志
            public ImageView statusRightIv;//右边的倒三角图标
            public MyListView listView;//展开的列表
            public RelativeLayout clickLayout;
            public TextView statusTv;//状态

            public MyViewHolder(View view) {
                super(view);
                lessonName = view.findViewById(R.id.lesson_title);
                statusLeftIv = view.findViewById(R.id.status_iv_left);
                rightLayout = view.findViewById(R.id.right_layout);
                lockIv = view.findViewById(R.id.lock_iv);
                statusRightIv = view.findViewById(R.id.status_iv_right);
                listView = view.findViewById(R.id.my_list_view);
                clickLayout = view.findViewById(R.id.click_layout);
                statusTv = view.findViewById(R.id.status_tv);

            }
        }
    }


    /**
     * 点击事件监听
     */
    public class listener implements View.OnClickListener {
        /**
         * These are captured when the row is bound. onClick uses lessonItem, while the list view
         * and both icons are only stored.
         */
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
            // Holds the first type-1 row in mDataList, and only the type-2 branch uses it.
            LessonItem item = null;
            // The tag was set to the lesson id in onBindViewHolder, so this only goes on when the
            // clicked row still belongs to this listener's item.
            if ((int) v.getTag() == lessonItem.getLessonId()) {
                if (lessonItem.getType() == 0) {//课程
                    // Works like an accordion: it toggles the tapped lesson and collapses every
                    // other row, so at most one row is expanded. A full rebind then redraws all
                    // the arrows and nested lists.
                    for (LessonItem temp : mDataList) {
                        if (temp.getLessonId() == lessonItem.getLessonId()) {
                            temp.setShowContent(!temp.isShowContent());
                        } else {
                            temp.setShowContent(false);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (lessonItem.getType() == 1) {//重修
                    // A locked type-1 row only shows the Lesson1~12 message. An unlocked one opens
                    // ExamPrepareActivity and then dismisses the sheet.
                    if (lessonItem.getStatus() == 4) {//查看资格未满足lesson1~12,课程资料学习状态
                        showTipsDialog("请先完成Lesson1~12课程学习");

                    } else {//跳转到重修界面
                        Intent intent = new Intent(mContext, ExamPrepareActivity.class);
                        intent.putExtra("lessonId", lessonItem.getLessonId());
                        mContext.startActivity(intent);
                        dismiss();
                    }

                } else if (lessonItem.getType() == 2) {//考证
                    //获取Lesson1~12课程学习值
                    for (LessonItem temp : mDataList) {
                        if (temp.getType() == 1) {//重修
                            item = temp;
                            break;
                        }
                    }
                    // A locked certificate row shows the Lesson1~12 message when there is no
                    // type-1 row or when that row is also locked. Otherwise it shows the
                    // evaluation message. For example, a type-1 row with status 2 and this row
                    // with status 4 gives "完课测评还未完成".
                    if (lessonItem.getStatus() == 4) {//查看资格未满足lesson1~12,课程资料学习状态

                        if (item == null) {//说明 Lesson1~12,没通过
                            showTipsDialog("请先完成Lesson1~12课程学习");
                            return;
                        }
                        if (item.getStatus() == 4) {//说明 Lesson1~12,没通过
                            showTipsDialog("请先完成Lesson1~12课程学习");
                            return;

                        }
                        showTipsDialog("完课测评还未完成");
                        return;

                    } else {//跳转到考证界面
                        // Unlocked certificate rows start CertificateActivity first and dismiss
                        // the sheet after.
                        Intent intent = new Intent(mContext, CertificateActivity.class);
                        intent.putExtra("lessonId", lessonItem.getLessonId());
                        mContext.startActivity(intent);
                        dismiss();
                    }


                }

            }
        }

    }

    /**
     * Shows a message in a LessonDialog over the sheet. Both its button and its close control
     * dismiss only this dialog, so the sheet stays open underneath. The chained calls depend on
     * each setter returning the same dialog.
     */
    private void showTipsDialog(String message) {
        LessonDialog lessonDialog = new LessonDialog(mContext, true);
        lessonDialog.setContent(message).setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lessonDialog.dismiss();
            }
        }).setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lessonDialog.dismiss();
            }
        }).show();
    }

}
