package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

/**
 * Found in a project's lookup: gives the project's book of configurations.
 */
public interface ConfigurationBookProvider {

    MakeConfigurationBook getConfigurationDescriptor();

    /**
     * The same book as getConfigurationDescriptor().
     */
    default MakeConfigurationBook getConfigurationBook() {
        // Implementations need to provide only getConfigurationDescriptor.
        return getConfigurationDescriptor();
    }
}
