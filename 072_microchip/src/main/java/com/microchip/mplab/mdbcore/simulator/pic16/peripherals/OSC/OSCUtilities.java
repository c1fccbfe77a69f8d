package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.ConfigFieldDesc;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.PeriphCFGDesc;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.PeriphSFRDesc;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.SFRDesc;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.SFRFieldDesc;

import java.util.ArrayList;

public class OSCUtilities {

  /**
   * Index constants naming oscillator configuration items; each value must stay unique.
   */
  public static final int OSC_OSCCON = 0;
  public static final int OSC_CONFIG_FOSC = 1;
  public static final int OSC_CONFIG_CLKOUTEN = 2;
  public static final int OSC_CONFIG_IESO = 3;
  public static final int OSC_CONFIG_FCMEN = 4;
  public static final int OSC_OSCCON_AUX1 = 5;
  public static final int OSC_CONFIG_POSCMD = 6;
  public static final int OSC_CONFIG_OSCIOFNC = 7;
  public static final int OSC_CONFIG_FCKSM = 8;
  public static final int OSC_CONFIG_FOS = 9;
  public static final int OSC_CONFIG_FPR = 10;
  public static final int OSC_CONFIG_FOSFPR = 11;
  public static final int OSC_CONFIG_SOSC = 12;
  public static final int OSC_CONFIG_USBPLL = 13;
  public static final int OSC_TIMER1 = 14;
  public static final int OSC_CONFIG_FORCE = 15;
  public static final int OSC_TIMER3 = 16;
  public static final int OSC_TIMER5 = 17;
  public static final int OSC_TIMER7 = 18;
  public static final int OSC_OSCCON2 = 19;
  public static final int OSC_OSCTUNE = 20;
  public static final int OSC_CONFIG_FOSC2 = 21;
  public static final int OSC_CONFIG_SWITCH = 22;
  public static final int OSC_CONFIG_PLL = 23;
  public static final int OSC_CONFIG_CLK = 24;
  public static final int OSC_CONFIG_PLLDIV = 25;
  public static final int OSC_CONFIG_PLLMUL = 26;
  public static final int OSC_CONFIG_PBDIV = 27;
  public static final int OSC_CONFIG_LSUSB = 28;
  public static final int OSC_OSCCON3 = 29;
  public static final int OSC_OSCCON4 = 30;
  public static final int OSC_CONFIG_IOL1WAY = 31;

  public SimulatorDataStore cDataStore;
  public SimulatorDataStore.PeriphDesc cPeriphDesc;

  public OSCUtilities( SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc periphDesc ) {
    cDataStore = dataStore;
    cPeriphDesc = periphDesc;
  }

  /**
   * Get the SFR matching the key and peripheral of this instance.
   *
   * @param sfrKey
   * @return the matching SFR
   */
  public SFR getSFRFromKey(String sfrKey) {
    SFR retVal = null;
    PeriphSFRDesc sfrPeriphSFRDesc = cPeriphDesc.getSFRWithKey(sfrKey);
    // we found the related info for the SFR, get descriptor
    if (sfrPeriphSFRDesc != null) {
      // Only the first matching descriptor is used; get(0) throws if nothing matches the pattern.
      SFRDesc sfrDesc = cDataStore.getSFRsMatchingPattern(sfrPeriphSFRDesc.getPattern(), sfrPeriphSFRDesc.getFieldPattern()).get(0);
      // we found the descriptor, look up the SFR by name
      if (sfrDesc != null) {
        retVal = cDataStore.getProcessor().getSFRSet().getSFR(sfrDesc.getName());
      }
    }
    return retVal;
  }

  /**
   * Get the bit field info from the SFR key and field name.
   *
   * @param sfrKey
   * @param bitFieldName
   * @return SFRFieldDesc - need to use getBit(), getMask(), or getSize() to pull out the corresponding values
   */
  public SFRFieldDesc getSFRFieldDescFromKeys( String sfrKey, String bitFieldName ) {
    SFRFieldDesc retVal = null;
    PeriphSFRDesc sfrPeriphSFRDesc = cPeriphDesc.getSFRWithKey( sfrKey );
    // we found the related info for the SFR
    if ( sfrPeriphSFRDesc != null ) {
      // get descriptor
      SFRFieldDesc sfrFieldDesc = cDataStore.getSFRFieldsMatchingPattern( sfrPeriphSFRDesc.getPattern(), bitFieldName ).get( 0 );
      retVal = sfrFieldDesc;
    }
    return retVal;
  }

