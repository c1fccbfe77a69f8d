package com.microchip.crownking.edc;

import com.microchip.crownking.Pair;

import org.w3c.dom.Node;

/**
 * A memory region (an edc "...Sector" element): an address range [beginaddr, endaddr) with an ID.
 */
public class Region extends edcDendron {

    /**
     * The kind of memory an external region holds, from its "regiontype" attribute.
     */
    public enum RegionType {
        NONE, RAM, FLASH, PROGRAM, DATA, BOOT
    }

    /**
     * How an external region is reached, from its "accessprotocol" attribute; NONE when absent.
     */
    public enum Protocol {
        NONE, SPI, SQI
    }

    protected String regionid;

    public Region(Node node) {
        this.node = node;
        // The ID is read once, here, so it does not follow later changes to the node's attribute.
        regionid = getElse(node, "regionid", "");
    }

    public String getID() {
        return regionid;
    }

    public long getBeginAddr() {
        return getAsLongElse(node, "beginaddr", 0L);
    }

    /**
     * The first address past the region.
     */
    public long getEndAddr() {
        return getAsLongElse(node, "endaddr", 0L);
    }

    public long getSize() {
        // endaddr is exclusive, so beginaddr 0x1000 and endaddr 0x1800 give 0x800. The result is
        // negative when endaddr lies below beginaddr.
        return getEndAddr() - getBeginAddr();
    }

    /**
     * The offset that turns the region's device addresses into the addresses files and tools use
     * for it: its own "magicoffset", else its space's, else 0.
     */
    public long getMagicOffset() {
        // has() is checked first so that an explicit region offset of 0 overrides a non-zero
        // offset on the space.
        if (has(node, "magicoffset"))
            return getAsLong(node, "magicoffset");
        // The region's parent element is taken as its space.
        Node space = node.getParentNode();
        return space != null ? getAsLongElse(space, "magicoffset", 0L) : 0L;
    }

    public long getRealBeginAddr() {
        return getBeginAddr();
    }

    public long getRealEndAddr() {
        return getEndAddr();
    }

    public Pair<Long, Long> getRealAddrRange() {
        return new Pair<Long, Long>(getRealBeginAddr(), getRealEndAddr());
    }

    public long getMagicBeginAddr() {
        // For example, beginaddr 0x100 with magicoffset 0x1000 gives 0x1100.
        return getBeginAddr() + getMagicOffset();
    }

    public long getMagicEndAddr() {
        return getEndAddr() + getMagicOffset();
    }

    /**
     * This range is half-open like contains(), shifted by the magic offset.
     */
    public boolean containsMagicAddr(long addr) {
        return getMagicBeginAddr() <= addr && addr < getMagicEndAddr();
    }

    /**
     * One-time-programmable memory.
     */
    public boolean isOTP() {
        return getAsBooleanElse(node, "isotp", false);
    }

    /**
     * The prefix of the names of the registers in the region, e.g. for configuration words of a
     * second core; "" when none.
     */
    public String getRegisterPrefix() {
        return getElse(node, "registerprefix", "");
    }

    public Pair<Long, Long> getAddrRange() {
        return new Pair<Long, Long>(getBeginAddr(), getEndAddr());
    }

    public boolean contains(long addr) {
        return getBeginAddr() <= addr && addr < getEndAddr();
    }

    /**
     * The element name of the region, e.g. "CodeSector", "UserIDSector", "ConfigFuseSector".
     */
    public String getType() {
        return node.getLocalName();
    }

    /**
     * The write page size of the region ("pagesize"), null when the description gives none.
     */
    public Long getPageSize() {
        return getAsLong(node, "pagesize");
    }

    /**
     * The erase page size of the region ("erasepagesize"), null when the description gives none.
     */
    public Long getErasePageSize() {
        return getAsLong(node, "erasepagesize");
    }

    /**
     * Memory the application itself writes at run time (not programmed from the image).
     */
    public boolean isProgrammedAtRuntime() {
        return getAsBooleanElse(node, "isprogrammedatruntime", false);
    }

    public boolean isExecutable() {
        return getAsBooleanElse(node, "isexecutable", false);
    }

    /**
     * NONE when the region names no protocol; an unknown name throws IllegalArgumentException.
     */
    public Protocol getAccessProtocol() {
        String protocol = get(node, "accessprotocol");
        if (protocol == null)
            return Protocol.NONE;
        return Protocol.valueOf(protocol.toUpperCase());
    }

    /**
     * Null when the region names no type; an unknown name throws IllegalArgumentException.
     */
    public RegionType getRegionType() {
        String type = get(node, "regiontype");
        // An absent attribute gives null, not RegionType.NONE, unlike getAccessProtocol, which
        // gives Protocol.NONE.
        if (type == null)
            return null;
        return RegionType.valueOf(type.toUpperCase());
    }
}
