package com.microchip.mplab.mdbcore.memory;

import java.util.Collection;

/**
 * Describes word layout and gives access to the virtual and physical views, including unemulated
 * ones.
 */
public interface MemoryModel {
	public Class Type();

	public int WordSize();

	public int WordIncrement();

	public Collection<ComponentMemory> GetComponentMemories();

	public VirtualMemory GetVirtualMemory();

	public PhysicalMemory GetPhysicalMemory();

	public VirtualMemory GetUnemulatedVirtualMemory();

	public PhysicalMemory GetUnemulatedPhysicalMemory();

	public void AddComponentMemory(long baseAddress, int size);
}
