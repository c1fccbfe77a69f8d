/*
 * Models a device's program memory and decides how it is backed. Initialize merges the instruction
 * regions (whole device, or each partition in MULTIPLE mode) into ranges, keeps them in
 * deviceRanges and picks a backing by family, range count and word geometry. Past MAX_STATIC_BYTES
 * it backs one word and sets dynamic, and AdjustModelToFitRanges later adds blocks for the parts
 * of a program's ranges inside deviceRanges. External instruction regions are filled the same way,
 * and every block goes through AddComponentMemory.
 */
package com.microchip.mplab.mdbcore.memory.memorytypes;

import com.microchip.crownking.edc.MemoryPartition;
import com.microchip.crownking.edc.Region;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryException;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.MultiPartition;
import com.microchip.mplab.mdbcore.memory.ProgramMemorySupport;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.memory.memories.MCAddressMappedCompositeMemory;
import com.microchip.mplab.mdbcore.memory.memories.MCAddressMappedMemory;
import com.microchip.mplab.mdbcore.memory.memories.MCBaseCompositeMemory;
import com.microchip.mplab.mdbcore.memory.memories.MCCompositeMemory;
import com.microchip.mplab.mdbcore.memory.memories.MCMemory11;
import com.microchip.mplab.mdbcore.memory.memories.MCMemory12;
import com.microchip.mplab.mdbcore.memory.memories.MCMemory22;
import com.microchip.mplab.mdbcore.memory.memories.MCMemory24;
import com.microchip.mplab.mdbcore.memory.memories.MCMemoryModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Node;

import com.microchip.mplab.mdbcore.memory.MemoryModel;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

@ServiceProviders({@ServiceProvider(service = ProgramMemory.class), @ServiceProvider(service = MemoryModel.class)})
public class ProgramMemory extends MCMemoryModel implements MultiPartition, ProgramMemorySupport {

    /**
     * On-chip program memory larger than this many bytes is not backed whole: its blocks are
     * allocated from the ranges the loaded program uses (see AdjustModelToFitRanges).
     */
    private static final long MAX_STATIC_BYTES = 0x4000000L;

    // Read by InstructionRegions, so it must hold the wanted mode before Initialize runs.
    private MODE mode = MODE.UNIFIED;
    // Only stored and returned by SetActivePartition and GetActivePartition; nothing here checks
    // its range.
    private int activePartition = 1; // partition one
    // Set by Initialize; true means only a one-word placeholder is backed and blocks come from
    // AdjustModelToFitRanges.
    private boolean dynamic = false;
    /** The device's program memory ranges in the current mode. */
    private List<MemoryRange> deviceRanges = new LinkedList<>();

    @Override
    protected void Initialize() throws MemoryException {
        if(!pic.hasCode()) {
             String msg = String.format("%s does not have program memory",pic.getName());
             throw new MemoryException(msg);
        }
        
        int wsize = WordSize();
        int winc = WordIncrement();

        LinkedList<MemoryRange> addrs = MergeRegions(InstructionRegions(), wsize, winc);
        // A copy of the full merged ranges, because addrs may be swapped for the placeholder below
        // and AdjustModelToFitRanges still needs the real bounds.
        deviceRanges = new LinkedList<>(addrs);
        long total = 0;
        for (MemoryRange r : addrs) {
            total += r.Size();
        }
        dynamic = total > MAX_STATIC_BYTES;
        if (dynamic) {
            // a single word stands for the memory until the program's ranges are allocated
            MemoryRange first = addrs.getFirst();
            addrs = new LinkedList<>();
            addrs.add(new MemoryRange(wsize, winc, first.Address(), wsize));
        }
        // memories that get blocks added later must be composites, so the views stay the same
        boolean growable = dynamic || SupportsDynamicExternalMemory();
        
        // The code word's init value, expanded to wsize bytes, is handed to whichever backing is
        // built below.
        byte[] init = WordToBytes(pic.getMemTraits().getCodeWordTraits().getInitValue(), wsize);
        // PIC32 backings are address-mapped and bound to the VATT; other families use a composite
        // for several or growable ranges, otherwise a fixed class picked by the size/increment
        // pair (1/1, 2/1, 2/2 or 4/2).
        if(pic.getFamily() == FamilyDefinitions.Family.PIC32) {
            VATT vatt = assembly.getLookup().lookup(VATT.class);
            // A single range that cannot grow gets the plain address-mapped memory, with its size
            // narrowed to int; any other case gets the composite.
            if(addrs.size() == 1 && !growable)
                memory = new MCAddressMappedMemory(addrs.getFirst().Address(), (int)addrs.getFirst().Size(), init, this, vatt);
            else
                memory = new MCAddressMappedCompositeMemory(wsize, winc, init, addrs, this, vatt);
        }
        else if(addrs.size() > 1 || growable)
            memory = new MCCompositeMemory(wsize, winc, init, addrs, this);
        else if(wsize == 1 && winc == 1)
            memory = new MCMemory11((int)addrs.getFirst().Size(), init, this);
            else if(wsize == 2 && winc == 1)
                memory = new MCMemory12((int)addrs.getFirst().Size(), init, this);
                else if(wsize == 2 && winc ==2)
                    memory = new MCMemory22((int)addrs.getFirst().Size(), init, this);
                    else if(wsize == 4 && winc ==2)
                        memory = new MCMemory24((int)addrs.getFirst().Size(), init, this);

    }

