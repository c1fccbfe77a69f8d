package com.microchip.mplab.modules.mcc.modules.i2c.v2;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

/**
 *
 * Functionality for this mode is implemented in I2cv2DefaultMode
 */

public class I2cv2DefaultModeI2CMaster extends I2cv2DefaultMode implements ViewerEventListener, ModuleEventListener {
    
    /**
     * The mode constant passed up is the only thing that distinguishes this class from the slave
     * mode; all behaviour lives in I2cv2DefaultMode.
     */
    public I2cv2DefaultModeI2CMaster(Module moduleBase) {
        super(moduleBase, I2C_MODE_MASTER);
    }
  
    @Override
    public void cleanUp() {
       // nothing to dispose in this mode
    }
}
