/*
 * Wraps manager data so that every register becomes a ConfigurationRegister. convertRegisters
 * rebuilds each register in place, copying every setting into a ConfigurationBit, before the data
 * reaches the superclass constructor. The constructor then keeps a copy of the register array
 * typed as ConfigurationRegister.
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

public class SystemData extends ManagerDataImpl{
	ConfigurationRegister [] reg;
	/**
	 * Mutates the passed object's registers array. Each setting must be a SettingImpl, whose
	 * options are handed to the new ConfigurationBit.
	 */
	private static ManagerDataImpl convertRegisters(ManagerDataImpl d){
		Register register;
		for (int i = 0; i < d.registers.length; i++) {
			register = d.registers[i];			
			Iterator<Setting> settingsIterator = register.getSettingsIterator();
			Map<String, Setting> m= new HashMap<String, Setting>();
			SettingImpl next;
			while (settingsIterator.hasNext()) {
				next = (SettingImpl) settingsIterator.next();
				m.put(next.getName(), new ConfigurationBit(next.getName(), next.getAlias(), next.getDescription(), next.getDefaultValue(), next.options));
			}
			d.registers[i]=new ConfigurationRegister(register.getName(), register.getAlias(), m);
		}
		return d;

	}
	
	public SystemData(ManagerData data) {
		super(convertRegisters((ManagerDataImpl)data));
		// The typed copy succeeds only because every element was converted above. It is a separate
		// array holding the same register objects.
		this.reg=Arrays.copyOf(registers,registers.length,ConfigurationRegister[].class);
	}
	
	public ConfigurationRegister[] getRegisters(){
		return reg;
	}

}
