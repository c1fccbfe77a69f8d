package com.microchip.mplab.mdbcore.checksum.algorithm;

import com.microchip.mplab.mdbcore.checksum.common.ChecksumData;

/**
 * The int result of calculateUnprotectedChecksum is widened to long by the caller before masking.
 */
public interface ChecksumAlgorithm
{
    public long calculateChecksum();
    public long calculateBufferChecksum();

    public int calculateUnprotectedChecksum();
    
    /**
	 * Calculates the Checksum only for EE data
	 *
	 * @return the checksum in a long value
	 */
	 public long calculateEEPROMChecksum();
	 
	/**
	 * Calculates the Checksum only for FLASH Data
	 *
	 * @return the checksum in a long value
	 */
	 public long calculateFlashDataChecksum();
	 
	 /**
	  * Works on the InfoRec that the device DB fill produced; it is called only when FuseSize is
	  * non-zero.
	  */
	 public void checksum_EvalFuseWord(ChecksumData.InfoRec prprec);
}
