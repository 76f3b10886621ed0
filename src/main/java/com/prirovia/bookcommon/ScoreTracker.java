/*
 * Keeps scores for collectable items grouped by key. addItem registers each (key, index) pair once
 * as a FoundItem and keeps one ScoreEntry per key, whose count is the number of items registered.
 * markFound flips an item to found once and adds one to its key's score. loadScores and reset work
 * by list position, so items must be added in the same order on each run for saved values to land
 * on the same items.
 */
package com.prirovia.bookcommon;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public final class ScoreTracker {   
    ArrayList found;
    ArrayList scores;
    
    public ScoreTracker() {
        this.found  = new ArrayList();
        this.scores = new ArrayList();
    }
    
    /**
     * Sums the scores across all keys; the result is 0 when nothing is registered.
     */
    public final int getTotalScore() {
        int total = 0;
        
        for (int index = 0; index < this.scores.size(); index++)
            total += ((ScoreEntry) this.scores.get(index)).score;
        
        return total;
    }
    
    /**
     * Returns -1 for an unknown key, which callers can tell apart from a real score of 0.
     */
    public final int getScore(String key) {
        int index;
        
        for (index = 0; index < this.scores.size(); index++) {
            if (((ScoreEntry) this.scores.get(index)).key.equals(key)) {
                return ((ScoreEntry) this.scores.get(index)).score;
            }
        }
        
        return -1;
    }
    
    /**
     * Returns the key's new score, or 0 when the item is unknown or already found. The score rises
     * by one per item; the item's points are not added. Example: with items (a,0) and (a,1)
     * registered, marking (a,0) returns 1, then (a,1) returns 2, then (a,0) again returns 0.
     */
    public final int markFound(String key, int index) {
        int foundIndex;
        FoundItem item;
        ScoreEntry score;
        
        // addItem always creates a ScoreEntry for a new key together with its item, so a matching
        // item normally finds its entry in the inner loop.
        for (foundIndex = 0; foundIndex < this.found.size(); foundIndex++) {
            item = (FoundItem) this.found.get(foundIndex);
            if (item.key.equals(key) && item.index == index) {
                if (item.found)
                    return 0;
                
                item.found = true;
                
                for (int scorePos = 0; scorePos < this.scores.size(); scorePos++) {
                    score = (ScoreEntry) this.scores.get(scorePos);
                    if (score.key.equals(key)) {
                        score.score++;                        
                        return score.score;
                    }
                }
            }
        }
        
        return 0;
    }
     
    /**
     * A repeat of an existing (key, index) pair is ignored, so the key's count is never raised
     * twice for the same item.
     */
    public final void addItem(int index, int points, int count, String key) {
        int itemIndex;
        int scoreIndex;
        
        FoundItem item;
        ScoreEntry score;
        
        for (itemIndex = 0; itemIndex < this.found.size(); itemIndex++) {
            if (((FoundItem) this.found.get(itemIndex)).key.equals(key) && ((FoundItem) this.found.get(itemIndex)).index == index)
                return;
        }
        
        item        = new FoundItem(this);
        item.index  = index;
        item.points = points;
        item.count  = count;
        item.key    = key;
        
        this.found.add(item);     
        
        for (scoreIndex = 0; scoreIndex < this.scores.size(); scoreIndex++) {
            score = (ScoreEntry) this.scores.get(scoreIndex);
            if (score.key.equals(key)) {
                score.count++;
                break;
            }
        }
        
        // The loop reaches size only when no entry matched, so a new key gets a fresh entry with
        // count 1 and score 0.
        if (scoreIndex == this.scores.size()) {
            score = new ScoreEntry(this);
            
            score.key   = key;
            score.score = 0;
            score.count = 1;
            
            this.scores.add(score);
        }
    }
    
    /**
     * Returns the number of items registered under key, or -1 if the key was never added.
     */
    public final int getItemCount(String key) {
        int index;
        
        for (index = 0; index < this.scores.size(); index++) {
            if (((ScoreEntry) this.scores.get(index)).key.equals(key)) {
                return ((ScoreEntry) this.scores.get(index)).count;
            }
        }
        
        return -1;
    }  
    
    /**
     * Reads saved values by position: score i comes from SCORES_i and item i from FOUND_i,
     * defaulting to 0 or false when absent. Only existing entries are filled, so this must run
     * after all items are added.
     */
    public final void loadScores() {
        Context context;
        SharedPreferences sharedPrefs;
        int index;
        
        context     = AppSettings.appContext;
        sharedPrefs = context.getSharedPreferences("BookData", Context.MODE_PRIVATE);
        
        for (index = 0; index < this.scores.size(); index++) {
            String key = String.format("SCORES_%d", index);
            ((ScoreEntry) this.scores.get(index)).score = sharedPrefs.getInt(key, 0);
        }
        
        for (index = 0; index < this.found.size(); index++) {
            String key = String.format("FOUND_%d", index);
            ((FoundItem) this.found.get(index)).found = sharedPrefs.getBoolean(key, false);
        }     
    }
    
    /**
     * Clears found flags and scores in memory only; items, counts and saved preferences are kept.
     */
    public final void reset() {
        int index;
        
        for (index = 0; index < this.found.size(); index++)
            ((FoundItem) this.found.get(index)).found = false;
        
        for (index = 0; index < this.scores.size(); index++)
            ((ScoreEntry) this.scores.get(index)).score = 0;
    }   
}
