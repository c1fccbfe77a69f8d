/*
 * Simulates a multi-channel DMA controller. On each simulator cycle, update() advances every
 * channel's state machine, picks the highest-priority transferring channel, and lets only that
 * channel take one timed sub-step of a word transfer. Register handles, has* presence flags and
 * dma* field values come from DMACommon. The observers installed in init react to writes of the
 * module and channel control bits. A sub-step reads an aligned source word through readMemory,
 * realigns and optionally reorders it, feeds the IP checksum and pattern matcher, then merges it
 * into one or two destination words through writeMemory before pointers, status and interrupt
 * flags are updated. init must run before update, because it builds the channel array and
 * registers the observers that deInit later removes.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.DMA;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Builds on DMACommon, which supplies the sfr* register handles, has* presence flags, field*
 * handles and dma* field values used throughout this class.
 */
public class DMA extends DMACommon {
  
  /**********************************************************************************************
   * State
   *********************************************************************************************/

  private static enum CHANNEL_STATE {
    /**
     * DISABLED waits for CHEN, ENABLED waits for a start trigger, and only TRANSFERRING channels
     * compete for the bus in determineActivePriorityChannel.
     */
    DISABLED, ENABLED, TRANSFERRING 
  }
  
  /**
   * One word moves through READING, WRITING1 and UPDATING_PTRS1, and then through WRITING2 and
   * UPDATING_PTRS2 only when bytes spill into the next destination word. SUSPENDED parks the
   * channel; CONTINUE is never stored, because setSubState swaps it for the sub-state saved at
   * suspension.
   */
  private static enum CHANNEL_SUB_STATE {
    READING, WRITING1, UPDATING_PTRS1, WRITING2, UPDATING_PTRS2, SUSPENDED, CONTINUE 
  }
  
  /**********************************************************************************************
   * Constants
   *********************************************************************************************/

  private static final long WRITE_AND_MASK[][] = {
    {0x00000000L, 0x000000FFL, 0x0000FFFFL, 0x00FFFFFFL},
    {0xFF000000L, 0x000000FFL, 0x0000FFFFL, 0x00FFFFFFL},
    {0xFFFF0000L, 0xFF0000FFL, 0x0000FFFFL, 0x00FFFFFFL},
    {0xFFFFFF00L, 0xFFFF00FFL, 0xFF00FFFFL, 0x00FFFFFFL}
  };

  /**
   * WRITE_AND_MASK above, indexed [readOff][writeOff], keeps the destination bytes the first write
   * must not touch. This table does the same for the second write into the following word. For
   * example, [0][1] = 0xFFFFFF00 clears only the low byte that receives the one byte spilled past
   * the first word.
   */
  private static final long WRITE_AND_MASK2[][] = {
    {0xFFFFFFFFL, 0xFFFFFF00L, 0xFFFF0000L, 0xFF000000L},
    {0xFFFFFFFFL, 0xFFFFFFFFL, 0xFFFFFF00L, 0xFFFF0000L},
    {0xFFFFFFFFL, 0xFFFFFFFFL, 0xFFFFFFFFL, 0xFFFFFF00L},
    {0xFFFFFFFFL, 0xFFFFFFFFL, 0xFFFFFFFFL, 0xFFFFFFFFL},
  };

  /**
   * BYTE_LIMIT_MASK[n] keeps the low n bytes of a value, for n from 0 to 4.
   */
  private static final long BYTE_LIMIT_MASK[] =
    {0x00000000L, 0x000000FFL, 0x0000FFFFL, 0x00FFFFFFL, 0xFFFFFFFFL};

  /**
   * BIT_MASK[n] has the low n+1 bits set.
   */
  private static final long BIT_MASK[] =
    {0x00000001L, 0x00000003L, 0x00000007L, 0x0000000FL, 0x0000001FL, 0x0000003FL, 0x0000007FL,
     0x000000FFL, 0x000001FFL, 0x000003FFL, 0x000007FFL, 0x00000FFFL, 0x00001FFFL, 0x00003FFFL,
     0x00007FFFL, 0x0000FFFFL, 0x0001FFFFL, 0x0003FFFFL, 0x0007FFFFL, 0x000FFFFFL, 0x001FFFFFL,
     0x003FFFFFL, 0x007FFFFFL, 0x00FFFFFFL, 0x01FFFFFFL, 0x03FFFFFFL, 0x07FFFFFFL, 0x0FFFFFFFL,
     0x1FFFFFFFL, 0x3FFFFFFFL, 0x7FFFFFFFL, 0xFFFFFFFFL};
  
  /**
   * Stopwatch cycles a sub-state waits before its work runs. With an update time of 0, a pointer
   * update runs on the first updateTransaction call after it is entered.
   */
  private static final long CHANNEL_READ_TIME = 2;
  private static final long CHANNEL_WRITE_TIME = 3;
  private static final long CHANNEL_UPDATE_TIME = 0;

  /**
   * Value of chanActive when no channel is transferring.
   */
  private static final int NO_ACTIVE_CHANNEL = -1;
  
  /**********************************************************************************************
   * Variables
   *********************************************************************************************/

  private Channel channels[];
  /**
   * channels is sized to this count, and every register loop after init stops at it.
   */
  private int numChannels;
  /**
   * Index of the channel whose updateTransaction runs this cycle; recomputed on every update.
   */
  private int chanActive = NO_ACTIVE_CHANNEL;
  /**
   * Scratch shared by aborted and triggered: the IFS register index, and the bit within it,
   * decoded from an IRQ number.
   */
  private int ifsNum, ifsOff;
  
  /**********************************************************************************************
   * Interface
   *********************************************************************************************/

  public DMA(String name) { 
    super(name);
  }  
  
  /**
   * Counts how many of the first eight DCHCON registers exist and creates that many channels,
   * numbered 0 up to the count minus one. Observers are replaced before they are attached, so this
   * class's versions are the ones registered.
   */
  @Override
  public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
    super.init(ds, pd);
    
    // Count channels, create channel objects
    numChannels = 0;
    for (int c = 0; c < 8; c++) {
      if (sfrDCHCON[c] != null) 
        numChannels++;
    }
    channels = new Channel[numChannels];
    for (int c = 0; c < numChannels; c++)
      channels[c] = new Channel(c);

