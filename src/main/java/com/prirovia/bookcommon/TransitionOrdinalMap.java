package com.prirovia.bookcommon;

// Maps TransitionOrigin ordinals to switch case indices.
final class TransitionOrdinalMap {
    static final int[] transitionOrdinalMap = new int[TransitionOrigin.values().length];

    static {
        try {
            transitionOrdinalMap[TransitionOrigin.TRANSITION_FROMPREVIOUSPAGE.ordinal()] = 1;
        } catch (NoSuchFieldError e1) { }
        try {
            transitionOrdinalMap[TransitionOrigin.TRANSITION_FROMPREVIOUSSUBPAGE.ordinal()] = 2;
        } catch (NoSuchFieldError e2) { }
        try {
            transitionOrdinalMap[TransitionOrigin.TRANSITION_FROMNEXTPAGE.ordinal()] = 3;
        } catch (NoSuchFieldError e3) { }
        try {
            transitionOrdinalMap[TransitionOrigin.TRANSITION_FROMRESUME.ordinal()] = 4;
        } catch (NoSuchFieldError e4) { }
        try {
            transitionOrdinalMap[TransitionOrigin.TRANSITION_FROMNEXTSUBPAGE.ordinal()] = 5;
        } catch (NoSuchFieldError e5) { }
    }
}
