/*
 * Fills a Properties map of ".suppress" flags and license flags for the options layer, chosen from
 * the device family, the toolchain meta ID and the installed license. The constructor first lets
 * the base class set up the accessor. If a device is known, it then sets each family- or
 * toolchain-dependent suppress key to "true". Both paths finish by calling
 * suppressBasedOnlyOnLicense. License levels are looked up once per bin directory and kept in a
 * static map shared by every instance, so later configurations on the same installation skip the
 * query.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.crownking.mplabinfo.FamilyDefinitions.Family;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LanguageToolRuntimePropertiesAccessor;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.spi.ILicensingInfoProvider;
import com.microchip.mplab.nbide.embedded.spi.LicenseLevel;
import com.microchip.mplab.nbide.toolchainCommon.LTUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * HI-TECH C Compiler-specific subclass of LanguageToolRuntimePropertiesAccessor useful for options.xml (toolchain_meta.xml 
 * in older parlance) contexts; it suppresses options depending on the device family, the toolchain and the installed license.
 * 
 */
public class HitechRuntimeProperties extends LanguageToolRuntimePropertiesAccessor {
    
    protected String exeName() {
        return "picc";
    }
    
    public HitechRuntimeProperties(MakeConfigurationBook desc, MakeConfiguration conf) {      
        super(desc, conf);
        
        MPLABLogger.mplog.log(Level.FINEST, "HitechRuntimeProperties: being created");
        
        if (getPic() == null) {
            // No device resolved yet: only the license rules apply.
            suppressBasedOnlyOnLicense(conf);
            // Returning here leaves every family-dependent suppress key unset; only the four
            // license properties are written.
            return;
        }
        Family fam = getPic().getFamily();
                
        // No suppress key is ever set to "false", so each condition only adds suppressions. Here a
        // 16-bit family or either toolchain is enough on its own: a PIC18 device under
        // hi-tech-picc18-std gets speed-suppress from the meta ID alone.
        if(fam.is16Bit() || "hi-tech-picc18-std".equalsIgnoreCase(conf.getLanguageToolchain().getMetaID().getValue())
            || "hi-tech-dspicc".equalsIgnoreCase(conf.getLanguageToolchain().getMetaID().getValue()))
            setProperty("compiler-optimization.speed-suppress", "true");
        
        if(fam.equals(Family.PIC18) || fam.equals(Family.PIC32))
            setProperty("compiler-optimization.debug-suppress", "true");
        if(fam.equals(Family.PIC18) || fam.equals(Family.PIC32)
                || fam.is16Bit())
            setProperty("compiler-qualifiers.suppress", "true");

        // Every family that is not 32-bit gets these six linker runtime options hidden.
        if(!fam.is32Bit()) {
            setProperty("linker-interrupts.suppress", "true");
            setProperty("linker-runtime.optimal-performance.suppress", "true");
            setProperty("linker-runtime.initialize-cp0.suppress", "true");
            setProperty("linker-runtime.initialize-gprs.suppress", "true");
            setProperty("linker-runtime.nmi-handler.suppress", "true");
            setProperty("linker-runtime.soft-reset-handler.suppress", "true");
        }
        // Only Baseline and Midrange keep the reset-flag backup, oscillator calibration and
        // managed-stack options.
        if(!fam.equals(Family.Baseline) && !fam.equals(Family.Midrange)) {
            setProperty("linker-runtime.backup-reset-condition-flags.suppress", "true");
            setProperty("linker-runtime.calibrate-oscillator.suppress", "true");
            setProperty("linker-runtime.managed-stack.suppress", "true");
        }
        
        if(fam.is16Bit() || fam.is32Bit()
                || "hi-tech-picc18-std".equalsIgnoreCase(conf.getLanguageToolchain().getMetaID().getValue())
                || "hi-tech-dspicc".equalsIgnoreCase(conf.getLanguageToolchain().getMetaID().getValue()))
            setProperty("linker-runtime.warn-on-stack-overflow.suppress", "true");
        
        if(fam.is16Bit() || fam.is32Bit()
                || "hi-tech-dspicc".equalsIgnoreCase(conf.getLanguageToolchain().getMetaID().getValue()))
            setProperty("linker-runtime.format-hex-file-for-download.suppress", "true");
        
        if(fam.is16Bit() || fam.is32Bit()
                || "hi-tech-picc18-std".equalsIgnoreCase(conf.getLanguageToolchain().getMetaID().getValue())
                || "hi-tech-dspicc".equalsIgnoreCase(conf.getLanguageToolchain().getMetaID().getValue()))
            setProperty("additional-options-extend-address.suppress", "true");
        
        if(!fam.is16Bit()) {
            setProperty("linker-runtime.unused-interrupt-vectors-will-reset.suppress", "true");
            setProperty("linker-runtime.unused-interrupt-vector-to-generalinterrupt.suppress", "true");
        }
        
        // Exactly one branch runs: 16-bit families hide heap init and checksum, 32-bit families
        // hide only code offset, and every other family, Midrange for example, hides heap and
        // stack init.
        if(fam.is16Bit()) {
            setProperty("linker-runtime.initialize-heap.suppress", "true");
            setProperty("additional-options-checksum.suppress", "true");
        }
        else if(fam.is32Bit()) 
            setProperty("additional-options-code-offset.suppress", "true");
        else {
            setProperty("linker-runtime.initialize-heap.suppress", "true");
            setProperty("linker-runtime.initialize-stack.suppress", "true");
        }
        
        // The option stays visible only for PIC18 or PIC32 devices under a toolchain other than
        // hi-tech-picc18-std and hi-tech-dspicc.
        if(!(fam.equals(Family.PIC18) || fam.equals(Family.PIC32)) 
                || "hi-tech-picc18-std".equalsIgnoreCase(conf.getLanguageToolchain().getMetaID().getValue())
                || "hi-tech-dspicc".equalsIgnoreCase(conf.getLanguageToolchain().getMetaID().getValue()))
            setProperty("linker-runtime.program-the-device-with-default-config-words.suppress", "true");
        
        // && binds tighter than ||, so this reads (not PIC18 and not PIC32) or dspicc; a PIC32
        // device under hi-tech-dspicc is therefore suppressed.
        if(!(fam.equals(Family.PIC18)) && !(fam.equals(Family.PIC32)) 
                || "hi-tech-dspicc".equalsIgnoreCase(conf.getLanguageToolchain().getMetaID().getValue()))
            setProperty("additional-options-callgraph.suppress", "true");

        if(!(fam.equals(Family.PIC18)) && !(fam.equals(Family.PIC32)) 
                || "hi-tech-picc18-std".equalsIgnoreCase(conf.getLanguageToolchain().getMetaID().getValue())
                || "hi-tech-dspicc".equalsIgnoreCase(conf.getLanguageToolchain().getMetaID().getValue()))
            setProperty("linker-runtime.link-in-peripheral-library.suppress", "true");
        
        // Only 16-bit families and PIC18 keep the memory data-model option.
        if(!fam.is16Bit() && !(fam.equals(Family.PIC18)))
            setProperty("data-model-memory.suppress", "true");
        
        if(fam.is16Bit() || fam.equals(Family.PIC32)) 
           setProperty("data-model-size-of-double.suppress", "true");
        // The single | on booleans evaluates both sides but gives the same result as ||; 16-bit,
        // PIC32 and PIC18 all hide the float size.
        if(fam.is16Bit() || fam.equals(Family.PIC32) | fam.equals(Family.PIC18))
            setProperty("data-model-size-of-float.suppress", "true");
        
        if(!fam.is32Bit()) {
            setProperty("data-model-strict.suppress", "true");
            setProperty("code-model-instruction-set.suppress", "true");
        }
        // Pointer size, external code model and, just below, errata stay visible only for PIC18
        // under a toolchain other than hi-tech-dspicc.
        if(!fam.equals(Family.PIC18) || "hi-tech-dspicc".equalsIgnoreCase(conf.getLanguageToolchain().getMetaID().getValue())) {
            setProperty("code-model-pointer-size.suppress", "true");
            setProperty("code-model-external.suppress", "true");
        }
        
        if(!fam.equals(Family.PIC18) || "hi-tech-dspicc".equalsIgnoreCase(conf.getLanguageToolchain().getMetaID().getValue()))
            setProperty("additional-options-errata.suppress", "true");
        
        // The license keys share no names with the family rules, so running this last overrides
        // none of them.
        suppressBasedOnlyOnLicense(conf);
    }
    
