/*
 * Runs one speech-evaluation round at a time through the SkEgnManager engine. startEvaluation
 * checks the text and stores the caller's settings, then either starts recording with a chosen
 * evaluation type or, if a recording is running, stops it. The engine answers through
 * recordListener. onRecordStart starts a 100 ms duration timer. onRecordEnd parses the JSON
 * result, reports the score, and on a new thread converts the audio to MP3 and may copy and upload
 * it. Between a stop and the result, a one-second timeout watch runs. All state is shared through
 * this singleton's public fields, and initEngine sets the engine that both the start and stop
 * paths call.
 */
package app.speech;

import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import app.api.ApiRequests;
import app.api.HttpClient;
import app.common.ActionConstants;
import app.common.FileUtil;
import app.json.OssInfoStore;
import app.json.OssUploader;
import app.json.StorageUtils;

import com.ccl.ndk.lamemp3.LameUtil;
import com.ralviLia.MainApplication;
import com.ralviLia.model.OssInfo;
import com.stkouyu.SkEgnManager;
import com.stkouyu.listener.OnInitEngineListener;
import com.stkouyu.listener.OnRecordListener;
import com.stkouyu.setting.EngineSetting;
import com.stkouyu.setting.RecordSetting;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音评测单例 - 基于 SkEgnManager 的口语评测服务
 * 管理录音生命周期、SDK 初始化、评测调用以及 PCM→MP3 转换
 */
public class SpeechEvaluator {

    /**
     * Set by the first getInstance call and returned by every later one.
     */
    public static SpeechEvaluator instance;

    public SkEgnManager engine;
    public boolean isRecording = false;
    /**
     * Starts true; the listener in initEngine clears it while the engine initialises or after a
     * failed init, and sets it again on success.
     */
    public boolean engineReady = true;
    public long lastClickTime = 0;
    public EvalCallback callback;
    public Timer timer;
    /**
     * Mode 10 forces resultType to 0; mode 11 builds the RecordSetting from the text and the
     * integer type instead of choosing a type string.
     */
    public int evalMode = 10;
    public String evalType;
    /**
     * Caller-supplied path that is handed to the MP3 conversion along with the engine's record
     * path, and is later copied as the uploaded .mp3 file.
     */
    public String pcmPath = "";
    /**
     * In seconds; startDurationTimer multiplies it by 1000, and in startEvaluation a value above
     * 90 forces para.eval.
     */
    public int maxDuration;
    public int resultType = 0;
    public boolean isDebugEnabled = false;
    public int overallScore = 0;
    /**
     * First part of the debug file name tag_yyyyMMddHHmmss_score.
     */
    public String fileTag = "";
    public TimerTask timerTask;
    /**
     * Set when the engine delivers a result or startRecord throws, and cleared when a new
     * recording starts; a stop request that finds it set reports status 10 with -1 instead of
     * waiting for a result.
     */
    public boolean recordEnded = false;

    /**
     * maxMillis and elapsedMillis drive the 100 ms duration timer, while elapsedSeconds counts the
     * ticks of the one-second timeout watch.
     */
    public long maxMillis;
    public long elapsedMillis;
    public int elapsedSeconds = 0;

    public String appId = "YOUR_APP_ID";
    public String appKey = "YOUR_APP_KEY";

    /**
     * Checks for null again inside the class lock, so a thread that waited on the lock reuses the
     * instance the first thread built.
     */
    public static SpeechEvaluator getInstance() {
        if (instance == null) {
            synchronized (SpeechEvaluator.class) {
                if (instance == null) {
                    instance = new SpeechEvaluator();
                }
            }
        }
        return instance;
    }

