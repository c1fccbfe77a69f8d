package com.microchip.mplab.ipe.displays.data;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.MemTraits;
import com.microchip.crownking.edc.Region;
import com.microchip.crownking.edc.edcDendron;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * The registers of the device information areas (DIA and DCI) of the session's device, in
 * ascending address order. Values are not read here; callers fill m_nValue from test memory.
 */
public class RegistersPIC {

    /**
     * One register. A hidden register keeps address -1 and is not shown.
     */
    public static class RegPIC {
        public String RegName = "";
        public long m_lAddress = -1;
        public long m_nValue = 0;
    }

    public Vector<RegPIC> m_Registers = new Vector<RegPIC>();

    private Pair<Long, Long> rangeDCI = null;
    private final edcDendron edc = new edcDendron();

    public RegistersPIC(Assembly assembly) {
        // Without an assembly or device the list stays empty and getRangeDCI() returns null.
        if (assembly == null || assembly.GetDevice() == null) {
            return;
        }
        xPIC pic = assembly.GetDevice();
        xMemoryPartition partition = pic.getMainPartition();
        Pair<Long, Long> rangeDIA = null;
        if (partition.hasDIA()) {
            rangeDIA = partition.getDIARange();
        }
        if (partition.hasDCI()) {
            rangeDCI = partition.getDCIRange();
        }
        MemTraits traits = pic.getMemTraits();
        // Without memory traits each location counts as one unit and addresses step by 1.
        long locSize = traits == null ? 1 : traits.getProgLocSize();
        long addrInc = traits == null ? 1 : traits.getProgAddrInc();

        for (Node regionNode : pic.getIDOntoRegion().values()) {
            Region region = new Region(regionNode);
            long begin = region.getBeginAddr();
            // A region is taken or left out by its begin address alone; a region that starts
            // inside DIA or DCI is taken whole.
            if (!inRange(rangeDIA, begin) && !inRange(rangeDCI, begin)) {
                continue;
            }
            addRegisters(regionNode, begin, locSize, addrInc);
        }
        // The regions come from a map in no stated order, so the list is sorted afterwards. Hidden
        // registers, at -1, sort first.
        Collections.sort(m_Registers, new Comparator<RegPIC>() {
            @Override
            public int compare(RegPIC r1, RegPIC r2) {
                return Long.compare(r1.m_lAddress, r2.m_lAddress);
            }
        });
    }

    /**
     * The DCI range of the device, or null when it has none.
     */
    public Pair<Long, Long> getRangeDCI() {
        return rangeDCI;
    }

    private static boolean inRange(Pair<Long, Long> range, long addr) {
        // The end of the range is exclusive.
        return range != null && addr >= range.first && addr < range.second;
    }

    /**
     * Registers follow each other from the start of their region unless they give their own
     * address; gaps only move the running address.
     */
    private void addRegisters(Node regionNode, long begin, long locSize, long addrInc) {
        long addr = begin;
        for (Node entity : edc.children(regionNode, new edcDendron.IsEntity())) {
            Long explicit = edc.getAsLong(entity, "addr");
            if (explicit != null) {
                // An explicit address resets the running address; the registers that follow
                // continue from it.
                addr = explicit;
            }
            Node reg = entity;
            if (edcDendron.isRegSelector(entity)) {
                // For a selector, the register is its first entity; the address step is still
                // taken from the selector itself.
                reg = edc.first(entity, new edcDendron.IsEntity());
            }
            if (reg != null && edcDendron.isReg(reg)) {
                RegPIC r = new RegPIC();
                r.RegName = edc.getElse(reg, "cname", "");
                boolean hidden = edc.getAsBooleanElse(reg, "ishidden", false);
                // A hidden register is listed at -1, but the running address still advances past
                // it.
                r.m_lAddress = hidden ? -1 : addr;
                m_Registers.add(r);
            }
            // Gaps and non-register entities move the running address without adding a register.
            addr += edc.getEntityOffset(entity, locSize, addrInc);
        }
    }
}
