/*
 * Contract for wrapping a controller interface object in a facade.
 */
package com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceFacades;

public interface ControllerFacadeCreator
{
	Object getInterfaceFacade(Object realInterface);
}