    // Must come before attachObservers; otherwise the ObserverDMACON and ObserverDCHECON instances
    // defined below would not be the ones attached.
    replaceObservers();
    attachObservers();
  }
  
  @Override
  public void deInit() {
    // Removes exactly the observers attachObservers may have added. The same null checks skip
    // registers or observers that were never created.
    super.deInit();
    
    if (sfrDCRCCON  != null && observerDCRCCON  != null) sfrDCRCCON .removeObserver(observerDCRCCON );
    if (sfrDCRCDATA != null && observerDCRCDATA != null) sfrDCRCDATA.removeObserver(observerDCRCDATA);
    if (sfrDCRCXOR  != null && observerDCRCXOR  != null) sfrDCRCXOR .removeObserver(observerDCRCXOR );
    if (sfrDMACON   != null && observerDMACON   != null) sfrDMACON  .removeObserver(observerDMACON  );
    if (sfrDMASTAT  != null && observerDMASTAT  != null) sfrDMASTAT .removeObserver(observerDMASTAT );
    for (int c = 0; c < numChannels; c++) {
      if (sfrDCHCON[c] != null && observerDCHCON[c] != null) 
        sfrDCHCON[c].removeObserver(observerDCHCON[c]);
      if (sfrDCHCPTR[c] != null && observerDCHCPTR[c] != null) 
        sfrDCHCPTR[c].removeObserver(observerDCHCPTR[c]);
      if (sfrDCHCSIZ[c] != null && observerDCHCSIZ[c] != null) 
        sfrDCHCSIZ[c].removeObserver(observerDCHCSIZ[c]);
      if (sfrDCHDAT[c] != null && observerDCHDAT[c] != null) 
        sfrDCHDAT[c].removeObserver(observerDCHDAT[c]);
      if (sfrDCHDPTR[c] != null && observerDCHDPTR[c] != null) 
        sfrDCHDPTR[c].removeObserver(observerDCHDPTR[c]);
      if (sfrDCHDSA[c] != null && observerDCHDSA[c] != null) 
        sfrDCHDSA[c].removeObserver(observerDCHDSA[c]);
      if (sfrDCHDSIZ[c] != null && observerDCHDSIZ[c] != null) 
        sfrDCHDSIZ[c].removeObserver(observerDCHDSIZ[c]);
      if (sfrDCHECON[c] != null && observerDCHECON[c] != null) 
        sfrDCHECON[c].removeObserver(observerDCHECON[c]);
      if (sfrDCHINT[c] != null && observerDCHINT[c] != null) 
        sfrDCHINT[c].removeObserver(observerDCHINT[c]);
      if (sfrDCHSPTR[c] != null && observerDCHSPTR[c] != null) 
        sfrDCHSPTR[c].removeObserver(observerDCHSPTR[c]);
      if (sfrDCHSSA[c] != null && observerDCHSSA[c] != null) 
        sfrDCHSSA[c].removeObserver(observerDCHSSA[c]);
      if (sfrDCHSSIZ[c] != null && observerDCHSSIZ[c] != null) 
        sfrDCHSSIZ[c].removeObserver(observerDCHSSIZ[c]);
    }
  }
  
  @Override
  public void reset() {
  }

  /**
   * Module registers are checked unconditionally and channel 0's DCHCON always. Any other channel
   * must be complete as soon as one of its registers, or its IFS register, is present.
   */
  @Override
  protected void sanityCheck() {

    if (sfrDCRCCON  == null) missingSFR("DCRCCON");
    if (sfrDCRCDATA == null) missingSFR("DCRCDATA");
    if (sfrDCRCXOR  == null) missingSFR("DCRCXOR");
    if (sfrDMACON   == null) missingSFR("DMACON");
    if (sfrDMASTAT  == null) missingSFR("DMASTAT");

    // Per channel, verify that none of its SFRs is missing once any of them is present
    if (sfrDCHCON  [0] == null) missingSFR(PATTERN_SFR_DCHCON  [0]);
    for (int c = 0; c < numChannels; c++) {
      if (sfrDCHCON  [c] != null || sfrDCHCPTR[c] != null || sfrDCHCSIZ[c] != null || 
          sfrDCHDAT  [c] != null || sfrDCHDPTR[c] != null || sfrDCHDSA [c] != null ||
          sfrDCHDSIZ [c] != null || sfrDCHECON[c] != null || sfrDCHINT [c] != null ||
          sfrDCHSPTR [c] != null || sfrDCHSSA [c] != null || sfrDCHSSIZ[c] != null || 
          sfrDMAIFS  [c] != null) {
        if (sfrDCHCON  [c] == null) missingSFR(PATTERN_SFR_DCHCON  [c]);
        if (sfrDCHCPTR [c] == null) missingSFR(PATTERN_SFR_DCHCPTR [c]);
        if (sfrDCHCSIZ [c] == null) missingSFR(PATTERN_SFR_DCHCSIZ [c]);
        if (sfrDCHDAT  [c] == null) missingSFR(PATTERN_SFR_DCHDAT  [c]);
        if (sfrDCHDPTR [c] == null) missingSFR(PATTERN_SFR_DCHDPTR [c]);
        if (sfrDCHDSA  [c] == null) missingSFR(PATTERN_SFR_DCHDSA  [c]);
        if (sfrDCHDSIZ [c] == null) missingSFR(PATTERN_SFR_DCHDSIZ [c]);
        if (sfrDCHECON [c] == null) missingSFR(PATTERN_SFR_DCHECON [c]);
        if (sfrDCHINT  [c] == null) missingSFR(PATTERN_SFR_DCHINT  [c]);
        if (sfrDCHSPTR [c] == null) missingSFR(PATTERN_SFR_DCHSPTR [c]);
        if (sfrDCHSSA  [c] == null) missingSFR(PATTERN_SFR_DCHSSA  [c]);
        if (sfrDCHSSIZ [c] == null) missingSFR(PATTERN_SFR_DCHSSIZ [c]);
        if (sfrDMAIFS  [c] == null) missingSFR("IFS[0-8]");
      }
    }

    // DMA CRC fields
    if (!hasBITO    ) missingSFRField("DCRCCON" , "BITO"    );
    if (!hasBYTO    ) missingSFRField("DCRCCON" , "BYTO"    );
    if (!hasCRCAPP  ) missingSFRField("DCRCCON" , "CRCAPP"  );
    if (!hasCRCEN   ) missingSFRField("DCRCCON" , "CRCEN"   );
    if (!hasCRCCH   ) missingSFRField("DCRCCON" , "CRCCH"   );
    if (!hasCRCTYP  ) missingSFRField("DCRCCON" , "CRCTYP"  );
    if (!hasDCRCXOR ) missingSFRField("DCRCXOR" , "DCRCXOR" );
    if (!hasDCRCDATA) missingSFRField("DCRCDATA", "DCRCDATA");
    
    // DMA common fields
    if (!hasDMAADDR ) missingSFRField("DMAADDR" , "DMAADDR"  );
    if (!hasDMACH   ) missingSFRField("DMASTAT" , "DMACH"    );
    if (!hasFRZ     ) missingSFRField("DMACON"  , "FRZ"      );
    if (!hasON      ) missingSFRField("DMACON"  , "ON"       );
    if (!hasPLEN    ) missingSFRField("DCRCCON" , "PLEN"     );
    if (!hasRDWR    ) missingSFRField("DMASTAT" , "RDWR"     );
    if (!hasSUSPEND ) missingSFRField("DMACON"  , "SUSPEND"  );
    if (!hasWBO     ) missingSFRField("DCRCCON" , "WBO"      );

    // DMA Channel fields
    for (int c = 0; c < numChannels; c++) {
      // Field checks apply only to channels whose control register exists.
      if (sfrDCHCON[c] != null) {
        if (!hasCABORT [c]) missingSFRField(PATTERN_SFR_DCHECON[c], "CABORT" );
        if (!hasCFORCE [c]) missingSFRField(PATTERN_SFR_DCHECON[c], "CFORCE" );
        if (!hasCHAED  [c]) missingSFRField(PATTERN_SFR_DCHCON [c], "CHAED"  );
        if (!hasCHAEN  [c]) missingSFRField(PATTERN_SFR_DCHCON [c], "CHAEN"  );
        if (!hasCHAIRQ [c]) missingSFRField(PATTERN_SFR_DCHECON[c], "CHAIRQ" );
        if (!hasCHBCIE [c]) missingSFRField(PATTERN_SFR_DCHINT [c], "CHBCIE" );
        if (!hasCHBCIF [c]) missingSFRField(PATTERN_SFR_DCHINT [c], "CHBCIF" );
        if (!hasCHCCIE [c]) missingSFRField(PATTERN_SFR_DCHINT [c], "CHCCIE" );
        if (!hasCHCCIF [c]) missingSFRField(PATTERN_SFR_DCHINT [c], "CHCCIF" );
        if (!hasCHCHN  [c]) missingSFRField(PATTERN_SFR_DCHCON [c], "CHCHN"  );
        if (!hasCHCHNS [c]) missingSFRField(PATTERN_SFR_DCHCON [c], "CHCHNS" );
        if (!hasCHCPTR [c]) missingSFRField(PATTERN_SFR_DCHCPTR[c], "CHCPTR" );
        if (!hasCHCSIZ [c]) missingSFRField(PATTERN_SFR_DCHCSIZ[c], "CHCSIZ" );
        if (!hasCHDDIE [c]) missingSFRField(PATTERN_SFR_DCHINT [c], "CHDDIE" );
        if (!hasCHDDIF [c]) missingSFRField(PATTERN_SFR_DCHINT [c], "CHDDIF" );
        if (!hasCHDHIE [c]) missingSFRField(PATTERN_SFR_DCHINT [c], "CHDHIE" );
        if (!hasCHDHIF [c]) missingSFRField(PATTERN_SFR_DCHINT [c], "CHDHIF" );
        if (!hasCHDPTR [c]) missingSFRField(PATTERN_SFR_DCHDPTR[c], "CHDPTR" );
        if (!hasCHDSA  [c]) missingSFRField(PATTERN_SFR_DCHDSA [c], PATTERN_FIELD_CHDSA[c]);
        if (!hasCHDSIZ [c]) missingSFRField(PATTERN_SFR_DCHDSIZ[c], "CHDSIZ" );
        if (!hasCHEDET [c]) missingSFRField(PATTERN_SFR_DCHCON [c], "CHEDET" );
        if (!hasCHEN   [c]) missingSFRField(PATTERN_SFR_DCHCON [c], "CHEN"   ); 
        if (!hasCHERIE [c]) missingSFRField(PATTERN_SFR_DCHINT [c], "CHERIE" );
        if (!hasCHERIF [c]) missingSFRField(PATTERN_SFR_DCHINT [c], "CHERIF" );
        if (!hasCHPDAT [c]) missingSFRField(PATTERN_SFR_DCHDAT [c], "DCHPDAT|CHPDAT");
        if (!hasCHPRI  [c]) missingSFRField(PATTERN_SFR_DCHCON [c], "CHPRI" );
        if (!hasCHSDIE [c]) missingSFRField(PATTERN_SFR_DCHINT [c], "CHSDIE" );
        if (!hasCHSDIF [c]) missingSFRField(PATTERN_SFR_DCHINT [c], "CHSDIF" );
        if (!hasCHSHIE [c]) missingSFRField(PATTERN_SFR_DCHINT [c], "CHSHIE" );
        if (!hasCHSHIF [c]) missingSFRField(PATTERN_SFR_DCHINT [c], "CHSHIF" );
        if (!hasCHSIRQ [c]) missingSFRField(PATTERN_SFR_DCHECON[c], "CHSIRQ" );
        if (!hasCHSPTR [c]) missingSFRField(PATTERN_SFR_DCHSPTR[c], "CHSPTR" );
        if (!hasCHSSA  [c]) missingSFRField(PATTERN_SFR_DCHSSA [c], PATTERN_FIELD_CHSSA[c]);
        if (!hasCHSSIZ [c]) missingSFRField(PATTERN_SFR_DCHSSIZ[c], "CHSSIZ" );
        if (!hasCHTAIE [c]) missingSFRField(PATTERN_SFR_DCHINT [c], "CHTAIE" );
        if (!hasCHTAIF [c]) missingSFRField(PATTERN_SFR_DCHINT [c], "CHTAIF" );
        if (!hasDMAIF  [c]) missingSFRField("IFS[0-8]"            , PATTERN_FIELD_DMAIF[c] );     
        if (!hasPATEN  [c]) missingSFRField(PATTERN_SFR_DCHECON[c], "PATEN"  );
        if (!hasSIRQEN [c]) missingSFRField(PATTERN_SFR_DCHECON[c], "SIRQEN" );
      }
    }
  }

  /**
   * Creates this class's observers for DMACON and for each existing DCHECON, ready for
   * attachObservers to register.
   */
  private void replaceObservers() {
    if (sfrDMACON != null) observerDMACON = new ObserverDMACON();
    for (int c = 0; c < numChannels; c++) 
      if (sfrDCHECON[c] != null) 
        observerDCHECON[c] = new ObserverDCHECON(c);  
  }

  /**
   * Update function invoked by the simulator framework on each cycle.
   */
  @Override
  public void update() {
    // update all channels
    for (Channel channel : channels) 
      channel.update();

    // check if the DMA can make a transfer and proceed if so
    determineActivePriorityChannel();
    // Channels first update their state, which can start or abort a transfer in this very cycle.
    // Then only the winning channel advances its transaction, so at most one bus step happens per
    // cycle across all channels.
    if (chanActive != NO_ACTIVE_CHANNEL) 
      channels[chanActive].updateTransaction();      
  }
  
  /**
   * Reads from whichever of file, SFR or program memory contains the address, with each range end
   * exclusive. An address in none of them yields 0 without raising any flag.
   */
  private long readMemory(long address) {
    long retVal = 0;
    if      (address >= fileMemStartAddr && address < fileMemEndAddr) retVal = fileMem.ReadWord(address);
    else if (address >= sfrMemStartAddr  && address < sfrMemEndAddr ) retVal = sfrMem .ReadWord(address);
    else if (address >= progMemStartAddr && address < progMemEndAddr) retVal = progMem.ReadWord(address);
    return retVal;
  }

  /**
   * Uses the same range dispatch as readMemory; a write outside all three ranges is dropped.
   */
  private void writeMemory(long address, long val) {
    if      (address >= fileMemStartAddr && address < fileMemEndAddr) fileMem.WriteWord(address, val);
    else if (address >= sfrMemStartAddr  && address < sfrMemEndAddr ) sfrMem .WriteWord(address, val);
    else if (address >= progMemStartAddr && address < progMemEndAddr) progMem.WriteWord(address, val);
  }

  /**
   * Selects the channel with the highest priority that is currently transferring
   * and stores its index in chanActive.
   */
  private void determineActivePriorityChannel() {
    chanActive = NO_ACTIVE_CHANNEL;
    // Scans from the highest index downward and takes a channel whenever its CHPRI is at least the
    // current best. The highest priority therefore wins, and on a tie the lowest-numbered channel
    // wins. For example, channels 1 and 3 both at priority 2 select channel 1.
    for (int c = numChannels - 1; c >= 0; c--) {
      if (channels[c].getState() == CHANNEL_STATE.TRANSFERRING) {
        if (chanActive == NO_ACTIVE_CHANNEL)
          chanActive = c;
        else if (dmaCHPRI[c] >= dmaCHPRI[chanActive]) 
          chanActive = c;
      }
    }
  }

  /**
  * When ON bit changes, DMA starts operating or stops
  * Turning the DMA off halts all channel activity.
  */
  private void enableDMA(int on) {
    // Values other than 0 and 1 are ignored.
    switch (on) {
      case 0: // Disable DMA 
        // Channel state is left as it is here; it is only reset when ON is set again.
        periphSet.removeFromActivePeripheralList(this); 
        break; 
      case 1: // Enable DMA
        periphSet.addToActivePeripheralList(this);
        sfrDMASTAT.privilegedWrite(0); // Clear the status register
        sfrDMAADDR.privilegedWrite(0); // Clear the last bus transaction address
        // Each reset restores ENABLED or DISABLED from that channel's CHEN and drops any
        // half-finished block counters.
        for (Channel c : channels)
          c.reset();
      break;
    }
  }
  
  private void attachObservers() {
    // deInit removes exactly this set of observers, under the same null checks.
    if (sfrDCRCCON  != null && observerDCRCCON  != null) sfrDCRCCON .addObserver(observerDCRCCON );
    if (sfrDCRCDATA != null && observerDCRCDATA != null) sfrDCRCDATA.addObserver(observerDCRCDATA);
    if (sfrDCRCXOR  != null && observerDCRCXOR  != null) sfrDCRCXOR .addObserver(observerDCRCXOR );
    if (sfrDMACON   != null && observerDMACON   != null) sfrDMACON  .addObserver(observerDMACON  );
    if (sfrDMASTAT  != null && observerDMASTAT  != null) sfrDMASTAT .addObserver(observerDMASTAT );
    for (int c = 0; c < numChannels; c++) {
      if (sfrDCHCON[c] != null && observerDCHCON[c] != null) 
        sfrDCHCON[c].addObserver(observerDCHCON[c]);
      if (sfrDCHCPTR[c] != null && observerDCHCPTR[c] != null) 
        sfrDCHCPTR[c].addObserver(observerDCHCPTR[c]);
      if (sfrDCHCSIZ[c] != null && observerDCHCSIZ[c] != null) 
        sfrDCHCSIZ[c].addObserver(observerDCHCSIZ[c]);
      if (sfrDCHDAT[c] != null && observerDCHDAT[c] != null) 
        sfrDCHDAT[c].addObserver(observerDCHDAT[c]);
      if (sfrDCHDPTR[c] != null && observerDCHDPTR[c] != null) 
        sfrDCHDPTR[c].addObserver(observerDCHDPTR[c]);
      if (sfrDCHDSA[c] != null && observerDCHDSA[c] != null) 
        sfrDCHDSA[c].addObserver(observerDCHDSA[c]);
      if (sfrDCHDSIZ[c] != null && observerDCHDSIZ[c] != null) 
        sfrDCHDSIZ[c].addObserver(observerDCHDSIZ[c]);
      if (sfrDCHECON[c] != null && observerDCHECON[c] != null) 
        sfrDCHECON[c].addObserver(observerDCHECON[c]);
      if (sfrDCHINT[c] != null && observerDCHINT[c] != null) 
        sfrDCHINT[c].addObserver(observerDCHINT[c]);
      if (sfrDCHSPTR[c] != null && observerDCHSPTR[c] != null) 
        sfrDCHSPTR[c].addObserver(observerDCHSPTR[c]);
      if (sfrDCHSSA[c] != null && observerDCHSSA[c] != null) 
        sfrDCHSSA[c].addObserver(observerDCHSSA[c]);
      if (sfrDCHSSIZ[c] != null && observerDCHSSIZ[c] != null) 
        sfrDCHSSIZ[c].addObserver(observerDCHSSIZ[c]);
    }
  }

  
  /**
   * Used when the SUSPEND bit changes; propagates the suspend request to all channels.
   */
  public void suspend() {
    for (Channel c : channels)
      c.suspend();
  }
  
  public CHANNEL_STATE getChannelState(int c) {
    // c is a channel index from 0 to numChannels-1; no bounds check is made.
    return channels[c].getState();
  }
  
  public CHANNEL_SUB_STATE getChannelSubState(int c) {
    return channels[c].getSubState();
  }
  
  /**********************************************************************************************
   * DMA Channel Class
   *********************************************************************************************/
    
  private class Channel {
    /**
     * bytesRead/bytesWritten count the current block, cellBytes* the current cell, and
     * transaction* the last word step. readOff and writeOff are the byte offsets of the current
     * source and destination addresses within their 32-bit words.
     */
    private int blockSize, bytesRead, bytesWritten, cellBytesRead, cellBytesWritten, chan, 
        delayedEnable, numBytesMatched, readOff, transactionBytesRead,transactionBytesWritten, 
        transferBytesRead, transferBytesWritten, transferSize, writeOff;
    /**
     * patternMatched ends a block early. subStateTargetNeeded asks updateSubStateTarget to time a
     * newly entered sub-state. suspendPending diverts the next sub-state change into SUSPENDED.
     * triggerPending holds a start trigger caught while disabled.
     */
    private boolean patternMatched, subStateTargetNeeded, suspendPending, triggerPending;
    /**
     * readAddr and writeAddr are the running source and destination addresses, and readVal holds
     * the current source bytes right-aligned. The crc* and checksum* fields carry the running IP
     * checksum and an odd byte held over between reads.
     */
    private long readAddr, readVal, subStateTarget, writeAddr, crcBufferedReadVal, crcBufferedBytes, 
                 checksumBytesProcessed, checksumCRC;
    private int crcNumBufferedBytes;
    private boolean crcCalcStarted;
    private CHANNEL_STATE state;
    /**
     * suspendSubState is the sub-state a suspended channel resumes with.
     */
    private CHANNEL_SUB_STATE subState, suspendSubState;

    public Channel(int chan) {
      this.chan = chan;
      // subState stays unset until the channel first enters TRANSFERRING, which sets it to
      // READING.
      state = CHANNEL_STATE.DISABLED;
    }
    
    public CHANNEL_STATE getState() {
      return state;
    }
    
    public CHANNEL_SUB_STATE getSubState() {
      return subState;
    }
    
    /**
     * Called on abort and whenever the module turns on. Addresses and sub-state are not cleared
     * here, because entering TRANSFERRING with blockSize 0 reloads them.
     */
    public void reset() {
      blockSize = 0;
      bytesRead = 0;
      bytesWritten = 0;
      crcBufferedReadVal = 0;
      checksumBytesProcessed = 0;
      checksumCRC = 0;
      crcBufferedBytes = 0;
      crcNumBufferedBytes = 0;
      crcCalcStarted = false;
      numBytesMatched = 0; 
      patternMatched = false;
      suspendPending = false;
      transferSize = 0;
      if (dmaCHEN[chan] == 1)
        setState(CHANNEL_STATE.ENABLED);
      else
        setState(CHANNEL_STATE.DISABLED);
      if (hasCHEDET[chan]) sfrDCHCON[chan].privilegedSetFieldValue(fieldCHEDET[chan], 0);
    }
    
    private void update() {
      // Runs on every cycle, whichever channel holds the bus. The recursive calls let a channel go
      // from DISABLED through ENABLED to TRANSFERRING in one cycle when it is enabled and
      // triggered at once.
      switch (state) {
        case DISABLED:
          // Latching a trigger while disabled comes before enabling, so the latched trigger is
          // consumed by triggered() once the channel is ENABLED.
          checkTriggerPending();
          checkDelayedEnable();
          if (enabled()) {
            setState(CHANNEL_STATE.ENABLED);
            update();
          }
          break;
        case ENABLED:
          if (triggered()) {
            setState(CHANNEL_STATE.TRANSFERRING);
            update();
          }
          break;
        case TRANSFERRING:
          if (aborted())
            reset();
          break;
      }
    }
    
    /**
     * Advance a channel that is the highest priority transferring channel and has not finished 
     * with its load.  The channel operates over three kinds of sub-states (READING, WRITING, 
     * UPDATING) with constant delay in each.
     */
    public void updateTransaction() {
      // A newly entered sub-state is timed once; later calls only compare the stopwatch against
      // that target. For example, READING entered at stopwatch 100 acts on the first call at 102
      // or later.
      updateSubStateTarget();  
      if (processor.getStopwatch() >= subStateTarget) {
        switch (subState) {
          case READING:
            // Reads the aligned word, then shifts it right by the source offset, so readVal holds
            // the 4 - readOff bytes from readAddr onward in its low end. For example, readAddr 6
            // reads the word at 4 and keeps bytes 6 and 7.
            readOff = (int)(readAddr % 4);
            try {
              readVal = readMemory(readAddr - readOff);
            } catch (Exception e) {
              // If the read throws, the channel error flag is set and readVal keeps its prior
              // value.
              sfrDCHINT[chan].setFieldValue(fieldCHERIF[chan], 1);
            }
            // Reordering works on the whole aligned word, before the offset shift.
            handleByteReordering();
            readVal >>= (8 * readOff);
            // Checksum and pattern matching both see the bytes after reordering and shifting.
            calculateChecksumCRC();
            checkPaternMatch();
            setSubState(CHANNEL_SUB_STATE.WRITING1);
            // DMASTAT and DMAADDR record this read with RDWR 1 and the unaligned source address.
            updateStatus(1, readAddr);
            break;
          case WRITING1:
            // WRITE_AND_MASK keeps the destination bytes below writeOff and those above the read
            // bytes. readVal, shifted up by writeOff bytes, fills the rest. Bytes pushed past bit
            // 31 are cut off here and written later by WRITING2.
            writeOff = (int)(writeAddr % 4);
            try {
              tempDestVal = readMemory(writeAddr - writeOff); // Read the current value at the write location
            } catch (Exception e) {
              sfrDCHINT[chan].setFieldValue(fieldCHERIF[chan], 1);
            }
            tempDestVal = tempDestVal & WRITE_AND_MASK[readOff][writeOff]; // Mask it to preserve other low values
            bytesLeft = transferSize - transferBytesWritten;
            // When fewer than four bytes of the cell remain, source bytes past the cell end are
            // zeroed before merging.
            if (bytesLeft < 4) 
              readVal &= BYTE_LIMIT_MASK[bytesLeft];
            tempSrcVal = (readVal << (writeOff * 8)) & 0xFFFFFFFFL;
            tempDestVal = tempDestVal | tempSrcVal; // Set the new high values
            writeResult(writeAddr - writeOff, tempDestVal); // Write value to memory
            if (subState == CHANNEL_SUB_STATE.WRITING1)
              setSubState(CHANNEL_SUB_STATE.UPDATING_PTRS1);
            else
              setSubState(CHANNEL_SUB_STATE.UPDATING_PTRS2);
            updateStatus(0, writeAddr);
            break;
          case WRITING2:
            // writeAddr is word aligned here, having been advanced by 4 - writeOff. The source
            // bytes that did not fit are shifted down by 4 - writeOff bytes and merged under
            // WRITE_AND_MASK2. With readOff 0 and writeOff 1, WRITING1 stores three bytes and this
            // step stores the fourth in the low byte of the next word.
            try {
              tempDestVal = readMemory(writeAddr); // Read the current value at the write location
            } catch (Exception e) {
              sfrDCHINT[chan].setFieldValue(fieldCHERIF[chan], 1);
            }
            tempDestVal = tempDestVal & WRITE_AND_MASK2[readOff][writeOff]; // Mask it to preserve other high values
            tempSrcVal = (readVal >> ((4 - writeOff) * 8)) & 0xFFFFFFFFL;          
            tempDestVal = tempDestVal | tempSrcVal; // Set the new low bits
            writeResult(writeAddr, tempDestVal); // Write value to memory
            setSubState(CHANNEL_SUB_STATE.UPDATING_PTRS2);  
            updateStatus(0, writeAddr);
            break;
          case UPDATING_PTRS1:
            // Counts the bytes taken from the source word and the bytes the first write could
            // hold, then advances both addresses by those amounts before publishing pointers and
            // flags.
            transactionBytesRead = 4 - readOff;
            transactionBytesWritten = 4 - writeOff;
            bytesRead += transactionBytesRead;
            bytesWritten += transactionBytesWritten;
            cellBytesRead += transactionBytesRead;
            cellBytesWritten += transactionBytesWritten;
            readAddr += transactionBytesRead;
            writeAddr += transactionBytesWritten; 
            updatePointers();
            updateInteruptFlags();
            subState = CHANNEL_SUB_STATE.READING;
            // At block end (the larger of source and destination size, or an early pattern match),
            // the checksum is finished and the channel either re-arms through CHAEN or clears
            // CHEN, then lets a chained neighbour start. At a cell end the channel only returns to
            // ENABLED to wait for the next trigger.
            if (bytesWritten >= blockSize || patternMatched) {
              completeChecksumCRC();
              patternMatched = false;
              if (dmaCHAEN[chan] == 1) {
                setState(CHANNEL_STATE.ENABLED);
              } else {
                sfrDCHCON[chan].setFieldValue(fieldCHEN[chan], 0);
                setState(CHANNEL_STATE.DISABLED);
              }
              notifyChannelComplete();
            } else if (bytesWritten >= transferSize)
              setState(CHANNEL_STATE.ENABLED);
            else if (writeOff > readOff && subState != CHANNEL_SUB_STATE.UPDATING_PTRS2)
              subState = CHANNEL_SUB_STATE.WRITING2;
            // Goes through setSubState so that a pending suspend and the sub-state timer apply to
            // the next step.
            setSubState(subState);
            break;
          case UPDATING_PTRS2:
            transactionBytesRead = 0;
            // Only the destination moves, by the writeOff - readOff spilled bytes. With readOff 0
            // and writeOff 1, the two updates add 3 and 1, giving 4 bytes written for 4 read.
            transactionBytesWritten = writeOff - readOff;
            bytesRead += transactionBytesRead;
            bytesWritten += transactionBytesWritten;
            cellBytesRead += transactionBytesRead;
            cellBytesWritten += transactionBytesWritten;
            readAddr += transactionBytesRead;
            writeAddr += transactionBytesWritten; 
            updatePointers();
            updateInteruptFlags();
            subState = CHANNEL_SUB_STATE.READING;
            if (bytesWritten >= blockSize || patternMatched) {
              completeChecksumCRC();
              patternMatched = false;
              if (dmaCHAEN[chan] == 1) {
                setState(CHANNEL_STATE.ENABLED);
              } else {
                sfrDCHCON[chan].setFieldValue(fieldCHEN[chan], 0);
                setState(CHANNEL_STATE.DISABLED);
              }
            } else if (bytesWritten >= transferSize)
              setState(CHANNEL_STATE.ENABLED);
            setSubState(subState);
            break;
          case SUSPENDED:
            // SUSPENDED sets no new timing target; the channel checks on each call until SUSPEND
            // clears, then resumes through CONTINUE.
            if (dmaSUSPEND == 0)
              setSubState(CHANNEL_SUB_STATE.CONTINUE);
            break;
        }
      }
    }

   /**
    * Sets the channel interrupt flags from the number of bytes written so far.
    */
    private void updateInteruptFlags() {
      // Source done flag when source size bytes have been written
      if (hasCHSDIF[chan]) {
        // Flags are only ever set in this method, never cleared.
        if (bytesWritten >= dmaCHSSIZ[chan]) 
          sfrDCHINT[chan].setFieldValue(fieldCHSDIF[chan], 1);
      }        
      // Source half empty flag when about half of the source size bytes have been written
      if (hasCHSHIF[chan]) {
        // Each step adds at most four bytes, so a count rising through this five-value window
        // always lands in it at least once. For example, a source size of 10 gives the window
        // 5..9, and a count of 8 sets the flag.
        low = dmaCHSSIZ[chan]/2;
        high = low + 4;
        if (bytesWritten >= low && bytesWritten <= high)
          sfrDCHINT[chan].setFieldValue(fieldCHSHIF[chan], 1);
      }
      // Destination done flag when the destination pointer reaches the destination size
      if (hasCHDDIF[chan]) { 
        // Compares the destination pointer field value, not the byte count, against the
        // destination size.
        if (dmaCHDPTR[chan] >= dmaCHDSIZ[chan])
          sfrDCHINT[chan].setFieldValue(fieldCHDDIF[chan], 1);
      }
      // Destination half full flag when about half of the destination size bytes have been written
      if (hasCHDHIF[chan]) {
        low = dmaCHDSIZ[chan]/2;
        high = low + 4;
        if (bytesWritten >= low && bytesWritten <= high)
          sfrDCHINT[chan].setFieldValue(fieldCHDHIF[chan], 1);
      }
      // Block transfer complete flag when transferSize bytes have been written
      if (hasCHBCIF[chan]) { 
        // transferSize is the cell length: the smaller of block size and CHCSIZ.
        if (bytesWritten >= transferSize)
          sfrDCHINT[chan].setFieldValue(fieldCHBCIF[chan], 1);
      }
      // Cell transfer complete flag when the written bytes reach the cell size
      if (hasCHCCIF[chan]) { 
        // Uses the same five-value window, placed at the cell size.
        low = dmaCHCSIZ[chan];
        high = low + 4;
        if (bytesWritten >= low && bytesWritten <= high)
          sfrDCHINT[chan].setFieldValue(fieldCHCCIF[chan], 1);
      }
    }

    /**
     * Entering ENABLED clears blockSize, so the next entry to TRANSFERRING reloads addresses and
     * counters from CHSSA and CHDSA. The check against the old state happens before state is
     * assigned at the end.
     */
    public void setState(CHANNEL_STATE newState) {
      
      // Setup at state transition
      switch (newState) {
        case DISABLED:
          if (hasCHBUSY[chan]) sfrDCHCON[chan].privilegedSetFieldValue(fieldCHBUSY[chan], 0);
          if (hasCHEDET[chan]) sfrDCHCON[chan].privilegedSetFieldValue(fieldCHEDET[chan], 0);
          break;
        case ENABLED:
          blockSize = 0;
          if (hasCHBUSY[chan]) sfrDCHCON[chan].privilegedSetFieldValue(fieldCHBUSY[chan], 1);
          if (hasCHEDET[chan]) sfrDCHCON[chan].privilegedSetFieldValue(fieldCHEDET[chan], 0);
          break;
        case TRANSFERRING:
          if (state == CHANNEL_STATE.ENABLED && blockSize == 0) { // Start a new block
            setSubState(CHANNEL_SUB_STATE.READING);
            bytesRead = 0;
            bytesWritten = 0;
            cellBytesRead = 0;
            cellBytesWritten = 0;
            transferBytesRead = 0;
            transferBytesWritten = 0;  
            readAddr = dmaCHSSA[chan];
            writeAddr = dmaCHDSA[chan];
            // A block runs to the larger of source and destination size. For example, source 8 and
            // destination 4 give an 8-byte block, written in cells of min(8, CHCSIZ).
            blockSize = Math.max(dmaCHSSIZ[chan], dmaCHDSIZ[chan]);
            transferSize = Math.min(blockSize, dmaCHCSIZ[chan]); // Size of each cell
            if (hasCHEDET[chan]) sfrDCHCON[chan].privilegedSetFieldValue(fieldCHEDET[chan], 1);
            sfrDCHCPTR[chan].privilegedSetFieldValue(fieldCHCPTR[chan], cellBytesWritten);
          }     
          break;
      }
      state = newState;
    }
    
    /**
     * A pending suspend saves the requested sub-state and parks the channel instead. CONTINUE is
     * replaced by that saved sub-state, so subState never holds CONTINUE. Every change re-arms the
     * sub-state timer.
     */
    private void setSubState(CHANNEL_SUB_STATE newState) {
      if (suspendPending) {
        suspendSubState = newState;
        newState = CHANNEL_SUB_STATE.SUSPENDED;
      }
      if (newState == CHANNEL_SUB_STATE.CONTINUE)
        newState = suspendSubState;
      subStateTargetNeeded = true;
      subState = newState;
    }
      
    /**
    * Evaluated on every clocking cycle while the channel is disabled.
    * With auto enable set, the channel enables itself again.
    */
    private boolean enabled() {
      if (dmaCHAEN[chan] == 1)
        sfrDCHCON[chan].setFieldValue(fieldCHEN[chan], 1);
      return (dmaCHEN[chan] == 1);
    }
    
     /**
     * Evaluated on every clocking cycle when the channel is transferring.
     */
    private boolean aborted() {
      // CABORT takes precedence over the abort IRQ and is consumed by clearing dmaCABORT. The IRQ
      // number splits into an IFS register index and bit; for example, IRQ 40 checks bit 8 of IFS
      // register 1. A missing IFS register never aborts.
      boolean retVal = false;
      if (dmaCABORT[chan] == 1) {
        dmaCABORT[chan] = 0;
        retVal = true;
      } else if (dmaAIRQEN[chan] == 1) {
        ifsNum = dmaCHAIRQ[chan]/32;
        ifsOff = dmaCHAIRQ[chan]%32;
        retVal = (sfrIFS[ifsNum] != null && sfrIFS[ifsNum].isBitSet(ifsOff));
        if (retVal) sfrDCHINT[chan].setFieldValue(fieldCHTAIF[chan], 1);
      }
      return retVal;
    }

    /**
     * Evaluated on every clocking cycle when the channel is enabled.
     * A transfer is triggered by a pending trigger, by a forced transfer, or by the
     * interrupt flag selected by CHSIRQ when start interrupts are enabled.
     */
    private boolean triggered() {
      // Precedence is the latched trigger, then CFORCE (consumed here), then the start IRQ,
      // decoded as in aborted. The IRQ flag itself is not cleared, so while it stays set, the
      // channel triggers again each time it returns to ENABLED.
      boolean retVal = false;
      if (triggerPending) {
        triggerPending = false;
        retVal = true;
      } else if (dmaCFORCE[chan] == 1) {
        dmaCFORCE[chan] = 0;
        retVal = true;
      } else if (dmaSIRQEN[chan] == 1) {
        ifsNum = dmaCHSIRQ[chan]/32;
        ifsOff = dmaCHSIRQ[chan]%32;
        retVal = (sfrIFS[ifsNum] != null && sfrIFS[ifsNum].isBitSet(ifsOff));
      }
      return retVal;
    }
 
    private void updateSubStateTarget() {
      // SUSPENDED has no case here, so entering it leaves the previous target in place.
      if (subStateTargetNeeded) {
        switch (subState) {
          case READING:
            subStateTarget = processor.getStopwatch() + CHANNEL_READ_TIME;
            break;          
          case WRITING1:
          case WRITING2:
            subStateTarget = processor.getStopwatch() + CHANNEL_WRITE_TIME;
            break;
          case UPDATING_PTRS1:
          case UPDATING_PTRS2:
            subStateTarget = processor.getStopwatch() + CHANNEL_UPDATE_TIME;
            break;
        }
        subStateTargetNeeded = false;
      }
    }
    
    /**
     * Marks a suspend as pending while the SUSPEND bit is set; the channel enters the
     * SUSPENDED sub-state on its next sub-state change.
     */
    public void suspend() {
      // Recomputed on every SUSPEND change, so clearing SUSPEND before the next sub-state change
      // cancels the pending suspend.
      suspendPending = (dmaSUSPEND == 1 && subState != CHANNEL_SUB_STATE.SUSPENDED); 
    }
    
    private void updatePointers() {
      // Publishes the running addresses and cell count with privileged writes after each
      // pointer-update sub-state.
      sfrDCHSPTR[chan].privilegedSetFieldValue(fieldCHSPTR[chan], readAddr);
      sfrDCHDPTR[chan].privilegedSetFieldValue(fieldCHDPTR[chan], writeAddr);
      sfrDCHCPTR[chan].privilegedSetFieldValue(fieldCHCPTR[chan], cellBytesWritten); 
    }
    
    private void checkTriggerPending() {
      // Only while CHAED is set. It reuses triggered(), so a forced transfer or start IRQ seen
      // while disabled is remembered until the channel is ENABLED.
      if (!triggerPending && dmaCHAED[chan] == 1)
        triggerPending = triggered();
    }
    
    public void clearTriggerPending() {
      // Called by ObserverDCHCON when CHAED goes from 1 to 0.
      triggerPending = false;
    }
    
    /**
     * A lower neighbour chained with CHCHNS 0, or a higher one chained with CHCHNS 1, that is
     * currently off gets a delayed enable. This runs inside updateTransaction, after every channel
     * has updated, so the neighbour sets CHEN during the next cycle's update.
     */
    private void notifyChannelComplete() {
      if (this.chan > 0) { // Notify the preceding channel, which would need to be self disabled 
        if (dmaCHCHN[chan-1] == 1 && dmaCHCHNS[chan-1] == 0 && dmaCHEN[chan-1] == 0)
          channels[chan-1].updateFromAbove();
      }
      if (this.chan < numChannels-1) { // Notify the following channel, which would need to be self disabled 
        if (dmaCHCHN[chan+1] == 1 && dmaCHCHNS[chan+1] == 1 && dmaCHEN[chan+1] == 0)
          channels[chan+1].updateFromBelow();
      }
    }
    
    private void updateFromAbove() {
      delayedEnable = 1;
    }

    private void updateFromBelow() {
      delayedEnable = 1;
    }
    
    private void checkDelayedEnable() {
      // Any state other than DISABLED cancels a pending delayed enable. Otherwise the counter
      // drops once per cycle and sets CHEN through the register when it reaches zero.
      if (state != CHANNEL_STATE.DISABLED)
        delayedEnable = 0;
      if (delayedEnable > 0) {
        delayedEnable--;
        if (delayedEnable == 0)
          sfrDCHCON[chan].setFieldValue(fieldCHEN[chan], 1);
      }
    }
  
    /**
     * Scratch values: bytesLeft, tempDestVal and tempSrcVal for the write sub-states, low and high
     * for the flag windows, and tempByte for pattern matching.
     */
    private int bytesLeft;
    private long tempDestVal, tempSrcVal;
    private int low, high, tempByte;
    // Uses the incoming readVal and number of bytes that were read in
    private void checkPaternMatch() {
      // Checks the 4 - readOff valid bytes, low to high. Length 0 compares bytes against CHPDAT.
      // Length 1 needs the low pattern byte followed by the high one; with CHPIGNEN, a byte equal
      // to CHPIGN between them is skipped. numBytesMatched carries a partial match across reads,
      // so pattern 0x0D0A matches 0x0A then 0x0D even when they fall in different words.
      if (dmaPATEN[chan] == 1 && !patternMatched) {
        for (int b = 0; b < 4-readOff; b++) { // Loop over the bytes read
          tempByte = (int)(readVal >> (b * 8)) & 0x000000FF;
          switch (dmaCHPATLEN[chan]) {
            case 0: // Check for match with lower pattern value byte
              patternMatched = (tempByte == dmaCHPDAT[chan]);
              break;
            case 1: // Check for match with lower and higher pattern value bytes
              switch (numBytesMatched) {
                case 0:
                  if (tempByte == (dmaCHPDAT[chan] & 0x000000FF)) 
                    numBytesMatched = 1;
                  break;
                case 1:
                  if (tempByte == ((dmaCHPDAT[chan] >> 8) & 0x000000FF)) {
                    numBytesMatched = 0;
                    patternMatched = true;
                  } else if (dmaCHPIGNEN[chan] == 1) {
                    if (tempByte != dmaCHPIGN[chan]) 
                      numBytesMatched = 0;
                    // Do not change number of bytes matched if ignored byte is used.
                  } else
                    numBytesMatched = 0;
                  break;
              }
              break;
          }
        }
      }
    } 
    
    private void updateStatus(int rdwr, long address) {
      // rdwr is 1 for a read and 0 for a write, as passed by the sub-states.
      if (hasDMARCH) sfrDMASTAT.privilegedSetFieldValue(fieldDMARCH, chan);  
      if (hasDMACH ) sfrDMASTAT.privilegedSetFieldValue(fieldDMACH, chan);  
      if (hasRDWR  ) sfrDMASTAT.privilegedSetFieldValue(fieldRDWR, rdwr);  
      sfrDMAADDR.privilegedWrite(address);
    }
    
    private void handleByteReordering() {
      // Applies only to the CRC channel with WBO set. For 0x11223344, BYTO 1 gives 0x44332211,
      // BYTO 2 gives 0x33441122, and BYTO 3 gives 0x22114433.
      if (dmaCRCCH == chan && dmaWBO == 1) {
        switch (dmaBYTO) {
          case 1: // Reverse the byte order
            readVal = ((readVal >> 0 ) & 0xFF) << 24
                    | ((readVal >> 8 ) & 0xFF) << 16
                    | ((readVal >> 16) & 0xFF) << 8
                    | ((readVal >> 24) & 0xFF);
            break;
          case 2: // Swap the half words
            readVal = ((readVal & 0xFFFF) << 16)
                    | ((readVal >> 16) & 0xFFFF);
            break;
          case 3: // Swap the bytes within each half word
            readVal = ((readVal >> 0 ) & 0xFF) << 8
                    | ((readVal >> 8 ) & 0xFF)
                    | ((readVal >> 16) & 0xFF) << 24
                    | ((readVal >> 24) & 0xFF) << 16;            
            break;
        }
      }
    }
    
    private long tempReadVal;
    private int bitsInReadVal, bytesInReadVal;
    private void calculateChecksumCRC() {
      long addend = 0;
      // With BITO set, each byte is bit-reversed in place, so 0x01 becomes 0x80. Long.reverse
      // moves the byte to the top eight bits, and >>> 56 brings it back down.
      if (dmaCRCCH == chan && dmaCRCEN == 1) {
        // Bit reverse each byte if specified by bit order
        if (dmaBITO == 1) 
          tempReadVal =  ((Long.reverse((readVal >> 24) & 0xFF) >>> 56) << 24)
                       | ((Long.reverse((readVal >> 16) & 0xFF) >>> 56) << 16)
                       | ((Long.reverse((readVal >> 8 ) & 0xFF) >>> 56) << 8)
                       | (Long.reverse((readVal      ) & 0xFF) >>> 56);
        else 
          tempReadVal = readVal;

        // A byte left over from the previous read is placed below the new bytes, then 16-bit half
        // words are summed from the low end and an odd final byte is held back. For example,
        // leftover 0xAB with new bytes 0x33, 0x22, 0x11 sums 0x33AB and 0x1122.
        bytesInReadVal = 4 - readOff;
        crcBufferedReadVal = tempReadVal;        
        // Add any buffered bytes 
        unbufferCRCBytes();
        bitsInReadVal = bytesInReadVal * 8;
        if (dmaCRCTYP == 1) { // IP Checksum-16 bit calculation
          // Add each 16-bit half word of the read value
          while (bytesInReadVal >= 2) {
            updateChecksum(crcBufferedReadVal & 0x0000FFFFL);
            crcBufferedReadVal >>= 16;
            bytesInReadVal -= 2;
          }
          if (bytesInReadVal == 1) 
            bufferCRCBytes(crcBufferedReadVal, 1);       
        } else if (dmaCRCTYP == 0) { // LFSR-32 bit calculation
        }
      }
    }
    
    private void bufferCRCBytes(long newVal, int numBytes) {
      // Appends bytes below any already buffered. Old bits above the count are never cleared, but
      // BYTE_LIMIT_MASK removes them when the bytes are read back.
      crcBufferedBytes <<= (numBytes * 8); 
      crcBufferedBytes |= (newVal & BYTE_LIMIT_MASK[numBytes]);
      crcNumBufferedBytes += numBytes;
    }
    
    private void unbufferCRCBytes() {
      // Puts the buffered bytes under the new read value and adds their count to bytesInReadVal,
      // which the summing loop then consumes.
      if (crcNumBufferedBytes > 0) {
        crcBufferedReadVal <<= (crcNumBufferedBytes * 8);
        crcBufferedReadVal |= (crcBufferedBytes & BYTE_LIMIT_MASK[crcNumBufferedBytes]); 
        bytesInReadVal += crcNumBufferedBytes;
        crcNumBufferedBytes = 0;
      }  
    }

    /**
     * Ones' complement addition with end-around carry: 0xFFFF + 0x0002 gives 0x10001, which folds
     * to 0x0001 + 1 = 0x0002.
     */
    private void updateChecksum(long newVal) {
      // Add the new value
      checksumCRC += newVal;
      // Add on overflow
      if (checksumCRC > 0x0000FFFFL) {
        checksumCRC &= 0x0000FFFFL;
        checksumCRC += 1;
      }
    }
      
    /**
     * Complete an IP checksum calculation: add any buffered byte, take the ones' complement 
     * and write to the register
     */
    private void completeChecksumCRC() {
      // Only for the IP checksum type. A leftover odd byte is added as a low byte. 0 - (x + 1)
      // equals the bitwise complement of x, so masking to 16 bits gives the ones' complement; for
      // example, 0x1234 becomes 0xEDCB. The result goes through write, so DCRCDATA observers see
      // it.
      if (dmaCRCCH == chan && dmaCRCEN == 1 && dmaCRCTYP == 1) {
        if (crcNumBufferedBytes > 0) {
          updateChecksum(crcBufferedBytes & 0x000000FFL); // Finish with only the least significant byte
          bytesInReadVal = 0;
          crcNumBufferedBytes = 0;
        }
        checksumCRC = (0L - (checksumCRC + 1L)); // Invert the result
        checksumCRC &= 0x0000FFFFL;
        sfrDCRCDATA.write(checksumCRC);
      }  
    }
    
    private void writeResult(long address, long val) {
      if (dmaCRCCH == chan && dmaCRCEN == 1 && dmaCRCAPP == 1) {
        // In CRC append mode nothing is written to memory
      } else {
        // A write that throws sets the channel's error flag.
        try {
          writeMemory(address, val);
        } catch (Exception e) {
          sfrDCHINT[chan].setFieldValue(fieldCHERIF[chan], 1);
        }
      }
    }
  }

  /**********************************************************************************************
   * DMACON SFR
   *********************************************************************************************/
  
  protected class ObserverDMACON extends DMACommon.ObserverDMACONCommon {
    protected ObserverDMACON() {
      super();
    }
    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
      super.update(generator, event, source);
      
      if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
        // The updating guard stops re-entry, because setting DMABUSY on the same register raises
        // another change event.
        if (updating) return;
        updating = true;
        
        // Acts only on changes of ON and SUSPEND, compared against the prevON and prevSUSPEND
        // values from the base observer.
        if (dmaON != prevON) enableDMA(dmaON);
        if (dmaSUSPEND != prevSUSPEND) suspend();
        if (hasDMABUSY)
          // DMABUSY is set while the module is on and not suspended
          generator.setFieldValue(fieldDMABUSY, 
            (dmaON == 1 && dmaSUSPEND == 0) ? 1 : 0);
        
        updating = false;
      } 
    }
  }  

  /**********************************************************************************************
   * DCHCON SFR
   *********************************************************************************************/
  
  protected class ObserverDCHCON extends DMACommon.ObserverDCHCONCommon {
    public ObserverDCHCON(int chan) {
      super(chan);
    }
    
    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
      super.update(generator, event, source);
      
      if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
        if (updating) return;
        updating = true;

        // Clearing CHAED discards any trigger latched while the channel was disabled.
        if (dmaCHAED[chan] == 0 && prevCHAED == 1) 
          channels[chan].clearTriggerPending(); 
           
        updating = false;
      } 
    }
  }

  /**********************************************************************************************
   * DCHECON SFR
   *********************************************************************************************/
  
  protected class ObserverDCHECON extends DMACommon.ObserverDCHECONCommon {
    public ObserverDCHECON(int chan) {
      super(chan);
    }
    
    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
      super.update(generator, event, source);
      
      if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
        if (updating) return;
        updating = true;

        // A rising CFORCE or CABORT is cleared in the register at once; the channel reads
        // dmaCFORCE or dmaCABORT on its next update and clears that value itself.
        if (dmaCFORCE[chan] == 1 && prevCFORCE == 0) 
          generator.privilegedSetFieldValue(fieldCFORCE[chan], 0); // Clear the bit; the request stays latched until serviced
        if (dmaCABORT[chan] == 1 && prevCABORT == 0) 
          generator.privilegedSetFieldValue(fieldCABORT[chan], 0); // Clear the bit; the request stays latched until serviced

        updating = false;
      } 
    }
    
  }
}
