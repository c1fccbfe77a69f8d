/*
 * Sets the PICC32 toolchain's option defaults in the property set inherited from
 * HitechRuntimeProperties. The constructor lets the base class initialise from the project and
 * configuration, then writes fixed keys. Most of these keys end in ".suppress" set to "true" or
 * ".show" set to "false", and a few set plain values such as the small memory model. One key
 * depends on the toolchain version read from the configuration, and exeName names the driver for
 * the base class.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.logging.Level;

/**
 *
 * Runtime properties for the PICC32 toolchain.
 *
 **/

public class PICC32HitechRuntimeProperties extends HitechRuntimeProperties {

    public PICC32HitechRuntimeProperties(MakeConfigurationBook desc, MakeConfiguration conf) {
        super(desc, conf);
        MPLABLogger.mplog.log(Level.FINEST, "HitechRuntimeProperties: being created"); //$NON-NLS-1$

        // Result unused; skipped when no device is resolved.
        if (getPic() != null) {
            getPic().getFamily();
        }

        // Plain pointer qualifiers and extended qualifiers are both hidden here, and speed
        // optimisation is switched on.
        setProperty("compiler-optimization.debug-suppress", "true");
        setProperty("compiler-qualifiers.suppress", "true");
        setProperty("compiler-qualifiers.show", "false");
        setProperty("compiler-exqualifiers.suppress", "true");
        setProperty("compiler-exqualifiers.show", "false");
        setProperty("compiler-optimization.speed", "true");


        // Linker runtime options that are suppressed
        setProperty("linker-runtime.test-ram-on-startup.suppress", "true");
        setProperty("linker-runtime.backup-reset-condition-flags.suppress", "true");
        setProperty("linker-runtime.calibrate-oscillator.suppress", "true");
        setProperty("linker-runtime.managed-stack.suppress", "true");
        setProperty("linker-runtime.warn-on-stack-overflow.suppress", "true");
        setProperty("linker-runtime.format-hex-file-for-download.suppress", "true");
        setProperty("linker-runtime.unused-interrupt-vectors-will-reset.suppress", "true");
        setProperty("linker-runtime.unused-interrupt-vector-to-generalinterrupt.suppress", "true");
        setProperty("linker-runtime.checksum-verification.suppress", "true");

        setProperty("linker-runtime.create-html-files.suppress", "true");
        setProperty("linker-runtime.create-html-files.show", "false");

        // Unlike the .suppress keys, these carry option values: default config words are
        // programmed and class usage is reported.
        setProperty("linker-runtime.program-device-default-config-words","true");

        setProperty("linker-runtime.report-display-class-usage","true");
        setProperty("linker-runtime.memory-model-size","small");

        // Fill-flash options and the Manufacturing and Memory Model entries below are hidden for
        // this toolchain, none of them depending on version.
        setProperty("fill-flash-options.suppress","true");

        //additional-options-trace-type (Linker - Manufacturing tab )
        setProperty("additional-options-trace-type.suppress", "true");
        //additional-options-extend-address (Linker - Manufacturing tab )
        setProperty("additional-options-extend-address.suppress", "true");
        //additional-options-code-offset (Linker - Manufacturing tab )
        setProperty("additional-options-code-offset.suppress", "true");
        //data-model-memory (Compiler-->Memory Model)
        setProperty("data-model-memory.suppress", "true");
        //data-model-size-of-double (Compiler-->Memory Model)
        setProperty("data-model-size-of-double.suppress", "true");
        //data-model-size-of-float (Compiler-->Memory Model)
        setProperty("data-model-size-of-float.suppress", "true");
        //code-model-pointer-size suppress (Compiler-->Memory Model)
        setProperty("code-model-pointer-size.suppress", "true");
        //code-model-external (Compiler-->Memory Model)
        setProperty("code-model-external.suppress", "true");
        //additional-options-errata (Linker-> Advanced tab)
        setProperty("additional-options-errata.suppress", "true");

        // Version gate: the selected toolchain's version is compared against 9.61. A toolchain
        // reporting 9.70 compares at or above it and gets optimal-performance suppressed, while
        // 9.60 leaves that key unset here.
        HiTechVersion VERSION961      = new HiTechVersion("9.61");

        HiTechVersion currentVersion  = new HiTechVersion(conf.getLanguageToolchain().findToolchain().getVersion());

        if (currentVersion.compareTo(VERSION961) >= 0)    // version compare
        {
            //optimal-performance suppress (Linker-->Execution)
             setProperty("linker-runtime.optimal-performance.suppress", "true");
        }

       
    }

    /**
     * Supplies "picc32" as the driver executable name the base class works with.
     */
    @Override
    protected String exeName() {
        return "picc32"; // NOI18N
    }
}
