/*
 * Passes target and AppSettings.hotspotVolume to SoundManager.playIfStopped, then cancels itself
 * so it runs only once.
 */
package com.prirovia.bookcommon;

import java.util.TimerTask;

public final class ScheduledCallTask extends TimerTask {
    String target;
    final PageView owner;
    
    public ScheduledCallTask(PageView page) { this.owner = page; }
    
    @Override
    public final void run() {
        SoundManager.playIfStopped(this.target, AppSettings.hotspotVolume);
        cancel();
    }
}
