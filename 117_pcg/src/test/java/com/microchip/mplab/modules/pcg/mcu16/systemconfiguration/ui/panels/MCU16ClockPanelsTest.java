package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The 16-bit clock panels, driven through the steps the system module takes on them.
 */
public class MCU16ClockPanelsTest {

    static Object get(Object panel, String name) throws Exception {
        Field field = panel.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(panel);
    }

    static void call(Object panel, String name, Class<?>[] types, Object... args) throws Exception {
        Method method = panel.getClass().getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(panel, args);
    }

    @Test
    void aUsbClockOf48MHzOffersTheUsbReferenceForAutoTuning() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                MCU16_clk_sibv10 panel = new MCU16_clk_sibv10();
                // the PLL turned on: the USB clock goes from none to 48 MHz
                call(panel, "dispFinalUsbFrequencies", new Class<?>[] {int.class}, 48000000);
                JComboBox<?> autoTuning = (JComboBox<?>) get(panel, "cmbAutoTuningMode");
                assertEquals(MCU16_clk_sibv10.sAutoTuningUsb, autoTuning.getItemAt(1));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
