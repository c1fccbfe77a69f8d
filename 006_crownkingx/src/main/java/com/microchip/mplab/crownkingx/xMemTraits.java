/*
 * Builds the word layout of each memory region for a device description. The constructor hands the
 * MemTraits node to the superclass. initWordTraits then climbs from that node to its document's
 * root element, reads its arch attribute, and fills a fixed set of WordTraits fields from a
 * hard-coded table for that architecture. Each WordTraits holds four numbers, and the getters hand
 * out the stored objects. A region the matched architecture does not assign leaves its getter
 * returning null, and so does every region when the arch is unrecognised or the node chain is
 * broken, so callers must check.
 */
package com.microchip.mplab.crownkingx;

import com.microchip.crownking.Stream;
import com.microchip.crownking.edc.MemTraits;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class xMemTraits extends MemTraits {

  /**
   * Constructor for a "MemTraits" component.
   * @param node The DOM node of the "MemTraits" element in the EDC file.
   */
  public xMemTraits(Node node) {
    super(node);

    // Must follow super(node) because initWordTraits reads the node field inherited from
    // MemTraits. It reports its failures by printing to Stream.err rather than by throwing.
    initWordTraits();
  }

  /**
   * Word layout of one memory region. It is an inner class, so each instance is tied to an
   * enclosing xMemTraits; in the shown code its four values are set only through the constructor
   * and have no setters.
   */
  public class WordTraits {
    protected long wordSize;
    protected long addrInc;
    /**
     * Bit mask of the bits the region implements. Every table entry is of the form 2^n - 1 except
     * the backgroundDebug masks of 16744447, which is 16777215 with bit 15 cleared.
     */
    protected long implMask;
    /**
     * Set to 0 in the table for the HWStack, fileRegs, NMMR, emulRegs, periph and intRAM entries,
     * and non-zero for all the others.
     */
    protected long initValue;

    /**
     * Arguments go in the order wordSize, addrInc, implMask, initValue; for example (2, 1, 4095,
     * 4095) gives word size 2, address step 1, a mask of the low 12 bits (4095 = 2^12 - 1) and
     * initial value 4095.
     */
    public WordTraits(long wordSize, long addrInc, long implMask, long initValue) {
      this.wordSize = wordSize;
      this.addrInc = addrInc;
      this.implMask = implMask;
      this.initValue = initValue;
    }

    public long getWordSize() {
      return wordSize;
    }

    public long getAddrInc() {
      return addrInc;
    }

    public long getImplMask() {
      return implMask;
    }

    public long getInitValue() {
      return initValue;
    }
  }

  /**
   * If the node, its owner document or the document element is null, the method prints the same
   * message and returns, leaving every WordTraits field null.
   */
  private void initWordTraits() {
    if (this.node == null) {
      Stream.err.println("Unable to initialize `word traits'.");
      return;
    }

    Document doc = this.node.getOwnerDocument();
    if (doc == null) {
      Stream.err.println("Unable to initialize `word traits'.");
      return;
    }

    Node nodePIC = doc.getDocumentElement();
    if (nodePIC == null) {
      Stream.err.println("Unable to initialize `word traits'.");
      return;
    }

    // Matched case-sensitively with contentEquals, so "SEE" matches but "see" falls through to the
    // final else; only the first matching branch assigns anything.
    String arch = this.get(nodePIC, "arch");
    if (arch.contentEquals("SEE")) {
      this.configFuseWordTraits = new WordTraits(1, 1, 255, 255);
      this.configWORMWordTraits = new WordTraits(1, 1, 255, 255);
      this.EEDataWordTraits = new WordTraits(1, 1, 255, 255);
    } else if (arch.contentEquals("HCS")) {
      this.EEDataWordTraits = new WordTraits(1, 1, 255, 255);
    } else if (arch.contentEquals("16c5x")) {
      // This is the only branch that sets flashDataWordTraits. Its userID entry has mask 15 but
      // initial value 4095, so the initial value is not limited to the mask.
      this.HWStackWordTraits = new WordTraits(2, 1, 4095, 0);
      this.flashDataWordTraits = new WordTraits(1, 1, 255, 255);
      this.codeWordTraits = new WordTraits(2, 1, 4095, 4095);
      this.configFuseWordTraits = new WordTraits(2, 1, 4095, 4095);
      this.calDataWordTraits = new WordTraits(2, 1, 4095, 4095);
      this.testWordTraits = new WordTraits(2, 1, 4095, 4095);
      this.userIDWordTraits = new WordTraits(2, 1, 15, 4095);
      this.EEDataWordTraits = new WordTraits(1, 1, 255, 255);
      this.fileRegsWordTraits = new WordTraits(1, 1, 255, 0);
      this.NMMRWordTraits = new WordTraits(1, 1, 255, 0);
      this.emulRegsWordTraits = new WordTraits(1, 1, 255, 0);
    } else if (arch.contentEquals("16xxxx")) {
      // The 16xxxx and 16Exxx branches assign identical values. Here extCode differs from code,
      // with address step 2 and mask 65535 instead of step 1 and mask 16383.
      this.HWStackWordTraits = new WordTraits(2, 1, 8191, 0);
      this.codeWordTraits = new WordTraits(2, 1, 16383, 16383);
      this.extCodeWordTraits = new WordTraits(2, 2, 65535, 65535);
      this.configFuseWordTraits = new WordTraits(2, 1, 16383, 16383);
      this.calDataWordTraits = new WordTraits(2, 1, 16383, 16383);
      this.testWordTraits = new WordTraits(2, 1, 16383, 16383);
      this.deviceIDWordTraits = new WordTraits(2, 1, 16383, 16383);
      this.userIDWordTraits = new WordTraits(2, 1, 127, 16383);
      this.backgroundDebugWordTraits = new WordTraits(2, 1, 16383, 16383);
      this.EEDataWordTraits = new WordTraits(1, 1, 255, 255);
      this.fileRegsWordTraits = new WordTraits(1, 1, 255, 0);
      this.NMMRWordTraits = new WordTraits(1, 1, 255, 0);
      this.emulRegsWordTraits = new WordTraits(1, 1, 255, 0);
    } else if (arch.contentEquals("16Exxx")) {
      this.HWStackWordTraits = new WordTraits(2, 1, 8191, 0);
      this.codeWordTraits = new WordTraits(2, 1, 16383, 16383);
      this.extCodeWordTraits = new WordTraits(2, 2, 65535, 65535);
      this.configFuseWordTraits = new WordTraits(2, 1, 16383, 16383);
      this.calDataWordTraits = new WordTraits(2, 1, 16383, 16383);
      this.testWordTraits = new WordTraits(2, 1, 16383, 16383);
      this.deviceIDWordTraits = new WordTraits(2, 1, 16383, 16383);
      this.userIDWordTraits = new WordTraits(2, 1, 127, 16383);
      this.backgroundDebugWordTraits = new WordTraits(2, 1, 16383, 16383);
      this.EEDataWordTraits = new WordTraits(1, 1, 255, 255);
      this.fileRegsWordTraits = new WordTraits(1, 1, 255, 0);
      this.NMMRWordTraits = new WordTraits(1, 1, 255, 0);
      this.emulRegsWordTraits = new WordTraits(1, 1, 255, 0);
    } else if (arch.contentEquals("18xxxx")) {
      // The hardware stack uses word size 4 with a 21-bit mask (2097151 = 2^21 - 1), and code
      // addresses step by 2. This is the only branch that sets bootRAMWordTraits.
      this.HWStackWordTraits = new WordTraits(4, 1, 2097151, 0);
      this.codeWordTraits = new WordTraits(2, 2, 65535, 65535);
      this.configFuseWordTraits = new WordTraits(1, 1, 255, 255);
      this.configWORMWordTraits = new WordTraits(1, 1, 255, 255);
      this.testWordTraits = new WordTraits(2, 2, 65535, 65535);
      this.deviceIDWordTraits = new WordTraits(1, 1, 255, 255);
      this.userIDWordTraits = new WordTraits(1, 1, 15, 255);
      this.backgroundDebugWordTraits = new WordTraits(2, 2, 65535, 65535);
      this.emulRegsWordTraits = new WordTraits(1, 1, 255, 0);
      this.EEDataWordTraits = new WordTraits(1, 1, 255, 255);
      this.fileRegsWordTraits = new WordTraits(1, 1, 255, 0);
      this.bootRAMWordTraits = new WordTraits(2, 2, 65535, 65535);
      this.NMMRWordTraits = new WordTraits(1, 1, 255, 0);
    } else if (arch.contentEquals("24xxxx") || arch.contentEquals("33xxxx")) {
      this.codeWordTraits = new WordTraits(4, 2, 16777215, 16777215);
      this.extCodeWordTraits = new WordTraits(4, 2, 16777215, 16777215);
      this.configFuseWordTraits = new WordTraits(2, 2, 65535, 65535);
      this.testWordTraits = new WordTraits(4, 2, 16777215, 16777215);
      this.deviceIDWordTraits = new WordTraits(2, 2, 65535, 65535);
      this.userIDWordTraits = new WordTraits(2, 2, 255, 255);
      this.backgroundDebugWordTraits = new WordTraits(4, 2, 16744447, 16777215);
      this.emulRegsWordTraits = new WordTraits(2, 2, 65535, 0);
      this.EEDataWordTraits = new WordTraits(2, 2, 65535, 65535);
      this.fileRegsWordTraits = new WordTraits(2, 2, 65535, 0);
      this.NMMRWordTraits = new WordTraits(2, 2, 65535, 0);
    } else if (arch.contentEquals("30xxxx")) {
      this.codeWordTraits = new WordTraits(4, 2, 16777215, 16777215);
      this.extCodeWordTraits = new WordTraits(4, 2, 16777215, 16777215);
      this.configFuseWordTraits = new WordTraits(2, 2, 65535, 65535);
      this.testWordTraits = new WordTraits(4, 2, 16777215, 16777215);
      this.deviceIDWordTraits = new WordTraits(2, 2, 65535, 65535);
      this.userIDWordTraits = new WordTraits(4, 2, 16777215, 16777215);
      this.backgroundDebugWordTraits = new WordTraits(4, 2, 16744447, 16777215);
      this.emulRegsWordTraits = new WordTraits(2, 2, 65535, 0);
      this.EEDataWordTraits = new WordTraits(2, 2, 65535, 65535);
      this.fileRegsWordTraits = new WordTraits(2, 2, 65535, 0);
      this.NMMRWordTraits = new WordTraits(2, 2, 65535, 0);
    } else if (arch.contentEquals("32xxxx")) {
      // The L suffix is required because 4294967295 (2^32 - 1) is beyond int's range, while the
      // smaller masks elsewhere fit in an int literal. Only this branch sets userCode, periph,
      // intRAM and bootConfig.
      this.codeWordTraits = new WordTraits(4, 4, 4294967295L, 4294967295L);
      this.extCodeWordTraits = new WordTraits(4, 4, 4294967295L, 4294967295L);
      this.configFuseWordTraits = new WordTraits(4, 4, 4294967295L, 4294967295L);
      this.configWORMWordTraits = new WordTraits(4, 4, 4294967295L, 4294967295L);
      this.testWordTraits = new WordTraits(4, 4, 4294967295L, 4294967295L);
      this.deviceIDWordTraits = new WordTraits(4, 4, 4294967295L, 4294967295L);
      this.userIDWordTraits = new WordTraits(4, 4, 4294967295L, 4294967295L);
      this.backgroundDebugWordTraits = new WordTraits(4, 4, 4294967295L, 4294967295L);
      this.EEDataWordTraits = new WordTraits(4, 4, 4294967295L, 4294967295L);
      this.fileRegsWordTraits = new WordTraits(4, 4, 4294967295L, 0);
      this.NMMRWordTraits = new WordTraits(4, 4, 4294967295L, 0);
      this.userCodeWordTraits = new WordTraits(4, 4, 4294967295L, 4294967295L);
      this.periphWordTraits = new WordTraits(4, 4, 4294967295L, 0);
      this.intRAMWordTraits = new WordTraits(4, 4, 4294967295L, 0);
      this.bootConfigWordTraits = new WordTraits(4, 4, 4294967295L, 4294967295L);
      this.emulRegsWordTraits = new WordTraits(4, 4, 4294967295L, 0);
    } else {
      // With an unrecognised arch, every getter below returns null.
      Stream.err.println("Unable to initialize `word traits'.");
    }
  }

  /**
   * Returns the stored object itself, or null when the device's arch branch did not assign this
   * region; the same holds for each getter below.
   */
  public WordTraits getHWStackWordTraits() {
    return this.HWStackWordTraits;
  }

  public WordTraits getFlashDataWordTraits() {
    return this.flashDataWordTraits;
  }

  public WordTraits getCodeWordTraits() {
    return this.codeWordTraits;
  }

  public WordTraits getExtCodeWordTraits() {
    return this.extCodeWordTraits;
  }

  public WordTraits getConfigFuseWordTraits() {
    return this.configFuseWordTraits;
  }

  public WordTraits getConfigWORMWordTraits() {
    return this.configWORMWordTraits;
  }

  public WordTraits getCalDataWordTraits() {
    return this.calDataWordTraits;
  }

  public WordTraits getTestWordTraits() {
    return this.testWordTraits;
  }

  public WordTraits getDeviceIDWordTraits() {
    return this.deviceIDWordTraits;
  }

  public WordTraits getUserIDWordTraits() {
    return this.userIDWordTraits;
  }

  public WordTraits getBackgroundDebugWordTraits() {
    return this.backgroundDebugWordTraits;
  }

  public WordTraits getEmulRegsWordTraits() {
    return this.emulRegsWordTraits;
  }

  public WordTraits getEEDataWordTraits() {
    return this.EEDataWordTraits;
  }

  public WordTraits getFileRegsWordTraits() {
    return this.fileRegsWordTraits;
  }

  public WordTraits getNMMRWordTraits() {
    return this.NMMRWordTraits;
  }

  public WordTraits getBootRAMWordTraits() {
    return this.bootRAMWordTraits;
  }

  public WordTraits getUserCodeWordTraits() {
    return this.userCodeWordTraits;
  }

  public WordTraits getPeriphWordTraits() {
    return this.periphWordTraits;
  }

  public WordTraits getIntRAMWordTraits() {
    return this.intRAMWordTraits;
  }

  public WordTraits getBootConfigWordTraits() {
    return this.bootConfigWordTraits;
  }

  /**
   * There is one field per region kind, assigned only by initWordTraits. None has an initializer,
   * so each stays null unless the matching arch branch sets it.
   */
  protected WordTraits HWStackWordTraits;

  protected WordTraits flashDataWordTraits;

  protected WordTraits codeWordTraits;

  protected WordTraits extCodeWordTraits;

  protected WordTraits configFuseWordTraits;

  protected WordTraits configWORMWordTraits;

  protected WordTraits calDataWordTraits;

  protected WordTraits testWordTraits;

  protected WordTraits deviceIDWordTraits;

  protected WordTraits userIDWordTraits;

  protected WordTraits backgroundDebugWordTraits;

  protected WordTraits emulRegsWordTraits;

  protected WordTraits EEDataWordTraits;

  protected WordTraits fileRegsWordTraits;

  protected WordTraits NMMRWordTraits;

  protected WordTraits bootRAMWordTraits;

  protected WordTraits userCodeWordTraits;

  protected WordTraits periphWordTraits;

  protected WordTraits intRAMWordTraits;

  protected WordTraits bootConfigWordTraits;
}
