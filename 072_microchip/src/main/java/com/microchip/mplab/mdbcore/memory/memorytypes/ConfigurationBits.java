package com.microchip.mplab.mdbcore.memory.memorytypes;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.MemoryPartition;
import com.microchip.crownking.edc.Region;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.memory.MemoryException;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MultiPartition;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.memory.memories.MCAddressMappedCompositeMemory;
import com.microchip.mplab.mdbcore.memory.memories.MCAddressMappedMemory;
import com.microchip.mplab.mdbcore.memory.memories.MCCompositeMemory;
import com.microchip.mplab.mdbcore.memory.memories.MCMemoryModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.w3c.dom.Node;

import com.microchip.mplab.mdbcore.memory.MemoryModel;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Implements a memory provider for the configuration bits battery memory device
 * (when applicable)
 *
 */
@ServiceProviders({@ServiceProvider(service = ConfigurationBits.class), @ServiceProvider(service = MemoryModel.class)})
public class ConfigurationBits extends MCMemoryModel implements MultiPartition {

    private MODE mode = MODE.UNIFIED;
    private int activePartition = 1; // partition one

    /**
     * PIC32 configuration registers get address-mapped memories built from merged regions; other
     * families get one composite range whose initial bytes come from each register's default.
     */
    @Override
    protected void Initialize() throws MemoryException {
        if (pic.hasDCR()) {

            if (pic.getFamily() == FamilyDefinitions.Family.PIC32) {
                // the configuration registers for PIC32 may have multiple ranges.
                // An address mapped memory should be used to ensure that memory
                // dumps include unused addresses.
                LinkedList<MemoryRange> addrs = new LinkedList<>();
                int wsize = this.WordSize(), winc = this.WordIncrement();
                List<Node> regs = pic.getDCRRegions();
                if (regs.size() > 1) {
                    // more than one region, sort them by begin address
                    Collections.sort(regs, new Comparator<Node>() {
                        @Override
                        public int compare(Node n1, Node n2) {
                            Region r1 = new Region(n1);
                            Region r2 = new Region(n2);
                            // The long difference is cast to int, so very distant begin addresses
                            // can sort wrongly.
                            return (int)(r1.getBeginAddr() - r2.getBeginAddr());
                        }
                    });
                }
                long begin = 0, end = 0;
                Iterator<Node> i = regs.iterator();
                if (i.hasNext()) {
                    Region r = new Region(i.next());
                    begin = r.getBeginAddr();
                    end = r.getEndAddr();
                }
                while (i.hasNext()) {
                    // consecutive regions are combined and define one range
                    Region r = new Region(i.next());
                    // Only a strict gap starts a new range; touching regions merge into one.
                    if (r.getBeginAddr() > end) {
                        addrs.add(new MemoryRange(wsize, winc, begin, (end - begin) * wsize / winc));
                        begin = r.getBeginAddr();
                        end = r.getEndAddr();
                    } else {
                        end = r.getEndAddr();
                    }
                }
                // Flushes the last open range; with no regions this is an empty range at address
                // 0.
                addrs.add(new MemoryRange(wsize, winc, begin, (end - begin) * wsize / winc));
                
                VATT vatt = assembly.getLookup().lookup(VATT.class);

                if (addrs.size() == 1) {
                    memory = new MCAddressMappedMemory(addrs.getFirst().Address(), (int)addrs.getFirst().Size(), this.DefaultValue(), this, vatt);
                } else {
                    // Each range gets its own initial byte array from the register defaults.
                    memory = new MCAddressMappedCompositeMemory(wsize, winc, this.DefaultValues(addrs), addrs, this, vatt);
                }
            } else if (mode == MODE.MULTIPLE && pic.hasDualPartitionFeature()) {
                // one range per partition, each with the defaults of its own registers
                List<MemoryRange> addrs = new LinkedList<>();
                List<byte[]> inits = new LinkedList<>();
                int wsize = this.WordSize(), winc = this.WordIncrement();
                for (MemoryPartition p : pic.getIDOntoPartition().values()) {
                    if (p.hasDCR()) {
                        Pair<Long, Long> range = p.getDCRRange();
                        addrs.add(new MemoryRange(wsize, winc, range.first, (range.second - range.first) * wsize / winc));
                        inits.add(this.BuildArray(range.first, range.second, p.getRegisterMap().getAddrOntoDCR().entrySet()));
                    }
                }
                if (addrs.isEmpty()) {
                    Pair<Long, Long> range = pic.getDCRRange();
                    addrs.add(new MemoryRange(wsize, winc, range.first, (range.second - range.first) * wsize / winc));
                    inits.add(this.DefaultValue());
                }
                memory = new MCCompositeMemory(wsize, winc, inits, addrs, this);
            } else {
                List<MemoryRange> addrs = new LinkedList<>();
                int wsize = this.WordSize(), winc = this.WordIncrement();

                Pair<Long, Long> range = pic.getDCRRange();
                long size = (range.second - range.first) * wsize / winc;
                addrs.add(new MemoryRange(wsize, winc, range.first, size));

                // create a composite memory as a configuration bits battery consists of only one range
                memory = new MCCompositeMemory(wsize, winc, this.DefaultValue(), addrs, this);
            }
        } else {
            String msg = String.format("%s does not have configuration bits", pic.getName());
            throw new MemoryException(msg);
        }
    }

