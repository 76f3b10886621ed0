/*
 * Describes one item inside an element's definition. It holds text or an image name, scales,
 * rotation, colours, a style entry, a four-slot frame, and a hotspot transform with forward and
 * inverse matrices.
 */
package com.prirovia.bookcommon;

import android.graphics.Matrix;
import android.graphics.PointF;

public final class ItemDefinition {
    boolean isImage;
    boolean isLocked;
    
    /**
     * offset, scale and endPoint stay null until assigned, because the constructor does not create
     * them.
     */
    public PointF offset;
    PointF scale;
    PointF endPoint;
    public float horizontalScale;
    public float fontSize;
    public float rotation;
    
    public String text;
    String highlightImage;
    public String normalImage;
    public FontEntry style;
    
    public String textColor;
    public String highlightColor;
    public String strokeColor;
    String alignment;
    
    public int[] frame;
    public float strokeWidth;
    public float lineHeight;
    
    /**
     * hotspot, matrix and inverseMatrix are also left null by the constructor.
     */
    TransformState hotspot;
    Matrix matrix;
    Matrix inverseMatrix;
    
    final Element owner;    
    public ItemDefinition(Element el) {
        this.owner          = el;
        this.text           = "";
        this.style          = new FontEntry();
        this.strokeColor    = null;    
        this.frame          = new int[4];
        this.isImage        = false;
        this.isLocked       = false;
        this.textColor      = "#000000";
        this.highlightColor = "#000000";
    }
}
