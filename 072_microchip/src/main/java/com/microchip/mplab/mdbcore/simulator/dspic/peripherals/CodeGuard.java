package com.microchip.mplab.mdbcore.simulator.dspic.peripherals;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.Config.ConfigObserver;
import com.microchip.mplab.mdbcore.simulator.Config.ConfigObserver.ConfigEvent;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.CodeGuardMemory;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.CodeGuardRegion;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.CodeGuardSecurity;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.CodeGuardSegment;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.ConfigFieldDesc;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.ConfigFieldOptionDesc;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.PeriphDesc;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The CodeGuard.java file emulates the functionality of the Code Guard security feature on dsPIC33 devices.
 * <p>
 * The code guard segment data is set via the configuration data values. The segmentation addresses in the
 * regions' objects provided by the data store are overlaid with actual configuration data to determine
 * the region boundaries for the currently selected configuration settings for that device.
 * </p>
 * <p>
 * The regions can be changed dynamically by changing the configuration bit values while the simulator is
 * running and these bits translate into security requirements. This class implements the security access
 * requirements for the target memory.
 * </p>
 * 
 * @see CodeGuardSecurity
 * @see CodeGuardRegion
 * @see CodeGuardSegment
 */
public class CodeGuard extends PeripheralDefault {
  // configuration data keys to retrieve these registers
  protected static final String KEY_BSS = "BSS";
  protected static final String KEY_EBS = "EBS";
  protected static final String KEY_ESS = "ESS";
  protected static final String KEY_GSS = "GSS";
  protected static final String KEY_RBS = "RBS";
  protected static final String KEY_RSS = "RSS";
  protected static final String KEY_SSS = "SSS";
  protected static final String KEY_BWRP = "BWRP";
  protected static final String KEY_GWRP = "GWRP";
  protected static final String KEY_SWRP = "SWRP";
  
  // data store code guard regions
  protected Map<CodeGuardMemory, ? extends Map<CodeGuardSegment, ? extends List<CodeGuardRegion>>> codeGuardRegions = null;
  
  // mapping code guard region to configuration value
  // (Value($configRegister) -> ([ LongValue (configField Value) -> CodeGuardRegion ])
  protected Map<Config, Map<Long, CodeGuardRegion>> configValueMap = new HashMap<Config, Map<Long, CodeGuardRegion>>();

  // map to hold current all of the current region segmentation boundaries (Value(MEMORY) -> Map(Value(SEGMENT) -> Region)
  protected Map<CodeGuardMemory, Map<CodeGuardSegment, Region>> currentRegions = new EnumMap<CodeGuardMemory, Map<CodeGuardSegment, Region>>(CodeGuardMemory.class);
  
  // config fields for code guard
  protected Config configBSS = null;   // Boot Segment Size
  protected Config configBWRP = null;  // Boot Segment Write Protect
  protected Config configEBS = null;   // EEPROM Boot Segment Size
  protected Config configESS = null;   // EEPROM Secure Segment Size
  protected Config configFBS = null;   // config field observed for FBS register changes
  protected Config configFGS = null;   // config field observed for FGS register changes
  protected Config configFSS = null;   // config field observed for FSS register changes
  protected Config configGSS = null;   // General Segment Size
  protected Config configGWRP = null;  // General Segment Write Protect
  protected Config configRBS = null;   // Data RAM Boot Segment Size
  protected Config configRSS = null;   // Data RAM Secure Segment Size
  protected Config configSSS = null;   // Secure Segment Size
  protected Config configSWRP = null;  // Secure Segment Write Protect
  
  // previously latched config register values to measure change
  // if the value of these values change, the current region segments are updated
  protected Long prevBSS = Long.MAX_VALUE;  // Program memory Boot Segment Size
  protected Long prevRBS = Long.MAX_VALUE;  // Data RAM Boot Segment Size
  protected Long prevEBS = Long.MAX_VALUE;  // EEPROM Boot Segment Size
  protected Long prevSSS = Long.MAX_VALUE;  // Program memory Secure Segment Size
  protected Long prevRSS = Long.MAX_VALUE;  // Data RAM Secure Segment Size
  protected Long prevESS = Long.MAX_VALUE;  // EEPROM Secure Segment Size
  protected Long prevGSS = Long.MAX_VALUE;  // Program memory General Segment Size
  
