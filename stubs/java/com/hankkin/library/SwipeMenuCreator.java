// Stand-in for the swipe-menu list view library, written for this project from the calls its code makes.
package com.hankkin.library;

/** Fills the swipe menu of a list row. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
