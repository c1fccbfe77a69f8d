/*
 * Requires a toolchain to match a plugin name, be network configured, and reach a minimum version.
 */
package com.microchip.mplab.nbide.toolchainCommon.predicate;

import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;

public class CompilerIsEligibleForRoamingPredicate extends ANDCompoundPredicate<LanguageToolchain> {
    
    public CompilerIsEligibleForRoamingPredicate(String pluginName, String fromVersion) {
        // A name mismatch stops evaluation before the license and version lookups run.
        super(
            new PluginNamePredicate(pluginName),
            new CompilerIsNetworkConfiguredPredicate(),
            new VersionGTEQPredicate(fromVersion)
        );
    }
    
}
