/*
 * Simulates the transmit half of a UART. A TXREG write either lands in a spare shift-register slot
 * (MEMORY write mode) or joins a four-entry ring FIFO (BUFFER_AND_SEND). From there update paces
 * the output one character per charXRate calls, and m_transmit routes each character to the output
 * window, a capture file or nowhere. processShift then either drops the character or loops it into
 * rxUART. The TRMT and UTXBF bits in UXSTA and the UXTXIF flag in IFS are kept in step with the
 * FIFO. enableTx must run before characters are queued and sent, and disableTx undoes it and
 * empties the FIFO.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.UART;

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

import static com.microchip.mplab.mdbcore.simulator.dspic.peripherals.UART.UARTField.*;

public class TxUART extends UART {
 
    void setRunInPowerSave(boolean b) {
        this.runInPowerSave = b;
    }

    void setTxPinLow() {
    }
    void releaseTxPinLow() {
    }    

    @Override
    public void reset() {
        // Reset goes through disableTx, which closes any capture file, leaves the active list and
        // empties the FIFO with TRMT set; power-save running is then switched back on.
        disableTx();
        setRunInPowerSave(true);
    }

    /**
     * Output routes that m_transmit dispatches on; SHIFT only advances the FIFO without writing
     * anything anywhere.
     */
    public static enum TransmitMode {
        TOWINDOW,
        ASCII,
        NUMHEX,
        NUMDEC,
        FORMATTED,
        SHIFT
    }

    /**
     * Chooses what processShift does with a character just sent: discard it (TXSHIFT) or hand it
     * to rxUART (SHIFTUARTRX); setLoopBack picks between them.
     */
    public static enum ShiftMode {
        TXSHIFT,
        SHIFTUARTRX
    }

    /**
     * Each constant carries its UTXISEL field code; configureInterrupt maps a raw field value onto
     * these and never stores RESERVED.
     */
    public static enum TransmitInterruptMode {

        RESERVED(3),
        TX_TO_TSR_AND_BUFFER_EMPTY(2),
        LAST_TX_DONE(1),
        ANY_TX_TO_TSR(0);

        private final int bitValue;

        TransmitInterruptMode(int bitValue) {
            this.bitValue = bitValue;
        }

        public int bitValue() {
            return bitValue;
        }
    }

    /**
     * Decides what the TXREG observer does with a written value: MEMORY parks it in the
     * shift-register slot, BUFFER_AND_SEND queues it and may start sending at once.
     */
    public static enum WriteMode {
        MEMORY,
        BUFFER_AND_SEND
    }

    /**
     * WRITE truncates the capture file and APPEND keeps its contents.
     */
    public static enum OpenOption {
        WRITE,
        APPEND
    }

    ;

    public TxUART(String name) {
        super(name);
    }

    //-------------------------------------------------------------------------
    // update
    //-------------------------------------------------------------------------
    @Override
    public void update() {
        // Each call counts one tick, so with charXRate 160 the work below runs once every 160
        // calls. uxstaCopy snapshots UXSTA so that the SFR is written back only when a status bit
        // changed.
        long uxstaCopy;

        txTime++;
        if (txTime < charXRate) {
            return;
        }
        uxstaCopy = data.getStoredValue(UARTSFR.UXSTA);
        txTime = 0;
        // With characters queued, one is emitted per character time; m_transmit advances txOut and
        // txChars through processShift.
        if (txChars > 0) {
            if (synchBreak) {
                // A sync break preloads the counter so the next character follows sooner; with
                // charXRate 160 and breakCharTransmissionRate 40, txTime becomes 120 and the next
                // send comes after 40 more calls.
                txTime = charXRate - breakCharTransmissionRate;
            }
            m_transmit();
            setInterrupt();
            data.setStoredValue(UARTSFR.UXSTA, data.setFieldValue(UARTSFR.UXSTA, TRMT, data.getStoredValue(
                    UARTSFR.UXSTA), 0));
        } else {
            // With the FIFO empty, the interrupt fires here only in the mode that wants it when
            // the last transmission is done; other modes already fired on transfer.
            int txiselValue = (int) (data.getFieldValue(UARTSFR.UXSTA, UTXISEL, data.getStoredValue(
                    UARTSFR.UXSTA)));
            if (txiselValue == TransmitInterruptMode.LAST_TX_DONE.bitValue()) {
                setInterruptFlag();
            }
            // An empty FIFO means the shift register is idle, so TRMT is set and updates stop
            // until putTxChar or enableTx adds the peripheral to the active list again.
            data.setStoredValue(UARTSFR.UXSTA, data.setFieldValue(UARTSFR.UXSTA, TRMT, data.getStoredValue(UARTSFR.UXSTA), 1));
            removeFromActiveList();
        }
        // The XOR is positive when a status bit changed. The privileged write pushes the stored
        // value into the mapped SFR without notifying its observers, and internalWrite is true
        // only for the duration of that write.
        if ((data.getStoredValue(UARTSFR.UXSTA) ^ uxstaCopy) > 0) {
            internalWrite = true;
            sfrUXSTA.privilegedWriteWithoutNotify(data.getStoredValue(UARTSFR.UXSTA));
            internalWrite = false;
        }
    }

    //-------------------------------------------------------------------------
    // getBaudReg
    //  Read the stored baud rate generator value
    //-------------------------------------------------------------------------  
    @Override
    protected long getBaudReg() {
        // Unlike the base class, this reads the stored UXBRG value rather than the mapped SFR.
        return (data.getStoredValue(UARTSFR.UXBRG));
    }
    //-------------------------------------------------------------------------
    // init
    //-------------------------------------------------------------------------       
    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);
        // Until enableTx switches modes, TXREG writes only fill the shift-register slot and never
        // reach the FIFO.
        setWriteMode(TxUART.WriteMode.MEMORY);
        try {
            SFR sfrTXREG = data.getMappedSFR(UARTSFR.TXREG);
            // TXREG writes are how characters enter this peripheral; controlObserver routes them
            // by write mode.
            sfrTXREG.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
        } catch (java.lang.AssertionError ae) {
            // An AssertionError from the SFR mapping is turned into a SimulatorException that
            // takes its type and message from the data store's fail-init exception.
            SimulatorException e = data.getFailInitException();
            throw new SimulatorException(e.getType(), e.getMessage());
        }
    }

    //-------------------------------------------------------------------------
    // Observer class
    //  - Handle internal writes to TXREG
    //-------------------------------------------------------------------------    
    protected class UARTSFRObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            MPLABLogger.mplog.fine(peripheralObserverNotice(name, generator.getName(), event.name()));
            // Only internal SFR_CHANGED events are handled, and the name comparison below filters
            // them down to TXREG.
            if (event == SFREvent.SFR_CHANGED && source == SFREventSource.INTERNAL) {
                if (generator.getName().equals(data.getMappedSFR(UARTSFR.TXREG).getName())) {
                    switch (getWriteMode()) {
                        case MEMORY:
                            // The register value is narrowed to a char for the shift-register slot
                            // but passed whole as an int to the FIFO.
                            loadShiftReg((char) generator.read());
                            break;
                        case BUFFER_AND_SEND:
                            putTxChar((int) generator.read());
                    }
                }
            }
        }
    }

    //-------------------------------------------------------------------------
    // processShift
    //  Process character after transmit
    //-------------------------------------------------------------------------    
    protected void processShift() {
        // Called at the end of every send routine, so each transmitted character is consumed
        // exactly once here.
        switch (shiftMode) {
            case TXSHIFT:
                txShift();
                break;
            case SHIFTUARTRX:
                txShiftUartRx();
                break;
        }
    }

    //-------------------------------------------------------------------------
    // txShift
    //  Process character after transmit
    //-------------------------------------------------------------------------    
    protected void txShift() {
        // Consumes the head entry: the count drops, txOut wraps from 3 back to 0, and UTXBF is
        // cleared because a FIFO slot is now free.
        txChars--;
        txOut++;
        if (txOut >= FIFO_SIZE) {
            txOut = 0;
        }
        data.setStoredValue(UARTSFR.UXSTA, data.setFieldValue(UARTSFR.UXSTA, UTXBF, data.getStoredValue(UARTSFR.UXSTA), 0));
        internalWrite = true;
        sfrUXSTA.privilegedWriteWithoutNotify(data.getStoredValue(UARTSFR.UXSTA));
        internalWrite = false;
    }

    //-------------------------------------------------------------------------
    // txShiftUartRx
    //  Process character after transmit for loop back into UART RX
    //-------------------------------------------------------------------------     
    protected void txShiftUartRx() {
        // The head character is handed to the receiver before the indices move, so rxUART must be
        // set before loopback is used; here the UTXBF update starts from the mapped SFR's current
        // value rather than the stored one.
        rxUART.putRxSR(txFIFOQueue[txOut]);
        txChars--;
        txOut++;
        if (txOut >= FIFO_SIZE) {
            txOut = 0;
        }
        data.setStoredValue(UARTSFR.UXSTA, data.setFieldValue(UARTSFR.UXSTA, UTXBF, sfrUXSTA.read(), 0));
        internalWrite = true;
        sfrUXSTA.privilegedWriteWithoutNotify(data.getStoredValue(UARTSFR.UXSTA));
        internalWrite = false;
    }

    //-------------------------------------------------------------------------
    // putTxChar
    //  Put a character into the buffer
    //-------------------------------------------------------------------------     
    protected void putTxChar(int c) {
        byte transmitValue;
        long uxstaCopy;

        // A full FIFO (4 queued) rejects the character with an overflow warning and leaves all
        // state untouched.
        if (txChars == FIFO_SIZE) {
            warningHandler.outputWarning(MessageHandler.WARNING.UART_W001_TX_OVERFLOW);
            return;
        }
        uxstaCopy = data.getStoredValue(UARTSFR.UXSTA);
        // txIn is post-incremented and wrapped below; reaching four queued characters sets UTXBF.
        txFIFOQueue[txIn++] = c;
        if (++txChars == FIFO_SIZE) {
            data.setStoredValue(UARTSFR.UXSTA, data.setFieldValue(UARTSFR.UXSTA, UTXBF, data.getStoredValue(UARTSFR.UXSTA), 1));
        }
        if (txIn >= FIFO_SIZE) {
            txIn = 0;
        }
        transmitValue = (byte) (data.getFieldValue(UARTSFR.UXSTA, TRMT, data.getStoredValue(UARTSFR.UXSTA)));
        // TRMT of 1 means the shift register is idle, so sending starts immediately. Example: with
        // an empty FIFO (txIn = txOut = 0), the character goes to slot 0 and txChars becomes 1.
        // m_transmit then emits slot 0, leaving txChars 0 and txOut 1. The peripheral joins the
        // active list so that update can later set TRMT again.
        if (transmitValue == 1) {
            m_transmit();
            setInterrupt();
            addToActiveList();
            data.setStoredValue(UARTSFR.UXSTA, data.setFieldValue(UARTSFR.UXSTA, TRMT, data.getStoredValue(UARTSFR.UXSTA), 0));
        }
        if ((data.getStoredValue(UARTSFR.UXSTA) ^ uxstaCopy) > 0) {
            internalWrite = true;
            sfrUXSTA.privilegedWriteWithoutNotify(data.getStoredValue(UARTSFR.UXSTA));
            internalWrite = false;
        }
    }

    //-------------------------------------------------------------------------
    // loadShiftReg
    //  Place character in the shift register slot after the FIFO
    //-------------------------------------------------------------------------     

    protected void loadShiftReg(char c) {
        // Only when UTXEN is set: the character goes into the extra slot at index FIFO_SIZE, past
        // the ring, and TRMT is cleared.
        byte txEnableValue = (byte) (data.getFieldValue(UARTSFR.UXSTA, UTXEN, data.getStoredValue(UARTSFR.UXSTA)));
        if (txEnableValue > 0) {
            shiftRegWaitingTransmit = true;
            txFIFOQueue[FIFO_SIZE] = c;
            // Shift register is no longer empty
            data.setStoredValue(UARTSFR.UXSTA, data.setFieldValue(UARTSFR.UXSTA, TRMT,
                    data.getStoredValue(UARTSFR.UXSTA), 0));
            internalWrite = true;
            sfrUXSTA.privilegedWriteWithoutNotify(data.getStoredValue(UARTSFR.UXSTA));
            internalWrite = false;
        }

    }
    // 
    // setIntOnTransmit
    //   Alias to setInterruptFlag; the argument is ignored.

    protected void setIntOnTransmit(boolean t) {
        setInterruptFlag();
    }

    //=========================================================================
    // setInterrupt
    //   Set the interrupt according to the configured transmit interrupt mode.
    //=========================================================================
    protected void setInterrupt() {
        // Called right after each m_transmit, so the mode decides whether this send raises UXTXIF;
        // configureInterrupt never yields RESERVED, so every mode it produces has a branch here.
        switch (irqMode) {
            case ANY_TX_TO_TSR:
                setInterruptFlagOnTransfer();
                break;
            case LAST_TX_DONE:
                setInterruptFlagOnDoneTransferring();
                break;
            case TX_TO_TSR_AND_BUFFER_EMPTY:
                setInterruptFlagOnEmptyBuf();
                break;
        }
    }
    //=========================================================================
    // clearTx
    //     Set the Transmit buffer to idle/null state
    //=========================================================================

    protected void clearTx() {
        // Returns the transmitter to idle. Both indices and the count are reset and all five slots
        // are zeroed, the shift-register slot included. TRMT is set because nothing is pending.
        txIn = 0;
        txOut = 0;
        txChars = 0;
        txTime = 0;
        Arrays.fill(txFIFOQueue, 0);
        data.setStoredValue(UARTSFR.UXSTA, data.setFieldValue(UARTSFR.UXSTA, TRMT, data.getStoredValue(UARTSFR.UXSTA), 1));
        internalWrite = true;
        sfrUXSTA.privilegedWriteWithoutNotify(data.getStoredValue(UARTSFR.UXSTA));
        internalWrite = false;
    }

    //=========================================================================
    // openTxFile
    //  Select the send mode from the file type and open the Tx dump file,
    //  either overwriting or appending.
    //=========================================================================    
    protected void openTxFile(OpenOption mode) {
        // An empty file name means no capture target, so characters are consumed without output
        // (SHIFT).
        if (!txFile.getName().isEmpty()) {
            switch (txFileType) {
                case SRF_WINDOW:
                    sendMode = TransmitMode.TOWINDOW;
                    if (messageToWindow == null) {
                        // The window message is created once and reused for every character sent
                        // to the window.
                        messageToWindow = new Message("",
                                "UART 1 Output",
                                Color.BLACK,
                                false,
                                false);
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
                    sendMode = TransmitMode.SHIFT;
                    break;
            }
            if (sendMode != TransmitMode.TOWINDOW) {
                try {
                    // Any earlier stream is closed before a new one replaces txFileStream.
                    closeTxFile();
                    boolean appendFlag = false;
                    if (mode == OpenOption.APPEND) {
                        appendFlag = true;
                    }
                    txFileStream = new FileOutputStream(txFile, appendFlag);
                    // If the new stream's channel reports closed, a warning naming the path is
                    // issued and the stream is closed.
                    if (!(txFileStream.getChannel().isOpen())) {
                        warningHandler.outputWarning(MessageHandler.WARNING.UART_W002_TX_CAPTUREFILE, txFile.getPath());
                        txFileStream.close();
                    }
                } catch (IOException ex) {
                    // On an I/O failure (for example, FileNotFoundException) the mode falls back
                    // to SHIFT, so the FIFO still drains without output.
                    sendMode = TransmitMode.SHIFT;
                    Exceptions.printStackTrace(ex);
                }
            }
        } else {
            sendMode = TransmitMode.SHIFT;
        }
    }

    //=========================================================================
    // Interrupt routines
    //   These may be overridden by subclasses
    //=========================================================================
    protected void setInterruptFlagOnEmptyBuf() {
        // Tested just after a send, so this fires only when that send emptied the FIFO; with one
        // character queued, txChars reaches 0 and the flag is raised.
        if (txChars == 0) {
            setInterruptFlag();
        }
    }

    protected void setInterruptFlagOnTransfer() {
        setInterruptFlag();
    }

    /**
     * For LAST_TX_DONE the flag is raised from update once the FIFO has drained, not at transfer
     * time.
     */
    protected void setInterruptFlagOnDoneTransferring() {
        
    }

    protected void clearInterruptFlag() {
        // Read-modify-write of IFS so that only UXTXIF changes and other interrupt flags keep
        // their values.
        long ifsVal = sfrIFS.read();
        ifsVal = data.setFieldValue(UARTSFR.IFS, UXTXIF, ifsVal, 0);
        sfrIFS.write(ifsVal);
    }

    protected void setInterruptFlag() {
        long ifsVal = sfrIFS.read();
        ifsVal = data.setFieldValue(UARTSFR.IFS, UXTXIF, ifsVal, 1);
        sfrIFS.write(ifsVal);
    }

    // =========================================================================
    // initTxResponse
    //    Initialize and transmit to response device
    //=========================================================================
    protected void initTxResponse(String txFileName, UARTConfiguration.FileType t) {

        byte uartEnableValue, txEnableValue;
        // An empty name closes any stream and resets txFile, so a later openTxFile chooses SHIFT.
        if (txFileName.isEmpty()) {
            try {
                closeTxFile();
                txFile = new File("");
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        } else {
            txFileType = t;
            txFile = new File(txFileName);
            // The file is truncated here, then closed again unless both UARTEN and UTXEN are 1;
            // enableTx later reopens it in APPEND mode, so output builds up in the file created
            // here.
            openTxFile(OpenOption.WRITE);
            uartEnableValue = (byte) (data.getFieldValue(UARTSFR.UXMODE, UARTEN, data.getStoredValue(UARTSFR.UXMODE)));
            txEnableValue = (byte) (data.getFieldValue(UARTSFR.UXSTA, UTXEN, data.getStoredValue(UARTSFR.UXSTA)));
            if (uartEnableValue != 1 || txEnableValue != 1) {
                try {
                    closeTxFile();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }

    //=========================================================================
    // enableTx
    //   Configure for transmitting, and set silos for transmission
    //=========================================================================
    protected void enableTx() {
        // Switching to BUFFER_AND_SEND first makes later TXREG writes queue in the FIFO.
        setWriteMode(TxUART.WriteMode.BUFFER_AND_SEND);
        openTxFile(OpenOption.APPEND);
        if (txChars > 0) {
            // Characters already queued start at once, using the transmitMode in effect before
            // takeExtCtrl below.
            m_transmit();
            addToActiveList();
            data.setStoredValue(UARTSFR.UXSTA, data.setFieldValue(UARTSFR.UXSTA, TRMT, data.getStoredValue(UARTSFR.UXSTA), 0));
            internalWrite = true;
            sfrUXSTA.privilegedWriteWithoutNotify(data.getStoredValue(UARTSFR.UXSTA));
            internalWrite = false;
        }
        // UXTXIF is raised on every enable, whatever irqMode is.
        setInterruptFlag();
        if (!regularIODisabled) {
            // Unless regular IO is disabled, transmitMode adopts the sendMode chosen by
            // openTxFile; otherwise it keeps its previous value.
            takeExtCtrl();
            regularIOControlled = true;
        }

    }

    protected void takeExtCtrl() {
        // openTxFile only records sendMode; output reaches the file or window only once this
        // copies it into transmitMode.
        transmitMode = sendMode;
    }

    protected void releaseExtCtrl() {
        // voidMode is SHIFT, so after release characters drain without output.
        transmitMode = voidMode;
    }

    //=========================================================================
    //  disableTx
    //    Set the display mode to do nothing and clear the buffer
    //=========================================================================
    protected void disableTx() {
        try {
            setWriteMode(TxUART.WriteMode.MEMORY);
            closeTxFile();
            removeFromActiveList();
            clearTx();
        } catch (IOException ex) {
            // A failure while closing the capture file is rethrown as SIM007_ATTEMPT_TO_SET_PIN,
            // and in that case removeFromActiveList and clearTx are skipped.
            throw new SimulatorException(SimulatorException.FailType.SIM007_ATTEMPT_TO_SET_PIN);
        }
    }

    // =========================================================================
    //  closeTxFile
    //     Close the transmit file
    //=========================================================================
    protected void closeTxFile() throws IOException {
        // Returns without action when no stream exists or it is already closed, so it can be
        // called repeatedly.
        if ((txFileStream == null) || (!(txFileStream.getChannel().isOpen()))) {
            return;
        }
        txFileStream.close();
    }

    //=========================================================================
    // setLoopBack
    //   Switches the ShiftMode
    //=========================================================================
    protected void setLoopBack(boolean loopback) {
        if (loopback) {
            shiftMode = ShiftMode.SHIFTUARTRX;
        } else {
            shiftMode = ShiftMode.TXSHIFT;
        }
    }

    //=========================================================================
    // configureInterrupt
    //=========================================================================    
    protected void configureInterrupt(long val) {
        long bitShift = 0;

        // When the UTXISEL mask equals 0x8000, the value is shifted left one bit before matching;
        // for example, 1 becomes 2 and selects TX_TO_TSR_AND_BUFFER_EMPTY.
        if ((data.getMask(UARTSFR.UXSTA, UTXISEL) == 0x8000)) {
            bitShift = 1;
            val = val << bitShift;
        }
        // RESERVED (3) is treated as TX_TO_TSR_AND_BUFFER_EMPTY with a warning; every value other
        // than 1, 2 and 3, including 0, selects ANY_TX_TO_TSR.
        if (val == TransmitInterruptMode.RESERVED.bitValue()) {
            irqMode = TransmitInterruptMode.TX_TO_TSR_AND_BUFFER_EMPTY;
            warningHandler.outputWarning(MessageHandler.WARNING.UART_W003_TX_INVALIDINTERRUPTMODE, String.valueOf(val));
        } else if (val == TransmitInterruptMode.TX_TO_TSR_AND_BUFFER_EMPTY.bitValue()) {
            irqMode = TransmitInterruptMode.TX_TO_TSR_AND_BUFFER_EMPTY;
        } else if (val == TransmitInterruptMode.LAST_TX_DONE.bitValue()) {
            irqMode = TransmitInterruptMode.LAST_TX_DONE;
        } else {
            irqMode = TransmitInterruptMode.ANY_TX_TO_TSR;
        }
    }

    // =========================================================================
    // sendToWindow
    //    Print Tx character to screen
    // =========================================================================
    protected void sendToWindow() {
        // Only the low 7 bits are shown, so 0xC1 appears as 'A' (0x41).
        messageToWindow.setMessageString(String.valueOf((char) (txFIFOQueue[txOut] & 0x7f)));
        simulatorOutputWindow.handleMessage(messageToWindow, 3);
        processShift();
    }

    // =========================================================================
    //  sendASCII
    //    Put Tx character to file
    // =========================================================================
    protected void sendASCII() throws IOException {
        // The byte is masked to 7 bits like the window output. processShift runs even when the
        // channel is closed, so the FIFO still advances.
        if (txFileStream.getChannel().isOpen()) {
            txFileStream.write((byte) (txFIFOQueue[txOut] & 0x7f));
        }
        processShift();
    }

    //=========================================================================
    // sendFormatted
    //    Put Tx numeric character to file
    //=========================================================================
    protected void sendFormatted() throws IOException {
        if (txFileStream.getChannel().isOpen()) {
            // Example: a queued 0x41 is written as the line "16#41#".
            txFileStream.write(String.format("16#%x#" + '\n', getQueueByte()).getBytes());
        }
        processShift();
    }

    //=========================================================================
    // sendNumHex
    //    Put Tx numeric character to file
    //=========================================================================
    protected void sendNumHex() throws IOException {
        if (txFileStream.getChannel().isOpen()) {
            // Example: 0x41 is written as "41".
            txFileStream.write(String.format("%x" + '\n', getQueueByte()).getBytes());
        }
        processShift();
    }

    // =========================================================================
    // sendNumOct
    //    Put Tx numeric character to file
    // =========================================================================
    protected void sendNumOct() throws IOException {
        if (txFileStream.getChannel().isOpen()) {
            // Example: 0x41 is written as "101".
            txFileStream.write(String.format("%o" + '\n', getQueueByte()).getBytes());
        }
        processShift();
    }

    // =========================================================================
    // sendNumDec
    //    Put Tx numeric character to file
    // =========================================================================
    protected void sendNumDec() throws IOException {
        if (txFileStream.getChannel().isOpen()) {
            // Example: 0x41 is written as "65".
            txFileStream.write(String.format("%d" + '\n', getQueueByte()).getBytes());
        }
        processShift();
    }

    //=========================================================================
    // getQueueByte
    //=========================================================================
    protected int getQueueByte() {
        // With TX9 set, the UXSTA ABAUD field value is ORed in at bit 8; slot 0x41 with ABAUD 1
        // yields 0x141 (321).
        byte bit9ModeValue = (byte) (data.getFieldValue(UARTSFR.UXSTA, TX9, data.getStoredValue(UARTSFR.UXSTA)));
        byte bit9DataValue = (byte) (data.getFieldValue(UARTSFR.UXSTA, ABAUD, data.getStoredValue(UARTSFR.UXSTA)));
        if (bit9ModeValue == 1) {
            return txFIFOQueue[txOut] | (bit9DataValue << 8);
        } else {
            return txFIFOQueue[txOut];
        }
    }

    //=========================================================================
    // setWriteMode
    //=========================================================================
    protected void setWriteMode(WriteMode w) {
        this.writeMode = w;
    }

    //=========================================================================
    // getWriteMode
    //=========================================================================
    protected WriteMode getWriteMode() {
        return writeMode;
    }

    //=========================================================================
    // m_transmit
    //    Send data according to configuration
    //=========================================================================
    protected void m_transmit() {
        // All six modes have a branch, and each ends in processShift, so a call consumes the head
        // entry. If a file write throws, the exception is printed and the entry stays queued.
        try {
            switch (transmitMode) {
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
                case SHIFT:
                    processShift();
                    break;
                case TOWINDOW:
                    sendToWindow();
                    break;
            }
        } catch (IOException e) {
            org.openide.util.Exceptions.printStackTrace(e);
        }
    }
    //=========================================================================
    // Member variables and constants
    //=========================================================================

    protected int txOut = 0;
    /**
     * Number of queued characters, from 0 to FIFO_SIZE; update and putTxChar treat 0 and FIFO_SIZE
     * as empty and full.
     */
    protected int txChars = 0;
    /**
     * Ring slot the next queued character is written to; together with txOut it wraps at
     * FIFO_SIZE.
     */
    protected int txIn = 0;
    protected boolean shiftRegWaitingTransmit = false;
    protected boolean synchBreak = false;
    /**
     * Route m_transmit actually uses; it changes only through takeExtCtrl and releaseExtCtrl.
     */
    protected TransmitMode transmitMode = TransmitMode.SHIFT;
    /**
     * Route chosen by openTxFile from the file type; it waits here until takeExtCtrl copies it
     * into transmitMode.
     */
    protected TransmitMode sendMode = TransmitMode.SHIFT;
    protected ShiftMode shiftMode = ShiftMode.TXSHIFT;
    protected final TransmitMode voidMode = TransmitMode.SHIFT;
    /**
     * Receiver used by loopback; it stays null until assigned, and txShiftUartRx dereferences it.
     */
    protected RxUART rxUART = null;
    protected static final int FIFO_SIZE = 4;
    protected static final int INTERRUPT_DELAY = 1;
    protected FileOutputStream txFileStream = null;
    protected File txFile = new File("");
    /**
     * Indexes 0 to 3 form the ring FIFO, and the extra index FIFO_SIZE is the shift-register slot
     * that loadShiftReg fills.
     */
    protected int[] txFIFOQueue = new int[FIFO_SIZE + 1];
    protected UARTConfiguration.FileType txFileType = UARTConfiguration.FileType.SRF_WINDOW;
    protected int interruptCycleCount = 0;
    protected boolean interruptRequest = false;
    /**
     * Null until init sets MEMORY; the TXREG observer switches on it.
     */
    private WriteMode writeMode = null;
    private UARTSFRObserver controlObserver = new UARTSFRObserver();
    protected Message messageToWindow = null;
    protected boolean alternateIODisabled = false;
    protected boolean alternateIOControlled = false;
    protected boolean regularIOControlled = false;
    protected boolean regularIODisabled = false;
    protected TransmitInterruptMode irqMode = TransmitInterruptMode.ANY_TX_TO_TSR;
}
