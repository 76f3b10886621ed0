package com.prirovia.bookcommon;

import android.graphics.Matrix;
import android.graphics.PointF;

public final class ItemDefinition {
    boolean visible;
    boolean selected;
    
    public PointF position;
    PointF startPoint;
    PointF endPoint;
    public float width;
    public float height;
    public float radius;
    
    public String caption;
    String label;
    public String href;
    public FontEntry style;
    
    public String color;
    public String borderColor;
    public String fontFamily;
    String tag;
    
    public int[] padding;
    public float strokeWidth;
    public float opacity;
    
    TransformState transform;
    Matrix matrix;
    Matrix inverseMatrix;
    
    final Element owner;    
    public ItemDefinition(Element el) {
        this.owner          = el;
        this.caption        = "";
        this.style          = new FontEntry();
        this.fontFamily     = null;    
        this.padding        = new int[4];
        this.visible        = false;
        this.selected       = false;
        this.color          = "#000000";
        this.borderColor    = "#000000";
    }
}