    /**
     * Static and keyed by bin path, so it is shared by every instance and configuration; nothing
     * here removes entries, so the first level found for a path is reused afterwards.
     */
    private static Map<String, LicenseLevel> mapOfInstallationDirToLicenseType = new HashMap<>();
    
    private void suppressBasedOnlyOnLicense(MakeConfiguration conf) {
        String pathToBin = LTUtils.pathToBin(conf);
        LicenseLevel license = LicenseLevel.FREE;
        
        if(mapOfInstallationDirToLicenseType.containsKey(pathToBin))
            license = mapOfInstallationDirToLicenseType.get(pathToBin);
        else {
            try {
                ILicensingInfoProvider licInfoProvider = conf.getLanguageToolchain().getToolchain().getLicensingInfoProvider();
                // Any exception while getting or calling the provider, including a null provider,
                // is logged and leaves the level FREE.
                license = licInfoProvider.getBestOwnedLicense();
            }
            catch(Exception ex) {
                MPLABLogger.mplog.log(Level.SEVERE, "HitechRuntimeProperties::suppressBasedOnlyOnLicense, could not determine license type for HI-TECH toolchain: " + pathToBin, ex);
            }

            // The fallback FREE is cached too, so a failed lookup is not retried for that path.
            mapOfInstallationDirToLicenseType.put(pathToBin, license);
        }
        
        // Example: for STD, license is "std", free_license "false" and std_enabled "true" because
        // the codes are equal; pro_enabled depends on how STD.code compares with PRO.code.
        setProperty("opt-hitech-compiler-operation_mode.license", licenseLevelToString(license));
        setProperty("opt-hitech-compiler-operation_mode.free_license", Boolean.toString((license == LicenseLevel.FREE)));
        setProperty("opt-hitech-compiler-operation_mode.std_enabled", Boolean.toString(license.code >= LicenseLevel.STD.code));
        setProperty("opt-hitech-compiler-operation_mode.pro_enabled", Boolean.toString(license.code >= LicenseLevel.PRO.code));
    }
    
    /**
     * PRO and STD map to their own strings. FREE falls through to "lite" without a log. Any other
     * level also returns "lite", after a SEVERE log of its emission.
     */
    private static String licenseLevelToString(LicenseLevel lvl) {
        switch(lvl) {
            case PRO:
                return "pro";
            case STD:
                return "std";
            case FREE:
                // a free license is reported as Lite
                break;
            default:
                MPLABLogger.mplog.log(Level.SEVERE, "HitechRuntimeProperties::licenseLevelToString, unexpected license level for aa hitech toolchain: {0}",
                        lvl.emission);
                break;
        }
        
        return "lite";
    }
}
