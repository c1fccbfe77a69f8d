/*
 * Reads and writes single flag bits of the simulated status word, with each flag's bit position
 * given by its STATUSBIT ordinal. Every read and write goes to the processor's status value
 * through a cast to Processor16Bits, and sfrStatus only supplies the register address. Set and
 * Clear are read-modify-writes of the whole word, and the named helpers such as SetCarry or IsZero
 * are thin wrappers over Set, Clear and Is.
 */
package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CAluStatus {

    SFR sfrStatus;
    /**
     * Declaration order is the bit position: Cbit is bit 0 and OAbit is bit 15. Reordering these
     * would move every mask and every Is lookup.
     */
    enum STATUSBIT {
	Cbit, SZbit, OVbit, Nbit, RAbit, IP0bit, IP1bit, IP2bit, DCbit,
        DAbit, SABbit, OABbit, SBbit, SAbit, OBbit, OAbit
    }
    ;

    /**
     * Status bits by their short names, in the same bit order as STATUSBIT.
     */
    public enum STATUS {
        /**
         * For example, OA.mask() is 1 << 15 = 0x8000 and C.mask() is 0x0001.
         */
        C, SZ, OV, N, RA, IP0, IP1, IP2, DC, DA, SAB, OAB, SB, SA, OB, OA;

        public int mask() {
            return 1 << ordinal();
        }
    }

    /**
     * Each mask is 1 shifted by the flag's ordinal. For example, Nmask is 1 << 3 = 0x0008 and
     * SAmask is 1 << 13 = 0x2000.
     */
    public static final int Cmask = 1 << CAluStatus.STATUSBIT.Cbit.ordinal();
    public static final int SZmask = 1 << CAluStatus.STATUSBIT.SZbit.ordinal();
    public static final int OVmask = 1 << CAluStatus.STATUSBIT.OVbit.ordinal();
    public static final int Nmask = 1 << CAluStatus.STATUSBIT.Nbit.ordinal();
    public static final int RAmask = 1 << CAluStatus.STATUSBIT.RAbit.ordinal();
    public static final int IP0mask = 1 << CAluStatus.STATUSBIT.IP0bit.ordinal();
    public static final int IP1mask = 1 << CAluStatus.STATUSBIT.IP1bit.ordinal();
    public static final int IP2mask = 1 << CAluStatus.STATUSBIT.IP2bit.ordinal();
    public static final int DCmask = 1 << CAluStatus.STATUSBIT.DCbit.ordinal();
    public static final int DAmask = 1 << CAluStatus.STATUSBIT.DAbit.ordinal();
    public static final int SABmask = 1 << CAluStatus.STATUSBIT.SABbit.ordinal();
    public static final int OABmask = 1 << CAluStatus.STATUSBIT.OABbit.ordinal();
    public static final int SBmask = 1 << CAluStatus.STATUSBIT.SBbit.ordinal();
    public static final int SAmask = 1 << CAluStatus.STATUSBIT.SAbit.ordinal();
    public static final int OBmask = 1 << CAluStatus.STATUSBIT.OBbit.ordinal();
    public static final int OAmask = 1 << CAluStatus.STATUSBIT.OAbit.ordinal();

    /**
     * The array is indexed by STATUSBIT ordinal, so statusMask[i] equals 1 << i, and Set and Clear
     * rely on that.
     */
    public static final int[] statusMask = {Cmask, SZmask, OVmask, Nmask, RAmask,
	IP0mask, IP1mask, IP2mask, DCmask, DAmask, SABmask, OABmask, SBmask, SAmask, OBmask, OAmask };

    /**
     * Combines C, SZ, OV, N and DC, which is 0x010F.
     */
    static final int StatusShadowMask = (Cmask | SZmask | OVmask | Nmask | DCmask);
    /**
     * Covers bits 5 to 7, which is 0x00E0.
     */
    public static final int IPLMask = (IP0mask | IP1mask | IP2mask);

    /**
     * Zeroes the same five flags as StatusShadowMask (0x010F) and keeps every other bit, including
     * the MAC flags and the IP bits.
     */
    final int StatusClearMask = ~(Cmask | DCmask | SZmask | OVmask | Nmask);
    private final SimulatorDataStore dataStore;
    private final Processor processor;

    public CAluStatus(SFRSet sfrSet, SimulatorDataStore dataStore) {
        // The register named "SR" is used only for its address in GetLocation.
        sfrStatus = sfrSet.getSFR("SR");
	this.dataStore = dataStore;
        // The processor must be a Processor16Bits, because every status access casts to it.
        this.processor = dataStore.getProcessor();
    }
    /**
     * For example, Set(Nbit) ORs 0x0008 into the current word and writes the whole word back.
     */
    public void Set(CAluStatus.STATUSBIT bit) {
        SetSTATUS(GetSTATUS()|statusMask[bit.ordinal()]);
    }

    public void Clear(CAluStatus.STATUSBIT bit) {
        SetSTATUS(GetSTATUS()&~statusMask[bit.ordinal()]);
    }

    public void Clear() {
        SetSTATUS (GetSTATUS() & StatusClearMask);
    }

    /**
     * Reads through isStatusBitSet with the ordinal as the bit index rather than through
     * statusMask.
     */
    public boolean Is(CAluStatus.STATUSBIT bit) {
        return ((Processor16Bits)processor).isStatusBitSet( bit.ordinal() );
    }

    public long GetSTATUS() {
        return ((Processor16Bits)processor).GetSTATUS();
    }

    /**
     * Only C, DC, SZ, OV and N are copied from status. Every other bit of the live word keeps its
     * current value.
     */
    public void RestoreStatus(long status)
    {
        
	if ((status&Cmask) != 0)
            Set(CAluStatus.STATUSBIT.Cbit);
        else
            Clear(CAluStatus.STATUSBIT.Cbit);
	if ((status&DCmask) != 0)
            Set(CAluStatus.STATUSBIT.DCbit);
        else
            Clear(CAluStatus.STATUSBIT.DCbit);
	if ((status&SZmask) != 0)
            Set(CAluStatus.STATUSBIT.SZbit);
        else
            Clear(CAluStatus.STATUSBIT.SZbit);
	if ((status&OVmask) != 0)
            Set(CAluStatus.STATUSBIT.OVbit);
        else
            Clear(CAluStatus.STATUSBIT.OVbit);
	if ((status&Nmask) != 0)
            Set(CAluStatus.STATUSBIT.Nbit);
        else
            Clear(CAluStatus.STATUSBIT.Nbit);
    }
    public void SetZero() { Set(CAluStatus.STATUSBIT.SZbit); }
    public void ClearZero() { Clear(CAluStatus.STATUSBIT.SZbit); }

    public void SetCarry() { Set(CAluStatus.STATUSBIT.Cbit); }
    public void ClearCarry() { Clear(CAluStatus.STATUSBIT.Cbit); }

    public void SetNegative() { Set(CAluStatus.STATUSBIT.Nbit); }
    public void ClearNegative() { Clear(CAluStatus.STATUSBIT.Nbit); }

    public void SetDigitCarry() { Set(CAluStatus.STATUSBIT.DCbit); }
    public void ClearDigitCarry() { Clear(CAluStatus.STATUSBIT.DCbit); }

    public void SetOverFlow() { Set(CAluStatus.STATUSBIT.OVbit); }
    public void ClearOverFlow() { Clear(CAluStatus.STATUSBIT.OVbit); }

    public void SetSTATUS(long status) {
        ((Processor16Bits)processor).SetSTATUS(status);
    }

    public boolean IsZero() { return Is(CAluStatus.STATUSBIT.SZbit); }
    public boolean IsCarry() { return Is(CAluStatus.STATUSBIT.Cbit); }
    public boolean IsNegative() { return Is(CAluStatus.STATUSBIT.Nbit); }
    public boolean IsOverFlow() { return Is(CAluStatus.STATUSBIT.OVbit); }
    public boolean IsDigitCarry() { return Is(CAluStatus.STATUSBIT.DCbit); }

    /**
     * Returns the address of the "SR" register found at construction.
     */
    long GetLocation() {
        return sfrStatus.getAddress();
    }
}
