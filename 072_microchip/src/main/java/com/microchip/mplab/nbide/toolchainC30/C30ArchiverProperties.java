/*
 * Building an instance sets the FORMAT command-line property to the ELF object-format flag. The
 * project book and configuration arguments are not read.
 */
package com.microchip.mplab.nbide.toolchainC30;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.Properties;

public class C30ArchiverProperties {

    public C30ArchiverProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
        commandLineProperties.put("FORMAT", "-omf=elf"); // NOI18N
    }

}