    public int WordSize() {
        return (int)pic.getMemTraits().getProgLocSize();
    }

    public int WordIncrement() {
        return (int)pic.getMemTraits().getProgAddrInc();
    }

    /**
     * Unimplemented configuration fill bytes, indexed by the device's unimplemented-value trait,
     * which must be 0 or 1.
     */
    private static byte unimplbytes[] = { 0x00, (byte)0xff };

    /**
     * Concatenates, in entry order, register default bytes and unimplemented fill for gaps between
     * start and end; entries outside the range are skipped.
     */
    private byte[] BuildArray(final long start, final long end, Set<Map.Entry<Long,Node>> regs) {
        LinkedList<byte[]> initvals = new LinkedList<>();
        int len = 0;
        long addr = start;
        final byte unimpl = unimplbytes[(int)pic.getMemTraits().getUnimplConfigValue()];
        final int winc = this.WordIncrement(), wsize = this.WordSize();

        for (Map.Entry<Long, Node> e : regs) {
            // Both bounds are inclusive, so a register at exactly end is also taken.
            if (e.getKey() >= start && e.getKey() <= end) {
                // the register at this address is in our range
                if (e.getKey() > addr) {
                    // there is an unimplemented bits area between the address
                    // of the next register and the end of the previous
                    // fill it with unimplbytes value
                    byte[] fill = new byte[(int)(e.getKey() - addr)];
                    Arrays.fill(fill, unimpl);
                    len += fill.length;
                    initvals.add(fill);
                }
                // add the default values for this register
                DCR dcr = new DCR(e.getValue());
                byte[] val = this.WordToBytes(dcr.getDefault(), (int) dcr.getSize());
                len += val.length;
                initvals.add(val);
                // get address of the next register
                addr = e.getKey() + (dcr.getSize() * winc / wsize) ;
                if (addr == end) {
                    break;
                }
            }
        }

        // Trailing fill only happens if at least one register moved addr past start; a range with
        // no registers yields an empty array.
        if (addr > start && end != addr) {
            // if not all the addresses initialized
            // initialize remaining addresses to the unimplemented value
            byte[] fill = new byte[(int)(end - addr)];
            Arrays.fill(fill, unimpl);
            len += fill.length;
            initvals.add(fill);
        }

        byte init[] = new byte[len];
        // copy initial values
        len = 0;
        for (byte[] v : initvals) {
            System.arraycopy(v, 0, init, len, v.length);
            len += v.length;
        }

        return init;
    }

    /**
     * Returns one array per range that holds registers, primary first, else alternate; ranges with
     * neither are left out, so the list can be shorter than addrs.
     */
    private List<byte[]> DefaultValues(List<MemoryRange> addrs) {
        LinkedList<byte[]> initvals = new LinkedList<>();

        for (MemoryRange r : addrs) {
            // build initial default values for all items at this address range
            byte[] vals = this.BuildArray(r.Address(), r.Address() + (r.Size() * this.WordIncrement() / this.WordSize()), pic.getAddrOntoDCR().entrySet());
            if (vals.length > 0) {
                // there is at lease one instance of a primary register within the range
                initvals.add(vals);
            } else {
                // check for an alternate register within this range
                vals = this.BuildArray(r.Address(), r.Address() + (r.Size() * this.WordIncrement() / this.WordSize()), pic.getAddrOntoAltDCR().entrySet());
                if (vals.length > 0) {
                    initvals.add(vals);
                }
            }
        }

        return initvals;
    }
    
    /**
     * Initial bytes for the whole DCR range from primary registers only.
     */
    private byte[] DefaultValue() {
        // create the initialization value for this memory based on the DCRs
        Pair<Long, Long> range = pic.getDCRRange();

        return this.BuildArray(range.first, range.second, pic.getAddrOntoDCR().entrySet());
    }

    /**
     * Whether the fuses in the given DCR regions are those of an AVR with a unified memory map
     * (AVR8X): there they sit at a data space address; on classic AVRs the fuse space starts at 0.
     */
    public boolean isAVR8X(List<Node> dcrRegions) {
        if (pic == null || pic.getFamily() != FamilyDefinitions.Family.AVR || dcrRegions == null) {
            return false;
        }
        for (Node n : dcrRegions) {
            if (new Region(n).getBeginAddr() != 0) {
                return true;
            }
        }
        return false;
    }

    //	MultiPartition -----------------------------------------------------------------------------------------------

    /**
     * A change of mode on a dual partition device rebuilds the memory from the partitions'
     * configuration ranges and sends MODEL_CHANGED.
     */
    @Override
    public void SetMode(MODE m) {
        if (m != null && m != mode) {
            mode = m;
            if (pic != null && pic.hasDualPartitionFeature()) {
                try {
                    Rebuild();
                } catch (MemoryException ex) {
                    MPLABLogger.mplog.log(Level.SEVERE, String.format("Configuration bits: cannot switch to %s mode: %s", m, ex.getMessage()));
                }
            }
        }
    }

    @Override
    public MODE GetMode() {
        return mode;
    }

    @Override
    public void SetActivePartition(int active_partition) {
        activePartition = active_partition;
    }

    @Override
    public int GetActivePartition() {
        return activePartition;
    }
}
