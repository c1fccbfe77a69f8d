/*
 * Memory type returned by GetVirtualMemory; it declares nothing beyond Memory.
 */
package com.microchip.mplab.mdbcore.memory;

public interface VirtualMemory extends Memory {
}
