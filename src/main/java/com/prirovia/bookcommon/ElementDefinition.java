/*
 * Holds the content settings of one element: position, sizes, font, sound and colour strings,
 * margins, and lists of timings, items and word rules. The constructor fills in defaults (black
 * colours, an empty sound name, a null tag) and allocates the lists, so callers can append to them
 * at once.
 */
package com.prirovia.bookcommon;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public final class ElementDefinition {
    public PointF position;
    public float strokeWidth;
    public float lineSpacing;
    public float fadeDuration;
    public float duration;
    public float fontSize;
    
    public FontEntry font;
    public Placeholder shape;
    public String href;
    
    public String soundName;
    public String fontName;
    public String tag;
    public String color;
    public String borderColor;
    public int[] margins;
    
    public List timings;
    public ArrayList items;  
    public ArrayList wordRules;
    
    final Element owner;
    public ElementDefinition(Element el) {
        this.owner          = el;
        this.soundName      = "";
        this.timings        = new ArrayList();
        this.font           = new FontEntry();
        this.tag            = null;
        // Four margin slots, all zero until set.
        this.margins        = new int[4];
        this.items          = new ArrayList();
        this.wordRules      = new ArrayList();
        this.color          = "#000000";
        this.borderColor    = "#000000";    
    }
    
    /**
     * The new item is linked to the owning element, not to this definition, and is appended to the
     * end of items.
     */
    public final void addItem() {       
        ItemDefinition item = new ItemDefinition(this.owner);
        this.items.add(item);
    }  
    
    public final void addWordRule(String rule) {
        this.wordRules.add(rule);
    }
}
