package com.microchip.mplab.mdbcore.program.interfaces;

import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ProgramHeader;
import com.microchip.mplab.mdbcore.program.utils.ConvUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Optional;
import java.util.logging.Level;

import org.openide.util.Pair;

/**
 * Holds one block of program memory bytes with a physical and a virtual address; clones share the
 * same byte array rather than copying it.
 */
public final class CODEBLOCK implements Cloneable {
	
	private String sourceObjectName;
	private long pgmHdrType = ProgramHeader.eProgramHdrTypes.PT_NULL.value;
	private long pgmHdrFlags = ProgramHeader.eProgHdrFlags.PF_NONE.value;
	private boolean isLoadableElfSection = false;
	private long pAddress = 0;
	private long vAddress = 0;/* virtual address for data in RAM */
	private int dataLen = 0;
	private int buffIdx = 0;
	private int availableSpace = 0; // set upon block creation to cater for possible merge blocks
	private byte[] dataBuff = null;
	private byte DEFAULT_CODE_MEM_INIT_VALUE = (byte) 0xFF;
	ArrayList<Pair<Long, Integer>> flattenedOffsetRanges = new ArrayList<>();
	
	// enabled only when assertions are enabled
	boolean debugActive = false;
	
	HashMap<MemoryRange, String> mergedBlockSourceObjectNames;

	/**
	 * Constructor
	 */
	public CODEBLOCK() {
		// The assignment runs only when assertions are enabled, so debugActive becomes true only
		// under the -ea flag and merge name tracking stays off otherwise.
		assert (true == (debugActive = true));
	}

	/**
	 * Constructor
	 * 
	 * @param lAddress - physical address for start of block
	 * @param Code   - byte array to populate the blocks data
	 */
	public CODEBLOCK(int bufSize, long lAddress, byte[] Code) {
		dataBuff = new byte[bufSize];
		availableSpace = bufSize;
		assert (dataBuff != null && Code != null && Code.length <= bufSize);
		// Masking clears the sign bit so the address is always non-negative.
		pAddress = lAddress & 0x7fffffffffffffffL;
		/*
		 * Fill the Code Buffer with the data that's passed to this method...
		 */
		for (byte Byte : Code) {
			// The right-hand side is evaluated before buffIdx advances, so Code[i] lands in
			// dataBuff[i]; the loop variable itself is unused.
			dataBuff[buffIdx] = Code[buffIdx++];
			dataLen++;
			availableSpace--;
		}
	}
	/**
	 * Clone implementation -- copies relevant data member values and shares the dataBuff data member
	 * Intention is "copy" share reference to dataBuff data member and restrict state changes that
	 * render it unavailable to other instances of the CODEBLOCK type
	 */
	@Override
	public CODEBLOCK clone() {
		// Uses the constructor that adopts the array as is, so the clone and this block write into
		// the same buffer.
		CODEBLOCK Clone = new CODEBLOCK(pAddress, dataBuff);
		Clone.buffIdx = buffIdx;
		Clone.availableSpace = availableSpace;
		Clone.dataLen = dataLen;
		Clone.sourceObjectName = sourceObjectName;
		
		return Clone;
	}
	/**
	 * Constructor
	 * @param Code - byte array to populate the blocks data
	 */

	public CODEBLOCK(long lAddress, byte[] Code) {
		setAddress(lAddress);
		setCode(Code);
	}
	/**
	 * Constructor
	 * @param bufSize - the buffer (code block) to construct
	 * @param lAddress  - physical starting address for this block
	 * @param Code - byte array to populate the blocks data
	 * @param offset - the byteIndex to copy data from Code to data buffer
	 */
	public CODEBLOCK(int bufSize, long lAddress, byte[] Code, int offset) {
		dataBuff = new byte[bufSize]; //allocate data buffer
		assert (dataBuff != null && Code != null && Code.length >= offset);
		// Clamps the copy length so it never reads past the end of Code; any unfilled tail of
		// dataBuff stays zero.
		if ((Code.length - offset) < bufSize)
			bufSize = Code.length - offset;
		pAddress = lAddress & 0x7fffffffffffffffL;
		System.arraycopy(Code, offset, dataBuff, 0, bufSize);
		dataLen = bufSize;
		// Spare room is measured against the allocated length, not the clamped copy size.
		availableSpace = dataBuff.length - bufSize;
	}

	public byte[] getCode() {
		return dataBuff;
	}

