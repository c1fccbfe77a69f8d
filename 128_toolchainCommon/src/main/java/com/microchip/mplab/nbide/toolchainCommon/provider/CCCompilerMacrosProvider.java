/*
 * Default macro provider bound to compiler tool index 1; all behavior is inherited.
 */
package com.microchip.mplab.nbide.toolchainCommon.provider;

public class CCCompilerMacrosProvider extends DefaultCompilerMacrosProvider {
    public CCCompilerMacrosProvider() {
        super(1);
    }
}
