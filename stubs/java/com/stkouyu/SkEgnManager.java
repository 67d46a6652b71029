/*
 * Plain stand-in for the cloud speech-scoring SDK and the microphone (neither can be had here).
 * It reports start and end to the listener, writes the recording the caller expects
 * (<external files>/record/<tokenId>.wav, silent audio as long as the recording lasted) and
 * answers a result JSON computed from its input: the closer the spoken length is to the length
 * the reference text needs (0.4 s a word), the higher the score. A recording under 0.3 s or a
 * missing file answers errId/error instead.
 */
package com.stkouyu;

import android.content.Context;

import com.stkouyu.listener.OnInitEngineListener;
import com.stkouyu.listener.OnRecordListener;
import com.stkouyu.setting.EngineSetting;
import com.stkouyu.setting.RecordSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkEgnManager {
    public static final int BYTES_PER_SECOND = 32000;
    public static SkEgnManager instance;
    private final Context context;
    private boolean ready;
    private RecordSetting setting;
    private OnRecordListener listener;
    private long startMillis;

    private SkEgnManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SkEgnManager getInstance(Context context) {
        if (instance == null) {
            instance = new SkEgnManager(context);
        }
        return instance;
    }

    public void initCloudEngine(String appId, String appKey, String userId, EngineSetting engineSetting) {
        OnInitEngineListener l = engineSetting.getOnInitEngineListener();
        if (l != null) {
            l.onStartInitEngine();
        }
        ready = appId != null && appKey != null;
        if (l != null) {
            if (ready) {
                l.onInitEngineSuccess();
            } else {
                l.onInitEngineFailed();
            }
        }
    }

    public synchronized void startRecord(final RecordSetting recordSetting, final OnRecordListener recordListener) throws Exception {
        if (!ready) {
            throw new IllegalStateException("engine not initialised");
        }
        if (recordSetting.getAudioPath() != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    recordListener.onRecordStart();
                    File file = new File(recordSetting.getAudioPath());
                    long bytes = file.exists() ? file.length() - 44 : -1;
                    recordListener.onRecordEnd(result(recordSetting, bytes, null));
                }
            }).start();
            return;
        }
        setting = recordSetting;
        listener = recordListener;
        startMillis = System.currentTimeMillis();
        recordListener.onRecordStart();
    }

    public synchronized void stopRecord() {
        if (listener == null) {
            return;
        }
        final OnRecordListener l = listener;
        final RecordSetting s = setting;
        listener = null;
        long bytes = (System.currentTimeMillis() - startMillis) * BYTES_PER_SECOND / 1000 / 2 * 2;
        final String tokenId = UUID.randomUUID().toString().replace("-", "");
        String cachePath = context.getExternalCacheDir().getPath();
        File wav = new File(cachePath.replaceAll("/cache", "/files/record/") + tokenId + ".wav");
        try {
            writeWav(wav, (int) bytes);
        } catch (IOException e) {
            bytes = -1;
        }
        final long recorded = bytes;
        new Thread(new Runnable() {
            @Override
            public void run() {
                l.onRecordEnd(result(s, recorded, tokenId));
            }
        }).start();
    }

    public synchronized void recycle() {
        listener = null;
        ready = false;
    }

    private static void writeWav(File file, int dataBytes) throws IOException {
        file.getParentFile().mkdirs();
        byte[] header = new byte[44];
        put(header, 0, "RIFF");
        putInt(header, 4, 36 + dataBytes);
        put(header, 8, "WAVEfmt ");
        putInt(header, 16, 16);
        header[20] = 1;
        header[22] = 1;
        putInt(header, 24, 16000);
        putInt(header, 28, BYTES_PER_SECOND);
        header[32] = 2;
        header[34] = 16;
        put(header, 36, "data");
        putInt(header, 40, dataBytes);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(header);
            out.write(new byte[dataBytes]);
        } finally {
            out.close();
        }
    }

    private static void put(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) (v >> (8 * i));
        }
    }

    /** The result JSON for audioBytes of 16 kHz 16-bit mono audio (-1: no audio). */
    static String result(RecordSetting s, long audioBytes, String tokenId) {
        JSONObject json = new JSONObject();
        try {
            double seconds = audioBytes / (double) BYTES_PER_SECOND;
            if (audioBytes < 0 || seconds < 0.3) {
                json.put("errId", audioBytes < 0 ? 20009 : 42003);
                json.put("error", audioBytes < 0 ? "no audio file" : "audio too short");
                return json.toString();
            }
            String text = s.getRefText() == null ? "" : s.getRefText().trim();
            String[] words = text.isEmpty() ? new String[0] : text.split("\\s+");
            double needed = Math.max(0.4, words.length * 0.4);
            int overall = (int) Math.round(100 * Math.min(seconds, needed) / Math.max(seconds, needed));
            JSONArray details = new JSONArray();
            for (int i = 0; i < words.length; i++) {
                // later words lose more when the answer is short
                double spoken = Math.min(1, seconds / ((i + 1) * 0.4));
                details.put(new JSONObject().put("word", words[i]).put("score", (int) Math.round(overall * spoken)));
            }
            json.put("tokenId", tokenId == null ? UUID.randomUUID().toString().replace("-", "") : tokenId);
            json.put("recordId", UUID.randomUUID().toString().replace("-", ""));
            json.put("result", new JSONObject().put("overall", overall).put("coreType", s.getCoreType()).put("details", details));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
