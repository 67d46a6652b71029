/*
 * Passes a WebView's page load progress to a CounterListener after the default WebChromeClient
 * handling runs.
 */
package app.common;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.callback.CounterListener;

/**
 * 把页面加载进度交给 CounterListener
 */
public class ProgressChromeClient extends WebChromeClient {
    public Context context;
    public CounterListener listener;

    public ProgressChromeClient(Context context, CounterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The listener is optional; without one the 0 to 100 progress value is simply dropped.
        if (listener != null) {
            listener.onProgress(newProgress);
        }
    }
}
