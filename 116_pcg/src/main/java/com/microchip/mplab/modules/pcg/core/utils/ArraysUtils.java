package com.microchip.mplab.modules.pcg.core.utils;

import java.util.Objects;

/**
 * Small helpers on arrays.
 */
public class ArraysUtils {

    private ArraysUtils() {
    }

    /**
     * @return true if the array holds an element equal to value; false for a null array
     */
    public static <T> boolean arrayContains(T[] array, T value) {
        if (array == null) {
            return false;
        }
        for (T element : array) {
            // Objects.equals lets null elements and a null value match without a
            // NullPointerException.
            if (Objects.equals(element, value)) {
                return true;
            }
        }
        return false;
    }
}
