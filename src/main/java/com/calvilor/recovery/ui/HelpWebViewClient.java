/*
 * WebView client for the help screen that, whenever a page fails to load, loads the help page
 * bundled in the app's assets in its place.
 */
package com.calvilor.recovery.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class HelpWebViewClient extends WebViewClient {
    final HelpActivity activity;

    HelpWebViewClient(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        view.loadUrl("file:///android_asset/help.html");
    }
}
