/*
 * Runs recorded answers through SpeechEngine one at a time and records each outcome. submit and
 * requeueFailed add items to pendingItems and, when no request is outstanding, send the head to
 * engine.evaluate with recordListener, whose onRecordEnd passes the engine's JSON reply to
 * parseResult for that head. A scored reply is handled on a new thread that encodes the recording
 * to MP3, uploads it, saves a ListenRecord, then removes the head, starts the next item and
 * reports the remaining count. An unscored reply is retried once on the same item, and a second
 * one shows a dialog, saves a -1 record and moves the item to failedItems. Queue state is changed
 * under the evaluator's own lock, and two file helpers strip a WAV header to a temp file and read
 * a file into bytes.
 */
package app.eval;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import app.json.OssInfoStore;
import app.json.OssUploader;
import app.json.StorageUtils;
import app.json.UserInfoStore;
import app.speech.SpeechEngine;
import app.data.DataManager;
import app.data.ListenRecord;
import app.common.DialogUtil;
import app.api.ApiRequests;
import app.api.HttpClient;

import com.ccl.ndk.lamemp3.LameUtil;
import com.ralviLia.MainApplication;
import com.ralviLia.model.ListenActionItem;
import com.ralviLia.model.ListenQuestionItem;
import com.ralviLia.model.OssInfo;
import com.ralviLia.model.UserInfo;
import com.stkouyu.listener.OnInitEngineListener;
import com.stkouyu.listener.OnRecordListener;
import com.stkouyu.setting.EngineSetting;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：评测
 */
public class SpeechEvaluator {
    /**
     * Items are evaluated one at a time, and the head of pendingItems is always the one in flight.
     * Items that fail twice move to failedItems.
     */
    public static SpeechEvaluator instance;
    /**
     * Counts items submitted since the last reset; requeueFailed overwrites it with the new queue
     * length, and getEvaluatedCount is measured against it.
     */
    public int totalCount; //总题量
    public List<ListenActionItem> pendingItems = new ArrayList<>();     //待处理的评测项
    /**
     * Items whose second evaluation failed; submit drops entries with the same question id, and
     * requeueFailed moves all of them back to pendingItems.
     */
    public List<ListenActionItem> failedItems = new ArrayList<>();   //评测失败的项
    public Context context;
    public SpeechEngine engine;
    /**
     * True while an engine request for the head is outstanding, including while the success thread
     * is still saving; submit and requeueFailed only start the engine when it is false.
     */
    public boolean evaluating = false;

    /**
     * Called while the evaluator lock is held, after an item is removed from pendingItems.
     */
    public RemainingListener progressListener;

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Items finished, scored or failed, since totalCount was set: e.g. 5 submitted with 2 still
     * pending gives 3.
     */
    public int getEvaluatedCount() {
        return totalCount - pendingItems.size();
    }

    /**
     * Returns the live list itself, so changes made by the caller show up in requeueFailed.
     */
    public List<ListenActionItem> getFailedItems() {
        return failedItems;
    }

    public boolean isEvaluating() {
        return evaluating;
    }

    /**
     * Replaces the list reference; submit and requeueFailed then work on the given list.
     */
    public void setFailedItems(List<ListenActionItem> failedItems) {
        this.failedItems = failedItems;
    }

    public void setEvaluating(boolean evaluating) {
        this.evaluating = evaluating;
    }

