/*
 * Declares read access to one code-coverage info entry: its address space, address, point count,
 * offset, reserved bytes and coverage ranges. The nested enum turns a raw numeric address-space
 * code into a constant.
 */
package com.microchip.mplab.mdbcore.common.debug.interfaces;

import java.util.HashMap;
import java.util.List;
import java.util.Optional;

public interface CCInfoEntry {   
  
  public boolean isAddressSpaceData();
  public boolean isAddressSpaceProgram();
  public eCCInfoAddressSpace getAddressSpace();
  public long getCCAddress();
  public long getNumpoints();
  
  public long getOffset();
  
  public byte[] getReserved();
  
  public List<CCInfoRange> getCoverageRanges();
  
  public enum eCCInfoAddressSpace {
    ADDRESS_SPACE_DATA(0),
    ADDRESS_SPACE_PROGRAM(1),
    ADDRESS_SPACE_UNRECOGNIZED(153)
    ;

    private static final HashMap<Long, eCCInfoAddressSpace> hashmap = new HashMap<>();

    static {
      for(eCCInfoAddressSpace evt : eCCInfoAddressSpace.values()) {
        hashmap.put(evt.value, evt);
      }
      
    }

    private final long value;

    private eCCInfoAddressSpace(final long value) {
      this.value = value;
    }


    public long value() {
      return value;
    }

    /**
     * The map is filled once from each constant's value, so a code that is not listed, such as 2,
     * maps to ADDRESS_SPACE_UNRECOGNIZED instead of null; 153 maps there too.
     */
    public static eCCInfoAddressSpace get(long val) {
      eCCInfoAddressSpace type = hashmap.get(val);
      return Optional.ofNullable(type).orElse(ADDRESS_SPACE_UNRECOGNIZED);
    }  
  }

}
