/*
 * Runs once: it sets returnPending on the pending page if there is one, drops the reference, then
 * cancels itself so it does not repeat.
 */
package com.prirovia.bookcommon;

import java.util.TimerTask;

public final class ResetFlagTask extends TimerTask {
    PageView pendingPage;
    final PageView owner;
    
    public ResetFlagTask(PageView page) { this.owner = page; }
    
    @Override
    public final void run() {
        if (this.pendingPage != null)
            this.pendingPage.returnPending = true;
        
        this.pendingPage = null;
        cancel();
    }
}
