/*
 * Builds the checksum code's picture of one device: memory size, word width, fuse and ID sizes,
 * and the code-protect options with the ones currently set. The constructor caches the InfoRec,
 * HwenvWrite record and config list from the assembly's ChecksumData.
 * FillDeviceDataToDataStructure reads partitions, word traits and DCR ranges, fixes
 * ConfigStartAddr and the dual-partition mode, then runs getConfigSettings and setOptionsStructs
 * in that order. getConfigSettings rebuilds the config list from protect bitfields whose options
 * carry checksum data. setOptionsStructs passes each entry to helpers that compare it with live
 * configuration memory and fill the HwenvWrite arrays. Instance fields persist across entries, so
 * list order matters.
 */
package com.microchip.mplab.mdbcore.checksum.devicedatabase;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Bitfield;
import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.MemoryPartition;
import com.microchip.crownking.edc.Option;
import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.edc.Programming;
import com.microchip.crownking.edc.RegisterMap;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.checksum.common.ChecksumData;
import com.microchip.mplab.mdbcore.checksum.common.CommonAssemblyData;
import com.microchip.mplab.mdbcore.checksum.common.HwenvWrite;
import com.microchip.mplab.mdbcore.checksum.common.XMLHelpers;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.parsers.ParserConfigurationException;

import org.openide.util.Exceptions;

/**
 * Instance fields carry state from one step to the next (fill, config list, option structs), so
 * the public methods of one instance build on each other rather than standing alone.
 */
public class ChecksumDeviceDBImpl implements ChecksumDeviceDB {

    private CommonAssemblyData assemblyData;
    private xPIC picdevicedb;
    /**
     * Hardware environment record owned by checksumdata; every method here writes into it in place
     * rather than building a new one.
     */
    private HwenvWrite part;
    /**
     * Info record that receives the device summary (processor id, family, base addresses, word
     * size, the part record itself).
     */
    private ChecksumData.InfoRec prgrec;
    private FamilyDefinitions.Family family;
    private ChecksumData checksumdata;
    /**
     * Program memory size counted in device words, after the word-size division and any
     * calibration-word adjustment; the range arithmetic in getConfigSettings compares against it.
     */
    private long MemoryWords;
    /**
     * Raw list shared with checksumdata; it holds ChecksumData.ConfigFields entries and is cleared
     * and refilled by getConfigSettings.
     */
    private List configlist;
    /**
     * Base address that fuse mask indices and the stored *Addr offsets are measured from; set from
     * the DCR range, or from a partition's DCR range on partitioned devices.
     */
    private long ConfigStartAddr;
    /**
     * Bytes per device word: word size divided by address increment, or 1 for the listed mask
     * sets. It also sets how many bytes are read per config word.
     */
    private long MemWordSize;

    /**
     * Set once a BSS or panel protect setting matches the live config bits; after that, disabled
     * settings no longer overwrite CodeWPType[0]. Only ever set to true here, so it stays set for
     * the life of the instance.
     */
    private boolean Checked;
    /**
     * Both start at 0, so the first enabled panel setting always seeds CodeWPRange[1] and
     * CodeWPRange[2]; after that only a larger or smaller End replaces them.
     */
    private int firstTime1, firstTime2;
    /**
     * Flips between 0 and 1 on each disabled boot setting; CodeProtectBoot[1] is written only on
     * the 0-to-1 flip, that is on the first, third, fifth such entry.
     */
    private int repeat = 0;
    /**
     * End+1 of the BBSIZ option matching live config; when nonzero it replaces an option's own end
     * for the boot range. It only takes effect if the BBSIZ entry precedes the CPB or BSS entry in
     * configlist.
     */
    private long m_BootBlockSizeRange;
    /**
     * Configuration memory view that the live fuse values are read from when matching options.
     */
    private PhysicalMemory configurationbits;
    /**
     * Incremented once for each protect-related bitfield matched in getConfigSettings, across
     * every call on this instance.
     */
    private int NumberOfSettings;
 
  private MPLABLogger logger = MPLABLogger.getLogger("com.microchip.mplab.mdbcore.checksum"); // NOI18N

    final long Value_1 = 0x10000000;

    final long Value_0 = 0x0;

    protected void GetConfigInfo(PIC pic) throws javax.xml.parsers.ParserConfigurationException {
        //TODO: Build config settings and fuses from crowndb
    }
    
    /**
     * With non-null assembly data, caches the shared checksum structures and clears code_guard,
     * GSS_protected and Aux_protected, so protection flags start off before any option is matched.
     * With null, those fields stay null and only a log line is written.
     */
    public ChecksumDeviceDBImpl(CommonAssemblyData assemblyData) {

        this.assemblyData = assemblyData;
        // Left null here; getConfigSettings uses the null to fetch the device itself when it is
        // called before FillDeviceDataToDataStructure.
        picdevicedb = null;

        if (assemblyData != null) {
           checksumdata = assemblyData.getChecksumData();
           prgrec = checksumdata.getInfoRec();
           part = checksumdata.getHwenvWrite();
           part.code_guard=false;
           part.GSS_protected = 0;
           part.Aux_protected = 0;
           configlist = checksumdata.getConfigList();
           configurationbits = assemblyData.getMemory(ConfigurationBits.class);
        }
        else {
            if (logger != null)
                logger.logp(Level.INFO, this.getClass().getName(), "ChecksumDeviceDBImpl()", "*** Failed Constructor - Assembly object is null! ");
        }
    }

