/*
 * Publishes simulator facts about the selected device as "true" or "false" string properties
 * whenever an assembly is set. It scans the device's SFR descriptions for an auxiliary clock
 * register. It then walks from the assembly's Simulator to its data store, processor and
 * peripheral set to report which ADC and UART peripherals exist, along with the debug flag.
 */
package com.microchip.mplab.mdbcore.simulator.opt;

import com.microchip.crownking.edc.SFR;
import com.microchip.mplab.mdbcore.OptSupport.RuntimeProperties;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.Simulator;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Node;

public class SimulatorRuntimeProperties extends RuntimeProperties {
	PicType type;

	@Override
	public void setAssembly(Assembly assembly) {
		super.setAssembly(assembly);

		logger.log(Level.FINEST, "SimulatorRuntimeProperties: being created"); //NOI18N

		type = getPicType();

		// Auxiliary Clock exists
		boolean auxClockExists = false;
		SFR picSFRDesc = null;
		Map<Long, Node> picSFRDescs = getPic().getAddrOntoSFR();
		for (Map.Entry<Long, Node> entry : picSFRDescs.entrySet()) {
			picSFRDesc = new SFR(entry.getValue());
			// Stops at the first SFR named ACLKCON in any letter case; if no such SFR exists the
			// property stays "false".
			if (picSFRDesc.getName().equalsIgnoreCase("ACLKCON")){
				auxClockExists = true;
				break;
			}
		}
		setProperty("auxpllexists", auxClockExists ? "true" : "false"); //NOI18N

		SimulatorDataStore dataStore = null;
		PeripheralSet periphSet = null;
		Processor processor = null;
		Simulator sim = null;
		
		// ADC modules exist
		if (assembly != null) {
			sim = assembly.getLookup().lookup(Simulator.class);
			if (sim != null) {
				dataStore = sim.getDataStore();
			}
			if (dataStore != null) {
				processor = dataStore.getProcessor();
			}
			if (processor != null) {
				periphSet = processor.getPeripheralSet();
			}
		}
		// ADC1 is reported from the peripheral named "ADC", while ADC2 uses "ADC2".
		setProperty("periphADC1Exists", periphSet.getPeripheral("ADC") != null ? "true" : "false"); //NOI18N
		setProperty("periphADC2Exists", periphSet.getPeripheral("ADC2") != null ? "true" : "false"); //NOI18N

		setProperty("textoff", "true"); //NOI18N

		setProperty("debugOn", dataStore.getDebugOn() ? "true" : "false");//NOI18N

		// UART1 to UART10 exist
		for (int i = 1; i <= 10; i++) {
			// For i = 3 this checks peripheral "UART3" and sets "periphUART3Exists".
			String uartName = String.format("UART%d", i);
			String propName = String.format("periph%sExists", uartName);
			Peripheral uartPeriphRef = periphSet.getPeripheral(uartName);
			String value = "false";
			if (uartPeriphRef != null) {
				value = "true";
			}
			setProperty(propName, value); //NOI18N
		}
		setProperty("peripheralEnableSupportDisabled", "true"); //NOI18N
	}
}