  protected boolean supported = false;  // did this device contain the data describing a CodeGuard peripheral
  protected boolean updating = false;   // guard against conflicting updates due to multiple changes in config bits
  
  // access privileges
  protected static class Privilege {
    protected boolean read = false;
    protected boolean write = false;
    protected boolean pfc = false;
    protected boolean rpfc = false;
    
    public Privilege() {}
    public Privilege(boolean read, boolean write, boolean pfc, boolean rpfc) {
      this.read = read;
      this.write = write;
      this.pfc = pfc;
      this.rpfc = rpfc;
    }

    public boolean getRead() { return read; }
    public boolean getWrite() { return write; }
    public boolean getPFC() { return pfc; }
    public boolean getRPFC() { return rpfc; }

    public void setRead(boolean read) { this.read = read; }
    public void setWrite(boolean write) { this.write = write; }
    public void setPFC(boolean pfc) { this.pfc = pfc; }
    public void setRPFC(boolean rpfc) { this.rpfc = rpfc; }
  };
  
  /**
   * The Region static class is a data class that holds the data for a code guard region.
   */
  protected static class Region {
    protected long endAddress = 0;
    protected CodeGuardSecurity security = CodeGuardSecurity.None;
    
    public long getEndAddress() { return endAddress; }
    public CodeGuardSecurity getSecurity() { return security; }
    
    public void setEndAddress(long newAddress) { endAddress = newAddress; }
    public void setSecurity(CodeGuardSecurity newSecurity) { security = newSecurity; }
  };
  
  /**
   * The ObserverFBS class provides an update() function when a config bit is
   * changed that affects register FBS for the dsPIC33 device code guard peripheral.
   */
  protected class ObserverFBS implements ConfigObserver {
    @Override
    public void update(ConfigEvent changeEvent) {
      // Shared flag across all three observers: a change raised while an update runs is dropped
      // rather than nested.
      if (!updating) {
        updating = true;
        updateFBS();
        updating = false;
      }
    }
  }
  
  /**
   * The ObserverFSS class provides an update() function when a config bit is
   * changed that affects register FSS for the dsPIC33 device code guard peripheral.
   */
  protected class ObserverFSS implements ConfigObserver {
    @Override
    public void update(ConfigEvent changeEvent) {
      if (!updating) {
        updating = true;
        updateFSS();
        updating = false;
      }
    }
  }
  
  /**
   * The ObserverFGS class provides an update() function when a config bit is
   * changed that affects register FGS for the dsPIC33 device code guard peripheral.
   */
  protected class ObserverFGS implements ConfigObserver {
    @Override
    public void update(ConfigEvent changeEvent) {
      if (!updating) {
        updating = true;
        updateFGS();
        updating = false;
      }
    }
  }
  

  /**
   * Construction of the CodeGuard peripheral requres a call 
   * to the parent class PeripheralDefault constructor.
   * 
   * @param peripheralName - the name of the peripheral.
   */
  public CodeGuard(String peripheralName) {
    super(peripheralName);
  }
  
