package com.calvilor.recovery.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Any load error in the help WebView swaps in the bundled help page.
 */
final class HelpWebViewClient extends WebViewClient {
    final HelpActivity activity;

    HelpWebViewClient(HelpActivity helpactivity) {
        activity = helpactivity;
    }

    @Override
    public final void onReceivedError(WebView webview, int i, String s, String s1) {
        webview.loadUrl("file:///android_asset/help.html");
    }
}
