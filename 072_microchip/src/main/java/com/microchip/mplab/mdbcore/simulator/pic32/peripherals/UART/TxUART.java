/*
 * Simulates the transmit half of a PIC32 UART. Writes to TXREG reach an SFR observer, which either
 * parks the character in an extra shift-register slot (MEMORY write mode) or queues it in a
 * four-slot circular FIFO and starts sending (BUFFER_AND_SEND). Each update() call counts one
 * cycle, and every charXRate calls the character at txOut goes out through m_transmit. m_transmit
 * dispatches on transmitMode to the output window, the capture file or a plain shift, and then
 * processShift consumes the character or loops it back into the receiver. UXSTA holds the TRMT and
 * UTXBF status, and IFS holds the transmit interrupt flag. enableTx selects the queuing mode and
 * opens the capture file, and disableTx returns everything to its idle state.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.UART;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.UARTConfiguration;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.openide.util.Exceptions;

/**
 * One of two UART sub-modules (tx part) functionality variant - PIC32 simulator.
 */
public class TxUART extends UART {

    void setRunInPowerSave(boolean runInPowerSave) {
        this.runInPowerSave = runInPowerSave;
    }

    void setTxPinLow() {}

    void releaseTxPinLow() {}

    @Override
    public void reset() {
        // Closes the capture file, leaves the active list, switches to MEMORY mode and empties the
        // FIFO with TRMT set to idle.
        disableTx();
        setRunInPowerSave( true );
    }

    // TRANSMIT
    public enum TransmitMode {
        /**
         * TOWINDOW sends to the simulator output window, while ASCII, NUMHEX, NUMDEC and FORMATTED
         * write to the capture file.
         */
        TOWINDOW,
        ASCII,
        NUMHEX,
        NUMDEC,
        FORMATTED,
        SHIFT  //just send out the current byte
    }

    public enum ShiftMode {
        /**
         * TXSHIFT just drops the sent character; SHIFTUARTRX also hands it to rxUART's receive
         * shift register (loopback).
         */
        TXSHIFT,
        SHIFTUARTRX
    }

    // TX Interrupt Modes, as UTXISEL field values
    public enum TransmitInterruptMode  {
        /**
         * These values are compared against raw UTXISEL field reads in update and
         * configureInterrupt.
         */
        RESERVED(0x03),
        TX_TO_TSR_AND_BUFFER_EMPTY(0x02),
        LAST_TX_DONE(0x01),
        ANY_TX_TO_TSR(0x00);

        private final int bitValue;
        private TransmitInterruptMode(int bitValue) {
            this.bitValue = bitValue;
        }

        public int bitValue() {
            return bitValue;
        }
    }

    public enum WriteMode {
        /**
         * MEMORY only loads TXREG writes into the shift-register slot; BUFFER_AND_SEND queues them
         * and starts transmission.
         */
        MEMORY,
        BUFFER_AND_SEND
    }

    public enum OpenOption {
        /**
         * WRITE truncates the capture file and APPEND keeps its earlier content.
         */
        WRITE,
        APPEND
    }

    public TxUART (String name) {
        super(name);
    }