  /**
   * The init() function initializes the peripheral object for monitoring
   * of the data store associated with this peripheral and observing the peripheral config bits.
   * @param ds - the master data store.
   * @param pd - the peripheral descriptor.
   */
  @Override
  public void init(SimulatorDataStore ds, PeriphDesc pd) {
    super.init(ds, pd);
    
    // retrieve code guard regions from data store
    codeGuardRegions = dataStore.getCodeGuardRegions();
    
    configBSS = getConfig(KEY_BSS);
    configBWRP = getConfig(KEY_BWRP);
    configEBS = getConfig(KEY_EBS);
    configESS = getConfig(KEY_ESS);
    configGSS = getConfig(KEY_GSS);
    configGWRP = getConfig(KEY_GWRP);
    configRBS = getConfig(KEY_RBS);
    configRSS = getConfig(KEY_RSS);
    configSSS = getConfig(KEY_SSS);
    configSWRP = getConfig(KEY_SWRP);
    
    // add the regions for the config bits - if config bits exist
    if (configBSS != null) {
      addRegions(configBSS, CodeGuardMemory.Program, CodeGuardSegment.Boot);
      // When several size fields exist, the last non-null one checked becomes the single field
      // observed for that register.
      configFBS = configBSS;
    }
    if (configEBS != null) {
      addRegions(configEBS, CodeGuardMemory.EEPROM, CodeGuardSegment.Boot);
      configFBS = configEBS;
    }
    if (configESS != null) {
      addRegions(configESS, CodeGuardMemory.EEPROM, CodeGuardSegment.Secure);
      configFSS = configESS;
    }
    if (configGSS != null) {
      addRegions(configGSS, CodeGuardMemory.Program, CodeGuardSegment.General);
      configFGS = configGSS;
    }
    if (configRBS != null) {
      addRegions(configRBS, CodeGuardMemory.Data, CodeGuardSegment.Boot);
      configFBS = configRBS;
    }
    if (configRSS != null) {
      addRegions(configRSS, CodeGuardMemory.Data, CodeGuardSegment.Secure);
      configFSS = configRSS;
    }
    if (configSSS != null) {
      addRegions(configSSS, CodeGuardMemory.Program, CodeGuardSegment.Secure);
      configFSS = configSSS;
    }
    
    // add the appropriate observers for each of the totaling register FBS, FSS, FGS - if they exist
    if (configFBS != null) configFBS.addObserver(new ObserverFBS());
    if (configFSS != null) configFSS.addObserver(new ObserverFSS());
    if (configFGS != null) configFGS.addObserver(new ObserverFGS());

    // Runs once at init so the current regions reflect the config values before any change event
    // arrives.
    updateFBS();
    updateFSS();
    updateFGS();
  }
  
  /**
   * Selects the config bit to latch for the register if none is set yet; the choice is only made
   * on the local parameter.
   * @param configReg - the currently latched config register, if any
   * @param configBit - the configuration bit to potentially latch as the one that is observed for updating the register
   */
  protected void latchConfigRegister(Config configReg, Config configBit) {
    if (configReg == null) {
      configReg = configBit;
    }
  }
  
  /**
   * Add the code guard regions that match this config bit - options without a code guard ID
   * are ignored.
   * @param configBit - the configuration bit to add the region
   * @param memory - the memory that this region applies to
   * @param segment - the segment that this region applies to
   */
  protected void addRegions(Config configBit, CodeGuardMemory memory, CodeGuardSegment segment) {
    String codeGuardID = null;
    supported = true;
    // A memory or segment missing from the data store map makes the second get fail with a null
    // pointer.
    List<CodeGuardRegion> regions = codeGuardRegions.get(memory).get(segment);
    HashMap<Long, CodeGuardRegion> valueMap = new HashMap<Long, CodeGuardRegion>();
    configValueMap.put(configBit, valueMap);
    ConfigFieldDesc configFieldDesc = configBit.getConfigFieldDesc();
    for (int optionIndex = 0; optionIndex < configFieldDesc.getNumOptions(); optionIndex++) {
      ConfigFieldOptionDesc configFieldOptionDesc = configFieldDesc.getOption(optionIndex);
      for (CodeGuardRegion region : regions) {
        // Options whose code guard ID is null or matches no region add no entry, so that config
        // value never changes the region.
        codeGuardID = configFieldOptionDesc.getCodeGuardID();  // some configFieldOption names do not contain codeguard
        if ((codeGuardID != null) && 
            (codeGuardID.equalsIgnoreCase(region.getOptionID()))) {
          valueMap.put(configFieldOptionDesc.getValue(), region);
          // The first region whose option ID matches wins; later regions with the same ID are not
          // considered for this option.
          break;
        }
      }
    }
    
    // Region objects are created once and reused, so observers update the same instance that
    // getSecurity and getSegment read.
    if (!currentRegions.containsKey(memory)) {
      currentRegions.put(memory, new EnumMap<CodeGuardSegment, Region>(CodeGuardSegment.class));
    }
    if (!currentRegions.get(memory).containsKey(segment)) {
      currentRegions.get(memory).put(segment, new Region());
    }
  }
  
