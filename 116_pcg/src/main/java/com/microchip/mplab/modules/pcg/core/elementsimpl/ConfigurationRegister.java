/*
 * Adds to the register type a way to walk its settings as configuration bits.
 * getConfigurationBitIterator wraps the settings iterator from the parent class and casts every
 * element on the way out. The settings map given to the constructor therefore needs to hold
 * ConfigurationBit values, since any other Setting causes a ClassCastException in next.
 */
package com.microchip.mplab.modules.pcg.core.elementsimpl;

import com.microchip.mplab.modules.pcg.core.elements.ConfigurationBit;
import com.microchip.mplab.modules.pcg.core.elements.Setting;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public class ConfigurationRegister extends RegisterImpl {

    public ConfigurationRegister(String name, String alias, Map<String, ? extends Setting> settings) {
        super(name, alias, settings);
    }

    public Iterator<ConfigurationBit> getConfigurationBitIterator() {
        return new ConfigurationBitIterator(this);
    }

    private static class ConfigurationBitIterator implements Iterator<ConfigurationBit> {

        final Iterator<Setting> settingsIterator;

        ConfigurationBitIterator(ConfigurationRegister register) {

            if (register == null) {
                throw new NullPointerException("The hashmap iterator must not be null");
            }
            this.settingsIterator = register.getSettingsIterator();
        }

        @Override
        public boolean hasNext() {
            return this.settingsIterator.hasNext();
        }

        @Override
        public ConfigurationBit next() {
            // hasNext is checked here so that a call past the end throws NoSuchElementException
            // from this class, independent of how the underlying iterator behaves.
            if (settingsIterator.hasNext()) {
                return (ConfigurationBit) settingsIterator.next();
            }

            throw new NoSuchElementException();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Not allowed to remove Settings");
        }
    }
}
