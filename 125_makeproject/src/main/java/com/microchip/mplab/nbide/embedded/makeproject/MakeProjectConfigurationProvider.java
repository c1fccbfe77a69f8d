package com.microchip.mplab.nbide.embedded.makeproject;

import java.beans.PropertyChangeListener;

/**
 * A project's configuration provider, found in the project's lookup: listeners hear when the
 * active configuration changes.
 */
public interface MakeProjectConfigurationProvider {

    /**
     * The listener hears changes of the active configuration until it is removed.
     */
    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
