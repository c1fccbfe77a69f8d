/*
 * Tracks a repeat count in the RCOUNT register and mirrors whether repetition is active in the RA
 * bit of SR. SetRCOUNT starts a run and marks the first entry. Each Decrement clears that mark,
 * and reaching zero clears RA.
 */
package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;

public class RepeatLoop {

    SFR sfrRCOUNT;
    SFR sfrSTATUS;
    boolean bFirstEntry;

    public RepeatLoop(SFRSet sfrSet) {
        sfrRCOUNT = sfrSet.getSFR("RCOUNT");
        sfrSTATUS = sfrSet.getSFR("SR");
    }

    /**
     * Returns whether RA was set; a zero count writes RCOUNT but leaves RA as it was.
     */
    boolean SetRCOUNT(long count) {
        boolean bRA;
        sfrRCOUNT.write(count);
	bFirstEntry = true;
        if (count != 0) {
            SetRA();
            bRA = true;
        } else {
            bRA = false;
	}
	return bRA;
    }

    long GetRCOUNT() {
        return sfrRCOUNT.read();
    }

    /**
     * Starting from 3, three calls write 2, 1 and 0, and only the third call clears RA.
     */
    void Decrement() {
        long count = GetRCOUNT();
        sfrRCOUNT.write(--count);
	bFirstEntry = false;
        if (count == 0) {
            ClearRA();
        } else {
            SetRA();
        }
    }

    void SetRA() {
        sfrSTATUS.privilegedSetBit(CAluStatus.STATUSBIT.RAbit.ordinal());
    }

    void ClearRA() {
        sfrSTATUS.privilegedClearBit(CAluStatus.STATUSBIT.RAbit.ordinal());
    }

    boolean FirstEntry() {
	return bFirstEntry;
    }

    void ResetRepeatEntry() {
	bFirstEntry = true;
    }
}
