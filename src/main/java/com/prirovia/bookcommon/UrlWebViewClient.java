/*
 * Keeps navigation in the same web view: each requested URL is loaded there, and true is returned
 * so the default handling is skipped.
 */
package com.prirovia.bookcommon;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class UrlWebViewClient extends WebViewClient {
     final WebPage page;

    public UrlWebViewClient(WebPage page) {
        super();

        this.page   = page;
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
