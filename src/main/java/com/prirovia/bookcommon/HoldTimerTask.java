/*
 * Runs as a repeating timer task that adds tickInterval to elapsed on every run and cancels itself
 * on one of three conditions.
 */
package com.prirovia.bookcommon;

import java.util.TimerTask;

public final class HoldTimerTask extends TimerTask {
    long elapsed            = 0;    
    long tickInterval;
    boolean stopped         = false;
    boolean fired           = false;
    
    PageView target;

    final PageView owner;
    
    public HoldTimerTask(PageView page) { this.owner = page; }
    
    @Override
    public final void run() {
        // While stopped, the task ends only once elapsed passes AppSettings.translateDuration.
        if (this.stopped) {
            if (this.elapsed > AppSettings.translateDuration) {
                cancel();
                
                this.target = null;
            }
        } else if (this.owner.swipeReleased) {
            cancel();
            
            this.target = null;
        } else if (!this.fired && this.elapsed > AppSettings.longPressTime) {
            this.elapsed = 0;

            cancel();
            
            this.fired = true;
            if (this.target != null)
                this.target.resumePlayback();
            
            this.target = null;
        }
        
        // This line also runs on the tick that cancels. tickInterval is 0 until it is set, and
        // while it is 0 elapsed never grows.
        this.elapsed += this.tickInterval;
    }
}
