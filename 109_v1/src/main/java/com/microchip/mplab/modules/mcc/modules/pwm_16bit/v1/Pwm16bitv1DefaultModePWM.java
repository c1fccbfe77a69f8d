/*
 * Sets up the shared default mode for standard PWM by passing the STD_PWM constant to the base
 * constructor; all other behaviour is inherited.
 */
package com.microchip.mplab.modules.mcc.modules.pwm_16bit.v1;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

public class Pwm16bitv1DefaultModePWM extends Pwm16bitv1DefaultMode implements ViewerEventListener, ModuleEventListener {
    public Pwm16bitv1DefaultModePWM(Module moduleBase) {
        // Passing STD_PWM instead of MIRROR_PWM is what sets this class apart from the mirror
        // variant.
        super(moduleBase, Pwm16bitv1DefaultMode.STD_PWM);
    }
}
