/*
 * One target memory word operation, read by EtmItmConfigure to write, read-modify-write or poll
 * it. Every field is fixed at construction except the poll timeout.
 */
package com.microchip.mplab.mdbcore.RI4Tool.EtmItm;

// a single memory word write, read-modify-write or poll operation
public class MemWordOperation {
	public enum opType { poll, write, readmwrite };
	
    private final long start;
    private final long end;
    private final long val;
    private final long mask;
	private final int bytes;
	private final opType oType;
    
    /**
     * Poll deadline in milliseconds, measured from just before the first read; the default is
     * 1000.
     */
    private long pollTimeout = 1000; // milliseconds

    public MemWordOperation(opType type, long startAddr, long endAddr, long value, long bitMask, int bytesPerWord) {
		start = startAddr;
		end = endAddr;
		val = value;
		mask = bitMask;
		bytes = bytesPerWord;
		oType = type;
    }
	public long getStartAddr() {
		return start;
	}
	public long getEndAddr() {
		return end;
	}
	public long getVal() {
		return val;
	}
	public long getMask() {
		return mask;
	}
	public int getBytesPerWord() {
		return bytes;
	}
	public opType getType() {
		return oType;
	}
    
    public void setPollTimeout(long interval) {
        pollTimeout = interval;
    }
    
    public long getPollTimeout() {
        return pollTimeout;
    }
}
