/*
 * A generic pair whose equality and hash rest on both values, so it can serve as a map key while
 * its fields stay unchanged.
 */
package com.microchip.crownking;

import java.util.Objects;

/**
 * Two values with public, mutable fields; equal when both values are equal.
 */
public class Pair<F, S> {
    public F first;
    public S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Copies the two references, not the objects they point to.
     */
    public Pair(Pair<? extends F, ? extends S> other) {
        this(other.first, other.second);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair))
            return false;
        Pair<?, ?> p = (Pair<?, ?>) o;
        return Objects.equals(first, p.first) && Objects.equals(second, p.second);
    }

    @Override
    public int hashCode() {
        // Agrees with equals; changing a field of a pair already used as a key hides its entry.
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
