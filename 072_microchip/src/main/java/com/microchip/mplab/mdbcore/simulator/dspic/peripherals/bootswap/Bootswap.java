package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.bootswap;

import com.microchip.mplab.mdbcore.simulator.ActivePeripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.PartitionController;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits;
import com.microchip.mplab.mdbcore.simulator.dspic.peripherals.bootswap.BootswapField.BootswapSFR;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

/**
 * Active peripheral that performs the boot panel swap a fixed number of update cycles after a
 * successful request, provided the NVM interlock is unlocked.
 */
public class Bootswap extends PeripheralDefault implements ActivePeripheral {

    public static final String PERIPHERAL_NAME = "BOOTSWAP";

    /* Each bus cycle is one clock cycle. The time taken before completing a 
     swap is two clock cycles. */
    private static final int CYCLE_TIMING = 2;

    private Processor16Bits processor = null;
    private PeripheralSFRData<BootswapField.BootswapSFR, BootswapField> data;
    private PartitionController programPartition = null;
    private NVMInterlock nvmInterlock = null;
    private SFR nvmcon;
    private boolean isActive = false;
    private int cycleCounter = 0;

    public Bootswap(String name) {
        super(name);
    }

    /**
     * Give the Bootswap peripheral a reference to the Program Memory
     * Partition singleton.
     *
     * Under normal use, this reference is obtained from the processor on
     * first use. However, to facilitate testing, it may also be given a
     * partition controller manually.
     *
     * @param partitionController the controller that maintains the program
     *                            memory partitions
     */
    void setPartitionController(PartitionController partitionController) {
        programPartition = partitionController;
    }

    /**
     * Resolves the partition controller lazily, so a controller set for tests is kept and the
     * processor is only asked when none was set.
     */
    PartitionController getPartitionController() {
        if (programPartition == null) {
            programPartition = processor.getPartitionController();
        }
        return programPartition;
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);

        processor = (Processor16Bits) DS.getProcessor();

        String argPattern = PD.getParam(0).getPattern();
        data = new PeripheralSFRData<>(DS, PD, argPattern,
                BootswapSFR.class, BootswapField.class, null);

        nvmcon = data.getMappedSFR(BootswapSFR.NVMCON);

        /* Get a reference to the NVM Interlock peripheral: specifically, to
         * its isUnlocked method. */
        PeripheralSet periphSet = processor.getPeripheralSet();
        nvmInterlock = (NVMInterlock) periphSet.getPeripheral(NVMInterlock.PERIPHERAL_NAME);
    }

    /**
     * Determine if the peripheral is ready to perform the panel swap. To be
     * ready, the device needs to indicate that it supports the dual boot panels
     * and have them enabled. Further, the NVM Interlock needs to be in its
     * unlocked state.
     *
     * @return true when in the state to perform the swap
     */
    boolean isReady() {
        // This call also fills programPartition, which swapPartitions later uses directly without
        // a null check.
        PartitionController partitionCtrl = getPartitionController();
        boolean supported = partitionCtrl.isDualBootSupported();
        boolean enabled = partitionCtrl.isDualBootEnabled();
        // All three conditions must hold, so a request made outside the two-cycle unlocked window
        // of the interlock is refused.
        return nvmInterlock.isUnlocked() && supported && enabled;
    }

    /**
     * Give unit tests a convenient way to read the peripheral's data store. In
     * general, avoid using this otherwise.
     *
     * @return the Peripheral's SFR Data Object
     */
    PeripheralSFRData<BootswapSFR, BootswapField> getControlData() {
        return data;
    }

    /**
     * Request the panel swap to occur. If the peripheral is not ready to perform
     * the swap, return false and take no further action.
     *
     * @return true if the swap is requested and started.
     */
    public boolean requestPanelSwap() {
        // A refused request leaves the counter and the active list untouched, so an earlier
        // pending swap still goes ahead.
        if (!isReady()) {
            return false;
        }
        // Restarting the count means a repeated request delays the swap again. addToActiveList
        // ignores duplicates, so the peripheral is registered once.
        cycleCounter = 0;
        addToActiveList();
        return true;
    }

    /**
     * Perform the swap when requested: swaps the partitions and changes the
     * values in NVMCON.
     */
    private void swapPartitions() {
        // The partitions are swapped before NVMCON is rewritten, so the register reflects the new
        // panel layout.
        programPartition.swap();

        long nvmconVal = nvmcon.read();

        // Isolate the P2ACTIV bit from the value in NVMCON:
        nvmconVal = data.getFieldValue(BootswapField.BootswapSFR.NVMCON,
                BootswapField.P2ACTIV, nvmconVal);

        // Flip the P2ACTIV so that the dual boot logic works correctly.
        long p2activMask = data.getMask(BootswapField.BootswapSFR.NVMCON,
                BootswapField.P2ACTIV);
        // XOR flips P2ACTIV and the AND with the same mask drops every other bit, so only the
        // flipped P2ACTIV and the SFTSWP set below reach the register.
        nvmconVal = (nvmconVal ^ p2activMask) & p2activMask;

        // Write back the value of SFTSWP: this bit goes 0 -> 1 for the swap.
        nvmconVal = data.setFieldValue(BootswapField.BootswapSFR.NVMCON,
                BootswapField.SFTSWP, nvmconVal, 1L);

        // allow privileged write to the register with the updated values.
        nvmcon.privilegedWrite(nvmconVal);
    }

    @Override
    public void update() {
        // The counter starts at 0, so the swap runs on the third update: counts 0 and 1 only
        // increment, and count 2 swaps.
        if (cycleCounter >= CYCLE_TIMING) {
            swapPartitions();
            removeFromActiveList();
        }
        // This still runs after the swap, but the peripheral is no longer active, and the next
        // request resets the counter.
        cycleCounter++;
    }

    @Override
    public void addToActiveList() {
        // The flag keeps the peripheral from being added twice to the peripheral set's active
        // list.
        if (!isActive) {
            processor.getPeripheralSet().addToActivePeripheralList(this);
            isActive = true;
        }
    }

    @Override
    public void removeFromActiveList() {
        // Removal happens only when registered, so it is safe to call after the swap or on an idle
        // peripheral.
        if (isActive) {
            processor.getPeripheralSet().removeFromActivePeripheralList(this);
            isActive = false;
        }
    }

    @Override
    public boolean isActive() {
        return isActive;
    }
}