    /**
     * Returns false for missing assembly data or for HCS and ARM32BIT devices. It returns true
     * early for serial EEPROM parts with an empty EEDATA range, skipping the config steps.
     * Otherwise it returns true after filling every field and the config list, because bReturn is
     * never changed and the results of the two config calls are ignored.
     */
    @Override
    public boolean FillDeviceDataToDataStructure() {

        if (assemblyData == null) {
            logger.logp(Level.INFO, this.getClass().getName(), "FillDeviceDataToDataStructure()", "*** Failed - Assembly object is null! ");
            // With assertions enabled (-ea) this throws AssertionError before the return; without
            // them, the method simply returns false.
            assert(false);
            return false;
        }

        boolean bReturn = true;
        Pair<Long, Long> range;

        picdevicedb = assemblyData.getDevice();
        family = picdevicedb.getFamily();
        picdevicedb.getFamilyCode(); // todo: look at using SubFamily to let us remove 208 hard code below

        // Cleared before the family check, so a rejected family still leaves Constant at 0; only
        // the processor ids listed near the end set it to 0xFF0.
        prgrec.Constant = 0;
        
        if((family == FamilyDefinitions.Family.HCS) || (family == FamilyDefinitions.Family.ARM32BIT))
            return false;
      
        range =  picdevicedb.getMainPartition().getAuxCodeRange();
        // AuxMemsize is set from the end of the instruction range, not from the length of the aux
        // range.
        part.AuxMemStartAddr = range.first;
        part.AuxMemsize = picdevicedb.getMainPartition().getInstRange().second;

        range =  picdevicedb.getMainPartition().getCodeRange();
        part.MemAddr = range.first;

        range = picdevicedb.getMainPartition().getBootConfigRange();

        part.BootMemStartAddr = range.first;
        // For a boot range of (0x1000, 0x1800) this gives 0x7FF, one less than the span between
        // the two ends.
        part.BootMemsize = range.second -1 - part.BootMemStartAddr;
        
        long val;
        Pair<Long, Long> pgmRange = picdevicedb.getMainPartition().getInstRange();
        // Length of the instruction range in address units; the word count is derived from it
        // below.
        val = pgmRange.second - pgmRange.first;

        // On partitioned devices the size instead comes from the end value of the "only"
        // partition's code range, not from its length.
        if(!picdevicedb.getIDOntoPartition().isEmpty()){
            MemoryPartition pgmMemory = picdevicedb.getIDOntoPartition().get("only");
            Pair<Long, Long> codeRange = pgmMemory.getCodeRange();
            val = codeRange.second;
            
        }
        long temp = (val);
        // Baseline and Midrange lengths are doubled before the word-size division; an instruction
        // range of 0x800 becomes 0x1000 here.
        if ((family == FamilyDefinitions.Family.Baseline) || (family == FamilyDefinitions.Family.Midrange)) {
            temp = temp * 2;
        }
        
        // ROMless is decided from val, the instruction range length or partition code end, before
        // val is reused for the word traits.
        if (val == 0) {
            part.ROMlessPart = true;
        }
        else {
            part.ROMlessPart = false;
        }
        
        long bytesperword = 0;
        // Serial EEPROM parts take their word size and address increment from the EEDATA traits,
        // and all other parts from the code word traits.
        if (family == FamilyDefinitions.Family.SEE) {
            bytesperword = picdevicedb.getMemTraits().getEEDataWordTraits().getWordSize();
            val = picdevicedb.getMemTraits().getEEDataWordTraits().getAddrInc();
        } else {
            bytesperword = picdevicedb.getMemTraits().getCodeWordTraits().getWordSize();
            val = picdevicedb.getMemTraits().getCodeWordTraits().getAddrInc();
        }
        // A device counts as dual-partition when it maps any partitions; its mode must be known
        // before ConfigStartAddr and the DCR map are chosen below and in getConfigSettings.
        part.dual_partition_device = !picdevicedb.getIDOntoPartition().isEmpty();
        // check if we are in dual partition mode             
        if(part.dual_partition_device){
          updateMultiPartitionModeFromTargetImage();
        }
        // Integer division: word size 4 with increment 4 gives 1, and word size 2 with increment 1
        // gives 2. An address increment of 0 would throw ArithmeticException.
        val = (bytesperword / val); // device word size
        
        // these mask sets use a word size of one
        String maskset = picdevicedb.getElse("masksetid", "");
        // This list is not the same as the one in setCPPanelledStruct, which has TLAY and lacks
        // WACH, so the two checks can disagree for those two mask sets.
        boolean isTLAH = "TQAH".equals(maskset) || "TLAH".equals(maskset) || "SAAA".equals(maskset) || "WACG".equals(maskset) || "WACH".equals(maskset) || "SAB04".equals(maskset);
        if(isTLAH){
            val = 1;
        }
        // Words from address units: temp 0x1000 with a word size of 2 gives 0x800 words.
        MemoryWords = temp / val;

        part.MemSize = MemoryWords;
        MemWordSize = val;

        if (family == FamilyDefinitions.Family.SEE) {
            val = picdevicedb.getMemTraits().getEEDataWordTraits().getImplMask();
        }
        else {
            val = picdevicedb.getMemTraits().getCodeWordTraits().getImplMask();
        }
        // The cast keeps only the low 16 bits of the implemented-bits mask; 0xFFFFFF becomes
        // 0xFFFF.
        part.MemRequiredBitsMask = (short)val;

        // For serial EEPROM the size, word size and mask are recomputed from the EEDATA range and
        // traits, overwriting the values computed above.
        if (family == FamilyDefinitions.Family.SEE) {
            // Serial EEPROM parts are sized from the EEDATA range; an empty range returns early
            long ulpChecksum = 4095;
            Pair<Long, Long> eedataRange = picdevicedb.getMainPartition().getEEDataRange();
            val = eedataRange.second - eedataRange.first;
            temp = val;
            if (val == 0) {
                ulpChecksum = 0;
                // This early return skips the calibration, DCR, ID and processor fields, as well
                // as both config steps.
                return true;
            }
            else {
                val = picdevicedb.getMemTraits().getEEDataWordTraits().getWordSize();
                bytesperword = val;
                val = picdevicedb.getMemTraits().getEEDataWordTraits().getAddrInc();
            }
            // Same division as above, but applied to the EEDATA traits; word size 1 with increment
            // 1 gives 1.
            val = (bytesperword / val); // device word size
            MemoryWords = temp / val;

            part.MemSize = MemoryWords;
            MemWordSize = val;

            val = picdevicedb.getMemTraits().getEEDataWordTraits().getImplMask();
            part.MemRequiredBitsMask = (short)val;
        }

        // One word is removed only when the calibration start lies strictly inside the code range:
        // with code (0, 0x400) and calibration at 0x3FF, MemSize drops by 1. A start equal to
        // either end changes nothing.
        if (picdevicedb.getMainPartition().hasCalibrationMemory()) {
            range = picdevicedb.getMainPartition().getCalibrationRange();
            long cal_start = range.first;
            range = picdevicedb.getMainPartition().getCodeRange();
            long end_mem = range.second;
            long start_mem = range.first;

            if (cal_start > start_mem && cal_start < end_mem) {
                MemoryWords -= 1;
                part.MemSize -= 1;
            }
        }


        // ConfigStartAddr defaults to the start of the main DCR range; the checks below may
        // replace it.
        if (picdevicedb.getMainPartition().hasDCR()) {
            range = picdevicedb.getMainPartition().getDCRRange();
            
            boolean m_bhasPartitions = !picdevicedb.getIDOntoPartition().isEmpty();
            ConfigStartAddr = range.first;

            // For PIC32MZ and PIC32MM the base becomes the key of the first entry returned by the
            // DCR map's iterator, and the loop breaks at once.
            if ((picdevicedb.getSubFamily() == FamilyDefinitions.SubFamily.PIC32MZ) || (picdevicedb.getSubFamily() == FamilyDefinitions.SubFamily.PIC32MM)) {
                 
                Map<Long, DCR> mapEntry = picdevicedb.getMainPartition().getRegisterMap().getDCRsByAddress();

                // get the first element of the list and its address
                
                for( Iterator<Map.Entry<Long, DCR>> iterator=mapEntry.entrySet().iterator(); iterator.hasNext(); ){
                    Map.Entry<Long, DCR> entry = iterator.next();
                    ConfigStartAddr = entry.getKey();

                    break;
                }
            }
            // The local MemoryPartition named part below hides the HwenvWrite field, which is why
            // the dual-mode test is written as this.part.
            Pair<Long, Long> cfgRange = picdevicedb.getMainPartition().getDCRRange();
            if(m_bhasPartitions){
                MemoryPartition part = picdevicedb.getIDOntoPartition().get("only");
                cfgRange = part.getDCRRange();
                ConfigStartAddr = cfgRange.first;
                
            }
            // In dual mode the "first" partition replaces "only", so ConfigStartAddr and the fuse
            // size follow the first partition's DCR range.
            if(m_bhasPartitions){
              if(this.part.dual_partition_mode){
                  MemoryPartition part = picdevicedb.getIDOntoPartition().get("first");
                  cfgRange = part.getDCRRange();
                  ConfigStartAddr = cfgRange.first;
                  
              }
            }
            // Length of the chosen DCR range in address units, which the branches below turn into
            // a fuse count.
            val = cfgRange.second - cfgRange.first;

            // PIC18 uses the byte length as is, Baseline always has one fuse, Midrange doubles
            // before dividing, and other families divide by word size. Midrange with length 2 and
            // word size 2 gives 2, and a length of 24 with word size 4 gives 6.
            if(family == FamilyDefinitions.Family.PIC18){
                part.FuseSize = (short) val;
            } else if (family == FamilyDefinitions.Family.Baseline) {
                part.FuseSize = 1;
            } else if (family == FamilyDefinitions.Family.Midrange) { // for midrange, for some reason, Config Bits are two bytes each
                part.FuseSize = (short)(2 * val / MemWordSize);
            } else {
                part.FuseSize = (short) (val / MemWordSize);
            }

        }

        // PIC32MZ always ends with 36 fuses, whatever the DCR branch computed.
        if (picdevicedb.getSubFamily() == FamilyDefinitions.SubFamily.PIC32MZ) {
            part.FuseSize = 36;
        }

        boolean hasval = picdevicedb.getMainPartition().hasUserID();
        // PIC32 keeps IDs inside the config bits. The mask cast gives 0xFFFF (-1 as a short), and
        // the ID base is ConfigStartAddr, which is still 0 on a device without DCRs.
        if (family == FamilyDefinitions.Family.PIC32) {
            part.IDSize = 4;  //IDs are stored within the Configuration Bits in PIC32
            part.IDRequiredBitsMask = (short)0xffffffff;
            prgrec.UserIDBaseAddress = ConfigStartAddr;

        }
        else if (hasval) {
            Pair<Long, Long> useridRange = picdevicedb.getMainPartition().getUserIDRange();
            val = useridRange.second - useridRange.first;
            // A user ID range length of 8 with word size 2 gives 4 IDs; Midrange and Baseline
            // double that to 8.
            part.IDSize = (short) (val / MemWordSize);
            // for midrange, for some reason, User IDs are two bytes each
            if ( (family == FamilyDefinitions.Family.Midrange) || (family == FamilyDefinitions.Family.Baseline) ) {
                part.IDSize = (short)(2 * val / MemWordSize);
            }

            val = picdevicedb.getMemTraits().getUserIDWordTraits().getImplMask();
            part.IDRequiredBitsMask = (short) val;

            range = picdevicedb.getMainPartition().getUserIDRange();
            prgrec.UserIDBaseAddress = range.first;
        }
        else {
            part.IDSize = 0;
        }
        // Defaults to true; a Programming section may override it with its haschecksum attribute.
        prgrec.haschecksum = true;
        
        Programming program = picdevicedb.getProgramming();

        if (program != null) {
      
                // A missing csumadd attribute yields 0, and the cast keeps only its low 16 bits.
                val = picdevicedb.getProgramming().getAsLongElse("csumadd", 0L);
                part.CPDiffMask = (short)val;
                prgrec.haschecksum = program.getAsBooleanElse("haschecksum", true);

        }

        // The processor id read here selects the special cases for Constant below and in
        // setOptionsStruct.
        val = picdevicedb.getAsLong("procid");
        prgrec.processor = val;
        if (picdevicedb.getMainPartition().hasDeviceID()) {
            val = picdevicedb.getMainPartition().getDeviceIDValue();
            prgrec.DevID = val;
        }

        // The ID mask is copied even when the partition has no device ID, while DevID is set only
        // when one exists.
        prgrec.DevIDMask = picdevicedb.getMainPartition().getDeviceIDMask();
        prgrec.Part      = part;
        prgrec.family    = family;
        prgrec.ConfigBaseAddress = ConfigStartAddr;
        prgrec.ProgramMemWordSize = MemWordSize;
        prgrec.IdsAreChecksums = assemblyData.isUserIDAsChecksum();

        prgrec.CodeProtectedBuffer = false;
        
        // Only these processor ids get a nonzero Constant; every other device keeps the 0 set at
        // the start.
        if (( prgrec.processor == 28500 ) || ( prgrec.processor == 28503 ) || ( prgrec.processor == 28505 )
                || ( prgrec.processor == 53079 ) || ( prgrec.processor == 53076 )) 
        {
            prgrec.Constant = 0xFF0;
        }

        // getConfigSettings has to run first, because setOptionsStructs walks the configlist that
        // it rebuilds.
        getConfigSettings();
        setOptionsStructs();
        
        return bReturn;
    }
    
