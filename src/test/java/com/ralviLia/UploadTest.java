package com.ralviLia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import app.json.OssInfoStore;
import app.json.OssUploader;
import app.json.StorageUtils;

import com.ralviLia.activity.LessonExerciseActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;

/** Recording upload with the STS info from the server, over the real OSS SDK. */
public class UploadTest extends AppTestBase {
    File recording;
    byte[] audio = "ID3 recorded answer".getBytes();

    @Before
    public void recordingAndOssInfo() throws Exception {
        login();
        LessonExerciseActivity.loadOssInfo();
        waitFor(() -> OssInfoStore.getInstance().info != null);
        recording = new File(StorageUtils.getLogDir(), "rec1.mp3");
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(audio);
        }
    }

    @Test
    public void uploadStoresTheObjectAndDeletesTheLocalFile() {
        OssUploader.getInstance().uploadInBackground(recording.getPath(), true);
        waitFor(() -> !recording.exists());
        assertArrayEquals(audio, server.objects.get("record/android_rec1.mp3"));
    }

    @Test
    public void refusedUploadKeepsTheLocalFile() throws Exception {
        // Setup has already loaded the old info, so the upload now carries a token the server no
        // longer expects and is refused.
        server.data.getAsJsonObject("ossInfo").addProperty("securityToken", "rotated");
        OssUploader.getInstance().uploadInBackground(recording.getPath(), false);
        waitFor(() -> server.ossRejected > 0);
        // The refusal is counted before the uploader has reacted to it, so the pause gives it time
        // to act before the file is checked.
        Thread.sleep(500);
        assertTrue(recording.exists());
        assertTrue(server.objects.isEmpty());
    }
}
