package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.UART;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.DelayedInterrupt;
import com.microchip.mplab.mdbcore.simulator.peripheral.UARTConfiguration;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.UART.UARTField.UARTSFR;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.openide.util.Exceptions;

import static com.microchip.mplab.mdbcore.simulator.pic16.peripherals.UART.UARTField.ABDEN;
import static com.microchip.mplab.mdbcore.simulator.pic16.peripherals.UART.UARTField.SENDB;
import static com.microchip.mplab.mdbcore.simulator.pic16.peripherals.UART.UARTField.SPEN;
import static com.microchip.mplab.mdbcore.simulator.pic16.peripherals.UART.UARTField.TRMT;
import static com.microchip.mplab.mdbcore.simulator.pic16.peripherals.UART.UARTField.TX9;
import static com.microchip.mplab.mdbcore.simulator.pic16.peripherals.UART.UARTField.TXEN;
import static com.microchip.mplab.mdbcore.simulator.pic16.peripherals.UART.UARTField.TXIF;

/**
 * Handles UART transmission and timing.
 */
public class TxUART extends UART {

    void setRunInPowerSave(boolean t) {
        this.runInPowerSave = t;
    }

    /**
     * Drive the transmit pin low
     */
    void setTxPinLow() {
        pins.get(UARTPin.TX.key()).set(Pin.PinState.LOW);
    }

    /**
     * Release the transmit pin if it was
     * driven low.
     */
    void releaseTxPinLow() {
        pins.get(UARTPin.TX.key()).set(Pin.PinState.HIGH);
    }

    /**
     * Reset Tx UART
     */
    @Override
    public void reset() {
        super.reset();
        disableTx();
        setRunInPowerSave(false);
        Arrays.fill(this.txFIFOQueue, 0);
    }