	public void setCode(byte[] Code) {
		assert (Code != null);
		dataBuff = Code;
		// setCode keeps buffIdx and availableSpace unchanged, so appends after this call use
		// whatever values were there before.
		dataLen = Code.length; // dataLen is the current data size. internal buffer may be larger for future growth
	}

	/**
	 * Merge with another code block just outside the physical address range
	 * 
	 * @param toTail - determines if subject code should be merged to the tail or head of calling instance buffer/size
	 * 
	 * @param buf  - blocks to merge
	 * @return true if success, false otherwise
	 */
	public boolean mergeCode(boolean toTail, byte[] buf) {
		if (buf.length > 0) {
			// The new buffer holds exactly the current data plus the incoming bytes, so
			// availableSpace ends at zero after either merge direction.
			byte[] mergeBuff = new byte[dataLen + buf.length];
			availableSpace = mergeBuff.length; //new merge ready code block...
			// This holds only when dataBuff is exactly full (length equals dataLen); a block with
			// spare room always returns false.
			if (dataBuff.length + buf.length == mergeBuff.length) {	
				if(toTail) {
					// copy this into new buffer
					System.arraycopy(dataBuff, 0, mergeBuff, 0, dataLen);
					buffIdx = dataLen; // idx @ merge point
					availableSpace -= dataLen;
					// copy passed-in buffer
					System.arraycopy(buf, 0, mergeBuff, buffIdx, buf.length);
					buffIdx += buf.length;
					availableSpace -= buf.length;
				}else{ // toHead
					// copy this into second half of new buffer
					System.arraycopy(dataBuff, 0, mergeBuff, buf.length, dataLen);
					availableSpace -= dataLen;
					// copy passed-in buffer
					System.arraycopy(buf, 0, mergeBuff, 0, buf.length);
					availableSpace -= buf.length;
					// Unlike the tail case, this leaves buffIdx one short of the end.
					buffIdx = dataLen + buf.length - 1;  // EOS for toHead usage
				}
				
				dataBuff = mergeBuff;
				dataLen = mergeBuff.length;
					
				return true;
			}
		}
		return false;
	}
	/**
	 * Copies another code block's data into this block's buffer at the other block's address offset
	 */
	public void mergeCodeBlock(CODEBLOCK cb) {	
		assert(dataBuff != null && dataBuff.length >= availableSpace) : "Error! The availableSpace member and/or dataBuffer are not initialized!!!";
		// Reads cb.dataLen before the null check, so a null cb throws here rather than being
		// skipped by the Optional.
		long expectedTargetLen = cb.dataLen + dataLen;
		Optional.ofNullable(cb)
				.filter(test -> availableSpace >= test.dataLen && test.dataLen > 0 && test.dataLen <= test.dataBuff.length)
				.ifPresent(source -> {

								if (debugActive) {
									addSourceObjectNameToMergedLookupMap(cb.getAddress(), cb.getSize(), cb.getSourceObjectName());
								}

								try {
									// The source's pAddress is used directly as a byte offset into
									// this buffer, so it must already be relative to this block's
									// start.
									System.arraycopy(source.dataBuff, 0, dataBuff, (int) source.pAddress, source.dataLen);
								} catch (ArrayIndexOutOfBoundsException AIOP) {
									MDBCommonExceptionTrapLogger.LogException(AIOP, Level.ALL, true);
								}

									// Counters advance even when the copy threw, so the shortfall
									// check below cannot see a failed copy.
									dataLen += source.dataLen;
									availableSpace -= source.dataLen;
								});
								
		// Falls short when the filter rejected cb, for example when it has no data or does not fit
		// in availableSpace.
		if( dataLen < expectedTargetLen) {
			String emplString = "Error! Failed to merge code block data!!!, address: 0x%X, size: %d";
			
			MDBCommonExceptionTrapLogger.LogException(String.format(emplString, cb.pAddress, cb.dataLen), Level.ALL, false);
		}
	}
	/**
	 * 
	 * @param blockSize
	 * @return A List (not dependent on a Map abstraction) of CODEBLOCKs of blockSize bytes (CODEBLOCK creation is partitioned)
	 */
	public Collection<CODEBLOCK> createPartitionedCodeBlocks(int blockSize, int wordSize){
		ArrayList<CODEBLOCK> partitionedBlocks = new ArrayList<>();
		assert(dataBuff != null && dataBuff.length >= blockSize) : "Error! The availableSpace member and/or dataBuffer are not initialized!!!";
		buffIdx = 0;
		String currentObjectName = "";
		
		/* Is a flattened code block? 
		 * Use flattenedOffsetRanges to navigate in creating properly formatted wrt address, size and request code block buffer with data */
		boolean nonSymmetric = false;
		//Non-Symmetric code block - May be a flattened code block of multiple sub sections/blocks: 
		if( !flattenedOffsetRanges.isEmpty()) {
			//Use the lowest address of flattenedOffsetRanges to refine pAddress (flattened block initial address) before it is used as the basis for subsequent sub block extraction 
			pAddress = flattenedOffsetRanges.stream()
				.sorted((l1, l2) -> Long.compare(l1.first(), l2.first()))
				.findFirst()
				.map(flattenedRange -> {
					return flattenedRange.first();
				}).get();

			// Non-Symmetric: at least one sub block is smaller than blockSize
			nonSymmetric = flattenedOffsetRanges.stream().anyMatch(range -> (range.second() < blockSize));
		}
		//Build the blockSize partitions from the large code address space:
		while(buffIdx < dataLen) {
			int adjustment;
			Pair<Long, Integer> range = null; // start address and size tuple
			if(nonSymmetric && !flattenedOffsetRanges.isEmpty() ) { //Use flattenedOffsetRanges to navigate in creating properly formatted wrt address, size and request code block buffer with data
				// Consumes the list, so a second call on the same block falls back to fixed
				// slices.
				range = flattenedOffsetRanges.remove(0); // returns range tuple and removes it from the ArrayList
			}else {
				range = Pair.of(pAddress + buffIdx, blockSize);
			}

			// adjust code block start address and size to the previous word boundary
			adjustment = range.first().intValue() % wordSize; // offset from the previous word boundary
			// The new block's address is expressed in words, while the copy offset into dataBuff
			// uses the byte value of range.first().
			CODEBLOCK cb = new CODEBLOCK(range.second() + adjustment, range.first() / wordSize, dataBuff, (int) (range.first() - adjustment));
			if (debugActive && Optional.ofNullable(mergedBlockSourceObjectNames).isPresent()) {

				// does the cb fall enclosed within a merged block, if so grab the associated source object for which it belongs to
				currentObjectName = getSourceObjectNameForMergedBlock(cb.pAddress * wordSize, cb.getSize());

				cb.setSourceObjectName(currentObjectName);
			}
			partitionedBlocks.add(cb);
			if(nonSymmetric) {// update buffIdx using correct offset block length
				// Advances by the unadjusted range size, because the child size includes the
				// alignment padding.
				buffIdx += range.second();
			}else { 
				buffIdx += cb.getSize(); // increment buffer index
			}
		}
		
		return partitionedBlocks;
	}
	