    /**
     * Passed to every engine.startRecord call; its callbacks update the shared recording flags and
     * timers and forward results to whichever callback is currently stored.
     */
    public OnRecordListener recordListener = new OnRecordListener() {
        @Override
        public void onRecordEnd(final String result) {
            sendBroadcast(ActionConstants.TIMING_START);
            recordEnded = true;
            isRecording = false;
            // Cancels whichever timer is running, the duration timer or the timeout watch, so
            // neither can later report status 10 with -1 for a round that has already ended.
            cancelTimers();

            try {
                JSONObject obj = new JSONObject(result);
                // A reply without a result object counts as failure: the engine is stopped and
                // status 10 reports -1.
                if (obj.has("result")) {
                    String recordPath = StorageUtils.getRecordPath(obj.getString("tokenId"));
                    final String recordId = obj.optString("recordId");
                    JSONObject resObj = obj.getJSONObject("result");

                    // 0 when the result has no overall score.
                    overallScore = 0;
                    if (resObj.has("overall")) {
                        overallScore = resObj.getInt("overall");
                    }

                    // Sent on the listener's thread before any file work, so the caller gets the
                    // score even if conversion or upload later stalls.
                    callback.onStatus(10, overallScore);

                    // Result delivery, conversion and upload run on a new thread that reads
                    // overallScore, pcmPath, fileTag and isDebugEnabled from the fields when it
                    // runs rather than capturing them, so a new startEvaluation before it finishes
                    // can change what it sees.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);

                            try {
                                // Exceptions are swallowed, so the steps below still run with
                                // whatever file is at pcmPath.
                                LameUtil.pcm2mp3withParm(recordPath, true, pcmPath, 1, 16000, 16, 3);
                            } catch (Exception e) {
                                // conversion failure is ignored
                            }

                            OssInfo ossInfo = OssInfoStore.getInstance().getInfo();

                            // A copy and upload happen only when the caller's debug flag or the
                            // stored OSS info enables debug data; otherwise onUpload gets a blank
                            // key and status 12 follows at once.
                            if (!isDebugEnabled && !ossInfo.isEnableDebugData()) {
                                String shortKey = "";
                                callback.onUpload(overallScore, shortKey);
                                callback.onStatus(12, overallScore);
                            } else {
                                SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
                                String timeStr = fmt.format(new Date());
                                // With fileTag "t" and score 85 this gives
                                // "t_<yyyyMMddHHmmss>_85", which is used both for the local copy
                                // and for the object keys.
                                String fname = fileTag + "_" + timeStr + "_" + overallScore;

                                File fileSdcard = new File(StorageUtils.getLogDir(), fname + ".mp3");
                                FileUtil.copyFile(pcmPath, fileSdcard.getAbsolutePath());

                                // The upload runs in the background, so onUpload and status 12
                                // below are sent without waiting for it.
                                OssUploader.getInstance().uploadInBackground(
                                        fileSdcard.getAbsolutePath(), isDebugEnabled);

                                // The key reported to the caller always uses the object-key
                                // prefix, even when the key posted below uses the debug-data
                                // prefix.
                                String filePath = ossInfo.getObjectKeyPrefix() + "android_" + fname + ".mp3";
                                callback.onUpload(overallScore, filePath);
                                callback.onStatus(12, overallScore);

                                String uploadPath;
                                // With the caller's debug flag the posted key matches the reported
                                // one; when only the stored OSS info enables debug data, the
                                // posted key uses the debug-data prefix instead.
                                if (isDebugEnabled) {
                                    uploadPath = ossInfo.getObjectKeyPrefix() + "android_" + fname + ".mp3";
                                } else {
                                    uploadPath = ossInfo.getDebugDataPrefix() + "android_" + fname + ".mp3";
                                }
                                uploadRecord(recordId, uploadPath);
                            }
                        }
                    }).start();
                } else {
                    engine.stopRecord();
                    callback.onStatus(10, -1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // JSON that cannot be parsed, or that lacks a field read above, reports status 10
                // with -1; unlike the no-result branch, the engine is not stopped here.
                callback.onStatus(10, -1);
            }
        }

        @Override
        public void onRecordStart() {
            // A start notice that arrives after the round has already ended is ignored, so it
            // cannot restart the duration timer.
            if (recordEnded) return;
            sendBroadcast(ActionConstants.TIMING_STOP);
            isRecording = true;
            callback.onStatus(1, 0);
            startDurationTimer();
        }

