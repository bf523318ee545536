/*
 * Builds the dialog and WebView on the UI thread, records any load error in a shared result array,
 * and reports that result from the dismiss listener, which runs however the dialog closes.
 */
package com.dravorio.sdk.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a page in a full-screen dialog holding a WebView. The listener hears once, when the dialog
 * closes: code 0 when the user closed it, the WebView error code and text when the page failed.
 */
public class PZWebViewHelper {
    private static final PZWebViewHelper INSTANCE = new PZWebViewHelper();

    public interface WebViewListener {
        void onWebViewFinish(int code, String message);
    }

    public static PZWebViewHelper getInstance() {
        return INSTANCE;
    }

    public void showWebView(final Activity activity, final String link, final WebViewListener listener) {
        // Dialog and WebView must be created and used on the UI thread, so the method may be
        // called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                final WebView webView = new WebView(activity);
                // An array so the anonymous callbacks can update code and text; it starts as the
                // user-closed result.
                final Object[] result = {0, "WebView closed"};
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        result[0] = errorCode;
                        result[1] = description;
                        // Dismissing here routes the error through onDismiss, so success and
                        // failure share one reporting path.
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(webView);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // The WebView is destroyed once the dialog is gone, to free its resources
                        // before the listener runs.
                        webView.destroy();
                        listener.onWebViewFinish((Integer) result[0], (String) result[1]);
                    }
                });
                webView.loadUrl(link);
                dialog.show();
            }
        });
    }
}
