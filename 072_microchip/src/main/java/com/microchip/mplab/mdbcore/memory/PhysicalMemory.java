/*
 * Memory type returned by GetPhysicalMemory; it declares nothing beyond Memory.
 */
package com.microchip.mplab.mdbcore.memory;

public interface PhysicalMemory extends Memory {
}