    /**
     * Finds the BTMODE bitfield among the main partition's DCRs and decides dual-partition mode
     * from its live bits. Because the break leaves only the bitfield loop, the last DCR holding
     * BTMODE wins. Any exception is swallowed, leaving dual_partition_mode unchanged.
     */
    private void updateMultiPartitionModeFromTargetImage(){
        try  {
       
          long fbootAddr=-1,btMode =-1 ;
          if(part.dual_partition_device){
            for( Iterator<Map.Entry<Long, DCR>> iterator=picdevicedb.getMainPartition().getRegisterMap().getDCRsByAddress().entrySet().iterator(); iterator.hasNext(); ){
              Map.Entry<Long, DCR> e = iterator.next();
              DCR dcr = e.getValue();
              for (Bitfield field : dcr.getBitfields()) {
                  String fname = field.getName();
                  if(fname.equalsIgnoreCase("BTMODE")){
                      fbootAddr = e.getKey();
                      // The field mask is moved to the field's position; a mask of 0x3 at place 4
                      // becomes 0x30.
                      btMode =  field.getMask() << field.getPlace();
                      break;// break out of inner for
                  }
              }
            }

            if(fbootAddr != -1 && btMode !=-1){
                byte [] buff = new byte[4];
                long val = configurationbits.GetMemoryModel().GetPhysicalMemory().ReadWord(fbootAddr);
                // Dual mode is on when any BTMODE bit reads as 0: with mask 0x30, a value of 0x20
                // gives 0x20 ^ 0x30 = 0x10, so true, while 0x30 gives 0, so false.
                if(((val & btMode) ^ btMode) !=0 ){
                  part.dual_partition_mode = true;
                }
                else{
                  part.dual_partition_mode = false;
                }     

            }
          }
        }
        catch(Exception e){
        
        }        
    }

