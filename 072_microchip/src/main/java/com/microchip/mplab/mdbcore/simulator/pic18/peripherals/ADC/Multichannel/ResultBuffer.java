package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADC.Multichannel;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

/** Manages storing the conversion result in the ADC FIFO.
 */
public class ResultBuffer {
	/**
	 * Slots in the result queue; the array holds one more than this.
	 */
	private int fifoSize = 0;
	private long[] queueValues;	// Used as a FIFO stack for result storage
	private int queuePos = 0;	// Used to track the position of the next queue write
	/**
	 * Number of results not yet read, used to decide overflow.
	 */
	private int loadedResultCount;
	private PeripheralSFRData<ADCMCField.ADCMCSFR, ADCMCField> controlData;
	private SFR queueControlReg;
	private ADCMCField.ADCMCSFR queueControlKey;
	
		public ResultBuffer(int fifoSize, SFR queueControlReg, ADCMCField.ADCMCSFR queueControlKey, PeripheralSFRData<ADCMCField.ADCMCSFR, ADCMCField> controlData) {
		this.fifoSize = fifoSize;
		queueValues = new long[fifoSize+1];
		this.queueControlReg = queueControlReg;
		this.queueControlKey = queueControlKey;
		this.controlData = controlData;
	}
	
	PeripheralSFRData <ADCMCField.ADCMCSFR, ADCMCField> getControlData() { return controlData; }

	public void reset() { 
		clearFIFOPointer();
		loadedResultCount = 0;
		queuePos = 0;
	}

	/** Puts the value into the FIFO, wrapping around at the end, clears the empty
	 *  bit and sets the overflow bit when more values are loaded than the FIFO holds.
	 *  @param value - The value to append to the FIFO.
	 */		
	public void appendValue(long value) {
		// The array holds fifoSize + 1 entries; wrap after the last one.
		queueValues[queuePos] = value;
		queuePos++;
		// queuePos runs 0..fifoSize, so with fifoSize 4 it writes slots 0 to 4 and wraps back to
		// 0.
		if(queuePos > fifoSize) {
			queuePos = 0;
		}
		setFIFOEmpty(false);
		loadedResultCount++;
		// Overflow is set once more than fifoSize results are unread; with fifoSize 4 the fifth
		// unread append sets BFOVFL. BFOVFL is never cleared here.
		if(loadedResultCount > fifoSize) {
			setFIFOOverflow();
		}			
	}

	private void setFIFOEmpty(boolean empty) {
		long adconVal = queueControlReg.read();
		int bitVal = empty ? 1 : 0;
		// BFEMT is written as 0 by appendValue and as 1 once every loaded result has been read.
		adconVal = controlData.setFieldValue(queueControlKey, ADCMCField.BFEMT, adconVal, bitVal);
		queueControlReg.privilegedWrite(adconVal);
	}

	private void setFIFOOverflow() {
		long adconVal = queueControlReg.read();
		adconVal = 
			controlData.setFieldValue(queueControlKey, ADCMCField.BFOVFL, adconVal, 1);
		queueControlReg.privilegedWrite(adconVal);
	}

	/** Reads a result by pulling a result from the queue.
	 *  @param incrementPointer - if true, then the FIFO pointer is incremented.
	 *  @return - returns the value at the FIFO pointer.
	 */
	public long readWithPointerIncrement(boolean incrementPointer) {
		long result = 0L;
		final int fifoPtr = getFIFOPointer();
		// Reads the slot given by ADPNT in the control register, not by queuePos, so reads follow
		// the software-visible pointer.
		result = queueValues[fifoPtr];
		if(incrementPointer) {
			loadedResultCount--;
			// Reading past empty never drives the count below zero.
			if(loadedResultCount < 0) {		// if negative, sets it to 0
				loadedResultCount = 0;
			}
			if(loadedResultCount == 0) {
				setFIFOEmpty(true);
			}
			incFIFOPointer();		// Advances the FIFO pointer by one
		}
		return result;
	}

	int getFIFOPointer() {
		long adconVal = queueControlReg.read();
		return (int) controlData.getFieldValue(queueControlKey, ADCMCField.ADPNT, adconVal);	// Get the pointer from ADCON
	}	
	
	public void clearFIFOPointer() {
		queuePos = 0;
		loadedResultCount = 0;
		long adconVal = queueControlReg.read();
		adconVal = controlData.setFieldValue(queueControlKey, ADCMCField.ADPNT, adconVal, 0);
		// Pointer updates are written without notify, so register listeners do not react to the
		// ADC's own pointer moves.
		queueControlReg.privilegedWriteWithoutNotify(adconVal);
	}
	void incFIFOPointer() { 
		long adconVal = queueControlReg.read();
		long pointerVal = getFIFOPointer();
		// The pointer is not wrapped here; setFieldValue determines what happens when it exceeds
		// the ADPNT field width.
		pointerVal += 1;	// Inc pointer
		adconVal = controlData.setFieldValue(queueControlKey, ADCMCField.ADPNT, adconVal, pointerVal);
		queueControlReg.privilegedWriteWithoutNotify(adconVal);
	}
}
