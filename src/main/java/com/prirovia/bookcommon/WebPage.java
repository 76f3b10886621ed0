/*
 * Shows a full-screen web view as a book page, with a close button drawn from an AnimatedButton
 * into an ImageView. The constructor adds the web view, opens a progress dialog and installs
 * WebPageClient and PageTouchListener. onDraw runs the flip and slide animations and loads the
 * remote page once the flip is over. A tap inside closeBounds, through either touch path, sets
 * closing and returns to the previous page. onSlideFinished then destroys the web view and clears
 * the other references.
 */
package com.prirovia.bookcommon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public final class WebPage extends PageTurnView {
    /**
     * height and width size the snapshot in onLayout; the constructor does not set them.
     */
    int height;
    int width;
    
    ImageView snapshot;
    /**
     * closeBounds starts empty, and the strict bounds tests never match an empty rectangle until
     * it is set.
     */
    Rect closeBounds;
    PointF origin;    
    WebView webView;
    AnimatedButton closeButton;
    ProgressDialog progressDialog;    
    
    /**
     * Once set, closing stops touch handling, layout and any further error dialogs.
     */
    boolean closing;
    /**
     * Ensures onDraw loads the page only once.
     */
    boolean urlLoaded;
    
    public AlertDialog errorDialog;
    
    public WebPage(Context context) {
        super(context);
        
        this.origin                     = new PointF();
        this.closeBounds                = new Rect();
        this.closeButton                = new AnimatedButton();
        this.urlLoaded                  = false;
        this.closing                    = false;
        this.pageType                   = PageType.PAGETYPE_APPS;
        // Clears the global menuShowing flag as the page is built.
        AppSettings.menuShowing     = false;
        
        setBackgroundColor(Color.DKGRAY);
        
        snapshot                        = new ImageView(context);
        webView                         = new WebView(context);
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);        
        this.addView(webView, params);
        
        webView.getSettings().setJavaScriptEnabled(true);
        // The progress dialog appears at once, before any URL is loaded; WebPageClient dismisses
        // it when a page finishes.
        progressDialog = ProgressDialog.show(context, "Storybook Press", "Loading...");
        
        // The client handles page loading and errors.
        webView.setWebViewClient(new WebPageClient(this));
        
        // The touch listener watches taps on the web view for the close button.
        webView.setOnTouchListener(new PageTouchListener(this));
    }
    
    @Override
    final void prepare() { return; }
    
    @Override
    public final void onFlipFinished() {      
        
        SoundManager.getInstance(); 
        // Plays the menu sound configuration once the flip into this page ends.
        SoundManager.playSoundConfig(AppSettings.menuSoundConfig);
        
        return;
    }
    
    @Override
    public final void onSlideFinished() {
        // Clears the cache and history before destroying the web view. webView is then nulled, so
        // the null checks in onLayout and PageTouchListener skip it.
        if (this.webView != null) {
            this.webView.clearCache(true);
            this.webView.clearHistory();
            this.webView.destroy();
        } 
        
        this.webView = null;
        
        // Releases the button, then drops the remaining views, the dialog and the geometry.
        this.closeButton.release();
        this.closeButton                = null;
        this.snapshot = null;
        // WebPageClient may already have dismissed the dialog, which is why isShowing is checked
        // first.
        if (this.progressDialog.isShowing())
            this.progressDialog.dismiss();
        this.progressDialog = null;
        this.origin = null;
        this.closeBounds                = null;
        
        return;
    }
    
    @Override
    protected final void onDraw(Canvas canvas) {
        // While paused, nothing is drawn and invalidate is not called, so frames stop until
        // something else invalidates the view.
        if (AppSettings.isPaused)
            return;

        // The canvas is stored in the inherited field before the matrix and animation steps run.
        this.canvas = canvas;
        long elapsed = elapsedTime();
        
        applyMatrix();
        animateFlip(elapsed);
        animateSlide(elapsed);        
        
        // Waits until the flip is done, then loads the page; urlLoaded is set first so later
        // frames skip this block.
        if (!this.flipping && !this.urlLoaded) {
            this.urlLoaded = true;
            
            // The query carries the publisher id, screen size, density, alert status and the
            // Android ID as scrambled by AlertManager.
            String url = String.format("http://www.storybookpress.example/android/webview.php?p=%s&w=%d&h=%d&dpi=%d&st=%s&do=%s",
                    AppSettings.publisherId, BookActivity.screenWidth, BookActivity.screenHeight,
                    AppSettings.densityDpi,
                    AppSettings.alertStatus,
                    AlertManager.scrambleString(AlertManager.getAndroidId()));            
            
            this.webView.loadUrl(url);
        }
        
        // Invalidating on every frame keeps onDraw running continuously for the animations.
        invalidate();
        return;
    }
    
    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {     
        int measuredWidth;
        int measuredHeight;
        
        // Layout is skipped once closing, which leaves children where they are.
        if (this.closing)
            return;
        
        if (webView != null) {
            measuredWidth = this.webView.getMeasuredWidth();
            measuredHeight = this.webView.getMeasuredHeight();
            
            // Places the web view at the top-left corner at its measured size.
            this.webView.layout(0, 0, measuredWidth, measuredHeight);       
        }
        
        // Each layout resets the snapshot to the normal button bitmap, which undoes the alternate
        // image set on a press.
        this.snapshot.setImageBitmap(this.closeButton.getBitmap());
        
        // Places the snapshot at origin with the page's width and height. Example: origin (10,20),
        // width 40 and height 30 give the rectangle from 10,20 to 50,50.
        this.snapshot.layout((int)this.origin.x, (int)this.origin.y, (int)(this.origin.x + this.width), (int)(this.origin.y + this.height));
        return;
    }
    
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean handled;
        float x;
        float y;
        int action;
        BookActivity activity;
        
        // Uses the same busy check as PageTouchListener.
        if ((!this.closing) && (!this.idle) && (!this.scrolling) && (!this.flipping) && (!this.slideActive)) {
            action = event.getAction();
            
            if (action == MotionEvent.ACTION_DOWN) {
                x = event.getX(0);
                y = event.getY(0);
                
                // As in the listener, any press sets animating, and the release branch depends on
                // it.
                animating = true;
                
                if ((x > this.closeBounds.left) && (x < this.closeBounds.right) && (y > this.closeBounds.top) 
                        && (y < this.closeBounds.bottom)) {
                    this.closeButton.showAlt = true;
                    this.snapshot.setImageBitmap(this.closeButton.getAltBitmap());
                    
                    // Redraws to show the pressed bitmap. Returning true claims the gesture, so
                    // the matching release is delivered here.
                    invalidate();
                    return true;
                }
            }          

            if (action == MotionEvent.ACTION_UP) {
                if (this.animating) {
                    x = event.getX(0);
                    y = event.getY(0);
                    
                    this.animating = false;
                    
                    if ((x > this.closeBounds.left) && (x < this.closeBounds.right) && (y > this.closeBounds.top) 
                            && (y < this.closeBounds.bottom)) {
                        // This path does not remove the web view; onSlideFinished destroys it
                        // later.
                        this.closing = true;
                        activity     = ((BookActivity) getParent());
                        
                        activity.showPage(PageType.PAGETYPE_PREVIOUS, TransitionType.TRANSITION_ROTATION);
                        return true;
                    }
                }
            }
            
            // Presses outside the button and all other actions are left unhandled.
            handled = false;
        } else {
            // Touches are swallowed while the page is busy or closing.
            handled = true;
        }
        
        return handled;
    }
}
