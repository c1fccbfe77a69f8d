/*
 * Holds two values that can be replaced after creation; equals, hashCode and toString all read the
 * current values, and a null in either position compares equal to another null in that position.
 */
package com.microchip.mplab.modules.pcg.core.utils;

import java.util.Objects;

/**
 * Two values kept together.
 */
public class Pair<A, B> {

    private A value1;
    private B value2;

    public Pair(A value1, B value2) {
        this.value1 = value1;
        this.value2 = value2;
    }

    public A getValue1() {
        return value1;
    }

    public B getValue2() {
        return value2;
    }

    /**
     * Either setter changes what equals and hashCode return, so a pair held in a hash set or as a
     * map key has to be taken out before it is changed and put back after.
     */
    public void setValue1(A value1) {
        this.value1 = value1;
    }

    public void setValue2(B value2) {
        this.value2 = value2;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, and it accepts a Pair with any type arguments, which are
        // then compared value by value.
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) obj;
        return Objects.equals(value1, other.value1) && Objects.equals(value2, other.value2);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value1, value2);
    }

    @Override
    public String toString() {
        return "(" + value1 + ", " + value2 + ")";
    }
}
