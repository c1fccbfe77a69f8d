/*
 * Holds four independent references for diagnostics: the USB communication interface, the command
 * set, the programmer and the controller. Each getter returns whatever its setter last stored, or
 * null if that setter was never called. Nothing here links the four references, so the caller has
 * to set values that belong together.
 */
package com.microchip.mplab.libs.RI4ToolsController.implementations;

import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.comm.Commands;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ControllerDiagnosticsInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ToolCommUsbInterface;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Programmer;

public class RI4ControllerDiagnosticsInterfaceImpl implements RI4ControllerDiagnosticsInterface {

	private RI4ToolCommUsbInterface toolCommUsbInterface;
	private Commands commands;
	private Programmer programmer;
	private MainController controller;

	@Override
	public RI4ToolCommUsbInterface getToolCommUsbInterface() {
		return toolCommUsbInterface;
	}

	/**
	 * This setter stores the value that getToolCommUsbInterface returns; its spelling differs from
	 * the getter's name.
	 */
	public void setoolCommUsbInterface(RI4ToolCommUsbInterface toolCommInterface) {
		this.toolCommUsbInterface = toolCommInterface;
	}

	@Override
	public Commands getCommandsInterface() {
		return commands;
	}

	public void setCommands(Commands commands) {
		this.commands = commands;
	}

	@Override
	public Programmer getProgrammerInterface() {
		return programmer;
	}

	/**
	 * This setter pairs with getProgrammerInterface, and setCommands pairs with
	 * getCommandsInterface.
	 */
	public void setProgrammerInterface(Programmer programmer) {
		this.programmer = programmer;
	}

	@Override
	public MainController getController() {
		return controller;
	}

	public void setController(MainController controller) {
		this.controller = controller;
	}

}
