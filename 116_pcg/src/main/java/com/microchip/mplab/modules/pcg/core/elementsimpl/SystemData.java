/*
 * Builds manager data whose registers have been converted to ConfigurationRegister objects holding
 * ConfigurationBit entries. It then keeps a typed copy of that array for getRegisters. The
 * conversion runs in a static method because it has to finish before the super constructor uses
 * the data.
 */
package com.microchip.mplab.modules.pcg.core.elementsimpl;

import com.microchip.mplab.modules.pcg.core.elements.ConfigurationBit;
import com.microchip.mplab.modules.pcg.core.elements.ManagerData;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.Setting;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SystemData extends ManagerDataImpl {

    ConfigurationRegister[] reg;

    private static ManagerDataImpl convertRegisters(ManagerDataImpl system) {
        // Replaces the entries of system.registers in place, so the manager passed in is changed
        // too. Every setting must be a SettingImpl, or the cast throws ClassCastException.
        for (int i=0; i < system.registers.length; i++) {
            Register register = system.registers[i];
            Iterator<Setting> settingsIterator = register.getSettingsIterator();
            Map<String, ConfigurationBit> map = new HashMap<>();
            while (settingsIterator.hasNext()) {
                SettingImpl next = (SettingImpl) settingsIterator.next();
                map.put(next.getName(), new ConfigurationBit(next.getName(), next.getAlias(), next.getDescription(),
                        next.getDefaultValue(), next.options));
            }
            system.registers[i] = new ConfigurationRegister(register.getName(), register.getAlias(), map);
        }
        return system;
    }

    public SystemData(ManagerData manager) {
        super(convertRegisters((ManagerDataImpl) manager));
        // The typed copy only succeeds because every slot now holds a ConfigurationRegister. Any
        // other element type would make Arrays.copyOf throw ArrayStoreException.
        reg= Arrays.copyOf(registers,registers.length,ConfigurationRegister[].class);
    }

    public ConfigurationRegister[] getRegisters() {
        return reg;
    }

}
