package com.microchip.mplab.mdbcore.PICKit3Tool;

import com.microchip.mplab.comm.MPLABCommNotifyInterface;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.open.hid.HID;

import java.util.Arrays;
import java.util.logging.Level;

/**
 * Turns whole packets into 64-byte HID reports and back, with a little-endian length in bytes 60
 * to 63 of the first report.
 */
public class PK3HID  extends HID implements MPLABCommNotifyInterface {
	
	enum Pk3ComDir {In, Out};	
	
	final int MAX_POSSIBLE_CHUNK_SIZE = 1048576;
	TXRXBuffer txBuffer = new TXRXBuffer(MAX_POSSIBLE_CHUNK_SIZE);
	
	protected RIMessagesInterface ComMessages = null;
	protected boolean DoLogData = false;
	
	public PK3HID(int vid, int pid) {
	    super(vid, pid);
	}
	
	public void SetMessages(RIMessagesInterface Msgs) {
		ComMessages = Msgs;
		
		java.util.logging.Level LogLev = ComMessages.GetRILogger().getLevel();
		if((LogLev == Level.FINEST) || (LogLev == Level.ALL))
			DoLogData = true;
		else
			DoLogData = false;
	}
	
	public PK3HID(MPLABCommTool tool) {
	    super(tool);
	}

	/**
	 *
	 * @param buffer data to send
	 * @param length length of the data
	 * @param timeOut timeout in ms, must be non zero
	 * @return true if there was no error
	 */
	public boolean sendData(byte[] buffer, int length, int timeOut) {
		assert (buffer.length >= length); // check to prevent buffer overrun
		assert (timeOut != 0);

		//PK3 has 64 byte reports; the first report carries the 4 byte length
		//of the entire packet in its last 4 bytes (offset 60).
		txBuffer.setLength(length);
		//the first 60 bytes of data go before the length, the rest continues
		//after it at offset 64
		if(length > 60) {
			System.arraycopy(buffer, 0, txBuffer.getBuffer(), 0, 60);
			// Data past 60 bytes goes at offset 64, skipping the length written into bytes 60 to
			// 63.
			System.arraycopy(buffer, 60, txBuffer.getBuffer(), 64, (length - 60));
		}
		else {
			System.arraycopy(buffer, 0, txBuffer.getBuffer(), 0, length);
			for(int i = length;i < 60; i++) {
				txBuffer.getBuffer()[i] = (byte)(0x5a);
			}
			// Short packets are padded with 0x5a to fill the first report, but the length field
			// still holds the real length.
			length = 60;
		}
		
		boolean res = true;

		//account for the 4 length bytes in the first report
		length += 4;

		// Example: a 100-byte packet becomes 104 bytes with the length, so one full report and 40
		// leftover bytes in a second report padded with 0x5a.
		int chunks = length / 64;
		byte[] chunk = null;
		for(int i = 0; i < chunks && res; i++) {
			chunk = txBuffer.getChunkOfBuffer(i*64, 64);
			if(DoLogData)
				LogData(chunk, 64, Pk3ComDir.Out);
			if(tool.WritePipe(0x01, 0x03, 64, chunk, null, timeOut) <= 0)
					res = false;
		}
		if(res) {
			int leftOvers = length - chunks*64;
			if(leftOvers != 0) {
				chunk = txBuffer.getChunkOfBuffer(chunks*64, 64);
				Arrays.fill(chunk, leftOvers, 64, (byte)(0x5a));

				if(DoLogData)
					LogData(chunk, 64, Pk3ComDir.Out);
				if(tool.WritePipe(0x01, 0x03, 64, chunk, null, timeOut) <= 0)
					res = false;
			}
		}

		return res;
	}

