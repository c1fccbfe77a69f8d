package com.microchip.mplab.mdbcore.memory;

/**
 * A contiguous block of memory with a base address, a size and an initialization value.
 */
public interface ComponentMemory {
	public long BaseAddress();
	public long Size();
        public boolean Contains(long address, long size);
	public byte[] GetBuffer();
        public byte[] GetInitializationValue();
	public int WordSize();
	public int WordIncrement();
        /**
         * Whether the block is RAM on the device.
         */
        public boolean IsRAM();
}
