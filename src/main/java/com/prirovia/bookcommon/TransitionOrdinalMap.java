/*
 * Builds, once at class load, a table from each TransitionFromType ordinal to a case number from 1
 * to 5; any constant not listed maps to 0.
 */
package com.prirovia.bookcommon;

// Maps TransitionFromType ordinals to switch case indices.
final class TransitionOrdinalMap {
    /**
     * The array is sized from the enum's values at load time, so every ordinal has a slot.
     */
    static final int[] transitionOrdinalMap = new int[TransitionFromType.values().length];

    static {
        // Each entry is guarded on its own, so a constant that raises NoSuchFieldError leaves only
        // its own slot at 0.
        try {
            transitionOrdinalMap[TransitionFromType.TRANSITION_FROMPREVIOUSPAGE.ordinal()] = 1;
        } catch (NoSuchFieldError e1) { }
        try {
            transitionOrdinalMap[TransitionFromType.TRANSITION_FROMPREVIOUSSUBPAGE.ordinal()] = 2;
        } catch (NoSuchFieldError e2) { }
        try {
            transitionOrdinalMap[TransitionFromType.TRANSITION_FROMNEXTPAGE.ordinal()] = 3;
        } catch (NoSuchFieldError e3) { }
        try {
            transitionOrdinalMap[TransitionFromType.TRANSITION_FROMRESUME.ordinal()] = 4;
        } catch (NoSuchFieldError e4) { }
        try {
            transitionOrdinalMap[TransitionFromType.TRANSITION_FROMNEXTSUBPAGE.ordinal()] = 5;
        } catch (NoSuchFieldError e5) { }
    }
}
