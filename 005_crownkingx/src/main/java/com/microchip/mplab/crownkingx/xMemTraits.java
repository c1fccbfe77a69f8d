/*
 * Builds a fixed set of WordTraits objects for one memory-traits XML node, each holding a word
 * size, an address increment, an implemented-bit mask and an initial value for one memory region.
 * The constructor passes the node to the MemTraits superclass and then runs initWordTraits. That
 * method climbs two parents up from the node, reads the "arch" attribute there and assigns
 * defaults hard-coded for that arch value. For some regions it then overwrites those defaults in
 * place from the element returned by first(node, name), using one of three helpers that differ in
 * which attributes they take and whether all of them must be present. Regions that an arch branch
 * does not assign stay null, as does every region when the lookup fails, so any getter can return
 * null.
 */
package com.microchip.mplab.crownkingx;

import com.microchip.crownking.FDOM;

/**
 * Within this class the region fields are written only during construction, but the WordTraits
 * objects handed out by the getters stay mutable through their setters.
 */
public class xMemTraits extends com.microchip.crownking.edc.MemTraits
{

  /**
   * A mutable record of four longs. The XML helpers depend on this mutability, because they update
   * the instance already stored in a region field instead of returning a new one.
   */
  public static class WordTraits
  {
    /**
     * The argument order is size, increment, mask, initial value. For a userID default such as (2,
     * 1, 0x007f, 0x3fff), swapping the last two arguments would give the mask 0x3fff and the
     * initial value 0x7f.
     */
    public WordTraits(long wordsize, long addrinc, long wordimpl, long wordinit)
    {
      this.wordSize = wordsize;
      this.addrInc = addrinc;
      this.implMask = wordimpl;
      this.initValue = wordinit;
    }

    /**
     * These setters are how the XML helpers overwrite single attributes after a default has been
     * built, leaving the other fields as they were.
     */
    public long getWordSize()           { return wordSize; }
    public void setWordSize(long s)     { wordSize = s; }
    public long getAddrInc()            { return addrInc; }
    public void setAddrInc(long n)      { addrInc = n; }
    public long getImplMask()           { return implMask; }
    public void setImplMask(long m)     { implMask = m; }
    public long getInitValue()          { return initValue; }
    public void setInitValue(long v)    { initValue = v; }

    /**
     * Two traits are equal when all four longs match, whichever region field holds them. For
     * example, the default code traits of 16xxxx and 16Exxx (2, 1, 0x3fff, 0x3fff) compare equal.
     */
    @Override
    public boolean equals(Object obj)
    {
     if (obj == null) {
        return false;
     }
     if (!(obj instanceof WordTraits)) {
        return false;
     }
     WordTraits that = (WordTraits)obj;
     return (this.wordSize == that.wordSize)
            && (this.addrInc == that.addrInc)
            && (this.implMask == that.implMask)
            && (this.initValue == that.initValue);
    }

   //
   // fields
   //

   protected long wordSize;
   protected long addrInc;
   protected long implMask;
   protected long initValue;
  } // WordTraits

   /**
    * Each region field stays null unless the branch chosen in initWordTraits assigns it.
    */
   protected WordTraits HWStackWordTraits;

   protected WordTraits flashDataWordTraits;
   protected WordTraits codeWordTraits;
   protected WordTraits extCodeWordTraits;
   protected WordTraits configFuseWordTraits;
   /**
    * Assigned only by the 16Exxx, 18xxxx and arm32bit paths.
    */
   protected WordTraits configFuseOTPWordTraits;
   protected WordTraits configWORMWordTraits;
   protected WordTraits calDataWordTraits;
   protected WordTraits testWordTraits;
   protected WordTraits deviceIDWordTraits;
   protected WordTraits userIDWordTraits;
   /**
    * Assigned only by the 24xxxx/33xxxx and 33Axxx branches.
    */
   protected WordTraits userOTPWordTraits;

