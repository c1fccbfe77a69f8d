/*
 * Checks that the write protect panel, once initialized from a system module model, selects the
 * current settings of the segment page and range bits in its combos, not their first options. An
 * anonymous SystemModuleModel answers getConfigurationBit from a map of four bits built by bit().
 * The panel's private combos are then read back by reflection.
 */
package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.modules.pcg.core.elements.ConfigurationBit;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elementsimpl.OptionImpl;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.SystemModuleModel;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/**
 * The write protect panel opened on a module whose segment page and range are not the first
 * options.
 */
public class MCU16WriteProtectPanelv1Test {

    /**
     * Builds a bit whose options are numbered from 0 in the order given, each described as
     * "<option> description"; the assertions compare the combo selection against those
     * descriptions.
     */
    private static ConfigurationBit bit(String name, String selected, String... options) {
        Option[] o = new Option[options.length];
        for (int i = 0; i < options.length; i++) {
            o[i] = new OptionImpl(options[i], i, options[i] + " description", null);
        }
        return new ConfigurationBit(name, name, name, selected, o);
    }

    @Test
    void theCombosShowTheCurrentSettings() throws Exception {
        final Map<String, ConfigurationBit> bits = new HashMap<String, ConfigurationBit>();
        // Each selected value is not the first option, e.g. WPFP2 is index 2 of three, so a combo
        // left on its first item fails the check.
        bits.put("WPFP", bit("WPFP", "WPFP2", "WPFP0", "WPFP1", "WPFP2"));
        bits.put("WPEND", bit("WPEND", "WPENDMEM", "WPSTARTMEM", "WPENDMEM"));
        bits.put("WPCFG", bit("WPCFG", "WPCFGDIS", "WPCFGEN", "WPCFGDIS"));
        bits.put("WPDIS", bit("WPDIS", "WPEN", "WPEN", "WPDIS"));
        MCU16WriteProtectPanelv1 panel = new MCU16WriteProtectPanelv1();
        panel.initializeConfigurationSettings(new SystemModuleModel(null) {
            @Override
            public ConfigurationBit getConfigurationBit(String bitName) {
                return bits.get(bitName);
            }
        });
        assertEquals("WPFP2 description", combo(panel, "segPageCbo").getSelectedItem());
        assertEquals("WPENDMEM description", combo(panel, "rangeCbo").getSelectedItem());
    }

    /**
     * Reads a private combo field by name; a missing field throws NoSuchFieldException, failing
     * the test.
     */
    private static JComboBox<?> combo(MCU16WriteProtectPanelv1 panel, String name) throws Exception {
        Field f = MCU16WriteProtectPanelv1.class.getDeclaredField(name);
        f.setAccessible(true);
        return (JComboBox<?>) f.get(panel);
    }
}
