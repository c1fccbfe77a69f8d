/*
 * Single-method test on a subject, returning true when it holds.
 */
package com.microchip.mplab.nbide.toolchainCommon.predicate;

public interface IPredicate<X> {
    public boolean evaluate(X x);
}
