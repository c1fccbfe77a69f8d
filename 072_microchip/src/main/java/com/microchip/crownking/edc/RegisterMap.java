/*
 * Builds the register maps of one memory partition, all at construction, so every getter reads a
 * finished result. Each region of the partition is matched by its element name. SFR, shadow SFR,
 * config fuse, alternate config fuse and user ID sectors are laid out by layout into their own
 * address maps, and other sectors are skipped. NMMRDefs under the partition's NMMR places are
 * keyed by ID. The raw getters return the stored maps themselves, while the typed and filtered
 * getters build new maps on every call.
 */
package com.microchip.crownking.edc;

import com.microchip.crownking.Pair;

import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Node;

/**
 * The registers of a memory partition by address. A register stands at its "addr" when it has
 * one; otherwise registers follow each other from the start of their sector, each taking its
 * width, and AdjustPoints skip addresses.
 */
public class RegisterMap extends edcDendron {
    /**
     * TreeMaps keep keys in ascending address order. A second register placed at the same address
     * replaces the first.
     */
    private final Map<Long, Node> addrOntoSFR = new TreeMap<Long, Node>();
    private final Map<Long, Node> addrOntoShadowSFR = new TreeMap<Long, Node>();
    private final Map<Long, Node> addrOntoDCR = new TreeMap<Long, Node>();
    private final Map<Long, Node> addrOntoAltDCR = new TreeMap<Long, Node>();
    private final Map<Long, Node> addrOntoUserIDReg = new TreeMap<Long, Node>();
    private final Map<Long, Node> idOntoCoreNMMR = new TreeMap<Long, Node>();
    /**
     * Keyed by the sector's element name, so sectors of the same kind share one gap map.
     */
    private final Map<String, Map<Long, AdjustPoint>> gapsBySector = new TreeMap<String, Map<Long, AdjustPoint>>();

    public RegisterMap(MemoryPartition partition) {
        this.node = partition.getNode();
        MemTraits traits = partition.getMemTraits();
        for (Node region : partition.getIDOntoRegion().values()) {
            String kind = region.getLocalName();
            switch (kind) {
                case "SFRDataSector":
                    layout(region, traits, true, addrOntoSFR);
                    break;
                case "ShadowSFRDataSector":
                    layout(region, traits, true, addrOntoShadowSFR);
                    break;
                case "ConfigFuseSector":
                    layout(region, traits, false, addrOntoDCR);
                    break;
                case "AltConfigFuseSector":
                    layout(region, traits, false, addrOntoAltDCR);
                    break;
                case "UserIDSector":
                    layout(region, traits, false, addrOntoUserIDReg);
                    break;
                default:
                    break;
            }
        }
        for (Node place : partition.getNMMRPlaces()) {
            for (Node reg : children(place, "NMMRDef")) {
                // An NMMRDef without an nmmrid is left out, and a repeated ID keeps the last one
                // seen.
                Long id = getAsLong(reg, "nmmrid");
                if (id != null)
                    idOntoCoreNMMR.put(id, reg);
            }
        }
    }

    private void layout(Node region, MemTraits traits, boolean isData, Map<Long, Node> map) {
        long addr = getAsLongElse(region, "beginaddr", 0L);
        // Data sectors use the data location size and address increment, others use the program
        // ones, and both are 1 when the partition has no traits. For a 16-bit register with both
        // at 1, getEntitySize gives (16+7)/8 = 2 locations, so the address advances by 2.
        long locSize = traits == null ? 1 : (isData ? traits.getDataLocSize() : traits.getProgLocSize());
        long addrInc = traits == null ? 1 : (isData ? traits.getDataAddrInc() : traits.getProgAddrInc());
        for (Node entity : children(region, new IsEntity())) {
            Long explicit = getAsLong(entity, "addr");
            // An explicit addr resets the running address, and the entities after it continue
            // counting from there.
            if (explicit != null)
                addr = explicit;
            // A gap is stored at the address where it starts and never enters the register map.
            if (isGap(entity))
                gapsBySector.computeIfAbsent(region.getLocalName(), k -> new TreeMap<Long, AdjustPoint>())
                        .put(addr, new AdjustPoint(entity));
            else if (isReg(entity))
                map.put(addr, entity);
            else if (isRegSelector(entity)) {
                // A selector places only its first entity, and only when that entity is a
                // register.
                Node chosen = first(entity, new IsEntity());
                if (chosen != null && isReg(chosen))
                    map.put(addr, chosen);
            }
            // The address advances after every entity, including gaps and selectors. For example,
            // a gap with offset 4 at 0x20 puts the next register at 0x24.
            addr += getEntityOffset(entity, locSize, addrInc);
        }
    }