    /**
     * Rebuilds configlist with one ConfigFields per checksum-bearing option of each
     * protect-related bitfield, and fills the fuse required and unused masks. It returns false at
     * the first register outside the config window, leaving the list only partly filled; otherwise
     * it returns true.
     */
    @Override
    public boolean getConfigSettings() {
        XMLHelpers xmh=null;
        try {
            xmh = new XMLHelpers();
        } catch (ParserConfigurationException ex) {
            Exceptions.printStackTrace(ex);
        }        
        // Clearing first keeps repeated calls from adding duplicate entries to the shared list.
        configlist.clear();

        // Covers calls made before FillDeviceDataToDataStructure has loaded the device.
        if (picdevicedb == null)
            picdevicedb = assemblyData.getDevice();

        boolean m_bhasPartitions = !picdevicedb.getIDOntoPartition().isEmpty();
        RegisterMap rm= null;
        Map<Long, DCR> mapEntry =  null;
        // Selects which DCRs to scan: the "only" partition in single mode, both partitions merged
        // in dual mode, or the main partition. Inside these blocks part is a local MemoryPartition
        // that hides the HwenvWrite field.
        if(m_bhasPartitions && !part.dual_partition_mode){
            MemoryPartition part = picdevicedb.getIDOntoPartition().get("only");
            if(part instanceof MemoryPartition)
             rm = part.getRegisterMap();
            mapEntry =  rm.getDCRsByAddress(); // pass registers for specific mem part
        }
        else if(m_bhasPartitions && part.dual_partition_mode){
            MemoryPartition part = picdevicedb.getIDOntoPartition().get("first");
            if(part instanceof MemoryPartition)
             rm = part.getRegisterMap();
            Map<Long, DCR> mapEntry1 =  rm.getDCRsByAddress(); // pass registers for specific mem part    
            part = picdevicedb.getIDOntoPartition().get("second");
            if(part instanceof MemoryPartition)
             rm = part.getRegisterMap();
            Map<Long, DCR> mapEntry2 =  rm.getDCRsByAddress(); // pass registers for specific mem part    
            mapEntry = new HashMap<Long, DCR>();
            // Second-partition registers are added last, so at an address present in both
            // partitions the second partition's DCR is kept.
            mapEntry.putAll(mapEntry1);
            mapEntry.putAll(mapEntry2);
        }
        else
        {
            mapEntry = picdevicedb.getMainPartition().getRegisterMap().getDCRsByAddress(); // pass registers in Main memory   
        }
        
        for( Iterator<Map.Entry<Long, DCR>> iterator=mapEntry.entrySet().iterator(); iterator.hasNext(); ){
            long CFGWordMask = 0;
            long ChecksumMask = 0x7FFFFFFFFFFFFFFFL;
            Map.Entry<Long, DCR> entry = iterator.next();
            DCR reg = entry.getValue();
            long nAddr = entry.getKey();
            String name = reg.getName();
            long nBits  = reg.getDefault();
            long address = nAddr;
            // The useinchecksum and unused attributes are per register; they are written into the
            // fuse mask arrays once for each bitfield of the register.
            long ReqBits =  reg.getAsLong("useinchecksum");
            long UnusedBits = reg.getAsLong("unused");              

            for (Bitfield field : reg.getBitfields()) {
                int i = 0;
                String fieldName = field.getName();

                // BTMODE is only used to detect the partition mode, so it never becomes a checksum
                // option.
                if(fieldName.compareToIgnoreCase("BTMODE") == 0){
                    continue;
                }
                // Without partitions every register must lie from 0 to 1024 above ConfigStartAddr;
                // with ConfigStartAddr 0x300000, address 0x300500 is 1280 above and ends the
                // method. In dual mode the register may lie near either partition's config start.
                // Registers without bitfields are never checked.
                if (!m_bhasPartitions) {
                    if (address < ConfigStartAddr || address - ConfigStartAddr > 1024) {
                        return false;
                    }
                }
                else if((m_bhasPartitions && part.dual_partition_mode)){
                     MemoryPartition part = picdevicedb.getIDOntoPartition().get("second");
                    long configStartPart2 = part.getDCRRange().first;
                    if ((address < configStartPart2 || address - configStartPart2 > 1024) && (address < ConfigStartAddr || address-ConfigStartAddr > 1024)){
                        return false;
                    }
                }
                int offset = 0;
                //hack the offset to take care of missing fuse data, a fuse was added for the hidden calibration fuse as a work around in the pic xml file
                if (address < 0x00400000L || !m_bhasPartitions) {
                    part.FuseRequiredBitsMask[(int) address - (int) ConfigStartAddr - offset] = (int) ReqBits;//use ReqBits instead
                    part.FuseUnusedBitsMask[(int) address - (int) ConfigStartAddr - offset] = (int) UnusedBits;//use UnusedBits instead
                }
                // The last USERID bitfield seen sets the address that checksumdata records.
                if (fieldName.equalsIgnoreCase("USERID")) {
                    checksumdata.pic32userIDConfigAddrs = nAddr;
                }
                // Only these protect-related names produce entries; PMO counts only when the
                // device family code is 208.
                if (fieldName.equalsIgnoreCase("CP")  ||
                    fieldName.equalsIgnoreCase("CP_") ||
                    fieldName.equalsIgnoreCase("nCP") ||
                    fieldName.equalsIgnoreCase("CP0") ||
                    fieldName.equalsIgnoreCase("CP1") ||
                    fieldName.equalsIgnoreCase("CP2") ||
                    fieldName.equalsIgnoreCase("CP3") ||
                    fieldName.equalsIgnoreCase("CP4") ||
                    fieldName.equalsIgnoreCase("CP5") ||
                    fieldName.equalsIgnoreCase("CP6") ||
                    fieldName.equalsIgnoreCase("CP7") ||
                    fieldName.equalsIgnoreCase("CP8") ||
                    fieldName.equalsIgnoreCase("CPB") ||
                    fieldName.equalsIgnoreCase("GCP") ||
                    fieldName.equalsIgnoreCase("GSS") ||
                    fieldName.equalsIgnoreCase("GSS0") ||
                    (picdevicedb.getFamilyCode() == 208 && fieldName.equalsIgnoreCase("PMO")) ||
                    fieldName.equalsIgnoreCase("BBSIZ") ||
                    fieldName.equalsIgnoreCase("APL") ||
                    fieldName.equalsIgnoreCase("BSS") ||
                    fieldName.equalsIgnoreCase("SSS"))
                {
                    NumberOfSettings++;
                    
                    // Options without a checksum element are skipped, so a protect field can add
                    // anywhere from zero to many entries.
                    for (Option option : field.getOptions()) {
                        if(option.getChecksum() != null)
                        {
                            
                            Long startaddress = option.getChecksum().getBeginAddr();
                            Long endaddress   = option.getChecksum().getEndAddr();
                            Long type         = option.getChecksum().getChecksumAlgo();
                            Long value        = option.getValue();
                            
                            ChecksumData.ConfigFields configfields = checksumdata.getNewConfigfields();
                            configfields.CodeFriendlyName = option.getName();
                            configfields.SettingName = option.getDesc();
                            // Mask and value are shifted into register position: a width-2 field
                            // at place 4 with mask 0x3 gets mask 0x30, and option value 2 becomes
                            // 0x20.
                            configfields.mask = field.getMask() << field.getPlace();
                            configfields.SettingReqMask = field.getMask() << field.getPlace();
                            configfields.address = nAddr;
                            configfields.value = value;
                            configfields.value = configfields.value << field.getPlace();
                            // The bitfield width is stored here; setOptionsStruct uses it as its
                            // loop count.
                            configfields.NumberOfSettings = field.getWidth();
                            configfields.FieldName = field.getName();

                            //Set fuse start, end, and type values
                            if(startaddress == null)
                                configfields.Start = 0L;
                            else
                                configfields.Start = startaddress;
                            
                            // For the WACV, WACU and WAC07 mask sets, an STNDRD or HIGH option
                            // with no end address is given the end of the code range. Other
                            // options in those mask sets keep the End that getNewConfigfields
                            // supplied.
                            String mask = picdevicedb.getElse("masksetid", "");

                            if(endaddress !=null){
                               configfields.End = endaddress;
                            }
                            else if(mask.equals("WACV") || mask.equals("WACU") || mask.equals("WAC07"))
                            {
                                if(configfields.CodeFriendlyName.equals("STNDRD") || configfields.CodeFriendlyName.equals("HIGH"))
                                    configfields.End = picdevicedb.getMainPartition().getCodeRange().second;
                            }
                            else
                                configfields.End = 0L;
                            
                            // Turns an end given as the next address into the last address, 0x2000
                            // becoming 0x1FFF; 0 stays 0.
                            if (configfields.End != 0)
                             configfields.End = configfields.End - 1;
                            
                            if(type != null) {
                                 configfields.type = type;
                            } 
                            
                            // Set the checksum range value for use in the fuse struct (where each field range is a member)
                            long start = configfields.Start;
                            long end   = configfields.End;
                            long range = 0;
                            // PIC32 uses the same rules but compares the start against
                            // part.MemAddr instead of 0 to decide the reverse case.
                            if (family == FamilyDefinitions.Family.PIC32) {
                                range = end - start;
                                if (range == 0) {
                                    range = MemoryWords; //else the range is already equal to the proper value
                                }
                                else if (range == MemoryWords - 1) {
                                    range = 0; //won't checksum over the non-secured bytes
                                }
                                else if ( start != part.MemAddr) {
                                    range = MemoryWords - (range + 1); //go in reverse
                                }
                                else {
                                    range = range + 1;
                                }
                            }
                            else {
                                range = end - start;
                                if (range == 0) {
                                    range = MemoryWords; //full range
                                }
                                else if (range == MemoryWords - 1)
                                {
                                    range = 0; //won't checksum over the non-secured bytes
                                }
                                else if (start != 0){
                                    range = MemoryWords - (range + 1); //go in reverse
                                }
                                else {
                                    range = range + 1;
                                }
                            }
                            configfields.Range = range;
                            
                            // Entries are appended in DCR iteration, bitfield and option order,
                            // which is the order setOptionsStructs later processes them.
                            configlist.add(configfields);
                        }
                    }
                }
            }
        }
       return true; 
    }

