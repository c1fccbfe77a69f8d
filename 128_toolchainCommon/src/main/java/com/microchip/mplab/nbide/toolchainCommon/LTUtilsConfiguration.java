/*
 * Bundles what LTUtils.getConfiguration gathers for one configuration (toolchain and linker
 * versions, device, assembly, the two mediators, config book and make configuration) so that
 * checks such as doesLinkerSuportDebugRanges and isDualBootSupported can read them from one
 * object. The versions stay writable, while the completeness flag is fixed once in the
 * constructor.
 */
package com.microchip.mplab.nbide.toolchainCommon;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.ToolExecMediator.ReserveMediator;
import com.microchip.mplab.mdbcore.ToolExecMediator.ToolExecMediator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

public class LTUtilsConfiguration {
    public final MakeConfigurationBook projectDescriptor;
    public final MakeConfiguration conf; 
    public final ToolExecMediator toolExecMediator;
    public final ReserveMediator reserveMediator;
    public final xPIC pic;
    public final Assembly assembly;
    public String languageToolVersion;
    public String linkerVersion;
    /**
     * Computed only in the constructor, so later writes to languageToolVersion or linkerVersion do
     * not change it.
     */
    private final boolean cfgAllright;


    public LTUtilsConfiguration(String languageToolVersion, String linkerVersion, ToolExecMediator toolExecMediator, ReserveMediator reserveMediator, xPIC pic, Assembly assembly, MakeConfigurationBook projectDescriptor, MakeConfiguration conf) {
        this.toolExecMediator = toolExecMediator;
        this.reserveMediator = reserveMediator;
        this.pic = pic;
        this.assembly = assembly;
        this.languageToolVersion = languageToolVersion;
        this.linkerVersion = linkerVersion;
        this.projectDescriptor = projectDescriptor;
        this.conf = conf;
        
        // True only when every reference is non-null, both version strings are non-empty and the
        // assembly returns a lookup; getConfiguration can produce an incomplete bundle, which this
        // flag reports.
        cfgAllright = null!=projectDescriptor && null!=conf &&
                      null!=languageToolVersion && !languageToolVersion.isEmpty() &&
                      null!=linkerVersion && !linkerVersion.isEmpty() &&
                      null!=toolExecMediator &&
                      null!=reserveMediator &&
                      null!=pic &&
                      null!=assembly &&
                      null!=assembly.getLookup();
    }
    
    /**
     * Package-private, so only code in this package can ask whether the bundle is complete.
     */
    boolean isConfigurationAlright(){
        return cfgAllright;
    }

    
}
