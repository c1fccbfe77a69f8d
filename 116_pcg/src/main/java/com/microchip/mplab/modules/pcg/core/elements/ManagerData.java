package com.microchip.mplab.modules.pcg.core.elements;

import com.microchip.mplab.modules.pcg.core.Module;

/**
 * Module data for a manager module, adding additional properties and the list of managed modules.
 */
public interface ManagerData extends BasicData {
    
    /**
     * Returns the list of all the additional properties in the module
     *
     * @return Array of additionalProperties
     */
    AdditionalProperty[] getAdditionalProperties();
    
    Module[] getModuleList();
}
