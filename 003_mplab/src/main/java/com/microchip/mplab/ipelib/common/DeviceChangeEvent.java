/*
 * A property change event that reads its assembly from the shared singleton session when asked,
 * instead of storing it.
 */
package com.microchip.mplab.ipelib.common;

import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.beans.PropertyChangeEvent;

public class DeviceChangeEvent extends PropertyChangeEvent {
	
	public Assembly getAssembly(){
		return SharedData.getSingletonObject().getAssemblySession();
	}

	public DeviceChangeEvent(Object source) {
		
        super(source, null, null, null);
    }

}
