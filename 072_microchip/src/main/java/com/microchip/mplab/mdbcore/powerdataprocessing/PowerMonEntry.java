package com.microchip.mplab.mdbcore.powerdataprocessing;

import com.microchip.mplab.logger.MPLABLogger;

import java.util.logging.Level;

/**
 * Data processing routines for a single sample of power data.
 */
public class PowerMonEntry {

	
	/** Time scale factors */
	
	private static final double TIME_IN_US 	= 0.1;			// one tick of PIC time is 0.1 us
	private static final double TIME_IN_MS 	= 0.0001;		// one tick of PIC time is 0.0001 ms
	
	/** Scaling factors for power data in mA */
	
	private static final double CURRENT_IN_MA_TARGET 	= 0.282;
	private static final double CURRENT_IN_MA_PROCESSOR 	= 0.002469;
	
	/** For all cases... */	
	
	private static final double VOLTAGE_IN_V = 0.0061;
	
	
	private static final double [] CURRENT_SCALE = {CURRENT_IN_MA_TARGET, CURRENT_IN_MA_PROCESSOR};
	
	
	/** Common Data members */
	
	private double timeStamp	= 0;
	
	/**
	 * Stays -1 when setPowerData rejects a record, which is what looksGood() tests; a reused
	 * instance is reset to -1 before each record is checked.
	 */
	private double current		= -1;
	private double voltage		= -1;
	private int modePowerRegion = 0;
	protected long pc = Long.MIN_VALUE;
	
	boolean DEBUG_FINEST_CALLSTACK = true;	// only use for power monitor debugging!
	/** Logging */
	
	private MPLABLogger m_logger  = MPLABLogger.getLogger("com.microchip.mplab.nbide.simdisplays.powermon");
	private byte [] timeStampRawArray;	// just for debugging
	
	
	
	
	/** Creates an entry holding only a time stamp */
 	public PowerMonEntry(double timeStamp)
	{
		this.timeStamp 	= timeStamp;
	}
		
	
	
	/** Normal instantiation method */
	public PowerMonEntry(byte [] data, int powerRegionMode)
	{
		setPowerData(data, 0, powerRegionMode);
	}

	/** Normal instantiation method including callstack */
	public PowerMonEntry(byte [] data, int powerDataPos, int powerRegionMode, long pc)
	{
		setPowerData(data, powerDataPos, powerRegionMode);
		this.pc = pc;
	}
	
