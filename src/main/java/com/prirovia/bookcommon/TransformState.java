/*
 * Holds one animated transform: a start and end position, scale and rotation, plus a delay and a
 * duration. The points are allocated once in the constructor, and copyFrom writes coordinates into
 * them rather than taking the source's PointF objects.
 */
package com.prirovia.bookcommon;

import android.graphics.PointF;

final class TransformState {
    PointF startPosition;
    PointF endPosition;
    PointF startScale;
    PointF endScale;
    
    float startRotation;
    float endRotation;
    float delay;
    float duration;    

    /**
     * Scales start at 0,0, not 1,1, and delay and duration start at 0.
     */
    public TransformState() {
        this.startPosition          = new PointF();
        this.endPosition            = new PointF();
        this.startScale             = new PointF();
        this.endScale               = new PointF();
        
        this.startRotation          = 0.0f;
        this.endRotation            = 0.0f;
    }
    
    /**
     * Overwrites every field with the values from targetState, which must be non-null and have
     * non-null points.
     */
    public final void copyFrom(TransformState targetState) {
        this.startPosition.x        = targetState.startPosition.x;
        this.startPosition.y        = targetState.startPosition.y;
        this.endPosition.x          = targetState.endPosition.x;
        this.endPosition.y          = targetState.endPosition.y;
        this.startScale.x           = targetState.startScale.x;
        this.startScale.y           = targetState.startScale.y;
        this.endScale.x             = targetState.endScale.x;
        this.endScale.y             = targetState.endScale.y;
        
        this.startRotation          = targetState.startRotation;
        this.endRotation            = targetState.endRotation;
        
        this.delay                  = targetState.delay;
        this.duration               = targetState.duration;
    }
}