  /**
   * Get the configuration field info from the key and field name.
   *
   * @param cfgKey field key
   * @param bitFieldName field name
   * @return ConfigFieldDesc - need to use getBit() or getMask() to pull out the corresponding values
   */
  public ConfigFieldDesc getConfigFieldDescFromKeys(String cfgKey, String bitFieldName) {
    ConfigFieldDesc retVal = null;
    PeriphCFGDesc sfrPeriphCFGDesc = cPeriphDesc.getCFGWithKey(cfgKey);
    // we found the related info for the config field
    if (sfrPeriphCFGDesc != null) {
      // get descriptor
      ConfigFieldDesc cfgFieldDesc = cDataStore.getConfigFieldsMatchingPattern(sfrPeriphCFGDesc.getPattern(), bitFieldName).get(0);
      retVal = cfgFieldDesc;
    }
    return retVal;
  }

  /**
   * Get the size of a field specified by its key
   *
   * @param sfrKey
   * @param bitFieldName
   * @return a long
   */
  public long getSFRFieldSizeFromKeys( String sfrKey, String bitFieldName ) {
    // Throws NullPointerException when the key is unknown, since the descriptor lookup then
    // returns null.
    return getSFRFieldDescFromKeys( sfrKey, bitFieldName ).getSize();
  }

  /**
   * Get the bit from the SFR key and field name.
   *
   * @param sfrKey
   * @param bitFieldName
   * @return a long
   */
  public long getSFRFieldBitNumberFromKeys( String sfrKey, String bitFieldName ) {
    return getSFRFieldDescFromKeys( sfrKey, bitFieldName ).getBit();
  }

  /**
   * Get the bit mask from the key given. This is not the unadjusted mask;
   * the result of this method is shifted by the bit number.
   *
   * @param sfrKey
   * @param bitFieldName
   * @return a long
   */
  public long getSFRFieldBitMaskFromKeys( String sfrKey, String bitFieldName ) {
    SFRFieldDesc fieldDesc = getSFRFieldDescFromKeys( sfrKey, bitFieldName );
    long bitNum = fieldDesc.getBit();
    // Example: mask 0x3 at bit 4 gives 0x30.
    return fieldDesc.getMask() << (int) bitNum;
  }

  /**
   * Get the unadjusted bit mask value from the key and field that is given.
   *
   * @param sfrKey
   * @param bitFieldName
   * @return a long
   */
  public long getSFRFieldUnadjustedBitMaskFromKeys( String sfrKey, String bitFieldName ) {
    SFRFieldDesc fieldDesc = getSFRFieldDescFromKeys( sfrKey, bitFieldName );
    return fieldDesc.getMask();
  }

  /**
   * Get the bit number for the field name from the array of field names
   *
   * @param sfrKey
   * @param bitFieldNames
   * @return a long
   */
  public long getSFRFieldBitNumFromKeyAndList( String sfrKey, ArrayList<String> bitFieldNames ) {
    long bitNum = 0;
    // Each name is tried in order until one resolves; the first success wins. An empty list throws
    // on get(0), and if no name resolves the result is 0.
    int t = bitFieldNames.size();
    int i = 0;
    String fn = bitFieldNames.get( i );
    while (i < t) {
      try {
        bitNum = getSFRFieldBitNumberFromKeys( sfrKey, fn );
        i = t; // exit loop
      } catch (Exception e) {
        // try next bit field name
        i++;
        if (i < t) {
          fn = bitFieldNames.get( i );
        }
      }
    }
    return bitNum;
  }

  /**
   * Get the unadjusted bit mask for the field name from the array of field names
   *
   * @param sfrKey
   * @param bitFieldNames
   * @return a long
   */
  public long getSFRFieldUnadjustedBitMaskFromKeyAndList( String sfrKey, ArrayList<String> bitFieldNames, boolean examineSize, long expectedSize ) {
    long bitMask = 0;
    int t = bitFieldNames.size();
    int i = 0;
    String fn = bitFieldNames.get( i );
    while (i < t) {
      try {
        bitMask = getSFRFieldUnadjustedBitMaskFromKeys( sfrKey, fn );
        long sz = getSFRFieldSizeFromKeys( sfrKey, fn );
        if (examineSize && (sz != expectedSize)) {
          // examining the size and it was not correct, so create a new mask of that size
          bitMask = (long) Math.pow( 2.0, expectedSize ) - 1;
        }
        i = t; // exit loop
      } catch (Exception e) {
        // try next bit field name
        i++;
        if (i < t) {
          fn = bitFieldNames.get( i );
        }
      }
    }
    return bitMask;
  }

  /**
   * Get the size for the key
   *
   * @param cfgKey
   * @param bitFieldName
   * @return a long
   */
  public long getConfigFieldSizeFromKeys(String cfgKey, String bitFieldName) {
    // size is the number of bits up to the highest set bit of the mask
    long mask = getConfigFieldDescFromKeys(cfgKey, bitFieldName).getMask();
    long size = 0;
    // shift the mask down until it is empty
    while (mask > 0) {
      // increment size
      size++;
      // remove bit
      mask = (mask >>> 1);
    }
    return size;
  }

  /**
   * Get the bit number for the key given
   *
   * @param cfgKey
   * @param bitFieldName
   * @return a long
   */
  public long getConfigFieldBitNumberFromKeys(String cfgKey, String bitFieldName) {
    return getConfigFieldDescFromKeys(cfgKey, bitFieldName).getBit();
  }

