package com.microchip.crownking.edc;

import org.w3c.dom.Node;

/**
 * How a device is programmed (the ArchDef's Programming element): write-latch counts, wait times
 * in microseconds and low-voltage programming.
 */
public class Programming extends edcDendron {

    public Programming(Node node) {
        this.node = node;
    }

    private long value(String attr) {
        return getAsLongElse(node, attr, 0L);
    }

    public long getPgmLatches() { return value("pgmlatches"); }
    public long getAddessablePgmLatches() { return getAsLongElse(node, "addressablepgmlatches", getPgmLatches()); }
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

    /**
     * The lowest supply voltage at which low-voltage programming works.
     */
    public float getLvpthresh() {
        String v = get(node, "lvpthresh");
        return v == null ? 0f : Float.parseFloat(v);
    }
}
