/*
 * Drives two 16-bit clock panels through their private methods, in the steps the system module
 * takes, and checks the combos that result. get, set and call reach private fields and methods by
 * reflection. Each test runs on the event dispatch thread and rethrows checked exceptions
 * unchecked, so the Runnable lambda can throw them.
 */
package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The 16-bit clock panels, driven through the steps the system module takes on them.
 */
public class MCU16ClockPanelsTest {

    /**
     * getDeclaredField on panel.getClass() finds only fields declared by that exact class, not
     * inherited ones; set and call look members up the same way.
     */
    static Object get(Object panel, String name) throws Exception {
        Field field = panel.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(panel);
    }

    static void set(Object panel, String name, Object value) throws Exception {
        Field field = panel.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(panel, value);
    }

    /**
     * The parameter types must match the declaration exactly, e.g. int.class rather than
     * Integer.class for dispFinalUsbFrequencies; invoke unboxes the Integer argument.
     */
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
                // With a 48 MHz USB clock shown, the second entry of the auto tuning combo must be
                // the USB reference option.
                assertEquals(MCU16_clk_sibv10.sAutoTuningUsb, autoTuning.getItemAt(1));
            } catch (Exception e) {
                // Wrapped so the lambda compiles; invokeAndWait then surfaces it through
                // InvocationTargetException and the test fails.
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    void aPrimaryOscillatorInTheConfigurationSelectsItInTheSourceCombo() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                MCU16_clk_sibv8p panel = new MCU16_clk_sibv8p();
                // the sources as getProperties lists them for a device with PRI 3-32 MHz and EC 0-32 MHz
                set(panel, "priMinStr", "3");
                set(panel, "priMaxStr", "32");
                set(panel, "ecMinStr", "0");
                set(panel, "ecMaxStr", "32");
                @SuppressWarnings("unchecked")
                JComboBox<String> sources = (JComboBox<String>) get(panel, "oscSelecter");
                // Replacing the model fixes the four entries the selection is matched against,
                // including the primary entry whose range text matches the min and max strings set
                // above.
                sources.setModel(new DefaultComboBoxModel<String>(new String[] {"FRC Oscillator (8 MHz)",
                        "Primary Oscillator (3 MHz - 32 MHz)", "External Clock (0 MHz - 32 MHz)", "LPRC Oscillator (31 KHz)"}));
                // POSCMOD XT with FNOSC PRI describes a crystal primary oscillator, so the combo
                // must pick the Primary Oscillator entry rather than External Clock.
                call(panel, "setConfigBit", new Class<?>[] {String.class, String.class}, "POSCMOD", "XT");
                call(panel, "setConfigBit", new Class<?>[] {String.class, String.class}, "FNOSC", "PRI");
                assertEquals("Primary Oscillator (3 MHz - 32 MHz)", sources.getSelectedItem());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
