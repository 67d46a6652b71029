/*
 * Prepares a WebView for the app's pages by enabling JavaScript, DOM storage and file access,
 * turning off zoom and password saving, and clearing the cache including disk files. It then
 * installs an SmsWebViewClient wrapping customClient and a ProgressChromeClient, and both receive
 * the counterListener.
 */
package app.common;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import app.callback.CounterListener;

/**
 * Applies the standard WebView settings and attaches the app's web and chrome clients.
 */
public class WebViewSetup {
    public static void setupWebView(Context context, WebView webView, CounterListener counterListener, WebViewClient customClient) {
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);

        webView.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
        webView.clearCache(true);

        // customClient goes into the SmsWebViewClient instead of being set directly, so
        // setWebViewClient only receives the wrapper.
        SmsWebViewClient smsClient = new SmsWebViewClient(context, counterListener, customClient);
        webView.setWebViewClient(smsClient);
        webView.setWebChromeClient(new ProgressChromeClient(context, counterListener));
    }
}
