package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironmentFactory;

/**
 * The host a configuration is built and run on: this machine.
 */
public class DevelopmentHostConfiguration {

    /**
     * Always the local machine, so builds and runs of every configuration happen here.
     */
    public ExecutionEnvironment getExecutionEnvironment() {
        return ExecutionEnvironmentFactory.getLocal();
    }

    /**
     * The platform of this machine (a PlatformTypes value), which builds the image.
     */
    public int getBuildPlatform() {
        return new PlatformInfo().getPlatform();
    }
}
