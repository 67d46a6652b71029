/*
 * Sits in front of another WebViewClient. Only page start and page finish reach the wrapped
 * client; every other WebView event gets the default WebViewClient handling, not the wrapped
 * client's.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.callback.CounterListener;

/**
 * 页面开始、结束时通知 CounterListener，再交给传入的 client
 */
public class SmsWebViewClient extends WebViewClient {
    public Context context;
    public CounterListener listener;
    public WebViewClient client;

    public SmsWebViewClient(Context context, CounterListener listener, WebViewClient client) {
        this.context = context;
        this.listener = listener;
        this.client = client;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (listener != null) {
            // The listener hears onStart before the wrapped client sees the page start; either one
            // may be null and is then skipped.
            listener.onStart();
        }
        if (client != null) {
            client.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (listener != null) {
            // Same order on finish: default handling, then the listener's onStop, then the wrapped
            // client.
            listener.onStop();
        }
        if (client != null) {
            client.onPageFinished(view, url);
        }
    }
}
