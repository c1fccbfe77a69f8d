package com.microchip.mplab.nbide.displays.memory;

import com.microchip.crownking.edc.Region;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * The instruction regions of a device, in document order, so that a view can jump to the start of
 * the region chosen by position (for example a program memory partition).
 */
public class MemoryRegions {

    private final List<Region> m_Regions = new ArrayList<Region>();

    public MemoryRegions(List<Node> regionNodes) {
        if (regionNodes != null) {
            for (Node node : regionNodes) {
                // One Region per node, in list order; that order is the index used by
                // getRegionFirstAddressAtIndex.
                m_Regions.add(new Region(node));
            }
        }
    }

    public int getRegionsSize() {
        return m_Regions.size();
    }

    /**
     * The first address of the region at index, or -1 when there is no such region.
     */
    public long getRegionFirstAddressAtIndex(int index) {
        if (index < 0 || index >= m_Regions.size()) {
            // Callers must check for -1 before using the result as an address.
            return -1L;
        }
        return m_Regions.get(index).getBeginAddr();
    }
}