  /**
   * Update the FBS register, which itself updates if the region has changed.
   * (Similarly the secure segment and general segments are updated in turn.)
   */
  protected void updateFBS() {
    if (configBSS != null) {
      updateRegion(configBSS, prevBSS, CodeGuardMemory.Program, CodeGuardSegment.Boot);
    }
    if (configRBS != null) {
      updateRegion(configRBS, prevRBS, CodeGuardMemory.Data, CodeGuardSegment.Boot);
    }
    if (configEBS != null) {
      updateRegion(configEBS, prevEBS, CodeGuardMemory.EEPROM, CodeGuardSegment.Boot);
    }
  }
  
  /**
   * Update the FSS register that determines the current region.
   */
  protected void updateFSS() {
    if (configSSS != null) {
      updateRegion(configSSS, prevSSS, CodeGuardMemory.Program, CodeGuardSegment.Secure);
    }
    if (configRSS != null) {
      updateRegion(configRSS, prevRSS, CodeGuardMemory.Data, CodeGuardSegment.Secure);
    }
    if (configESS != null) {
      updateRegion(configESS, prevESS, CodeGuardMemory.EEPROM, CodeGuardSegment.Secure);
    }
  }
  
  /**
   * Update (all of) the FGS register that determines the current region.
   */
  protected void updateFGS() {
    if (configGSS != null) {
      updateRegion(configGSS, prevGSS, CodeGuardMemory.Program, CodeGuardSegment.General);
    }
  }
  
  /**
   * Update the region of the given memory segment from the current config field value.
   */
  protected void updateRegion(Config configField, Long previousValue, CodeGuardMemory memory, CodeGuardSegment segment) {
    long currentValue = 0;
    CodeGuardRegion cgRegion = null;
    Region region = null;
    Map<Long, CodeGuardRegion> regionMap = null;
    currentValue = configField.get(); 
    // The comparison unboxes the stored Long, so the MAX_VALUE start differs from any real config
    // value and the first call maps the region.
    if (previousValue != currentValue) {
      previousValue = currentValue;
      regionMap = configValueMap.get(configField);
      if (regionMap != null) {
        // An option value with no matching code guard ID has no map entry, so the region keeps its
        // previous end address and security.
        cgRegion = regionMap.get(currentValue);
        if (cgRegion != null) {
          // The region exists because addRegions created it for every memory and segment pair it
          // registered.
          region = currentRegions.get(memory).get(segment);
          if (region != null) {
            region.setEndAddress(cgRegion.getEndAddress());
            region.setSecurity(cgRegion.getCodeGuardSecurity());
          }
        }
      }
    }
  }
  
  /**
   * Determine if the target device supports code guard.
   * @return true if code guard is supported, otherwise false.
   */
  public boolean supported() {
    return supported;
  }
  
  /**
   * Get the security level of a region for a specific address.
   * @param memory - the type of memory to access
   * @param address - the target address
   * @return the security zone of the provided address.
   */
  public CodeGuardSecurity getSecurity(CodeGuardMemory memory, Long address) {
    CodeGuardSecurity security = CodeGuardSecurity.None;
    Map<CodeGuardSegment, Region> regionMap = currentRegions.get(memory);
    if (regionMap != null) {
      Region region = null;
      switch (memory) {
        // Segments are checked General, Secure, Boot; since each later match overwrites, the most
        // specific (lowest) segment containing the address decides. For example, with Boot ending
        // at 0x400 and Secure at 0x1000, address 0x200 gets the Boot security.
        case Program:  // program memory has three segments
          region = regionMap.get(CodeGuardSegment.General);
          if ((region != null) && (address < region.getEndAddress())) {
            security = region.getSecurity();
          }
          region = regionMap.get(CodeGuardSegment.Secure);
          if ((region != null) && (address < region.getEndAddress())) {
            security = region.getSecurity();
          }
          region = regionMap.get(CodeGuardSegment.Boot);
          if ((region != null) && (address < region.getEndAddress())) {
            security = region.getSecurity();
          }
          break;
        // Here the test is address >= end, so a segment covers everything from its end address
        // upward and the last match again overwrites.
        case Data:   // data and eeprom segments lie at and above the region end address
        case EEPROM:
          region = regionMap.get(CodeGuardSegment.General);
          if ((region != null) && (address >= region.getEndAddress())) {
            security = region.getSecurity();
          }
          region = regionMap.get(CodeGuardSegment.Secure);
          if ((region != null) && (address >= region.getEndAddress())) {
            security = region.getSecurity();
          }
          region = regionMap.get(CodeGuardSegment.Boot);
          if ((region != null) && (address >= region.getEndAddress())) {
            security = region.getSecurity();
          }
          break;
      }
    }
    return security;
  }
  
