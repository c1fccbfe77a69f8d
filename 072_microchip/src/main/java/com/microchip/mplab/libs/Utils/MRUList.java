package com.microchip.mplab.libs.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A most-recently-used list of at most a given number of items: an added item goes first (moved
 * there if it is already in), and the oldest falls off the end.
 */
public class MRUList {

    private final int maxItems;
    private final LinkedList<Object> items = new LinkedList<>();

    public MRUList(int maxItems) {
        this.maxItems = maxItems;
    }

    public synchronized void addItem(Object item) {
        // Removing first keeps each item in the list once, by equals, so re-adding an item moves
        // it to the front.
        items.remove(item);
        items.addFirst(item);
        // A maxItems of 0 leaves the list empty after each add.
        while (items.size() > maxItems) {
            items.removeLast();
        }
    }

    /**
     * The items, most recent first.
     */
    public synchronized List<Object> getMostRecentlyUsedItems() {
        // Returns a copy, so callers can iterate it without holding the lock.
        return new ArrayList<>(items);
    }
}
