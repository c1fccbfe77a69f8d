/*
 * Walks the array from index 0 upward, one element per next() call; hasNext() guards both the null
 * array and the end.
 */
package com.microchip.mplab.modules.pcg.core.utils;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Read-only iterator over an array; a null array iterates as empty.
 */
public class ArrayIterator<T> implements Iterator<T> {

    private final T[] array;
    private int index;

    public ArrayIterator(T[] array) {
        this.array = array;
    }

    @Override
    public boolean hasNext() {
        return array != null && index < array.length;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Post-increment returns the current slot and then advances, so index never passes the
        // length hasNext() checked.
        return array[index++];
    }
}
