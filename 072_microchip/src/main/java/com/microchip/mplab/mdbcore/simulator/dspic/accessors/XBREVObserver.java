/*
 * Watches XBREV and, each time a change event brings a new value, checks the bit-reversed
 * addressing setup against MODCON. It reports a core error or warning, tagged with the trace PC,
 * through the processor's message handler. The constructor resets XBREV to its power-on value,
 * records it as the baseline and looks up MODCON once.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.accessors;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CMsgHandler;

public class XBREVObserver extends SFRObserver {
    private long curValue;
    private static final long XBREV_MOD_MASK = 0x7FFF;
    private static final long BREN_MASK = 0x8000;
    private static final long XWM_MASK = 0x000F;
    private static final long BWM_MASK = 0x0F00;
    private static final long XMODEN_MASK = 0x8000;

    private final SFR sfrMODCON;

    public XBREVObserver(SimulatorDataStore DS) {
        super(DS);
        initSFR("XBREV");
        sfr.porReset();
        curValue = GetWord();
        SFRSet sfrSet = processor.getSFRSet();
        sfrMODCON = sfrSet.getSFR("MODCON");
    }

    private long GetMODCON() {
        return sfrMODCON.read();
    }

    private void TestConfig() {
        // Example: XBREV 0x8000 with MODCON 0x0000 passes both outer tests. The modifier bits are
        // zero, so it raises the error. XMODEN is clear, so it raises no warning.
        if ((GetWord() & BREN_MASK) != 0) {  //bit reversing enabled
            // Nothing is checked when the BWM field of MODCON is all ones (0x0F00).
            if ((GetMODCON() & BWM_MASK) != BWM_MASK) {
                if ((GetWord() & XBREV_MOD_MASK) == 0) {
                    processor.GetMsgHandler().SetCOREError(CMsgHandler.MESSAGE_CODES.CORE_ERR_BITREV_MOD_IS_ZERO, processor.GetTracePC());
                }
                if ((GetMODCON() & XMODEN_MASK) != 0) {
                    if ((GetMODCON() & XWM_MASK) != XWM_MASK) {
                        processor.GetMsgHandler().SetCOREWarning(CMsgHandler.MESSAGE_CODES.CORE_WARN_BITREV_MODULO_EN, processor.GetTracePC());
                    }
                }
            }
        }
    }

    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {
        if (event == SFREvent.SFR_CHANGED) {
            long newValue = GetWord();
            if (newValue != curValue) {
                curValue = newValue;
                TestConfig();
            }
        }
    }
}
