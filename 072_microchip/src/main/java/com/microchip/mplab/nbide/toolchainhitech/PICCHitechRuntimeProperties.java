/*
 * Sets the PICC toolchain's option defaults in the property set inherited from
 * HitechRuntimeProperties. After the base class initialises, the constructor writes a fixed block
 * of keys, then reads the toolchain version from the configuration and applies a series of version
 * checks. The checks run in order, and each setProperty replaces any earlier value for the same
 * key, so later blocks decide the final state of overlapping keys. exeName names the driver for
 * the base class.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.logging.Level;

/**
 *
 * Runtime properties for the PICC toolchain, some depending on the compiler version.
 *
 **/

public class PICCHitechRuntimeProperties extends HitechRuntimeProperties {

    public PICCHitechRuntimeProperties(MakeConfigurationBook desc, MakeConfiguration conf) {
        super(desc,conf);
        MPLABLogger.mplog.log(Level.FINEST, "HitechRuntimeProperties: being created"); //$NON-NLS-1$

        // Result unused; skipped when no device is resolved.
        if (getPic() != null) {
            getPic().getFamily();
        }

        // Speed optimisation defaults to off; the block below hides runtime, interrupt,
        // memory-model and trace options regardless of version.
        setProperty("compiler-optimization.speed", "false");
        setProperty("linker-runtime.checksum-verification.suppress", "true");
        setProperty("linker-interrupts.suppress", "true");
        setProperty("linker-runtime.optimal-performance.suppress", "true");
        setProperty("linker-runtime.initialize-cp0.suppress", "true");
        setProperty("linker-runtime.initialize-gprs.suppress", "true");
        setProperty("linker-runtime.nmi-handler.suppress", "true");
        setProperty("linker-runtime.soft-reset-handler.suppress", "true");
        setProperty("linker-runtime.unused-interrupt-vectors-will-reset.suppress", "true");
        setProperty("linker-runtime.unused-interrupt-vector-to-generalinterrupt.suppress", "true");
        setProperty("linker-runtime.initialize-heap.suppress", "true");
        setProperty("linker-runtime.initialize-stack.suppress", "true");
        setProperty("linker-runtime.link-in-peripheral-library.suppress", "true");
        setProperty("linker-runtime.program-the-device-with-default-config-words.suppress", "true");
        setProperty("linker-runtime.create-html-files.suppress", "true");
        setProperty("linker-runtime.create-html-files.show", "false");
        setProperty("linker-runtime.report-display-class-usage","false");
        setProperty("linker-runtime.program-device-default-config-words","false");
        setProperty("linker-runtime.memory-model-size","small");
        setProperty("fill-flash-options.suppress","true");
        setProperty("additional-options-trace-type.suppress", "true");
        setProperty("additional-options-callgraph.suppress", "true");
        setProperty("data-model-memory.suppress", "true");
        setProperty("data-model-strict.suppress", "true");
        setProperty("code-model-instruction-set.suppress", "true");
        setProperty("code-model-pointer-size.suppress", "true");
        setProperty("code-model-external.suppress", "true");
        setProperty("additional-options-errata.suppress", "true");
        // Plain qualifiers start hidden; the version blocks below may reveal them (9.65 and later)
        // or reveal extended qualifiers instead.
        setProperty("compiler-qualifiers.suppress", "true");
        setProperty("compiler-qualifiers.show", "false");



        // Version dependent properties of the selected PICC compiler

        HiTechVersion VERSION971a = new HiTechVersion("9.71a");
        HiTechVersion Version960pl1 = new HiTechVersion("9.60pl1");
        HiTechVersion Version960pl2 = new HiTechVersion("9.60pl2");
        HiTechVersion Version960PL5 = new HiTechVersion("9.60PL5");
        HiTechVersion Version965   = new HiTechVersion("9.65");
        // Each gate below compares this value with one of the reference versions built above,
        // through HiTechVersion.compareTo.
        HiTechVersion currentVersion = new HiTechVersion(conf.getLanguageToolchain().findToolchain().getVersion());

        // Together with the next block this splits at 9.71a. At or above it only stack-overflow
        // warnings are hidden; below it only the speed and debug optimisation options are.
        if (currentVersion.compareTo(VERSION971a) >= 0)    // version compare
        {
            setProperty("linker-runtime.warn-on-stack-overflow.suppress", "true");
        }

         if (currentVersion.compareTo(VERSION971a) < 0)  // Below 9.71a: speed and debug optimization options are suppressed
         {
            setProperty("compiler-optimization.speed-suppress", "true");
            setProperty("compiler-optimization.debug-suppress", "true");
         }
         if (currentVersion.compareTo(Version960pl1) >= 0)  // From 9.60pl1: test-ram-on-startup is suppressed
         {
             setProperty("linker-runtime.test-ram-on-startup.suppress", "true");
         }
         // The gate at the end also splits at 9.60pl2, so a version below 9.60pl2 loses both the
         // mode of operation and extend-address options.
         if (currentVersion.compareTo(Version960pl2) < 0)  // Below 9.60pl2: mode of operation is suppressed
         {
            setProperty("operation-mode-suppress", "true");
         }
         // The qualifier blocks overlap, so order matters. For 9.60pl1 this block shows extended
         // qualifiers and the later 9.60pl1 block hides them again, leaving neither kind shown;
         // for 9.65 only the next block applies and plain qualifiers show. A version comparing
         // above 9.60PL5 but below 9.65 hits none of them and keeps the defaults set earlier.
         if (currentVersion.compareTo(Version960PL5) <= 0)  // Up to 9.60PL5: extended pointer qualifiers instead of pointer qualifiers
         {
            setProperty("compiler-qualifiers.suppress", "true");
            setProperty("compiler-qualifiers.show", "false");
            setProperty("compiler-exqualifiers.suppress", "false");
            setProperty("compiler-exqualifiers.show", "true");
         }
         if (currentVersion.compareTo(Version965) >= 0)  // From 9.65: pointer qualifiers instead of extended pointer qualifiers
         {
             setProperty("compiler-exqualifiers.suppress", "true");
            setProperty("compiler-exqualifiers.show", "false");
            setProperty("compiler-qualifiers.suppress", "false");
            setProperty("compiler-qualifiers.show", "true");
         }

         // Must stay after the 9.60PL5 block; if moved earlier it would be overwritten, and
         // 9.60pl1 or older would show extended qualifiers.
         if (currentVersion.compareTo(Version960pl1) <= 0)    // Up to 9.60pl1: extended pointer qualifiers are suppressed
         {
            setProperty("compiler-exqualifiers.suppress", "true");
            setProperty("compiler-exqualifiers.show", "false");
         }

         if (currentVersion.compareTo(Version960pl2) < 0)
         {
            setProperty("additional-options-extend-address.suppress", "true");
         }
    }

    /**
     * Supplies "picc" as the driver executable name the base class works with.
     */
    @Override
    protected String exeName() {
        return "picc"; // NOI18N
    }

}
