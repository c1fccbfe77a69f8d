/*
 * Forwards the connect-interface calls to a shared MainController so that subclasses inherit them,
 * reaching the controller through the protected field. Most methods log entry, forward the call to
 * the controller or to its programmer, and log exit. The communication object, power settings,
 * tool settings and LED level are all stored on the controller, so later calls through the same
 * controller act on them. Reading the target ID adds a status check and turns most read failures
 * into one fixed exception. The secure JTAG methods go straight to the programmer with no logging.
 */
package com.microchip.mplab.libs.RI4ToolsController.implementations;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PowerInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TargetIDInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VoltagesInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.RI4Logger;
import com.microchip.mplab.libs.RI4ToolsController.comm.StatusCheckerInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;

import java.util.logging.Level;

/**
 * This class implements basic interface methods for Connect functions. It holds
 * the instance of MainController and is extended by other classes.
 * 
 * 
 */
public abstract class RI4ConnectInterfaceImpl implements RI4ConnectInterface {

	/**
	 * Logger to use for logging
	 */
	protected static final RI4Logger logger = RI4Logger.getInstance();

	/**
	 * The reference to controller
	 */
	protected MainController controller;

	/**
	 * Creates new instances. Only subclasses able to create instances.
	 * 
	 * @param controller
	 *            The reference to controller
	 */
	public RI4ConnectInterfaceImpl(MainController controller) {
		// The controller is not checked here, so a null reference only fails, with a
		// NullPointerException, at the first forwarded call.
		this.controller = controller;
	}

	@Override
	public boolean EstablishCommunincations(RI4ComInterface Com) throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4ConnectInterfaceImpl", "EstablishCommunications"); //$NON-NLS-1$
		// The result is true whenever setComm returns normally, so any failure to store the
		// communication object has to reach the caller as an exception.
		controller.setComm(Com);
		logger.exiting(Level.INFO, "RI4ConnectInterfaceImpl", "EstablishCommunications"); //$NON-NLS-1$
		return true;
	}

	@Override
	public VoltagesInfo GetVoltageInfo() throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4ConnectInterfaceImpl", "GetVoltageInfo"); //$NON-NLS-1$
		// Nothing is cached here: each call asks the programmer again.
		VoltagesInfo voltagesInfo = controller.getProgrammer().getVoltagesInfo();
		logger.exiting(Level.INFO, "RI4ConnectInterfaceImpl", "GetVoltageInfo"); //$NON-NLS-1$

		return voltagesInfo;
	}

	@Override
	public TargetIDInfo GetTargetIDInfo() throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4ConnectInterfaceImpl", "GetTargetIDInfo"); //$NON-NLS-1$
		TargetIDInfo targetID = null;
		// Check bist status
		StatusCheckerInterface checker = controller.getChecker();
		// The status check runs before the programmer is asked for the ID, so if the check throws,
		// no read is attempted.
		checker.checkStatus_Bist(true);
		try {
			targetID = controller.getProgrammer().getTargetID();
		} catch (RI4ControllerException ex) {
			// ISP command failures are rethrown unchanged so the caller keeps the specific cause.
			// Any other RI4ControllerException is replaced by CouldNotReadDeviceID, which drops
			// the original detail. Exceptions of other types are not caught and pass through as
			// they are.
			if (ex.isIspCommandFailError()) {
				throw ex;
			} else {
				throw new RI4ControllerException(RI4EnumExceptions.CouldNotReadDeviceID);
			}
		}
		// The exit log reads the device ID from the returned object and prints it in lowercase
		// hex, so an ID of 30 is logged as "devID = 0x1e".
		logger.exiting(Level.INFO, "RI4ConnectInterfaceImpl", String.format("GetTargetIDInfo, devID = 0x%x", targetID.GetDeviceID())); //$NON-NLS-1$ //$NON-NLS-2$
		return targetID;
	}

	@Override
	public void SetPowerInfo(PowerInfo Power) throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4ConnectInterfaceImpl", "SetPowerInfo"); //$NON-NLS-1$
		// The power settings are stored on the controller, so they affect the controller's later
		// operations rather than this object.
		controller.setPowerInfo(Power);
		logger.exiting(Level.INFO, "RI4ConnectInterfaceImpl", "SetPowerInfo"); //$NON-NLS-1$
	}

	@Override
	public void SetToolInfo(ToolInfo Tool) throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4ConnectInterfaceImpl", "SetToolInfo"); //$NON-NLS-1$
		// The tool settings are kept on the controller; the debug interface reads them back there
		// when it decides whether a debug session may start.
		controller.setToolInfo(Tool);
		logger.exiting(Level.INFO, "RI4ConnectInterfaceImpl", "SetToolInfo"); //$NON-NLS-1$
	}

	@Override
	public void SetLEDBrightness(int level) throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4ConnectInterfaceImpl", String.format("SetLEDBrightness level=%d", level)); //$NON-NLS-1$
		// The level is passed on unchanged, with no range check in this method.
		controller.setLedIntensity(level);
		logger.exiting(Level.INFO, "RI4ConnectInterfaceImpl", "SetLEDBrightness"); //$NON-NLS-1$
	}

	// Not supported
	@Override
	public byte[] HandleConfig() throws RI4ControllerException {
		// This throws an unchecked UnsupportedOperationException, not an RI4ControllerException,
		// so handlers that catch only the declared type will not catch it.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void Disconnect(RI4ComInterface Com) throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4ConnectInterfaceImpl", "Disconnect"); //$NON-NLS-1$
		logger.exiting(Level.INFO, "RI4ConnectInterfaceImpl", "Disconnect"); //$NON-NLS-1$
	}

	@Override
	public void selectCore(String name) throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4ConnectInterfaceImpl", String.format("selectCore = %s", name)); //$NON-NLS-1$
		// The name is only written to the log; the controller's selectCPU call takes no argument.
		controller.selectCPU();
		logger.exiting(Level.INFO, "RI4ConnectInterfaceImpl", "selectCore"); //$NON-NLS-1$
	}

	@Override
	public long GetSecureJtagId() throws RI4ControllerException {
		// These four secure JTAG calls are plain pass-throughs to the programmer, with no logging
		// and no exception mapping, so any error the programmer raises reaches the caller as it
		// is.
		return controller.getProgrammer().GetSecureJtagId();
	}

	@Override
	public byte[] GetSecureJtagUuid() throws RI4ControllerException {
		return controller.getProgrammer().GetSecureJtagUuid();
	}

	@Override
	public byte[] GetSecureJtagNounce() throws RI4ControllerException {
		return controller.getProgrammer().GetSecureJtagNounce();
	}

	@Override
	public void SecuredJtagHostResponse(byte[] HostResponde) throws RI4ControllerException {
		controller.getProgrammer().SecuredJtagHostResponse(HostResponde);
	}
}
