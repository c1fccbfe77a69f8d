/*
 * Contract for sharing a tool's controller across cores: a timed lock that also selects the
 * requested core, plus per-core connection providers.
 */
package com.microchip.mplab.mdbcore.RI4Tool.controllerarbiter;

import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;

public interface ControllerArbiter {

	public boolean acuireLock(String selectedCore, long timeoutMs);

	public void releaseLock();

	public void setConnectProvider(RI4ConnectInterface connectInt, String core);

	public void removeConnectProvider(String core);

}
