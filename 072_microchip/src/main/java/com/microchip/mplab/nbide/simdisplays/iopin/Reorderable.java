/*
 * Contract for moving one row of a table model from one index to another.
 */
package com.microchip.mplab.nbide.simdisplays.iopin;

interface Reorderable {
    public abstract void reorder(int fromIndex, int toIndex);
}
