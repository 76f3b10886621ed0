package com.prirovia.bookcommon;

import android.graphics.PointF;

final class TransformState {
    PointF topLeft;
    PointF topRight;
    PointF bottomRight;
    PointF bottomLeft;
    
    float pivotX;
    float pivotY;
    float rotation;
    float scale;    

    public TransformState() {
        this.topLeft        = new PointF();
        this.topRight       = new PointF();
        this.bottomRight    = new PointF();
        this.bottomLeft     = new PointF();
        
        this.pivotX         = 0.0f;
        this.pivotY         = 0.0f;
    }
    
    public final void copyFrom(TransformState targetState) {
        this.topLeft.x          = targetState.topLeft.x;
        this.topLeft.y          = targetState.topLeft.y;
        this.topRight.x         = targetState.topRight.x;
        this.topRight.y         = targetState.topRight.y;
        this.bottomRight.x      = targetState.bottomRight.x;
        this.bottomRight.y      = targetState.bottomRight.y;
        this.bottomLeft.x       = targetState.bottomLeft.x;
        this.bottomLeft.y       = targetState.bottomLeft.y;
        
        this.pivotX             = targetState.pivotX;
        this.pivotY             = targetState.pivotY;
        
        this.rotation           = targetState.rotation;
        this.scale              = targetState.scale;
    }
}
