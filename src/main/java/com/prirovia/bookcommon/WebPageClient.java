/*
 * Adds page-level behaviour to UrlWebViewClient for WebPage. It dismisses the progress dialog when
 * loading finishes. It turns a load error into one error dialog, whose OK button and cancel both
 * return to the previous page. Links containing http: reload in the web view with a fresh progress
 * dialog; other links go to AlertManager.openLink.
 */
package com.prirovia.bookcommon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

final class WebPageClient extends UrlWebViewClient {
    final WebPage page2;
    
    WebPageClient(WebPage page) {
        super(page);
        this.page2 = page;
    }
    
    @Override
    public final void onPageFinished(WebView view, String url) {
        if (this.page2.progressDialog.isShowing())
            this.page2.progressDialog.dismiss();
    }
    
    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
        // closing prevents stacked dialogs when several errors arrive, and it also stops touch
        // handling on the page.
        if (!this.page2.closing) {
            this.page2.closing          = true; 
            this.page2.errorDialog      = new AlertDialog.Builder(AppSettings.appContext).create();
            this.page2.errorDialog.setTitle("Error");
            this.page2.errorDialog.setMessage(description);
            this.page2.errorDialog.setOnCancelListener(new CancelListener(this));
            this.page2.errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new ErrorClickListener(this));
            this.page2.errorDialog.show();
        } 
    }
    
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {  
        if (url.indexOf("http:") >= 0) {
            if (this.page2.progressDialog.isShowing())
                this.page2.progressDialog.dismiss();
            // The old dialog is dismissed before it is replaced, so only one dialog is showing.
            this.page2.progressDialog = ProgressDialog.show(AppSettings.appContext, "Storybook Press", "Loading...");
            
            this.page2.webView.loadUrl(url);
        } else {
            // packageId must parse as a long, or parseLong throws NumberFormatException.
            AlertManager.openLink(url, Long.parseLong(AppSettings.packageId));            
        }
        
        return true;
    }
}
