/*
 * Mutable record of one decoded ETM packet together with the decoder state carried from packet to
 * packet. It holds a type code taken from the constant table, speculation and cancel depths, the
 * last context values, addresses, timestamp and cycle count. All fields are public and are set
 * directly by whatever fills the record. The constructor stores the entry number and header and
 * gives most of the other fields a starting value.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import java.util.Arrays;

public class ETMPacketInfoObject {
public static final int ETMPIO_TYPE_IS_UNKNOWN          =  0;
public static final int ETMPIO_TYPE_IS_ASYNC            =  1;
public static final int ETMPIO_TYPE_IS_DISCARD			 =  2;
public static final int ETMPIO_TYPE_IS_OVERFLOW		 =  3;
public static final int ETMPIO_TYPE_IS_INFO 	         =  4;
public static final int ETMPIO_TYPE_IS_TRACEON          =  5;
public static final int ETMPIO_TYPE_IS_CONTEXT          =  6;
public static final int ETMPIO_TYPE_IS_ADDRESS          =  7;
public static final int ETMPIO_TYPE_IS_BRANCH           =  8;
public static final int ETMPIO_TYPE_IS_COMMIT           =  9;
public static final int ETMPIO_TYPE_IS_CANCEL           = 10;
public static final int ETMPIO_TYPE_IS_MISPREDICT       = 11;
public static final int ETMPIO_TYPE_IS_OTHER            = 12;
public static final int ETMPIO_TYPE_IS_EXCEPTION        = 13;
public static final int ETMPIO_TYPE_IS_EXCEPTION_RETURN = 14;
public static final int ETMPIO_TYPE_IS_CYCLE_COUNT_COMMIT = 15;
	
	public int cEntryNumber;
	public int cHeaderID;
    public int cType;
    public int cLastTraceInfo;
	public int cCurrentSpeculationDepth;
	public int cMaxSpeculationDepth;
	public int cKey;
	public int cCycleCountThreshold;
	public int cLastContextExceptionLevel;
	public int cLastContextArch;
	public int cLastContextSecurity;
	public int cLastContextVirtualID;
	public int cLastContextID;
	/**
	 * Both of these arrays have three slots and are zeroed in the constructor.
	 */
	public long[] cLastAddress;
	public int[]  cLastIS;
	public boolean cBranchTaken;
	/**
	 * cAtomCount and cAtomBranchTaken are not assigned in the constructor and start at the Java
	 * default of 0.
	 */
	public int cAtomCount;
	public int cAtomBranchTaken;
	public int cCancelDepth;
	public int cMispredict;
	public long cXAddress;
	public int  cXE1E0;
	public int  cXType;
	public long cLastTimeStamp;
	public long cLastCycleCount;
	public int  cSrcIndex;
	public int  cNextSrcIndex;
	public int  cResult;

	public ETMPacketInfoObject(int entryNumber, int header)
	{
		cEntryNumber = entryNumber;
		cHeaderID    = header;
	    
	    cType	     = ETMPIO_TYPE_IS_UNKNOWN;
	    cLastTraceInfo = 0;
		cCurrentSpeculationDepth = 0;
		cMaxSpeculationDepth = 0;
		// cKey, cXAddress, cXType, the timestamp, the cycle count and both source indexes start at
		// -1, while the other numeric fields start at 0.
		cKey = -1;
		cCycleCountThreshold = 0;
		cLastContextExceptionLevel = 0;
		cLastContextArch = 0;
		cLastContextSecurity = 0;
		cLastContextVirtualID = 0;
		cLastContextID = 0;
		cLastAddress = new long[3];
		// new long[3] already holds zeros, so this fill does not change the contents.
		Arrays.fill(cLastAddress, 0);
		cLastIS = new int[3];
		Arrays.fill(cLastIS, 0);
		cBranchTaken = false;
		cCancelDepth = 0;
		cMispredict = 0;
		cXAddress  = -1;
		cXE1E0     = 0x00;
		cXType     = -1;
		cLastTimeStamp = -1;
		cLastCycleCount = -1;
		cSrcIndex = -1;
		cNextSrcIndex = -1;
		cResult = 0;
	}
}