	/**
	 * 
	 * @param lAddress - next address
	 * @param nAddrInc - addressIncrement size
	 * @param nWordSize - wordSize
	 * @param Code
	 * @return true if newly passed flash data is contiguous from the previously installed dataBuff
	 */
	public boolean appendAsContiguousCode(long lAddress, int nAddrInc, int nWordSize, byte[] Code) {
		assert (Code != null);
		
		// Both sides are scaled to address units; example: with increment 2 and word size 4, a
		// buffIdx of 8 bytes equals an address offset of 4.
		long addr = ConvUtils.MulDiv(lAddress, nAddrInc, nWordSize); 
		int increment_offset = (int) ConvUtils.MulDiv(buffIdx, nAddrInc, nWordSize);
		// Appends only when the new data starts exactly where the current data ends and fits in
		// the spare room; otherwise nothing changes.
		if( addr - pAddress == increment_offset && Code.length <= availableSpace) {//check for contiguous data address and size limitations
			int idx = 0;
			for (byte Byte : Code) {
				dataBuff[buffIdx++] = Code[idx++];
				dataLen++;
				availableSpace--;
			}
			
			return true;
		}else
			return false;
	}
	
	public boolean isLoadableELFProgramSection() {
		return isLoadableElfSection || isLoadableProgramHeader();
	}
	
	private boolean isLoadableProgramHeader() {
		return ProgramHeader.eProgramHdrTypes.isLoadType(pgmHdrType) && ProgramHeader.eProgHdrFlags.isLoadableCode((int)pgmHdrFlags);
	}
	
	public long getProgramHeaderType() {
		return pgmHdrType;
	}
	
	public long getProgramHeaderFlags() {
		return pgmHdrFlags;
	}
	
	public long getAddress() {
		return pAddress;
	}

