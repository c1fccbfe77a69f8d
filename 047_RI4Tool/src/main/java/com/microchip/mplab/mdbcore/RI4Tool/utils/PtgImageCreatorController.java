/*
 * Obtains a formatter by loading an init provider class by name, initialising it with the device
 * and basic info from the parent controller's data provider, then asking it for its
 * "ProgrammerToGo" provider and returning that provider's formatter.
 */
package com.microchip.mplab.mdbcore.RI4Tool.utils;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.PTGFormatterInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.ProgrammerToGo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4InitInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;

public class PtgImageCreatorController extends TestRIControllerProvider
{
	String realInitProviderClassName = "com.microchip.mplab.libs.PK4ToolsController.PK4InitInterfaceProvider";

	@Override
	public PTGFormatterInterface getPTGFormatterInterface() throws RI4ControllerException
	{
		PTGFormatterInterface formatter = null;
		try {
			Class classz = Class.forName(realInitProviderClassName);
			Object BaseClass = classz.newInstance();
			if (BaseClass instanceof RI4InitInterface) {
				RI4DataInterface data = parentController.getDataProvider();
				((RI4InitInterface) BaseClass).init(data.GetControllerDeviceInfo(), data.GetControllerBasicInfo());
				Object ptgProvider = ((RI4InitInterface) BaseClass).GetInterfaceProvider("ProgrammerToGo");
				if (ptgProvider != null && ptgProvider instanceof ProgrammerToGo) {
					formatter = ((ProgrammerToGo) ptgProvider).getPTGFormatterInterface();
				}
			}

		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
		}
		// Null when the class cannot be found or instantiated, the loaded object is not an
		// RI4InitInterface, or no ProgrammerToGo provider comes back.
		return formatter;
	}
}
