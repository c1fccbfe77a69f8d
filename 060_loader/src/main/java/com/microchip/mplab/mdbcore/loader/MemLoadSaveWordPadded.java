/*
 * Keeps two bytes per memory word while blocks carry four bytes per word; the top two are ignored
 * on load and written as zero on save.
 */
package com.microchip.mplab.mdbcore.loader;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

class MemLoadSaveWordPadded extends MemLoadSave {
	protected MemLoadSaveWordPadded(MemoryModel memory, xPIC device) {
		super(memory, device);
	}

	int Load(CODEBLOCK cb) {
		byte[] buff = new byte[2];
		long address = cb.getAddress() - offset;
		int total = 0;

		// Steps i over even values below half the block size: an 8-byte block writes code[0..1] at
		// address and code[4..5] at address+2, returning 8 if both writes succeed.
		for(int i = 0; i < cb.getSize()/2; i += 2) {
			System.arraycopy(cb.getCode(), 2*i, buff, 0, 2);
			if(memory.Write(address + i, 2, buff) == 2)
				total += 4;
		}
		return total;
	}

	List<CODEBLOCK> Save(Collection<MemoryRange> ranges) {
		LinkedList<CODEBLOCK> cbs = new LinkedList<CODEBLOCK>();
		byte[] buff = new byte[4];
		buff[3] = 0;
		buff[2] = 0;

		for(MemoryRange r : ranges) {
			long address = r.Address();
			// With wsize 2 and Size 8 this gives 8, so one 16-byte block holds four reads at
			// address, +2, +4 and +6, each widened to 4 bytes.
			long size = 2L*r.Size()/wsize;
			long total = 0;

			while(total < size) {
				int cbsize = Math.min(2*(int)(size - total), CODEBLOCK_DATA_SIZE);
				byte[] code = new byte[cbsize];
				for(int i = 0; i < cbsize/2; i += 2, total += 2) {
					if(memory.Read(address + i, 2, buff) == 2) {
						// Bytes 2 and 3 of buff stay zero, padding each entry to four bytes.
						System.arraycopy(buff, 0, code, 2*i, 4);
					}
				}
				cbs.add(new CODEBLOCK(address + offset, code));
				address += (cbsize/2);
			}
		}

		return cbs;
	}
}
