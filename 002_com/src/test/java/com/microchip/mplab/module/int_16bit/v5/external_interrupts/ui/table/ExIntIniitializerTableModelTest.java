package com.microchip.mplab.module.int_16bit.v5.external_interrupts.ui.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.module.int_16bit.v5.external_interrupts.ExternalInterruptPin;
import com.microchip.mplab.modules.pcg.core.elementsimpl.PinImpl;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The initializer table of the 16-bit external interrupts, edited as its viewer's table edits it.
 */
class ExIntIniitializerTableModelTest {

    @Test
    void customNameEditIsKept() {
        PinImpl pin = new PinImpl("RB7", null, null, null, null, null, null, null);
        pin.setCustomName("EX_INT0");
        ExIntIniitializerTableModel model = new ExIntIniitializerTableModel(new ArrayList<>(List.of(new ExternalInterruptPin(pin))));
        int column = ExIntIniitializerTableModel.ExternalInterruptColumns.CUSTOM_NAME.getColumnIndex();
        // The space is sanitized into an underscore on the way in.
        model.setValueAt("door bell", 0, column);
        assertEquals("door_bell", model.getValueAt(0, column));
        model.setValueAt(" ", 0, column);       // nothing left after sanitizing: the name stays
        // This reads from the pin itself, because the model edits the wrapped PinImpl, so a
        // rejected name must leave the pin untouched.
        assertEquals("door_bell", pin.getCustomName());
    }
}
