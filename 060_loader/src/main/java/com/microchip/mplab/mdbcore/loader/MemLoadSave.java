/*
 * Moves data between code blocks and a device memory model, shifting addresses by a per-memory
 * offset. Create picks this class or a padded subclass from the memory type and device family.
 * Callers then use Contains to test a block, Load to write it into memory and Save to read ranges
 * back out as blocks. SetAddressMode chooses whether the virtual or physical view serves every
 * later call.
 */
package com.microchip.mplab.mdbcore.loader;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.DataFlash;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FlashData;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;
import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

class MemLoadSave {
	protected Memory memory;
	/**
	 * Subtracted from block addresses on load and added back on save, so memory only sees
	 * offset-free addresses; stays 0 unless the memory is EEData with the magic trait, or
	 * DataFlash.
	 */
	protected long offset = 0;
	/**
	 * Largest number of bytes Save puts into one block.
	 */
	final protected int CODEBLOCK_DATA_SIZE = 16;
	protected int wsize;
	protected int winc;

	protected MemLoadSave(MemoryModel memory, xPIC device) {
		// Starts in the virtual view; SetAddressMode can swap it later.
		this.memory = memory.GetVirtualMemory();

		if(memory.Type() == EEData.class && device.getMemTraits().hasEEDataMagic())
		{
		    offset = device.getMemTraits().getEEDataMagicOffset();
		}
		else if( memory.Type() == DataFlash.class )
		{
		    offset = device.getMainPartition().getDataFlashSpaceMagicOffset();
		}

		winc = memory.WordIncrement();
		wsize = memory.WordSize();
	}

	boolean Contains(CODEBLOCK cb) {
		return memory.Intersects(cb.getAddress() - offset, cb.getSize());
	}

	MemoryModel Memory() {
		return memory.GetMemoryModel();
	}

	enum ADDRESS_MODE {VIRTUAL, PHYSICAL};
	void SetAddressMode(ADDRESS_MODE mode) {
		if(mode == ADDRESS_MODE.VIRTUAL)
			memory = memory.GetMemoryModel().GetVirtualMemory();
		else
			memory = memory.GetMemoryModel().GetPhysicalMemory();
	}

	int Load(CODEBLOCK cb) {
		// Returns the count Write reports, narrowed to int.
		return (int)memory.Write(cb.getAddress() - offset, cb.getSize(), cb.getCode());
	}

	List<CODEBLOCK> Save(Collection<MemoryRange> ranges) {
		LinkedList<CODEBLOCK> cbs = new LinkedList<CODEBLOCK>();

		for(MemoryRange r : ranges) {
			long address = r.Address();
			long size = r.Size();
			long total = 0;

			while(total < size) {
				int cbsize = Math.min((int)(size - total), CODEBLOCK_DATA_SIZE);
				byte[] code = new byte[cbsize];
				// A block whose read returns 0 is dropped, but the address still advances, leaving
				// a gap in the output.
				if(memory.Read(address, cbsize, code) != 0)
					cbs.add(new CODEBLOCK(address + offset, code));

				total += cbsize;
				// Converts bytes to address units: with wsize 4 and winc 2, a 16-byte chunk
				// advances the address by 8.
				address += (cbsize * winc / wsize);
			}
		}

		return cbs;
	}

	/**
	 * Never returns null. ConfigurationBits on PIC24, DSPIC30 or DSPIC33 get word padding only
	 * when WordSize is 2, and UserID only on PIC24 and DSPIC33. EEData or FlashData get word
	 * padding on those three families and byte padding on Midrange and Baseline.
	 */
	static MemLoadSave Create(MemoryModel memory, xPIC device) {
		MemLoadSave mem = null;

		if(memory.Type() == ConfigurationBits.class) {
			switch(device.getFamily()) {
			case PIC24:
			case DSPIC30:
			case DSPIC33:
				if(memory.WordSize() == 2) {
					mem = new MemLoadSaveWordPadded(memory, device); break;
				}
				mem = new MemLoadSave(memory, device); break;
			default:
				mem = new MemLoadSave(memory, device); break;
			}
		} else if(memory.Type() == UserID.class) {
			switch(device.getFamily()) {
			case PIC24:
			case DSPIC33:
				mem = new MemLoadSaveWordPadded(memory, device); break;
			default:
				mem = new MemLoadSave(memory, device); break;
			}

		}
		else if(memory.Type() == EEData.class || memory.Type() == FlashData.class) {
			switch(device.getFamily()) {
			case PIC24:
			case DSPIC30:
			case DSPIC33:
				mem = new MemLoadSaveWordPadded(memory, device); break;
			case Midrange:
			case Baseline:
				mem = new MemLoadSaveBytePadded(memory, device); break;
			default:
				mem = new MemLoadSave(memory, device); break;
			}
		}
		else
			mem = new MemLoadSave(memory, device);

		return mem;
	}
}
