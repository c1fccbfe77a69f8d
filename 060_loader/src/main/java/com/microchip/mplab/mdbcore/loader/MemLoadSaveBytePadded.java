/*
 * Keeps one byte per memory word while blocks carry two bytes per word; the second byte is ignored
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

class MemLoadSaveBytePadded extends MemLoadSave {
	protected MemLoadSaveBytePadded(MemoryModel memory, xPIC device) {
		super(memory, device);
	}

	int Load(CODEBLOCK cb) {
		byte[] buff = new byte[1];
		long address = cb.getAddress() - offset;
		int total = 0;

		// Takes each even-index byte: an 8-byte block writes 4 bytes to address through address+3
		// and returns 8 if all writes succeed.
		for(int i = 0; i < cb.getSize(); i += 2) {
			buff[0] = cb.getCode()[i];
			if(memory.Write(address + i/2, 1, buff) == 1)
				total += 2;
		}
		return total;
	}

	List<CODEBLOCK> Save(Collection<MemoryRange> ranges) {
		LinkedList<CODEBLOCK> cbs = new LinkedList<CODEBLOCK>();
		byte[] buff = new byte[2];
		buff[1] = 0;

		for(MemoryRange r : ranges) {
			long address = r.Address();
			// Counts words here; each is read as one byte and stored as two in the block.
			long size = r.Size()/wsize;
			long total = 0;

			while(total < size) {
				int cbsize = Math.min(2*(int)(size - total), CODEBLOCK_DATA_SIZE);
				byte[] code = new byte[cbsize];
				for(int i = 0; i < cbsize/2; ++i, ++total) {
					// A failed read leaves that pair zero, and unlike the base class the block is
					// still added.
					if(memory.Read(address + i, 1, buff) == 1) {
						System.arraycopy(buff, 0, code, 2*i, 2);
					}

				}
				cbs.add(new CODEBLOCK(address + offset, code));
				address += (cbsize/2);
			}
		}

		return cbs;
	}
}
