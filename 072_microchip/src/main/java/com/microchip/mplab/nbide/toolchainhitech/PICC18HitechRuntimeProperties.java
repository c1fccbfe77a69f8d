/*
 * Builds the PICC18 runtime property set on top of HitechRuntimeProperties, writing string flags
 * that hide options or fix values for this compiler. Fixed settings come first; then options are
 * suppressed depending on how the project's toolchain version compares with fixed HI-TECH versions
 * through HiTechVersion.compareTo. Properties are only added here, so a later version test can add
 * to an earlier one but not undo it.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.logging.Level;

/**
 * Sidekick to MakeConfiguration - Runtime Properties are things that can be
 * looked up
 * without running an external process.
 *
 */
public class PICC18HitechRuntimeProperties  extends HitechRuntimeProperties {

    public PICC18HitechRuntimeProperties(MakeConfigurationBook desc, MakeConfiguration conf) {
        super(desc, conf);

        MPLABLogger.mplog.log(Level.FINEST, "HitechRuntimeProperties: being created");

        // Result unused; skipped when no device is resolved.
        if (getPic() != null) {
            getPic().getFamily();
        }

        /// ------------------------------------------
        /// suppress the options that do not apply to this toolchain
        setProperty("compiler-qualifiers" + ".suppress", "true");
        // Sets the speed value itself to false rather than hiding the option with a .suppress key.
        setProperty("compiler-optimization" + ".speed", "false");
        setProperty("linker-runtime.checksum-verification" + ".suppress", "true");
        setProperty("linker-interrupts" + ".suppress", "true");
        setProperty("linker-runtime.optimal-performance" + ".suppress", "true");
        setProperty("linker-runtime.initialize-cp0" + ".suppress", "true");
        setProperty("linker-runtime.initialize-gprs" + ".suppress", "true");
        setProperty("linker-runtime.nmi-handler" + ".suppress", "true");
        setProperty("linker-runtime.soft-reset-handler" + ".suppress", "true");
        setProperty("linker-runtime.backup-reset-condition-flags" + ".suppress", "true");
        setProperty("linker-runtime.calibrate-oscillator" + ".suppress", "true");
        setProperty("linker-runtime.managed-stack" + ".suppress", "true");
        setProperty("linker-runtime.unused-interrupt-vectors-will-reset" + ".suppress", "true");
        setProperty("linker-runtime.unused-interrupt-vector-to-generalinterrupt" + ".suppress", "true");
        setProperty("linker-runtime.initialize-heap" + ".suppress", "true");
        setProperty("linker-runtime.initialize-stack" + ".suppress", "true");
        setProperty("linker-runtime.test-ram-on-startup" + ".suppress", "true");
        setProperty("linker-runtime.create-html-files" + ".suppress", "true");
        setProperty("linker-runtime.create-html-files" + ".show", "false");
        setProperty("compiler-exqualifiers" + ".suppress", "true");
        setProperty("compiler-exqualifiers" + ".show", "false");
        // Appending "" leaves the bare option name as the key, so these two lines set option
        // values to false instead of suppressing them.
        setProperty("linker-runtime.program-device-default-config-words" + "", "false");
        setProperty("linker-runtime.report-display-class-usage" + "", "false");

        // suppress the float size option
        setProperty("data-model-size-of-float" + ".suppress", "true");
        setProperty("linker-runtime.memory-model-size", "large");
        
        // suppress the new data-model-strict option
        setProperty("data-model-strict.suppress", "true");
        
        //suppress the code-model-instruction-set option
        setProperty("code-model-instruction-set.suppress", "true");
        
        // --------------------------------------------------------
        // These runtime properties and suppressed properties are dependent on the Hitech version number.
        
        HiTechVersion Version963 = new HiTechVersion("9.63");
        HiTechVersion Version961pl1 = new HiTechVersion("9.61pl1");
        HiTechVersion Version963pl2 = new HiTechVersion ("9.63pl2");
        HiTechVersion Version980 = new HiTechVersion ("9.80");
        // Every threshold below is compared with this version of the configuration's resolved
        // toolchain; compareTo < 0 means strictly older, while <= 0 also includes the threshold
        // version itself.
        HiTechVersion currentVersion = new HiTechVersion(conf.getLanguageToolchain().findToolchain().getVersion());
        
        if(currentVersion.compareTo(Version963) < 0){
            // Suppress the two optimization properties set by the speed option
            setProperty("compiler-optimization" + ".speed-suppress", "true");
            setProperty("compiler-optimization" + ".debug-suppress", "true");
        }
        if( currentVersion.compareTo(Version980) < 0 ) {
          setProperty( "fill-flash-options" + ".suppress", "true" );
        }
        if (currentVersion.compareTo(Version963) < 0) {
            // In the same pre-9.63 case, operation mode is hidden under the key
            // operation-mode-suppress, with a hyphen rather than the .suppress suffix, so readers
            // must use that exact name.
            setProperty("linker-runtime.link-in-peripheral-library" + ".suppress", "true");

            // operation-mode is suppressed before 9.63
            setProperty("operation-mode"  + "-suppress", "true");
        }
        // Inclusive test: a toolchain exactly at 9.61pl1 gets speed-suppress here but skips the
        // strict pre-9.61pl1 block below, so its hex format, stack warning and asmfile options are
        // not suppressed by this class.
        if (currentVersion.compareTo(Version961pl1) <= 0) {
            setProperty("compiler-optimization" + ".speed-suppress", "true"); 
        }
        if (currentVersion.compareTo(Version963pl2) <= 0) {
            // Inclusive up to 9.63pl2, so that exact version still has this option suppressed.
            setProperty("linker-runtime.program-the-device-with-default-config-words" + ".suppress", "true");
        }
        if (currentVersion.compareTo(Version961pl1) < 0) {
            setProperty("linker-runtime.format-hex-file-for-download" + ".suppress", "true");
            setProperty("linker-runtime.warn-on-stack-overflow" + ".suppress", "true");
            setProperty("compiler-optimization" + ".asmfile-suppress", "true");
        }
        // ---- end HiTech version related tests
    }

    /**
     * Driver name this subclass supplies through the exeName hook of HitechRuntimeProperties.
     */
    @Override protected String exeName() {
        return "picc18";
    }
}
