/*
 * Runs HTTP requests on one OkHttpClient held by a lazily created singleton and returns results on
 * the main thread through mainHandler. The static get, postForm and requestWithBody entry points
 * add an Authorization header built from the token type and access token in PreferenceStore, then
 * enqueue the call. Each reply body goes to postString, which calls onSuccess and then sends the
 * user to login when the JSON code is 401. getBytes and getJson use a separate header set without
 * Authorization and deliver raw bytes or a parsed JSONObject. Transport errors, and non-2xx
 * statuses as IOException 'HTTP <code>', reach onFailure.
 */
package app.api;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.common.PreferenceStore;

import com.ralviLia.MainApplication;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP helper that sends GET, form and JSON requests and delivers results on the main thread.
 */
public class HttpClient {

    // MediaType for JSON with charset
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * volatile lets the double-checked getInstance see a fully built object when another thread
     * has just set it.
     */
    public static volatile HttpClient instance;
    /**
     * One OkHttpClient per instance, so all requests through the singleton share its connection
     * pool and dispatcher.
     */
    public OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so success and failure callbacks posted through it run on the main
     * thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The request body is the json string alone, typed by JSON_MEDIA_TYPE, and carries the same
     * headers as a form post.
     */
    public static void requestWithBody(String url, Map<String, String> params, String json, StringCallback callback) {
        getInstance().sendPost(url, params, json, callback);
    }

