/*
 * Checks that an UnsupportedMode built for a module named TMR2 yields a DefaultModuleModel whose
 * instance number is 2, both as the string "2" and as the int 2.
 */
package com.microchip.mplab.modules.pcg.modules.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;

import org.junit.jupiter.api.Test;

/**
 * The general mode of a numbered module instance.
 */
public class UnsupportedModeTest {

    @Test
    void aNumberedModuleKeepsItsInstanceNumber() {
        // Only getModuleName is overridden, so the name is the only source the instance number can
        // come from.
        Module tmr2 = new Module(null) {
            @Override
            public String getModuleName() {
                return "TMR2";
            }
        };
        DefaultModuleModel model = (DefaultModuleModel) new UnsupportedMode(tmr2).getDataModel();
        assertEquals("2", model.getInstanceNumber());
        assertEquals(2, model.getInstanceNumberInt());
    }
}
