/*
 * Tests the API layer against the inherited HnApiServer. Requests go out through ApiRequests or
 * HttpClient, callbacks record each reply and the thread it ran on, and waitFor blocks until the
 * expected count arrives. Afterwards, last searches the server's recorded requests to check
 * headers, form fields and bodies. The final test calls ResponseParser directly on hand-built
 * JSON, with no server involved.
 */
package com.ralviLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import app.api.ApiRequests;
import app.api.HttpClient;
import app.common.RequestDataEncoder;
import app.json.ResponseParser;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralviLia.model.EvaWordItem;
import com.ralviLia.model.ListenActionItem;
import com.ralviLia.model.RecordPartItem;

import hnapi.HnApiServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The API client: every call reaches the server, and the rules of what it sends. */
public class ApiClientTest extends AppTestBase {
    /**
     * Filled by collect in arrival order, and tests index into it. For example, replies.get(1) in
     * the token test is the second callback to fire.
     */
    final List<JsonObject> replies = new ArrayList<>();
    /**
     * Thread of every callback. Each test compares these with the main looper's thread at its end.
     */
    final List<Thread> threads = new ArrayList<>();

    /**
     * Shared success callback. Each reply must parse as a JSON object, and any failure throws an
     * AssertionError instead of being counted.
     */
    final HttpClient.StringCallback collect = new HttpClient.StringCallback() {
        @Override
        public void onSuccess(String str) {
            threads.add(Thread.currentThread());
            replies.add(JsonParser.parseString(str).getAsJsonObject());
        }

        @Override
        public void onFailure(Exception e) {
            throw new AssertionError(e);
        }
    };

    /**
     * Scans newest first, so with several calls to the same path it returns the most recent one.
     * It matches by path suffix and throws if the server saw no such request.
     */
    private HnApiServer.Req last(String pathEnd) {
        for (int i = server.requests.size() - 1; i >= 0; i--) {
            if (server.requests.get(i).path.endsWith(pathEnd)) {
                return server.requests.get(i);
            }
        }
        throw new AssertionError("no request to " + pathEnd);
    }

    @Test
    public void everyCallIsAnsweredOnTheMainThread() {
        login();
        ApiRequests.getExerciseCultures(1, collect);
        ApiRequests.getDialogDetail(1, collect);
        ApiRequests.changePassword("abc123", "abc123", collect);
        ApiRequests.resetPassword("new", "no-such-code", collect);
        ApiRequests.getLessonDialogs(1, collect);
        ApiRequests.getLessonHomework(1, collect);
        ApiRequests.getOssUploadInfo(collect);
        ApiRequests.getTradeTypes(collect);
        ApiRequests.getUserSelf(collect);
        ApiRequests.getCertificateResultEmpty(14, collect);
        ApiRequests.getStudyCalendar("2026", "12", collect);
        ApiRequests.getStudyCount(collect);
        ApiRequests.getMyCertificate(collect);
        ApiRequests.getNextLesson(1, collect);
        ApiRequests.getSelfEvaluation(1, collect);
        ApiRequests.getCourseTest(13, collect);
        ApiRequests.getIndustries(collect);
        ApiRequests.getExerciseDialogs(2, collect);
        ApiRequests.getLessonDetail(1, collect);
        ApiRequests.getVerCode("13800000000", collect);
        ApiRequests.getExercise("Dialog 1", collect);
        ApiRequests.removeAccount("no-such-code", collect);
        ApiRequests.getRecentlyStudy(collect);
        ApiRequests.checkVerCode("13800000000", "x", collect);
        ApiRequests.getHomeModule(collect);
        ApiRequests.postEvaluationDebugData("r1", "debug/a.mp3", collect);
        ApiRequests.getPopularLessons(collect);
        ApiRequests.getExerciseTexts(1, 1, 1, collect);
        ApiRequests.submitEvalRichText("Hello world", Arrays.asList(new EvaWordItem("Hello", 90)), collect);
        ApiRequests.postStudyRecord(1, 1, 1000, collect);
        ApiRequests.postResultRecord(1, 6, 1, 80, "[]", collect);
        ApiRequests.postResultRecordDouble(1, 7, 1, 8.5, "[]", collect);
        ApiRequests.getLessonText(1, 2, collect);
        ApiRequests.submitTestResult(13, 801, "[]", collect);
        ApiRequests.getCertificateResult(14, collect);
        ApiRequests.sendFeedback("me", "很好", "", 1, collect);
        ApiRequests.updateUserProfile("", "", "", "Tom", "", collect);
        ApiRequests.getAppVersion(collect);
        waitFor(() -> replies.size() == 38);
        for (JsonObject reply : replies) {
            int code = reply.get("code").getAsInt();
            assertTrue(reply.toString(), code == 0 || code == 1);
        }
        // page 2 of the 13 scene dialogs
        JsonObject page2 = null;
        for (JsonObject reply : replies) {
            // 13 dialogs with 3 on page 2 means 10 on page 1. If several replies had count 13, the
            // last one would win because the loop keeps overwriting.
            if (reply.has("count") && reply.get("count").getAsInt() == 13) {
                page2 = reply;
            }
        }
        assertEquals(3, page2.getAsJsonArray("data").size());
        // Every success callback from all 38 calls must have run on the main looper's thread.
        for (Thread t : threads) {
            assertSame(Looper.getMainLooper().getThread(), t);
        }
    }