	/** May also be used to set power data on an existing instance, reusing */
	public void setPowerData(byte [] data, int powerDataPos, int powerRegionMode)
	{
		int currentRaw = 0;
		int voltageRaw = 0; 
		long timeStampRaw = 0;
		
		modePowerRegion = powerRegionMode;
		current = -1;
		voltage = -1;
		
		// Marker bytes: byte 0 must be 0 and byte 3 must be 1
		if((data[powerDataPos] == 0) && data[powerDataPos + 3] == 1)
		{	
			currentRaw 		= byteArrayShortToInt(data, powerDataPos + 1);
			voltageRaw			= byteArrayShortToInt(data, powerDataPos + 4);
			timeStampRaw			= byteArrayToLongTimeStamp(data, powerDataPos + 6);
			
			if (DEBUG_FINEST_CALLSTACK)
			{
				timeStampRawArray = new byte [6];
				for (int i=0; i<6; i++)
				{
					timeStampRawArray[i] = data[powerDataPos + 6 + i];	// can be much more efficient...
				}
			}
	
			//If out of range, something went wrong....
			if(currentRaw < 0 || currentRaw >= 4096 || voltageRaw < 0 || voltageRaw >= 4096 || timeStampRaw < 0)
			{
				FINE("Bad power data: current = " + currentRaw + ", voltage = " + voltageRaw + ", timestamp = " + timeStampRaw + " : " + bytesToHex(data));
				
				return;
			}
		}
		else 
		{
			FINE("Bad power data: current[0] != 0 or voltage[0] != 0: " + bytesToHex(data));
			return;
		}
		
		
		// modePowerRegion indexes CURRENT_SCALE, so only 0 (target) and 1 (processor) are valid;
		// any other value throws ArrayIndexOutOfBoundsException here, after the record was
		// accepted.
		current 			= currentRaw * CURRENT_SCALE[modePowerRegion];
		voltage				= voltageRaw * VOLTAGE_IN_V;
		// Ticks are 0.1 us, so 10000 ticks give 1.0 ms.
		timeStamp			= timeStampRaw * TIME_IN_MS;	// ms
	}
	
	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	public static String bytesToHex(byte[] bytes) {  
		// Three characters per byte, so the output ends with a trailing space; an empty array
		// gives an empty string.
		char[] hexChars = new char[bytes.length * 3];  
	    for ( int j = 0; j < bytes.length; j++ ) {  
	        int v = bytes[j] & 0xFF;  
	        hexChars[j * 3] = hexArray[v >>> 4];  
	        hexChars[j * 3 + 1] = hexArray[v & 0x0F];  
	        hexChars[j * 3+2] = ' ';
	    }  
	    return new String(hexChars);  
	}
	public String getTimeStampRawBytes()
	{
		// Returns empty text if no accepted-marker record was parsed, since timeStampRawArray
		// is filled only then.
		if (DEBUG_FINEST_CALLSTACK && timeStampRawArray != null)
		{
			return bytesToHex(timeStampRawArray);
		}
		return "";
		
	}
	public boolean looksGood()
	{
		if ((current < 0) || (voltage < 0))
		{
			return false;	// bad record
		}
		return true;
	}
	
	
	int byteArrayShortToInt(byte[] b, int pos)
	{
		//2 byte number
		int value = b[pos] << 8;
		// XOR with the masked low byte acts as OR, since the shifted high byte has zero low bits;
		// a high byte of 0x80 or more sign-extends, giving a negative value that the range check
		// rejects.
		value = value ^ (int)b[pos+1] & 0xFF;
		return value;
	}
	
	/** Reads a 6 byte little-endian time stamp */
	long byteArrayToLongTimeStamp(byte [] b, int pos)
	{
	
		int index = pos;
		
		// Needs 6 bytes from pos, so a record needs at least powerDataPos + 12 bytes; the 48-bit
		// result is always non-negative.
		long value = (b[index++] & 0xFFL);
		        value ^= (b[index++] & 0xFFL) << 8;
			    value ^= (b[index++] & 0xFFL) << 16;
			    value ^= (b[index++] & 0xFFL) << 24;
			    value ^= (b[index++] & 0xFFL) << 32;
			    value ^= (b[index++] & 0xFFL) << 40;
		
		
		return value;
	}
	
	public long getPC() {
		return pc;
	}



	public double getCurrent() {
		return current;
	}

	public double getVoltage() {
		return voltage;
	}

	public double getTimeStamp() {
		return timeStamp;
	}

	
	
	/** Functional utility routines */
    private void FINEST(String msg, int depth)
    {
		StackTraceElement ste[] = Thread.currentThread().getStackTrace();
		String cls = this.getClass().getName(); 
		// Index 1 of the stack trace is this method, so depth 2 picks the caller of the
		// one-argument wrapper.
		String fn  = ste[1+depth].getMethodName();
		m_logger.logp(Level.FINEST, cls, fn, msg);
	}
    private void FINE(String msg, int depth)
    {
		StackTraceElement ste[] = Thread.currentThread().getStackTrace();
		String cls = this.getClass().getName(); 
		String fn  = ste[1+depth].getMethodName();
		m_logger.logp(Level.FINE, cls, fn, msg);
	}
    private void FINEST(String msg)
    {
    	FINEST(msg, 2);
    }
    private void FINE(String msg)
    {
    	FINE(msg, 2);
    }
    private void ENTRY()
    {
    	if (DEBUG_FINEST_CALLSTACK) {FINEST("ENTRY", 2);}
    }
    private void EXIT()
    {
    	if (DEBUG_FINEST_CALLSTACK) {FINEST("EXIT", 2);}
    }
	
}
