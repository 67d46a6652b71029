/*
 * Builds each backend call as a URL under ApiConfig.BASE_URL plus, where needed, a parameter map,
 * then hands it to HttpClient.get, HttpClient.postForm or HttpClient.requestWithBody. Those run
 * the request asynchronously and report back through the supplied StringCallback. Ids, phone
 * numbers and codes are joined straight into the URL path, while paged lists append the output of
 * ImageViewUtil.toQueryString after a trailing '?'. Study and score records are first written to a
 * JSONObject with a fresh hyphen-free UUID, then passed through RequestDataEncoder and sent as one
 * form field. The class keeps no state, so its calls can be made in any order.
 */
package app.api;

import android.text.TextUtils;

import app.core.ApiConfig;
import app.common.ImageViewUtil;
import app.common.RequestDataEncoder;

import com.ralviLia.MainApplication;
import com.ralviLia.model.EvaWordItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method returns before any response arrives; the reply or error later reaches the callback
 * on the main thread through HttpClient.
 */
public class ApiRequests {

    /** 构建公共请求参数（系统、设备、版本信息）。*/
    public static Map<String, String> buildCommonParams() {
        // Joins brand, model and release with single spaces; for brand B, model M and release 13
        // the device value is 'B M 13'.
        String modelAndOS = android.os.Build.BRAND + " " + android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE;
        Map<String, String> params = new HashMap<>();
        params.put("os", "android");
        params.put("device", modelAndOS);
        params.put("appType", "1");
        params.put("appVersion", MainApplication.getAppInstance().getVersionName());
        // A new mutable map is returned on each call, so callers such as loginByPhone can add
        // their own fields to it without affecting other requests.
        return params;
    }

    //获取语境列表
    public static void getExerciseCultures(int page, final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/exercise/cultures?";
        Map<String, Object> params = new HashMap<>();
        // Pages hold 10 items; with page 3 the query carries limit=10 and page=3 after the '?'
        // already on the URL.
        params.put("limit", 10);
        params.put("page", page);
        url += ImageViewUtil.toQueryString(params);
        HttpClient.get(url, callback);
    }

    //获取单个对话详细信息
    public static void getDialogDetail(int exerciseId, final HttpClient.StringCallback callback) {
        // exerciseId becomes a path segment, so 42 gives '/exercise/dialogs/42?'.
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/exercise/dialogs/" + exerciseId + "?";
        HttpClient.get(url, callback);
    }

    //修改密码
    public static void changePassword(String oldPass, String newPass, final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/users/self/modify-password";
        Map<String, String> params = new HashMap<>();
        params.put("oldPassword", oldPass);
        params.put("newPassword", newPass);
        // sendForm leaves out any null value, so passing null for either password omits that field
        // instead of sending it empty.
        HttpClient.postForm(url, params, callback);
    }

    //重置密码
    public static void resetPassword(String newPass, String ver, final HttpClient.StringCallback callback) {
        // The code passed as ver is sent as operationCode; like every form post, this public path
        // still gets the stored Authorization header if a token exists.
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/public/reset-password/";
        Map<String, String> params = new HashMap<>();
        params.put("newPassword", newPass);
        params.put("operationCode", ver);
        HttpClient.postForm(url, params, callback);
    }

    //获取课程对话列表
    public static void getLessonDialogs(int lessonId, final HttpClient.StringCallback callback) {
        // lessonId is glued to 'lessons-' in a single segment, so 7 gives
        // '/courses/lessons-7/dialogs?'.
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/courses/lessons-" + lessonId + "/dialogs?";
        HttpClient.get(url, callback);
    }

    //获取作业列表
    public static void getLessonHomework(int lessonId, final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/courses/lessons-" + lessonId + "/homework?";
        HttpClient.get(url, callback);
    }

    //获取oss配置信息
    public static void getOssUploadInfo(final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/base-data/oss-upload-info?";
        HttpClient.get(url, callback);
    }

    //获取行业字典
    public static void getTradeTypes(final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/base-data/trade-types";
        HttpClient.get(url, callback);
    }

