/*
 * Builds one comparator peripheral from a configuration object and five components: input select,
 * reference select, core, output and interrupt handler. It then wires them into feed lists. The
 * core takes feeds from input, reference and output and feeds the output and interrupt handlers;
 * input and reference each feed the core. The class also serves as the callback the components use
 * to turn field keys into the device's field names.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;

public class Comparator_DSPIC_A
	extends PeripheralDefault
	implements ComparatorCallbackInterface {

	/**
	 * Peripheral Data Store for saving/using peripheral data
	 */
	protected SimulatorDataStore cDataStore;

	/**
	 * Peripheral Description from Peripheral Configuration File
	 */
	protected SimulatorDataStore.PeriphDesc cPeriphDesc;

    public ComparatorConfiguration cCompConfiguration;
    public ComparatorCoreHandler cCompCore;
    public ComparatorInputSelect cCompInput;
    public ComparatorReferenceSelect cCompRef;
    public ComparatorOutputHandler cCompOutput;
    public ComparatorInterruptHandler cCompIntr;


    /**
	 * Constructor for dsPIC comparator instance
	 * @param name peripheral name
	 */
	public Comparator_DSPIC_A(String name) {
		super(name);

	}

	/**
	 * Initialize dsPIC comparator for simulator
	 *
	 * @param dStore data store
	 * @param pDesc description of peripheral
	 */
	@Override
	public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc) {
        ArrayList<ComparatorIntermoduleInterface> ciiFrom;
        ArrayList<ComparatorIntermoduleInterface> ciiTo;

        super.init(dStore, pDesc);
		this.cDataStore = dStore;
		this.cPeriphDesc = pDesc;

        // The configuration is built from the pattern of the peripheral description's first
        // parameter, and every component receives this same instance.
        cCompConfiguration = new ComparatorConfiguration(this, dStore, pDesc, pDesc.getParam(0).getPattern());
        cCompInput = new ComparatorInputSelect(cDataStore, cPeriphDesc, this);
        cCompRef = new ComparatorReferenceSelect(cDataStore, cPeriphDesc, this);
        cCompCore = new ComparatorCoreHandler(cDataStore, cPeriphDesc, this);
        cCompOutput = new ComparatorOutputHandler(cDataStore, cPeriphDesc, this);
        cCompIntr = new ComparatorInterruptHandler(cDataStore, cPeriphDesc, this);
        // The output and interrupt handlers are initialized with no feed lists, before the core
        // lists them as its targets.
        cCompOutput.initializeComparatorComponent(cCompConfiguration, null, null, true);
        cCompIntr.initializeComparatorComponent(cCompConfiguration, null, null, true);

        ciiFrom = new ArrayList<>();
        ciiFrom.add(cCompInput);
        ciiFrom.add(cCompRef);
        ciiFrom.add(cCompOutput);

        ciiTo = new ArrayList<>();
        ciiTo.add(cCompOutput);
        ciiTo.add(cCompIntr);
        cCompCore.initializeComparatorComponent(cCompConfiguration, ciiFrom, ciiTo, true);

        // A new list is built here, so the core's own target list is not shared with the input and
        // reference selectors.
        ciiTo = new ArrayList<>();
        ciiTo.add(cCompCore);
        cCompInput.initializeComparatorComponent(cCompConfiguration, null, ciiTo, true);
        cCompRef.initializeComparatorComponent(cCompConfiguration, null, ciiTo, true);
	}
    @Override
    public void deInit() {
		super.deInit();
        cCompInput.removeComparatorComponent(cCompConfiguration);
        cCompRef.removeComparatorComponent(cCompConfiguration);
	}

    /**
     * The handlers pass KEY_ strings here inside try blocks and treat any exception from the
     * lookup chain as the field being absent.
     */
    @Override
    public String getFieldName(String key) {
        return getFieldString(key);
    }
}