    public Map<Long, Node> getAddrOntoSFR() {
        return addrOntoSFR;
    }

    public Map<Long, Node> getAddrOntoShadowSFR() {
        return addrOntoShadowSFR;
    }

    public Map<Long, Node> getAddrOntoDCR() {
        return addrOntoDCR;
    }

    public Map<Long, Node> getAddrOntoAltDCR() {
        return addrOntoAltDCR;
    }

    public Map<Long, Node> getAddrOntoUserIDReg() {
        return addrOntoUserIDReg;
    }

    public Map<Long, Node> getIDOntoCoreNMMR() {
        return idOntoCoreNMMR;
    }

    public boolean hasCoreNMMRs() {
        return !idOntoCoreNMMR.isEmpty();
    }

    /**
     * The joined SFRs (JoinedSFRDef) among the SFRs, by address.
     */
    public Map<Long, Node> getAddrOntoJoinedSFR() {
        // Keeps the same addresses as the SFR map, so callers can match joined registers against
        // it.
        Map<Long, Node> joined = new TreeMap<Long, Node>();
        for (Map.Entry<Long, Node> e : addrOntoSFR.entrySet()) {
            if (isJoinedReg(e.getValue()))
                joined.put(e.getKey(), e.getValue());
        }
        return joined;
    }

    /**
     * The shadow SFRs that have an NMMR ID, by that ID.
     */
    public Map<Long, Node> getIDOntoShadowSFR() {
        Map<Long, Node> ids = new TreeMap<Long, Node>();
        for (Node reg : addrOntoShadowSFR.values()) {
            // Shadow SFRs without an nmmrid are left out of this map.
            Long id = getAsLong(reg, "nmmrid");
            if (id != null)
                ids.put(id, reg);
        }
        return ids;
    }

    /**
     * Builds a new map of new wrapper objects on each call, so edits to the result do not reach
     * the stored maps.
     */
    private static <R> Map<Long, R> typed(Map<Long, Node> map, java.util.function.Function<Node, R> make) {
        Map<Long, R> result = new TreeMap<Long, R>();
        for (Map.Entry<Long, Node> entry : map.entrySet())
            result.put(entry.getKey(), make.apply(entry.getValue()));
        return result;
    }

    public Map<Long, SFR> getSFRsByBaseAddress() {
        return typed(addrOntoSFR, SFR::new);
    }

    public Map<Long, SFR> getShadowSFRsByAddress() {
        return typed(addrOntoShadowSFR, SFR::new);
    }

    public Map<Long, DCR> getDCRsByAddress() {
        return typed(addrOntoDCR, DCR::new);
    }

    public Map<Long, DCR> getAltDCRsByAddress() {
        return typed(addrOntoAltDCR, DCR::new);
    }

    public Map<Long, SFR> getCoreNMMRsByID() {
        return typed(idOntoCoreNMMR, SFR::new);
    }

    public boolean hasShadowSFRs() {
        return !addrOntoShadowSFR.isEmpty();
    }

    /**
     * The AdjustPoints between the registers of the sectors with the given element name, by the
     * address where each gap starts.
     */
    public Map<Long, AdjustPoint> getInterRegisterGaps(String sectorLocalName) {
        // Returns the stored map when the sector kind has gaps. Otherwise it returns a fresh empty
        // map that is not kept.
        Map<Long, AdjustPoint> gaps = gapsBySector.get(sectorLocalName);
        return gaps == null ? new TreeMap<Long, AdjustPoint>() : gaps;
    }

    private static Pair<Long, Long> bounds(Map<Long, Node> map) {
        if (map.isEmpty())
            return null;
        // Copying into a TreeMap makes firstKey and lastKey the minimum and maximum whatever the
        // map's type. For example, IDs {5, 2, 9} give (2, 9).
        TreeMap<Long, Node> sorted = new TreeMap<Long, Node>(map);
        return new Pair<Long, Long>(sorted.firstKey(), sorted.lastKey());
    }

    /**
     * Lowest and highest NMMR ID of the core registers, or null without any.
     */
    public Pair<Long, Long> getCoreNMMRIDBounds() {
        return bounds(idOntoCoreNMMR);
    }

    /**
     * Lowest and highest NMMR ID of the shadow SFRs, or null when none has one.
     */
    public Pair<Long, Long> getShadowSFRIDBounds() {
        return bounds(getIDOntoShadowSFR());
    }
}