    @Override
    public boolean setOptionsStructs() {

        boolean bReturn = true;

        // Loop through list of Configuration fields
        for (Object configobject : configlist) {
            ChecksumData.ConfigFields configfield = (ChecksumData.ConfigFields) configobject;

            if (configfield.FieldName.equalsIgnoreCase("PMODE")) {
                setOptionsStruct(configfield, prgrec.Part.Pmode);
                part.PmodeAddr = configfield.address - ConfigStartAddr;
                part.PmodeBits = (short)configfield.mask;
            }
            else if (configfield.FieldName.equalsIgnoreCase("CP") || configfield.FieldName.equalsIgnoreCase("nCP")) {
                setOptionsStruct(configfield, prgrec.Part.CodeWP);
                part.CodeWPAddr = configfield.address - ConfigStartAddr;
                part.CodeWPBits = (short)configfield.mask;
            }
            else if (configfield.FieldName.equalsIgnoreCase("BBSIZ")) {
                setOptionsStruct(configfield, prgrec.Part.BootBlockSize);
                part.BootBlockSizeAddr = configfield.address - ConfigStartAddr;
                part.BootBlockSizeBits = (short)configfield.mask;
            }
            else if (configfield.FieldName.equalsIgnoreCase("CPB")) {
                setCPPanelledStruct(configfield);
            }
            else if (configfield.FieldName.equalsIgnoreCase("CP_0") || configfield.FieldName.equalsIgnoreCase("CP0")) {
                setCPPanelledStruct(configfield);
                part.CodeWPAddr = configfield.address - ConfigStartAddr;
            }
            else if (configfield.FieldName.equalsIgnoreCase("CP_1") || configfield.FieldName.equalsIgnoreCase("CP1")) {
                setCPPanelledStruct(configfield);
                part.CodeWPAddr = configfield.address - ConfigStartAddr;
            }
            else if (configfield.FieldName.equalsIgnoreCase("CP_2") || configfield.FieldName.equalsIgnoreCase("CP2")) {
                setCPPanelledStruct(configfield);
                part.CodeWPAddr = configfield.address - ConfigStartAddr;
            }
            else if (configfield.FieldName.equalsIgnoreCase("CP_3") || configfield.FieldName.equalsIgnoreCase("CP3")) {
                setCPPanelledStruct(configfield);
                part.CodeWPAddr = configfield.address - ConfigStartAddr;
            }
            else if (configfield.FieldName.equalsIgnoreCase("CP_4") || configfield.FieldName.equalsIgnoreCase("CP4")) {
                setCPPanelledStruct(configfield);
                part.CodeWPAddr = configfield.address - ConfigStartAddr;
            }
            else if (configfield.FieldName.equalsIgnoreCase("CP_5") || configfield.FieldName.equalsIgnoreCase("CP5")) {
                setCPPanelledStruct(configfield);
                part.CodeWPAddr = configfield.address - ConfigStartAddr;
            }
            else if (configfield.FieldName.equalsIgnoreCase("CP_6") || configfield.FieldName.equalsIgnoreCase("CP6")) {
                setCPPanelledStruct(configfield);
                part.CodeWPAddr = configfield.address - ConfigStartAddr;
            }
            else if (configfield.FieldName.equalsIgnoreCase("CP_7") || configfield.FieldName.equalsIgnoreCase("CP7")) {
                setCPPanelledStruct(configfield);
                part.CodeWPAddr = configfield.address - ConfigStartAddr;
            }
            else if (configfield.FieldName.equalsIgnoreCase("GCP")) {
                setCPPanelledStruct(configfield);
                part.CodeWPAddr = configfield.address - ConfigStartAddr;
            }
            else if (configfield.FieldName.equalsIgnoreCase("APL")) {
                setCPPanelledStruct(configfield);
                part.CodeWPAddr = configfield.address - ConfigStartAddr;
            }
            // BSS also replaces CodeWPBits with its own mask after setCPPanelledStruct; that
            // routine takes its boot branch for BSS, which does not OR into CodeWPBits.
            if (configfield.FieldName.equalsIgnoreCase("BSS")) {
                setCPPanelledStruct(configfield);
                part.CodeWPAddr = configfield.address - ConfigStartAddr;
                part.CodeWPBits = (short)configfield.mask;
            }
            if (configfield.FieldName.equalsIgnoreCase("GSS") || configfield.FieldName.equalsIgnoreCase("GSS0") || configfield.FieldName.equalsIgnoreCase("SSS")) {
                setCPPanelledStruct(configfield);
                part.CodeWPAddr = configfield.address - ConfigStartAddr;
            }
        }
        return bReturn;
    }

