package com.microchip.mplab.modules.mcc.modules.i2c.v2;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

/**
 *
 * Functionality for this mode is implemented in I2cv2DefaultMode
 */

public class I2cv2DefaultModeI2CSlave extends I2cv2DefaultMode implements ViewerEventListener, ModuleEventListener {

        /**
         * Passes the slave mode constant so the shared base class selects slave behaviour; this
         * class adds nothing else.
         */
        public I2cv2DefaultModeI2CSlave(Module moduleBase) {
        super(moduleBase, I2C_MODE_SLAVE);
    }
   
    @Override
    public void cleanUp() {
       // nothing to dispose in this mode
    }
}
