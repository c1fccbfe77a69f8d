package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.UART;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;
import com.microchip.mplab.mdbcore.simulator.scl.RegisterInjection;
import com.microchip.mplab.mdbcore.simulator.scl.RegisterInjectionSet;
import com.microchip.mplab.mdbcore.simulator.scl.SCL;

import java.util.Arrays;
import java.util.HashMap;

public class RxUART extends UART {
	
	public enum InterruptMode {INTONTXFER, INTON3CHARS, INTONFULLBUF};
	public enum ReadMode {READDATA, READADD, VOID};
	public enum OperationalState {UPDATELOOPBACK, UPDATE, IDLEUPDATE};
		
	/**
	 * The hard Rx size
	 */
	public static final int FIFO_SIZE = 1;
	public static final int DATA_9BIT_MASK = 0x1ff;
	public static final int DATA_8BIT_MASK = 0xff;
	private String signalName = null;
	private char[] inBuf;
	/** number of bytes to be received */
	private int nRxStimulusBuffer = 0;
	private char[] rxStimulusBuffer;
	/** Data FIFO */
	private int[] rxFIFOQueue = new int[2];
	/** Location in RX FIFO for writing input from injection */
	private int rxIn;
	/** Location in RX FIFO of the data being read */
	private int rxOut;
	/** Mask of the active data bits */
	private int dataBitsMask;
	/** Count of number of bytes currently received */
	private int rxChars;
	/** Indication if there are bytes left to be received */
	private boolean dataAvailable;
	/** Index of the next byte to be sent to the receive */
	private int inBufPos = 0;
	/** Start of the available stimulus byte	 */
	private int stimBufferPos = 0;
	/** Pin controlled by external source*/
	private UARTPin extCtrlPin;

	// sleep flag
	private boolean m_sleep = false;
	private boolean wokeFromSleep = false;
	
	private UARTPinObserver pinObserver = new UARTPinObserver();
	private UARTSFRObserver readObserver = new UARTSFRObserver();
	
	/** When the receive interrupt is raised */
	private InterruptMode irqMode = InterruptMode.INTONTXFER;
	/** How should the RXxSR register be updated */
	private ReadMode readMode = ReadMode.READDATA;
	/** How should a byte be received when input to the pin is available */
	private ReadMode receiveMode = ReadMode.READDATA;
	/** For Async, what is the peripheral doing */
	private OperationalState currentState = OperationalState.UPDATE;
	private OperationalState savedState = OperationalState.UPDATE;
	
	private RegisterInjection.RegisterInjectionListener rxListener;
	private RegisterInjection rxRegInjection;
	
	protected class UARTSFRObserver implements SFR.SFRObserver{
		
		public void update(SFR generator, SFREvent event, SFREventSource source) {
			MPLABLogger.mplog.fine(peripheralObserverNotice(name, generator.getName(), event.name()));
			if (source == SFREventSource.INTERNAL && event == SFREvent.SFR_READ) {
				if (generator.getName().equals(sfrData.getMappedSFR(UARTField.UARTSFR.RXREG).getName())) {
					// Reading the receive register shows the value captured earlier, then
					// getRxChar pops the FIFO and returns the value to show on the next read.
					// Because getRxChar always returns 0, a second read without new data sees 0.
					writeRxReg(lastRxChar);
					lastRxChar =  getRxChar();
				}
			}
		}
	}
	
	private int lastRxChar;
	
	private void writeRxReg(int val) {
		lastRxChar = val;
		sfrData.getMappedSFR(UARTField.UARTSFR.RXREG).privilegedWrite(val);
	}
	
	/**
	 * Listener for register injections.
	 */
	protected class UARTRxInjectionListener implements RegisterInjection.RegisterInjectionListener {
	
		public void notify(RegisterInjection.RegisterInjectionListener.RegisterInjectionEvent event) {
			// While a stimulus buffer is still being consumed, injected values stay queued;
			// updateStimBuffer pulls them in once the current buffer runs out.
			if (!dataAvailable) {
				processPacketInjection();
			}
		}
	}
	
	/**
	 * Process the packet injection into the byte stimulus buffer
	 */
	protected void processPacketInjection() {
	
		int len = rxRegInjection.numberAvailableValues();
		StringBuilder s = new StringBuilder(len);
		for (int i = 0; i < len; ++i) {
			// Each injected value becomes one char, so values above the 16-bit range would produce
			// two chars and shift the count from len.
			s.append(Character.toChars((int)rxRegInjection.nextValue()));
		}
		
		loadRxPacket(s.toString(), len, sfrData.getMappedSFR(UARTField.UARTSFR.RXREG).getName() + " INJECTION", false);			
	}