        @Override
        public void onRecording(int volume, int duration) {}
    };

    /**
     * Registers a listener that keeps engineReady in step with the engine's init progress, then
     * gets the engine singleton and starts cloud initialisation; the engine field is set before
     * that initialisation completes.
     */
    public void initEngine() {
        EngineSetting setting = EngineSetting.getInstance(MainApplication.getInstance());
        setting.setOnInitEngineListener(new OnInitEngineListener() {
            @Override
            public void onStartInitEngine() { engineReady = false; }
            @Override
            public void onInitEngineFailed() { engineReady = false; }
            @Override
            public void onInitEngineSuccess() { engineReady = true; }
        });

        engine = SkEgnManager.getInstance(MainApplication.getInstance());
        engine.initCloudEngine(appId, appKey, "userId", setting);
    }

    /**
     * Works as a toggle: a call while isRecording is false starts a recording, and a call while it
     * is true stops it. Settings from every call, including a stopping one, overwrite the fields
     * that the listener and timers read.
     */
    public void startEvaluation(String text, String ipaText, int maxDuration, int mode,
                                int evalType, String pcmPath, String fileTag,
                                boolean isDebug, EvalCallback cb) {
        // Null or empty text is rejected through cb with status 10 and -3, before any field
        // changes.
        if (TextUtils.isEmpty(text)) {
            cb.onStatus(10, -3);
            return;
        }

        this.isDebugEnabled = isDebug;
        this.evalMode = mode;
        this.resultType = evalType;
        if (this.evalMode == 10) {
            this.resultType = 0;
        }
        this.callback = cb;
        this.fileTag = fileTag;
        this.pcmPath = pcmPath;
        this.maxDuration = maxDuration;

        text = text.trim();

        // Stopping sends status 4. It then reports failure at once if the result has already
        // arrived, or otherwise waits for onRecordEnd under the timeout watch.
        if (isRecording) {
            cancelTimers();
            callback.onStatus(4, 0);
            engine.stopRecord();

            if (recordEnded) {
                callback.onStatus(10, -1);
                isRecording = false;
                return;
            }
            startTimeoutWatch();
        } else {
            recordEnded = false;
            RecordSetting recordSetting;

            if (mode == 11) {
                recordSetting = new RecordSetting(text, evalType);
            } else {
                String type = "para.eval";
                String[] words = text.split(" ");
                if (words.length == 1) {
                    type = "word.eval";
                } else if (words.length < 200 && words.length > 1) {
                    type = "sent.eval";
                }
                // A limit over 90 seconds overrides the token count, so even a single word uses
                // para.eval.
                if (maxDuration > 90) {
                    type = "para.eval";
                }
                recordSetting = new RecordSetting(type, text);
            }

            if (TextUtils.isEmpty(ipaText)) {
                recordSetting.setCustomized_pron("");
            } else {
                // ipaText is inserted without quoting or escaping, so the result is valid JSON
                // only if ipaText is itself a JSON value.
                recordSetting.setCustomized_pron("{\"type\":\"KK\",\"pron\":" + ipaText + "}");
            }

            recordSetting.setNeedAttachAudioUrlInResult(true);
            try {
                // Any exception here marks the round ended and reports status 10 with -3; on
                // success, isRecording is set later by onRecordStart, not here.
                engine.startRecord(recordSetting, recordListener);
            } catch (Exception e) {
                recordEnded = true;
                isRecording = false;
                callback.onStatus(10, -3);
            }
        }
    }

    /**
     * Leaves engine null, so initEngine must run again before another recording can start.
     */
    public void release() {
        cancelTimers();
        if (engine != null) {
            engine.recycle();
            engine = null;
        }
    }

    /**
     * Started by onRecordStart and ticks every 100 ms. For example, maxDuration 30 gives maxMillis
     * 30000, which is reached on the 300th tick; that tick stops the engine, sends status 4 and
     * switches to the timeout watch unless the result has already arrived.
     */
    private void startDurationTimer() {
        maxMillis = maxDuration * 1000;
        elapsedMillis = 0;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Time is counted in ticks rather than measured, so it tracks wall time only as
                // closely as the timer keeps its fixed rate.
                elapsedMillis += 100;
                if (elapsedMillis >= maxMillis) {
                    engine.stopRecord();
                    callback.onStatus(4, 0);
                    // Cancelling from inside run stops further ticks; startTimeoutWatch then
                    // replaces timer and timerTask with new ones.
                    cancelTimers();

                    if (recordEnded) {
                        isRecording = false;
                        callback.onStatus(10, -1);
                    } else {
                        startTimeoutWatch();
                    }
                }
            }
        };
        timer.scheduleAtFixedRate(timerTask, 100, 100);
    }

    /**
     * Overwrites timer and timerTask without cancelling them, so each caller runs cancelTimers
     * first.
     */
    private void startTimeoutWatch() {
        elapsedSeconds = 0;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds++;
                // Allows 65 one-second ticks after stopping. onRecordEnd cancels this watch;
                // otherwise status 10 reports -1 and recording counts as ended.
                if (elapsedSeconds >= 65) {
                    isRecording = false;
                    callback.onStatus(10, -1);
                    cancelTimers();
                }
            }
        };
        timer.scheduleAtFixedRate(timerTask, 1000, 1000);
    }

    /**
     * Nulls both fields, so repeated calls do nothing; any exception thrown while cancelling is
     * swallowed.
     */
    private void cancelTimers() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        } catch (Exception e) {
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean recording) {
        this.isRecording = recording;
    }

    /**
     * Looks only at the last character and returns true only for an ASCII letter, so "cat" is true
     * and "cat." is false; empty text throws StringIndexOutOfBoundsException.
     */
    public static boolean isWordLike(String text) {
        char c = text.charAt(text.length() - 1);
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        MainApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Same start/stop toggle as startEvaluation, but with mode 10 and result type 0 fixed, and
     * reusing the callback, duration and paths already stored. A single token counts as word.eval
     * only if it ends in a letter, and the chosen type string is stored in evalType.
     */
    private void toggleRecording(String text) {
        evalMode = 10;
        resultType = 0;
        text = text.trim();

        if (isRecording) {
            cancelTimers();
            callback.onStatus(4, 0);
            engine.stopRecord();

            if (recordEnded) {
                callback.onStatus(10, -1);
                isRecording = false;
                return;
            }
            startTimeoutWatch();
        } else {
            recordEnded = false;
            String type = "para.eval";
            String[] words = text.split(" ");
            if (words.length == 1 && isWordLike(text)) {
                type = "word.eval";
            } else if (words.length < 200 && words.length > 1) {
                type = "sent.eval";
            }
            evalType = type;
            RecordSetting recordSetting = new RecordSetting(evalType, text);
            recordSetting.setNeedAttachAudioUrlInResult(true);
            try {
                engine.startRecord(recordSetting, recordListener);
            } catch (Exception e) {
                recordEnded = true;
                isRecording = false;
                callback.onStatus(10, -3);
            }
        }
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks into a buffer presized to the file
     * length. A missing file raises FileNotFoundException before any stream opens, and read errors
     * are printed and rethrown after both streams are closed.
     */
    public static byte[] readFileBytes(String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.exists()) throw new FileNotFoundException(filePath);

        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            int bufSize = 1024;
            byte[] buffer = new byte[bufSize];
            int len;
            while (-1 != (len = in.read(buffer, 0, bufSize))) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try { if (in != null) in.close(); } catch (IOException e) { e.printStackTrace(); }
            bos.close();
        }
    }

    /**
     * Drops the first 44 bytes of data and writes the rest to temp.wav under kyy_msc on external
     * storage, replacing any earlier file. IO errors are only printed, so the same path is
     * returned whether or not the write succeeded; data shorter than 44 bytes throws
     * NegativeArraySizeException.
     */
    public String writeWavFile(byte[] data) {
        byte[] wavData = new byte[data.length - 44];
        System.arraycopy(data, 44, wavData, 0, data.length - 44);
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kyy_msc";
        try {
            File rootDir = new File(dir);
            if (!rootDir.exists()) rootDir.mkdirs();
            File wavFile = new File(rootDir, "temp.wav");
            if (!wavFile.exists()) wavFile.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(wavFile)) {
                fos.write(wavData);
                fos.flush();
            }
        } catch (FileNotFoundException e) { e.printStackTrace(); }
        catch (IOException e) { e.printStackTrace(); }
        return dir + "/temp.wav";
    }

    /**
     * Posts the record id and object key; both callbacks are empty, so neither success nor failure
     * reaches the caller.
     */
    private void uploadRecord(String recordId, String filePath) {
        ApiRequests.postEvaluationDebugData(recordId, filePath, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String body) {}
            @Override
            public void onFailure(Exception e) {}
        });
    }
}