  /**
   * Get the bit mask for the key given. This is not the unadjusted mask;
   * the result of this method is shifted by the bit number.
   *
   * @param cfgKey
   * @param bitFieldName
   * @return a long
   */
  public long getConfigFieldBitMaskFromKeys(String cfgKey, String bitFieldName) {
    ConfigFieldDesc fieldDesc = getConfigFieldDescFromKeys(cfgKey, bitFieldName);
    long bitNum = fieldDesc.getBit();
    // Example: mask 0x7 at bit 2 gives 0x1C.
    return fieldDesc.getMask() << (int) bitNum;
  }

  /**
   * Get the unadjusted bit mask value from the key and field that is given.
   *
   * @param cfgKey
   * @param bitFieldName
   * @return a long
   */
  public long getConfigFieldUnadjustedBitMaskFromKeys(String cfgKey, String bitFieldName) {
    ConfigFieldDesc fieldDesc = getConfigFieldDescFromKeys(cfgKey, bitFieldName);
    return fieldDesc.getMask();
  }

  /**
   * Get the bit number for the field name from the array of field names
   *
   * @param cfgKey
   * @param bitFieldNames
   * @return a long
   */
  public long getConfigFieldBitNumFromKeyAndList(String cfgKey, ArrayList<String> bitFieldNames) {
    // Falls back through the names in order; 0 if none resolves and an exception if the list is
    // empty.
    long bitNum = 0;
    int t = bitFieldNames.size();
    int i = 0;
    String fn = bitFieldNames.get(i);
    while (i < t) {
      try {
        bitNum = getConfigFieldBitNumberFromKeys(cfgKey, fn);
        i = t; // exit loop
      } catch (Exception e) {
        // try next bit field name
        i++;
        if (i < t) {
          fn = bitFieldNames.get(i);
        }
      }
    }
    return bitNum;
  }

  /**
   * Get the unadjusted bit mask for the field name from the array of field
   * names
   *
   * @param cfgKey
   * @param bitFieldNames
   * @return a long
   */
  public long getConfigFieldUnadjustedBitMaskFromKeyAndList(String cfgKey, ArrayList<String> bitFieldNames, boolean examineSize, long expectedSize) {
    // Same fallback as the SFR version; a size mismatch replaces the mask with expectedSize low
    // bits, so 4 gives 0xF.
    long bitMask = 0;
    int t = bitFieldNames.size();
    int i = 0;
    String fn = bitFieldNames.get(i);
    while (i < t) {
      try {
        bitMask = getConfigFieldUnadjustedBitMaskFromKeys(cfgKey, fn);
        // test the size                
        long sz = getConfigFieldSizeFromKeys(cfgKey, fn);
        if (examineSize && (sz != expectedSize)) {
          // examining the size and it was not correct, so create a new mask of that size
          bitMask = (long) Math.pow( 2.0, expectedSize ) - 1;
        }
        i = t; // exit loop
      } catch (Exception e) {
        // try next bit field name
        i++;
        if (i < t) {
          fn = bitFieldNames.get(i);
        }
      }
    }
    return bitMask;
  }

  /**
   * Get the bit width using the cfg key and list of field names supplied
   *
   * @param cfgKey
   * @param bitFieldNames
   * @return a long
   */
  public long getConfigFieldWidthFromKeyAndList(String cfgKey, ArrayList<String> bitFieldNames) {
    // Returns 0 when none of the names resolves.
    long bitMaskLen = 0;
    int t = bitFieldNames.size();
    int i = 0;
    String fn = bitFieldNames.get(i);
    while (i < t) {
      try {
        // get the width
        bitMaskLen = getConfigFieldSizeFromKeys(cfgKey, fn);
        i = t; // exit loop
      } catch (Exception e) {
        // try next bit field name
        i++;
        if (i < t) {
          fn = bitFieldNames.get(i);
        }
      }
    }
    return bitMaskLen;
  }

  /**
   * Get the configuration field descriptor using the cfg key and list of field
   * names supplied
   *
   * @param cfgKey
   * @param bitFieldNames
   * @return the matching ConfigFieldDesc, or null if none was found
   */
  public ConfigFieldDesc getConfigFielDescFromKeyAndList(String cfgKey, ArrayList<String> bitFieldNames) {
    int t = bitFieldNames.size();
    int i = 0;
    String fn = bitFieldNames.get(i);
    // Stays null when every name fails, so callers must check for null.
    ConfigFieldDesc cfd = null;
    while (i < t) {
      try {
        // get the descriptor
        cfd = getConfigFieldDescFromKeys(cfgKey, fn);
        i = t; // exit loop
      } catch (Exception e) {
        // try next bit field name
        i++;
        if (i < t) {
          fn = bitFieldNames.get(i);
        }
      }
    }
    return cfd;
  }

}
