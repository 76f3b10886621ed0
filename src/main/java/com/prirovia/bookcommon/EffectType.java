/*
 * Lists the effect kinds an Effect can carry; EFFECT_NONE is the default.
 */
package com.prirovia.bookcommon;

enum EffectType {
    EFFECT_NONE, EFFECT_ALPHAPULSE;
}
