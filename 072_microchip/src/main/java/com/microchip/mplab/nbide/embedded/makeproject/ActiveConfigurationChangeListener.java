/*
 * Subscribes itself to property changes of a MakeProjectConfigurationProvider as soon as it is
 * constructed, and keeps that provider and an AssemblyProviderImpl as fields. Incoming events are
 * filtered by property name, so only "activeConfiguration" changes reach the branch in
 * propertyChange.
 */
package com.microchip.mplab.nbide.embedded.makeproject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/*
 * Listens for changes of the active configuration of a project.
 */
public class ActiveConfigurationChangeListener implements PropertyChangeListener {
    
    MakeProjectConfigurationProvider confProvider = null;
    AssemblyProviderImpl assemblyProviderImpl = null;
    
    public ActiveConfigurationChangeListener (MakeProjectConfigurationProvider confProvider, AssemblyProviderImpl assemblyProviderImpl) {
        // register to receive updates upon configuration changes
        this.confProvider = confProvider;
        // Registration happens inside the constructor, so the instance is subscribed for as long
        // as the provider keeps it.
        this.confProvider.addPropertyChangeListener(this);
        this.assemblyProviderImpl = assemblyProviderImpl;
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The literal is compared first, so an event with a null property name is ignored.
        if ("activeConfiguration".equals(evt.getPropertyName())) {
           
        }
    }
    
}
