/*
 * Logical AND over predicates, checked in array order, stopping at the first false.
 */
package com.microchip.mplab.nbide.toolchainCommon.predicate;

public class ANDCompoundPredicate<X> implements IPredicate<X> {
    private final IPredicate[] ps;
    
    public ANDCompoundPredicate(IPredicate<? super X>... ps) {
        this.ps = ps;
    }
    
    @Override
    public boolean evaluate(X subject) {
        for(IPredicate p : ps) {
            if(!p.evaluate(subject)) {
                return false;
            }
        }
        
        // Also reached when no predicates were given, so an empty list passes.
        return true;
    }
}
