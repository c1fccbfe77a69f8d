/*
 * Builds a PIC18 comparator peripheral from its data-store description. It parses a configuration
 * and creates input, reference, core, output and interrupt components, then wires them into a
 * chain. The core takes input and reference as sources and feeds output and interrupt. The input
 * and reference components each name the core as their one destination.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;

public class Comparator_18_A extends PeripheralDefault {

	public ComparatorConfiguration cCompConfiguration;
	public ComparatorCoreHandler cCompCore;
	public ComparatorInputSelect cCompInput;
	public ComparatorReferenceSelect cCompRef;
	public ComparatorOutputHandler cCompOutput;
	public ComparatorInterruptHandler cCompIntr;

	protected SimulatorDataStore cDataStore;
	protected SimulatorDataStore.PeriphDesc cPeriphDesc;

	public Comparator_18_A(String name) {
		super(name);
	}

	@Override
	public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
		super.init(DS, PD);

		/* Get parameters */
		cDataStore = DS;
		cPeriphDesc = PD;
		
		// The configuration is parsed from parameter 0's pattern and must exist first, because the
		// reference-variant choice and every component's initialization read it.
		cCompConfiguration = new ComparatorConfiguration(DS, PD, PD.getParam(0).getPattern());
		
		cCompInput = new ComparatorInputSelect(cDataStore, cPeriphDesc, this);
		// A reference input setting of exactly 7 selects the second reference-select variant; any
		// other value uses the base class.
		if (cCompConfiguration.cCompRefInput == 7) {
			cCompRef = new ComparatorReferenceSelect2(cDataStore, cPeriphDesc, this);
		} else {
			cCompRef = new ComparatorReferenceSelect(cDataStore, cPeriphDesc, this);
		}
		cCompCore = new ComparatorCoreHandler(cDataStore, cPeriphDesc, this);
		cCompOutput = new ComparatorOutputHandler(cDataStore, cPeriphDesc, this);
		cCompIntr = new ComparatorInterruptHandler(cDataStore, cPeriphDesc, this);
		
		// Output and interrupt are initialized with null source and destination lists, so they act
		// as end points of the chain.
		cCompOutput.initializeComparatorComponent(cCompConfiguration, null, null, true);
		cCompIntr.initializeComparatorComponent(cCompConfiguration, null, null, true);
		
		ArrayList<ComparatorIntermoduleInterface> ciiFrom = new ArrayList<ComparatorIntermoduleInterface>();
		ciiFrom.add(cCompInput);
		ciiFrom.add(cCompRef);
		ArrayList<ComparatorIntermoduleInterface> ciiTo = new ArrayList<ComparatorIntermoduleInterface>();
		ciiTo.add(cCompOutput);
		ciiTo.add(cCompIntr);
		cCompCore.initializeComparatorComponent(cCompConfiguration, ciiFrom, ciiTo, true);

		// A new list is built for the upstream side, and input and reference share this
		// one-element list that names the core.
		ciiTo = new ArrayList<ComparatorIntermoduleInterface>();
		ciiTo.add(cCompCore);
		cCompInput.initializeComparatorComponent(cCompConfiguration, null, ciiTo, true);
		cCompRef.initializeComparatorComponent(cCompConfiguration, null, ciiTo, true);
		
	}

	@Override
	public void deInit() {
		super.deInit();
	}
	
}
