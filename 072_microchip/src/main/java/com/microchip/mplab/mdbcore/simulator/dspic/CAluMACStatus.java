/*
 * Keeps the accumulator saturation and overflow flags of the status word, on top of the base ALU
 * flags handled by CAluStatus. Every set, clear and test goes through the inherited Set, Clear and
 * Is calls, which act on the processor's status word, so this class holds no flag state of its
 * own. SAB and OAB summarize the per-accumulator flags: the accumulator-selecting helpers set SAB
 * together with its source bit, and clear SAB or OAB only once both source bits are clear.
 */
package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CAluMACStatus extends CAluStatus{

    /**
     * The six MAC flags sit at STATUSBIT ordinals 10 through 15, so this mask clears 0xFC00 and
     * keeps the lower ten bits.
     */
    final int macStatusClearMask = ~(OAmask | OBmask | OABmask |
				    SAmask | SBmask | SABmask);

    public CAluMACStatus(SFRSet sfrSet, SimulatorDataStore dataStore) {
        super(sfrSet, dataStore);
    }

    public void SetAccASaturate() { Set(STATUSBIT.SAbit); }
    public void ClearAccASaturate() { Clear(STATUSBIT.SAbit); }

    public void SetAccAOverFlow() { Set(STATUSBIT.OAbit); }
    public void ClearAccAOverFlow() { Clear(STATUSBIT.OAbit); }

    public void SetAccBSaturate() { Set(STATUSBIT.SBbit); }
    public void ClearAccBSaturate() { Clear(STATUSBIT.SBbit); }

    public void SetAccBOverFlow() { Set(STATUSBIT.OBbit); }
    public void ClearAccBOverFlow() { Clear(STATUSBIT.OBbit); }

    public void SetAccABSaturate() { Set(STATUSBIT.SABbit); }
    public void ClearAccABSaturate() { Clear(STATUSBIT.SABbit); }

    public void SetAccABOverFlow() { Set(STATUSBIT.OABbit); }
    public void ClearAccABOverFlow() { Clear(STATUSBIT.OABbit); }

    /**
     * SAB is set together with the chosen accumulator's bit. An acc value other than A or B,
     * including null, changes nothing.
     */
    public void SetAccXSaturate(Processor16Bits.ID_ACC acc) {
	 if (acc == Processor16Bits.ID_ACC.ID_ACCA)
	 {
	    SetAccASaturate();
	    SetAccABSaturate();
	 }  
	 else if (acc == Processor16Bits.ID_ACC.ID_ACCB)
	 {
	    SetAccBSaturate();
	    SetAccABSaturate();
	 }
    }
    /**
     * SAB is dropped only when neither SA nor SB is still set. For example, clearing A while SB is
     * set leaves SAB set. The SAB check runs even when acc matches neither accumulator.
     */
    public void ClearAccXSaturate(Processor16Bits.ID_ACC acc) {
	 if (acc == Processor16Bits.ID_ACC.ID_ACCA)
            ClearAccASaturate();
         else if (acc == Processor16Bits.ID_ACC.ID_ACCB)
            ClearAccBSaturate();
         if (!IsAccASaturate() && !IsAccBSaturate())
	    ClearAccABSaturate();
    }

    /**
     * Applies the same summary rule as ClearAccXSaturate, here to OA, OB and OAB.
     */
    public void ClearAccXOverFlow(Processor16Bits.ID_ACC acc) {
	 if (acc == Processor16Bits.ID_ACC.ID_ACCA)
            ClearAccAOverFlow();
         else if (acc == Processor16Bits.ID_ACC.ID_ACCB)
            ClearAccBOverFlow();
         if (!IsAccAOverFlow() && !IsAccBOverFlow())
            ClearAccABOverFlow();
    }

    /**
     * Two read-modify-write passes run: the base flags are cleared first, then the MAC flags. DA,
     * RA and the IP bits are kept.
     */
    public void Clear() {
        super.Clear();
        SetSTATUS (GetSTATUS() & macStatusClearMask); 
    }
     
    public boolean IsAccASaturate() { return Is(CAluStatus.STATUSBIT.SAbit); }
    public boolean IsAccBSaturate() { return Is(CAluStatus.STATUSBIT.SBbit); }
    public boolean IsAccAOverFlow() { return Is(CAluStatus.STATUSBIT.OAbit); }
    public boolean IsAccBOverFlow() { return Is(CAluStatus.STATUSBIT.OBbit); }
    public boolean IsDA() { return Is(CAluStatus.STATUSBIT.DAbit); }

    /**
     * Any acc other than A or B gives false.
     */
    public boolean IsAccOverFlow(Processor16Bits.ID_ACC acc) {
	 if (acc == Processor16Bits.ID_ACC.ID_ACCA)
            return IsAccAOverFlow();
         else if (acc == Processor16Bits.ID_ACC.ID_ACCB)
            return IsAccBOverFlow();
        return false;
    }

    /**
     * The base flags are restored first through the superclass. Then SA, SB, SAB, OA and OB are
     * each set or cleared to match status, and any other bit of the live word keeps its current
     * value.
     */
    public void RestoreStatus(short status) {
        super.RestoreStatus(status);
	if ((status & SAmask) != 0)
            SetAccASaturate();
        else
            ClearAccASaturate();
        if ((status & SBmask) != 0)
            SetAccBSaturate();
        else
            ClearAccBSaturate();
        if ((status & SABmask) != 0)
            SetAccABSaturate();
        else
            ClearAccABSaturate();
        if ((status & OAmask) != 0)
            SetAccAOverFlow();
        else
            ClearAccAOverFlow();
        if ((status & OBmask) != 0)
            SetAccBOverFlow();
        else
            ClearAccBOverFlow();
    }
}
