/*
 * Runtime properties for PICC18 that record in is.egg whether the configuration's device is an EGG
 * part; LinkerProperties builds one to evaluate C18 option emission.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LanguageToolRuntimePropertiesAccessor;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.logging.Level;

public class PICC18RuntimeProperties extends LanguageToolRuntimePropertiesAccessor {

    public PICC18RuntimeProperties(MakeConfigurationBook desc, MakeConfiguration conf) {
        super(desc, conf);

        MPLABLogger.mplog.log(Level.FINEST, "PICC18RuntimeProperties: being created");

        // Requires a resolved device, since isEgg is called on getPic's result with no null check.
        xPIC xpic = getPic();
        if (xpic.isEgg())
            setProperty("is.egg", "true");
        else setProperty("is.egg", "false");
    }
}
