/*
 * Models one element placed on a book page. The element owns a definition, a transform state, an
 * origin and a list of effects, all created when the element is built.
 */
package com.prirovia.bookcommon;

import android.graphics.PointF;

import java.util.ArrayList;

public final class Element {
    public int order;
    public BookPage media;
    public ElementDefinition definition;
    public TransformState transform;
    public PointF origin;
    public ArrayList effects;
    
    public String endSound;
    String text;
         
    public Element() {
        this.definition = new ElementDefinition(this);
        this.transform  = new TransformState();
        this.origin     = new PointF();
        this.text       = "";
        this.effects    = new ArrayList();

        return;
    }

    /**
     * Creates an effect linked back to this element, appends it and returns it so the caller can
     * fill in its fields.
     */
    public final Effect addEffect() {
        Effect effect = new Effect(this);        
        this.effects.add(effect);
        
        return effect;
    }    
}
