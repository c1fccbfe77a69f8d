/*
 * Builds the runtime properties used when XC16 option emissions are computed, setting two
 * suppression flags right after the base accessor is constructed.
 */
package com.microchip.mplab.nbide.toolchainXC16;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LanguageToolRuntimePropertiesAccessor;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

public class XC16RuntimeProperties extends LanguageToolRuntimePropertiesAccessor {

    public XC16RuntimeProperties(MakeConfigurationBook desc, MakeConfiguration conf) {
        super(desc, conf);
        // Stores the string "true" or "false", depending on whether conf is a linker
        // configuration.
        setProperty("generic-16-bit.suppress", Boolean.toString(conf.isLinkerConfiguration()));
        supressResponseFileOption(conf);
    }

    /**
     * Sets the response-file option suppression to "true" every time; conf is not read.
     */
    private void supressResponseFileOption(MakeConfiguration conf) {
        String value;
        value = "true";
        setProperty("opt-xc16-linker-response-files.suppress", value);
    }
}