    @Test
    public void requestsCarryTheTokenFormFieldsJsonAndEncodedRecords() {
        ApiRequests.getAppVersion(collect);
        waitFor(() -> replies.size() == 1);
        // Before login, the request carries an empty Authorization value rather than a token.
        assertEquals("", last("app-version/android").authorization);

        login();
        HnApiServer.Req loginReq = last("login/phone/1");
        assertEquals("13800000000", loginReq.form.get("phone"));
        assertEquals("android", loginReq.form.get("os"));
        // Logging in with a phone number alone sends no verCode field at all.
        assertFalse(loginReq.form.containsKey("verCode"));

        // Null and empty arguments are dropped from the JSON body. Only industry, sent as the
        // number 2 from the string "2", and nickName remain. Comparing parsed trees makes the
        // field order irrelevant.
        ApiRequests.updateUserProfile(null, "2", "", "Tom", null, collect);
        waitFor(() -> replies.size() == 2);
        HnApiServer.Req profile = last("users/self");
        assertTrue(profile.authorization.startsWith("Bearer "));
        // substring(7) removes the 7-character "Bearer " prefix, leaving the token the server
        // issued.
        assertTrue(server.tokens.containsKey(profile.authorization.substring(7)));
        assertTrue(profile.contentType.startsWith("application/json"));
        assertEquals(JsonParser.parseString("{\"industry\":2,\"nickName\":\"Tom\"}"), JsonParser.parseString(profile.body));
        assertEquals("Tom", replies.get(1).getAsJsonObject("data").get("nickName").getAsString());

        ApiRequests.postStudyRecord(2, 1, 4200, collect);
        waitFor(() -> replies.size() == 3);
        String recordData = last("study-record").form.get("recordData");
        // The form value is encoded, so the plain field name does not appear. Applying
        // RequestDataEncoder.encode to the sent value gives back the JSON record.
        assertFalse(recordData.contains("lessonId"));
        JsonObject record = JsonParser.parseString(new RequestDataEncoder().encode(recordData)).getAsJsonObject();
        assertEquals(2, record.get("lessonId").getAsInt());
        assertEquals(4200, record.get("duration").getAsLong());
        // The uuid is not an argument of postStudyRecord, so the client adds it: 32 lowercase hex
        // digits.
        assertTrue(record.get("uuid").getAsString().matches("[0-9a-f]{32}"));
        assertNotEquals(0, server.studyRecords.size());
    }

    @Test
    public void httpErrorsBadJsonAndLostConnectionsReachOnFailureOnTheMainThread() {
        final List<Exception> failures = new ArrayList<>();
        HttpClient.StringCallback failed = new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String str) {
                throw new AssertionError(str);
            }

            @Override
            public void onFailure(Exception e) {
                threads.add(Thread.currentThread());
                failures.add(e);
            }
        };
        HttpClient.JsonCallback failedJson = new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                throw new AssertionError(json);
            }

            @Override
            public void onFailure(Exception e) {
                failed.onFailure(e);
            }
        };
        String missing = server.baseUrl() + "/no-such-path";
        HttpClient.get(missing, failed);
        HttpClient.postForm(missing, new HashMap<String, String>(), failed);
        HttpClient.requestWithBody(missing, new HashMap<String, String>(), "{}", failed);
        HttpClient.getInstance().getJson(missing, failedJson);
        // An mp3 file is not a JSON object, so getJson must report a failure for it too.
        HttpClient.getInstance().getJson(server.baseUrl() + "/files/s1_0.mp3", failedJson);
        HttpClient.getInstance().getBytes(missing, new HttpClient.BytesCallback() {
            @Override
            public void onSuccess(byte[] bytes) {
                throw new AssertionError();
            }

            @Override
            public void onFailure(Exception e) {
                failed.onFailure(e);
            }
        });
        waitFor(() -> failures.size() == 6);
        // Stopping the server turns the next request into a lost connection, which is the seventh
        // failure.
        server.stop();
        HttpClient.get(missing, failed);
        waitFor(() -> failures.size() == 7);
        // Failure callbacks, including the one for the lost connection, must also run on the main
        // thread.
        for (Thread t : threads) {
            assertSame(Looper.getMainLooper().getThread(), t);
        }
    }

    @Test
    public void repliesWithMissingPartsStillParse() {
        // A paper whose only action has no question list still parses. The action keeps id 7 and
        // gets an empty question list.
        ListenActionItem action = ResponseParser.parseListenPaper("{\"id\":5,\"partList\":[{\"id\":1,\"answerView\":{},"
                + "\"actionList\":[{\"id\":7}]}]}", -1).getAllAction().get(0);
        assertEquals(7, action.getId());
        assertEquals(0, action.getQuestionList().size());

        // Labels take userAnswer from the question with the same questionId. Label 1 has no match
        // and stays null.
        String content = "{\"labelList\":[{\"questionId\":1},{\"questionId\":2}],\"questionList\":[{\"questionId\":2,\"userAnswer\":\"yes\"}]}";
        JsonObject part = new JsonObject();
        part.addProperty("questionContent", content);
        JsonObject reply = JsonParser.parseString("{\"data\":{\"detailList\":[]}}").getAsJsonObject();
        reply.getAsJsonObject("data").getAsJsonArray("detailList").add(part);
        RecordPartItem parsed = ResponseParser.getInstance().parseRecordParts(reply.toString()).get(0);
        assertNull(parsed.getLableList().get(0).getUserAnswer());
        assertEquals("yes", parsed.getLableList().get(1).getUserAnswer());

        // A reply with only code and count still yields a page model. Here totalPage comes out as
        // 1.
        assertEquals(1, ResponseParser.getInstance().parsePageModel("{\"code\":0,\"count\":5}", 1, 10).totalPage);
    }
}