    /**
     * Records the live setting in slot 0 when it matches, and adds the option to the first free
     * slot from index 1 upward. With slot 1 full and slot 2 empty, the pass with z = 0 moves x to
     * 2, and the pass with z = 1 fills slot 2 and returns. The last array slot is never filled,
     * and a field of width 1 can reach only slot 1.
     */
    private void setOptionsStruct(ChecksumData.ConfigFields configfields, HwenvWrite.Option setting[])
    {

        byte[] buf = new byte[4];
        long val = 0;
        int x = 1;
        for (int z = 0; z < configfields.NumberOfSettings; z++)
        {
            long Result = 0;
            int index = (int) MemWordSize;
            if (family == FamilyDefinitions.Family.PIC32)
            {
                // PIC32 reads four bytes little-endian: buf {0x78, 0x56, 0x34, 0x12} becomes
                // 0x12345678 before masking.
                configurationbits.Read(configfields.address, 4, buf);
                Result = ((buf[3] << 24) & 0xFF000000) + ((buf[2] << 16) & 0x00FF0000) + ((buf[1] << 8) & 0x0000FF00) + (buf[0] & 0x000000FF);
                Result = Result & configfields.mask;
                
            }
            else
            {
                // Other families build the word from MemWordSize bytes, low byte first: {0xFF,
                // 0x3F} with word size 2 gives 0x3FFF.
                configurationbits.Read(configfields.address, MemWordSize, buf);
                
                for (int i = 0; i < MemWordSize; i++)
                {
                    Result = Result + ((buf[i]&0xFF) << 8*i);
                }
                Result = Result & configfields.mask;
            }     
            String tempval = configfields.FieldName;
            // SettingReqMask is built equal to mask in getConfigSettings, so for those entries
            // this second mask leaves Result unchanged.
            Result = Result & configfields.SettingReqMask;
            // For these two processor ids, CP or nCP options of type 0 compare only the bits in
            // 0x0580.
            if ( (prgrec.processor == 58665 ) || (prgrec.processor == 54569) ) {
                if (( (configfields.FieldName.equalsIgnoreCase("CP")) || (configfields.FieldName.equalsIgnoreCase("nCP")) )
                        & (configfields.type == 0) ) {
                    Result &= 0x0580;
                }
            }
            // A match means this option is the one currently programmed, so its name, value, range
            // and type become slot 0.
            if (Result == configfields.value)
            {                          
                setting[0].Name  = configfields.SettingName;
                setting[0].Value = configfields.value;
                if (configfields.FieldName.equalsIgnoreCase("BBSIZ"))
                    m_BootBlockSizeRange = configfields.End+1;
                if (configfields.FieldName.equalsIgnoreCase("CP") || configfields.FieldName.equalsIgnoreCase("nCP") || configfields.FieldName.equalsIgnoreCase("GCP") || configfields.FieldName.equalsIgnoreCase("GSS"))
                {
                    part.CodeWPRange[0].Name  = configfields.SettingName;
                    part.CodeWPRange[0].Value = configfields.Range;
                    part.CodeWPType[0].Name  = configfields.SettingName;
                    part.CodeWPType[0].Value = configfields.type;
                    // An absolute address here; setOptionsStructs overwrites it with an offset
                    // right after this call returns.
                    part.CodeWPAddr = configfields.address;
                }
                if (configfields.FieldName.equalsIgnoreCase("PMODE"))
                {
                    part.PmodeAddr = configfields.address;
                    part.PmodeBits = (short)configfields.mask;
                    // For family code 208 the PMODE option also supplies slot 0 of the protect
                    // range and type.
                    if ( picdevicedb.getFamilyCode() == 208 ) {
                        part.CodeWPRange[0].Value = configfields.Range;
                        part.CodeWPType[0].Value = configfields.type;
                    }
                }
                if ((configfields.FieldName.equalsIgnoreCase("CP") || configfields.FieldName.equalsIgnoreCase("nCP") || configfields.FieldName.equalsIgnoreCase("CP_") || configfields.FieldName.equalsIgnoreCase("CP0") || configfields.FieldName.equalsIgnoreCase("CP1") || configfields.FieldName.equalsIgnoreCase("CP2") || configfields.FieldName.equalsIgnoreCase("CP3") || configfields.FieldName.equalsIgnoreCase("CP4") || configfields.FieldName.equalsIgnoreCase("CP5") || configfields.FieldName.equalsIgnoreCase("CP6") || configfields.FieldName.equalsIgnoreCase("CP7")))
                {
                    // So does not override the GCP
                    part.CodeWPType[0].Name  = configfields.SettingName;
                    part.CodeWPType[0].Value = configfields.type;
                }
            }

            // Off, Disabled and similar options fill slot 1 with their range and type whether or
            // not they are the programmed setting.
            if (((configfields.FieldName.equalsIgnoreCase("CP") || configfields.FieldName.equalsIgnoreCase("nCP")) && ((configfields.SettingName.equalsIgnoreCase("Off")) || (configfields.SettingName.equalsIgnoreCase("Disabled")) || (configfields.SettingName.equalsIgnoreCase("Program/Data Off")) || (configfields.SettingName.equalsIgnoreCase("Program Off/Data On")))) || (configfields.CodeFriendlyName.equalsIgnoreCase("OFF")))
            {
                part.CodeWPRange[1].Name  = configfields.SettingName;
                part.CodeWPRange[1].Value = configfields.Range;
                part.CodeWPType[1].Name  = configfields.SettingName;
                part.CodeWPType[1].Value = configfields.type;
            }
            if (((configfields.FieldName.equalsIgnoreCase("CP") || configfields.FieldName.equalsIgnoreCase("nCP")) && ((configfields.SettingName.equalsIgnoreCase("Off")) || (configfields.SettingName.equalsIgnoreCase("Disabled")))) || (configfields.CodeFriendlyName.equalsIgnoreCase("OFF")))
            {
                part.BlankCP = configfields.value;
            }
            // CPD and CPSW both write BlankCPD, so whichever of the two is processed last sets its
            // value.
            if (configfields.FieldName.equalsIgnoreCase("CPD") && ((configfields.SettingName.equalsIgnoreCase("Off")) || (configfields.SettingName.equalsIgnoreCase("Disabled"))))
            {
                part.BlankCPD = configfields.value;
            }
            if (configfields.FieldName.equalsIgnoreCase("CPSW") && ((configfields.SettingName.equalsIgnoreCase("Off")) || (configfields.SettingName.equalsIgnoreCase("Disabled"))))
            {
                part.BlankCPD = configfields.value;
            }

            if ((x < setting.length - 1) && (setting[x].Name == null))
            {
                setting[x].Name = configfields.SettingName;
                setting[x].Value = configfields.value;
                // CP and nCP options placed at slot 2 or above also copy their range and type into
                // the same slot of the protect arrays.
                if ((configfields.FieldName.equalsIgnoreCase("CP") || configfields.FieldName.equalsIgnoreCase("nCP")) && (x > 1))
                {
                    part.CodeWPRange[x].Value = configfields.Range;
                    part.CodeWPRange[x].Name = configfields.SettingName;
                    part.CodeWPType[x].Value = configfields.type;
                    part.CodeWPType[x].Name = configfields.SettingName;
                }

                // only the first free option slot is filled per call
                return;
            }
            x++;
        }
    }