    public RemainingListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(RemainingListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * The Context is used only when the instance is first built; later calls ignore it until reset
     * sets instance back to null.
     */
    public static synchronized SpeechEvaluator getInstance(Context context) {
        if (instance == null) {
            synchronized (SpeechEvaluator.class) {
                if (instance == null) {
                    instance = new SpeechEvaluator(context);
                }
            }
        }
        return instance;
    }

    /**
     * The engine is set at once and initialised on a background thread. An evaluation asked for
     * before its init has ended is answered as a failed one.
     */
    public SpeechEvaluator(Context context) {
        this.context = context;
        engine = SpeechEngine.getInstance(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The init listener's callbacks are all empty, so the evaluator keeps no record of
                // whether init succeeded.
                EngineSetting setting = EngineSetting.getInstance(MainApplication.getInstance());
                setting.setOnInitEngineListener(new OnInitEngineListener() {
                    @Override
                    public void onStartInitEngine() {
                    }

                    @Override
                    public void onInitEngineSuccess() {
                    }

                    @Override
                    public void onInitEngineFailed() {
                    }
                });
                // Runs on the new thread, so the constructor returns without waiting for engine
                // setup.
                engine.init("YOUR_APP_KEY", "YOUR_SECRET_KEY", "userId", setting);
            }
        }).start();

    }

    /**
     * Clears the count and both lists, cancels any engine request and sets instance to null, so
     * the next getInstance builds a new evaluator that starts engine init again.
     */
    public synchronized void reset() {
        totalCount = 0;
        pendingItems.clear();
        failedItems.clear();
        if (engine != null) {
            engine.cancel();
        }
        instance = null;
    }

    /***
     * 提交评测项
     *
     * @param item 评测项
     */
    public synchronized void submit(ListenActionItem item, int num) {
        ++totalCount;
        // A fresh count means a first failed reply gets one retry before the item is marked
        // failed.
        item.setmEvaCount(0);
        // 1. 缓存待评测的item
        pendingItems.add(item);
        // 2. 从失败列表中移除同一题
        if (failedItems.size() > 0) {
            // Removes any earlier failed entry for the same question so it is not also retried
            // later; i-- keeps the index on the element that shifts into slot i, e.g. ids [4,4,7]
            // with id 4 lose both 4s.
            for (int i = 0; i < failedItems.size(); i++) {
                if (failedItems.get(i).getQuestionId() == item.getQuestionId()) {
                    failedItems.remove(i--);
                }
            }
        }
        // 3. 如果已经有任务在执行了，直接返回
        if (evaluating) {
            // The new item waits at the tail; parseResult starts it once every item ahead of it
            // has finished.
            return;
        }
        // 4. 标记为评测中
        evaluating = true;

        // 5. 测评第一个
        ListenActionItem actionItem = pendingItems.get(0);
        // Sends the head, which may be an older item than the one just added, using the first
        // question's content and types.
        engine.evaluate(actionItem.getRecordFile(), actionItem.getQuestionList().get(0).getEvalContent(), actionItem.getQuestionList().get(0).getQuestionType(), actionItem.getQuestionList().get(0).getOpenEvalType(), recordListener);
    }

    /***
     * 重新评测失败的评测
     */
    public synchronized void requeueFailed(int num) {
        // The failed items join the queue behind any item still in flight, and the remaining count
        // starts again at 0.
        totalCount = pendingItems.size() + failedItems.size();
        // Each requeued item gets its retry count cleared, so it again has one retry.
        for (ListenActionItem item : failedItems) {
            item.setmEvaCount(0);
            pendingItems.add(item);
        }
        failedItems.clear();

        // When the head is already in flight, the requeued items wait behind it.
        if (evaluating) {
            return;
        }
        // 标记为评测中
        evaluating = true;
        // 测评第一个
        ListenActionItem actionItem = pendingItems.get(0);
        engine.evaluate(actionItem.getRecordFile(), actionItem.getQuestionList().get(0).getEvalContent(), actionItem.getQuestionList().get(0).getQuestionType(), actionItem.getQuestionList().get(0).getOpenEvalType(), recordListener);
    }


    public OnRecordListener recordListener = new OnRecordListener() {
        @Override
        public void onRecordStart() {
        }

        @Override
        public void onRecordEnd(String invoke) {
            // Takes the evaluator lock so parseResult works on the same head that submit,
            // requeueFailed and the success thread see; the reply is taken to belong to the head
            // because only the head is sent to the engine.
            synchronized (SpeechEvaluator.this) {
                ListenActionItem actionItem = pendingItems.get(0);
                parseResult(invoke, actionItem);
            }
        }

        @Override
        public void onRecording(int volume, int elapsed) {
        }
    };

    /**
     * Written by parseResult and read afterwards by the success thread; each parseResult call
     * resets them first.
     */
    public String recordKey;
    public String recordId;
    public int overallScore = 0;

    // 解析评测结果，并保存本地记录
    private void parseResult(String invoke, final ListenActionItem actionItem) {
        overallScore = 0;
        recordKey = "";
        recordId = "";
        try {
            JSONObject jsonObject = new JSONObject(invoke);

            // A reply counts as scored only when it has a result object holding overall; any other
            // reply takes the failure path below.
            if (jsonObject.has("result") && jsonObject.getJSONObject("result").has("overall")) {
                JSONObject result = jsonObject.getJSONObject("result");
                if (result.has("overall")) {
                    overallScore = result.getInt("overall");
                    recordId = jsonObject.optString("recordId");
                    final UserInfo userInfo = UserInfoStore.getInstance().getInfo();
                    SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMddHHmmss");
                    int questionType = actionItem.getQuestionList().get(0).getQuestionType();
                    int openEvalType = actionItem.getQuestionList().get(0).getOpenEvalType();
                    // Question type 10 always puts openEvalType 0 into the key.
                    if (questionType == 10) {
                        openEvalType = 0;
                    }
                    // Key layout is
                    // test_<userId>_<alyunFile>_<yyyyMMddHHmmss>_<score>_<type>_<openEvalType>;
                    // user 7, file a1, score 85, type 10 gives test_7_a1_<timestamp>_85_10_0.
                    recordKey = "test_" + userInfo.getUserId() + "_" + actionItem.getAlyunFile() + "_" + dateFmt.format(new Date())
                            + "_" + overallScore + "_" + questionType + "_" + openEvalType;
                    // 存储当前的结果
                    if (userInfo != null) {
                        // Encoding, upload and saving run off the callback thread; the head is
                        // removed only at the end, and evaluating stays true meanwhile, so submit
                        // and requeueFailed will not start another evaluation.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                File mp3File = new File(StorageUtils.getLogDir(), recordKey + ".mp3");
                                try {
                                    // Encoding errors are swallowed, so the upload below still
                                    // runs with this path.
                                    LameUtil.pcm2mp3withParm(actionItem.getRecordFile(), true, mp3File.getAbsolutePath(), 1, 16000, 16, 3);
                                } catch (Exception e) {
                                }
                                OssUploader.getInstance().uploadInBackground(mp3File.getAbsolutePath(), true);
                                OssInfo info = OssInfoStore.getInstance().getInfo();
                                double mScore = actionItem.getQuestionList().get(0).getScore();
                                // Scales overall by the question's full marks and keeps one
                                // decimal: overall 87 with score 2 gives round(17.4) = 17, saved
                                // below as 1.7.
                                double mtemp = Math.round(overallScore * mScore / 100.0 * 10.0);
                                ListenRecord record = new ListenRecord();
                                record.setUserName(UserInfoStore.getInstance().getInfo().getUsername());
                                record.setPaperId(actionItem.getPaperId());
                                record.setPartId(actionItem.getPartId());
                                record.setAllScore(actionItem.getQuestionList().get(0).getScore());
                                record.setQuestionId(actionItem.getQuestionList().get(0).getId());
                                record.setRecordAudio("http://" + info.getBucketName() + "." + info.getEndpoint() + "/"
                                        + info.getObjectKeyPrefix() + "android_" + recordKey + ".mp3");
                                record.setWebRecordAudio("http://" + info.getBucketName() + "." + info.getEndpoint() + "/"
                                        + info.getObjectKeyPrefix() + "android_" + recordKey + ".mp3");
                                record.setScore(mtemp / 10.0);
                                record.setUserAnswer("");
                                record.setAnswer("");
                                record.setTaskId(actionItem.getTaskId());
                                DataManager.getInstance(context).saveListen(record);

                                // Queue changes happen under the lock because submit and
                                // requeueFailed run on other threads.
                                synchronized (SpeechEvaluator.this) {
                                    // Checked because reset may have emptied the queue while this
                                    // thread ran.
                                    if (pendingItems.size() > 0) {
                                        pendingItems.remove(0);
                                    }
                                    evaluating = false;
                                    // Sends the engine's recordId and the object key; the reply is
                                    // ignored.
                                    upload(recordId, info.getObjectKeyPrefix() + "android_" + recordKey + ".mp3");
                                    // The next item is started before reporting, so the listener
                                    // sees the count with the new head already in flight.
                                    if (pendingItems.size() > 0) {
                                        ListenActionItem nextItem = pendingItems.get(0);
                                        evaluating = true;
                                        engine.evaluate(nextItem.getRecordFile(), nextItem.getQuestionList().get(0).getEvalContent(), nextItem.getQuestionList().get(0).getQuestionType(), nextItem.getQuestionList().get(0).getOpenEvalType(), recordListener);
                                    }
                                    if (progressListener != null) {
                                        progressListener.onRemainingChanged(pendingItems.size());
                                    }
                                }
                            }
                        }).start();
                    }


                }
            } else {
                // A reply without a scored "result" is a failed evaluation, scored -1.
                overallScore = -1;

                // A count of 2 means this item has already had its one retry.
                if (actionItem.getmEvaCount() >= 2) {
                    if (jsonObject.optInt("errId", 0) == 2009) {
                        // Requires the context given to getInstance to be an Activity; errId 2009
                        // picks the network message, any other the generic one, each followed by
                        // errId & error text.
                        DialogUtil.show((Activity) context, "网络异常：" + jsonObject.optInt("errId", 0) + "&" + jsonObject.optString("error"));
                    } else {
                        DialogUtil.show((Activity) context, "测评失败：" + jsonObject.optInt("errId", 0) + "&" + jsonObject.optString("error"));
                    }
                    final UserInfo userInfo = UserInfoStore.getInstance().getInfo();
                    SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMddHHmmss");
                    int questionType = actionItem.getQuestionList().get(0).getQuestionType();
                    int openEvalType = actionItem.getQuestionList().get(0).getOpenEvalType();
                    if (questionType == 10) {
                        openEvalType = 0;
                    }
                    // Failure keys have no test_ prefix and a fixed 3 before the type: user 7,
                    // file a1, type 2, openEvalType 1 gives 7_a1_<timestamp>_-1_3_2_1.
                    recordKey = userInfo.getUserId() + "_" + actionItem.getAlyunFile() + "_" + dateFmt.format(new Date())
                            + "_" + overallScore + "_3_" + questionType + "_" + openEvalType;
                    double mScore = actionItem.getQuestionList().get(0).getScore();
                    OssInfo info = OssInfoStore.getInstance().getInfo();
                    ListenRecord record = new ListenRecord();
                    record.setUserName(UserInfoStore.getInstance().getInfo().getUsername());
                    record.setPaperId(actionItem.getPaperId());
                    record.setPartId(actionItem.getPartId());
                    record.setAllScore(mScore);
                    record.setQuestionId(actionItem.getQuestionList().get(0).getId());
                    record.setRecordAudio("http://" + info.getBucketName() + "." + info.getEndpoint() + "/"
                            + info.getObjectKeyPrefix() + "android_" + recordKey + ".mp3");
                    record.setWebRecordAudio("http://" + info.getBucketName() + "." + info.getEndpoint() + "/"
                            + info.getObjectKeyPrefix() + "android_" + recordKey + ".mp3");
                    // No audio is encoded or uploaded on this path, though both audio URLs are
                    // still set.
                    record.setScore(-1.0);
                    record.setUserAnswer("");
                    record.setAnswer("");
                    record.setTaskId(actionItem.getTaskId());
                    DataManager.getInstance(context).saveListen(record);
                    if (pendingItems.size() > 0) {
                        // Moved to the failed list so requeueFailed can retry it.
                        failedItems.add(pendingItems.get(0));
                        pendingItems.remove(0);
                    }

                    // Starts the next item, then reports the smaller queue.
                    evaluating = false;
                    if (pendingItems.size() > 0) {
                        ListenActionItem nextItem = pendingItems.get(0);
                        evaluating = true;
                        engine.evaluate(nextItem.getRecordFile(), nextItem.getQuestionList().get(0).getEvalContent(), nextItem.getQuestionList().get(0).getQuestionType(), nextItem.getQuestionList().get(0).getOpenEvalType(), recordListener);
                    }
                    if (progressListener != null) {
                        progressListener.onRemainingChanged(pendingItems.size());
                    }
                } else {
                    // First failure: the item stays at the head and is sent again just below, now
                    // marked so that its next failure is final; the listener is not called because
                    // nothing left the queue.
                    actionItem.setmEvaCount(2);

                    evaluating = false;

                    if (pendingItems.size() > 0) {
                        ListenActionItem nextItem = pendingItems.get(0);
                        evaluating = true;
                        engine.evaluate(nextItem.getRecordFile(), nextItem.getQuestionList().get(0).getEvalContent(), nextItem.getQuestionList().get(0).getQuestionType(), nextItem.getQuestionList().get(0).getOpenEvalType(), recordListener);
                    }

                }
            }

        } catch (JSONException e) {
            // A reply that is not valid JSON is only logged: the head stays queued and evaluating
            // stays true.
            e.printStackTrace();
        }
    }

    /**
     * Drops the first 44 bytes, the WAV header, and writes the rest to kyy_msc/temp.wav on
     * external storage, replacing the previous file; e.g. 1044 input bytes give 1000 written.
     * Input shorter than 44 bytes makes the array size negative and throws, and the path is
     * returned even when writing failed.
     */
    public String saveTempWav(byte[] result) {
        // 去掉44字节的WAV文件头
        int bufferSize = result.length - 44;
        byte[] buffer = new byte[bufferSize];
        System.arraycopy(result, 44, buffer, 0, result.length - 44);

        String pathName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kyy_msc";
        try {
            File file = new File(pathName);
            if (!file.exists()) {// 目录不存在则创建
                file.mkdirs();
            }

            File fileName = new File(file, "temp.wav");
            if (!fileName.exists()) {
                // 创建文件
                fileName.createNewFile();
            }
            try (FileOutputStream out = new FileOutputStream(fileName)) {
                out.write(buffer);
                out.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pathName + "/temp.wav";
    }

    /***
     * 读取文件转换为byte[]
     *
     * @param filePath 要读取的文件路径
     *
     * @return 转换后的byte
     */
    public static byte[] readFileBytes(String filePath) throws IOException {
        //创建输入缓冲流
        BufferedInputStream fs = null;
        // Reads the whole file into memory; a missing path throws FileNotFoundException before any
        // stream is opened.
        File file = new File(filePath);
        if (!file.exists()) {
            throw new FileNotFoundException(filePath);
        }
        // Presized to the file length so the buffer need not grow while copying.
        ByteArrayOutputStream os = new ByteArrayOutputStream((int) file.length());
        try {
            //以文件输入流创建缓冲输入流
            fs = new BufferedInputStream(new FileInputStream(file));
            //创建搬运工具
            byte[] buffer = new byte[1024];
            //创建长度
            int len;
            //开始转运
            while (-1 != (len = fs.read(buffer, 0, buffer.length))) {
                os.write(buffer, 0, len);
            }
            //转换为数组返回
            return os.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // Logged and rethrown, so callers still see the failure; finally closes both streams
            // either way.
            throw e;
        } finally {
            //关闭资源
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            os.close();
        }
    }


    /**
     * Both callbacks are empty, so success and failure of this post are ignored.
     */
    private void upload(String recordId, String alyunFile) {
        ApiRequests.postEvaluationDebugData(recordId, alyunFile, new HttpClient.StringCallback() {
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onSuccess(String response) {
            }
        });
    }

}
