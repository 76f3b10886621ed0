package com.prirovia.bookcommon;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public final class ElementDefinition {
    public PointF position;
    public float strokeWidth;
    public float lineSpacing;
    public float opacity;
    public float width;
    public float fontSize;
    
    public FontEntry style;
    public Placeholder shape;
    public String href;
    
    public String text;
    public String fontName;
    public String tag;
    public String color;
    public String borderColor;
    public int[] margins;
    
    public List children;
    public ArrayList frames;  
    public ArrayList audioPaths;
    
    final Element owner;
    public ElementDefinition(Element el) {
        this.owner          = el;
        this.text           = "";
        this.children       = new ArrayList();
        this.style          = new FontEntry();
        this.tag            = null;
        this.margins        = new int[4];
        this.frames         = new ArrayList();
        this.audioPaths     = new ArrayList();
        this.color          = "#000000";
        this.borderColor    = "#000000";    
    }
    
    public final void addFrame() {       
        ItemDefinition frame = new ItemDefinition(this.owner);
        this.frames.add(frame);
    }  
    
    public final void addSound(String audioFile) {
        this.audioPaths.add(audioFile);
    }
}
