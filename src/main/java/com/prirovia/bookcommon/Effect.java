/*
 * Holds the settings of one effect on an element. The effect type starts as none, the enabled and
 * active flags start false, and colors starts as four slots. Each effect gets its own offset,
 * transform state and matrix.
 */
package com.prirovia.bookcommon;

import android.graphics.Matrix;
import android.graphics.PointF;

public final class Effect {
    String name;
    int repeatCount;
    int frameCount;
    int delay;
    boolean enabled;
    int[] colors;
    float amount;
    PointF offset;
    EffectType effectType;
    boolean active;  
    
    TransformState transform;
    Matrix matrix;
    
    final Element owner;
    public Effect(Element el) {
        this.owner      = el;
        this.enabled    = false;
        this.colors     = new int[4];
        this.offset     = new PointF();
        this.effectType  = EffectType.EFFECT_NONE;
        this.transform  = new TransformState(); 
        this.matrix     = new Matrix();
        this.active     = false;

    }
}
