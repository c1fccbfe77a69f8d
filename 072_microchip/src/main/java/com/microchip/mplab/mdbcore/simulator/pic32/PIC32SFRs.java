/*
 * Resolves peripheral-space virtual addresses to PIC32SFR wrappers, creating each one lazily and
 * caching it by virtual address. getSFR checks the address against peripheral memory and the
 * cache; on a miss createSFR translates it to a physical address through VATT and looks it up in
 * the SFRSet, falling back to the 16-byte aligned base register, whose low nibble then chooses a
 * base, CLR, SET or INV wrapper. Before a wrapper is built, an event-handler observer (and for
 * RSWRST an interceptor) is attached to the underlying SFR, once per SFR name as tracked in
 * mapName2SFR. init must run first: it creates both maps, resolves the processor, VATT and
 * peripheral memory, and pre-registers IFS0 and IFS1.
 */
package com.microchip.mplab.mdbcore.simulator.pic32;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRInterceptor;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.HashMap;
import java.util.Map;

public class PIC32SFRs
{
    SFRSet sfrset;
    Memory peripherialMemory;
    PIC32Processor processor;
    
    /**
     * Cache keyed by virtual address, so each access alias of a register (base, +4, +8, +0xC) gets
     * its own entry; only non-null results are stored, so an unresolved address is looked up again
     * on every call.
     */
    private Map<Long, PIC32SFR> mapVAddr2SFR;
    /**
     * Names of SFRs whose observers are already attached; addObserverIfNeeded skips any name found
     * here, so a second alias of the same register does not register a second handler.
     */
    private Map<String, SFR> mapName2SFR;

 
    
    /**
     * The maps must exist before initIFS, which goes through addObserverIfNeeded and writes
     * mapName2SFR; vatt and peripherialMemory must be set before any getSFR call.
     */
    public void init(SimulatorDataStore vdi, SFRSet sfrSet) {
        mapVAddr2SFR = new HashMap<Long, PIC32SFR>();
        mapName2SFR = new HashMap<String, SFR>();
        sfrset = sfrSet;
        processor = (PIC32Processor)vdi.getProcessor();
        vatt = vdi.getAssembly().getLookup().lookup(VATT.class);
        peripherialMemory = vdi.getPeripheralMemory();
        initIFS();
        debugtest();
    }
    
    /**
     * Reads and writes one address and the three following word offsets, which createSFR resolves
     * by exact match or else as CLR, SET and INV aliases of the aligned base.
     */
    void test()
    {
        long addr = 0xBF881060l;
        test_PeripheralMemory(addr);
        
        test_SFR(addr);

        test_SFR(addr + 4);

        test_SFR(addr + 8);

        test_SFR(addr + 12);
    }
    
    
    /**
     * Writes four bytes straight into peripheral memory, only when the address is valid there,
     * then reads them back through the wrapper; the address must resolve to an SFR.
     */
    void test_PeripheralMemory(long addr)
    {
        byte[] b = {0x01, 0x23, 0x45, 0x67};
        if(peripherialMemory.IsValidAddress(addr))
            peripherialMemory.Write(addr, 4, b);
        PIC32SFR psfr = getSFR(addr);
        long data = psfr.readeWord();
        data = 0;
    }
    
    
    /**
     * Reads, writes the same value back and reads again, so any change the wrapper's write path
     * makes shows up in the second read; the address must resolve to an SFR.
     */
    void test_SFR(long addr)
    {
        long data = 0x12345678;
        PIC32SFR psfr = getSFR(addr);
        
        data = psfr.readeWord();

        psfr.writeWord(data);


        data = psfr.readeWord();

        data = 0;
    }

    
    /**
     * Returns null when the address is outside peripheral memory or no SFR and access type match
     * it; otherwise the cached wrapper, built on first use.
     */
    public PIC32SFR getSFR(long vAddr)
    {
        PIC32SFR pic32SFR = null;
        if(peripherialMemory.IsValidAddress(vAddr))
        {
            pic32SFR = mapVAddr2SFR.get(vAddr);
            if(pic32SFR == null)
                pic32SFR = createSFR(vAddr);
        }
        return pic32SFR;
    }
    
