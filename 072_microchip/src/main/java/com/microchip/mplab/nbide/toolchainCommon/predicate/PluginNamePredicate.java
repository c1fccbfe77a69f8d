/*
 * Matches a toolchain whose plugin metadata name equals a fixed string exactly.
 */
package com.microchip.mplab.nbide.toolchainCommon.predicate;

import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;

public class PluginNamePredicate implements IPredicate<LanguageToolchain> {
    private final String pluginName;
    
    public PluginNamePredicate(String pluginName) {
        this.pluginName = pluginName;
    }
    
    @Override
    public boolean evaluate(LanguageToolchain tc) {
        // Case-sensitive; the toolchain's name must be non-null or the equals call throws.
        return tc.getMeta().getName().equals(pluginName);
    }
    
}
