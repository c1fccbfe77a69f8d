package com.microchip.mplab.modules.pcg.modules.models;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elementsimpl.PinImpl;

import org.junit.jupiter.api.Test;

/**
 * The GPIO table with several rows selected: after a pin above them is removed, a change of
 * direction goes to the selected pins that are left. And the interrupt-on-change columns.
 */
public class GpioConfigurationModelTest {

    @Test
    void removingAPinKeepsTheMultipleSelectionOnItsPins() {
        GpioConfigurationModel model = new GpioConfigurationModel();
        model.getTableModel();
        Pin ra0 = new PinImpl("RA0", null, null, null, null, null, null, null);
        Pin ra1 = new PinImpl("RA1", null, null, null, null, null, null, null);
        Pin ra2 = new PinImpl("RA2", null, null, null, null, null, null, null);
        model.addPin(ra0);
        model.addPin(ra1);
        model.addPin(ra2);
        model.setMultiplePins(new int[] {1, 2});
        model.removePin(ra0);
        model.setSelectedPinDirection(Pin.OUTPUT);
        assertEquals(Pin.OUTPUT, ra1.getDirection());
        assertEquals(Pin.OUTPUT, ra2.getDirection());
    }

    @Test
    void enablingEdgelessChangeOnANegativeEdgePinMakesItEdgeless() {
        // no pin manager of an earlier device is told of the change
        PinImpl.setPropertyChangeListener(null);
        GpioConfigurationModel model = new GpioConfigurationModel();
        model.getTableModel();
        Pin ra0 = new PinImpl("RA0", null, null, null, null, null, null, null);
        model.addPin(ra0);
        model.setSelectedPin(0);
        model.setSelectedPinIOCNegative(2);
        model.setSelectedPinIOC(1);
        assertEquals(4, ra0.getIOCEdge());
    }
}