    private PIC32SFR createSFR(long vAddr)
    {
        PIC32SFR pic32SFR = null;
        SFR sfr = null;
        
        long accessType = 0;

        // For this device family the exact translated address is tried first as a base access; if
        // that fails, the general path below repeats the same lookup before falling back to
        // masking.
        if(processor.getDeviceFamily() == PIC32Processor.EDeviceFamily.EDF_Mansfield)
        {
            long physicalAddrBase = vatt.GetPhysicalAddress(vAddr);
            accessType = accessType_Base;
            sfr = sfrset.getSFR(physicalAddrBase);
        }
        
        if (sfr == null)
        {
            // An exact match means the register itself lives at this address, so it is a plain
            // base access (type 0) even when its low nibble is non-zero.
            long pAddress = vatt.GetPhysicalAddress(vAddr);
            sfr = sfrset.getSFR(pAddress);
            if (sfr == null)
            {
               // the low nibble of the address selects base, CLR, SET or INV access
               long physicalAddrBase = pAddress & physicalAddrBaseMask;
               // Example: physical 0x1000_0008 with no SFR of its own gives base 0x1000_0000 and
               // access type 8, a SET wrapper; a nibble such as 1, 2 or 3 matches no type and
               // yields null below.
               accessType = pAddress & accessTypMask;
               sfr = sfrset.getSFR(physicalAddrBase);
            }
            else
               accessType = 0;
        }
        
        if (sfr != null)
        {
            // Access types other than 0, 4, 8 and 0xC produce null, so nothing is cached.
            pic32SFR = createSFR(sfr, accessType);
        }
        
        if (pic32SFR != null)
        {
            // Recording the name here is what stops later aliases of the same SFR from attaching
            // another observer.
            mapVAddr2SFR.put(vAddr, pic32SFR);
            
            SFR _sfr = mapName2SFR.get(sfr.getName());
            if(_sfr == null)
                mapName2SFR.put(sfr.getName(), sfr);
        }
        
        return pic32SFR;
    }
    
    /**
     * Picks the wrapper class from the low-nibble access type; each factory first attaches the
     * SFR's event handler if the name is new.
     */
    private PIC32SFR createSFR(SFR sfr, long accessType)
    {
        PIC32SFR pic32SFR = null;
        String sfrName = sfr.getName();
                
        if(accessType == accessType_Base)
            pic32SFR = createSFRBase(sfr, sfrName);
        else  if(accessType == accessType_Clr)
            pic32SFR = createSFRClr(sfr, sfrName);
        else  if(accessType == accessType_Set)
            pic32SFR = createSFRSet(sfr, sfrName);
        else  if(accessType == accessType_Inv)
            pic32SFR = createSFRInv(sfr, sfrName);
            
        return pic32SFR;
    }

   /**
    * Attaches the name-selected event handler, then wraps the SFR for plain access; initIFS calls
    * this directly, so its result is not cached there.
    */
   private PIC32SFR createSFRBase(SFR sfr, String sfrName)
   {
        PIC32SFR pic32SFR = null;
        SFRObserver eh = null;
        
        String str3 = sfrName.substring(0, 3);
      
        eh = getEventHandler(sfrName);
        
        addObserverIfNeeded(sfr, eh);
        
        pic32SFR = new PIC32SFRBase(sfr, processor);
        
        return pic32SFR;
    }


  /**
   * Same observer setup as the base case; only the wrapper class differs, as in the SET and INV
   * factories.
   */
  private PIC32SFR createSFRClr(SFR sfr, String sfrName)
  {
        PIC32SFR pic32SFR = null;
        SFRObserver eh = null;
                
        String str3 = sfrName.substring(0, 3);
        
        eh = getEventHandler(sfrName);
        
        addObserverIfNeeded(sfr, eh);
        
        pic32SFR = new PIC32SFRClr(sfr, processor);
        
        return pic32SFR;
    }

  
   /**
    * Set as a side effect of getEventHandler and read by addObserverIfNeeded, so the two must run
    * back to back for the same SFR; every name except RSWRST leaves it null.
    */
   private SFRInterceptor sfrInterceptor;
    /**
     * INTCON, SYSKEY and RSWRST match the whole name while IEC, IFS and IPC match the first three
     * characters, all case-insensitively, so IFS0 and IFS1 both get an IFSEventHandler; other
     * names get null and no observer. The prefix is taken before any test, so a name shorter than
     * three characters throws StringIndexOutOfBoundsException.
     */
    private SFRObserver getEventHandler(String sfrName)
    {
        SFRObserver eh = null;
        sfrInterceptor = null;
        String str3 = sfrName.substring(0, 3);
        
        if(sfrName.compareToIgnoreCase("INTCON") == 0)
            eh = new INTCONEventHandler(processor);
        else if(str3.compareToIgnoreCase("IEC") == 0)
            eh = new IECEventHandler(processor);
        else if(str3.compareToIgnoreCase("IFS") == 0)
            eh = new IFSEventHandler(processor);
        else if(str3.compareToIgnoreCase("IPC") == 0)
            eh = new IPCEventHandler(processor);
        else if(sfrName.compareToIgnoreCase("SYSKEY") == 0)
            eh = new EH_syskey(processor);
        else if(sfrName.compareToIgnoreCase("RSWRST") == 0)
        {
            eh = new EH_RSWRST(processor);
            sfrInterceptor = new RSWRSTInterceptor(processor);
        }
        
        return eh;
    }
    
  
    
