/*
 * Sets up the shared SMT default mode for counting and, like the capture variant, adds nothing
 * beyond its constructor.
 */
package com.microchip.mplab.modules.mcc.modules.smt.v1;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

public class Smtv1DefaultModeCounter extends Smtv1DefaultMode implements ViewerEventListener, ModuleEventListener {
    public Smtv1DefaultModeCounter(Module moduleBase) {
        // The module is passed on unchanged; SMT_COUNTER is what sets this class apart.
        super(moduleBase, Smtv1DefaultMode.SMT_COUNTER);
    }
}
