package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

/**
 * The linker settings of a configuration: the libraries it links.
 */
public class LinkerConfiguration {

    /**
     * One list for the object's whole life. MakeConfiguration.copy sets values into it rather than
     * replacing it.
     */
    private final LibrariesConfiguration librariesConfiguration = new LibrariesConfiguration();

    public LibrariesConfiguration getLibrariesConfiguration() {
        return librariesConfiguration;
    }
}
