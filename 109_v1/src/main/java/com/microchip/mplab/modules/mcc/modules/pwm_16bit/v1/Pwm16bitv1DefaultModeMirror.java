/*
 * Sets up the shared default mode for mirror PWM by passing the MIRROR_PWM constant to the base
 * constructor; all other behaviour is inherited.
 */
package com.microchip.mplab.modules.mcc.modules.pwm_16bit.v1;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

public class Pwm16bitv1DefaultModeMirror extends Pwm16bitv1DefaultMode implements ViewerEventListener, ModuleEventListener {
    public Pwm16bitv1DefaultModeMirror(Module moduleBase) {
        // This constant is the only thing that differs from Pwm16bitv1DefaultModePWM.
        super(moduleBase, Pwm16bitv1DefaultMode.MIRROR_PWM);
    }
}