    /**
     * Reads the live config word for one panel or boot protect entry and updates the
     * CodeProtectBoot, CodeWP, CodeWPRange and CodeWPType slots. CPB and BSS take the boot branch,
     * and every other name takes the panel branch. An invalid address or missing config memory
     * makes it log and return without changes.
     */
    private void setCPPanelledStruct(ChecksumData.ConfigFields configfields)
    {
        int index = (int) MemWordSize;
        long Result = 0;
        long val = 0;
        byte[] buf = new byte[4];

        String maskset = picdevicedb.getElse("masksetid", "");
        boolean isTLAH = "TQAH".equals(maskset) || "TLAH".equals(maskset) || "SAAA".equals(maskset)|| "TLAY".equals(maskset) || "WACG".equals(maskset) || "SAB04".equals(maskset);

        if(configurationbits == null || !configurationbits.GetMemoryModel().GetVirtualMemory().IsValidAddress(configfields.address))
        {
            if(logger != null)
                logger.logp(Level.INFO, this.getClass().getName(), "setCPPanelledStruct()", "*** Operation Failed - Address range is invalid!");
            return;
        }
        // Bytes are always read into buf; dual-partition devices and the listed mask sets also
        // start Result from the whole physical word.
        configurationbits.Read(configfields.address, MemWordSize, buf);
        
        if( prgrec.Part.dual_partition_device || isTLAH){
            Result = configurationbits.GetMemoryModel().GetPhysicalMemory().ReadWord(configfields.address);    
        }
        
        // the listed mask sets use the whole word read above instead of assembling bytes
        if(!isTLAH){
            // Bytes are combined high to low, keeping 16 bits. Starting from 0 with MemWordSize 2
            // and buf {0x34, 0x12}, Result goes to 0x12, then 0x1234. Each byte is added as an
            // unsigned value from 0 to 0xFF.
            for (int i = 0; i < MemWordSize; i++)
            {
                Result = Result << 8*i;
                index--;
                Result = (Result & 0x000000000000FFFF) + (buf[index] & 0xFF);
            }
        }

        // After masking, Result holds only this field's bits and can be compared directly with the
        // shifted option value.
        Result = Result & configfields.mask;             // mask off all but what we care about
 
        // If this is the Panelled Code-Protected nibble and the Block Start Address
        if (((configfields.FieldName.equalsIgnoreCase("CPB")) || (configfields.FieldName.equalsIgnoreCase("BSS"))))
        {
            if (Result == configfields.value)
            {
                // The boot option that matches live config fills CodeProtectBoot slot 0; it sets
                // the type only while no panel setting has matched.
                part.CodeProtectBoot[0].Value = configfields.value;                 // set the code protect boot value
                part.CodeProtectBoot[0].Name = configfields.SettingName;          // set the code protect boot name
                if (!Checked)
                {
                    part.CodeWPType[0].Value = configfields.type;
                }
            }
            // Both casts keep only the low 8 bits: a mask of 0x0E stays 0x0E, and an offset of
            // 0x104 becomes 0x04.
            part.CodeProtectBootBits = (byte)configfields.mask;
            part.CodeProtectBootAddr = (byte)(configfields.address - ConfigStartAddr);
            // An enabled boot option fills slot 3 with the boot range whether or not it is
            // programmed, preferring the BBSIZ size when one was matched.
            if ((configfields.SettingName.equalsIgnoreCase("Enabled")) || (configfields.CodeFriendlyName.equalsIgnoreCase("ON")))
            {
                if (m_BootBlockSizeRange != 0)
                {
                    part.CodeWPRange[3].Value = m_BootBlockSizeRange;
                }
                else
                {
                    part.CodeWPRange[3].Value = configfields.End+1;
                }
                part.CodeWPRange[3].Name = "Boot";
                part.CodeWPType[3].Value = (configfields.type);
                part.CodeWPType[3].Name = "Boot";
            }
            //for the panelled parts, the boot sector protect panel range must match the associated boot type
            prgrec.Part.code_guard = false;
            if ((configfields.SettingName.equalsIgnoreCase("Standard Security, Small-sized Boot Flash")) || (configfields.SettingName.equalsIgnoreCase("Standard Security, Medium-sized Boot Flash")) || (configfields.SettingName.equalsIgnoreCase("Standard Security, Large-sized Boot Flash")) || (configfields.SettingName.equalsIgnoreCase("High Security, Small-sized Boot Flash")) || (configfields.SettingName.equalsIgnoreCase("High Security, Medium-sized Boot Flash")) || (configfields.SettingName.equalsIgnoreCase("High Security, Large-sized Boot Flash")))
            {
                // code_guard is cleared above for every CPB or BSS entry, so its final value comes
                // from the last such entry processed.
                prgrec.Part.code_guard = true;
                if (Result == configfields.value)
                {
                    if (m_BootBlockSizeRange != 0)
                    {
                        part.CodeWPRange[3].Value = m_BootBlockSizeRange;
                    }
                    else
                    {
                        part.CodeWPRange[3].Value = configfields.End+1;
                    }
                    part.CodeWPRange[3].Name = "Boot";
                    part.CodeWPType[3].Value = (configfields.type);
                    part.CodeWPType[3].Name = "Boot";
                }
            }
            if ((configfields.FieldName.equalsIgnoreCase("BSS")) && (Result == configfields.value))
            {
                // A BSS match sets type slot 0 unless it already holds 0x80, and marks the part as
                // Checked.
                if (part.CodeWPType[0].Value != 0x80)
                {
                    part.CodeWPType[0].Value = configfields.type;
                }
                Checked = true;
            }
            if ((configfields.SettingName.equalsIgnoreCase("Disabled")) || (configfields.SettingName.equalsIgnoreCase("not code-protected")) || (configfields.CodeFriendlyName.equalsIgnoreCase("OFF")) || (configfields.CodeFriendlyName.equalsIgnoreCase("Disabled")))
            {
                // CodeProtectBoot slot 1 is written only on the 0-to-1 flip of repeat, so
                // alternate disabled entries leave it as it was.
                if (repeat == 0)
                {
                    repeat = 1;
                    part.CodeProtectBoot[1].Value = configfields.value; //sets code protection to disabled
                    part.CodeProtectBoot[1].Name = "Disabled"; //sets code protection to disabled
                }
                else
                {
                    repeat = 0;
                }
            }
        }
        else
        {
            // Masks of all panel fields are ORed together: CP0 at 0x01 and CP1 at 0x02 leave 0x03
            // in both CodeWPBits and CodeWP[1].
            part.CodeWPBits |= configfields.mask;
            part.CodeWP[1].Value |= configfields.mask;
            // True for the option names that mean protection on, in any of the standard, high,
            // enhanced or sized secure forms.
            if ((((configfields.SettingName.equalsIgnoreCase("Enabled")) || (configfields.SettingName.equalsIgnoreCase("High Security Code Protection is Enabled")) || (configfields.SettingName.equalsIgnoreCase("Standard Security code protection is Enabled")) || (configfields.SettingName.equalsIgnoreCase("Standard Security Enabled"))) || ((configfields.SettingName.equalsIgnoreCase("High Security Code Protection Enabled")) || (configfields.SettingName.equalsIgnoreCase("Code protection is enabled for the entire program memory space")) || (configfields.CodeFriendlyName.equalsIgnoreCase("ON")))) || ((configfields.CodeFriendlyName.equalsIgnoreCase("Aux Flash Code protect is enabled")) || (configfields.SettingName.equalsIgnoreCase("Standard Security, Small-sized Secure Flash")) || ((configfields.SettingName.equalsIgnoreCase("Standard Security, Medium-sized Secure Flash")) || (configfields.SettingName.equalsIgnoreCase("Standard Security, Large-sized Secure Flash")) || ((configfields.SettingName.equalsIgnoreCase("High Security, Small-sized Secure Flash")) || (configfields.SettingName.equalsIgnoreCase("High Security, Medium-sized Secure Flash")) || ((configfields.SettingName.equalsIgnoreCase("High Security, Large-sized Secure Flash")) || (configfields.CodeFriendlyName.equalsIgnoreCase("HIGH")) || ((configfields.CodeFriendlyName.equalsIgnoreCase("STNDRD")) || (configfields.CodeFriendlyName.equalsIgnoreCase("ENHNCD"))))))))
            {
                // Special Case for enhanced security for PGS segment (PIC24 GSS)
                if (configfields.FieldName.equalsIgnoreCase("GSS") && (Result != configfields.mask))
                {
                    part.CodeWPType[0].Value = (configfields.type);
                    prgrec.Part.GSS_protected = 1;
                }
                // For a programmed enabled option, an APL match on dsPIC30, dsPIC33 or PIC24 sets
                // Aux_protected. SSS on those families sets the panel type and range slot 4, and
                // other fields clear their bits in CodeWP[0].
                if (Result == configfields.value)
                {
                    if ((configfields.FieldName.equalsIgnoreCase("APL") && ((prgrec.family == FamilyDefinitions.Family.DSPIC30) || (prgrec.family == FamilyDefinitions.Family.DSPIC33) || (prgrec.family == FamilyDefinitions.Family.PIC24))))
                    {
                        prgrec.Part.Aux_protected = 1;
                    }
                    else if (configfields.FieldName.equalsIgnoreCase("SSS") && ((prgrec.family == FamilyDefinitions.Family.DSPIC30) || (prgrec.family == FamilyDefinitions.Family.DSPIC33) || prgrec.family == FamilyDefinitions.Family.PIC24))
                    {
                        part.CodeWPType[0].Value = (configfields.type);
                        part.CodeWPType[0].Name = "Panel";
                        part.CodeWPRange[4].Value = (configfields.End + 1);
                        Checked = true;
                    }
                    else
                    {
                        part.CodeWPType[0].Value = (configfields.type);
                        part.CodeWPType[0].Name = "Panel";
                        part.CodeWP[0].Value &= ~configfields.mask;
                        Checked = true;
                    }
                }
                else
                {
                    // An enabled option that is not programmed sets its bits in CodeWP[0], so a
                    // bit clear there marks a panel whose protection is on.
                    part.CodeWP[0].Value |= configfields.mask;
                }
                // Slot 1 ends with the largest End+1 among enabled options, and slot 2 (copied to
                // slot 0) with the smallest. Ends 0x0FFF then 0x1FFF leave 0x2000 in slot 1 and
                // 0x1000 in slot 2.
                if ((configfields.End > part.CodeWPRange[1].Value || firstTime1 == 0))
                {
                    part.CodeWPRange[1].Value = (configfields.End + 1);
                    part.CodeWPRange[1].Name = "Unchecked";
                    part.CodeWPType[1].Name = "Unchecked";
                    firstTime1++;
                }
                if (configfields.End < part.CodeWPRange[2].Value || firstTime2 == 0)
                {
                    part.CodeWPRange[2].Value = (configfields.End + 1);
                    part.CodeWPRange[0].Value = (configfields.End + 1);
                    part.CodeWPRange[0].Name = "Unchecked";
                    part.CodeWPRange[2].Name = "Panel";
                    part.CodeWPType[2].Value = (configfields.type);
                    part.CodeWPType[2].Name = "Panel";
                    firstTime2++;
                }
            }
            // A disabled option sets type slot 1, and slot 0 too while no panel has been Checked.
            if (((configfields.SettingName.equalsIgnoreCase("Disabled")) || (configfields.SettingName.equalsIgnoreCase("user program memory is not code-protected")) || (configfields.SettingName.equalsIgnoreCase("Code Protection is disabled")) || (configfields.CodeFriendlyName.equalsIgnoreCase("OFF"))) || ((configfields.CodeFriendlyName.equalsIgnoreCase("Aux Flash Code protect is disabled")) || (configfields.SettingName.equalsIgnoreCase("No Secure Segment")) || (configfields.CodeFriendlyName.equalsIgnoreCase("Disabled"))))
            {
                part.CodeWPType[1].Value = (configfields.type);
                if (!Checked)
                {
                    part.CodeWPType[0].Value = (configfields.type);
                    part.CodeWPType[0].Name = "Unchecked";
                }
            }
        }
    }

    private long getCsumAdd() {
        long csumadd = 0;
        PIC pic = null;
        picdevicedb.getPower();
        
        return csumadd;
    }
   
}
