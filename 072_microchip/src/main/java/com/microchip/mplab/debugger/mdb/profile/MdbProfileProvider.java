package com.microchip.mplab.debugger.mdb.profile;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationAuxObject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationAuxObjectProvider;

import java.beans.PropertyChangeSupport;

/**
 * Represents the associated node provider where the debugger is the provider of the
 * profile information.
 * 
 */
public class MdbProfileProvider implements ConfigurationAuxObjectProvider {

	@Override
	public ConfigurationAuxObject factoryCreate(String baseDir, PropertyChangeSupport pcs) {
		// Each profile is wired to the configuration's PropertyChangeSupport so setter changes
		// reach its listeners; baseDir is unused.
		return new MdbProfile(pcs);
	}

}