   protected WordTraits backgroundDebugWordTraits;

  // Data
   //
   protected WordTraits emulRegsWordTraits;
   protected WordTraits EEDataWordTraits;
   protected WordTraits fileRegsWordTraits;
   protected WordTraits NMMRWordTraits;

   /**
    * Assigned only by the 18xxxx and avr8 branches, both as 2/2/0xffff/0xffff.
    */
   protected WordTraits bootRAMWordTraits;
   /**
    * Assigned only in the 32xxxx/arm32bit branch.
    */
   protected WordTraits userCodeWordTraits;
   protected WordTraits periphWordTraits;
   protected WordTraits intRAMWordTraits;
   protected WordTraits bootConfigWordTraits;
   protected WordTraits dataFlashWordTraits;
   /**
    * Assigned only in the 32xxxx/arm32bit branch.
    */
   protected WordTraits ebiWordTraits;
   /**
    * Assigned only by the 24xxxx/33xxxx and 33Axxx branches.
    */
   protected WordTraits uniqueIDWordTraits;

   /**
    * Each getter returns the stored instance, so a caller that calls a setter on it changes this
    * object's traits. A region that was not assigned returns null.
    */
   public WordTraits getHWStackWordTraits()
   { return HWStackWordTraits; }

   public WordTraits getFlashDataWordTraits()
   { return flashDataWordTraits; }

  // Program Memory
   //
   public WordTraits getCodeWordTraits()
   { return codeWordTraits; }

   public WordTraits getExtCodeWordTraits()
   { return extCodeWordTraits; }

   public WordTraits getConfigFuseWordTraits()
   { return configFuseWordTraits; }

   public WordTraits getConfigFuseOTPWordTraits()
   { return configFuseOTPWordTraits; }

   public WordTraits getConfigWORMWordTraits()
   { return configWORMWordTraits; }

   public WordTraits getCalDataWordTraits()
   { return calDataWordTraits; }

   public WordTraits getTestWordTraits()
   { return testWordTraits; }

   public WordTraits getDeviceIDWordTraits()
   { return deviceIDWordTraits; }

   public WordTraits getUserIDWordTraits()
   { return userIDWordTraits; }

   public WordTraits getUserOTPWordTraits()
   { return userOTPWordTraits; }

   public WordTraits getBackgroundDebugWordTraits()
   { return backgroundDebugWordTraits; }

  // Data
   //
   public WordTraits getEmulRegsWordTraits()
   { return emulRegsWordTraits; }

   public WordTraits getEEDataWordTraits()
   { return EEDataWordTraits; }

   public WordTraits getFileRegsWordTraits()
   { return fileRegsWordTraits; }

   public WordTraits getNMMRWordTraits()
   { return NMMRWordTraits; }

   public WordTraits getBootRAMWordTraits()
   { return bootRAMWordTraits; }

   public WordTraits getUserCodeWordTraits()
   { return userCodeWordTraits; }

   public WordTraits getPeriphWordTraits()
   { return periphWordTraits; }

   public WordTraits getIntRAMWordTraits()
   { return intRAMWordTraits; }

   public WordTraits getBootConfigWordTraits()
   { return bootConfigWordTraits; }

   public WordTraits getDataFlashWordTraits()
   { return dataFlashWordTraits; }

   public WordTraits getEBIWordTraits()
   { return ebiWordTraits; }

   public WordTraits getUniqueIDWordTraits()
   { return uniqueIDWordTraits; }

   //
   // constructors
   //

   public xMemTraits(org.w3c.dom.Node node)
   {
     // initWordTraits uses node and the get and first helpers, so it must run after super(node)
     // has returned.
     super(node);
     initWordTraits();
   }

  // =============================  P R I V A T E  ==========================

