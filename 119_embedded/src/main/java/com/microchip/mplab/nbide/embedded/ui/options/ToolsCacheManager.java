package com.microchip.mplab.nbide.embedded.ui.options;

import com.microchip.mplab.nbide.embedded.api.LanguageToolchainManager;

import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironmentFactory;

/**
 * Working copies of the toolchain managers for the options panels. Only this machine's
 * toolchains are known: no remote host is set up.
 */
public class ToolsCacheManager {

    public boolean isRemoteAvailable() {
        return false;
    }

    /**
     * Always this machine, in line with isRemoteAvailable being false.
     */
    public ExecutionEnvironment getDefaultHostEnvironment() {
        return ExecutionEnvironmentFactory.getLocal();
    }

    /**
     * A copy of the manager of the environment (this machine's); with initialize false only its
     * current toolchains, with true the same (they are found when projects name them).
     */
    public LanguageToolchainManager getCompilerSetManagerCopy(ExecutionEnvironment env, boolean initialize) {
        // env and initialize are not used: every call copies the default manager.
        return LanguageToolchainManager.getDefault().deepCopy();
    }
}
