/*
 * Records one collectable item under a key and index, with its points, count and a found flag that
 * starts false.
 */
package com.prirovia.bookcommon;

public final class FoundItem {
    int index;
    int count;
    int points;
    
    String key;
    boolean found;
    
    final ScoreTracker owner;
    public FoundItem(ScoreTracker tracker) {
        this.owner  = tracker;
        this.found  = false;
    }
}
