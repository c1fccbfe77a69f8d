/*
 * Observes and intercepts writes to the status register SR and keeps its own copy of the value in
 * currentValue, which StatusRegister reads. Internal change events refresh that copy and, when the
 * SAB bits become zero, also clear SA and SB. As an interceptor, write takes over any write that
 * changes IPL while bit 15 of INTCON1 is set. It stores the rest of the value with the reset-time
 * IPL restored.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.accessors;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRDefault;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CAluStatus;

public class SRObserver extends SFRObserver implements SFR.SFRInterceptor {

    private static final String name = "SR";
    private final long curIPL;
    private long curSAB;
    private final SFR sfrINTCON1;

    /**
     * Replaces the IPL bits with the reset-time IPL (curIPL shifted back up by 5) and writes
     * without notification. It then recomputes the cached copy with the register's masked-write
     * rule so the copy matches what the register kept. This requires sfr to be an SFRDefault.
     */
    private void setNoIPLWord(long newValue) {
        newValue &= ~CAluStatus.IPLMask;
        newValue |= (curIPL << 5);
        sfr.writeWithoutNotify(newValue);
        currentValue = ((SFRDefault) sfr).calcMaskedWrite(newValue, currentValue);
    }

    private long currentValue;

    public long getCurrentValue() {
        return currentValue;
    }

    public void updateCurrentValueNoNotify(long value) {
        currentValue = value;
    }

    public SRObserver(SimulatorDataStore DS) {
        super(DS);
        initSFR(name);
        sfr.porReset();
        // Holds the reset IPL field, shifted down to bit 0.
        curIPL = (GetWord() & CAluStatus.IPLMask) >> 5;
        curSAB = GetWord() | CAluStatus.SABmask;
        SFRSet sfrSet = processor.getSFRSet();
        sfrINTCON1 = sfrSet.getSFR("INTCON1");
        // The cached copy starts at 0, not at the reset word, until the first internal change or
        // intercepted write.
        currentValue = 0;
    }

    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {
        // Events from any other source, and any event other than SFR_CHANGED, leave the cached
        // copy as it is.
        if (event == SFREvent.SFR_CHANGED
                && source == SFREventSource.INTERNAL) {
            currentValue = GetWord();
            long newSAB = currentValue & (CAluStatus.SABmask);
            if (newSAB != curSAB) {
                curSAB = newSAB;
                // SA and SB are cleared only on the transition of SAB to zero, and the cache is
                // recomputed with the same masked-write rule as setNoIPLWord.
                if (curSAB == 0) {
                    long newValue = currentValue;
                    newValue &= ~(CAluStatus.SAmask | CAluStatus.SBmask);
                    sfr.writeWithoutNotify(newValue);
                    currentValue = ((SFRDefault) sfr).calcMaskedWrite(newValue, currentValue);
                }
            }
        }
    }

    @Override
    public boolean write(long newValue) {
        long newIPL = newValue & CAluStatus.IPLMask;
        long oldIPL = currentValue & CAluStatus.IPLMask;
        // Example: if INTCON1 reads 0x8000 and the write changes IPL, the write is taken over here
        // and true is returned. If bit 15 is clear or IPL is unchanged, false is returned and
        // nothing is written here.
        if ((sfrINTCON1.read() & 0x8000) != 0 && newIPL != oldIPL) {
            setNoIPLWord(newValue);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean writeWithoutNotify(long newvalue) {
        return false;

    }
}
