/*
 * Handles cancellation of the web page's error dialog by asking the page's parent BookActivity to
 * show the previous page with a rotation transition.
 */
package com.prirovia.bookcommon;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final WebPageClient owner;
    
    CancelListener(WebPageClient client) { this.owner = client; }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        ((BookActivity) this.owner.page2.getParent()).showPage(PageType.PAGETYPE_PREVIOUS, TransitionType.TRANSITION_ROTATION);
    }
}
