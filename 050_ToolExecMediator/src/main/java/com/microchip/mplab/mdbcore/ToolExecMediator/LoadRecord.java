/*
 * Holds one contiguous block of device load data with its byte address and optional target
 * address, memory type, word size and address increment. Records sort by byte address, so
 * neighbours can be tested with adjacent and merged with append. Gaps between merged records
 * become 0xff.
 */
package com.microchip.mplab.mdbcore.ToolExecMediator;

import java.util.Arrays;

public class LoadRecord implements Comparable<LoadRecord> {
	
	private byte[] buffer;                  // the content of this record
	private long targetAddress;            // starting target address for this record
	private long byteAddress;                // starting byte address for this record
	private Class memType;                  // memory type for this record
	private int wordSize;                // device word size
	private int addressInc;              // target address per program counter increment
	
	public LoadRecord(){
		buffer = null;
		// MAX_VALUE marks these fields as unset. The buffer stays null, so its accessors need
		// setBufferLength first.
		targetAddress = Long.MAX_VALUE;
		byteAddress = Long.MAX_VALUE;
		memType = null;
		wordSize = Integer.MAX_VALUE;
		addressInc = Integer.MAX_VALUE;
	}
	
	public LoadRecord(long address, int size){
		buffer = new byte[size];
		byteAddress = address;
		memType = null;
		targetAddress = Long.MAX_VALUE;
		wordSize = Integer.MAX_VALUE;
		addressInc = Integer.MAX_VALUE;
	}
	
	public long getTargetAddress(){
		return targetAddress;
	}

	public Class getMemType(){
		return memType;
	}
	
	public int getBufferLength(){
		return buffer.length;
	}
	
	public byte getByte(int i){
		return buffer[i];
	}
	
	public byte[] getByteBuffer(){
		// Returns a copy, so edits to the result never reach this record.
		return buffer.clone();
	}
	
	public long getByteAddress(){
		return byteAddress;
	}
	
	public void setByte(int i, byte val){
		buffer[i] = val;
	}
	
	public void setMemType(Class mem){
		memType = mem;
	}
	
	public void setTargetAddress(long address){
		targetAddress = address;
	}
	
	public void setByteAddress(long address){
		byteAddress = address;
	}
	
	public int getAddressInc(){
		return addressInc;
	}
	
	public void setAddressInc(int i){
		addressInc = i;
	}
	
	public int getWordSize(){
		return wordSize;
	}
	
	public void setWordSize(int size){
		wordSize = size;
	}
	
	public void fillBuffer(byte[] src){
		// Copies only the shorter length; extra source bytes are dropped and the rest keep their
		// values.
		System.arraycopy(src, 0, buffer, 0, Math.min(buffer.length, src.length));
	}
    
    public void setBufferLength(int len){
        // A zero or negative length is ignored; growing pads with zeros and shrinking truncates.
        if(len > 0){
            byte[] oldBuffer = buffer;
            buffer = new byte[len];
            if(oldBuffer != null){
                System.arraycopy(oldBuffer, 0, buffer, 0, Math.min(oldBuffer.length, len));
            }    
        }        
    }
	
	public boolean adjacent(LoadRecord record){
		// True only for an exact join, e.g. 0x100 with length 4 meets a record at 0x104.
		return record.byteAddress == byteAddress + buffer.length;
	}

/**
 * Combines the data of two load records, fills gap with 0xff
 * @param record 
 */	    
    public void append(LoadRecord record){
        if(record.getBufferLength() > 0){
            byte[] oldBuffer = buffer;
            // The record must start at or after this one's end. For example, 0x100 with length 4
            // plus 0x108 with length 2 gives size 10: bytes 4 to 7 become 0xff and the appended
            // data fills 8 to 9.
            int newSize = (int)(record.byteAddress + record.buffer.length - byteAddress);
            buffer = new byte[(int)(record.byteAddress + record.buffer.length - byteAddress)];
            System.arraycopy(oldBuffer, 0, buffer, 0, oldBuffer.length);
            Arrays.fill(buffer, oldBuffer.length, newSize - record.buffer.length, (byte)0xff);
            System.arraycopy(record.buffer, 0, buffer, newSize - record.buffer.length, record.buffer.length);
        }
    }
    
    @Override
	public int compareTo(LoadRecord record){
		// Orders by byteAddress only; content does not affect the result.
		return Long.compare(byteAddress, record.byteAddress);		
	}

}
