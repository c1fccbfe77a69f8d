package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;

/**
 * The class that Emulates a Comparator Peripheral
 */
public class Comparator_16_A extends PeripheralDefault {

    protected SimulatorDataStore cDataStore; // The simulator data store
    protected SimulatorDataStore.PeriphDesc cPeriphDesc; // The peripheral description
    public ComparatorConfiguration cCompConfiguration;
    public ComparatorCoreHandler cCompCore;
    public ComparatorInputSelect cCompInput;
    public ComparatorReferenceSelect cCompRef;
    public ComparatorOutputHandler cCompOutput;
    public ComparatorInterruptHandler cCompIntr;
    
    /**
     * Create a new PeripheralDefault object.
     * 
     * @param tag The unique name of this peripheral
     */
    public Comparator_16_A(String tag) { 
        super(tag); 
    }

    /**
     * Initialize the peripheral. This method identifies an initialization 
     * path. It is called by the simulator, and should not be called by the
     * user.
     * 
     * @param periphDesc The PeriphDesc associated with this peripheral
     */
    @Override
    public void init(SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc periphDesc) {

        super.init(dataStore, periphDesc);

        cDataStore = dataStore;
        cPeriphDesc = periphDesc;
        
        // The first parameter of the peripheral description supplies the pattern used to configure
        // this comparator instance.
        cCompConfiguration = new ComparatorConfiguration(dataStore, periphDesc, periphDesc.getParam(0).getPattern());
        
        cCompInput = new ComparatorInputSelect(cDataStore, cPeriphDesc, this);
        cCompRef = new ComparatorReferenceSelect(cDataStore, cPeriphDesc, this);
        cCompCore = new ComparatorCoreHandler(cDataStore, cPeriphDesc, this);
        cCompOutput = new ComparatorOutputHandler(cDataStore, cPeriphDesc, this);
        cCompIntr = new ComparatorInterruptHandler(cDataStore, cPeriphDesc, this);
        
        // Output and interrupt components are set up first and take no links; they only receive
        // results from the core.
        cCompOutput.initializeComparatorComponent(cCompConfiguration, null, null, true);
        cCompIntr.initializeComparatorComponent(cCompConfiguration, null, null, true);
        
        // The core reads from the input and reference selectors and sends its results to the
        // output and interrupt handlers.
        ArrayList<ComparatorIntermoduleInterface> ciiFrom = new ArrayList<>();
        ciiFrom.add(cCompInput);
        ciiFrom.add(cCompRef);
        ArrayList<ComparatorIntermoduleInterface> ciiTo = new ArrayList<>();
        ciiTo.add(cCompOutput);
        ciiTo.add(cCompIntr);
        cCompCore.initializeComparatorComponent(cCompConfiguration, ciiFrom, ciiTo, true);
        
        // A new list is needed because the core's list of receivers is still held by the core;
        // input and reference send only to the core.
        ciiTo = new ArrayList<>();
        ciiTo.add(cCompCore);
        cCompInput.initializeComparatorComponent(cCompConfiguration, null, ciiTo, true);
        cCompRef.initializeComparatorComponent(cCompConfiguration, null, ciiTo, true);
        
    }
    
    @Override
    public void deInit() {
        super.deInit();
        
    }
}
