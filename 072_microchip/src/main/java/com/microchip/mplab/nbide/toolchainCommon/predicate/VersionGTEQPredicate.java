/*
 * Adapts the string version check to toolchains by fetching each toolchain's version and comparing
 * it to the minimum.
 */
package com.microchip.mplab.nbide.toolchainCommon.predicate;

import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.toolchainCommon.LTUtils;

public class VersionGTEQPredicate implements IPredicate<LanguageToolchain> {
    private final StringVersionGTEQPredicate strPredicate;
    
    public VersionGTEQPredicate(String version) {
        // Reference version is parsed once here, not on every evaluation.
        this.strPredicate = new StringVersionGTEQPredicate(version);
    }
    
    @Override
    public boolean evaluate(LanguageToolchain tc) {
        String tcVersion = LTUtils.getVersion(tc);
        
        return this.strPredicate.evaluate(tcVersion);
    }
    
}
