/*
 * Builds the baseline comparator from the PIC16 comparator parts. It creates configuration,
 * input-select, reference-select, core, output and interrupt components that all share the same
 * data store and peripheral description. It then links them into a one-way chain: the input and
 * reference selectors feed the core, and the core feeds the output and interrupt handlers. init
 * must run before any component is used, because the public component fields stay null until then.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Comparator.ComparatorConfiguration;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Comparator.ComparatorCoreHandler;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Comparator.ComparatorInputSelect;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Comparator.ComparatorIntermoduleInterface;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Comparator.ComparatorInterruptHandler;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Comparator.ComparatorOutputHandler;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Comparator.ComparatorReferenceSelect;

import java.util.ArrayList;

public class Comparator_BL_A extends PeripheralDefault
{

    public Comparator_BL_A(String sName)
    {
        super(sName);
    }

    @Override
    public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc)
    {
        super.init(dStore, pDesc);

        cDataStore = dStore;
        cPeriphDesc = pDesc;

        // The configuration is built from the pattern of the peripheral's first parameter. Every
        // component then receives this same configuration object.
        cCompConfiguration = new ComparatorConfiguration(dStore, pDesc, pDesc.getParam(0).getPattern());

        // All components are created before any is initialized, because each initialization needs
        // references to the components it links with.
        cCompInput = new ComparatorInputSelect(cDataStore, cPeriphDesc, this);
        cCompRef = new ComparatorReferenceSelect(cDataStore, cPeriphDesc, this);
        cCompCore = new ComparatorCoreHandler(cDataStore, cPeriphDesc, this);
        cCompOutput = new ComparatorOutputHandler(cDataStore, cPeriphDesc, this);
        cCompIntr = new ComparatorInterruptHandler(cDataStore, cPeriphDesc, this);

        // The output and interrupt handlers get no source or target lists here. They are reached
        // only as targets of the core.
        cCompOutput.initializeComparatorComponent(cCompConfiguration, null, null, true);
        cCompIntr.initializeComparatorComponent(cCompConfiguration, null, null, true);
        // The core's sources are the input and reference selectors, and its targets are the output
        // and interrupt handlers.
        ArrayList<ComparatorIntermoduleInterface> ciiFrom = new ArrayList<ComparatorIntermoduleInterface>();
        ciiFrom.add(cCompInput);
        ciiFrom.add(cCompRef);
        ArrayList<ComparatorIntermoduleInterface> ciiTo = new ArrayList<ComparatorIntermoduleInterface>();
        ciiTo.add(cCompOutput);
        ciiTo.add(cCompIntr);

        cCompCore.initializeComparatorComponent(cCompConfiguration, ciiFrom, ciiTo, true);

        // A fresh list is made instead of clearing the old one, so the list already passed to the
        // core stays as given. The input and reference selectors share this single-entry list,
        // whose only target is the core.
        ciiTo = new ArrayList<ComparatorIntermoduleInterface>();
        ciiTo.add(cCompCore);
        cCompInput.initializeComparatorComponent(cCompConfiguration, null, ciiTo, true);
        cCompRef.initializeComparatorComponent(cCompConfiguration, null, ciiTo, true);

    }

    @Override
    public void deInit()
    {
        super.deInit();
    }
    // mscl data store
    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    // comparator objects
    public ComparatorConfiguration cCompConfiguration;
    public ComparatorCoreHandler cCompCore;
    public ComparatorInputSelect cCompInput;
    public ComparatorReferenceSelect cCompRef;
    public ComparatorOutputHandler cCompOutput;
    public ComparatorInterruptHandler cCompIntr;
}
