/*
 * Home screen that fills several lists from the API and provides the response helpers. onCreate
 * wires the directory button and loads the menu, dialog and culture lists once. onResume reloads
 * the lesson cards each time the page comes back to the front, keeping the current card. objectOf
 * and dataOf are the JSON helpers that other activities use to check the code field and read the
 * data object. The lesson load also sets the static sCourseId, which is read when practice scores
 * are posted.
 */
package com.ralviLia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.api.ApiRequests;
import app.api.HttpClient;
import app.json.ResponseParser;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.adapter.CultureAdapter;
import com.ralviLia.adapter.DialogItemAdapter;
import com.ralviLia.adapter.LessonPageAdapter;
import com.ralviLia.adapter.MenuAdapter;
import com.ralviLia.model.CourseItem;
import com.ralviLia.model.LessonItem;
import com.ralviLia.widget.BaseFullBottomSheetFragment;
import com.ralviLia.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：课程卡片、目录、首页模块、情景对话和文化天地（各取第一页）
 */
public class HomeActivity extends AppCompatActivity {
    public ViewPager mLessonPager;
    public Button mDirectoryBtn;
    public MyListView mMenuList;
    public MyListView mDialogList;
    public MyListView mCultureList;
    /**
     * Replaced on each lesson load. The directory button passes the list held at tap time, which
     * is empty before the first load.
     */
    public List<LessonItem> mDatas = new ArrayList<>();
    public LessonPageAdapter mPageAdapter;
    // 课程 id，提交成绩时用
    public static int sCourseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mLessonPager = findViewById(R.id.lesson_pager);
        mDirectoryBtn = findViewById(R.id.directory_btn);
        mMenuList = findViewById(R.id.menu_list);
        mDialogList = findViewById(R.id.dialog_list);
        mCultureList = findViewById(R.id.culture_list);

        mDirectoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 目录展开当前卡片
                BaseFullBottomSheetFragment.getInstance(mDatas, mLessonPager.getCurrentItem())
                        .show(getSupportFragmentManager(), "directory");
            }
        });
        // Runs once per creation, unlike the lesson cards, which reload in onResume.
        loadHomeLists();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从课程页返回时刷新课程状态
        loadLessons();
    }

    private void loadLessons() {
        ApiRequests.getPopularLessons(new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String str) {
                JSONObject data = dataOf(str);
                if (data == null) {
                    return;
                }
                // Static so ExerciseReportActivity can read it when posting scores; optInt gives 0
                // if courseId is missing.
                sCourseId = data.optInt("courseId");
                CourseItem course = ResponseParser.getInstance().parseCourse(data.toString());
                mDatas = ResponseParser.getInstance().parseLessonList(data.optJSONArray("lessons").toString());
                // The page index is read before the new adapter is set and restored after it, so
                // returning from a lesson keeps the same card.
                int current = mLessonPager.getCurrentItem();
                mPageAdapter = new LessonPageAdapter(HomeActivity.this, mDatas, course);
                mLessonPager.setAdapter(mPageAdapter);
                mLessonPager.setCurrentItem(current);
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    private void loadHomeLists() {
        ApiRequests.getHomeModule(new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String str) {
                JSONObject object = objectOf(str);
                // Each of the three lists fills only when its own reply has code 0. The requests
                // are independent, so one failing leaves the others unaffected; the argument 1
                // asks for the first page.
                if (object != null && object.optInt("code", -1) == 0) {
                    mMenuList.setAdapter(new MenuAdapter(HomeActivity.this,
                            ResponseParser.getInstance().parseMenuList(object.optJSONArray("data").toString())));
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
        ApiRequests.getExerciseDialogs(1, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String str) {
                JSONObject object = objectOf(str);
                if (object != null && object.optInt("code", -1) == 0) {
                    mDialogList.setAdapter(new DialogItemAdapter(HomeActivity.this,
                            ResponseParser.getInstance().parseDialogList(object.optJSONArray("data").toString())));
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
        ApiRequests.getExerciseCultures(1, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String str) {
                JSONObject object = objectOf(str);
                if (object != null && object.optInt("code", -1) == 0) {
                    mCultureList.setAdapter(new CultureAdapter(HomeActivity.this,
                            ResponseParser.getInstance().parseCultureList(object.optJSONArray("data").toString())));
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    public static JSONObject objectOf(String str) {
        try {
            // Any malformed body gives null after printing the stack trace, so callers need only a
            // null check.
            return new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * code 为 0 时返回 data 对象，否则返回 null
     */
    public static JSONObject dataOf(String str) {
        JSONObject object = objectOf(str);
        // Example: {"code":0,"data":{...}} returns the inner object. {"code":1,"msg":"..."}
        // returns null, and so does a body without code, which reads as -1. Code 0 without a data
        // object also gives null.
        if (object == null || object.optInt("code", -1) != 0) {
            return null;
        }
        return object.optJSONObject("data");
    }
}
