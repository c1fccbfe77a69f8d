/*
 * Declares a 24FJ debugger that inherits all behaviour from Debugger33FJ.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.MainController;

public class Debugger24FJ extends Debugger33FJ {
	
	public Debugger24FJ(MainController mc) {
		super(mc);
	}
}
