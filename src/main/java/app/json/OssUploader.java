/*
 * Uploads a local file to object storage on a new thread, using temporary STS credentials and
 * settings read from OssInfoStore, and deletes the local file once the upload succeeds. Each
 * upload builds its own client from the stored endpoint; the object name is the file name placed
 * under a prefix that isOnline selects.
 */
package app.json;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ralviLia.MainApplication;
import com.ralviLia.model.OssInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Map;

public class OssUploader {
    public static OssUploader instance;
    public Map<String, String> uploadPaths;

    public static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    public static OssUploader getInstance() {
        if (instance == null) {
            instance = new OssUploader();
        }

        return instance;
    }

    /**
     * Runs on the thread started by uploadInBackground, and needs OssInfoStore to return info.
     */
    private void putObjectToOss(final String path,boolean isOnline) {
        OssInfo info = OssInfoStore.getInstance().getInfo();

        OSSStsTokenCredentialProvider credential = new OSSStsTokenCredentialProvider(info.getAccessKeyId(),
                info.getAccessKeySecret(), info.getSecurityToken());

        String endPoint = "https://" + info.getEndpoint();
        ClientConfiguration conf = new ClientConfiguration();
        // 5 * 60 * 1000 = 300000 ms, a five-minute connection timeout; a failed request is retried
        // up to two times.
        conf.setConnectionTimeout(5 * 60 * 1000);
        conf.setMaxErrorRetry(2);
        conf.setMaxConcurrentRequest(5);

        OSSClient ossClient = new OSSClient(MainApplication.getInstance(), endPoint, credential, conf);

        String filename = path;
        // Keeps only the last path segment, so "/a/b/rec.wav" gives "rec.wav"; a path with no "/"
        // is used whole.
        int dirIndex = filename.lastIndexOf("/");
        if (dirIndex != -1) {
            filename = filename.substring(dirIndex + 1);
        }

        String objectKey;
        // isOnline chooses between the object key prefix and the debug data prefix; both keys put
        // "android_" before the file name.
        if (isOnline){
            objectKey = info.getObjectKeyPrefix() + "android_"+filename;
        }else{
            objectKey = info.getDebugDataPrefix() + "android_"+filename;
        }


        String bucketName = info.getBucketName();
        String targetUrl = "https://" +
                bucketName + "." + info.getEndpoint() + "/" + objectKey;

        PutObjectRequest request = new PutObjectRequest(bucketName, objectKey, path);
        // asyncPutObject returns at once and the callback runs when the upload ends. On success
        // the local file is removed through StorageUtils.deleteFile; on failure it stays on disk.
        ossClient.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                StorageUtils.deleteFile(new File(path));
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {

            }
        });
    }

    /**
     * Each call starts a new thread, so the network work stays off the caller's thread.
     */
    public void uploadInBackground(final String path,final boolean isOnline) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                putObjectToOss(path,isOnline);
            }
        }).start();
    }
}
