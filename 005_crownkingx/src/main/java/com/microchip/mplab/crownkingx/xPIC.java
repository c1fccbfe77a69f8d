/*
 * Wraps a parsed device description and adds family classification, address translation and
 * property-based feature flags. Every constructor passes the source to the base class and then
 * runs initFamily. initFamily takes the family from the DeviceSupport device list and refines the
 * sub-family from the device name and the arch attribute; a guard flag makes this work happen only
 * once. Partitions are created as xMemoryPartition through the overridden factory methods, so
 * getMainPartition and the deprecated region and range methods can cast and delegate to it.
 */
package com.microchip.mplab.crownkingx;

import com.microchip.crownking.Anomaly;
import com.microchip.crownking.FDOM;
import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.MemTraits;
import com.microchip.crownking.edc.MemorySpace;
import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.edc.Region;
import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.DeviceSupportException;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.crownking.mplabinfo.FamilyDefinitions.Family;
import com.microchip.crownking.mplabinfo.FamilyDefinitions.SubFamily;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class xPIC extends PIC {

  @Deprecated
  public xPIC(String strDevice) 
    throws Anomaly, SAXException, IOException, ParserConfigurationException 
  {
    super(strDevice);
    initFamily();
  }

  xPIC(String strDevice, String packName, String packVendor, String packVersion) 
    throws Anomaly, SAXException, IOException, ParserConfigurationException
  {
    super(strDevice, packName, packVendor, packVersion);
    initFamily();
  }

  xPIC(String strDevice, File pathToPIC) 
    throws Anomaly, SAXException, IOException, ParserConfigurationException
  {
    super(strDevice, pathToPIC);
    initFamily();
  }

  @Deprecated
  public xPIC(Document doc) 
    throws Anomaly, SAXException, IOException, ParserConfigurationException
  {
    super(doc);
    initFamily();
  }
  
  public xPIC(Document doc, String packName, String packVendor, String packVersion)  
    throws Anomaly, SAXException, IOException, ParserConfigurationException
  {
    super(doc, packName, packVendor, packVersion);
    initFamily();
  }
  
  @Deprecated
  public xPIC(Node node) 
    throws Anomaly, SAXException, IOException, ParserConfigurationException 
  {
    super(node);
    initFamily();
  }
  
  /**
   * An address is translated only when a projection table exists, the name lacks PIC32MX, the
   * address lies inside an SFR region and the table has a mapping for it. If any of these steps
   * fails, the address is returned unchanged.
   */
  public long toFirmwareConsumableAddr(long physicalAddr) {
    if (getProjectionTable() == null) {
      return physicalAddr;
    }
    // PIC32MX addresses are used as they are
     if ( getName().contains("PIC32MX") ) {
       return physicalAddr;
     }
     // only SFR addresses are translated
     boolean isSFRAddr = false;
     // Each SFR region node is wrapped and tested for containment, and the first hit ends the
     // scan.
     for(Node region_node: getSFRRegions()) {
       Region region = new Region(region_node);
       if (region.contains(physicalAddr)){
         isSFRAddr = true;
         break;
       }
     }
     if (!isSFRAddr) {
       return physicalAddr;
     }
    Long virtualAddr = getProjectionTable().physicalToVirtual(physicalAddr);
    if ( virtualAddr == null) {
      return physicalAddr;
    }
    return virtualAddr;

  }
  
  @Override
  public xMemTraits getMemTraits() {
    // The cast relies on initMemTraits having stored an xMemTraits.
    return (xMemTraits)memtraits;
  }
  
  /**
   * Only the ARM32BIT family qualifies. A null architecture reads as empty, and upper-casing makes
   * the prefix test case-insensitive.
   */
  public boolean isARMCortexMPU() {
    if (Family.ARM32BIT.equals(family)) {
      String architecture = Optional.ofNullable(getArchitecture()).orElse("").toUpperCase();
      return architecture.startsWith("CORTEX-A") || architecture.startsWith("ARM9");
    }
    return false;
  }
  
  public boolean isGenericCoreDevice() {
    // Architecture and device name are compared ignoring case. If both are null, both become empty
    // and the result is true.
    String architecture = Optional.ofNullable(getArchitecture()).orElse("").toUpperCase();
    String device = Optional.ofNullable(getName()).orElse("").toUpperCase();
    return architecture.equals(device);
  }

  public Family getFamily(){
    return family;
  }

  /**
   * Numeric code of the device family: 0x00 16-bit, 0x20 PIC32, 0x80 baseline, 0xA0 mid-range,
   * 0xB0 PIC18, 0x02 HCS, 0x07 serial EEPROM; -1 for any other family.
   */
  public int getFamilyCode() {
    // A null family, left when DeviceSupport did not know the device, gives -1. UNKNOWN and any
    // family not listed below, such as DSPIC33A, also give -1.
    if (family == null) {
      return -1;
    }
    switch (family) {
      case PIC24:
      case DSPIC30:
      case DSPIC33:
        return 0x00;
      case PIC32:
        return 0x20;
      case Baseline:
        return 0x80;
      case Midrange:
        return 0xA0;
      case PIC18:
        return 0xB0;
      case HCS:
        return 0x02;
      case SEE:
        return 0x07;
      default:
        return -1;
    }
  }

  public SubFamily getSubFamily(){
    return subFamily;
  }

  public boolean has18ExtendedMode() {
    return has18ExtendedInstructionSet;
  }
  
  public boolean hasExecutableGPRRegions(){
    // This method and hasNonExecutableGPRRegions are not complements. With no GPR regions both are
    // false, and with mixed regions both are true.
    return getMainPartition().getGPRRegions().stream().anyMatch(pred -> new xRegion(pred).isDataInstRegion());
  }


  public boolean hasNonExecutableGPRRegions() {
    return getMainPartition().getGPRRegions().stream().anyMatch(pred -> !new xRegion(pred).isDataInstRegion());
  }

  public boolean supportsSecureJTag() {
    return getBooleanPropertyValue("supports.secure.jtag");
  }

  public boolean ignoreEmptyWormholeSectors() {
    return getBooleanPropertyValue("ignore.empty.wormhole.sectors");
  }

  /**
   * A key that is present with any value other than true (ignoring case) also gives false, as
   * Boolean.parseBoolean defines.
   */
  private boolean getBooleanPropertyValue(String propertyKey) {
    Properties properties = getProperties();
    if (properties.containsKey(propertyKey)) {
      return Boolean.parseBoolean(properties.getProperty(propertyKey));
    }
    return false;
  }

  /**
   * Range of the program subspace of a partition on dual partition devices.
   *
   * @param id partition id
   * @return Pair starting begin/end address or {0,0} if not valid
   */
  public Pair<Long, Long> getProgramSubSpaceRangeByID(String id) {
    // The pair is filled in place only when the partition with this ID has a program subspace;
    // otherwise the zero pair is returned.
    Pair<Long, Long> range = new Pair<>(0L, 0L);

    if (hasDualPartitionFeature()) {
      try {
        // An unknown ID makes the map lookup return null, so the getMemorySpaces call throws. The
        // catch then prints a message and leaves the pair at {0,0}.
        List<MemorySpace> memSpaces = ((xMemoryPartition) getIDOntoPartition().get(id)).getMemorySpaces();
        Optional<MemorySpace> subSpace = memSpaces.stream()
                .filter(space -> space.getType().compareToIgnoreCase("programsubspace") == 0)
                .findFirst();
        if (subSpace.isPresent()) {
          range.first  = subSpace.get().getBeginAddr();
          range.second = subSpace.get().getEndAddr();
        }
      } catch (NullPointerException ex) {
        System.err.println(String.format("%s device file is missing progam memory space information for second partition!", getName()));
      }
    }

    return range;
  }

  public long getProcID() {
    // Returns zero when initFamily stopped before decoding procid, for example when the family is
    // unknown.
    return procid == null ? 0 : procid;
  }

  /**
   * True for the main core of a multi-core device, i.e. one that lists secondary cores.
   */
  public boolean hasSlaveCores() {
    return !getSlaveCoreNames().isEmpty();
  }

  @Override
  public xMemoryPartition getMainPartition() {
    return (xMemoryPartition) mainPartition;
  }
  
  /**
   * @see xMemoryPartition#getInstRegions() 
   */
  @Deprecated
  public List<Node> getInstRegions() {
    return getMainPartition().getInstRegions();
  }

  /**
   * @see xMemoryPartition#getInstRange() 
   */
  @Deprecated
  public Pair<Long, Long> getInstRange() {
    return getMainPartition().getInstRange();
  }

  /**
   * @see xMemoryPartition#getFileRegions() 
   */
  @Deprecated
  public List<Node> getFileRegions() {
    return getMainPartition().getFileRegions();
  }

  /**
   * @see xMemoryPartition#getFileRange() 
   */
  @Deprecated
  public Pair<Long, Long> getFileRange() {
    return getMainPartition().getFileRange();
  }

  /**
   * This flag guards initFamily so it runs only once per instance, even though every constructor
   * calls it.
   */
  private boolean bFamilyIsReady = false;
  private Family family = null;
  private SubFamily subFamily = null;
  private boolean has18ExtendedInstructionSet = false;
  /**
   * Boxed so it stays null until initFamily reaches decode_procid.
   */
  private Long procid;

  /**
   * Reads the element at /PIC/ArchDef/MemTraits/ in the owning document. When it is absent, only
   * an error is printed and memtraits is not assigned here.
   */
  protected void initMemTraits() {
    Node node_MemTraits = walk(node.getOwnerDocument(), "/PIC/ArchDef/MemTraits/");
    if (node_MemTraits != null) {
      memtraits = new xMemTraits(node_MemTraits);
    } else {
      System.err.println("Can't find <edc:MemTraits> element!");
    }
  }
  
  @Override
  protected xMemoryPartition createMemoryPartition(List<Node> space_nodes, MemTraits memoryTraits) {
    return new xMemoryPartition(space_nodes, memoryTraits);
  }

  @Override
  protected xMemoryPartition createMemoryPartition(Node subspace_node, MemTraits memoryTraits) {
    return new xMemoryPartition(subspace_node, memoryTraits);
  }

  protected static long decode_procid(Node PIC_node) {
    // A missing procid attribute gives 0. A present one is converted to a long through
    // FDOM.STRING2LONG.
    if (! FDOM.has(PIC_node, "procid")) {
      return 0;
    } else {
      return (long)(FDOM.get2(PIC_node, "procid", FDOM.STRING2LONG));
    }
  }
  
  protected void initFamily() {
    if (bFamilyIsReady) {
      return;
    }
    // The flag is set before any work, so an early return below still counts as done and the work
    // is never retried.
    bFamilyIsReady = true;

    assert(null != node);
    
    // These defaults remain if DeviceSupport cannot be obtained. After that, an unknown device
    // name sets family to null while subFamily stays UNKNOWN.
    family = Family.UNKNOWN;
    subFamily = SubFamily.UNKNOWN;

    DeviceSupport devSupport;
    try {
      devSupport = DeviceSupport.getInstance();
    } catch (DeviceSupportException ex) {
      System.err.printf("xPIC:initFamily, could not get DeviceSupport singleton. Reason %s\n",ex.getMessage());
      return;
    }

    assert(null != devSupport);

    String name = getName();

    // A device name not known to DeviceSupport yields a null family.
    family = Optional.ofNullable(devSupport.getDeviceFromDeviceName(name)).map(d -> d.getFamily()).orElse(null);

    if(family == null) {
      System.err.println("xPIC:initFamily, unknown family for device " + name);
      return;
    }

    if (null == node) {
      System.err.println("xPIC:initFamily, document is null");
      return;
    }
    String arch = getElse("arch", "");
    // procid is decoded before the arch check, so it is set even when arch is empty and
    // classification stops there.
    procid = decode_procid(node);

    if (arch.length() == 0) {
          System.err.println("xPIC:initFamily, arch attribute not found");
          return;
    }

    // Families without a case here, and families whose arch check fails, keep subFamily at
    // UNKNOWN.
    switch(family) {

      case Baseline:
        // Any name containing an upper-case T counts as enhanced, as do the two devices named
        // below.
        if (name.contains("T")) {
          subFamily = SubFamily.BaselineEnh;
        }
        else if (name.equalsIgnoreCase("PIC16F527")) {
          subFamily = SubFamily.BaselineEnh;
        }
        else if (name.equalsIgnoreCase("PIC16F570")) {
          subFamily = SubFamily.BaselineEnh;
        }
        else {
          subFamily = SubFamily.Baseline;
        }
        break;
      case Midrange:
        if (arch.equalsIgnoreCase("16Exxx")) {
          subFamily = SubFamily.MidrangeEnh;

        }
        else {
          subFamily = SubFamily.Midrange;
        }
        break;
      case PIC18:
        if (arch.equalsIgnoreCase("18xxxx")) {
          has18ExtendedInstructionSet = this.isEgg();
          // A J at index 8 or 9 of the name selects PIC18J before the K test runs, so a name with
          // both letters becomes PIC18J. The isEgg flag is stored for every 18xxxx device but
          // decides the sub-family only when neither letter matches.
          if ((name.length() > 8 && name.charAt(8) == 'J') || (name.length() > 9 && name.charAt(9) == 'J')) {
            subFamily = SubFamily.PIC18J;
          } 
          else if(name.contains("K")) {
            subFamily = SubFamily.PIC18K;
          }
          else {
            if (has18ExtendedInstructionSet) {
              subFamily = SubFamily.PIC18EGG;
            } else {
              subFamily = SubFamily.PIC18;
            }
          }
        }
        break;
      case DSPIC30:
        if (arch.equalsIgnoreCase("30xxxx")) {
          family = Family.DSPIC30;
          subFamily = SubFamily.DSPIC30;

          // An exact name match, ignoring case, against the SMPS part list upgrades the
          // sub-family.
          for (String part : FamilyDefinitions.listOfSMPSParts) {
            if (part.equalsIgnoreCase(name)) {
              subFamily = SubFamily.DSPIC30SMPS;
              break;
            }
          }
        }
        break;
      case PIC24:
        if (arch.equalsIgnoreCase("24xxxx")) {
          family = Family.PIC24;
          // Names starting with PIC24F are split on whether they contain DA. The rest go to
          // PIC24EP if they contain EP or EV, and otherwise to PIC24H.
          if (name.startsWith("PIC24F")) {
            subFamily = SubFamily.PIC24F;
            if (name.contains("DA")) {
              subFamily = SubFamily.PIC24F_EDS;
            }
          }
          else if(name.contains("EP") || name.contains("EV")) {
            subFamily = SubFamily.PIC24EP;
          }
          else {
            subFamily = SubFamily.PIC24H;
          }
        }
        break;
      case PIC32:
        if (arch.equalsIgnoreCase("32xxxx")) {
          family = Family.PIC32;
          // The prefix tests run before the case-insensitive regex. The regex matches exactly
          // ipswich, or names starting with mec, usb, uspd or use.
          if (name.startsWith("PIC32MZ") || name.startsWith("PIC32MK") || name.startsWith("WFI32")) {
            subFamily = SubFamily.PIC32MZ;
          }
          else if (name.matches("(?i)^(ipswich$|mec.*|usb.*|uspd.*|use.*)")) {
            subFamily = SubFamily.MEC;
          }
          else if (name.startsWith("PIC32MM")){
            subFamily = SubFamily.PIC32MM;
          }
          else if (name.startsWith("PIC32WK")){
            subFamily = SubFamily.PIC32WK;
          }
          else {
            subFamily = SubFamily.PIC32;
          }
        }
        break;
      case DSPIC33:
        subFamily = SubFamily.DSPIC33;
        // Unlike the other 16-bit cases, no arch check applies here; an EP or EV in the name alone
        // selects DSPIC33LIGHT.
        if(name.contains("EP") || name.contains("EV")) {
          subFamily = SubFamily.DSPIC33LIGHT;
        } 
        break;
      case DSPIC33A:
        subFamily = SubFamily.DSPIC33A;
        // The ArchDef child's edc:archgroup attribute, when it equals 32Axxx ignoring case, moves
        // the sub-family to PIC32A. Without that attribute the sub-family stays DSPIC33A.
        Node archDef_node = FDOM.first(node, "ArchDef");
        Element archDef = (Element) archDef_node;
        if (archDef.hasAttribute("edc:archgroup")) {
          String archGroup =  archDef.getAttribute("edc:archgroup");
          if (archGroup.length() != 0 && archGroup.equalsIgnoreCase("32Axxx")) {
            subFamily = SubFamily.PIC32A;
          }
        }
        break;
      case HCS:
          subFamily = SubFamily.HCS;
          break;
      case SEE:
          subFamily = SubFamily.SEE;
          break;
        
    }
  }
  
  public boolean hasFixedSizeDTCM() {
    return getBooleanPropertyValue("fixed.size.dtcm");
  }
  
  public boolean hasFixedSizeITCM() {
    return getBooleanPropertyValue("fixed.size.itcm");
  }
  
  public boolean hasFactoryProgrammedBootROM() {
    return getBooleanPropertyValue("factory.programmed.boot.rom");
  }
  
  public boolean hasMappedProgramMemory(){
    return getBooleanPropertyValue("mconfig.mapped.progmem");
  }
}
