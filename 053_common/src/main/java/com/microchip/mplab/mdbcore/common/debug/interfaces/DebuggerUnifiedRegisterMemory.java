/*
 * Declares a session-bound party for reading and writing a debugger's register and memory space by
 * address. Each address check, refresh, read, write and commit method takes an eAddressMapping
 * that picks virtual or physical addressing and whether NMMR addresses are left out. Capability
 * queries report which memory kinds exist, and the word size and increment give the unit steps for
 * word access. The nested enum turns integer mapping codes into constants.
 */
package com.microchip.mplab.mdbcore.common.debug.interfaces;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.memory.MemoryRange;

import java.util.Collection;
import java.util.HashMap;

public interface DebuggerUnifiedRegisterMemory extends Party {
  public Assembly getSession();
  
  /**
   * Does this debugger entity have NMMR memory?
   */
  public boolean hasNMMRMemory();
  
  /**
   * Does this debugger entity have file register memory?
   */
  public boolean hasFileRegisterMemory();
  
  public boolean hasExecutableDataMemory();
  
  public int wordIncrement();

  public int wordSize();
  
  public boolean isValidNMMRAddress(long address, eAddressMapping addressMapping);
  public boolean isValidAddressForMemory(long address, eAddressMapping addressMapping, Class memoryType);
  public boolean isValidAddress(long address, eAddressMapping addressMapping);
  
  public void refreshFromTarget(long address, long length,
    eAddressMapping addressMapping);
  
  /**
   * Overload of the single-range refresh above that takes a collection of memory ranges under one
   * mapping.
   */
  public void refreshFromTarget(Collection<MemoryRange> addropList, 
    eAddressMapping addressMapping);
  
  public long readMemory(long address, long length, byte[] data, 
      eAddressMapping addressMapping);
  public long readMemoryWord(long address, eAddressMapping addressMapping);
  
  public long writeMemory(long address, long length, byte[] data, 
    eAddressMapping addressMapping);
  
  public void writeMemoryWord(long address, long data,
      eAddressMapping addressMapping);
  
  /**
   * Overload of the word write above that also passes an explicit size.
   */
  public void writeMemoryWord(long address, int size, long data,
      eAddressMapping addressMapping);

  public void commitToTarget(long address, eAddressMapping addressMapping);
  
  /**
   * The codes are 0, 1, 3 and 4; no constant has code 2.
   */
  public enum eAddressMapping {
    VIRTUAL(0), 
    PHYSICAL(1), 
    VIRTUAL_EXCLUDE_NMMR(3), 
    PHYSICAL_EXCLUDE_NMMR(4);
    /**
     * A boxed Integer, so it can serve directly as a key in the Integer map; it is assigned only
     * in the constructor.
     */
    private Integer value = null;
    private static final HashMap<Integer, eAddressMapping> hashmap =
      new HashMap<Integer, eAddressMapping>();

    static {
      for (eAddressMapping elem : eAddressMapping.values()) {
        hashmap.put(elem.value, elem);
      }
    } 
    private eAddressMapping(Integer val) {
      this.value = val;
    }
    /**
     * A code with no constant, such as 2, and a null argument both fall back to VIRTUAL, so this
     * never returns null.
     */
    public static eAddressMapping get(Integer val) {
      eAddressMapping mapping = hashmap.get(val);
      if(mapping == null) {
        return VIRTUAL;
      }
      return mapping;
    }
    public Integer value() {
      return value;
    }

  }
}
