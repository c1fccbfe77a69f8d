/*
 * Checks that a version string is at least a reference version fixed at construction.
 */
package com.microchip.mplab.nbide.toolchainCommon.predicate;

import com.microchip.crownking.opt.Version;

public class StringVersionGTEQPredicate implements IPredicate<String> {
    private final Version refVersion;
    
    public StringVersionGTEQPredicate(String refVersion) {
        this.refVersion = new Version(refVersion);
    }
    
    @Override
    public boolean evaluate(String v) {
        Version actVersion = new Version(v);
        
        // Reference compared to actual: zero or negative means actual is equal or greater.
        return this.refVersion.compareTo(actVersion) <= 0;
    }
    
}
