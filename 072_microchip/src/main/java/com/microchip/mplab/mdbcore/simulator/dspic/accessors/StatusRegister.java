/*
 * Wraps the SR register. It creates an SRObserver and registers it on SR both as write observer
 * and as interceptor. Values and fields are read from the observer's cached copy rather than from
 * the register. RA and DA are extracted with field descriptors looked up once in the constructor.
 * Instances come only from createStatusRegister, because the constructor is private.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.accessors;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class StatusRegister {

    private final SFR sfrSR;
    private SRObserver srObserver = null;

    private SimulatorDataStore.SFRFieldDesc raField = null;
    private SimulatorDataStore.SFRFieldDesc daField = null;

    /**
     * Entries 0 to 30 each hold one bit. The last entry is sign-extended, so it covers bit 31 and
     * every higher bit of the long.
     */
    private static final long[] BIT_MASKS = new long[]{
        0x00000001L,
        0x00000002L,
        0x00000004L,
        0x00000008L,
        0x00000010L,
        0x00000020L,
        0x00000040L,
        0x00000080L,
        0x00000100L,
        0x00000200L,
        0x00000400L,
        0x00000800L,
        0x00001000L,
        0x00002000L,
        0x00004000L,
        0x00008000L,
        0x00010000L,
        0x00020000L,
        0x00040000L,
        0x00080000L,
        0x00100000L,
        0x00200000L,
        0x00400000L,
        0x00800000L,
        0x01000000L,
        0x02000000L,
        0x04000000L,
        0x08000000L,
        0x10000000L,
        0x20000000L,
        0x40000000L,
        0xFFFFFFFF80000000L
    };

    private StatusRegister(SimulatorDataStore dataStore) {
        sfrSR = dataStore.getProcessor().getSFRSet().getSFR("SR");
        srObserver = new SRObserver(dataStore);
        sfrSR.addObserver(srObserver, SFR.SFRObserver.SFRObserverType.WRITE);
        sfrSR.addInterceptor(srObserver);
        raField = sfrSR.getDesc().getField("RA");
        daField = sfrSR.getDesc().getField("DA");
    }

    public int getDA() {
        // Shifts the cached value down to the field's bit and masks it; for a field at bit 5 with
        // mask 1, a cached 0x0020 gives 1.
        return (int) ((srObserver.getCurrentValue() >> daField.getBit()) & daField.getMask());
    }

    public int getRA() {
        return (int) ((srObserver.getCurrentValue() >> raField.getBit()) & raField.getMask());
    }

    public long getCurrentValue() {
        return srObserver.getCurrentValue();
    }

    public void privilegedSetValue(long value) {
        // Unlike privilegedSetWithoutNotify, this does not update the observer's cached copy
        // directly.
        sfrSR.privilegedWrite(value);
    }

    public void privilegedSetWithoutNotify(long value) {
        sfrSR.privilegedWriteWithoutNotify(value);
        // SRObserver receives no event for this write, so the cache is brought up to date here.
        // The register's privileged masking rule is applied to the new value against the old
        // cached value.
        long maskedValue = ((SFRDefault) sfrSR).calcPrivilegedMaskedWrite(value, srObserver.getCurrentValue());
        srObserver.updateCurrentValueNoNotify(maskedValue);
    }

    public static StatusRegister createStatusRegister(SimulatorDataStore dataStore) {
        return new StatusRegister(dataStore);
    }

    public boolean isBitSet(int bit) {
        // bit must be 0 to 31; any other index throws ArrayIndexOutOfBoundsException.
        return (getCurrentValue() & BIT_MASKS[bit]) > 0;
    }
}
