/*
 * Publishes device facts as string runtime properties on the base accessor: whether the device is
 * an egg, whether an SEE device has dual EEPROM width, and whether absolute mode is valid.
 * BasicProperties passes an instance to getEmissionPairs when reading the absolute-mode and
 * eeprom-width options.
 */
package com.microchip.mplab.nbide.toolchainMPASMWIN;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LanguageToolRuntimePropertiesAccessor;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.XMLBaseMakefileWriter;

import java.util.List;

public class MPASMWINSuiteRuntimeProperties extends LanguageToolRuntimePropertiesAccessor {
    
    private CommonPropertiesGetter propGetter;

    public MPASMWINSuiteRuntimeProperties(MakeConfigurationBook desc, MakeConfiguration conf) {
        super(desc, conf);

        xPIC xpic = getPic();

        if (xpic.isEgg()) {
            setProperty("is.egg", "true");
        } else {
            setProperty("is.egg", "false");
        }
        
        boolean isSEE = false;
        // Set to false first so the key exists for every device; only an SEE device of type both
        // turns it true.
        setProperty("is.EEWithDualWidth", "false");

        // SEE
        propGetter = new CommonPropertiesGetter(desc, conf);
        if (propGetter.isSeeType()) {
            isSEE = true;
            CommonPropertiesGetter.SeeType type = propGetter.getSeeType();
            if (type.equals(CommonPropertiesGetter.SeeType.both)) {
                setProperty("is.EEWithDualWidth", "true");
            }
        }

        List<String> filesInSourceDir = XMLBaseMakefileWriter.getListOfSourceFilesInProjects(desc, conf);
        // True only with exactly one source file on a non-SEE device; a null list also gives
        // false.
        if (filesInSourceDir != null && filesInSourceDir.size() == 1 && !isSEE){
            setProperty("is.absoluteModeValid", "true");
        } else {
            setProperty("is.absoluteModeValid", "false");
        }
    }
}
