package com.microchip.crownking.edc;

import java.util.Optional;
import org.w3c.dom.Node;

/**
 * How a device is programmed (the ArchDef's Programming element): write-latch counts, wait times
 * in microseconds and low-voltage programming.
 */
public class Programming extends edcDendron {

    public Programming(Node node) {
        this.node = node;
    }

    /**
     * Every latch count and wait reads as 0 when its attribute is absent, so an absent value
     * cannot be told from an explicit 0.
     */
    private long value(String attr) {
        return getAsLongElse(node, attr, 0L);
    }

    public long getPgmLatches() { return value("pgmlatches"); }
    /** The addressable program latches, when the description gives them (else the family's boundary applies). */
    public Optional<Long> getAddessablePgmLatches() { return Optional.ofNullable(getAsLongElse(node, "addressablepgmlatches", null)); }
    /** The addressable erase latches, when the description gives them (else the family's row erase size applies). */
    public Optional<Long> getAddressableEraseLatches() { return Optional.ofNullable(getAsLongElse(node, "addressableeraselatches", null)); }
    public long getEedataLatches() { return value("eedatalatches"); }
    public long getFlashDataLatches() { return value("flashdatalatches"); }
    public long getCfgLatches() { return value("cfglatches"); }
    public long getBootCfgLatches() { return value("bootcfglatches"); }
    public long getUseridLatches() { return value("useridlatches"); }
    public long getEraseLatches() { return value("eraselatches"); }
    public long getPgmWait() { return value("pgmwait"); }
    public long getLvPgmWait() { return value("lvpgmwait"); }
    public long getFlashDataWait() { return value("flashdatawait"); }
    public long getEedataWait() { return value("eedatawait"); }
    public long getCfgWait() { return value("cfgwait"); }
    public long getUseridWait() { return value("useridwait"); }
    public long getEraseWait() { return value("erasewait"); }
    public long getLvErase() { return value("lverase"); }

    public boolean haslvp() {
        return getAsBooleanElse(node, "haslvp", false);
    }

    /** Low-voltage programming by the newer "haslvp2" attribute, falling back to "haslvp". */
    public boolean haslvp2() {
        // The fallback applies only when haslvp2 is absent. An explicit haslvp2 of false wins even
        // when haslvp is true.
        return getAsBooleanElse(node, "haslvp2", haslvp());
    }

    /**
     * The lowest supply voltage at which low-voltage programming works.
     */
    public float getLvpthresh() {
        // An absent attribute gives 0 volts. A non-numeric value throws NumberFormatException.
        String v = get(node, "lvpthresh");
        return v == null ? 0f : Float.parseFloat(v);
    }
}
