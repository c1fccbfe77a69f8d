package com.microchip.mplab.modules.pcg.core;

/**
 * Table models whose rows the user can move, for example by drag and drop.
 */
public interface Reorderable {

    /**
     * Moves the row at fromIndex so that it ends up at toIndex.
     */
    public void reorder(int fromIndex, int toIndex);
}
