package com.microchip.crownking.edc;

import org.w3c.dom.Node;

/**
 * A device configuration register (DCRDef): a Register with default, factory and checksum values.
 */
public class DCR extends Register {
    private Long currentValue;

    public DCR(Node node) {
        super(node);
    }

    /**
     * The value the register holds by default; all ones of its width when the document gives none.
     */
    public Long getInit() {
        Long width = getWidth();
        // Without a width the default falls back to 0xFF. With width 12 it is Bitmask.make(0, 12),
        // i.e. 0xFFF.
        long ones = width == null ? 0xFF : Bitmask.make(0, width);
        return getAsLongElse(node, "default", ones);
    }

    public long getDefault() {
        return getInit();
    }

    /**
     * The value the device leaves the factory with; 0 when the document gives none.
     */
    public long getFactoryDefault() {
        return getAsLongElse(node, "factorydefault", 0L);
    }

    /**
     * The default older tools wrote ("bcinit"), else the default.
     */
    public Long getBackwardCompatibleInit() {
        return getAsLongElse(node, "bcinit", getInit());
    }

    /**
     * The bits that count in the device checksum; null when all of them do.
     */
    public Long getUseInChecksum() {
        return getAsLong(node, "useinchecksum");
    }

    /**
     * Bytes the register takes.
     */
    public long getSize() {
        Long width = getWidth();
        // Rounds up to whole bytes: width 12 gives 2, width 8 gives 1, and no width counts as one
        // byte.
        return width == null ? 1 : (width + 7) / 8;
    }

    public Long getCurrentValue() {
        // Until a value is set, or after null is set, the register reads as its default.
        return currentValue != null ? currentValue : getInit();
    }

    public void setCurrentValue(Long value) {
        currentValue = value;
    }
}
