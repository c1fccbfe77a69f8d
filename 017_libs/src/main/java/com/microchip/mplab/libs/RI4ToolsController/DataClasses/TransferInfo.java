/*
 * Holds one memory transfer in public mutable fields: start and end address, memory type, data
 * buffer, mask and a region id. The four constants are distinct single-bit values (1, 2, 4, 16).
 */
package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;

import java.util.Arrays;

/**
 * Class that acts as the container for a memory transfer: its address range, memory type, data and mask.
 *
 */
public class TransferInfo {

	public static final long CONFIG_IN_PROGRAM = 1;
	public static final long CONFIG_IN_USERPAGE = 2;
	public static final long RANGE_IS_BACKUP = 4;
	public static final long CONFIG_IN_ERASE = 16;
	
	public long StartAddr;
	public long EndAddr;
	public byte[] Data;
	public MemoryTypes.Type Type;
	public long Mask;
        
        /**
         * Delegates to the full constructor with a mask of 0.
         */
        public TransferInfo(long StartAddress, long EndAddress, MemoryTypes.Type MemType, byte[] Buf) {
            this(StartAddress,EndAddress,MemType, Buf,0);  
        }
	/// Constructor.
	public TransferInfo(long StartAddress, long EndAddress, MemoryTypes.Type MemType, byte[] Buf, long Mask) {
		StartAddr = StartAddress;
		EndAddr = EndAddress;
		Type = MemType;
		Data = Buf;
		this.Mask = Mask;
	}
    /**
     * Copies the data bytes, so the clone's buffer is separate from this one. A null or
     * zero-length buffer becomes null in the clone. regionId is not passed on, so the clone starts
     * with the empty string.
     */
    public TransferInfo Clone(){
        byte[] NewBuf = null;
        if (Data != null && Data.length > 0){
            NewBuf = Arrays.copyOf(Data,Data.length);
        }
        return new TransferInfo(this.StartAddr,this.EndAddr,this.Type,NewBuf,this.Mask);
        }
	public String regionId = "";
}
