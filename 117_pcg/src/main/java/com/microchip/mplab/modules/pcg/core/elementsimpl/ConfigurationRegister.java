/*
 * Presents a register's settings as configuration bits. Construction defers to RegisterImpl, and
 * the iterator walks the inherited settings iterator, casting each element to ConfigurationBit, so
 * every stored setting must be one.
 */
package com.microchip.mplab.modules.pcg.core.elementsimpl;

import com.microchip.mplab.modules.pcg.core.elements.ConfigurationBit;
import com.microchip.mplab.modules.pcg.core.elements.Setting;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public class ConfigurationRegister extends RegisterImpl{

	public ConfigurationRegister(String name, String alias, Map<String, Setting> settings){
		super(name,alias,settings);
	}
	public Iterator<ConfigurationBit> getConfigurationBitIterator() {
		return new ConfigurationBitIterator(this);
	}
	/**
	 * Read-only view of the settings: next casts each setting, so a setting of another type fails
	 * with ClassCastException, and remove always throws.
	 */
	private static class ConfigurationBitIterator implements Iterator<ConfigurationBit>{
		final Iterator<Setting> settingsIterator;

		/**
		 * @param register the register whose settings are iterated
		 */
		ConfigurationBitIterator(ConfigurationRegister register) {
			if (register == null )
				throw new NullPointerException("The hashmap iterator must not be null");
			this.settingsIterator = register.getSettingsIterator();
		}

		public boolean hasNext() {
			return this.settingsIterator.hasNext();
		}
		public ConfigurationBit next() {
			if (this.settingsIterator.hasNext()){
				return (ConfigurationBit)settingsIterator.next();
			}else
				throw new NoSuchElementException();
		}
		public void remove() {
			throw new UnsupportedOperationException("Not allowed to remove Settings");
		}
	}

}