  /**
   * Get the code guard segment of the specified memory and address pair.
   * @param memory - the target memory
   * @param address - the target address
   * @return the code guard segment of the current memory type and given address.
   */
  public CodeGuardSegment getSegment(CodeGuardMemory memory, Long address) {
    // An address outside every Secure and Boot bound, or a memory with no regions, falls back to
    // General.
    CodeGuardSegment segment = CodeGuardSegment.General;
    Map<CodeGuardSegment, Region> regionMap = currentRegions.get(memory);
    if (regionMap != null) {
      Region region = null;
      switch (memory) {
        case Program:  // program memory has three segments
          region = regionMap.get(CodeGuardSegment.Secure);
          if ((region != null) && (address < region.getEndAddress())) {
            segment = CodeGuardSegment.Secure;
          }
          region = regionMap.get(CodeGuardSegment.Boot);
          if ((region != null) && (address < region.getEndAddress())) {
            segment = CodeGuardSegment.Boot;
          }
          break;
        case Data:   // data and eeprom segments lie at and above the region end address
        case EEPROM:
          region = regionMap.get(CodeGuardSegment.Secure);
          if ((region != null) && (address >= region.getEndAddress())) {
            segment = CodeGuardSegment.Secure;
          }
          region = regionMap.get(CodeGuardSegment.Boot);
          if ((region != null) && (address >= region.getEndAddress())) {
            segment = CodeGuardSegment.Boot;
          }
          break;
      }
    }
    return segment;
  }
  
  /**
   * Determine if the current address (operation address) can access the destination address (of the accessed memory).
   * The operation OK may be a read, write or program flash sequence, and uses the respective memory tested accordingly.
   * <p>
   * Code guard security rules protect the object memory types that are valid for this target -
   * attempts to break the code guard rules result in cleared destination memory and the emulated
   * processor generates a trap exception on attempted breaking of these security rules.
   * This function does not implement the actual trap generation - it is a helper function only.
   * </p>
   * <strong>Security rule 1: The lower security level (higher numbered) cannot read a higher secure level.</strong>
   * <code>
   *   &nbsp;Security rules for current access (middle column) to designated target memory zone (left column)<br>
   *   &nbsp;&nbsp;Current == Lower segment(1), or equal security(H,L,N) -> allowed memory access<br>
   *   &nbsp;&nbsp;Current == Higher segment(?), any lower security(L,N) -> allowed memory access<br>.
   * </code>
   * <strong>Security rule 2: RAM does not follow code guard rules, but is protected per zone boundaries.</strong>
   * <code>
   *   &nbsp;Security rules for RAM memory access (like rule#1, but without numerical restriction)<br>
   *   &nbsp;&nbsp;Current and target segment==equal (any security combo) -> allowed memory access<br>
   *   &nbsp;&nbsp;Current and target segment==different -> no access.<br>
   * </code>
   * @param currentAddress - the address of the current executing operation
   * @param targetAddress - the target memory address to read
   * @param targetMemory - the target memory to read from
   * @return boolean equal to true if read operation is allowed, false if not allowed
   */
  public boolean readOK(Long currentAddress, Long targetAddress, CodeGuardMemory targetMemory) {
    boolean ok = false;
    int currentSegment = getSegment(CodeGuardMemory.Program, currentAddress).ordinal();
    int currentSecurity = getSecurity(CodeGuardMemory.Program, currentAddress).ordinal();
    int targetSegment = getSegment(targetMemory, targetAddress).ordinal();
    int targetSecurity = getSecurity(targetMemory, targetAddress).ordinal();
    
    // Data memory checks only segment equality; security levels are ignored.
    if (targetMemory == CodeGuardMemory.Data) {
      ok = (currentSegment == targetSegment);
    }
    else if ((currentSegment == targetSegment) && (currentSecurity == targetSecurity)) {
      ok = true;
    }
    else if ((currentSegment < targetSegment) || (targetSecurity == CodeGuardSecurity.High.ordinal())) {
      /* access denied */
    }
    else {
      ok = true;
    }
    
    return ok;
  }
  
