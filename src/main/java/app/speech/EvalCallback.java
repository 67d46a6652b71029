/*
 * Callback contract for speech evaluation status, upload keys and raw results.
 */
package app.speech;

public interface EvalCallback {
    void onStatus(int status, int progress);
    void onUpload(int overallScore, String objectKey);
    void onResult(String result);
}
