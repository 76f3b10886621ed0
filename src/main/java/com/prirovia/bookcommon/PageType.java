/*
 * Enumerates the kinds of page a book can contain.
 */
package com.prirovia.bookcommon;

/*
 * List of page types.
 */
enum PageType {
    PAGETYPE_INTRO,     
    PAGETYPE_STORY,  
    PAGETYPE_INFO,
    PAGETYPE_OM, 
    PAGETYPE_COPYRIGHT, 
    PAGETYPE_APPS,   
    PAGETYPE_PREVIOUS   
}
