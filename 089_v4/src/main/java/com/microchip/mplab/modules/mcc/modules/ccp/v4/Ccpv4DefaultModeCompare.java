/*
 * Compare-mode module class with no members of its own: its constructor passes the module base and
 * the inherited CCP_MODE_COMPARE constant to Ccpv4DefaultMode.
 */
package com.microchip.mplab.modules.mcc.modules.ccp.v4;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

/**
 * Default class for compare mode, just call parent constructor
 */
public class Ccpv4DefaultModeCompare extends Ccpv4DefaultMode implements ViewerEventListener, ModuleEventListener{

    public Ccpv4DefaultModeCompare(Module moduleBase)
    {
        super(moduleBase, CCP_MODE_COMPARE);
    }

}
