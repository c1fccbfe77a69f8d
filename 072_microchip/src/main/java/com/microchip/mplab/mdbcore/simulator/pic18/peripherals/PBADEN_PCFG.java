package com.microchip.mplab.mdbcore.simulator.pic18.peripherals;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Keeps the reset masks of the register holding PCFG in step with the PBADEN config bit, so the
 * value loaded at power-on reset follows that bit.
 */
public class PBADEN_PCFG extends PeripheralDefault {
    private static final String PATTERN_PCFG = "PCFG";
    private static final String PATTERN_ADCON = "ADCON1";
    private static final String PATTERN_PBADEN = "PBADEN";
    // match CONFIG1L, CONFIG1H, CONFIG2L - CONFIG2H, etc
    private static final String PATTERN_CONFIG = "CONFIG[1-9][L|H]";
    /**
     * Complement of maskHigh within one byte; ANDing with it clears only the PCFG bits and keeps
     * bits 0-7 of the rest.
     */
    private long maskLo;
    /**
     * PCFG field mask shifted to its bit position, e.g. a mask of 0x0F at bit 0 gives 0x0F and
     * maskLo 0xF0.
     */
    private long maskHigh;
    private ObserverPBADEN observerPBADEN;
    private Config configPBADEN;
    private SFR sfrADCON;
    private SimulatorDataStore.SFRDesc sfrdescPCFG;
    private SimulatorDataStore.SFRFieldDesc sfrfielddescPCFG;

    public PBADEN_PCFG(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);
        // use pattern matching to find the config word holding PBADEN
        configPBADEN = retrieveConfig(PATTERN_CONFIG, PATTERN_PBADEN);
        if (configPBADEN == null) {
            missingConfig(PATTERN_CONFIG, PATTERN_PBADEN);
        }
         // we know ADCON1 - may need patterns for other parts
        sfrADCON = retrieveSFR(PATTERN_ADCON, PATTERN_PCFG);
        if (sfrADCON == null) {
            missingSFRField(PATTERN_ADCON, PATTERN_PCFG);
        }
        // cache the register description so its POR masks can be adjusted as well
        sfrdescPCFG = dataStore.getSFR(sfrADCON.getName());
        // get field information for field PCFG
        sfrfielddescPCFG = sfrdescPCFG.getField(PATTERN_PCFG);
        // compute maskHigh
        maskHigh = sfrfielddescPCFG.getMask() << sfrfielddescPCFG.getBit();
        // Only the low 8 bits are kept, so any mask bits above bit 7 are cleared by maskLo.
        maskLo = 0xFFL ^ maskHigh;
        // now register our observer with the CONFIG bit
        observerPBADEN = new ObserverPBADEN();
        // The observer's constructor has already applied the current config value, so the masks
        // are right before the first change event arrives.
        configPBADEN.addObserver(observerPBADEN);
    }

    @Override
    public void deInit() {
        if (configPBADEN != null) {
            // configPBADEN stays null only when lookup failed, in which case no observer was ever
            // added.
            configPBADEN.removeObserver(observerPBADEN);
        }
    }

    /**
     * Both the live SFR and its data store description are updated, so either source yields the
     * same reset value.
     */
    protected class ObserverPBADEN implements Config.ConfigObserver {
        private SFRDefault sfrDefault;

        public ObserverPBADEN() {
            // Runs inside init, so sfrADCON must already be resolved before this observer is
            // created.
            sfrDefault = (SFRDefault) sfrADCON;
            updatePORMask();
        }
        @Override
        public void update(Config.ConfigObserver.ConfigEvent event) {
            if (event == Config.ConfigObserver.ConfigEvent.CONFIG_CHANGED) {
                updatePORMask();
            }
        }

        private void updatePORMask() {
            // look at the config bit: "1" clears the PCFG bits in the POR masks,
            // any other value sets them.
            if (configPBADEN.get() == 1) {
                // analog by default
                // clear the PCFG bits in the 'and mask'
                sfrDefault.setPORAndMask(sfrDefault.getPORAndMask() & maskLo);
                // and in the POR 'or mask' as well
                sfrDefault.setPOROrMask(sfrDefault.getPOROrMask() & maskLo);
                // also update the register description's masks
                sfrdescPCFG.setPORAndMask(sfrdescPCFG.getPORAndMask() & maskLo);
                // AND and OR masks are both cleared, so the PCFG bits reset to 0 whatever value
                // the register held before.
                sfrdescPCFG.setPOROrMask(sfrdescPCFG.getPOROrMask() & maskLo);
            } else { //  digital by default
                sfrDefault.setPORAndMask(sfrDefault.getPORAndMask() | maskHigh);
                sfrDefault.setPOROrMask(sfrDefault.getPOROrMask() | maskHigh);
                // also update the register description's masks
                sfrdescPCFG.setPORAndMask(sfrdescPCFG.getPORAndMask() | maskHigh);
                // AND and OR masks both get the PCFG bits, so those bits reset to 1.
                sfrdescPCFG.setPOROrMask(sfrdescPCFG.getPOROrMask() | maskHigh);
            }
        }
    }

}
