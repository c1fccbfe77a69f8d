/*
 * Translates device addresses between virtual and physical form using a per-device projection
 * table. Engage reads the table's segment mask and, for each kernel segment, its two translation
 * operations into a map keyed by masked address, replacing any earlier contents.
 * Virtual-to-physical lookups mask the address to find the segment. Physical-to-virtual lookups
 * instead search the physical blocks recorded by AllocateBlock, so they only translate after
 * blocks are allocated, and Clear drops those blocks but keeps the segments.
 */
package com.microchip.mplab.mdbcore.memory.memories;

import com.microchip.crownking.edc.PIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.VATT;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Node;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = VATT.class)
public class MCVATT implements VATT, Party {
	private enum SEGOP {
		NOP,
		AND,
		OR,
		XOR, 
		NOR,
		ADD,
		SUB,
		DIV,
		MUL,
	}
	
	private class SEGMENT {
		long	segval;
		SEGOP	p2vop;
		SEGOP	v2pop;
		long	p2vval = 0;
		long	v2pval = 0;
		MemoryRangeTable	ablocks = new MemoryRangeTable();
	}
	
	private long segmask;
	
	@Override
	public void Engage(Assembly assembly) {
		segments.clear();
		PIC pic = assembly.GetDevice();
		Node pt = pic.first("ProjectionTable"); 
		// Without a ProjectionTable the map stays empty and every translation returns its input
		// unchanged.
		if (pt != null) {
			segmask = pic.getAsLong(pt, "ksegmask");
			for (Node s : pic.children(pt)) {
				Long sval = pic.getAsLong(s, "ksegval");
				SEGMENT seg = new SEGMENT();
				seg.p2vop = GetOp(pic.get(s, "ptovop"));
				// An operand is read only for a recognised operation; NOP keeps the default 0 and
				// is never applied.
				if (seg.p2vop != SEGOP.NOP) {
					seg.p2vval = pic.getAsLong(s, "ptovval");
				}
				seg.v2pop = GetOp(pic.get(s, "vtopop"));
				if (seg.v2pop != SEGOP.NOP) {
					seg.v2pval = pic.getAsLong(s, "vtopval");
				}
				// A repeated ksegval replaces the earlier segment.
				segments.put(sval, seg);
			}
		}
	}
	
	@Override
	public void Dismiss() {
	}

	@Override
	public long GetVirtualAddress(long phys) {
		// HashMap order is unspecified, so if two segments hold the same physical address, which
		// one translates it is not fixed.
		for (SEGMENT seg : segments.values()) {
			if (seg.ablocks.Contains(phys)) {
				return DoOp(seg.p2vop, phys, seg.p2vval);
			}
		}
		return phys;
	}

	/**
	 * Uses the physical-to-virtual operation of the given kernel segment; a segment the device's
	 * table does not list leaves the address unchanged.
	 */
	@Override
	public long GetVirtualAddress(long phys, KSEG kseg) {
		SEGMENT seg = segments.get(GetSegment(kseg.BaseAddress()));
		if (seg != null) {
			return DoOp(seg.p2vop, phys, seg.p2vval);
		}
		return phys;
	}

	@Override
	public long GetPhysicalAddress(long virt) {
		SEGMENT seg = segments.get(GetSegment(virt));
		if (seg != null) {
			return DoOp(seg.v2pop, virt, seg.v2pval);
		}
		return virt;
	}

	@Override
	public void AllocateBlock(long base, long size) {
		SEGMENT seg = segments.get(GetSegment(base));
		// The block is stored by physical address so that GetVirtualAddress(phys) can later find
		// it, and it is logged only when Add returns true.
		if ((seg != null) && seg.ablocks.Add(GetPhysicalAddress(base), size)) {
			MPLABLogger.mplog.log(Level.FINE, String.format("VATT: allocated block 0x%X - 0x%X", base, base+size));
		}
	}
	
	@Override 
	public void Clear() {
		MPLABLogger.global.log(Level.FINE, "VATT: clearing segments");
		for (SEGMENT seg : segments.values()) {
			seg.ablocks.Clear();
		}
	}
	
	/**
	 * With mask 0xE0000000, address 0xA0001234 gives key 0xA0000000.
	 */
	private long GetSegment(long addr) {
		return (addr & segmask);
	}
	
	private SEGOP GetOp(String opstr) {
		if (opstr.equalsIgnoreCase("AND")) return SEGOP.AND;
		if (opstr.equalsIgnoreCase("OR"))  return SEGOP.OR;
		if (opstr.equalsIgnoreCase("XOR")) return SEGOP.XOR;
		if (opstr.equalsIgnoreCase("NOR")) return SEGOP.NOR;
		if (opstr.equalsIgnoreCase("ADD")) return SEGOP.ADD;
		if (opstr.equalsIgnoreCase("SUB")) return SEGOP.SUB;
		if (opstr.equalsIgnoreCase("DIV")) return SEGOP.DIV;
		if (opstr.equalsIgnoreCase("MUL")) return SEGOP.MUL;
		// Any other string, including an empty one, gives NOP.
		return SEGOP.NOP;
	}
	
	/**
	 * Applies op as opand1 op opand2, e.g. AND of 0xA0001234 with 0x1FFFFFFF gives 0x00001234; NOP
	 * returns opand1 as is.
	 */
	private long DoOp(SEGOP op, long opand1, long opand2) {
		switch (op) {
			case AND:	opand1 &= opand2; break;
			case OR:	opand1 |= opand2; break;
			case XOR:	opand1 ^= opand2; break;
			case NOR:	opand1 = ~(opand1 | opand2); break;
			case ADD:	opand1 += opand2; break;
			case SUB:	opand1 -= opand2; break;
			case DIV:	opand1 /= opand2; break;
			case MUL:	opand1 *= opand2; break;
		}
		return opand1;
	}

	private Map<Long, SEGMENT> segments = new HashMap<Long, SEGMENT>();
}