	protected class UARTPinObserver implements Pin.PinObserver {
		
		public void update(Pin generator, PinEvent event) {
			MPLABLogger.mplog.fine(peripheralObserverNotice(name, generator.toString(), event.name()));
			if (generator.isNamed(UARTPin.RX.key())) {	
				// A low level on the RX pin wakes the receiver from sleep
				if (generator.get().equals(Pin.PinState.LOW) && m_sleep) {
					OperatingMode processorMode = processor.getOperatingMode();
					if (processorMode.isSleep()) {
						processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.PERIPHERAL);
					}
					currentState = OperationalState.UPDATE;
					enableRx();
					irqMode = InterruptMode.INTONTXFER;
					setInterrupt();
					// Counts the wake edge as a received character so the FIFO reads as occupied.
					rxChars++;
					wokeFromSleep = true;	
				} else if (wokeFromSleep) {
					wokeFromSleep = false;
					setBaudField( UARTField.WUE, 0);
				}
			}
		}
	}
	
	public void setRunInPowerSave(boolean b) {
		runInPowerSave = b;
	}
	
	/**
	 * Enable receive operation by subscribing to the receive register injector.
	 * @return true if a stimulus buffer is loaded
	 */
	public boolean enableRx() {
		boolean valid = false;
		// Values injected while receive was off are loaded before the listener is attached.
		if (rxRegInjection.numberAvailableValues() > 0) {
			processPacketInjection();
		}
		rxRegInjection.attach(rxListener);
		m_sleep = false; 
		
		currentState = OperationalState.UPDATE;
		
		if (rxStimulusBuffer != null) {
			if (dataAvailable) {
				addToActiveList();
				if (m_enhanced) {
					setBaudField(UARTField.RCIDL,0);
				}
			}
			valid = true;
		}

		// The receive pin is claimed only when register I/O control has not been disabled;
		// disableRx releases it under the same condition.
		if (!regIODisabled()) {
			takeExtCtrl();
			setControlRegIO(true);
		}
		
		return valid;				
	}

	/**
	 * Disable receive operation by un-subscribing
	 */
	public void disableRx() {
	
		rxRegInjection.detach(rxListener);
		removeFromActiveList();

		clearRx(); 
		if (!regIODisabled()) {
			releaseExtCtrl();
			setControlRegIO(false);
		}
	}

	/*
	 * Receive 9 bit data. With addenValue set only address bytes are read.
	 */
	public void setRead8Or9BitMode(byte addenValue) {
		dataBitsMask = DATA_9BIT_MASK;
		// Any positive ADDEN value selects address-only reception; zero or negative reads every
		// byte.
		if (addenValue > 0) {	
            readMode = ReadMode.READADD;  
        } else {
			readMode = ReadMode.READDATA;
		}
	}
	
	
	public void setRead8BitMode() {
		dataBitsMask = DATA_8BIT_MASK;									
		readMode = ReadMode.READDATA;
	}	
	
	/**
	 * Clear data in the Rx FIFO, as well as the error flags
	 */
	
	public void clearRx() {
		rxIn = 0;
		rxOut = 0;
		
		rxChars = 0;
		// Marks the register write as internal while RXREG is cleared.
		internalWrite = true;
		writeRxReg(0);
		internalWrite = false;
		
 		// Clearing also resets the overrun and framing errors, and in enhanced mode marks the
 		// receiver idle.
 		Arrays.fill(rxFIFOQueue, 0);
		setReceiveField(UARTField.OERR, 0);
		setReceiveField(UARTField.FERR, 0);

		if (m_enhanced) {
			setBaudField( UARTField.RCIDL, 1);
		}
	}
	
	/**
     * loaded a packet of received data - used by injection and byte stimulus wizard
	 * @param buffer the buffer to load
	 * @param numWords the number of valid data in the buffer
	 * @param signalName the name of the source of the data
	 * @param overWrite indicates whether the current buffer should be overwritten
	 * @return true if there is data to receive
	 */
	public boolean loadRxPacket(String buffer, int numWords, String signalName, boolean overWrite) {
		boolean enable = false;
		// Set before the branches; an empty packet clears it again below.
		dataAvailable = true;
		this.signalName = signalName;
		if(rxStimulusBuffer == null){
			nRxStimulusBuffer = numWords;
			rxStimulusBuffer = new char[numWords];
			stimBufferPos = 0;
			inBufPos = 0;
			Arrays.fill(rxStimulusBuffer, '\0');
			// numWords must not exceed the buffer length, or arraycopy throws.
			System.arraycopy(buffer.toCharArray(), 0, rxStimulusBuffer, 0, numWords);
		}
		// If the overWrite argument is set, then we want to clear out anything in
		//  the buffer
		else if(overWrite){			
			nRxStimulusBuffer = numWords;
			rxStimulusBuffer = null;
			inBuf = null;
			inBufPos = 0; 	
			stimBufferPos = 0;			
			rxStimulusBuffer = new char[numWords];
			System.arraycopy(buffer.toCharArray(), 0, rxStimulusBuffer, 0, numWords);				
		} 
		else {	// Don't over-write the input data
			// Keeps the unread part of the current stimulus ahead of the new data. For example,
			// with 10 loaded, 4 consumed and stimBufferPos 0, 6 remain and 3 new words give a
			// buffer of 9.
			int nRemainChar = nRxStimulusBuffer-(inBufPos-stimBufferPos);
			nRxStimulusBuffer = nRemainChar + numWords;
			char[] tmpBuffer = new char[nRxStimulusBuffer];
			Arrays.fill(tmpBuffer, '\0');
			// Copies from inBuf, so this branch needs inBuf to be non-null while rxStimulusBuffer
			// is set; after updateStimBuffer empties the buffer, both are null and the first
			// branch is taken instead.
			System.arraycopy(inBuf, inBufPos, tmpBuffer, 0, nRemainChar);
			System.arraycopy(buffer.toCharArray(), 0, tmpBuffer, nRemainChar, numWords);
			rxStimulusBuffer = tmpBuffer;
			stimBufferPos = 0;
			inBufPos = 0; 	
			inBuf= null;			
		}
		
		// An empty packet (numWords 0) leaves the receiver off the active list and makes the
		// method return false; its empty buffer is released, as updateStimBuffer does.
		if (nRxStimulusBuffer > 0) {
			enable = true;
			inBuf = rxStimulusBuffer;
			inBufPos = stimBufferPos;
			dataAvailable = true;
			addToActiveList();
			
			if (m_enhanced) {
				// RCIDL drops only when the serial port is enabled; in enhanced mode, enableRx
				// clears it without checking SPEN.
				if(getReceiveField(UARTField.SPEN) > 0){
					setBaudField( UARTField.RCIDL, 0); 
				}
			}
		}
		else {
			dataAvailable = false;
			rxStimulusBuffer = null;
		}
		
		return enable;	  
	}
	
	protected void clearIntFlag(){
		setPIRField(UARTField.RCIF,0);
	}
	
	/**
	 * Called when the receive register is read. Clears the interrupt flag
	 *  and removes a character from the FIFO. Reading an empty FIFO
	 *  outputs a warning.
	 */
	
	public int getRxChar() {
		
		clearIntFlag();
		
		// Reading an empty FIFO only warns; the counters are left unchanged.
		if (rxChars == 0) {
			warningHandler.outputWarning(MessageHandler.WARNING.UART_W004_RX_EMPTY_QUEUE);
		}
		else if (--rxChars > 0) {
			if (++rxOut >= FIFO_SIZE) {
				rxOut = 0;
			}
		}
		return 0;	
	}

	public void setIdleState() {
		currentState = OperationalState.IDLEUPDATE;
	}
	
	/**
	 * Resumes the state saved before idling and restarts the character timer from zero.
	 */
	public void setActiveState() {
		rateTimer = 0;
		currentState = savedState;
		addToActiveList();
	}
	
	public void rxUpdate() {
		rateTimer++;
		// One character is taken every charXRate calls to update; the timer then restarts from 0.
		if (rateTimer < charXRate) {
			return;
		}
		rateTimer = 0;
		// With FIFO_SIZE 1, a second character arriving before the register is read is dropped,
		// and OERR is set, though the stimulus position still advances.
		if (rxChars < FIFO_SIZE) {
			if (receive()) {
				// In 9-bit mode bit 8 of the received value goes to RX9D; RXREG receives the whole
				// masked value.
				if (getReceiveField(UARTField.RX9) == 1) {
					setReceiveField(UARTField.RX9D, (rxFIFOQueue[rxOut] & 0x100)>>8);
				}
				sfrData.getMappedSFR(UARTField.UARTSFR.RXREG).privilegedWrite(rxFIFOQueue[rxOut]);
				setIntOnTxfer();	// Injection
			}
			else if (readMode != ReadMode.READADD) {
				// A byte that is not received is still consumed so the stream keeps moving;
				// readAdd has already consumed a skipped data byte in address mode.
				updateStimBuffer();
			}
		}
		else {
			updateStimBuffer();
			setReceiveField(UARTField.OERR, 1);	// Overrun
		}
	}

	public void update() {
		switch(currentState) {
			case UPDATE:
				rxUpdate();
				break;
			case IDLEUPDATE:
				idleUpdate();
				break;
			default:
		}
	}

	public boolean receive() {
		switch (readMode) {
			case READADD:
				return readAdd();
			case READDATA:
				return readData();
			case VOID:
				return false;
		}
		return false;
	}
	
	public void idleUpdate() {
		rateTimer++;
		if (rateTimer < bitXRate) {
			return;
		}
		rateTimer = 0l;
		setBaudField( UARTField.RCIDL, 1);
		// After one bit time of idle, RCIDL is set and the receiver leaves the active list until
		// new data arrives.
		currentState = savedState;
		removeFromActiveList();
	}
	
	/**
	 * Place a value into the stimulus buffer and resume receiving
	 * @param value the received value
	 */
	public void putRxSR(int value) {
		// Overwrites the slot at stimBufferPos, so the stimulus buffer must already be allocated.
		rxStimulusBuffer[stimBufferPos] = (char)value;
		setActiveState();
		setBaudField( UARTField.RCIDL, 0);
		dataAvailable = false;
	}
	
	/** 
	 * Raise the receive interrupt according to the interrupt mode
	 */
	public void setInterrupt() {
		switch (irqMode) {
			case INTONTXFER:
				setIntOnTxfer();
				break;
			case INTON3CHARS:
				setIntOn3Chars();
				break;
			case INTONFULLBUF:
				setIntOnFullBuf();
				break;
			default:
		}
	}
	public void setIntType() {
	}

	/**
	 * Receive characters from the buffer - Async
	 * @return always true
	 */
	public boolean readData() {
		readStimBuffer();
		updateStimBuffer();
		return true;
	}

	public void readStimBuffer() {
			// dataBitsMask drops bits above the 8- or 9-bit frame, so 0x1A5 reads as 0xA5 in 8-bit
			// mode.
			rxFIFOQueue[rxIn] = ((int)inBuf[inBufPos])&dataBitsMask;
			// An empty FIFO loads the register at once; otherwise the write index advances first,
			// then wraps.
			if (rxChars == 0) { // FIFO is empty, so the value goes straight to the register
				writeRxReg(rxFIFOQueue[rxIn]);
			}
			else {
				rxIn ++;
			}
			if (rxIn >= FIFO_SIZE) {
				rxIn = 0;
			}
			rxChars++;
	}  

	public void updateStimBuffer() {
		// When the last stimulus byte is consumed the buffers are released so the next
		// loadRxPacket starts a fresh buffer, and any pending injection is loaded at once.
		if (++inBufPos >= nRxStimulusBuffer) {
			dataAvailable = false;
			inBuf = null;
			rxStimulusBuffer = null;
			inBufPos = 0;
			stimBufferPos = 0;
			removeFromActiveList();
						
			if (m_enhanced) {
				setBaudField( UARTField.RCIDL, 1);
			}
			removeFromActiveList();

			if (rxRegInjection.numberAvailableValues() > 0) {
				processPacketInjection();
			}
		}
	} 
	
	/**
	 * Reading is disabled
	 * @return always false
	 */
	public boolean readVoid() {
		return false;
	}
	
	public void setIntOn3Chars() {
		// rxChars is never negative here, so this always raises the flag.
		if (rxChars >=  0) {
			setPIRField(UARTField.RCIF,1);
		}
	}
	
	public void setIntOnFullBuf() {
		// Raises the flag only when exactly one character is held, which with FIFO_SIZE 1 means
		// the FIFO is full.
		if (rxChars == 1) {
			setPIRField(UARTField.RCIF,1);
		}
	}
	
	public void setIntOnTxfer() {
		setPIRField(UARTField.RCIF,1);
	}     
	
	public void sleep() {
		setRunInPowerSave(false);
	}
	
	// Set sleep flag & state; the RX pin wakes the receiver.
	public void setSleep() {
		clearRx();
		wokeFromSleep = false;
		m_sleep = true;
		if (currentState != OperationalState.IDLEUPDATE) {
			currentState = OperationalState.IDLEUPDATE;
		}
	}
	
	public void testForWUE() {
		// Sleep wake-up is armed only on enhanced units with WUE set.
		if (m_enhanced && getBaudField(UARTField.WUE) > 0) {
			setSleep();
		}
	}
	
   public void disableExtCtrl(UARTPin p) {
	   if (p == UARTPin.RX) {
		   if(regIODisabled()){
			   return;
		   }
		   // When register I/O controls the pin, external takeover stops reception but leaves the
		   // disabled flag set.
		   if (regIOControlled()) {
			   receiveMode = ReadMode.VOID;
		   }
		   notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_DISABLED, p);
		   setDisableRegIO(true);
	   }
	}

   public void enableExtCtrl(UARTPin p) {
	   if (p == UARTPin.RX) {
		   if (regIOControlled()) {      
			   receiveMode = readMode;		   
		   }
		   else {
			   notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_ENABLED, p);
			   setDisableRegIO(false);
		   }
	   }
   }
   /**
    * Take control of the receive pin from external sources
    */
   public void takeExtCtrl() {
	   notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_DISABLED, extCtrlPin);
	   receiveMode = readMode;		   
   }
   /**
    * Release the receive pin to external control
    */
   public void releaseExtCtrl() {
	   notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_ENABLED, extCtrlPin);
	   receiveMode = ReadMode.VOID;		   
   }
   
	/** 
	 * Receive only address bytes (bit 8 set); other bytes are skipped.
	 * @return true if a byte was read
	 */	
	protected boolean readAdd() {
		boolean read = false;
		// Bit 8 marks an address byte, so this needs 9-bit data in the stimulus.
		if ((inBuf[inBufPos] & 0x100) > 0) {
			readStimBuffer();
			read = true;
		}
		updateStimBuffer();
		return read;
	}

	
	public RxUART(String name) {
		super(name);
	}

	/**
	 * Reset the receiver
	 */
	public void reset() {
        // A fresh receiver takes a character every 40 update calls until the rate is changed.
        charXRate = 40;		
		dataAvailable = false;
		setRunInPowerSave(true);
	}
	
	public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
		super.init(DS,PD);
		processor = DS.getProcessor();
		pins = new HashMap<String,Pin>(UARTPin.values().length);
		
		try {
			SFR sfrRCREG = sfrData.getMappedSFR(UARTField.UARTSFR.RXREG);
			// With assertions disabled, a missing RXREG is not caught here and fails later on
			// first use.
			assert(!(sfrRCREG == null)) : UARTField.UARTSFR.RXREG + " not found.";
			SCL scl = dataStore.getSCL();
			RegisterInjectionSet injectionSet = scl.getRegisterInjectionSet();
			rxRegInjection = injectionSet.getRegisterInjection(sfrRCREG.getName());
			rxListener = new UARTRxInjectionListener();
			readObserver = new UARTSFRObserver();
			sfrRCREG.addObserver(readObserver, SFR.SFRObserver.SFRObserverType.READ);
		} catch(AssertionError ae) {
			SimulatorException.FailType failType = sfrData.getInitFailType();
			String failMessage = sfrData.getInitFailMessage();
			throw new SimulatorException(failType,failMessage);
		}
		// Receiving starts in 8-bit mode until a 9-bit mode is selected.
		dataBitsMask = DATA_8BIT_MASK;
		for (UARTPin p : UARTPin.values()) {
				// Only the RX pin is registered and observed; other UART pins are ignored by the
				// receiver.
				if (p == UARTPin.RX) {
				try {
					Pin currentPin = getPin(p.key());
					assert(!(currentPin == null));
					pins.put(p.key(), currentPin);
					pinObserver = new UARTPinObserver();
					currentPin.addObserver( pinObserver );
				} catch(AssertionError ae) {
					SimulatorException.FailType failType = sfrData.getInitFailType();
					String failMessage = sfrData.getInitFailMessage();
					throw new SimulatorException(failType,failMessage);
				}
			}
		}

	  
		rxIn = 0;
		rxOut = 0;
		rxChars = 0;

		nRxStimulusBuffer = 0;
		Arrays.fill(rxFIFOQueue, 0); 
		dataAvailable = false;
		inBufPos = 0;   
		stimBufferPos = 0;
		m_sleep = false;
		wokeFromSleep = false;
		irqMode = InterruptMode.INTONTXFER;
		readMode = ReadMode.READDATA;
		receiveMode = ReadMode.READDATA;
		currentState = OperationalState.UPDATE;
		savedState = OperationalState.UPDATE;
		internalWrite = false;
	}
}
