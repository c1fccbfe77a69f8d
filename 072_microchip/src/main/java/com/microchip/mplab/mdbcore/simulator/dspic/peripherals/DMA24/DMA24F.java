/*
 * Arbitrates the simulated DMA channels so that one channel transfers at a time. Channels join
 * through registerChannel, which gives each the shared TriggerObserver. Writes to DMACON reach
 * ControlObserver, whose configure call picks the priority scheme from PRSSEL and enables or
 * disables every registered channel from DMAEN. A channel event starts that channel at once when
 * nothing else is transferring; otherwise the channel waits in a queue sorted by channel number,
 * and each completion hands the controller to the channel chosen by nextChannel. init creates the
 * queue and the DMACON observer, so it must run before either is needed.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.DMA24;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DMA24F extends PeripheralDefault {

    /**
     * Set when a channel is started from an event and cleared only when a completion finds no
     * channel to start next.
     */
    private boolean transferInProgress;
    private int activeChannelNumber = 0;  // -1 after init means no channel is active
    private PriorityScheme priorityScheme;
    private PeripheralSFRData<DMA24Field.DMA24SFR, DMA24Field> controlData;
    /**
     * Channels waiting for the controller, re-sorted by ascending channel number after every add;
     * a started channel stays here until its own completion removes it.
     */
    private List<DMA24FChannel> channelQueue;
    private List<DMA24FChannel> registeredChannels;
    private SFR sfrControl;
    /**
     * While true, DMACON changes are still recorded in controlData but configure is skipped.
     */
    private boolean internalWrite = false;
    private TriggerObserver commonObserver = null;
    private boolean controlEnabled = false;

    PeripheralSFRData<DMA24Field.DMA24SFR, DMA24Field> getControlData() {
        return controlData;
    }

    public DMA24F(String name) {
        super(name);
        registeredChannels = new ArrayList<>();
        commonObserver = new TriggerObserver();
    }

    PriorityScheme getPriorityScheme() {
        return priorityScheme;
    }

    boolean isTransferInProgress() {
        return transferInProgress;
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);

        channelQueue = new ArrayList<>();
        String argPattern = PD.getParam(0).getPattern();
        // Get the DMA control SFRs
        controlData = new PeripheralSFRData<>(DS, PD, argPattern, DMA24Field.DMA24SFR.class, DMA24Field.class, null);
        // Register observers
        sfrControl = controlData.getMappedSFR(DMA24Field.DMA24SFR.DMACON);
        sfrControl.addObserver(new ControlObserver(), SFR.SFRObserver.SFRObserverType.WRITE);
        // Starting at -1 lets the first round-robin search accept any channel number of 0 or more.
        activeChannelNumber = -1;
    }

    class ControlObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            String sfrName = sfrControl.getName();
            // Only a changed value on DMACON itself with an INTERNAL source is handled; other
            // events are ignored.
            if (generator.getName().equals(sfrName) && (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && (source == SFR.SFRObserver.SFREventSource.INTERNAL)) {
                long controlVal = generator.read();
                // The snapshot keeps the previous stored DMACON value before the new one replaces
                // it.
                controlData.takeSnapshot(DMA24Field.DMA24SFR.DMACON);
                controlData.setStoredValue(DMA24Field.DMA24SFR.DMACON, controlVal);
                if (!internalWrite) {
                    configure(controlVal);
                }
            }
        }
    }

    void configure(long controlValue) {
        // PRSSEL 0 selects FIXED, 1 selects ROUND_ROBIN and any other value gives INVALID, for
        // which nextChannel returns null.
        int prioritySchemeVal = (int) controlData.getFieldValue(DMA24Field.DMA24SFR.DMACON, DMA24Field.PRSSEL, controlValue);
        priorityScheme = PriorityScheme.matchingValue(prioritySchemeVal);
        int enVal = (int) controlData.getFieldValue(DMA24Field.DMA24SFR.DMACON, DMA24Field.DMAEN, controlValue);
        // Only a DMAEN of exactly 1 enables the channels; every other value disables all
        // registered channels.
        controlEnabled = (enVal == 1);
        if (controlEnabled) {
            for (DMA24FChannel channel : registeredChannels) {
                    channel.enable();
            }    
        } else {
            for (DMA24FChannel channel : registeredChannels) {
                    channel.disable();
            }
        }
    }

    public void registerChannel(DMA24FChannel channel) {
        if (!registeredChannels.contains(channel)) {
            registeredChannels.add(channel);
        }
        channel.addObserver(commonObserver);
    }

    // package-private
    List<DMA24FChannel> getSortedChannels() {
        return channelQueue;
    }

    int getActiveChannelNumber() {
        return activeChannelNumber;
    }

    void setActiveChannelNumber(int cn) {
        activeChannelNumber = cn;
    }

    /**
     * Sorts by ascending channel number, e.g. channel 2 before 5 because 2 - 5 is negative.
     */
    public static class SortChannels implements Comparator<DMA24FChannel> {

        @Override
        public int compare(DMA24FChannel o1, DMA24FChannel o2) {
            int left = o1.getChannelNumber();
            int right = o2.getChannelNumber();
            return left - right;
        }
    }

    public enum PriorityScheme {

        INVALID(-1),
        FIXED(0),
        ROUND_ROBIN(1);

        private final int value;
        private static final Map<Integer, PriorityScheme> valueMap = new HashMap<>();

        static {
            for (PriorityScheme s : values()) {
                valueMap.put(s.value(), s);
            }
        }

        PriorityScheme(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static PriorityScheme matchingValue(int value) {
            if (valueMap.containsKey(value)) {
                return valueMap.get(value);
            }
            return INVALID;
        }
    }

    /**
     * FIXED returns index 0, the lowest queued number, which needs a non-empty queue; the
     * completion handler below calls this only after checking that the queue is non-empty.
     * ROUND_ROBIN picks the first queued channel numbered above activeChannelNumber. When none is,
     * it resets that number to -1 and searches again: with queue {1, 4} and active 4 the first
     * pass finds nothing and the second returns 1. A null scheme, INVALID or an empty round-robin
     * queue yields null.
     */
    DMA24FChannel nextChannel(PriorityScheme scheme) {
        if (scheme == null) {
            return null;
        }
        switch (scheme) {
            case FIXED:
                return channelQueue.get(0);
            case ROUND_ROBIN:
                DMA24FChannel returnChannel = null;
                // look through the queue for the first number bigger than last checked.
                while ((returnChannel == null) && (channelQueue.size() > 0)) {
                    for (DMA24FChannel ch : channelQueue) {
                        if (ch.getChannelNumber() > activeChannelNumber) {
                            returnChannel = ch;
                            break;
                        }
                    }
                    // if nothing bigger, go to smallest
                    if (returnChannel == null) {
                        activeChannelNumber = -1;
                    }
                }
                return returnChannel;
        }
        return null;
    }

    public class TriggerObserver implements Peripheral.PeripheralObserver {

        @Override
        public void notify(Peripheral generator, Peripheral.PeripheralObserver.PeripheralEvent event, Object eventObject) {
            if ((generator == null) || !(generator instanceof DMA24FChannel)) {
                return;
            }
            DMA24FChannel channel = (DMA24FChannel) generator;
            if (Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT == event) {
                // An event from the channel that is already active falls to the else branch and
                // calls startTransfer on it again rather than queueing it.
                if (transferInProgress && activeChannelNumber != channel.getChannelNumber()) {
                    // then we have to queue it
                    channelQueue.add(channel);
                    Collections.sort(channelQueue, new SortChannels());
                } else {
                    // otherwise start immediately
                    activeChannelNumber = channel.getChannelNumber();
                    channel.startTransfer();
                    transferInProgress = true;
                }
            } else if (Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_DONE == event) {
                // A channel that started immediately was never queued, so the remove then changes
                // nothing.
                channelQueue.remove(channel);
                if (!channelQueue.isEmpty()) {
                    DMA24FChannel nextChannel = nextChannel(priorityScheme);
                    if (nextChannel != null) {
                        activeChannelNumber = nextChannel.getChannelNumber();
                        nextChannel.startTransfer();
                    } else {
                        transferInProgress = false;
                        activeChannelNumber = -1;
                    }
                } else {
                    transferInProgress = false;
                    activeChannelNumber = -1;
                }
            }
        }
    }
}
