/*
 * Watches touches on the web view for a tap on the close button drawn over it. A press inside
 * closeBounds shows the button's alternate bitmap. A release inside the same bounds, after a
 * recorded press, marks the page as closing, removes the web view and asks the parent BookActivity
 * to go back to the previous page. The listener always returns false, so the web view still
 * receives every touch.
 */
package com.prirovia.bookcommon;

import android.view.MotionEvent;
import android.view.View;

final class PageTouchListener implements View.OnTouchListener {
    final WebPage page;
    
    PageTouchListener(WebPage page) { this.page = page; }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x;
        float y;
        
        int action = event.getAction();              

        // Touches are ignored while the page is closing, idle, scrolling, flipping or sliding.
        if ((!this.page.closing) && (!this.page.idle) && (!this.page.scrolling) && (!this.page.flipping) && (!this.page.slideActive)) {
            if (action == MotionEvent.ACTION_DOWN) {
                x = event.getX(0);
                y = event.getY(0);
                
                // animating is set on any press, inside the bounds or not, and the release branch
                // only acts when it is set.
                this.page.animating = true;
                
                // The bounds test is strict, so a touch exactly on an edge counts as outside.
                if ((x > this.page.closeBounds.left) && (x < this.page.closeBounds.right) && (y > this.page.closeBounds.top) && (y < this.page.closeBounds.bottom)) {
                    this.page.closeButton.showAlt = true;
                    this.page.snapshot.setImageBitmap(this.page.closeButton.getAltBitmap());                    
                }
            }           

            if (action == MotionEvent.ACTION_UP) {
                if (this.page.animating) {
                    x = event.getX(0);
                    y = event.getY(0); 
                    
                    this.page.animating = false;
                    
                    // closing is set before the transition, so later touches are ignored by the
                    // check above.
                    if (!this.page.closing && (x > this.page.closeBounds.left) && (x < this.page.closeBounds.right) && (y > this.page.closeBounds.top) && (y < this.page.closeBounds.bottom)) {                       
                        this.page.closing = true;
                        
                        // The web view is detached from the layout, but the webView field itself
                        // is kept.
                        if (this.page.webView != null)
                            this.page.removeView(this.page.webView); 
                        
                        ((BookActivity) this.page.getParent()).showPage(PageType.PAGETYPE_PREVIOUS, TransitionType.TRANSITION_ROTATION);
                    }
                }
            }
        }          

        return false;
    }
}