    /**
     * Enable external control of UART Tx Pin
     * From the View of the UARTS, a void operation
     * just means not regIOControlled
     */
    @Override
    public void enableExtCtrl(UARTPin p) {
        if (p == UARTPin.TX) {
            // Under register control the pin gets the current sendMode back; if not, observers are
            // told the peripheral is enabled.
            if (regIOControlled()) {
                transmitMode = sendMode;
            }
            else {
                notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_ENABLED, p);
            }
            setDisableRegIO(false);
        }
    }

    /**
     * Disable external control of UART Tx Pin
     */
    @Override
    public void disableExtCtrl(UARTPin p) {
        if (p == UARTPin.TX) {
            // Already disabled, nothing to do
            if (regIODisabled()) {
                return;
            }

            // Under register control the output is routed to voidMode before the pin is marked
            // disabled.
            if (regIOControlled()) {
                transmitMode = voidMode;
            }
            setDisableRegIO(true);
            notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_DISABLED, p);
        }
    }

    /**
     * Get Tx File Path name
     */
    public File getTxFile() {
        return txFile;
    }

    /**
     * Set Tx Output File Path name
     */
    public void setTxFile(File txFile) {
        this.txFile = txFile;
    }

    /**
     * Get Tx Output File Type
     */
    public UARTConfiguration.FileType getTxFileType() {
        return txFileType;
    }

    /**
     * Set Tx Output File Type
     */
    public void setTxFileType(UARTConfiguration.FileType txFileType) {
        this.txFileType = txFileType;
    }

    public static enum TransmitMode {

        TOWINDOW, ASCII, NUMHEX, NUMDEC, FORMATTED, SHIFT, SHIFTUARTRX
    };

    public enum TransmitInterruptMode {

        RESERVED(3),
        TX_TO_TSR_AND_BUFFER_EMPTY(2),
        LAST_TX_DONE(1),
        ANY_TX_TO_TSR(0);
        private final int bitValue;

        private TransmitInterruptMode(int bitValue) {
            this.bitValue = bitValue;
        }

        public int bitValue() {
            return bitValue;
        }

    }

    /**
     * MEMORY: If Tx is enabled, loads txShiftReg with byte in SPxTXREG. BUFFER_AND_SEND: Loads SPxTXREG into FIFO
     * queue. will transmit a byte directly to shift if the buffer is empty
     */
    public enum WriteMode {

        /**
         * Only allow load via the tx enable bit
         */
        MEMORY,
        /**
         * Provide a FIFO buffer for writes to be transmitted
         */
        BUFFER_AND_SEND;
    }

    public enum OpenOption {

        WRITE,
        APPEND;
    }

    public TxUART(String name) {
        super(name);
    }

    /**
     * Transmits the data in the TX Fifo per UART settings.
     */
    @Override
    public void update() {
        // rateTimer counts ticks since the last character; one character goes out each time it
        // reaches charXRate, and then it restarts from 0.
        rateTimer++;
        long newTXSTA;
        long originalTXSTA;

        // If it's not time for the next
        // character, abort.
        if (rateTimer < charXRate) {
            return;
        }

        // Set up UART for next character.
        originalTXSTA = sfrData.getMappedSFR(UARTSFR.TXSTA).read();
        newTXSTA = originalTXSTA;
        rateTimer = 0;

        // There are characters ready for output.
        if (txChars > 0) {
            // One of them happens to be a break.
            if (sendBPresent && getFieldValue(UARTSFR.TXSTA, SENDB) == 1) {
                // Same break shortcut as in putTxChar: the next character is due
                // breakCharTransmissionRate ticks from now.
                rateTimer = charXRate - breakCharTransmissionRate;
            }

            m_transmit();

            // Set next interrupt
            setInterrupt();

            // Stop the delayed interrupt
            txDelay.setDisabled();

            newTXSTA = sfrData.setFieldValue(UARTSFR.TXSTA, TRMT, newTXSTA, 0);
            if (sendBPresent) {
                newTXSTA = sfrData.setFieldValue(UARTSFR.TXSTA, SENDB, newTXSTA, 0);
            }
        }
        // Out of characters to transmit
        else {
            // With nothing left to send, TRMT goes to 1 and TXIF is set, and the UART leaves the
            // active list, so ticks stop until putTxChar adds it again.
            newTXSTA = sfrData.setFieldValue(UARTSFR.TXSTA, TRMT, newTXSTA, 1);

            setInterruptFlag();

            // Clear any pending send break.
            if (sendBPresent) {
                newTXSTA = sfrData.setFieldValue(UARTSFR.TXSTA, SENDB, newTXSTA, 0);
            }

            // No more transmits.
            processor.getPeripheralSet().removeFromActivePeripheralList(this);
            // This also resets the count after an overflow, which could have pushed it past
            // FIFO_SIZE.
            txChars = 0;

        }

        // Update TXSTA if it has changed.
        if (newTXSTA != originalTXSTA) {
            // internalWrite is raised around the register write so code that checks it can tell
            // the UART's own update from a write by the program; the write goes out without
            // notifying observers.
            this.internalWrite = true;
            sfrData.getMappedSFR(UARTSFR.TXSTA).privilegedWriteWithoutNotify(newTXSTA);
            this.internalWrite = false;
        }

    }

    /**
     * Initialize Transmit UART peripheral
     */
    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);
        SFR sfrTXREG = null;

        processor = DS.getProcessor();

        pins = new HashMap<>(UARTPin.values().length);

        for (UARTPin p : UARTPin.values()) {
            pins.put(p.key(), getPin(p.key()));
        }

        try {
            sfrTXREG = sfrData.getMappedSFR(UARTSFR.TXREG);
            assert (sfrTXREG != null) : UARTSFR.TXREG + " not found.";
            txDelay = new DelayedInterruptTXIF(getName() + "_INTERRUPT");
            txDelay.init(DS, PD, sfrData.getFieldSFR(TXIF), sfrData.getMask(UARTSFR.PIR, TXIF));
            txDelay.setDelayCount(TXIF_DELAY);
            txDelay.reset();
            controlObserver = new UARTSFRObserver();

            sfrTXREG.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
        }
        catch (AssertionError ae) {
            SimulatorException se = sfrData.getFailInitException();
            throw new SimulatorException(se.getType(), se.getMessage());
        }

    }

    protected class UARTSFRObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            MPLABLogger.mplog.fine(peripheralObserverNotice(name, generator.getName(), event.name()));

            // Only INTERNAL SFR_CHANGED events on TXREG are handled; other events and sources are
            // only logged, and so is a device reset's notice, which is no write by the program.
            if ((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && (source == SFR.SFRObserver.SFREventSource.INTERNAL)
                    && !processor.getInReset()) {
                if (generator.getName().equals(sfrData.getMappedSFR(UARTSFR.TXREG).getName())) {
                    if (writeMode == WriteMode.MEMORY) {
                        loadShiftReg((int) generator.read());
                    }
                    else if (writeMode == WriteMode.BUFFER_AND_SEND) {
                        putTxChar((int) generator.read());
                    }
                }
            }
        }
    }

    protected void processShift() {
        switch (shiftMode) {
            case SHIFT:
                txShift();
                break;
        }

    }

    protected void txShift() {
        txChars--;
        txOut++;
        // The tail index wraps at FIFO_SIZE, so with FIFO_SIZE of 1 it always comes back to 0.
        if (txOut >= FIFO_SIZE) {
            txOut = 0;
        }
    }

    /**
     * Put incoming character into transmit FIFO buffer. Determines if transmit shift register should be loaded.
     */
    protected void putTxChar(int c) {

        // A second character while one is queued (count 1 equals FIFO_SIZE) raises the overflow
        // warning and is dropped, leaving txChars at 1.
        if (txChars == FIFO_SIZE) {
            // If Tx overflow
            warningHandler.outputWarning(MessageHandler.WARNING.UART_W001_TX_OVERFLOW);
            return;
        }
        txChars++;
        // Sending a break
        if (sendBPresent && getFieldValue(UARTSFR.TXSTA, SENDB) == 1) {
            // Stuff in a null for the transmit
            txFIFOQueue[txIn++] = 0;

        }
        else {
            txFIFOQueue[txIn++] = c;
        }
        // fifo ring buffer
        if (txIn >= FIFO_SIZE) {
            txIn = 0;
        }

        // TRMT of 1 means the shift register is empty, so the new character is sent at once and
        // TRMT is cleared; otherwise it waits in the ring for update() to send it.
        byte transmitValue = (byte) getFieldValue(UARTSFR.TXSTA, TRMT);
        if (transmitValue == 1) {
            if (sendBPresent && getFieldValue(UARTSFR.TXSTA, SENDB) == 1) {
                // A break is timed by starting rateTimer partway through, so update() fires after
                // breakCharTransmissionRate ticks instead of a full charXRate.
                rateTimer = charXRate - breakCharTransmissionRate;
            }

            m_transmit();

            setIntOnTransmit(true);

            // Presumably there's more to transmit, since we
            // Have just added more
            processor.getPeripheralSet().addToActivePeripheralList(this);

            // set the shift register as full
            internalWrite = true;
            setFieldValue(UARTSFR.TXSTA, TRMT, 0);
            internalWrite = false;
        }
        else {
            // Let the delayed interrupt decide TXIF in its next update()
            setIntOnTransmit(false);
        }
    }

    /**
     * Put incoming character into txShiftReg. Determines if txShiftRegister should be loaded.
     */
    protected void loadShiftReg(int c) {
        byte txEnableValue = (byte) (getFieldValue(UARTSFR.TXSTA, TXEN) & 0xff);
        if (txEnableValue > 0) {
            // Written only while TXEN is set; otherwise the TXREG value is dropped and TRMT does
            // not change.
            txFIFOQueue[FIFO_SIZE] = c;

            internalWrite = true;
            setFieldValue(UARTSFR.TXSTA, TRMT, 0);
            internalWrite = false;
        }
    }

    /**
     * Arms the delayed TXIF update.
     */
    protected void setIntOnTransmit(boolean t) {
        txDelay.setEnabled(t);
    }

    protected void setInterrupt() {
        setInterruptFlag();
    }

    /**
     * Clears the transmit FIFO queue pointers and Resets rateTimer
     */
    protected void clearTx() {
        // TRMT is left at 0 here; enableTx sets it back to 1.
        txIn = txOut = txChars = 0;
        rateTimer = 0;
        Arrays.fill(this.txFIFOQueue, 0);

        internalWrite = true;
        setFieldValue(UARTSFR.TXSTA, TRMT, 0);
        internalWrite = false;
    }

    /**
     * Open a file for shifted output data from the PIC's transmit shift register, or prepare the output window.
     */
    protected void openTxFile(OpenOption mode) {
        String periphArg;

        // An empty file name means no capture, and output falls back to shiftMode.
        if (!txFile.getName().isEmpty()) {
            switch (getTxFileType()) {
                // The window message is built once and reused for every character.
                case SRF_WINDOW:
                    sendMode = TransmitMode.TOWINDOW;
                    if (messageToWindow == null) {
                        periphArg = UARTConfiguration.getPeripheralNumber(getName());
                        String windowTitle = String.format("UART %s Output", periphArg);
                        messageToWindow = new Message("", windowTitle, Color.BLACK, false, false);
                    }
                    break;
                case SRF_RAW:
                    sendMode = TransmitMode.ASCII;
                    break;
                case SRF_HEX:
                    sendMode = TransmitMode.NUMHEX;
                    break;
                case SRF_DEC:
                    sendMode = TransmitMode.NUMDEC;
                    break;
                case SRF_SCL:
                    sendMode = TransmitMode.FORMATTED;
                    break;
                default:
                    sendMode = shiftMode;
                    break;
            }
            // If not a window
            if (sendMode != TransmitMode.TOWINDOW) {
                try {
                    // Close the current file, if any
                    closeTxFile();
                    boolean appendFlag = false;

                    if (mode == OpenOption.APPEND) {
                        appendFlag = true;
                    }
                    // Get the new file ready
                    txFileStream = new FileOutputStream(getTxFile(), appendFlag);
                    // If the channel is closed right after opening, a warning names the file and
                    // output falls back to shiftMode.
                    if (!txFileStream.getChannel().isOpen()) {
                        warningHandler.outputWarning(MessageHandler.WARNING.UART_W002_TX_CAPTUREFILE, getTxFile().getPath());
                        sendMode = shiftMode;
                    }
                }
                catch (IOException ex) {
                    sendMode = shiftMode;
                    Exceptions.printStackTrace(ex);
                }
            }
        }
        else {
            sendMode = shiftMode;
        }
    }

    protected void setInterruptFlagOnEmptyBuf() {
        if (txChars == 0) {
            setInterruptFlag();
        }
    }

    protected void setInterruptFlagOnTransfer() {
        setInterruptFlag();
    }

    protected void setInterruptFlagOnDoneTransferring() {

    }

    /**
     * Clears the transmit interrupt flag
     */
    protected void clearInterruptFlag() {
        long pirVal = sfrData.getFieldSFR(TXIF).read();
        pirVal = sfrData.setFieldValue(UARTSFR.PIR, TXIF, pirVal, 0);
        sfrData.getFieldSFR(TXIF).privilegedWrite(pirVal);
    }

    /**
     * Sets the transmit interrupt flag
     */
    protected void setInterruptFlag() {
        long pirVal = sfrData.getFieldSFR(TXIF).read();
        pirVal = sfrData.setFieldValue(UARTSFR.PIR, TXIF, pirVal, 1);
        sfrData.getFieldSFR(TXIF).privilegedWrite(pirVal);
    }

    /**
     * Start or stop file writing based on file name and configuration
     */
    protected void initTxResponse(String txFileName, UARTConfiguration.FileType t) {
        if (txFileName.isEmpty()) {
            try {
                closeTxFile();
                setTxFile(new File(""));
            }
            catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        else {
            setTxFileType(t);
            setTxFile(new File(txFileName));
            openTxFile(OpenOption.WRITE);

            byte uartEnableValue = (byte) (getFieldValue(UARTSFR.RCSTA, SPEN) & 0xff);
            byte txEnableValue = (byte) (getFieldValue(UARTSFR.TXSTA, TXEN) & 0xff);

            // Capture opens only while both SPEN and TXEN are 1; otherwise the file just opened is
            // closed again straight away.
            if ((uartEnableValue != 1) || (txEnableValue != 1)) {
                try {
                    closeTxFile();
                }
                catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }

    /**
     * Enable Transmit UART Operation
     */
    protected void enableTx() {
        // The file is opened in append mode so that enabling transmit again does not wipe output
        // already captured.
        openTxFile(OpenOption.APPEND);

        // set the shift register as empty, and the interrupt flag as true
        internalWrite = true;
        setFieldValue(UARTSFR.TXSTA, TRMT, 1);
        internalWrite = false;
        setInterruptFlag();

        takeExtCtrl();
    }

    /**
     * Take control over external UART pins handled by this module.
     */
    protected void takeExtCtrl() {
        transmitMode = sendMode;
    }

    /**
     * Release control over external UART pins to whomever wants in
     */
    protected void releaseExtCtrl() {
        transmitMode = voidMode;
    }

    /**
     * Disable Transmit UART Operation
     */
    protected void disableTx() {
        try {
            // Teardown order: close the file, leave the active list, clear TXIF, empty the queue
            // (TRMT becomes 0), and then give up the output route.
            closeTxFile();
            processor.getPeripheralSet().removeFromActivePeripheralList(this);
            clearInterruptFlag();
            clearTx();
            releaseExtCtrl();
        }
        catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    protected void closeTxFile() throws IOException {
        if (txFileStream != null) {
            // The stream is only closed, never set to null, so later sends check isOpen before
            // writing.
            if (txFileStream.getChannel().isOpen()) {
                txFileStream.close();
            }
        }
    }

    /**
     * Write data to message window
     */
    protected void sendToWindow() {
        // Only the low 7 bits are shown, so a 0xC1 byte appears as 'A' (0x41).
        messageToWindow.setMessageString(String.valueOf((char) (txFIFOQueue[txOut] & 0x7f)));
        simulatorOutputWindow.handleMessage(messageToWindow, 5);
        processShift();
    }

    /**
     * Write data to output file
     */
    protected void sendASCII() throws IOException {
        if (txFileStream.getChannel().isOpen()) {
            txFileStream.write((byte) (txFIFOQueue[txOut] & 0x7f));
        }
        processShift();
    }

    /**
     * Write data to output file
     */
    protected void sendFormatted() throws IOException {
        if (txFileStream.getChannel().isOpen()) {
            txFileStream.write((String.format("16#%x#\n", getQueueByte())).getBytes());
        }
        processShift();
    }

    /**
     * Write data to output file
     */
    protected void sendNumHex() throws IOException {
        if (txFileStream.getChannel().isOpen()) {
            txFileStream.write((String.format("%x\n", getQueueByte())).getBytes());
        }
        processShift();

    }

    /**
     * Write data to output file
     */
    protected void sendNumOct() throws IOException {
        if (txFileStream.getChannel().isOpen()) {
            txFileStream.write((String.format("%o\n", getQueueByte())).getBytes());
        }
        processShift();

    }

    /**
     * Write data to output file
     */
    protected void sendNumDec() throws IOException {
        if (txFileStream.getChannel().isOpen()) {
            txFileStream.write((String.format("%d\n", getQueueByte())).getBytes());
        }
        processShift();

    }

    protected int getQueueByte() {

        byte bit9ModeValue = (byte) (getFieldValue(UARTSFR.TXSTA, TX9) & 0xff);
        byte bit9DataValue = (byte) (getFieldValue(UARTSFR.TXSTA, ABDEN) & 0xff);
        // In 9-bit mode the ABDEN field value sits in bit 8, so a byte of 0x41 with that field at
        // 1 gives 0x141.
        return bit9ModeValue == 1 ? txFIFOQueue[txOut] | bit9DataValue << 8 : txFIFOQueue[txOut];
    }

    /**
     * Selects how writes to TXREG are handled
     */
    protected void setWriteMode(WriteMode w) {
        this.writeMode = w;
    }

    /**
     * Sends the current character according to the transmit mode.
     */
    protected void m_transmit() {
        try {

            switch (transmitMode) {
                case SHIFT:
                    txShift();
                    break;
                case ASCII:
                    sendASCII();
                    break;
                case FORMATTED:
                    sendFormatted();
                    break;
                case NUMDEC:
                    sendNumDec();
                    break;
                case NUMHEX:
                    sendNumHex();
                    break;
                case TOWINDOW:
                    sendToWindow();
                    break;
                default:
                    break;
            }

        }

        catch (IOException e) {
            Exceptions.printStackTrace(e);
        }
    }
    private DelayedInterruptTXIF txDelay = null;
    private int txOut;//tail
    private int txChars; // total number of chars in queue
    private int txIn; //head
    private TransmitMode transmitMode = TransmitMode.SHIFT; // place where we send chars to output denoted
//by an output file, a window, or to an external pin
    private TransmitMode sendMode = TransmitMode.SHIFT;
    private final TransmitMode shiftMode = TransmitMode.SHIFT; // place where move it out of the UART channel
    private final TransmitMode voidMode = TransmitMode.SHIFT; // place where move it out of the UART channel
    protected RxUART rxUART;
    private static final int FIFO_SIZE = 1;
    private FileOutputStream txFileStream;
    protected File txFile = new File("");
    /**
     * The queue holds FIFO_SIZE + 1 entries, so with FIFO_SIZE of 1 it has two slots: index 0 is
     * the ring slot used by putTxChar, and index FIFO_SIZE is the slot that loadShiftReg writes in
     * MEMORY mode.
     */
    private final int txFIFOQueue[] = new int[FIFO_SIZE + 1];
    protected UARTConfiguration.FileType txFileType = UARTConfiguration.FileType.SRF_WINDOW;
    private WriteMode writeMode = WriteMode.BUFFER_AND_SEND; //default behavior
    private UARTSFRObserver controlObserver = null;
    private Message messageToWindow = null; // empty message
    private boolean sendBPresent = false;

    /**
     * Delay in ticks before TXIF is updated
     */
    private final int TXIF_DELAY = 1;

    private class DelayedInterruptTXIF extends DelayedInterrupt {

        private boolean enableFlag;

        public DelayedInterruptTXIF(String name) {
            super(name);
        }

        public void setEnabled(boolean e) {
            this.enableFlag = e;
            addToActiveList();
        }

        public void setDisabled() {
            removeFromActiveList();
        }

        protected void clearInterruptFlag() {
            SFR s = getSFRInterrupt();
            long sVal = s.read();
            sVal &= ~getInterruptFlagMask();
            s.privilegedWrite(sVal);
        }

        @Override
        public void update() {
            // The counter starts from TXIF_DELAY, so with a delay of 1 the decision is made on the
            // first update after the delay is armed.
            if (--delayCounter > 0) {
                return;
            }

            // When disabled and TRMT is 0 (a character is still shifting), TXIF is cleared; in
            // every other case it is set. Either way the counter is reset for the next arming.
            if ((enableFlag == false) && (TxUART.this.getFieldValue(UARTSFR.TXSTA, TRMT) == 0)) {
                clearInterruptFlag();
            }
            else {
                setInterrupt();
            }

            reset();
        }
    }

}
