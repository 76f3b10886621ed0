/*
 * Totals for one key: score counts the items found, and count counts the items registered.
 */
package com.prirovia.bookcommon;

public final class ScoreEntry {
    String key;
    int score;
    int count;
    
    final ScoreTracker owner;
    public ScoreEntry(ScoreTracker tracker) { this.owner = tracker; }
}
