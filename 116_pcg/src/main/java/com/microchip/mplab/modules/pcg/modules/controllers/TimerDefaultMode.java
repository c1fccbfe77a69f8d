package com.microchip.mplab.modules.pcg.modules.controllers;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;

/**
 * The timers' mode: the general mode, which also hands a timer's prescaler and period (the
 * settings aliased T2CKPS and PR2) to the modules using it, as configured properties and module
 * events, the way the CCP's PWM mode reads Timer2's.
 */
public class TimerDefaultMode extends UnsupportedMode {

    public static final String PRESCALER = "T2CKPS";
    public static final String PERIOD = "PR2";
    public static final String PRESCALER_CHANGED = "prescalerchanged";

    public TimerDefaultMode(Module moduleBase) {
        super(moduleBase);
    }

    @Override
    public void enableMode() {
        super.enableMode();
        // On enabling, both settings are sent whatever changed, so modules using the timer get the
        // current values at once.
        fireSetting(PRESCALER, PRESCALER_CHANGED, null);
        fireSetting(PERIOD, ModuleEvent.TIMER.PR_CHANGED, null);
    }

    @Override
    public void viewerChanged(ViewerEvent ve) {
        super.viewerChanged(ve);
        // The property is the changed setting's name. Only a setting matching the alias fires.
        if (ve.getType().equals("setting")) {
            fireSetting(PRESCALER, PRESCALER_CHANGED, ve.getProperty());
            fireSetting(PERIOD, ModuleEvent.TIMER.PR_CHANGED, ve.getProperty());
        }
    }

    /** Fires the selected option of the setting with that alias, if the module has it (and it is the one changed). */
    private void fireSetting(String alias, String property, String changed) {
        // A timer without the aliased setting fires nothing.
        if (getModuleData().containsSettingByAlias(alias)
                && (changed == null || changed.equals(getModuleData().getSettingByAlias(alias).getName()))) {
            // The data model must be a DefaultModuleModel here, or the cast throws.
            fireModuleEvent(property, ((DefaultModuleModel) getDataModel()).getSelectedInitializer().getOptionByAlias(alias), null);
        }
    }
}
