package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.MainController;

/**
 * Uses the 18F debugger behaviour unchanged.
 */
public class Debugger18J extends Debugger18F {

	public Debugger18J(MainController mc) {
		super(mc);
	}
	
	/** currently no differences to 18F debugger
	 */

}
