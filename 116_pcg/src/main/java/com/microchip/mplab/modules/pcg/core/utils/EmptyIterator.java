package com.microchip.mplab.modules.pcg.core.utils;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator with no elements, returned where a collection is missing.
 */
public class EmptyIterator<T> implements Iterator<T> {

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public T next() {
        // Keeps the Iterator contract: next() past the end throws rather than returning null.
        throw new NoSuchElementException();
    }
}
