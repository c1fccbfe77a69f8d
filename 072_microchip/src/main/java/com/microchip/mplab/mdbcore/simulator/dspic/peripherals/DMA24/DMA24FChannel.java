/*
 * Simulates one channel of a dsPIC DMA controller. It mirrors the channel's control, interrupt,
 * source, destination and count registers through SFR observers, and moves one byte or word per
 * transfer between SFRs or data memory. A write to the channel control register runs configure,
 * which decodes size, null-write, reload, address and transfer modes. It detects CHEN and CHREQ
 * edges by comparing the new value with the snapshot taken before the write. Each move advances
 * the addresses, decrements the count, checks the controller's DMAL/DMAH bounds and raises
 * interrupt flags, then reloads or stops the channel when the count runs out.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.DMA24;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.ActivePeripheral;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class DMA24FChannel extends PeripheralDefault implements ActivePeripheral {

    /**
     * Address update rule for DMASRCN or DMADSTN, keyed by the 2-bit SAMODE/DAMODE field code held
     * in value.
     */
    public enum AddressMode {
        FIXED(0b00),
        BLOCK_INC(0b01),
        BLOCK_DEC(0b10),
        PERIPH_INDIRECT_ADDRESSING(0b11),
        INVALID(-1);
        private final int value;
        /**
         * Lookup from field code to constant, filled once in the static block; INVALID's -1 is
         * also a key, so it maps to itself.
         */
        private static final Map<Integer, AddressMode> valueToMode = new HashMap<>();

        static {
            for (AddressMode mode : AddressMode.values()) {
                valueToMode.put(mode.value, mode);
            }
        }

        AddressMode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Any code outside 0..3 yields INVALID, which writeAddressRegister treats like FIXED.
         */
        public static AddressMode matchingMode(int value) {
            if (valueToMode.containsKey(value)) {
                return valueToMode.get(value);
            }
            return INVALID;
        }
    }

    /**
     * Transfer mode keyed by the 2-bit TRMODE code; repeat marks the REPEATED_* modes, which
     * always reload addresses and keep CHEN set when the count reaches zero.
     */
    public enum TransferMode {
        ONE_SHOT(0b00, false),
        REPEATED_ONE_SHOT(0b01, true),
        CONTINUOUS(0b10, false),
        REPEATED_CONTINUOUS(0b11, true),
        INVALID(-1, false);

        private final int value;
        private final boolean repeat;

        private static final Map<Integer, TransferMode> valueToMode = new HashMap<>();

        static {
            for (TransferMode mode : TransferMode.values()) {
                valueToMode.put(mode.value, mode);
            }
        }

        TransferMode(int value, boolean repeat) {
            this.value = value;
            this.repeat = repeat;
        }

        /**
         * Unknown codes yield INVALID; configureModes then takes the channel off the active list.
         */
        public static TransferMode matchingMode(int trmode) {
            if (valueToMode.containsKey(trmode)) {
                return valueToMode.get(trmode);
            }
            return INVALID;
        }

        public int value() {
            return value;
        }

        public boolean repeat() {
            return repeat;
        }

    }

    private static final String CONTROLLER_PERIPH_NAME = "DMA";
    /**
     * True when the SIZE field is 0; it selects 2-byte address steps and whole-word moves instead
     * of single bytes.
     */
    private boolean dataSizeWord = false;
    private boolean nullWriteMode = false;
    private boolean reload = false;
    /**
     * Mirrors CHREQ as last decoded in configureEnable; a trigger arriving while it is set marks
     * an overrun instead of a new request.
     */
    private boolean requestPending = false;
    /**
     * Peripheral-level enable set by enable() and cleared by disable(), separate from the CHEN
     * bit; ControlObserver ignores register writes while it is false.
     */
    private boolean channelEnabled = false;
    private boolean halfwayEnabled = false;
    private PeripheralSet periphSet;
    private SFRSet sfrSet;
    private DMA24FTriggerSource triggerSource;
    private TriggerDelegate triggerDelegate;
    private PeripheralSFRData<DMA24ChannelField.DMA24ChannelSFR, DMA24ChannelField> controlData;
    private SFR sfrDMASRC;
    private SFR sfrDMADST;
    private SFR sfrDMABUF;
    private SFR sfrDMACNT;
    private SFR sfrDMACH;
    private SFR sfrDMAINT;
    private SFR sfrDMAH;
    private SFR sfrDMAL;
    /**
     * Values latched from DMASRCN, DMADSTN and DMACNTN when CHEN goes from 0 to 1, and restored by
     * reloadDMARegisters.
     */
    private SFR sfrIFS;
    private Memory memory;
    private AddressMode sourceAddressMode;
    private AddressMode destAddressMode;
    private TransferMode transferMode;
    private SFR.SFRObserver controlObserver = null;
    private SFR.SFRObserver addressObserver = null;
    private long reloadSRC;
    private long reloadDST;
    private long reloadCNT;
    private DMA24F dmaController = null;
    /**
     * Tracks membership in the peripheral set's active list so add and remove calls stay
     * idempotent.
     */
    private boolean isActive = false;
    /**
     * Set by TriggerDelegate on an overrun; refreshInterruptFlags keeps setting OVRUNIF until
     * software clears that flag and configureInterruptControl resets this state.
     */
    private boolean overrunState = false;
    private int channelNumber;
    /**
     * Offset ORed into an address in peripheral indirect mode, taken from the Long payload of the
     * ADC's PERIPH_EVENT notifications.
     */
    private long piaOffset;
    private MessageHandler messageHandler;


    public DMA24FChannel(String name) {
        super(name);
        controlObserver = new ControlObserver();
        addressObserver = new AddressObserver();
    }

    public void enable() {
        channelEnabled = true;
    }

    DMA24FTriggerSource getTriggerSource() {
        return triggerSource;
    }

    boolean isHalfwayEnabled() {
        return halfwayEnabled;
    }

    boolean isEnabled() {
        return channelEnabled;
    }

    boolean isReload() {
        return reload;
    }

    boolean isDataSizeWord() {
        return dataSizeWord;
    }

    boolean isNullWriteMode() {
        return nullWriteMode;
    }

    PeripheralSFRData<DMA24ChannelField.DMA24ChannelSFR, DMA24ChannelField> getControlData() {
        return controlData;
    }

    /**
     * Applies the interrupt control value: CHSEL picks which trigger is connected and HALFEN
     * enables the half-count flag. The XOR against the snapshot isolates changed bits. When
     * OVRUNIF went from 1 to 0, the stored overrun state is cleared so later transfers stop
     * raising it again.
     */
    void configureInterruptControl(long snapshot, long intControl) {
        int chsel = (int)controlData.getFieldValue(DMA24ChannelField.DMA24ChannelSFR.DMAINTN, DMA24ChannelField.CHSEL, intControl);
        triggerSource.connectTrigger(chsel);
        int halfenBit = (int)controlData.getFieldValue(DMA24ChannelField.DMA24ChannelSFR.DMAINTN, DMA24ChannelField.HALFEN, intControl);
        halfwayEnabled = halfenBit == 1 ? true : false;
        long intDelta = snapshot ^ intControl;
        if (intDelta > 0) {
            int overRunChanged = (int)controlData.getFieldValue(DMA24ChannelField.DMA24ChannelSFR.DMAINTN, DMA24ChannelField.OVRUNIF, intDelta);
            int overRunVal = (int)controlData.getFieldValue(DMA24ChannelField.DMA24ChannelSFR.DMAINTN, DMA24ChannelField.OVRUNIF, intControl);
            if (overRunChanged == 1 && overRunVal == 0) {
                setOverrunInterrupt(false);
            }
        }
    }


    AddressMode getDestMode() {
        return destAddressMode;
    }

    AddressMode getSourceMode() {
        return sourceAddressMode;
    }

    TransferMode getTransferMode() {
        return transferMode;
    }

    long getDMASRCReload() {
        return reloadSRC;
    }

    long getDMADSTReload() {
        return reloadDST;
    }

    long getDMACNTReload() {
        return reloadCNT;
    }

    /**
     * Stops the channel reacting to triggers and to update calls, without touching channelEnabled.
     */
    private void deactivateChannel() {
        triggerSource.disconnectTrigger();
        removeFromActiveList();
    }

    public void disable() {
        deactivateChannel();
        channelEnabled = false;
    }

    /**
     * SIZE == 0 means word transfers. Modes are decoded before configureEnable so a transfer
     * started by a CHREQ edge in the same write already uses them.
     */
    void configure(long dmachnVal) {
        reload = controlData.getFieldValue(DMA24ChannelField.DMA24ChannelSFR.DMACHN, DMA24ChannelField.RELOAD, dmachnVal) == 1;
        dataSizeWord = controlData.getFieldValue(DMA24ChannelField.DMA24ChannelSFR.DMACHN, DMA24ChannelField.SIZE, dmachnVal) == 0;
        nullWriteMode = controlData.getFieldValue(DMA24ChannelField.DMA24ChannelSFR.DMACHN, DMA24ChannelField.NULLW, dmachnVal) == 1;
        configureModes(dmachnVal);
        configureEnable(dmachnVal);
    }


    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);

        // The first parameter pattern of the peripheral description is parsed as the decimal
        // channel number and also names this channel's SFRs in PeripheralSFRData.
        String argPattern = PD.getParam(0).getPattern();
        channelNumber = Integer.valueOf(argPattern);
        OutputStream noStream = null;
        controlData = new PeripheralSFRData<>(DS, PD, argPattern, DMA24ChannelField.DMA24ChannelSFR.class, DMA24ChannelField.class, noStream);
        triggerDelegate = new TriggerDelegate();
        triggerSource = DMA24FTriggerSource.newInstance(dataStore, triggerDelegate);
        periphSet = DS.getProcessor().getPeripheralSet();
        Peripheral dmaPeriph = periphSet.getPeripheral(CONTROLLER_PERIPH_NAME);

        // A DMA24F controller named "DMA" must already exist; otherwise initialisation fails with
        // SIM006. Its DMABUF, DMAL and DMAH registers are shared with the controller rather than
        // owned by this channel.
        if (dmaPeriph != null && dmaPeriph instanceof DMA24F) {
            dmaController = (DMA24F) dmaPeriph;
            dmaController.registerChannel(this);
            sfrDMASRC = controlData.getMappedSFR(DMA24ChannelField.DMA24ChannelSFR.DMASRCN);
            // Address writes only refresh the stored copies used by the boundary checks; control
            // and interrupt writes drive configure and configureInterruptControl.
            sfrDMASRC.addObserver(addressObserver, SFR.SFRObserver.SFRObserverType.WRITE);
            sfrDMADST = controlData.getMappedSFR(DMA24ChannelField.DMA24ChannelSFR.DMADSTN);
            sfrDMADST.addObserver(addressObserver, SFR.SFRObserver.SFRObserverType.WRITE);
            sfrDMACH = controlData.getMappedSFR(DMA24ChannelField.DMA24ChannelSFR.DMACHN);
            sfrDMACH.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
            sfrDMAINT = controlData.getMappedSFR(DMA24ChannelField.DMA24ChannelSFR.DMAINTN);
            sfrDMAINT.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
            sfrDMACNT = controlData.getMappedSFR(DMA24ChannelField.DMA24ChannelSFR.DMACNTN);
            PeripheralSFRData<DMA24Field.DMA24SFR, DMA24Field> controllerData = dmaController.getControlData();
            sfrDMABUF = controllerData.getMappedSFR(DMA24Field.DMA24SFR.DMABUF);
            sfrDMAL = controllerData.getMappedSFR(DMA24Field.DMA24SFR.DMAL);
            sfrDMAH = controllerData.getMappedSFR(DMA24Field.DMA24SFR.DMAH);
            sfrIFS = controlData.getMappedSFR(DMA24ChannelField.DMA24ChannelSFR.IFS);

            PIAObserver piaObserver = new PIAObserver();
            // Peripheral indirect addressing gets its offset from the ADC, when one exists,
            // through PIAObserver.
            Peripheral adcPeriph = periphSet.getPeripheral("ADC");
            if (adcPeriph != null) {
                adcPeriph.addObserver(piaObserver);
            }
        } else {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL);
        }
        periphSet = DS.getProcessor().getPeripheralSet();
        sfrSet = DS.getProcessor().getSFRSet();
        memory = dataStore.getFileMemory();
        messageHandler = DS.getMessageHandler();
        // A fresh channel starts in fixed addressing with one-shot transfers until DMACHN is
        // written.
        destAddressMode = AddressMode.FIXED;
        sourceAddressMode = AddressMode.FIXED;
        transferMode = TransferMode.ONE_SHOT;
    }

    /**
     * Moves one element: reads the source into the shared DMABUF, writes it to the destination,
     * and in null-write mode writes DMABUF back to the source address. DBUFWF in DMAINTN is held
     * high only while this runs. The source SFR is read with notify, so read side effects of the
     * source peripheral take place.
     */
    void loadDMABuffer() {
        long sourceAddress = sfrDMASRC.read();
        boolean oddByteSource = shouldAccessAsOddByte(sourceAddress);
        SFR sourceSFR = getRegisterByAddress(sourceAddress);
        long sourceData = readDMA(sourceSFR, sourceAddress, oddByteSource);
        sfrDMABUF.write(sourceData);

        setBufferedDataWriteFlag(true);
        long destAddress = sfrDMADST.read();
        boolean oddByteDest = shouldAccessAsOddByte(destAddress);
        SFR destSFR = getRegisterByAddress(destAddress);
        writeDMA(destSFR, destAddress, sourceData, oddByteDest);
        if (nullWriteMode) {
            long bufRead = sfrDMABUF.read();
            writeDMA(sourceSFR, sourceAddress, bufRead, oddByteSource);
        }
        setBufferedDataWriteFlag(false);
    }

    /**
     * Uses privilegedWrite, so the flag update is stored as a hardware change to DMAINTN.
     */
    void setBufferedDataWriteFlag(boolean high) {
        long dmaintVal = sfrDMAINT.read();
        int val = high ? 1 : 0;
        dmaintVal = controlData.setFieldValue(DMA24ChannelField.DMA24ChannelSFR.DMAINTN, DMA24ChannelField.DBUFWF, dmaintVal, val);
        sfrDMAINT.privilegedWrite(dmaintVal);
    }


    /**
     * Word mode writes the whole value. Byte mode merges into the containing SFR: writing 0xAB to
     * the odd byte of an SFR holding 0x1234 gives 0xAB34, and to the even byte gives 0x12AB. A
     * byte with no SFR behind it is written directly to memory at its own address.
     */
    void writeDMA(SFR sfr, long address, long value, boolean isOddByte) {
        if (dataSizeWord) {
            if (sfr != null) {
                sfr.write(value);
            } else {
                memory.WriteWord(address, value);
            }
        } else {
            if (sfr != null) {
                if (isOddByte) {
                    sfr.write(((value << 8) | (sfr.read() & 0xffl)));
                } else {
                    sfr.write((sfr.read() & 0xff00l) | value);
                }
            } else {
                byte[] tempb = new byte[1];
                tempb[0] = (byte)(value & 0xffl);
                memory.Write(address, 1, tempb);
            }
        }
    }

    /**
     * Odd bytes come from the upper half of the word at the even address: with 0xABCD there,
     * reading the odd byte returns 0xAB. Even bytes in byte mode keep only the low 8 bits, and
     * word mode returns the word unchanged.
     */
    long readDMA(SFR sfr, long address, boolean isOddByte) {
        long value = Long.MAX_VALUE;
        if (sfr != null) {
            value = sfr.readWithNotify();
        } else {
            long readAddress = address;
            if (isOddByte) {
                // x & (x ^ 1) clears bit 0, giving the even word address.
                readAddress &= (readAddress ^ 0b1);
            }
            value = memory.ReadWord(readAddress);
        }
        if (isOddByte) {
            value = (value >> 8) & 0xffl;
        } else if (!dataSizeWord) {
            value = value & 0xffl;
        }
        return value;
    }

    /**
     * SFRs are looked up by their even word address; a null result means the address is plain data
     * memory.
     */
    SFR getRegisterByAddress(long address) {
        long evenAddress = (address & 0b1) > 0 ? address & (address ^ 0b1) : address;
        return sfrSet.getSFR(evenAddress);
    }

    /**
     * Only byte transfers distinguish odd addresses; word mode always accesses the full word.
     */
    boolean shouldAccessAsOddByte(long address) {
        return !dataSizeWord && (address & 0b1) == 1;
    }

    /**
     * Performs the first transfer right away. In continuous modes, with CHEN still set after that
     * transfer, the channel joins the active list so each later update call moves the next
     * element.
     */
    public void startTransfer() {
        commonTransfer();
        switch (transferMode) {
            case REPEATED_CONTINUOUS:
            case CONTINUOUS: {
                if (controlData.getFieldValue(DMA24ChannelField.DMA24ChannelSFR.DMACHN, DMA24ChannelField.CHEN, controlData.getStoredValue(DMA24ChannelField.DMA24ChannelSFR.DMACHN)) == 1) {
                    addToActiveList();
                }
            }
            case ONE_SHOT:
            case REPEATED_ONE_SHOT:
            default:
                break;
        }
    }

    @Override
    public void update() {
        commonTransfer();
    }

    /**
     * Order matters: the element moves first, then addresses advance and the count drops, so the
     * bounds and the half or done checks see the post-transfer values. Flags are only pushed when
     * refreshInterruptFlags changed something, which also sets DMAIF in IFS. A count of zero
     * reloads registers and, for non-repeat modes, clears CHEN and CHREQ and reports PERIPH_DONE.
     * A bounds violation stops the channel the same way.
     */
    void commonTransfer() {
        loadDMABuffer();
        updateAddressRegisters();
        long dmaCountValue = decrementCount();
        boolean highBoundaryViolated = checkHighBoundaryViolation();
        boolean lowBoundaryViolated = checkLowBoundaryViolation();

        long interruptVal = controlData.getStoredValue(DMA24ChannelField.DMA24ChannelSFR.DMAINTN);
        long prevInterruptVal = interruptVal;
        interruptVal = refreshInterruptFlags(dmaCountValue, interruptVal, highBoundaryViolated, lowBoundaryViolated);
        if (prevInterruptVal != interruptVal) {
            if (interruptVal > 0) {
                sfrDMAINT.write(interruptVal);

                long ifsVal = sfrIFS.read();
                ifsVal = controlData.setFieldValue(DMA24ChannelField.DMA24ChannelSFR.IFS, DMA24ChannelField.DMAIF, ifsVal, 1);
                sfrIFS.write(ifsVal);

                if (dmaCountValue == 0) {
                    reloadDMARegisters(transferMode, reload);
                    if (!transferMode.repeat()) {
                        clearControlBit(DMA24ChannelField.CHEN, DMA24ChannelField.CHREQ);
                        notifyTransferComplete();
                    }
                } else if (highBoundaryViolated || lowBoundaryViolated) {
                    clearControlBit(DMA24ChannelField.CHEN, DMA24ChannelField.CHREQ);
                    notifyTransferComplete();
                }
            }
        }
        // One-shot modes clear CHREQ after every element, so each trigger moves exactly one
        // element.
        if (transferMode == TransferMode.ONE_SHOT || transferMode == TransferMode.REPEATED_ONE_SHOT) {
            clearControlBit(DMA24ChannelField.CHREQ);
        }
    }


    /**
     * Notifies peripheral observers with PERIPH_EVENT and this channel as payload when CHREQ rises
     * while the channel is enabled.
     */
    void requestChannelStart() {
        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, this);
    }

    void notifyTransferComplete() {
        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_DONE, this);
    }

    /**
     * Clears each given DMACHN field in one write. The write is observed by ControlObserver, so
     * clearing CHEN also deactivates the channel through configureEnable.
     */
    void clearControlBit(DMA24ChannelField... fields) {
        long dmaVal = sfrDMACH.read();
        for (DMA24ChannelField field:fields) {
            dmaVal = controlData.setFieldValue(DMA24ChannelField.DMA24ChannelSFR.DMACHN, field, dmaVal, 0);
        }
        sfrDMACH.write(dmaVal);
    }

    /**
     * A count already at 0 is left at 0 and still returned, so the done path runs again on the
     * next transfer.
     */
    long decrementCount() {
        long dmaCntValue = sfrDMACNT.read();
        if (dmaCntValue > 0) {
            dmaCntValue--;
            sfrDMACNT.write(dmaCntValue);
        }
        return dmaCntValue;
    }


    /**
     * Steps by 2 in word mode and 1 in byte mode; for example DMADSTN at 0x1000 in word BLOCK_INC
     * becomes 0x1002. Indirect mode ORs in piaOffset, so 0x1000 with offset 0x6 becomes 0x1006. An
     * unchanged value gives a zero XOR and is not written back, so AddressObserver is not
     * triggered needlessly.
     */
    void writeAddressRegister(DMA24ChannelField.DMA24ChannelSFR register, AddressMode addressMode) {
        SFR targetAddressSFR = controlData.getMappedSFR(register);
        long readVal = targetAddressSFR.read();
        long prevVal = readVal;
        switch (addressMode) {
            case BLOCK_DEC :
                readVal -= dataSizeWord ? 2 : 1;
                break;
            case BLOCK_INC :
                readVal += dataSizeWord ? 2 : 1;
                break;
            case PERIPH_INDIRECT_ADDRESSING :
                readVal |= piaOffset;
                break;
            case FIXED :
                default :
        }
        if ((readVal ^ prevVal) > 0) {
            targetAddressSFR.write(readVal);
        }
    }


    /**
     * The writes fire AddressObserver, which refreshes the stored copies that the boundary checks
     * read.
     */
    void updateAddressRegisters() {
        writeAddressRegister(DMA24ChannelField.DMA24ChannelSFR.DMADSTN, destAddressMode);
        writeAddressRegister(DMA24ChannelField.DMA24ChannelSFR.DMASRCN, sourceAddressMode);
    }

    /**
     * Half point is (reload + 1) / 2 with integer division: a reload count of 10 flags at 5
     * remaining, and 7 flags at 4. A count of 0 never matches, so DONEIF can still be set.
     */
    boolean checkForHalfCount(long dmaCountValue, long reloadValue) {
        if (dmaCountValue > 0) {
            return dmaCountValue == (reloadValue + 1) / 2;
        }
        return false;
    }

    /**
     * HALFIF and DONEIF exclusively, with HALFIF checked first; OVRUNIF, HIGHIF and LOWIF are ORed
     * in independently. It works on a copy and returns the new value without writing it.
     */
    long refreshInterruptFlags(long dmaCountValue, long dmaIntValue, boolean highViolation, boolean lowViolation) {
        DMA24ChannelField.DMA24ChannelSFR dmaInterruptSFR = DMA24ChannelField.DMA24ChannelSFR.DMAINTN;
        if (halfwayEnabled && (checkForHalfCount(dmaCountValue, reloadCNT))) {
            dmaIntValue = controlData.setFieldValue(dmaInterruptSFR, DMA24ChannelField.HALFIF, dmaIntValue, 1);
        } else if (dmaCountValue == 0) {
            dmaIntValue = controlData.setFieldValue(dmaInterruptSFR, DMA24ChannelField.DONEIF, dmaIntValue, 1);
        }
        if (overrunState) {
            dmaIntValue = controlData.setFieldValue(dmaInterruptSFR, DMA24ChannelField.OVRUNIF, dmaIntValue, 1);
        }
        if (highViolation) {
            dmaIntValue = controlData.setFieldValue(dmaInterruptSFR, DMA24ChannelField.HIGHIF, dmaIntValue, 1);
        }
        if (lowViolation) {
            dmaIntValue = controlData.setFieldValue(dmaInterruptSFR, DMA24ChannelField.LOWIF, dmaIntValue, 1);
        }
        return dmaIntValue;
    }


    /**
     * DMACNTN is always restored. Source and destination are restored in repeat modes, or in
     * non-repeat modes only when the RELOAD bit is set. For example, a one-shot channel without
     * RELOAD keeps its advanced addresses.
     */
    void reloadDMARegisters(TransferMode xferMode, boolean reloadBit) {
        boolean reloadData = false;
        if (xferMode.repeat()) {
            reloadData = true;
        } else {
            reloadData = reloadBit;
        }
        sfrDMACNT.write(reloadCNT);
        if (reloadData) {
            sfrDMASRC.write(reloadSRC);
            sfrDMADST.write(reloadDST);
        }
    }

    @Override
    public void addToActiveList() {
        if (!isActive) {
            periphSet.addToActivePeripheralList(this);
        }
        isActive = true;
    }

    @Override
    public void removeFromActiveList() {
        if (isActive) {
            periphSet.removeFromActivePeripheralList(this);
        }
        isActive = false;
    }

    @Override
    public boolean isActive() {
        return isActive;
    }

    /**
     * Uses the stored source and destination values kept by AddressObserver, so it sees the
     * addresses after this transfer's step. Either address above DMAH counts.
     */
    boolean checkHighBoundaryViolation() {
        long highVal = sfrDMAH.read();
        long srcVal = controlData.getStoredValue(DMA24ChannelField.DMA24ChannelSFR.DMASRCN);
        long destVal = controlData.getStoredValue(DMA24ChannelField.DMA24ChannelSFR.DMADSTN);
        boolean sourcePassedHigh = highVal < srcVal;
        boolean destPassedHigh = highVal < destVal;
        return sourcePassedHigh || destPassedHigh;
    }

    /**
     * Either address below DMAL counts as a violation.
     */
    boolean checkLowBoundaryViolation() {
        long lowVal = sfrDMAL.read();
        long srcVal = controlData.getStoredValue(DMA24ChannelField.DMA24ChannelSFR.DMASRCN);
        long destVal = controlData.getStoredValue(DMA24ChannelField.DMA24ChannelSFR.DMADSTN);
        boolean sourcePassedLow = srcVal < lowVal;
        boolean destPassedLow = destVal < lowVal;
        return sourcePassedLow || destPassedLow;
    }

    void setOverrunInterrupt(boolean val) {
        overrunState = val;
    }


    public int getChannelNumber() {
        return channelNumber;
    }

    boolean isRequestPending() {
        return requestPending;
    }

    /**
     * Unmatched codes become INVALID. If the channel is running continuously and the new mode is
     * one-shot, repeated one-shot or invalid, it leaves the active list, so update calls stop.
     */
    void configureModes(long dmachnVal) {
        int daMode = (int)controlData.getFieldValue(DMA24ChannelField.DMA24ChannelSFR.DMACHN, DMA24ChannelField.DAMODE, dmachnVal);
        AddressMode mode = AddressMode.matchingMode(daMode);
        destAddressMode = mode;
        int saMode = (int)controlData.getFieldValue(DMA24ChannelField.DMA24ChannelSFR.DMACHN, DMA24ChannelField.SAMODE, dmachnVal);
        mode = AddressMode.matchingMode(saMode);
        sourceAddressMode = mode;
        int trmode = (int)controlData.getFieldValue(DMA24ChannelField.DMA24ChannelSFR.DMACHN, DMA24ChannelField.TRMODE, dmachnVal);
        transferMode = TransferMode.matchingMode(trmode);
        if (isActive()) {
            switch (transferMode) {
                case INVALID :
                case ONE_SHOT :
                case REPEATED_ONE_SHOT : {
                    removeFromActiveList();
                }
                default :
            }
        }
    }

    /**
     * Compares the new value with the snapshot ControlObserver took before storing it. A CHEN rise
     * applies the current interrupt settings and latches the reload values; a CHEN fall
     * deactivates the channel. CHREQ edges are only acted on while the channel and CHEN are both
     * enabled: a rise requests a start, and a fall on an active channel reports PERIPH_DONE and
     * stops further updates.
     */
    void configureEnable(long dmachnVal) {
        long prevRegVal = controlData.getLastSnapshot(DMA24ChannelField.DMA24ChannelSFR.DMACHN);
        long deltaReg = prevRegVal ^ dmachnVal;
        boolean chenChanged = controlData.getFieldValue(DMA24ChannelField.DMA24ChannelSFR.DMACHN, DMA24ChannelField.CHEN, deltaReg) == 1;
        boolean enableFlag = controlData.getFieldValue(DMA24ChannelField.DMA24ChannelSFR.DMACHN, DMA24ChannelField.CHEN, dmachnVal) == 1;
        if (chenChanged) {
            if (enableFlag) {
                long intconVal = controlData.getStoredValue(DMA24ChannelField.DMA24ChannelSFR.DMAINTN);
                long snapshot = controlData.getLastSnapshot(DMA24ChannelField.DMA24ChannelSFR.DMAINTN);
                configureInterruptControl(snapshot, intconVal);
                reloadSRC = sfrDMASRC.read();
                reloadDST = sfrDMADST.read();
                reloadCNT = sfrDMACNT.read();
            } else {
                deactivateChannel();
            }
        }

        if (channelEnabled) {
            if (enableFlag) {
                requestPending = controlData.getFieldValue(DMA24ChannelField.DMA24ChannelSFR.DMACHN, DMA24ChannelField.CHREQ, dmachnVal) == 1;
                boolean chreqChanged = controlData.getFieldValue(DMA24ChannelField.DMA24ChannelSFR.DMACHN, DMA24ChannelField.CHREQ, deltaReg) == 1;
                if (chreqChanged) {
                    if (requestPending) {
                        requestChannelStart();
                    } else {
                        if (isActive()) {
                            notifyTransferComplete();
                            removeFromActiveList();
                        }
                    }
                }
            }
        }

    }

    /**
     * Snapshot before storing the new value is required: configure and configureInterruptControl
     * find changed bits by XOR against that snapshot. Writes arriving while channelEnabled is
     * false are not stored at all.
     */
    class ControlObserver implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                if (channelEnabled) {
                    String genName = generator.getName();
                    String channelControlName = sfrDMACH.getName();
                    String interruptControlName = sfrDMAINT.getName();
                    boolean channelControlMatch = channelControlName.equals(genName);
                    boolean interruptControlMatch = interruptControlName.equals(genName);
                    if (channelControlMatch) {
                        controlData.takeSnapshot(DMA24ChannelField.DMA24ChannelSFR.DMACHN);
                        long controlVal = generator.read();
                        controlData.setStoredValue(DMA24ChannelField.DMA24ChannelSFR.DMACHN, controlVal);
                        configure(controlVal);
                    } else if (interruptControlMatch) {
                        controlData.takeSnapshot(DMA24ChannelField.DMA24ChannelSFR.DMAINTN);
                        long val = generator.read();
                        controlData.setStoredValue(DMA24ChannelField.DMA24ChannelSFR.DMAINTN, val);
                        configureInterruptControl(controlData.getLastSnapshot(DMA24ChannelField.DMA24ChannelSFR.DMAINTN), val);
                    }
                }
            }
        }
    }

    /**
     * Not gated by channelEnabled, so the stored addresses stay current even while the channel is
     * disabled.
     */
    class AddressObserver implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                String genName = generator.getName();
                String sourceName = sfrDMASRC.getName();
                String destName = sfrDMADST.getName();
                if (genName.equals(sourceName)) {
                    long genVal = generator.read();
                    controlData.takeSnapshot(DMA24ChannelField.DMA24ChannelSFR.DMASRCN);
                    controlData.setStoredValue(DMA24ChannelField.DMA24ChannelSFR.DMASRCN, genVal);
                } else if (genName.equals(destName)) {
                    long genVal = generator.read();
                    controlData.takeSnapshot(DMA24ChannelField.DMA24ChannelSFR.DMADSTN);
                    controlData.setStoredValue(DMA24ChannelField.DMA24ChannelSFR.DMADSTN, genVal);
                }
            }
        }
    }

    /**
     * Turns a hardware trigger into a CHREQ write on DMACHN, which flows through ControlObserver
     * into configureEnable. A trigger that arrives while a request is still pending raises the
     * overrun state instead.
     */
    class TriggerDelegate implements DMA24FTriggerSource.DMA24FTriggerDelegate {
        @Override
        public void triggerReceived(DMA24FTriggerSourceField triggerSource) {
            if (requestPending) {
                setOverrunInterrupt(true);
            } else if (channelEnabled) {
                long chVal = controlData.getStoredValue(DMA24ChannelField.DMA24ChannelSFR.DMACHN);
                chVal = controlData.setFieldValue(DMA24ChannelField.DMA24ChannelSFR.DMACHN, DMA24ChannelField.CHREQ, chVal, 1);
                sfrDMACH.write(chVal);
            }
        }
    }

    /**
     * On power-save entry the channel stops receiving triggers and updates. On wakeup an enabled
     * channel re-runs configure on the current DMACHN value.
     */
    class SleepObserver implements Processor.ProcessorObserver {
        @Override
        public void notify(Processor.ProcessorObserver.ProcessorEvent event, Object eventObject) {
            if (Processor.ProcessorObserver.ProcessorEvent.POWER_SAVE_ENTERED == event ) {
                deactivateChannel();
            } else if (Processor.ProcessorObserver.ProcessorEvent.WAKEUP == event){
                if (channelEnabled) {
                    long controlVal = sfrDMACH.read();
                    configure(controlVal);
                }
            }
        }
    }

    /**
     * Accepts only PERIPH_EVENT notifications whose payload is a Long and keeps that value as the
     * indirect addressing offset.
     */
    class PIAObserver implements Peripheral.PeripheralObserver {
        @Override
        public void notify(Peripheral generator, Peripheral.PeripheralObserver.PeripheralEvent event, Object eventObject) {
            if (event == Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT && eventObject != null) {
                if (eventObject instanceof Long) {
                    piaOffset = (Long) eventObject;
                }
            }
        }
    }
}
