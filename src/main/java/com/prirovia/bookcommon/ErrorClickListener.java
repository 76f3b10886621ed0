/*
 * Handles the OK button of the web page's error dialog the same way as a cancel: the parent
 * BookActivity shows the previous page with a rotation transition.
 */
package com.prirovia.bookcommon;

import android.content.DialogInterface;

final class ErrorClickListener implements DialogInterface.OnClickListener {
    final WebPageClient owner;
    
    ErrorClickListener(WebPageClient client) { this.owner = client; }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((BookActivity) this.owner.page2.getParent()).showPage(PageType.PAGETYPE_PREVIOUS, TransitionType.TRANSITION_ROTATION);
    }
}
