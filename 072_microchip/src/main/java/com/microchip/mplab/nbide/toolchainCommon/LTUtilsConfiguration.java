/*
 * Bundles the toolchain versions, mediators, device and assembly gathered by
 * LTUtils.getConfiguration. It records once, at construction, whether every part was present.
 */
package com.microchip.mplab.nbide.toolchainCommon;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.ToolExecMediator.ReserveMediator;
import com.microchip.mplab.mdbcore.ToolExecMediator.ToolExecMediator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

// LT == LanguageTool
public class LTUtilsConfiguration {
    public final ToolExecMediator toolExecMediator;
    public final ReserveMediator reserveMediator;
    public final xPIC pic;
    public final Assembly assembly;
    public String languageToolVersion;
    public String linkerVersion;
    /**
     * Set only in the constructor, so later writes to the public version fields do not change it.
     */
    private final boolean cfgAllright;

    public LTUtilsConfiguration(String languageToolVersion,
                                String linkerVersion,
                                ToolExecMediator toolExecMediator,
                                ReserveMediator reserveMediator,
                                xPIC pic,Assembly assembly) {
        this.toolExecMediator = toolExecMediator;
        this.reserveMediator = reserveMediator;
        this.pic = pic;
        this.assembly = assembly;
        this.languageToolVersion = languageToolVersion;
        this.linkerVersion = linkerVersion;
        // True only when both version strings are non-null and non-empty, every object reference
        // is non-null and the assembly returns a lookup.
        cfgAllright = languageToolVersion != null && !languageToolVersion.isEmpty() &&
                      linkerVersion != null && !linkerVersion.isEmpty() &&
                      toolExecMediator != null &&
                      reserveMediator != null &&
                      pic != null &&
                      assembly != null && 
                      assembly.getLookup() != null;
    }
    
    /**
     * Package-private, so only classes in this package can check completeness.
     */
    boolean isConfigurationAlright() {
        return cfgAllright;
    }

}
