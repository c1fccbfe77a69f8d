/*
 * A plain holder of three values; it keeps Object's identity equals and hashCode.
 */
package com.microchip.crownking;

/**
 * Three values with public fields.
 */
public class ThreeTuple<F, S, T> {
    public F first;
    public S second;
    public T third;

    public ThreeTuple(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
