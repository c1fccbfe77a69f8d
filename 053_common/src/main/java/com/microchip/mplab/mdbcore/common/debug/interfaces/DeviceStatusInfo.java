/*
 * Declares a device status source that observers can attach to and detach from, and that returns
 * the bank register value and the status flags on request. The nested enum names the kinds of
 * status update by numeric code. StatusFlagInfo pairs such a kind with an untyped value.
 */
package com.microchip.mplab.mdbcore.common.debug.interfaces;

import com.microchip.mplab.util.observers.Observer;

import java.util.HashMap;
import java.util.Optional;

public interface DeviceStatusInfo {
  
  public enum eDeviceStatusInfoType {
    UNDEFINED(0),
    STATUS_FLAG_UPDATE(1),
    BANK_REGISTER_UPDATE(2);

    
    private static final HashMap<Long, eDeviceStatusInfoType> hashmap = new HashMap<>();

    static {
      for(eDeviceStatusInfoType evt : eDeviceStatusInfoType.values()) {
        hashmap.put(evt.value, evt);
      }
      
    }

    private final long value;

    private eDeviceStatusInfoType(final long value) {
      this.value = value;
    }


    public long value() {
      return value;
    }

    /**
     * Any code other than 1 or 2 returns UNDEFINED, which is also the constant for code 0.
     */
    public static eDeviceStatusInfoType get(long val) {
      eDeviceStatusInfoType type = hashmap.get(val);
      return Optional.ofNullable(type).orElse(UNDEFINED);
    }   
    
  }
  
  /**
   * Both fields are public and mutable, and value is a plain Object, so readers must cast it
   * according to type.
   */
  public static class StatusFlagInfo {
    public eDeviceStatusInfoType type;
    public Object value;
    
    public StatusFlagInfo(eDeviceStatusInfoType type, Object value) {
      this.type = type;
      this.value = value;
    }
  }
  
  boolean attachAsDeviceStatusObserver(Observer observer);
  boolean removeDeviceStatusObserver(Observer observer);
  
  long retrieveBankRegisterValue();
  String retrieveStatusFlags();
  
  
  
  
  
}
