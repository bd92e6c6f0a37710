// Stand-in for the swipe-menu list view library, written for this project from the calls its code makes.
package com.hankkin.library;

import java.util.ArrayList;
import java.util.List;

/** The items a swiped-open list row shows, left to right. */
public class SwipeMenu {
    private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
