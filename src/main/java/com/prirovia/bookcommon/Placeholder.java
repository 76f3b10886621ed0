/*
 * Has no fields or behaviour; ElementDefinition keeps one as its shape.
 */
package com.prirovia.bookcommon;

public final class Placeholder {
    public Placeholder() {      
    }
}
