/*
 * Checks that the 8-bit interrupt manager, after reloading saved interrupt data, lists interrupts
 * in the saved order, not the order they were added in. Removing all interrupts of one module must
 * then leave the rest. The manager is fed the saved configuration, then the modules' interrupts,
 * then told reloading has finished, and only then is its model read.
 */
package com.microchip.mplab.modules.pcg.mcu8.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.modules.pcg.core.PCGObject;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elementsimpl.InterruptImpl;
import com.microchip.mplab.modules.pcg.core.elementsimpl.ManagerReloadDataImpl;
import com.microchip.mplab.modules.pcg.core.models.InterruptManagerModel;
import com.microchip.mplab.modules.pcg.core.test.PCGManagerTestImpl;
import com.microchip.mplab.modules.pcg.core.utils.Pair;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class InterruptManagerMCU8Test {

    /**
     * The anonymous PCGObject implements getName only, which is all the manager and the assertions
     * read here.
     */
    static PCGObject source(final String name) {
        return new PCGObject() {
            @Override
            public String getName() {
                return name;
            }
        };
    }

    @Test
    void aReloadedPIC18ProjectKeepsItsInterruptOrderBeforeTheViewerIsShown() {
        new PCGManagerTestImpl().update("PIC18F46K22");
        InterruptManagerMCU8 manager = new InterruptManagerMCU8(null);
        ManagerReloadDataImpl saved = new ManagerReloadDataImpl("Interrupt Manager", "", true);
        // TMR0 is saved with "2", while TMR1 to TMR3 are saved with "1"; the assertion expects
        // only the "1" entries in the low list.
        saved.addInterrupt("TMR0", "TMRI", "2");
        saved.addInterrupt("TMR1", "TMRI", "1");
        saved.addInterrupt("TMR2", "TMRI", "1");
        saved.addInterrupt("TMR3", "TMRI", "1");
        manager.reloadConfiguration(saved);
        PCGObject tmr3 = source("TMR3");
        // Adding in reverse order, TMR3 first, means the expected order TMR1, TMR2, TMR3 can only
        // come from the saved data.
        for (PCGObject module : new PCGObject[] {tmr3, source("TMR2"), source("TMR1"), source("TMR0")}) {
            Interrupt overflow = new InterruptImpl("TMRI", module.getName() + "IF", module.getName() + "IE",
                    module.getName() + "IP", "1-2", module.getName() + "_ISR", "", 0, 0);
            manager.addInterrupt(module, overflow);
        }
        // Reloading is finished before the model is read, because the check concerns the state
        // left after reloading.
        manager.reloadingFinished();
        List<String> low = new ArrayList<String>();
        for (Pair<PCGObject, Interrupt> pair : ((InterruptManagerModel) manager.getDataModel()).getLowList()) {
            low.add(pair.getValue1().getName());
        }
        // Only three names are expected, so TMR0 must not be in the low list.
        assertEquals("[TMR1, TMR2, TMR3]", low.toString());
        manager.removeAllInterrupts(tmr3);
        // Four interrupts were added; removing those of tmr3, the same object that was added,
        // leaves three.
        assertEquals(3, manager.getNumberOfInterrupts());
    }
}
