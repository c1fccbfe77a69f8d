/*
 * Reads a device's memory traits from an XML node once, in the constructor, into fields that the
 * getters then return unchanged. The top-level locsize and addrinc are the program and data
 * defaults, which child trait nodes for program (or config fuse) memory and for data memory then
 * replace. Code and test memory word values, the hardware stack depth and an EEData offset come
 * from their own nodes or attributes. The entity offset and size methods pass the program or the
 * data pair of values to the inherited helpers.
 */
package com.microchip.crownking.edc;

import com.microchip.crownking.ThreeTuple;

import org.w3c.dom.Node;

public class MemTraits extends edcDendron {

    /**
     * Stays 1 unless a program or config fuse trait node supplies unimplval.
     */
    protected long unimplConfigValue = 1;
    protected long nBankCount;
    protected long nProgLocSize;
    protected long nProgAddrInc;
    protected long nDataLocSize;
    protected long nDataAddrInc;
    protected long nCodeWordImpl;
    protected long nCodeWordInit;
    protected long nCodeWordSafe;
    protected long nTestWordImpl;
    protected long nTestWordInit;
    protected long nTestWordSafe;
    protected long nHWStackDepth;
    protected long nEEDataMagicOffset = 0;

    public MemTraits(Node node) {
        this.node = node;
        // Absent attributes give -1 banks, a stack depth of 0 (which hasHWStack reads as no
        // stack), and a location size and address step of 1.
        nBankCount = getAsLongElse(node, "bankcount", -1L);
        nHWStackDepth = getAsLongElse(node, "hwstackdepth", 0L);
        nProgLocSize = getAsLongElse(node, "locsize", 1L);
        // The data traits start as copies of the top-level values, so these stand when no
        // DataMemTraits child exists.
        nDataLocSize = nProgLocSize;
        nProgAddrInc = getAsLongElse(node, "addrinc", 1L);
        nDataAddrInc = nProgAddrInc;

        // patch with ProgramMemTraits (or ConfigFuseMemTraits), if exists
        Node node_ProgramMemTraits = first(node, "ProgramMemTraits");
        // ConfigFuseMemTraits is consulted only when no ProgramMemTraits child exists.
        if (node_ProgramMemTraits == null)
            node_ProgramMemTraits = first(node, "ConfigFuseMemTraits");
        if (node_ProgramMemTraits != null) {
            // Inside a found child, a missing attribute falls back to 1, not to the top-level
            // value: a top-level locsize of 2 with a child lacking locsize gives a program size of
            // 1 and a data size of 2.
            nProgLocSize = getAsLongElse(node_ProgramMemTraits, "locsize", 1L);
            nProgAddrInc = getAsLongElse(node_ProgramMemTraits, "addrinc", 1L);
            unimplConfigValue = getAsLongElse(node_ProgramMemTraits, "unimplval", 1L);
        }

        // patch with DataMemTraits, if exists
        Node node_DataMemTraits = first(node, "DataMemTraits");
        if (node_DataMemTraits != null) {
            nDataLocSize = getAsLongElse(node_DataMemTraits, "locsize", 1L);
            nDataAddrInc = getAsLongElse(node_DataMemTraits, "addrinc", 1L);
        }

        ThreeTuple<Long, Long, Long> tuple;
        tuple = readMemTraits("CodeMemTraits");
        nCodeWordImpl = tuple.first;
        nCodeWordInit = tuple.second;
        nCodeWordSafe = tuple.third;

        tuple = readMemTraits("TestMemTraits");
        nTestWordImpl = tuple.first;
        nTestWordInit = tuple.second;
        nTestWordSafe = tuple.third;

        Node node_EEDataMemTraits = first(node, "EEDataMemTraits");
        if (node_EEDataMemTraits != null)
            nEEDataMagicOffset = getAsLongElse(node_EEDataMemTraits, "magicoffset", 0L);
    }

    /**
     * Returns the impl, init and safe word values of the named child node; each is 0xFF when the
     * node or its attribute is absent.
     */
    private ThreeTuple<Long, Long, Long> readMemTraits(String localName) {
        long wordImpl = 0xFF;
        long wordInit = 0xFF;
        long wordSafe = 0xFF;
        Node node_xMemTraits = first(node, localName);
        if (node_xMemTraits != null) {
            wordImpl = getAsLongElse(node_xMemTraits, "wordimpl", 0xFFL);
            wordInit = getAsLongElse(node_xMemTraits, "wordinit", 0xFFL);
            wordSafe = getAsLongElse(node_xMemTraits, "wordsafe", 0xFFL);
        }
        return new ThreeTuple<Long, Long, Long>(wordImpl, wordInit, wordSafe);
    }

    public long getBankCount() {
        return nBankCount;
    }

    public long getUnimplConfigValue() {
        return unimplConfigValue;
    }

    public long getProgLocSize() {
        return nProgLocSize;
    }

    public long getProgAddrInc() {
        return nProgAddrInc;
    }

    public long getDataLocSize() {
        return nDataLocSize;
    }

    public long getDataAddrInc() {
        return nDataAddrInc;
    }

    public long getCodeWordImpl() {
        return nCodeWordImpl;
    }

    public long getCodeWordInit() {
        return nCodeWordInit;
    }

    public long getTestWordInit() {
        return nTestWordInit;
    }

    public boolean hasHWStack() {
        return nHWStackDepth != 0;
    }

    public long getHWStackDepth() {
        return nHWStackDepth;
    }

    /**
     * An offset of 0 means no EEData magic, whether the node or attribute is absent or is given as
     * 0.
     */
    public boolean hasEEDataMagic() {
        return nEEDataMagicOffset != 0;
    }

    public long getEEDataMagicOffset() {
        return nEEDataMagicOffset;
    }

    public long getProgEntityOffset(Node node) {
        return getEntityOffset(node, nProgLocSize, nProgAddrInc);
    }

    public long getProgEntitySize(Node node) {
        return getEntitySize(node, nProgLocSize, nProgAddrInc);
    }

    public long getDataEntityOffset(Node node) {
        return getEntityOffset(node, nDataLocSize, nDataAddrInc);
    }

    public long getDataEntitySize(Node node) {
        return getEntitySize(node, nDataLocSize, nDataAddrInc);
    }
}
