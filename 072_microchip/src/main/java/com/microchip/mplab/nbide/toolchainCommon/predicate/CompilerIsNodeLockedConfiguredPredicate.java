/*
 * Tests whether a toolchain's install directory is configured as node-locked, the NODE config
 * type.
 */
package com.microchip.mplab.nbide.toolchainCommon.predicate;

import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.embedded.spi.ToolchainConfigType;
import com.microchip.mplab.nbide.toolchainCommon.icon.license.LicenseUtil;

public class CompilerIsNodeLockedConfiguredPredicate implements IPredicate<LanguageToolchain> {
    
    @Override
    public boolean evaluate(LanguageToolchain tc) {
        ToolchainConfigType type = LicenseUtil.getToolchainConfigType(tc.getDirectory());
        // Any other config type, including a null lookup result, yields false.
        return (ToolchainConfigType.NODE == type);
    }
    
}
