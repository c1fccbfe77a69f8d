/*
 * Hands out one ControllerArbiterProvider per tool serial number, created on first request and
 * reused afterwards, so callers for the same tool share one lock.
 */
package com.microchip.mplab.mdbcore.RI4Tool.controllerarbiter;

import java.util.HashMap;
import java.util.Map;

public class ControllerArbiterFactory {

	private static Map<String, ControllerArbiter> arbiterMap = new HashMap<String, ControllerArbiter>();

	private ControllerArbiterFactory() {
	};

	public static ControllerArbiter createControllerArbiter(String toolSerialNum) {
		if (!arbiterMap.containsKey(toolSerialNum)) {
			arbiterMap.put(toolSerialNum, new ControllerArbiterProvider());
		}
		return arbiterMap.get(toolSerialNum);
	}

}
