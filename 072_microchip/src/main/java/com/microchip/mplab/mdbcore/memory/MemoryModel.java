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

	/**
	 * Whether data has been loaded into the model.
	 */
	public enum LoadState {
		/** Nothing was loaded since the model was created. */
		NOT_LOADED,
		/** The model was cleared for a load and nothing was loaded yet. */
		CLEARED,
		/** Program data was loaded. */
		LOADED
	}

	public LoadState GetLoadState();

	/**
	 * Whether the model can take on the device's external memory ranges that a program uses.
	 */
	public boolean SupportsDynamicExternalMemory();

	/**
	 * Whether some of the given ranges lie in external memory the model does not hold yet.
	 */
	public boolean CanAdjustModelToFitExternalRanges(MemoryRangeTable ranges);

	/**
	 * Adds to the model the parts of the given ranges that lie in the device's external memory;
	 * notify sends MODEL_CHANGED to the model's observers.
	 */
	public void AdjustModelToFitExternalRanges(MemoryRangeTable ranges, boolean notify);
}
