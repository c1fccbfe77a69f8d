package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import java.beans.PropertyChangeSupport;

/**
 * Registered in the default lookup: makes one kind of auxiliary object for each configuration
 * read or created.
 */
public interface ConfigurationAuxObjectProvider {

    ConfigurationAuxObject factoryCreate(String baseDir, PropertyChangeSupport pcs);
}