    /**
     * The on-chip instruction regions: of the whole device in UNIFIED mode, of each partition in
     * MULTIPLE mode on a dual partition device.
     */
    private List<Node> InstructionRegions() {
        // MULTIPLE mode on a device without the dual partition feature, or with partitions listing
        // no instruction regions, falls back to the device-wide regions.
        if (mode == MODE.MULTIPLE && pic.hasDualPartitionFeature()) {
            List<Node> regs = new ArrayList<>();
            for (MemoryPartition p : pic.getIDOntoPartition().values()) {
                regs.addAll(((xMemoryPartition) p).getInstRegions());
            }
            if (!regs.isEmpty()) {
                return regs;
            }
        }
        // A fresh list, so the in-place sort in MergeRegions reorders this copy only.
        return new ArrayList<>(pic.getInstRegions());
    }

    /**
     * Sorts the regions by begin address and merges touching or overlapping ones into ranges.
     */
    private static LinkedList<MemoryRange> MergeRegions(List<Node> regs, int wsize, int winc) {
        LinkedList<MemoryRange> addrs = new LinkedList<> ();
        // Sorted by begin address so the sweep below only compares each region with the current
        // run's end.
        if(regs.size() > 1)
            Collections.sort(regs, new Comparator<Node> () {
                @Override
                public int compare(Node n1, Node n2) {
                    Region r1 = new Region(n1);
                    Region r2 = new Region(n2);
                    return Long.compare(r1.getBeginAddr(), r2.getBeginAddr());
                }
            });
            
        // An empty list leaves begin and end at 0, so the final add yields one zero-size range at
        // address 0.
        long begin = 0;
        long end = 0;
        Iterator<Node> i = regs.iterator();
        if(i.hasNext()) {
            Region r = new Region(i.next());
            begin = r.getBeginAddr();
            end = r.getEndAddr();
        }
        
        while(i.hasNext()) {
            // Only a strictly greater begin starts a new range, so touching regions merge. For
            // example, with wsize 4 and winc 2, regions 0x0-0x100, 0x100-0x200 and 0x400-0x500
            // give a range at 0x0 of (0x200-0)*4/2 = 0x400 bytes and, from the final add, one at
            // 0x400 of 0x200 bytes.
            Region r = new Region(i.next());
            // is there a gap between regions?
            if(r.getBeginAddr() > end) {
                // set new MemoryRange (from begin to end)
                addrs.add(new MemoryRange(wsize, winc, begin, (end-begin)*wsize/winc));
                begin = r.getBeginAddr();
                end = r.getEndAddr();
            }
            else
                end = Math.max(end, r.getEndAddr());
        }
        addrs.add(new MemoryRange(wsize, winc, begin, (end-begin)*wsize/winc));
        return addrs;
    }

    /**
     * The parts of the table's ranges that fall in the given bounds and are not held by a
     * component of this memory yet.
     */
    private List<MemoryRange> MissingPieces(MemoryRangeTable table, Collection<MemoryRange> bounds) {
        List<MemoryRange> pieces = new ArrayList<>();
        int wsize = WordSize(), winc = WordIncrement();
        for (MemoryRange r : table.GetCanonicalMemoryRanges()) {
            for (MemoryRange b : bounds) {
                if (MemoryRange.Intersect(r, b)) {
                    // r's byte size is turned back into an address span with r's own geometry,
                    // then into bytes with this memory's; e.g. 8 bytes at 2/2 with wsize 4, winc 2
                    // gives 8*4/2*2/2 = 16, and the piece is then clipped to b.
                    MemoryRange piece = new MemoryRange(wsize, winc, r.Address(), r.Size() * wsize / r.WordSize() * r.WordIncrement() / winc);
                    piece.Intersect(b);
                    // A piece counts as held only if one component contains it whole; a partly
                    // covered piece is still returned.
                    boolean held = false;
                    for (ComponentMemory c : GetComponentMemories()) {
                        if (c.Contains(piece.Address(), piece.Size())) {
                            held = true;
                            break;
                        }
                    }
                    if (!held && piece.Size() > 0) {
                        pieces.add(piece);
                    }
                }
            }
        }
        return pieces;
    }