    // 双重校验锁的单例模式
    public static HttpClient getInstance() {
        // The first check, outside the lock, skips locking once the instance exists; the second
        // check, inside it, stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * Shared parent of the string, JSON and bytes callbacks, so postFailure can report errors to
     * any of them.
     */
    public interface FailureCallback {
        void onFailure(Exception e);
    }

    public interface JsonCallback extends FailureCallback {
        void onSuccess(JSONObject json);
        void onFailure(Exception e);
    }

    public interface StringCallback extends FailureCallback {
        void onSuccess(String str);
        void onFailure(Exception e);
    }

    public interface BytesCallback extends FailureCallback {
        void onSuccess(byte[] bytes);
        void onFailure(Exception e);
    }

    /**
     * Does not extend FailureCallback, so postFailure cannot take it.
     */
    public interface BitmapCallback {
        void onSuccess(Bitmap bitmap);
        void onFailure(Exception e);
    }

    public static void postForm(String url, Map<String, String> map, StringCallback callback) {
        getInstance().sendForm(url, map, callback);
    }

    public static void get(String url, StringCallback callback) {
        getInstance().sendGet(url, callback);
    }

    private void postString(final String result, final StringCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    try {
                        // onSuccess runs before the 401 check, so the caller sees the body even
                        // when the session has ended.
                        callback.onSuccess(result);
                        try {
                            // A body that is not JSON throws here and the exception is only
                            // printed; the callback has already run.
                            JSONObject jsonObject = new JSONObject(result);
                            // optInt returns -1 when code is missing, so only a JSON body whose
                            // code is 401 triggers restartToLogin; for {"code":401,"msg":"m"} that
                            // call receives 'm'.
                            int code = jsonObject.optInt("code", -1);
                            if(code == 401){
                                MainApplication.getAppInstance().restartToLogin(jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void postFailure(final Exception e, final FailureCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, so failure handlers can touch the UI directly.
                callback.onFailure(e);
            }
        });
    }

    public void getBytes(String url, BytesCallback callback) {
        // Goes through getInstance, so the singleton's client is used whichever instance this is
        // called on.
        getInstance().fetchBytes(url, callback);
    }

    private void postBytes(final byte[] result, final BytesCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    try {
                        callback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void fetchBytes(String url, final BytesCallback callback) {
        // Sends kyy_key, kyy_os and loginType headers and no Authorization header, unlike the
        // string requests.
        Request req = (new Request.Builder()).header("kyy_key", "").header("kyy_os", "android").header("loginType", "1").url(url).build();
        this.client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                postFailure(e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.isSuccessful()) {
                    // bytes() reads the whole body into memory and closes it before the result is
                    // posted.
                    byte[] result = response.body().bytes();
                    postBytes(result, callback);
                } else {
                    // Closing the failed response frees its connection before reporting; a 404,
                    // for example, arrives as IOException 'HTTP 404'.
                    response.close();
                    postFailure(new IOException("HTTP " + response.code()), callback);
                }
            }
        });
    }

    private void sendPost(String url, Map<String, String> map, String json, final StringCallback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        String token = PreferenceStore.getStringPref(MainApplication.getInstance(),PreferenceStore.KEY_ACCESS_TOKEN,"");
        String tokenType = PreferenceStore.getStringPref(MainApplication.getInstance(),PreferenceStore.KEY_TOKEN_TYPE,"");
        // With token type T and token K the header is 'T K'; when no token is stored, the header
        // is sent empty rather than as a lone token type and a space.
        String authorization = tokenType +" "+ token;
        if(TextUtils.isEmpty(token)){
            authorization = "";
        }
        FormBody formBody = builder.build();
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
        Request request = (new Request.Builder())
                .post(body)
                .header("Authorization", authorization)
                .header("kyy_os", "android")
                .header("loginType", "1")
                .url(url)
                .build();
        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                postFailure(e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.isSuccessful()) {
                    // string() reads and closes the whole body on the OkHttp worker thread;
                    // postString then moves delivery to the main thread.
                    String result = response.body().string();
                    postString(result, callback);
                } else {
                    response.close();
                    postFailure(new IOException("HTTP " + response.code()), callback);
                }
            }
        });
    }

    private void sendForm(String url, Map<String, String> map, final StringCallback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Null values are skipped, so a null argument leaves its field out of the form.
                if(entry.getValue() != null)
                    builder.add(entry.getKey(), entry.getValue());
            }
        }
        FormBody formBody = builder.build();
        String token = PreferenceStore.getStringPref(MainApplication.getInstance(),PreferenceStore.KEY_ACCESS_TOKEN,"");
        String tokenType = PreferenceStore.getStringPref(MainApplication.getInstance(),PreferenceStore.KEY_TOKEN_TYPE,"");
        String authorization = tokenType +" "+ token;
        if(TextUtils.isEmpty(token)){
            authorization = "";
        }
        Request request = (new Request.Builder())
                .post(formBody)
                .header("Authorization", authorization)
                .header("kyy_os", "android")
                .header("loginType", "1")
                .url(url)
                .build();
        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                postFailure(e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.isSuccessful()) {
                    String result = response.body().string();
                    postString(result, callback);
                } else {
                    response.close();
                    postFailure(new IOException("HTTP " + response.code()), callback);
                }
            }
        });
    }

    private void sendGet(String url, final StringCallback callback) {
        String token = PreferenceStore.getStringPref(MainApplication.getInstance(),PreferenceStore.KEY_ACCESS_TOKEN,"");
        String tokenType = PreferenceStore.getStringPref(MainApplication.getInstance(),PreferenceStore.KEY_TOKEN_TYPE,"");
        String authorization = tokenType +" "+ token;
        if(TextUtils.isEmpty(token)){
            authorization = "";
        }
        // Unlike form posts, GET requests carry only the Authorization header, without kyy_os or
        // loginType.
        Request request = (new Request.Builder()).header("Authorization", authorization).url(url)
                .build();
        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                postFailure(e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.isSuccessful()) {
                    String result = response.body().string();
                    postString(result, callback);
                } else {
                    response.close();
                    postFailure(new IOException("HTTP " + response.code()), callback);
                }
            }
        });
    }

    public void getJson(String url, final JsonCallback callback) {
        getInstance().fetchJson(url, callback);
    }

    /**
     * Parsing happens on the main thread, and unlike postString there is no 401 handling here.
     */
    private void postJson(final String result, final JsonCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    try {
                        // A body that does not parse goes to onFailure.
                        callback.onSuccess(new JSONObject(result));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure(e);
                    }
                }
            }
        });
    }

    private void fetchJson(String url, final JsonCallback callback) {
        // Uses the same header set as fetchBytes, again without an Authorization header.
        Request req = (new Request.Builder()).header("kyy_key", "").header("kyy_os", "android").header("loginType", "1").url(url).build();
        this.client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                postFailure(e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.isSuccessful()) {
                    String result = response.body().string();
                    postJson(result, callback);
                } else {
                    response.close();
                    postFailure(new IOException("HTTP " + response.code()), callback);
                }
            }
        });
    }

}