    /**
     *
     * Executes one transmit cycle operation, where one "cycle" is one
     * clock cycle, as the transmission of one atom of data takes more than
     * one "cycle".
     *
     */
    @Override
    public void update() {
        long uxstaVal, uxstaCopy ;

        // txTime starts at 0 and is incremented first, so with charXRate 160 the 160th call is the
        // one that transmits.
        txTime++;
        if (txTime < charXRate) { return ; }
        // The snapshot lets the end of the method write UXSTA back only when a bit actually
        // changed.
        uxstaCopy = readUXSTA(); // add write back at end of block if needed
        uxstaVal = uxstaCopy;
        txTime = 0;
        int txiselValue;

        if (txChars > 0) {
            if (synchBreak) {
                // During a break, the next character comes after breakCharTransmissionRate calls
                // instead of charXRate; with 160 and 20, txTime restarts at 140.
                txTime = charXRate - breakCharTransmissionRate;
            }

            m_transmit();
            setInterrupt();

            // UXSTA is read fresh because the shift in m_transmit has already written it (clearing
            // UTXBF). TRMT 0 marks the transmitter busy.
            uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.TRMT,readUXSTA(), 0);
        } else {
            txiselValue = (int) data.getFieldValue(UARTField.UARTSFR.UXSTA, UARTField.UTXISEL, readUXSTA());
            // With the queue drained, LAST_TX_DONE mode raises the flag here rather than through
            // setInterrupt.
            if ((txiselValue == TransmitInterruptMode.LAST_TX_DONE.bitValue())) {
                setInterruptFlag();
            }
            uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.TRMT, readUXSTA(), 1);
            // TRMT 1 marks the transmitter idle. putTxChar and enableTx put the peripheral back on
            // the active list when new data arrives.
            removeFromActiveList();
        }
        
        if ((uxstaVal ^ uxstaCopy) > 0) {
            writeUXSTA(uxstaVal);
        }

    }


    @Override
    protected long getBaudReg () {
        // Reads the stored UXBRG value rather than reading through the mapped SFR as the base
        // class does.
        return data.getStoredValue(UARTField.UARTSFR.UXBRG);
    }
    
    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);
        
        // The mode must be set before the observer is registered, because the observer switches on
        // it.
        setWriteMode ( WriteMode.MEMORY );
        try {
            SFR sfrTXREG = data.getMappedSFR(UARTField.UARTSFR.TXREG);
            sfrTXREG.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
        } catch ( AssertionError ae ) {
            // An AssertionError from the SFR lookup is rethrown as a SimulatorException carrying
            // the data store's init-failure type and message.
            SimulatorException e = data.getFailInitException();
            throw new SimulatorException(e.getType(), e.getMessage());
        }
    }
    
    protected class UARTSFRObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {

            MPLABLogger.mplog.fine (
                peripheralObserverNotice(name, generator.getName(), event.name())
            );

            // Only internal SFR_CHANGED events on TXREG are handled. The char cast keeps the low
            // 16 bits of the register.
            if ( event == SFR.SFRObserver.SFREvent.SFR_CHANGED && source == SFR.SFRObserver.SFREventSource.INTERNAL ) {
                if ( generator.getName().equals( data.getMappedSFR(UARTField.UARTSFR.TXREG).getName() )  ) {
                    switch ( getWriteMode() ) {
                        case MEMORY:
                            loadShiftReg (  (char) generator.read()  );
                            break;
                        case BUFFER_AND_SEND:
                            putTxChar ( (int) generator.read() );
                            break;
                        default: break;
                    }
                }
            }
        }
    }


    protected void processShift() {
        // shiftMode is chosen by setLoopBack.
        switch (shiftMode) {
            case TXSHIFT: txShift(); break;
            case SHIFTUARTRX: txShiftUartRx(); break;
            default: break;
        }
    }
  
    protected void txShift() {
        txChars--;
        txOut++;
        // The index wraps within 0..3, so slot FIFO_SIZE stays reserved for the shift register;
        // txOut 3 becomes 0.
        if (txOut >= FIFO_SIZE) {
            txOut = 0;
        }
        long uxstaVal = readUXSTA();
        // One slot has been freed, so the buffer can no longer be full.
        uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.UTXBF, uxstaVal, 0);
        writeUXSTA (uxstaVal);
    }
    
    protected void txShiftUartRx() {
        // The character is forwarded before txOut advances past it.
        rxUART.putRxSR(txFIFOQueue[txOut]);
        txChars--;
        txOut++;
        if (txOut >= FIFO_SIZE) {
            txOut = 0;
        }
        
        long uxstaVal = readUXSTA();        
        uxstaVal = data.setFieldValue( UARTField.UARTSFR.UXSTA, UARTField.UTXBF, uxstaVal, 0 );
        writeUXSTA ( uxstaVal );
        
    }
  
    protected void putTxChar(int character) {
        // A fifth character is dropped with a warning, leaving the indices and flags unchanged.
        if (txChars == FIFO_SIZE) {
            warningHandler.outputWarning(MessageHandler.WARNING.UART_W001_TX_OVERFLOW);
            return;
        }

        long uxstaCopy,
             uxstaVal;

        uxstaCopy = readUXSTA();
        uxstaVal = uxstaCopy;

        // stamp character into the tx fifo
        txFIFOQueue[txIn++] = character;

        // the new character filled the queue: set the buffer-full flag
        if (++txChars == FIFO_SIZE) {
            uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.UTXBF, readUXSTA(), 1);
        }

        // Wraps after the store: txIn 3 writes slot 3, becomes 4, then resets to 0.
        if (txIn >= FIFO_SIZE) {
            txIn = 0;
        }

        byte transmitValue = (byte) data.getFieldValue(UARTField.UARTSFR.UXSTA, UARTField.TRMT, readUXSTA());

        // When idle, the new character is sent at once without waiting charXRate cycles, and the
        // peripheral joins the active list so update drains the rest. Writing 'A' to an empty
        // queue gives txChars 1; the immediate send then brings it back to 0 with txOut 1.
        if (transmitValue == 1) { // not currently transmitting
            m_transmit();
            setInterrupt();
            addToActiveList();
            // UXSTA is read fresh, since m_transmit has written it.
            uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.TRMT, readUXSTA(), 0); // transmitting
        }

        if ( (uxstaVal ^ uxstaCopy) > 0 ) {
            writeUXSTA(uxstaVal);
        }

    }

    protected void loadShiftReg( char character ) {
        byte txEnableValue;  // 1 if module-enabled, 0 otw
        txEnableValue = (byte) data.getFieldValue(UARTField.UARTSFR.UXSTA, UARTField.UTXEN, readUXSTA());
        // With UTXEN clear the write is ignored; otherwise the character goes into the extra slot
        // at index FIFO_SIZE, outside the circular queue.
        if (txEnableValue > 0) {
            shiftRegWaitingTransmit = true;
            txFIFOQueue[FIFO_SIZE] = character;
            long uxstaVal = readUXSTA();
            uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.TRMT, uxstaVal, 0);
            writeUXSTA (uxstaVal);
        }
    }

    protected void setIntOnTransmit(boolean transmit) {
        // Sets the flag whatever the argument.
        setInterruptFlag();
    }

    protected void setInterrupt() {
        // Procedure depends on the interrupt mode
        switch ( irqMode ) {
            case LAST_TX_DONE:
                setInterruptFlagOnDoneTransferring();
                break;
            case TX_TO_TSR_AND_BUFFER_EMPTY:
                setInterruptFlagOnEmptyBuf();
                break;
            case ANY_TX_TO_TSR:
                setInterruptFlagOnTransfer();
                break;
            default: break;
        }
    }

    protected void clearTx () {
        // reset the transmit buffer state
        txIn = 0;
        txOut = 0;
        txChars = 0;
        txTime = 0;
        // Clears all FIFO_SIZE + 1 entries, including the shift-register slot.
        Arrays.fill(txFIFOQueue,0);
        long uxstaVal;
        uxstaVal = readUXSTA();
        uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.TRMT, uxstaVal,  1);
        writeUXSTA ( uxstaVal );
    }

    protected void openTxFile (OpenOption mode) {
        // With an empty name nothing is captured, and the mode falls back to SHIFT.
        if ( ! txFile.getName().isEmpty() ) { // a non-empty name means user passed-in a proper string

            switch ( txFileType ) {
                case SRF_WINDOW:
                    sendMode = TransmitMode.TOWINDOW;
                    if (messageToWindow == null) {
                        // The window message is created once and reused for every character.
                        messageToWindow = new Message("","UART 1 Output", Color.BLACK,false,false);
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
                default :
                    // Any other file type only shifts characters out.
                    sendMode = TransmitMode.SHIFT;
                    break;
            }
            if (sendMode != TransmitMode.TOWINDOW) {
                try {
                    // Any earlier stream is closed before opening a new one, so only one capture
                    // stream exists at a time.
                    closeTxFile();
                    boolean appendFlag = false;
                    if (mode == OpenOption.APPEND) {
                        appendFlag = true;
                    }
                    txFileStream = new FileOutputStream(txFile, appendFlag);
                    if (!txFileStream.getChannel().isOpen()) {
                        warningHandler.outputWarning(MessageHandler.WARNING.UART_W002_TX_CAPTUREFILE,txFile.getPath());
                        txFileStream.close();
                    }
                } catch (IOException ex) {
                    // If the file cannot be opened, output is discarded rather than written.
                    sendMode = TransmitMode.SHIFT;
                    Exceptions.printStackTrace(ex);
                }

            }
        } else {
            sendMode = TransmitMode.SHIFT;
        }
    }

    protected void setInterruptFlagOnEmptyBuf() {
        // With txChars 2 after a shift, no flag is raised.
        if (txChars == 0) {
            setInterruptFlag();
        }
    }

    protected void setInterruptFlagOnTransfer() {
        setInterruptFlag();
    }

    /**
     * Left empty: in LAST_TX_DONE mode, update raises the flag once the queue has drained.
     */
    protected void setInterruptFlagOnDoneTransferring() {

    }

    protected void clearInterruptFlag () {
        // Read-modify-write, so only UXTXIF changes and the other IFS bits keep their values.
        long ifsVal = sfrIFS.read();
        ifsVal = data.setFieldValue(UARTField.UARTSFR.IFS, UARTField.UXTXIF, ifsVal, 0);
        sfrIFS.write ( ifsVal );
    }

    protected void setInterruptFlag( ) {
        long ifsVal = sfrIFS.read();
        ifsVal = data.setFieldValue(UARTField.UARTSFR.IFS, UARTField.UXTXIF, ifsVal, 1);
        sfrIFS.write( ifsVal );

    }

    protected void initTxResponse (String txFileName, UARTConfiguration.FileType fileType) {

        // Resetting txFile to an empty name makes later openTxFile calls choose SHIFT.
        if (txFileName.isEmpty()) { // user "closed" file
            try {
                closeTxFile();
                txFile = new File(""); // nulls the file
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        } else {
            txFileType = fileType;
            txFile = new File(txFileName);
            // Opens with WRITE, which truncates the file. enableTx later reopens it in APPEND
            // mode, so output from that point on accumulates.
            openTxFile(OpenOption.WRITE);

            byte uartEnableValue = (byte) data.getFieldValue(UARTField.UARTSFR.UXMODE, UARTField.UARTEN,
                    data.getStoredValue(UARTField.UARTSFR.UXMODE));
            byte txEnableValue = (byte) data.getFieldValue(UARTField.UARTSFR.UXSTA, UARTField.UTXEN, readUXSTA());

            // Both UARTEN and UTXEN must be 1 to keep the stream open now; otherwise enableTx
            // opens it again later.
            if ( uartEnableValue != 1  ||  txEnableValue != 1 ) {
                try {    // the user has loaded a file, but not-using UART to Xmit
                    closeTxFile();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }

    protected void enableTx() {
        setWriteMode ( WriteMode.BUFFER_AND_SEND );
        openTxFile(OpenOption.APPEND);

        // Characters queued while disabled are sent at once, and the active list keeps the rest
        // draining.
        if (txChars > 0) {
            // need to transmit!
            m_transmit();
            addToActiveList();
            long uxstaVal = readUXSTA();
            uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.TRMT, uxstaVal, 0);
            writeUXSTA(uxstaVal);
        }

        // on enabling of the module the TxBuffer is empty
        setInterruptFlag();

        // if the regular I/O is not disabled, take control of it
        if ( ! regularIODisabled ) {
            // sendMode only takes effect once it is copied into transmitMode here.
            takeExtCtrl();
            regularIOControlled = true;
        }
    }

    protected void takeExtCtrl() {
        // transmitMode is the mode that m_transmit actually dispatches on.
        transmitMode = sendMode;
    }

    protected void releaseExtCtrl() {
        // Reverting to SHIFT keeps characters flowing, but none are written out.
        transmitMode  = voidMode;
    }

    protected void disableTx() {
        try {
            setWriteMode ( WriteMode.MEMORY );
            closeTxFile();
            removeFromActiveList();
            clearTx();
        } catch (IOException ex) {
            // A failure to close the capture file surfaces as a SIM007 SimulatorException.
            throw new SimulatorException(SimulatorException.FailType.SIM007_ATTEMPT_TO_SET_PIN);
        }
    }

    protected void closeTxFile() throws IOException {
        // A missing or already closed stream is left alone, so repeated calls are harmless.
        if ((txFileStream != null) && (txFileStream.getChannel().isOpen())) {
            txFileStream.close();
        }
    }

    protected void setLoopBack (boolean loopback) {
        if (loopback) {
            // Loopback routes each shifted character into rxUART.
            shiftMode = ShiftMode.SHIFTUARTRX;
        } else {
            shiftMode = ShiftMode.TXSHIFT;
        }
    }

    protected void configureInterrupt(long val) {
        // When UTXISEL is the single bit 0x8000, its value is doubled onto the two-bit scale: 1
        // becomes 2, which selects TX_TO_TSR_AND_BUFFER_EMPTY, and 0 stays ANY_TX_TO_TSR.
        if  (data.getMask(UARTField.UARTSFR.UXSTA, UARTField.UTXISEL) == 0x8000L) {
            val = val << 1L;
        }
        if (val == TransmitInterruptMode.RESERVED.bitValue()) {
            // The reserved value is treated as TX_TO_TSR_AND_BUFFER_EMPTY.
            irqMode = TransmitInterruptMode.TX_TO_TSR_AND_BUFFER_EMPTY;
        warningHandler.outputWarning(MessageHandler.WARNING.UART_W003_TX_INVALIDINTERRUPTMODE, String.valueOf(val));
        } else if (val == TransmitInterruptMode.TX_TO_TSR_AND_BUFFER_EMPTY.bitValue()) {
            irqMode = TransmitInterruptMode.TX_TO_TSR_AND_BUFFER_EMPTY;
        } else if (val == TransmitInterruptMode.LAST_TX_DONE.bitValue()) {
            irqMode = TransmitInterruptMode.LAST_TX_DONE;
        } else {
            // Values above 3 also land here.
            irqMode = TransmitInterruptMode.ANY_TX_TO_TSR; // val 00 is default/ANY-TX-TO-TSR
        }
    }

    protected void sendToWindow() {
        // Masks to 7 bits, so 0xC1 is shown as 'A'. The message must already exist from openTxFile
        // in window mode.
        messageToWindow.setMessageString( String.valueOf( (char) (txFIFOQueue[txOut] & 0x7f) ) );
        simulatorOutputWindow.handleMessage(messageToWindow, 3);
        processShift();
    }

    protected void sendASCII() throws java.io.IOException {
        if ( txFileStream.getChannel().isOpen() ) {
            // A closed channel skips the write, but the character is still shifted out.
            txFileStream.write ( (byte) ( txFIFOQueue[txOut] & 0x7f ) );
        }
        processShift();
    }

    /**
     * Writes the value with the 9th bit included, e.g. 0x141 as "16#141#" plus a newline.
     */
    protected void sendFormatted() throws java.io.IOException {
        if ( txFileStream.getChannel().isOpen() ) {
            txFileStream.write (
                String.format("16#%x#\n", getQueueByte() ).getBytes()
            );
        }
        processShift();
    }

    protected void sendNumHex() throws java.io.IOException {
        if ( txFileStream.getChannel().isOpen() ) {
            txFileStream.write (
                String.format("%x\n", getQueueByte() ).getBytes()
            );
        }
        processShift();
    }

    /**
     * Writes one octal value per line, e.g. 65 as "101".
     */
    protected void sendNumOct() throws java.io.IOException {
        if ( txFileStream.getChannel().isOpen() ) {
            txFileStream.write (
                String.format("%o\n", getQueueByte() ).getBytes()
            );
        }
        processShift();
    }

    /**
     * Writes one decimal value per line, e.g. 65 as "65".
     */
    protected void sendNumDec() throws java.io.IOException {
        if ( txFileStream.getChannel().isOpen() ) {
            txFileStream.write (
                String.format("%d\n", getQueueByte() ).getBytes()
            );
        }
        processShift();
    }

    protected int getQueueByte() {
        // With TX9 set, the bit read from the ABAUD field becomes bit 8: 0x41 with that bit 1
        // gives 0x141.
        byte bit9ModeValue = (byte) data.getFieldValue(UARTField.UARTSFR.UXSTA, UARTField.TX9, readUXSTA());
        byte bit9DataValue = (byte) data.getFieldValue(UARTField.UARTSFR.UXSTA, UARTField.ABAUD, readUXSTA());
        return (  ( bit9ModeValue == 1 )
                ? ( txFIFOQueue[txOut] | ( bit9DataValue << 8) )
                : ( txFIFOQueue[txOut] )
               );
     }

    protected void setWriteMode( WriteMode mode ) {
        writeMode = mode;
    }

    protected WriteMode getWriteMode() {
        return writeMode;
    }

    /**
     * Every branch ends in processShift, so one call consumes one queued character. If a write
     * throws, the shift is skipped and the character stays queued.
     */
    protected void m_transmit () {
        try {
            switch ( transmitMode ) {
                case ASCII: sendASCII(); break;
                case FORMATTED: sendFormatted(); break;
                case NUMDEC: sendNumDec(); break;
                case NUMHEX: sendNumHex(); break;
                case SHIFT: processShift(); break;
                case TOWINDOW: sendToWindow(); break;
                default: break;
            }
        } catch (IOException e) { Exceptions.printStackTrace(e); }
    }

    /**
     * txOut is the index of the next character to send, in the range 0..3.
     */
    protected int txOut = 0;
    protected int txChars = 0;  // how many we're waiting for to transmit
    /**
     * txIn is the next free FIFO slot, in the range 0..3.
     */
    protected int txIn = 0;
    /**
     * Set by loadShiftReg when a character waits in the shift-register slot.
     */
    protected boolean shiftRegWaitingTransmit = false;
    protected boolean synchBreak = false;

    protected TransmitMode transmitMode = TransmitMode.SHIFT;
    /**
     * sendMode is chosen from the capture file type by openTxFile and copied into transmitMode by
     * takeExtCtrl.
     */
    protected TransmitMode sendMode = TransmitMode.SHIFT;

    protected ShiftMode shiftMode = ShiftMode.TXSHIFT;

    protected final TransmitMode voidMode = TransmitMode.SHIFT;

    protected RxUART rxUART = null;
    /**
     * There are four queue slots; index FIFO_SIZE holds the shift-register character.
     */
    protected static final int FIFO_SIZE = 4;
    protected static final int INTERRUPT_DELAY = 1;

    protected FileOutputStream txFileStream = null;
    protected File txFile = new File("");
    protected int[] txFIFOQueue = new int [FIFO_SIZE + 1]; // accounts for shift register's needed 1 element
    protected UARTConfiguration.FileType txFileType = UARTConfiguration.FileType.SRF_WINDOW;

    protected int interruptCycleCount = 0;
    protected boolean interruptRequest = false;

    private WriteMode writeMode = null;
    private UARTSFRObserver controlObserver = new UARTSFRObserver();

    protected Message messageToWindow = null;

    protected boolean alternateIODisabled = false;
    protected boolean alternateIOControlled = false;
    protected boolean regularIOControlled = false;
    protected boolean regularIODisabled = false;

    /**
     * Set by configureInterrupt and read by setInterrupt.
     */
    protected TransmitInterruptMode irqMode = TransmitInterruptMode.ANY_TX_TO_TSR;
    
} // class
