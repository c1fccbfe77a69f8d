/*
 * Extends DefaultModuleModel with one boolean flag that starts true at construction and is read or
 * replaced through a plain getter and setter.
 */
package com.microchip.mplab.modules.mcc.modules.cwg.v1.cwg;

import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;

public class Cwgv1ConfigurationModel extends DefaultModuleModel {

    private boolean BridgeEnabled;
    
    public Cwgv1ConfigurationModel(String modeName, String instancenumber) {
        super(modeName, instancenumber);
        // Until setBridgeEnabled is called with false, getBridgeEnabled reports true.
        BridgeEnabled = true;
    }

    public boolean getBridgeEnabled() {
        return BridgeEnabled;
    }

    public void setBridgeEnabled(boolean bridgeEnVal) {
        BridgeEnabled = bridgeEnVal;
    }
    
    
}