    //获取用户信息
    public static void getUserSelf(final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/users/self?";
        HttpClient.get(url, callback);
    }

    /**
     * Uses the same URL as getCertificateResult, but as a POST with an empty form instead of a
     * GET; certRet receives the reply like any other callback.
     */
    public static void getCertificateResultEmpty(int courseId, HttpClient.StringCallback certRet) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/courses/" + courseId + "/certificate-result?";
        HttpClient.postForm(url, new HashMap<String, String>(), certRet);
    }

    //获取学习日历
    public static void getStudyCalendar(String year, String month, final HttpClient.StringCallback callback) {
        // year and month are used exactly as given, with no padding or checks, as two consecutive
        // path segments.
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/users/my-study-calendar/" + year + "/" + month + "?";
        HttpClient.get(url, callback);
    }

    //获取个人中心汇总信息
    public static void getStudyCount(final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/users/my-study-count?";
        HttpClient.get(url, callback);
    }

    //获取证书
    public static void getMyCertificate(final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/users/my-certificate?";
        HttpClient.get(url, callback);
    }

    //获取下节课
    public static void getNextLesson(int lessonId, final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/courses/lessons-" + lessonId + "/next-lesson";
        HttpClient.get(url, callback);
    }

    //获取课程自测题
    public static void getSelfEvaluation(int lessonId, final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/courses/lessons-" + lessonId + "/self-evaluation?";
        HttpClient.get(url, callback);
    }

    //获取课程考试题
    public static void getCourseTest(int courseId, final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/courses/" + courseId + "/test?";
        HttpClient.get(url, callback);
    }

    //获取行业列表
    public static void getIndustries(final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/base-data/industries";
        HttpClient.get(url, callback);
    }

    //获取练习对话列表
    public static void getExerciseDialogs(int page, HttpClient.StringCallback callback) {
        // Paging works as in getExerciseCultures: 10 items per page, with the page number passed
        // through unchanged.
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/exercise/dialogs?";
        Map<String, Object> params = new HashMap<>();
        params.put("limit", 10);
        params.put("page", page);
        url += ImageViewUtil.toQueryString(params);
        HttpClient.get(url, callback);
    }

    //获取课程详细信息
    public static void getLessonDetail(int lessonId, final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/courses/lessons-" + lessonId + "?";
        HttpClient.get(url, callback);
    }

    //获取验证码
    public static void getVerCode(String tel, final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/public/ver-code/" + tel;
        HttpClient.get(url, callback);
    }

    //获取练习详情
    public static void getExercise(String exerciseId, final HttpClient.StringCallback callback) {
        // exerciseId is a String here, unlike the int in getDialogDetail, so whatever text is
        // given is inserted verbatim.
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/exercise/" + exerciseId + "?";
        HttpClient.get(url, callback);
    }

    //删除账号
    public static void removeAccount(String operationCode, final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/users/remove-account";
        Map<String, String> params = new HashMap<>();
        // The form holds no user id; the only other identifying data sendForm adds is the
        // Authorization header built from the stored token.
        params.put("operationCode", operationCode);
        HttpClient.postForm(url, params, callback);
    }

    //获取最近学习列表
    public static void getRecentlyStudy(final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/users/my-recently-study?";
        HttpClient.get(url, callback);
    }

    //检查验证码
    public static void checkVerCode(String tel, String code, final HttpClient.StringCallback callback) {
        // Phone number and code form the last two path segments of a GET, so nothing is sent in a
        // body.
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/public/check-ver-code/" + tel + "/" + code;
        HttpClient.get(url, callback);
    }

    //获取首页模块
    public static void getHomeModule(final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/base-data/home-module";
        // Posts an empty form, so the request carries only the headers that sendForm sets.
        HttpClient.postForm(url, new HashMap<String, String>(), callback);
    }

    //手机号密码登录
    public static void loginByPhone(int type, String tel, String word, String code, final HttpClient.StringCallback callback) {
        // type is the last path segment and selects which login endpoint is hit.
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/public/login/phone/" + type;
        // Starting from buildCommonParams adds os, device, appType and appVersion to the login
        // form; a null password or code is dropped by sendForm, so callers can leave either one
        // null to omit it.
        Map<String, String> params = buildCommonParams();
        params.put("phone", tel);
        params.put("password", word);
        params.put("verCode", code);
        HttpClient.postForm(url, params, callback);
    }

    //评估完发送详情
    public static void postEvaluationDebugData(String id, String url, final HttpClient.StringCallback callback) {
        // The url argument is sent as a form field; it is distinct from postUrl, the endpoint the
        // form is posted to.
        String postUrl = ApiConfig.BASE_URL + "/hn-english-api/api/exercise/evaluationDebugData";
        Map<String, String> params = new HashMap<>();
        params.put("recordId", id);
        params.put("url", url);
        HttpClient.postForm(postUrl, params, callback);
    }

    //获取热门课程列表
    public static void getPopularLessons(final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/courses/popular/lessons?";
        HttpClient.get(url, callback);
    }

    //获取练习课文列表
    public static void getExerciseTexts(int exerciseId, int textId, int page, final HttpClient.StringCallback callback) {
        // textId comes before exerciseId in the path; exerciseId 5, textId 9 and page 2 give
        // '/texts/9/5?' followed by limit=20 and page=2.
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/exercise/texts/" + textId + "/" + exerciseId + "?";
        Map<String, Object> params = new HashMap<>();
        params.put("limit", 20);
        params.put("page", page);
        url += ImageViewUtil.toQueryString(params);
        HttpClient.get(url, callback);
    }

    //富文本评分
    public static void submitEvalRichText(String content, List<EvaWordItem> wordScore, final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/exercise/evalRichText?";
        Map<String, String> params = new HashMap<>();
        params.put("evalContent", content);
        JSONArray jsonArr = new JSONArray();
        // wordScore must not be null, because size() is called on it; an empty list skips the loop
        // and sends '[]'.
        if (wordScore.size() > 0) {
            for (EvaWordItem item : wordScore) {
                try {
                    // Each item becomes an object with word and score; if building one throws
                    // JSONException, it is printed and only that item is left out.
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("word", item.getWord());
                    jsonObj.put("score", item.getScore());
                    jsonArr.put(jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The whole array goes as its JSON text in one form field, next to evalContent.
        params.put("wordScoreDetail", jsonArr.toString());
        HttpClient.postForm(url, params, callback);
    }

    //提交学习记录
    public static void postStudyRecord(int lessonId, int level, long studyTime, final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/courses/lessons/study-record";
        // Removing the four hyphens from the UUID leaves 32 hex characters, a new value on each
        // call, placed inside the encoded record.
        String uuid = UUID.randomUUID().toString().replace("-", "");
        Map<String, String> params = new HashMap<>();
        JSONObject jsonObj = new JSONObject();
        // A JSONException here is printed and the keys not yet written are missing, but the
        // request is still sent.
        try {
            jsonObj.put("lessonId", lessonId);
            jsonObj.put("level", level);
            jsonObj.put("duration", studyTime);
            jsonObj.put("uuid", uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestDataEncoder encoder = new RequestDataEncoder();
        // Only the encoder output is sent; the plain JSON text never appears in the form.
        params.put("recordData", encoder.encode(jsonObj.toString()));
        HttpClient.postForm(url, params, callback);
    }

    //提交学习得分
    public static void postResultRecord(int lessonId, int level, int courseId, int score, String detailScore, final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/courses/lessons/result-record";
        String uuid = UUID.randomUUID().toString().replace("-", "");
        Map<String, String> params = new HashMap<>();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("lessonId", lessonId);
            jsonObj.put("level", level);
            // courseId is written under the key partId.
            jsonObj.put("partId", courseId);
            jsonObj.put("score", score);
            jsonObj.put("uuid", uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestDataEncoder encoder = new RequestDataEncoder();
        params.put("recordData", encoder.encode(jsonObj.toString()));
        // scoreDetail is a plain form field outside the encoded record; a null detailScore is
        // dropped by sendForm.
        params.put("scoreDetail", detailScore);
        HttpClient.postForm(url, params, callback);
    }

    //提交学习得分
    public static void postResultRecordDouble(int lessonId, int level, int courseId, double score, String detailScore, final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/courses/lessons/result-record";
        String uuid = UUID.randomUUID().toString().replace("-", "");
        Map<String, String> params = new HashMap<>();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("lessonId", lessonId);
            jsonObj.put("level", level);
            jsonObj.put("partId", courseId);
            // Same as postResultRecord except that score is a double; JSONObject.put rejects NaN
            // or infinite values with JSONException, in which case score and uuid are absent from
            // the record that is still sent.
            jsonObj.put("score", score);
            jsonObj.put("uuid", uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestDataEncoder encoder = new RequestDataEncoder();
        params.put("recordData", encoder.encode(jsonObj.toString()));
        params.put("scoreDetail", detailScore);
        HttpClient.postForm(url, params, callback);
    }

    //获取课程文本
    public static void getLessonText(int lessonId, int level, final HttpClient.StringCallback callback) {
        // level is its own segment after 'texts', so lesson 7 at level 2 gives
        // '/lessons-7/texts/2?'.
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/courses/lessons-" + lessonId + "/texts/" + level + "?";
        HttpClient.get(url, callback);
    }

    //提交课程考试结果
    public static void submitTestResult(int lessonId, long paperId, String content, final HttpClient.StringCallback callback) {
        // The lessonId argument fills the segment right after /courses/.
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/courses/" + lessonId + "/test-result";
        Map<String, String> params = new HashMap<>();
        RequestDataEncoder encoder = new RequestDataEncoder();
        // The long paperId is turned into decimal text for the form, while content is encoded the
        // same way as the study records.
        params.put("paperId", "" + paperId);
        params.put("questionContent", encoder.encode(content));
        HttpClient.postForm(url, params, callback);
    }

    //获取课程考试成绩
    public static void getTestResult(long paperId, final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/courses/test-result/" + paperId + "/?";
        HttpClient.get(url, callback);
    }

    //获取证书列表
    public static void getCertificateResult(int lessonId, final HttpClient.StringCallback callback) {
        // GET on the same URL that getCertificateResultEmpty posts to; here the id parameter is
        // named lessonId.
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/courses/" + lessonId + "/certificate-result?";
        HttpClient.get(url, callback);
    }

    //提交意见反馈
    public static void sendFeedback(String contact, String content, String imgs, int type, final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/base-data/feedback";
        Map<String, String> params = new HashMap<>();
        params.put("contact", contact);
        params.put("content", content);
        params.put("images", imgs);
        // type is sent as its decimal text, and images as the single string given.
        params.put("type", type + "");
        HttpClient.postForm(url, params, callback);
    }

    //更新用户信息
    public static void updateUserProfile(String department, String industry, String location, String nickName, String sex, final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/users/self";
        // The form map stays empty; the profile travels as the JSON string body of
        // requestWithBody.
        HashMap<String, String> params = new HashMap<>();
        JSONObject jsonObj = new JSONObject();
        try {
            // Null or empty fields are left out of the JSON, so only the fields that have values
            // are sent.
            if(!TextUtils.isEmpty(department)){
                jsonObj.put("department", department);
            }
            if(!TextUtils.isEmpty(industry)){
                // industry must be decimal digits, so '12' is sent as the number 12; any other
                // text makes Integer.parseInt throw NumberFormatException. The JSONException catch
                // does not handle that, so it reaches the caller and nothing is sent.
                jsonObj.put("industry", Integer.parseInt(industry));
            }
            if(!TextUtils.isEmpty(location)){
                jsonObj.put("location", location);
            }
            if(!TextUtils.isEmpty(nickName)){
                jsonObj.put("nickName", nickName);
            }
            if(!TextUtils.isEmpty(sex)){
                jsonObj.put("sex", sex);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.requestWithBody(url, params, jsonObj.toString(), callback);
    }

    //查询安卓最新版本
    public static void getAppVersion(final HttpClient.StringCallback callback) {
        String url = ApiConfig.BASE_URL + "/hn-english-api/api/public/app-version/android";
        HttpClient.get(url, callback);
    }

}
