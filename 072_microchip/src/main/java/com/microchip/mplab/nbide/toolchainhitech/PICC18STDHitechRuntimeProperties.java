/*
 * Sets up runtime option properties for the PICC18 STD toolchain on top of
 * HitechRuntimeProperties. After the base constructor runs, it marks a long fixed list of options
 * as suppressed or switched off, then adjusts a few more according to the toolchain version. The
 * version comes from the toolchain found for the configuration and is compared against 9.51 with
 * HiTechVersion. exeName supplies "picc18", the same executable name that this package's validator
 * and version providers run.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.logging.Level;

public class PICC18STDHitechRuntimeProperties extends HitechRuntimeProperties {

    public PICC18STDHitechRuntimeProperties (MakeConfigurationBook desc, MakeConfiguration conf) {
        super(desc, conf);
        MPLABLogger.mplog.log(Level.FINEST, "HitechRuntimeProperties: being created");

        // Result unused; skipped when no device is resolved.
        if (getPic() != null) {
            getPic().getFamily();
        }

        // The following values are set regardless of toolchain version. Most mark an option as
        // suppressed, and a few give it a fixed value such as "false" or "large".
        setProperty("compiler-optimization.speed-suppress", "true");
        setProperty("compiler-qualifiers.suppress", "true");
        setProperty("compiler-optimization.speed", "false");
        setProperty("linker-interrupts.suppress","true");
        setProperty("linker-runtime.optimal-performance.suppress","true");
        setProperty("linker-runtime.initialize-cp0.suppress","true");
        setProperty("linker-runtime.initialize-gprs.suppress","true");
        setProperty("linker-runtime.nmi-handler.suppress","true");
        setProperty("linker-runtime.soft-reset-handler.suppress","true");
        setProperty("linker-runtime.backup-reset-condition-flags.suppress","true");
        setProperty("linker-runtime.calibrate-oscillator.suppress","true");
        setProperty("linker-runtime.managed-stack.suppress","true");
        setProperty("linker-runtime.warn-on-stack-overflow.suppress","true");
        setProperty("linker-runtime.unused-interrupt-vectors-will-reset.suppress","true");
        setProperty("linker-runtime.unused-interrupt-vector-to-generalinterrupt.suppress", "true");

        setProperty("linker-runtime.initialize-heap.suppress","true");

        setProperty("linker-runtime.program-the-device-with-default-config-words.suppress", "true");
        setProperty("linker-runtime.link-in-peripheral-library.suppress", "true");
        setProperty("linker-runtime.create-html-files.suppress", "true");
        setProperty("linker-runtime.create-html-files.show","false");
        setProperty("linker-runtime.program-device-default-config-words", "false");
        setProperty("linker-runtime.memory-model-size", "large");
        setProperty("linker-runtime.report-display-class-usage", "false");
        setProperty("fill-flash-options.suppress", "true");
        setProperty("additional-options-extend-address.suppress", "true");
        setProperty("data-model-size-of-float.suppress", "true");
        setProperty("data-model-strict.suppress", "true");
        setProperty("code-model-instruction-set.suppress", "true");
        setProperty("operation-mode-suppress", "true");
        setProperty("compiler-exqualifiers.suppress", "true");
        setProperty("compiler-exqualifiers.show", "false");

        HiTechVersion V951 = new HiTechVersion("9.51");
        HiTechVersion V950pl2 = new HiTechVersion("9.50pl2");
        HiTechVersion currentVersion = new HiTechVersion(conf.getLanguageToolchain().findToolchain().getVersion());

        // Toolchains ordered below 9.51 get five more options suppressed. Those at 9.51 or above
        // get stack initialization and the debug optimization option suppressed instead, so each
        // configuration receives exactly one of the two sets.
        if (currentVersion.compareTo(V951) < 0) {

            setProperty("linker-runtime.test-ram-on-startup.suppress", "true");

            setProperty("linker-runtime.format-hex-file-for-download.suppress", "true");

            setProperty("compiler-optimization.asmfile-suppress","true");

            setProperty("display-class-usage.suppress", "true");

            setProperty("linker-runtime.checksum-verification.suppress", "true");

        } else {
            setProperty("linker-runtime.initialize-stack.suppress","true");
            setProperty("compiler-optimization.debug-suppress","true");
        }
	}

    /**
     * Supplies the executable name; it matches the "picc18" file that PICC18STDValidator and the
     * version providers run with --ver.
     */
    protected String exeName() {
        return "picc18"; // NOI18N
    }
}