    private void AddPieces(List<MemoryRange> pieces, boolean notify) {
        for (MemoryRange p : pieces) {
            AddComponentMemory(p.Address(), (int) p.Size());
        }
        // One MODEL_CHANGED event carries every added piece; nothing is sent when notify is false
        // or no piece was added.
        if (notify && !pieces.isEmpty()) {
            Notify(new MemoryEvent(MemoryEvent.EVENTS.MODEL_CHANGED, this, pieces, this));
        }
    }

    /**
     * The device's external instruction regions (EBI, SQI, DDR, external sectors).
     */
    private List<MemoryRange> ExternalRanges() {
        List<MemoryRange> ranges = new ArrayList<>();
        int wsize = WordSize(), winc = WordIncrement();
        for (Node n : pic.getMainPartition().getExternalInstRegions()) {
            Region r = new Region(n);
            // The region's address span is scaled by wsize/winc to get bytes, matching the sizes
            // MergeRegions produces.
            ranges.add(new MemoryRange(wsize, winc, r.getBeginAddr(), r.getSize() * wsize / winc));
        }
        return ranges;
    }

    //	external memory ----------------------------------------------------------------------------------------------

    /**
     * Program memory takes on the external instruction memory a program uses when the device has
     * executable external regions.
     */
    @Override
    public boolean SupportsDynamicExternalMemory() {
        return pic != null && pic.getMainPartition().hasExternalInstRegions(false);
    }

    @Override
    public boolean CanAdjustModelToFitExternalRanges(MemoryRangeTable ranges) {
        // True only when some part of the table's ranges inside the external regions is not yet
        // held by a component.
        return SupportsDynamicExternalMemory() && !MissingPieces(ranges, ExternalRanges()).isEmpty();
    }

    @Override
    public void AdjustModelToFitExternalRanges(MemoryRangeTable ranges, boolean notify) {
        if (SupportsDynamicExternalMemory()) {
            // With nothing missing, AddPieces adds nothing and sends no event.
            AddPieces(MissingPieces(ranges, ExternalRanges()), notify);
        }
    }

    //	ProgramMemorySupport -----------------------------------------------------------------------------------------

    @Override
    public boolean NeedsDynamicAllocation() {
        return dynamic;
    }

    /**
     * Allocates the parts of the ranges that lie in the device's program memory.
     */
    @Override
    public void AdjustModelToFitRanges(MemoryRangeTable ranges, boolean notify) {
        // A statically backed memory already covers every device range from Initialize, so nothing
        // is added.
        if (dynamic) {
            AddPieces(MissingPieces(ranges, deviceRanges), notify);
        }
    }

    //	MultiPartition -----------------------------------------------------------------------------------------------

    /**
     * A change of mode on a dual partition device rebuilds the memory from the partitions'
     * regions and sends MODEL_CHANGED.
     */
    @Override
    public void SetMode(MODE m) {
        // A null or unchanged mode is ignored; on a device without the dual partition feature the
        // mode is stored but nothing is rebuilt.
        if (m != null && m != mode) {
            mode = m;
            if (pic != null && pic.hasDualPartitionFeature()) {
                try {
                    // If Rebuild fails the error is only logged and mode keeps the new value.
                    Rebuild();
                } catch (MemoryException ex) {
                    MPLABLogger.mplog.log(Level.SEVERE, String.format("Program memory: cannot switch to %s mode: %s", m, ex.getMessage()));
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
    
    @Override
    public void AddComponentMemory(long address, int size) {
        // Blocks can be added only to a composite, so the current memory is first replaced by a
        // composite of the family's kind built around the first existing component, which needs at
        // least one component to exist.
        if(pic.getFamily() == FamilyDefinitions.Family.PIC32) {
            if(!(memory instanceof MCAddressMappedCompositeMemory)) {
                VATT vatt = assembly.getLookup().lookup(VATT.class);
                memory = new MCAddressMappedCompositeMemory(WordSize(), WordIncrement(), GetComponentMemories().iterator().next(), this, vatt);
            }
        }
        else {
            if(!(memory instanceof MCCompositeMemory))
                memory = new MCCompositeMemory(WordSize(), WordIncrement(), GetComponentMemories().iterator().next(), this);
        }
        ((MCBaseCompositeMemory)memory).AddComponentMemory(address, size);
    }
    
    // Word size and address increment come from the code word traits; their ratio converts address
    // spans to bytes throughout this class.
    public int WordSize() {
        return (int)pic.getMemTraits().getCodeWordTraits().getWordSize();
    }
    
    public int WordIncrement() {
        return (int)pic.getMemTraits().getCodeWordTraits().getAddrInc();
    }
}
