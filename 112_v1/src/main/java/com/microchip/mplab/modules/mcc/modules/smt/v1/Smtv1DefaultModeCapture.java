/*
 * Sets up the shared SMT default mode for capture; it declares only a constructor, so all its
 * listener behavior is inherited.
 */
package com.microchip.mplab.modules.mcc.modules.smt.v1;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

public class Smtv1DefaultModeCapture extends Smtv1DefaultMode implements ViewerEventListener, ModuleEventListener {
    public Smtv1DefaultModeCapture(Module moduleBase) {
        // The SMT_CAPTURE constant is the only difference from the counter variant.
        super(moduleBase, Smtv1DefaultMode.SMT_CAPTURE);
    }
}