	/**
	 * picks through the 64 bytes and builds up the buffer that the caller uses.
	 * Keeps track of where various messages sections begin and end
	 * @param rxState - the receive state holding the report we will pick through
	 */
	private void handleOneRxReport(RXState rxState) {
		if(rxState.waitingForFirstReport)
		{
			rxState.total = rxState.reportCopy.getLength();

			//because the PK3 makes the lower 60 the data and the top 4 the len, but the process is easier with the 4 at the start
			//we move over the old buffer here, then build around that
			int i = 60;
			byte[] buff = rxState.reportCopy.getBuffer();
			// Shifts the 60 data bytes up by 4, over the length field, so the data then starts at
			// offset 4 and runs to 64.
			while(i-- > 0) {
				buff[i+4] = buff[i];
			}
			rxState.offsetIntoCopy = 4;

			if(rxState.total > 60)    {
				 rxState.available = 60;
				 rxState.waitingForFirstReport = false;
			}
			else {
				// The byte cast is safe here because total is at most 60 in this branch.
				rxState.available = (byte)rxState.total;
				rxState.waitingForFirstReport = true;
			}
		}
		else
		{
			rxState.offsetIntoCopy = 0;
			if((rxState.readByUser + 64) >= rxState.total) {
				// The last report only gives what is still outstanding, at most 64, so the byte
				// cast stays in range.
				rxState.available = (byte)(rxState.total - rxState.readByUser);
			} else {
				rxState.available = 64;
			}
		}
	}

	/**
	 *
	 * @param buffer filled with data read from device
	 * @param timeout timeout in ms, must be non zero
	 * @return true if there was no error
	 */
	public boolean getData(byte[] buffer, int timeout) {
		boolean ok = true;
		short read = 0;
        int indexIntoBuffer = 0;
		assert (timeout != 0);
		PK3HID.RXState rxState = new PK3HID.RXState();
		byte[] Buf;

		boolean done = false;
		while(!done) {
			byte available = rxState.available;
        	if(available != 0) {
				// Reads one report at a time; buffer must be large enough for the full length
				// given in the header.
				System.arraycopy(rxState.reportCopy.getChunkOfBuffer(rxState.offsetIntoCopy, available),0, buffer, indexIntoBuffer, available);
				rxState.offsetIntoCopy += available;
				rxState.available -= available;
				rxState.readByUser += available;
				read += available;
				indexIntoBuffer += available;
	        	
	        	if(rxState.total == rxState.readByUser) {
	        		done = true;
	        	} else {
	            	// Only when a report is used up is the next one read; a report that ends the
	            	// packet finishes the loop earlier.
	            	if(rxState.offsetIntoCopy == 64) {
	                    // done with this report
	                    rxState.offsetIntoCopy = 0;
	                    rxState.available = 0;
	            	}
	        	}
	        } else {
				Buf = rxState.reportCopy.getBuffer();
	        	
	        	// Any read of zero or less ends the receive with false, leaving whatever was
	        	// copied in buffer.
	        	if(tool.ReadPipe(PK3DbgToolCom.RI_COM_DEBUG_IN, 3, 64, Buf, null, timeout) > 0) {
	        		if(DoLogData)
	    				LogData(Buf, 64, Pk3ComDir.In);
	        		handleOneRxReport(rxState);
	        	}
	        	else {
	        		ok = false;
	        		done = true;
	        	}
	        }
		}

		return ok;
	}
	
	private void LogData(byte[] Buf, int NumBytes, Pk3ComDir Direction) {
		if(ComMessages != null) {
			String Data;
			
			if(Direction == Pk3ComDir.In)
				Data = "TRANSMIT IN: ";
			else
				Data = "TRANSMIT OUT: ";

			String Temp;
			for(int i = 0; i < NumBytes; i++) {
				Temp = String.format("%x ", Buf [i]);
				Data += Temp;
			}

			ComMessages.GetRILogger().finest(Data);
		}
	}
	
	class RXState {
	public boolean waitingForFirstReport;
	public int total;
	public int readByUser;
	public byte available;
	public byte offsetIntoCopy;
	public TXRXBuffer reportCopy;
	
	public RXState() {
		reportCopy = new TXRXBuffer(64);
		waitingForFirstReport = true;
		total = 0;
		readByUser = 0;
		available = 0;
		offsetIntoCopy = 0;
	}
}

}
