/*
 * Sets fixed option properties for the dspicc compiler on top of the HitechRuntimeProperties base.
 * Most keys are suppress flags set to "true", and a few keys get plain values. One key is switched
 * by comparing the configured toolchain version against 9.61 with HiTechVersion. exeName reports
 * the executable name.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.logging.Level;

public class DSPICCHitechRuntimeProperties extends HitechRuntimeProperties {

    public DSPICCHitechRuntimeProperties(MakeConfigurationBook desc, MakeConfiguration conf) {
        super(desc, conf);
        MPLABLogger.mplog.log(Level.FINEST, "HitechRuntimeProperties: being created");

        // Result unused; skipped when no device is resolved.
        if (getPic() != null) {
            getPic().getFamily();
        }

        // These calls run after super(desc, conf) has finished, so the base class's setup has
        // already happened. Within this constructor each key is set once, except the heap key,
        // which is set only conditionally at the end.
        setProperty("compiler-optimization.speed-suppress", "true"); // NOI18N
        setProperty("compiler-qualifiers.suppress", "true"); // NOI18N
        setProperty("compiler-exqualifiers.suppress", "true"); // NOI18N
        setProperty("compiler-optimization.asmfile-suppress", "true"); // NOI18N

        // Value keys set alongside the suppress flags: speed optimisation off, HTML-file display
        // off, class-usage report off, default config words off, and a small memory model.
        setProperty("compiler-optimization.speed", "false"); // NOI18N
        setProperty("linker-runtime.checksum-verification.suppress", "true"); // NOI18N
        setProperty("linker-runtime.test-ram-on-startup.suppress", "true"); // NOI18N
        setProperty("linker-runtime.initialize-stack.suppress", "false"); // NOI18N
        setProperty("linker-runtime.unused-interrupt-vectors-will-reset.suppress", "false"); // NOI18N
        setProperty("linker-runtime.unused-interrupt-vector-to-generalinterrupt.suppress", "false"); // NOI18N
        setProperty("linker-interrupts.suppress", "true"); // NOI18N
        setProperty("linker-runtime.optimal-performance.suppress", "true"); // NOI18N
        setProperty("linker-runtime.initialize-cp0.suppress", "true"); // NOI18N
        setProperty("linker-runtime.initialize-gprs.suppress", "true"); // NOI18N
        setProperty("linker-runtime.nmi-handler.suppress", "true"); // NOI18N
        setProperty("linker-runtime.soft-reset-handler.suppress", "true"); // NOI18N
        setProperty("linker-runtime.backup-reset-condition-flags.suppress", "true"); // NOI18N
        setProperty("linker-runtime.calibrate-oscillator.suppress", "true"); // NOI18N
        setProperty("linker-runtime.managed-stack.suppress", "true"); // NOI18N
        setProperty("linker-runtime.warn-on-stack-overflow.suppress", "true"); // NOI18N

        setProperty("linker-runtime.format-hex-file-for-download.suppress", "true"); // NOI18N
        setProperty("linker-runtime.program-the-device-with-default-config-words.suppress", "true"); // NOI18N
        setProperty("linker-runtime.link-in-peripheral-library.suppress", "true"); // NOI18N
        setProperty("linker-runtime.create-html-files.suppress", "true"); // NOI18N
        
        setProperty("linker-runtime.create-html-files.show", "false"); // NOI18N


        setProperty("linker-runtime.report-display-class-usage", "false"); // NOI18N
        setProperty("linker-runtime.program-device-default-config-words", "false"); // NOI18N
        setProperty("linker-runtime.memory-model-size", "small"); // NOI18N
        setProperty("fill-flash-options.suppress", "true"); // NOI18N
        setProperty("additional-options-extend-address.suppress", "true"); // NOI18N
        setProperty("additional-options-checksum.suppress", "true"); // NOI18N
        setProperty("additional-options-callgraph.suppress", "true"); // NOI18N
        setProperty("data-model-size-of-double.suppress", "true"); // NOI18N
        setProperty("data-model-size-of-float.suppress", "true"); // NOI18N
        setProperty("data-model-strict.suppress", "true"); // NOI18N
        setProperty("code-model-instruction-set.suppress", "true"); // NOI18N
        setProperty("code-model-pointer-size.suppress", "true"); // NOI18N
        setProperty("code-model-external.suppress", "true"); // NOI18N
        setProperty("additional-options-errata.suppress", "true"); // NOI18N
        setProperty("display-class-usage.suppress", "true"); // NOI18N
        setProperty("operation-mode-suppress", "true"); // NOI18N
        setProperty("additional-options-trace-type.suppress", "true"); // NOI18N


        // Both versions are parsed by HiTechVersion. A toolchain reporting "9.65PL1" becomes
        // [9.65, 1.0], which beats [9.61] at the first element, so heap initialisation is left
        // unsuppressed. "9.60PL3" becomes [9.6, 3.0], which is lower, so the key is not set. A
        // version string that HiTechVersion cannot parse makes this constructor throw
        // NumberFormatException.
        HiTechVersion Version961 = new HiTechVersion("9.61");
        HiTechVersion currentVersion = new HiTechVersion(conf.getLanguageToolchain().findToolchain().getVersion());
        if(currentVersion.compareTo(Version961) >= 0) {
            setProperty("linker-runtime.initialize-heap.suppress", "false"); // NOI18N
        }
    }

    /**
     * The executable name used for this toolchain; DSPICCVersionProvider runs the same name to
     * read the version.
     */
    @Override
    protected String exeName() {
        return "dspicc"; // NOI18N
    }
}