   private PIC32SFR createSFRInv(SFR sfr, String sfrName)
   {
        PIC32SFR pic32SFR = null;

        SFRObserver eh = null;
        eh = getEventHandler(sfrName);
        addObserverIfNeeded(sfr, eh);
        
        pic32SFR = new PIC32SFRInv(sfr, processor);
        
        return pic32SFR;
    }


   
   private PIC32SFR createSFRSet(SFR sfr, String sfrName)
    {
        PIC32SFR pic32SFR = null;
        SFRObserver eh = null;
                
        eh = getEventHandler(sfrName);
        addObserverIfNeeded(sfr, eh);

        pic32SFR = new PIC32SFRSet(sfr, processor);
        
        return pic32SFR;
    }   

    
    /**
     * Attaches only when a handler exists and the name is not yet recorded; RSWRST is registered
     * with observer type BOTH, other SFRs with the default, and the interceptor left by the last
     * getEventHandler call is added too.
     */
    void addObserverIfNeeded(SFR sfr, SFRObserver eh)
    {
        final String sfrName = sfr.getName();
        if(eh != null)
        {
            SFR _sfr = mapName2SFR.get(sfrName);
            
            if(_sfr==null)
            {
                if(sfrName.compareToIgnoreCase("RSWRST")==0)
                    sfr.addObserver(eh, SFR.SFRObserver.SFRObserverType.BOTH);
                else
                    sfr.addObserver(eh);
                
                if(sfrInterceptor != null)
                    sfr.addInterceptor(sfrInterceptor);
            }
        }

    }

    /**
     * Variant taking the observer type explicitly; it never adds an interceptor.
     */
    void addObserverIfNeeded(SFR sfr, SFRObserver eh, SFR.SFRObserver.SFRObserverType observerType)
    {
        String sfrName = sfr.getName();
        if(eh != null)
        {
            SFR _sfr = mapName2SFR.get(sfrName);
            if(_sfr==null)
                sfr.addObserver(eh, observerType);
        }

    }
    
    
    /**
     * A physical address splits into a 16-byte aligned base and a low nibble whose word offsets 0,
     * 4, 8 and 0xC select base, CLR, SET and INV access.
     */
    final long physicalAddrBaseMask = 0xffff_ffff_ffff_fff0l;
    final long accessTypMask = 0x0000_000fl;
    final long accessType_Base = 0x00;
    final long accessType_Clr = 0x04;
    final long accessType_Set = 0x08;
    final long accessType_Inv = 0x0c;

    void INIT_swresetSFR()
    {
        SFR SYSKEY = sfrset.getSFR("SYSKEY");
        SFR RSWRST = sfrset.getSFR("RSWRST");

    }

    /**
     * Attaches IFSEventHandler observers to IFS0 and IFS1 up front and records their names, so
     * later getSFR calls on any alias build wrappers without a second observer; both SFRs must
     * exist in the set, since a null SFR throws in addObserverIfNeeded.
     */
    void initIFS()
    {
        INIT_swresetSFR();
        
        SFR ifs0 = sfrset.getSFR("IFS0");
        SFR ifs1 = sfrset.getSFR("IFS1");

        createSFRBase(ifs0, "IFS0");
        createSFRBase(ifs1, "IFS1");
        
        mapName2SFR.put(ifs0.getName(), ifs0);
        mapName2SFR.put(ifs1.getName(), ifs1);
    }

    
    /**
     * Virtual-to-physical translation table, taken from the assembly lookup in init.
     */
    private VATT vatt = null;
    
    /**
     * Prints the name of every SFR whose own address has a non-zero low nibble; createSFR finds
     * such registers by exact match rather than treating them as CLR, SET or INV aliases.
     */
    void debugtest()
    {
        int numSFRs = sfrset.getNumSFRs();
        
        for(int i=0; i<numSFRs; i++)
        {
            SFR sfr = sfrset.getSFR(i);
            long addr = sfr.getAddress();
            long sub = addr & accessTypMask;
            if(sub != 0)
            {
                String name = sfr.getName();
                System.out.println(name);
            }
        }
    }
}