	public long getVirtualAddress() {
		return vAddress;
	}
	public boolean hasVirtualRange() {
		// a virtual range exists when the virtual address differs from the physical one
		return vAddress >= 0 && vAddress != pAddress;  
	}
	public long getEndAddress(int align) {
		assert (align > 0);
		// Example: with align 2, 10 bytes of data starting at 0x100 end at 0x105.
		return pAddress + (dataLen / align);//quantity conv by align = data length
	}
	public void setProgramHeaderType(long type) {
		pgmHdrType = type;
	}
	
	public void setProgramHeaderFlags(long flags) {
		pgmHdrFlags = flags;
	}
	/**
	 * @param status - true if the block belongs to a loadable ELF section
	 */
	public void setElfSectionAllocationStatus(boolean status){
		isLoadableElfSection = status;
	}
	
	public void setAddress(long lAddress) {
		pAddress = lAddress & 0x7fffffffffffffffL;
	}
	/**
	 * Sets the virtual (RAM) address of this block; the sign bit is masked off.
	 */
	public void setVirtualAddress(long lAddress) {
		vAddress = lAddress & 0x7fffffffffffffffL;
	} 

	public int getSize() {
		if( null != dataBuff)
			return dataLen;
		return 0;
	}
	
	public void setSourceObjectName(String sourceObjectName) {
		this.sourceObjectName = sourceObjectName == null ? "" : sourceObjectName;
	}
	
	public String getSourceObjectName() {
		return sourceObjectName;
	}

	public int getBlockSize(){
		if( null != dataBuff)
			return dataBuff.length; 
		return 0;
	}
	public boolean isMergeAble() {
		// True only while the data length is below the spare room, not whenever any room is left.
		return (availableSpace != 0) && (dataLen < availableSpace);
	}
	@Deprecated
	public void incrementDataLen(int size, int instructionWidth) {
		// Sizes are rounded with a divisor of at least 2, so an instruction width of 0 or 1 still
		// gives an even byte boundary.
		int remain = size % Math.max(instructionWidth, 2);
		if (remain != 0){
			size += remain;
		}
		availableSpace += size;
	}
	/**
	 * Records the given block's address and size as a flattened sub range and grows the available space accordingly
	 * @param cb
	 * @param instructionWidth
	 */
	public void incrementFlattenedCodeSize(CODEBLOCK cb, int instructionWidth) {
		// The grown space covers the sub block's address plus its full buffer, so it reaches from
		// offset zero to that block's end.
		int size = (int) cb.getAddress() + cb.getBlockSize();
		flattenedOffsetRanges.add(Pair.of(cb.pAddress, cb.dataLen));
		/* check for even byte boundary */
		int remain = size % Math.max(instructionWidth, 2);
		if (remain != 0){
			size += remain;
		}
		availableSpace += size;
	}

	public void addSourceObjectNameToMergedLookupMap(long address, long size, String name) {
		if( mergedBlockSourceObjectNames == null ) {
			mergedBlockSourceObjectNames = new HashMap<>();
		}
		mergedBlockSourceObjectNames.put(new MemoryRange(1, 1, address, size), name);
	}
	
	public String getSourceObjectNameForMergedBlock(long address, long size) {
		String returnName = "";
		if (Optional.ofNullable(mergedBlockSourceObjectNames).isPresent()) {
			
			// create fake MemoryRange len minus 1 tho (see MemoryRange.IsSubrangeOf)..
			MemoryRange range = new MemoryRange(1, 1, address+size, -1);
			// enclosing block names should be range sub set
			for( MemoryRange mapRange : mergedBlockSourceObjectNames.keySet() ) {
				if( mapRange.IsSubrangeOf(range) ) {
					returnName = mergedBlockSourceObjectNames.get(mapRange);
					break;
				}
			}
		}
		
		// Returns an empty string, never null, when no map exists or no range matches.
		return returnName;
	}

	/**
	 * Allocates the data buffer for the given size, or for the current available space if no size is given,
	 * and fills it with the default code memory value
	 * @return true if successful 
	 */
	public boolean allocateDataBuffer(Optional<Integer> size) {
		boolean result = false;
		if( size.isPresent() ) {
			availableSpace = size.get();
			dataBuff = new byte[availableSpace]; // allocate data buffer
			result = true;
		}else if( availableSpace > 0 ) {
			dataBuff = new byte[availableSpace]; // allocate data buffer
			result = true;
		}
		
		if(result) {
			// Fills unwritten program memory with 0xFF.
			for(int i = 0; i < dataBuff.length; i++)
				dataBuff[i] = DEFAULT_CODE_MEM_INIT_VALUE;
		}
		
		return result;
	}
	
	@Override
	public String toString() {
		return String.format("CodeBlock - Starting Address: %d, Size: %d", pAddress, dataLen);
	}
}
