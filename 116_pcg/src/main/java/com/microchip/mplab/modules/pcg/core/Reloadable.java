package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.BasicData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;

/**
 * A generatable object whose configuration is saved to the project configuration file and can be
 * reloaded from it.
 *
 * @param <R> the type of the reloaded data handed back by the parser
 * @param <T> the type of the data model used for code generation
 */
public interface Reloadable<R, T> extends Generatable<T> {

    /**
     * @return the device data (registers, interrupts, properties) this object works on
     */
    public BasicData getData();

    /**
     * @return the data to be written to the configuration file, or null if nothing is saved
     */
    public SaveConfigurationData getSaveConfiguration();

    /**
     * Restores the configuration read from the configuration file.
     *
     * @return null on success, otherwise a message describing what could not be reloaded
     */
    public String reloadConfiguration(R data);
}
