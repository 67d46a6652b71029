/*
 * Single process-wide wrapper around the SkEgnManager speech scoring SDK. getInstance keeps one
 * engine, init sets up the cloud engine, evaluate scores a recorded audio file against the
 * expected text, and cancel stops a running evaluation.
 */
package app.speech;

import android.content.Context;

import com.stkouyu.SkEgnManager;
import com.stkouyu.listener.OnRecordListener;
import com.stkouyu.setting.EngineSetting;
import com.stkouyu.setting.RecordSetting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评测已经录好的音频文件：交给评测 SDK，结果经 OnRecordListener.onRecordEnd 返回
 */
public class SpeechEngine {
    public static SpeechEngine instance;
    public SkEgnManager manager;

    public SpeechEngine(Context context) {
        manager = SkEgnManager.getInstance(context);
    }

    /**
     * synchronized stops two threads from each creating an engine; the Context from the first call
     * is the one kept.
     */
    public static synchronized SpeechEngine getInstance(Context context) {
        if (instance == null) {
            instance = new SpeechEngine(context);
        }
        return instance;
    }

    public void init(String appKey, String secretKey, String userId, EngineSetting setting) {
        manager.initCloudEngine(appKey, secretKey, userId, setting);
    }

    public void cancel() {
        manager.stopRecord();
    }

    /**
     * 按词数选评测类型：一个词 word.eval，少于 200 词 sent.eval，否则 para.eval
     */
    public void evaluate(String recordFile, String evalContent, int questionType, int openEvalType, OnRecordListener listener) {
        String text = evalContent == null ? "" : evalContent.trim();
        int words = text.split(" ").length;
        String type = words == 1 ? "word.eval" : (words < 200 ? "sent.eval" : "para.eval");
        RecordSetting setting = new RecordSetting(type, text);
        setting.setAudioPath(recordFile);
        try {
            manager.startRecord(setting, listener);
        } catch (Exception e) {
            JSONObject error = new JSONObject();
            try {
                error.put("errId", -1);
                error.put("error", e.getMessage());
            } catch (JSONException ignored) {
            }
            // The error JSON carries errId -1 and the exception message, so a failure to start
            // arrives on the same onRecordEnd callback as a result.
            listener.onRecordEnd(error.toString());
        }
    }
}