   // Sets per-architecture defaults; some are then overridden from the XML.
   private void initWordTraits()
   {
     // All three guards print the same message and return, leaving every WordTraits field null.
     // The caller gets no other signal.
     if (node == null) {
        System.err.println("Unable to initialize `word traits'.");
        return;
     }
     // The arch value is read from the grandparent of the traits node, so the node has to sit
     // exactly two levels below the element that carries "arch".
     org.w3c.dom.Node ArchDef_node = node.getParentNode();
     if (ArchDef_node == null) {
        System.err.println("Unable to initialize `word traits'.");
        return;
     }
     org.w3c.dom.Node PIC_node = ArchDef_node.getParentNode();
     if (PIC_node == null) {
        System.err.println("Unable to initialize `word traits'.");
        return;
     }
     // The arch value must match one listed string exactly; any other value falls through to the
     // final else.
     String arch = get(PIC_node, "arch");
     // This branch assigns only three regions, all as 1/1/0xff/0xff, and none of them is
     // overridden from XML.
     if (arch.contentEquals("SEE")) {
        configFuseWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0xff);
        configWORMWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0xff);
        EEDataWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0xff);
     }
     else if (arch.contentEquals("HCS")) {
        EEDataWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0xff);
     }
     else if (arch.contentEquals("16c5x")) {
        // No region in this branch is overridden from XML. The userID default pairs mask 0xf with
        // initial value 0xfff, while most other regions here use the same value for both.
        HWStackWordTraits = new WordTraits((long)2, (long)1, (long)0xfff, (long)0x0);
        flashDataWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0xff);
        codeWordTraits = new WordTraits((long)2, (long)1, (long)0xfff, (long)0xfff);
        configFuseWordTraits = new WordTraits((long)2, (long)1, (long)0xfff, (long)0xfff);
        calDataWordTraits = new WordTraits((long)2, (long)1, (long)0xfff, (long)0xfff);
        testWordTraits = new WordTraits((long)2, (long)1, (long)0xfff, (long)0xfff);
        userIDWordTraits = new WordTraits((long)2, (long)1, (long)0xf, (long)0xfff);
        EEDataWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0xff);
        fileRegsWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0x0);
        NMMRWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0x0);
        emulRegsWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0x0);
     }
     else if (arch.contentEquals("16xxxx")) {
        HWStackWordTraits = new WordTraits((long)2, (long)1, (long)0x1fff, (long)0x0);
        codeWordTraits = new WordTraits((long)2, (long)1, (long)0x3fff, (long)0x3fff);
        // In this branch extCode steps addresses by 2 while code steps by 1. The 16Exxx branch
        // repeats this.
        extCodeWordTraits = new WordTraits((long)2, (long)2, (long)0xffff, (long)0xffff);
        configFuseWordTraits = new WordTraits((long)2, (long)1, (long)0x3fff, (long)0x3fff);
        calDataWordTraits = new WordTraits((long)2, (long)1, (long)0x3fff, (long)0x3fff);
        testWordTraits = new WordTraits((long)2, (long)1, (long)0x3fff, (long)0x3fff);
        deviceIDWordTraits = new WordTraits((long)2, (long)1, (long)0x3fff, (long)0x3fff);
        // Only wordsize, wordimpl and wordinit can come from XML here, so addrInc stays 1. An
        // element carrying just wordsize 4 would leave (4, 1, 0x7f, 0x3fff).
        userIDWordTraits = new WordTraits((long)2, (long)1, (long)0x007f, (long)0x3fff);
        replaceWordTraitsWithHistoricalSubsetOfXML(userIDWordTraits, "UserIDMemTraits");
        backgroundDebugWordTraits = new WordTraits((long)2, (long)1, (long)0x3fff, (long)0x3fff);
        EEDataWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0xff);
        fileRegsWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0x0);
        NMMRWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0x0);
        emulRegsWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0x0);
     }
     else if (arch.contentEquals("16Exxx")) {
        // This branch builds the same regions as 16xxxx and adds flashData and configFuseOTP.
        // configFuseOTP goes through replaceWordTraitsWithXML, so its address increment can also
        // change.
        HWStackWordTraits = new WordTraits((long)2, (long)1, (long)0x1fff, (long)0x0);
        flashDataWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0xff);
        codeWordTraits = new WordTraits((long)2, (long)1, (long)0x3fff, (long)0x3fff);
        extCodeWordTraits = new WordTraits((long)2, (long)2, (long)0xffff, (long)0xffff);
        configFuseWordTraits = new WordTraits((long)2, (long)1, (long)0x3fff, (long)0x3fff);
        configFuseOTPWordTraits = new WordTraits((long)2, (long)1, (long)0x3fff, (long)0x3fff);
        replaceWordTraitsWithXML(configFuseOTPWordTraits, "ConfigFuseOTPMemTraits");
        calDataWordTraits = new WordTraits((long)2, (long)1, (long)0x3fff, (long)0x3fff);
        testWordTraits = new WordTraits((long)2, (long)1, (long)0x3fff, (long)0x3fff);
        deviceIDWordTraits = new WordTraits((long)2, (long)1, (long)0x3fff, (long)0x3fff);
        userIDWordTraits = new WordTraits((long)2, (long)1, (long)0x007f, (long)0x3fff);
        replaceWordTraitsWithHistoricalSubsetOfXML(userIDWordTraits, "UserIDMemTraits");
        backgroundDebugWordTraits = new WordTraits((long)2, (long)1, (long)0x3fff, (long)0x3fff);
        EEDataWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0xff);
        fileRegsWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0x0);
        NMMRWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0x0);
        emulRegsWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0x0);
     }
     else if (arch.contentEquals("18xxxx")) {
        // The stack word uses size 4, and its mask 0x1fffff sets the low 21 bits. The initial
        // value is 0, as it is for the register regions.
        HWStackWordTraits = new WordTraits((long)4, (long)1, (long)0x1fffff, (long)0x0);
        codeWordTraits = new WordTraits((long)2, (long)2, (long)0xffff, (long)0xffff);
        configFuseWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0xff);
        configFuseOTPWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0xff);
        replaceWordTraitsWithXML(configFuseOTPWordTraits, "ConfigFuseOTPMemTraits");
        configWORMWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0xff);
        testWordTraits = new WordTraits((long)2, (long)2, (long)0xffff, (long)0xffff);
        deviceIDWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0xff);
        userIDWordTraits = new WordTraits((long)1, (long)1, (long)0xf, (long)0xff);
        // Unlike the 16xxxx family, userID here goes through replaceWordTraitsWithXML, so an
        // addrinc attribute also replaces the default 1.
        replaceWordTraitsWithXML(userIDWordTraits, "UserIDMemTraits");
        backgroundDebugWordTraits = new WordTraits((long)2, (long)2, (long)0xffff, (long)0xffff);
        emulRegsWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0x0);
        EEDataWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0xff);
        fileRegsWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0x0);
        bootRAMWordTraits = new WordTraits((long)2, (long)2, (long)0xffff, (long)0xffff);
        NMMRWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0x0);

     }
     else if (arch.contentEquals("24xxxx") || arch.contentEquals("33xxxx")) {
        // The 24xxxx and 33xxxx values share this branch. Five regions take XML overrides, all
        // through the historical subset, so each keeps its default address increment of 2.
        codeWordTraits = new WordTraits((long)4, (long)2, (long)0xffffff, (long)0xffffff);
        extCodeWordTraits = new WordTraits((long)4, (long)2, (long)0xffffff, (long)0xffffff);
        configFuseWordTraits = new WordTraits((long)2, (long)2, (long)0xffff, (long)0xffff);
        replaceWordTraitsWithHistoricalSubsetOfXML(configFuseWordTraits, "ConfigFuseMemTraits");
        testWordTraits = new WordTraits((long)4, (long)2, (long)0xffffff, (long)0xffffff);
        deviceIDWordTraits = new WordTraits((long)2, (long)2, (long)0xffff, (long)0xffff);
        userIDWordTraits = new WordTraits((long)2, (long)2, (long)0xff, (long)0xff);
        replaceWordTraitsWithHistoricalSubsetOfXML(userIDWordTraits, "UserIDMemTraits");
        userOTPWordTraits = new WordTraits((long)4, (long)2, (long)0xffffff, (long)0xffffff);
        replaceWordTraitsWithHistoricalSubsetOfXML(userOTPWordTraits, "UserOTPMemTraits");
        // 0xff7fff is 0xffffff with bit 15 cleared, while the initial value keeps that bit set.
        backgroundDebugWordTraits = new WordTraits((long)4, (long)2, (long)0xff7fff, (long)0xffffff);
        emulRegsWordTraits = new WordTraits((long)2, (long)2, (long)0xffff, (long)0x0);
        EEDataWordTraits = new WordTraits((long)2, (long)2, (long)0xffff, (long)0xffff);
        fileRegsWordTraits = new WordTraits((long)2, (long)2, (long)0xffff, (long)0x0);
        NMMRWordTraits = new WordTraits((long)2, (long)2, (long)0xffff, (long)0x0);  
        // dataFlash steps addresses by 1, whereas every other region in this branch uses 2.
        dataFlashWordTraits = new WordTraits((long)2, (long)1, (long)0xffff, (long)0xffff);
        uniqueIDWordTraits = new WordTraits((long)4, (long)2, (long)0xffffff, (long)0xffffff);
        replaceWordTraitsWithHistoricalSubsetOfXML(uniqueIDWordTraits, "UniqueIDMemTraits");
     }
     else if (arch.contentEquals("30xxxx")) {
        // This branch has the same defaults as 24xxxx except that userID is 4/2/0xffffff, and it
        // has no userOTP, dataFlash or uniqueID. No XML override is applied.
        codeWordTraits = new WordTraits((long)4, (long)2, (long)0xffffff, (long)0xffffff);
        extCodeWordTraits = new WordTraits((long)4, (long)2, (long)0xffffff, (long)0xffffff);
        configFuseWordTraits = new WordTraits((long)2, (long)2, (long)0xffff, (long)0xffff);
        testWordTraits = new WordTraits((long)4, (long)2, (long)0xffffff, (long)0xffffff);
        deviceIDWordTraits = new WordTraits((long)2, (long)2, (long)0xffff, (long)0xffff);
        userIDWordTraits = new WordTraits((long)4, (long)2, (long)0xffffff, (long)0xffffff);
        backgroundDebugWordTraits = new WordTraits((long)4, (long)2, (long)0xff7fff, (long)0xffffff);
        emulRegsWordTraits = new WordTraits((long)2, (long)2, (long)0xffff, (long)0x0);
        EEDataWordTraits = new WordTraits((long)2, (long)2, (long)0xffff, (long)0xffff);
        fileRegsWordTraits = new WordTraits((long)2, (long)2, (long)0xffff, (long)0x0);
        NMMRWordTraits = new WordTraits((long)2, (long)2, (long)0xffff, (long)0x0);  
     }
     else if (arch.contentEquals("33Axxx")) {
        // The L suffix matters. The int literal 0xffffffff is -1 and would widen to a long with
        // all 64 bits set, not 0xffffffff.
        codeWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, 0xffffffffL);
        replaceWordTraitsWithXML(codeWordTraits, "CodeMemTraits");
        extCodeWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, 0xffffffffL);
        replaceWordTraitsWithXML(extCodeWordTraits, "ExtCodeMemTraits");
        backgroundDebugWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, 0xffffffffL);
        replaceWordTraitsWithXML(backgroundDebugWordTraits, "BackgroundDebugMemTraits");
        testWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, 0xffffffffL);
        replaceWordTraitsWithXML(testWordTraits, "TestMemTraits");
        userOTPWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, 0xffffffffL);
        replaceWordTraitsWithXML(userOTPWordTraits, "UserOTPMemTraits");
        configFuseWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, 0xffffffffL);
        replaceWordTraitsWithXML(configFuseWordTraits, "ConfigFuseMemTraits");
        deviceIDWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, 0xffffffffL);
        replaceWordTraitsWithXML(deviceIDWordTraits, "DeviceIDMemTraits");                        
        uniqueIDWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, 0xffffffffL);
        replaceWordTraitsWithXML(uniqueIDWordTraits, "UniqueIDMemTraits");
        // fileRegs is the only region here read with the all-or-nothing helper, and its boolean
        // result is ignored. If, for example, wordsize and addrinc are present but wordimpl is
        // missing, the first two take XML values while the mask stays 0xffffffff and the initial
        // value stays 0.
        fileRegsWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, (long)0x0);
        retrieveCompleteWordTraitsFromXML(fileRegsWordTraits, "DataMemTraits");
        // EEData here keeps 2/2/0xffff/0xffff, unlike the 4-byte defaults of the other regions in
        // this branch, and it is not overridden.
        EEDataWordTraits = new WordTraits((long)2, (long)2, (long)0xffff, (long)0xffff);
        emulRegsWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, (long)0x0);
        NMMRWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, (long)0x0);
     }
     else if (arch.contentEquals("32xxxx") || arch.contentEquals("arm32bit")) {
        // 32xxxx and arm32bit share this branch. The inner checks give arm32bit a configFuseOTP
        // read with the all-or-nothing helper, along with dataFlash, and give 32xxxx a configWORM
        // instead.
        codeWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, 0xffffffffL);
        extCodeWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, 0xffffffffL);
        configFuseWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, 0xffffffffL);
        if (arch.contentEquals("arm32bit")) {
           configFuseOTPWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, 0xffffffffL);
           retrieveCompleteWordTraitsFromXML(configFuseOTPWordTraits, "ConfigFuseOTPMemTraits");
        }
        else configWORMWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, 0xffffffffL);
        testWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, 0xffffffffL);
        deviceIDWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, 0xffffffffL);
        userIDWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, 0xffffffffL);
        backgroundDebugWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, 0xffffffffL);
        if (arch.contentEquals("arm32bit")) {
           EEDataWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, 0xffffffffL);
           ebiWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, 0xffffffffL);
           dataFlashWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, 0xffffffffL);
        }
        else EEDataWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, 0xffffffffL);
        fileRegsWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, (long)0x0);
        NMMRWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, (long)0x0);
        if (arch.contentEquals("arm32bit")) {
           userCodeWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, 0xffffffffL);
        }
        else {
           userCodeWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, 0xffffffffL);
        }
        periphWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, (long)0x0);
        intRAMWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, (long)0x0);
        bootConfigWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, 0xffffffffL);
        // Because this uses the historical subset, addrInc stays 4 whatever the XML says.
        replaceWordTraitsWithHistoricalSubsetOfXML(bootConfigWordTraits, "BootConfigMemTraits");
        emulRegsWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, (long)0x0);
        // Runs for both arch values, after the arm32bit-only assignment above, so this instance is
        // the one that stays in the field.
        ebiWordTraits = new WordTraits((long)4, (long)4, 0xffffffffL, 0xffffffffL);
     }
     else if (arch.contentEquals("avr8")) {
        // The avr8 branch takes no XML overrides. Code steps by 1 while bootRAM steps by 2, both
        // with word size 2.
        codeWordTraits = new WordTraits((long)2, (long)1, (long)0xffff, (long)0xffff);
        fileRegsWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0x0);
        configFuseWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0xff);
        EEDataWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0xff);
        userIDWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0xff);
        bootRAMWordTraits = new WordTraits((long)2, (long)2, (long)0xffff, (long)0xffff);
        NMMRWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0x0);
        emulRegsWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0x0);
        dataFlashWordTraits = new WordTraits((long)1, (long)1, (long)0xff, (long)0xff);
     }
    else {
       // For an unknown arch, only this message is printed and every region stays null.
       System.err.println("Unable to initialize `word traits'.");
    }
  }

   // All four attributes must be present (locsize stands in for addrinc).
   private boolean retrieveCompleteWordTraitsFromXML(WordTraits wordTraits, String memTraitLocalName)
   {
     // The method stops at the first missing element or attribute and returns false. Any
     // attributes read before that point have already been written into wordTraits.
     org.w3c.dom.Node memTraits_node = first(node, memTraitLocalName);    
     if (memTraits_node == null) return false;
     Long attrVal = getAttrFromMemTraitsXMLElseNull(memTraits_node, "wordsize");
     if (attrVal != null) wordTraits.setWordSize(attrVal);
     else return false;
     // addrinc takes precedence. locsize is consulted only when addrinc is absent, so locsize 4
     // with no addrinc sets addrInc to 4.
     attrVal = getAttrFromMemTraitsXMLElseNull(memTraits_node, "addrinc");
     if (attrVal != null) wordTraits.setAddrInc(attrVal);
     else {
        attrVal = getAttrFromMemTraitsXMLElseNull(memTraits_node, "locsize");
        if (attrVal != null) wordTraits.setAddrInc(attrVal);
        else return false;
     }
     attrVal = getAttrFromMemTraitsXMLElseNull(memTraits_node, "wordimpl");
     if (attrVal != null) wordTraits.setImplMask(attrVal);
     else return false;
     attrVal = getAttrFromMemTraitsXMLElseNull(memTraits_node, "wordinit");
     if (attrVal != null) wordTraits.setInitValue(attrVal);
     else return false;
     return true;
   }
    
   private org.w3c.dom.Node replaceWordTraitsWithXML(WordTraits wordTraits, String elementLocalName)
   {
     // The other three attributes are handled by the shared helper first; only addrinc is added
     // here.
     org.w3c.dom.Node MemTraits_node = replaceWordTraitsWithHistoricalSubsetOfXML(wordTraits, elementLocalName);
     // When no element is found, nothing has been changed and the object keeps all its defaults.
     if (MemTraits_node == null) return null;
     Long addrinc = getAttrFromMemTraitsXMLElseNull(MemTraits_node, "addrinc");
     if (addrinc != null) wordTraits.setAddrInc(addrinc);
     return MemTraits_node;
   }

   private org.w3c.dom.Node replaceWordTraitsWithHistoricalSubsetOfXML(WordTraits wordTraits, String elementLocalName)
   {
     // A null result means no matching element, in which case the traits are left untouched.
     org.w3c.dom.Node MemTraits_node = first(node, elementLocalName);    
     if (MemTraits_node == null) return null;

     // Each of the three attributes is replaced independently, and absent ones keep their
     // defaults. addrinc is never read here.
     Long wordsize = getAttrFromMemTraitsXMLElseNull(MemTraits_node, "wordsize");
     if (wordsize != null) wordTraits.setWordSize(wordsize);

     Long wordimpl = getAttrFromMemTraitsXMLElseNull(MemTraits_node, "wordimpl");
     if (wordimpl != null) wordTraits.setImplMask(wordimpl);
     Long wordinit = getAttrFromMemTraitsXMLElseNull(MemTraits_node, "wordinit");
     if (wordinit != null) wordTraits.setInitValue(wordinit);
     return MemTraits_node;
   }

   private Long getAttrFromMemTraitsXMLElseNull(org.w3c.dom.Node MemTraits_node, String attrLocalName)
   {
     // Checking FDOM.has first lets callers tell an absent attribute (null) from a present one. A
     // present attribute is converted with FDOM.STRING2LONG.
     if (!FDOM.has(MemTraits_node, attrLocalName)) return null;
     return FDOM.get2(MemTraits_node, attrLocalName, FDOM.STRING2LONG);
   }
}