  /**
   * Determine if the current address (operation address) can write the destination address (of the accessed memory).
   * The readOK rules apply first; in addition, write protected program and eeprom segments cannot be written.
   * @param currentAddress - the address of the current executing operation
   * @param targetAddress - the target memory address to write
   * @param targetMemory - the target memory to write to
   * @return boolean equal to true if write operation is allowed, false if not allowed
   */
  public boolean writeOK(Long currentAddress, Long targetAddress, CodeGuardMemory targetMemory) {
    boolean ok = readOK(currentAddress, targetAddress, targetMemory);
    // Data memory has no write-protect config bits, so only program and EEPROM take the extra
    // check.
    if (targetMemory != CodeGuardMemory.Data) {
      if (isWriteProtected(targetMemory, targetAddress)) {
        ok = false;
      }
    }
    return ok;
  }
  
  /**
   * Determine if the current execution address may program flash memory that resides
   * in the target address.
   */
  public boolean pfcOK(Long currentAddress, Long targetAddress) {
    boolean ok = true;
    CodeGuardSegment currentSegment = getSegment(CodeGuardMemory.Program, currentAddress);
    CodeGuardSegment targetSegment = getSegment(CodeGuardMemory.Program, targetAddress);
    // Only a target in a lower-ordinal segment than the executing code is restricted.
    if (targetSegment.ordinal() < currentSegment.ordinal()) {
      CodeGuardSecurity targetSecurity = getSecurity(CodeGuardMemory.Program, targetAddress);
      if (targetSecurity == CodeGuardSecurity.High) {
        // determine the segment start address
        if (targetAddress > (getProgramStartAddress(targetSegment) + 62)) {
          ok = false;  // cannot program flash beyond high security segment beginning text
        }
      }
    }
    return ok;
  }
  
  /**
   * Get the appropriate program start address for the targetred segment.
   * @param segment - the program memory segment to get the starting address for.
   * @return the starting program memory address of the targeted program memory.
   */
  protected long getProgramStartAddress(CodeGuardSegment segment) {
    // Requires the program Boot region to exist in currentRegions; a missing Secure region counts as an end address of 0.
    long bootEndAddress = currentRegions.get(CodeGuardMemory.Program).get(CodeGuardSegment.Boot).getEndAddress();
    Region secureRegion = currentRegions.get(CodeGuardMemory.Program).get(CodeGuardSegment.Secure);
    long secureEndAddress = (secureRegion != null) ? secureRegion.getEndAddress() : 0L;
    long startAddress = 0L;
    switch (segment) {
      case Boot:
        startAddress = 0L;
        break;
      case Secure:
        // An end address of 0 means no Boot segment is set, so Secure starts at 0.
        if (bootEndAddress != 0L) {
          startAddress = bootEndAddress;
        }
        break;
      case General:
        // General starts after Secure if it has a size, otherwise after Boot, otherwise at 0.
        if (secureEndAddress != 0L) {
          startAddress = secureEndAddress;
        }
        else if (bootEndAddress != 0L) {
          startAddress = bootEndAddress;
        }
        break;
    }
    return startAddress;
  }
  
  /**
   * Determine if the target memory segment is write protected.
   * @param memory - CodeGuardMemory enumeration value targeted (e.g., program, data, eeprom)
   * @param address - the target address to determine if write protected
   * @return true if the targeted memory is write protected, else false.
   */
  public boolean isWriteProtected(CodeGuardMemory memory, Long address) {
    boolean isProtected = false;  // default false
    switch (getSegment(memory, address)) {
      case Boot:
        if (configBWRP != null) {
          // A write-protect field value of 0 means protected; any nonzero value or an absent field
          // means writable.
          if (configBWRP.get() == 0) {
            isProtected = true;
          }
        }
        break;
      case Secure:
        if (configSWRP != null) {
          if (configSWRP.get() == 0) {
            isProtected = true;
          }
        }
        break;
      case General:
        if (configGWRP != null) {
          if (configGWRP.get() == 0) {
            isProtected = true;
          }
        }
        break;
    }
    return isProtected;
  }
  
}
