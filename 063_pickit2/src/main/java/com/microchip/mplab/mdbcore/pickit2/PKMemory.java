/*
 * Represents one memory type of the target device. init loads that type's geometry from the
 * DataBase singleton by index (address range, address increment, bytes per word, erase value, word
 * mask, write block size) and fetches the matching MCMemoryModel from the Mediator. Read, Write,
 * Verify and BlankCheck move words between that model's physical memory and the controller from
 * parent.getProgCont(), turning byte counts into word counts and checking addresses against the
 * inclusive range [m_AddressStart, m_AddressEnd]. DetermineRange and the first/last-used scans
 * decide which addresses to act on by comparing words with the erase value. init must run before
 * any other call, because until then the geometry fields are zero and the references are null.
 */
package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.memories.MCMemoryModel;

class PKMemory {

	/**
	 * Set by init and cleared by deInit; subclasses read dataBase directly for their per-address
	 * masks and erase values.
	 */
	DataBase dataBase = null;
	Mediator parent = null;
	Helper helper = null;

	public void init(int index, Mediator parent) throws PKException {

		dataBase = DataBase.getInstance();
		helper = Helper.getInstance();
		this.parent = parent;

		// The index must be below MT_SIZE and must map to a MemType through fromValue; otherwise
		// init throws INVALID_PARAMETER.
		if (index < FWScript.MemType.MT_SIZE.getValue()) {
			m_AddressEnd = dataBase.GetMemAddressEnd(index);
			m_AddressInc = dataBase.GetMemAddressInc(index);
			m_AddressStart = dataBase.GetMemAddressStart(index);
			m_EraseVal = dataBase.GetMemEraseVal(index);
			m_MPLABBytesPerWord = dataBase.GetMemMPLABBytesPerWord(index);
			m_PKBytesPerWord = dataBase.GetMemPKBytesPerWord(index);
			m_Present = dataBase.GetMemPresent(index);
			m_ObjType = dataBase.GetMemObjType(index);
			m_MemType = FWScript.MemType.fromValue((byte)index);

			if (m_MemType == null) {
				throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER,
						"PKMemoryInit", "memType");
			}

			m_WordMask = dataBase.GetMemWordMask(index);
			m_WriteBlockSize = dataBase.GetMemWriteBlockSize(index);

			// keep a reference to the hardware memory model for this memory type
			m_pHWMem = parent.getModelFromMemType(m_MemType);
		} else {
			throw new PKException(
					PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER,
					"PKMemoryInit", (Integer) index);
		}
	}

	
	public void deInit() {
		// The geometry fields keep their values. With m_pHWMem null, GetWord returns 0 and
		// SetWord, Read() and Write(RangeType) skip the memory model.
		dataBase = null;
		helper = null;
		parent = null;
		m_pHWMem = null;
	}


	/**
	 * <p>
	 * This function reads as many bytes or <paramref name="NumBytes"/> from
	 * <paramref name="StartWordAddress"/> and places it into <paramref name="pData"/>.
	 * <p>
	 * The function returns the number of bytes read.
	 * <p>
	 * <p/>
	 * <b><i>Note:</i></b> pData must be large enough to hold <paramref name="NumBytes"/>
	 * bytes.
	 * 
	 * @param StartWordAddress
	 * @param NumBytes
	 * @param pData
	 * @return This function returns the number of bytes read if successful.
	 * @throws PKException
	 */
	public int Read(long StartWordAddress, int NumBytes, byte[] pData) throws PKException {
		long EndWordAddress = 0;
		int NumWords = 0;
		int RetVal = NumBytes;
		if (pData == null) {
			throw new PKException(
					PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER,
					"Read", "pData");
		}

		ValidateWordAddress(StartWordAddress);

		// Rounds up to whole words, e.g. 2 bytes per word and NumBytes 5 gives 3 words. The value
		// returned is NumBytes as passed in, not a count reported by the device.
		if (m_MPLABBytesPerWord != 0) {
			NumWords = (NumBytes + m_MPLABBytesPerWord - 1)
					/ m_MPLABBytesPerWord;
		} else {
			throw new PKException(
					PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER,
					"Read", "m_MPLABBytesPerWord");
		}

		// Checking the last word's address keeps the whole span inside the range, e.g. start
		// 0x100, 3 words and increment 2 give an end of 0x104.
		EndWordAddress = StartWordAddress + (NumWords - 1) * m_AddressInc;
		ValidateWordAddress(EndWordAddress);

		// For now, unimplemented
		if (m_MPLABBytesPerWord == m_PKBytesPerWord) {
			// The third argument passed on is a word count, not a byte count.
			DoRead(StartWordAddress, NumWords, pData);
		} else {
			throw new PKException(
					PKException.PKExceptionType.IDS_STR_ERR0026_UNIMPLEMENTED,
					"PKMemory::Read with mismatched word sizes");
		}

		return RetVal;
	}


	public void DoRead(long StartWordAddress, int NumBytes, byte[] pData) throws PKException {
		parent.getProgCont().Read(m_MemType, StartWordAddress, NumBytes, pData);
	}

	void Read() throws PKException {
		// Copies the whole address range from the device into the memory model, then sends
		// MEMORY_CHANGED so that model listeners see the new contents.
		long SA = m_AddressStart;
		long EA = m_AddressEnd;

		if (m_pHWMem != null) {
			int bufSize = NumBytesInWordAddressRange(SA, EA);
			byte[] bufToWrite = new byte[bufSize];
			long actualRead = Read(SA, bufSize, bufToWrite);

			if ((int) actualRead != bufSize) {
				throw new PKException(
						PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE,
						String.format(
								"PKMemory::Read (1), expected 0x%x, received 0x%x",
								bufSize, actualRead));
			}

			m_pHWMem.GetPhysicalMemory().Write(SA, bufSize,
					bufToWrite);
			m_pHWMem.GetPhysicalMemory().Notify(
					new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
		}
	}

	public int Write(long StartWordAddress, int NumBytes, byte[] pData) throws PKException {
		long EndWordAddress = 0;
		int NumWords = 0;
		int RetVal = 0;
		if (pData == null) {
			throw new PKException(
					PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER,
					"Write", "pData");
		}

		ValidateWordAddress(StartWordAddress);

		// Like Read, this returns the byte count that was requested.
		RetVal = NumBytes;

		if (m_MPLABBytesPerWord != 0) {
			NumWords = (NumBytes + m_MPLABBytesPerWord - 1)
					/ m_MPLABBytesPerWord;
		} else {
			throw new PKException(
					PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER,
					"Write", "m_MPLABBytesPerWord");
		}

		EndWordAddress = StartWordAddress + (NumWords - 1) * m_AddressInc;
		ValidateWordAddress(EndWordAddress);

		// Writes must cover whole blocks, e.g. with a block size of 32 words and 2 bytes per word,
		// 64 bytes pass and 66 bytes (33 words) throw.
		if (NumWords % m_WriteBlockSize != 0) {
			throw new PKException(
					PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER,
					"Write", "NumBytes");
		}

		// For now, unimplemented
		if (m_MPLABBytesPerWord == m_PKBytesPerWord) {
			DoWrite(StartWordAddress, NumWords, pData);
		} else {
			throw new PKException(
					PKException.PKExceptionType.IDS_STR_ERR0026_UNIMPLEMENTED,
					"PKMemory::Write with mismatched word sizes");
		}

		return RetVal;
	}

	public void DoWrite(long StartWordAddress, int NumBytes, byte[] pData) throws PKException {
		parent.getProgCont().Write(m_MemType, StartWordAddress, NumBytes,
				pData);
	}

	/**
	 * This function validates the <paramref name="WordAddress"/> as a valid
	 * word address for this <b>PKMemory</b> object.
	 * <p>
	 * The function throws an exception based on failure.
	 * 
	 * @param WordAddress
	 * @throws PKException
	 */
	public void ValidateWordAddress(long WordAddress) throws PKException {
		// Both bounds are inclusive, so m_AddressEnd is itself a valid word address.
		if ((WordAddress < m_AddressStart) || (WordAddress > m_AddressEnd)) {
			throw new PKException(
					PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER,
					"ValidateWordAddress", (Long) WordAddress);
		}
	}

	protected long getAddressDifference(long numBytes) {
		// Gives the address offset of the last whole word in numBytes, e.g. 8 bytes at 2 bytes per
		// word with increment 2 is 4 words, so (4*2)-2 = 6; getAddressAt adds this to SA.
		return ((numBytes / m_MPLABBytesPerWord) * m_AddressInc) - m_AddressInc;
	}

	protected long getAddressAt(long SA, long numBytes) {
		return SA + getAddressDifference(numBytes);
	}

	public void Write(Enums.RangeType RT) throws PKException {
		// Copies model contents to the device over the range chosen by DetermineRange. It returns
		// silently when that range holds nothing to write.
		long SA = m_AddressStart;
		long EA = m_AddressEnd;
		Pair<Boolean, PKRange> p;

		p = DetermineRange(RT);

		if (p.first == false) {
			return;
		}

		SA = p.second.getSA();
		EA = p.second.getEA();

		// Widening to block boundaries lets the byte count pass the block-multiple check in
		// Write(long,int,byte[]).
		SA = AdjustStartAddressForBlockSize(SA);
		EA = AdjustEndAddressForBlockSize(EA);

		if (m_pHWMem != null) {
			int bufSize = NumBytesInWordAddressRange(SA, EA);
			byte[] bufToRead = new byte[bufSize];
			long actualRead = m_pHWMem.GetPhysicalMemory().Read(SA, bufSize,
					bufToRead);

			if ((int) actualRead != bufSize) {
				throw new PKException(
						PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE,
						String.format(
								"PKMemory::Write, expected 0x%x, received 0x%x",
								bufSize, actualRead));
			}

			Write(SA, bufSize, bufToRead);
		}
	}

	public long AdjustEndAddressForBlockSize(long EA) {
		// Steps EA up one word at a time until it is the last word of a block or reaches
		// m_AddressEnd. For example, with block 4 and increment 2 the span is 8, so 0x102 becomes
		// 0x104 and then 0x106, where 0x106 % 8 = 6.
		while ((EA % (((m_WriteBlockSize * m_AddressInc) & 0xFFFFFFFFL)) != ((m_WriteBlockSize * m_AddressInc) & 0xFFFFFFFFFFFFFFFFL)
				- m_AddressInc) && (EA < m_AddressEnd)) {
			if (EA <= (m_AddressEnd - m_AddressInc)) {
				EA += m_AddressInc;
			} else
				EA = m_AddressEnd;
		}
		return EA;
	}

	public long AdjustStartAddressForBlockSize(long SA) {
		// Steps SA down until it is a multiple of the block span, without going below
		// m_AddressStart; e.g. span 8 turns 0x10A into 0x108.
		while ((SA % (m_WriteBlockSize * m_AddressInc)) != 0 && SA > m_AddressStart) {
			if (SA >= (m_AddressStart + m_AddressInc)) {
				SA -= m_AddressInc;
			} else
				SA = m_AddressStart;
		}
		return SA;
	}

	// ******************************************************************************************************
	// ******************************************************************************************************
	// Unit conversion functions
	// ******************************************************************************************************
	// ******************************************************************************************************

	/*
	 *  inclusive [S..E]
	 */
	public int NumWordsInWordAddressRange(long S, long E) throws PKException {
		ValidateWordAddress(S);
		ValidateWordAddress(E);

		if (m_AddressInc == 0) {
			throw new PKException(
					PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER,
					"NumWordsInWordAddressRange", "m_AddressInc");
		}

		if (S > E) {
			throw new PKException(
					PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER,
					"NumWordsInWordAddressRange", "S>E");
		}
		// The count is inclusive: S=0x100, E=0x106 and increment 2 give 6/2 + 1 = 4 words.
		return (((int) (E - S) / m_AddressInc) + 1);
	}
	
	// b[beg...end)
	int fromWordAddressRangeToNumBytes(long S, long E) throws PKException{
		return (((int)(E - S) * m_MPLABBytesPerWord) / m_AddressInc);
	}

	int NumWordsFromByteSize(int NumBytes) throws PKException {
		
		int NumWords = 0;

		if (m_MPLABBytesPerWord != 0) {
			// Rounds a partial word up to a full word.
			NumWords = (NumBytes + m_MPLABBytesPerWord - 1) / m_MPLABBytesPerWord; 
		} else {
			throw new PKException(
					PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER,
					"PKMemory::NumWordsInByteBuffer", "m_MPLABBytesPerWord");
		}

		return NumWords; //< in words
	}
	
	int NumBytesFromWordSize(int NumWords) throws PKException
	{
		int NumBytes = 0;
		
		if (m_MPLABBytesPerWord != 0) {
			NumBytes = m_MPLABBytesPerWord * NumWords;
		} else {
			throw new PKException(
					PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER,
					"PKMemory::NumBytesFromWordSize", "m_MPLABBytesPerWord");
		}
		
		return NumBytes;
	}

	int NumBytesInWordAddressRange(long S, long E) throws PKException {
		int RetVal = 0;

		ValidateWordAddress(S);
		ValidateWordAddress(E);

		if (m_AddressInc == 0) {
			throw new PKException(
					PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER,
					"NumBytesInWordAddressRange", "m_AddressInc");
		}

		if (m_MPLABBytesPerWord == 0) {
			throw new PKException(
					PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER,
					"NumBytesInWordAddressRange", "m_MPLABBytesPerWord");
		}

		if (S > E) {
			throw new PKException(
					PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER,
					"NumBytesInWordAddressRange", "S>E");
		}

		// With increment 2 and 2 bytes per word, S=0x100 and E=0x106 give (6+1)*2/2 = 7, and the
		// loop below raises this to 8.
		RetVal = (((int) (E - S) + 1) * m_MPLABBytesPerWord)
				/ m_AddressInc;

		// round up to a whole number of words
		while (RetVal % m_MPLABBytesPerWord != 0)
			RetVal++;

		return RetVal;
	}

	boolean RangeIsUsed(long SA, long EA) throws PKException {

		boolean RetVal = false;

		// SA is a local copy. The scan stops at the first word that differs from m_EraseVal.
		while (SA <= EA) {
			if (GetWord(SA) != m_EraseVal) {
				RetVal = true;
				break;
			}
			SA += m_AddressInc;
		}

		return RetVal;
	}

	long GetFirstUsedAddress() throws PKException {
		long FirstAddress;

		FirstAddress = m_AddressStart;
		// The loop never reads m_AddressEnd itself. If the increment steps past the end, the check
		// below resets the result to the start.
		while ((FirstAddress < m_AddressEnd)
				&& (GetWord(FirstAddress) == m_EraseVal)) {
			FirstAddress += m_AddressInc;
		}

		if (FirstAddress > m_AddressEnd) {
			FirstAddress = m_AddressStart;
		}

		// Nothing used: fall back to the start address
		if (FirstAddress == m_AddressEnd && (GetWord(FirstAddress) == m_EraseVal))
			FirstAddress = m_AddressStart;

		return FirstAddress;
	}

	long GetLastUsedAddress() throws PKException {
		long LastAddress;

		LastAddress = m_AddressEnd;

		// align down to a word address boundary
		while (((LastAddress % m_AddressInc) != 0)
				&& (LastAddress >= m_AddressStart)) {
			LastAddress -= 1;

		}
		// Scans down while words are erased, stopping at m_AddressStart.
		while ((LastAddress > m_AddressStart)
				&& (GetWord(LastAddress) == m_EraseVal)) {
			LastAddress -= m_AddressInc;

		}

		return LastAddress;
	}

	int GetWord(long WordAddress) throws PKException {

		int RetVal = 0;

		// Without a memory model the result is 0 and the address is not validated.
		if (m_pHWMem != null) {
			ValidateWordAddress(WordAddress);
			RetVal = (int) m_pHWMem.GetPhysicalMemory().ReadWord(WordAddress);
		}

		return RetVal;
	}

	void SetWord(long WordAddress, int WordValue) throws PKException {

		if (m_pHWMem != null) {
			ValidateWordAddress(WordAddress);
			// The mask stops a negative int from sign-extending into the long word value.
			m_pHWMem.GetPhysicalMemory().WriteWord(WordAddress,
					WordValue & 0xFFFFFFFFL);

		}

	}

	boolean Used() throws PKException
	{
		long SA = GetFirstUsedAddress();
		long EA = GetLastUsedAddress();

        // Both scans return m_AddressStart when nothing is used, so equal addresses only mean
        // "used" when that word is not erased.
        if (SA != EA)
		{
			return true;
		}
		else if (SA == EA && GetWord(SA) != m_EraseVal)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	void Verify(Enums.RangeType RT) throws PKException {
		long SA, EA;
		int NumBytes;
		int NumWords;
		byte[] pTargBuf;

		// Reads the chosen range from the device with ReadForVerify and compares each word with
		// the memory model.
		Pair<Boolean, PKRange> p = DetermineRange(RT);

		if (p.first == false) {
			return;
		}

		SA = p.second.getSA();
		EA = p.second.getEA();

		// Uses the same block widening as Write(RangeType), so the span compared is the one
		// written.
		SA = AdjustStartAddressForBlockSize(SA);
		EA = AdjustEndAddressForBlockSize(EA);

		NumBytes = NumBytesInWordAddressRange(SA, EA);
		NumWords = NumWordsInWordAddressRange(SA, EA);
		pTargBuf = new byte[NumBytes];

		if (m_MPLABBytesPerWord == m_PKBytesPerWord) {
			Verify(SA, NumWords, pTargBuf);

			for (int W = 0; W < NumWords; W++) {
				long A = SA + (W * m_AddressInc);

				int TempInt = 0;

				// The device buffer holds m_PKBytesPerWord bytes per word, stored least
				// significant byte first.
				TempInt = GetWordFromBuff(pTargBuf, (W) * m_PKBytesPerWord,
						m_PKBytesPerWord);
				int TW = TempInt;
				long TempU = 0;

				TempU = m_pHWMem.GetPhysicalMemory().ReadWord(A);
				int MW = (int) TempU;

				// masking data if needed
				TW &= GetWordMask((int) A);
				MW &= GetWordMask((int) A);

				// check for verification fail
				if (!CompareWords(TW, MW)) {

					PKException ex;
																			
					// The message arguments are the address, the model value and the device value,
					// in that order.
					ex = new PKException(
							PKException.PKExceptionType.IDS_STR_ERR0027_FAILED_VERIFY,
							String.format("0x%x", A),
							String.format("0x%x", MW),
							String.format("0x%x", TW));

					// Extra information: the failing address
					ex.setExtraInfo(new Long(A));
					throw ex;

				}
			}
		} else {
			throw new PKException(
					PKException.PKExceptionType.IDS_STR_ERR0026_UNIMPLEMENTED,
					"PKMemory::Verify with mismatched word sizes");
		}
	}

	void BlankCheck() throws PKException {

		// Always checks the full range, comparing each device word with GetEraseVal for its
		// address under the same masking as Verify.
		int NumBytes = NumBytesInWordAddressRange(m_AddressStart, m_AddressEnd);
		int NumWords = NumWordsInWordAddressRange(m_AddressStart, m_AddressEnd);
		byte[] pTargBuf = new byte[NumBytes];

		if (m_MPLABBytesPerWord == m_PKBytesPerWord) {
			BlankCheck(m_AddressStart, NumWords, pTargBuf);

			for (int W = 0; W < NumWords; W++) {
				long A = m_AddressStart + (W * m_AddressInc);
				
				int TW = GetWordFromBuff(pTargBuf, (W) * m_PKBytesPerWord,
						m_PKBytesPerWord);
				int MW = GetEraseVal((int)A);
				TW &= GetWordMask((int) A);
				MW &= GetWordMask((int) A);

				// Check for verification fail
				if (!CompareWords(TW, MW))
				{
					PKException ex;
					
					ex = new PKException(
							PKException.PKExceptionType.IDS_STR_ERR0027_FAILED_VERIFY,
							String.format("0x%x", A),
							String.format("0x%x", MW),
							String.format("0x%x", TW));
					
					ex.setExtraInfo(new Long(A)); // the failing address
					throw ex;
				}
			}
		} else {
			throw new PKException(
					PKException.PKExceptionType.IDS_STR_ERR0026_UNIMPLEMENTED,
					"PKMemory::BlankCheck with mismatched word sizes");
		}
	}

	// Erased value expected at the given address
	int GetEraseVal(int Addr) throws PKException
	{
		return m_EraseVal;
	}

	/**
	 * The device words are placed in pData, which the caller must size for NumWords words.
	 */
	void BlankCheck(long StartWordAddress, int NumWords, byte[] pData) throws PKException
	{
		parent.getProgCont().ReadForBlankCheck(m_MemType, StartWordAddress, NumWords, pData);
	}

	/**
	 * The base class uses one mask for every address; the config subclasses override this.
	 */
	int GetWordMask(int Addr) throws PKException 
	{
		return m_WordMask;
	}

	boolean CompareWords(int ActualVal, int ExpectedVal)
	{
		return (ActualVal == ExpectedVal);
	}

	void Verify(long StartWordAddress, int NumWords, byte[] pData) throws PKException
	{
		parent.getProgCont().ReadForVerify(m_MemType, StartWordAddress, NumWords, pData);
	}


	/**
	 * Assembles a little-endian word: bytes {0x34, 0x12} with BytesPerWord 2 give 0x1234.
	 */
	int GetWordFromBuff(byte[] pBuf, int Offset, int BytesPerWord)
	{
		int RetVal = 0;

		for (int I = BytesPerWord - 1; I >= 0; I--)
		 {
			RetVal <<= 8;
			RetVal  |= pBuf[Offset + I] & 0xFF;
		}

		return RetVal;
	}

	/**
	 * Same assembly as GetWordFromBuff, using the model's bytes per word.
	 */
	public int GetWordFromMPLABBuff(byte[] pBuf, int Offset) {
		int RetVal = 0;
		int BytesPerWord = m_MPLABBytesPerWord;

		for (int I = BytesPerWord - 1; I >= 0; I--) {
			RetVal <<= 8;
			RetVal |= pBuf[Offset + I] & 0xFF;

		}

		return RetVal;
	}

	/**
	 * Returns false with a range when there is nothing to act on. RT_USED narrows the range to the
	 * used words; RT_FULL_RANGE_IF_USED returns the full range only if some word is used.
	 */
	Pair<Boolean, PKRange> DetermineRange(Enums.RangeType RT) throws PKException {

		long SA = m_AddressStart;
		long EA = m_AddressEnd;

		// A full range is returned at once, without checking whether anything is used.
		if (RT.equals(Enums.RangeType.RT_FULL_RANGE)) {
			return new Pair<Boolean, PKRange>(true, new PKRange(SA, EA));
		}
		if (RT.equals(Enums.RangeType.RT_USED)
				|| RT.equals(Enums.RangeType.RT_FULL_RANGE_IF_USED)) {
			SA = GetFirstUsedAddress();
			EA = GetLastUsedAddress();
		}

		// When nothing is used, both scans give m_AddressStart; reading that word tells an empty
		// memory apart from one used word.
		if (SA == EA && GetWord(SA) == m_EraseVal) {
			return new Pair<Boolean, PKRange>(false, new PKRange(SA, EA));
		}

		if (RT.equals(Enums.RangeType.RT_FULL_RANGE_IF_USED)) {
			SA = m_AddressStart;
			EA = m_AddressEnd;
		}

		return new Pair<Boolean, PKRange>(true, new PKRange(SA, EA));
	}

	boolean GetMemChanged() {
		// This class only stores the flag; nothing in it sets or reads it.
		return m_MemChanged;
	}

	void SetMemChanged(boolean MC) {
		m_MemChanged = MC;
	}

	public MCMemoryModel getMemoryModel() {
		return m_pHWMem;
	}

	public AlignedInfo getAlignedInfo(long address, long size) throws PKException {
		// Returns an AlignedInfo whose fields are already computed.
		AlignedInfo info = new AlignedInfo(address, size);
		info.init();
		return info;
	}

	/**
	 * Converts a byte request at any address into a word-aligned start address and a byte size
	 * that covers it.
	 */
	public class AlignedInfo {
		private long address;
		private long size;
		private long alignedAddress;
		private long alignedSize;
		private long alignedBytesDiffFromBeginning;

		public AlignedInfo(long address, long size) {
			this.address = address;
			this.size = size;
		}

		public void init() throws PKException {
			// 1. try Split the address, reduce to the multiple of word
			// address.inc
			alignedAddress = address;

			// Rounds down to a multiple of the increment, e.g. 0x101 with increment 2 becomes
			// 0x100 and the offset is 1.
			int diffToBeginning = (int) (address % m_AddressInc);
			if (diffToBeginning != 0) {
				alignedAddress -= diffToBeginning;
			}

			// 2. Remember the offset from the aligned address
			alignedBytesDiffFromBeginning = address - alignedAddress;

			// 3. Update the size to fit the multiple of word address.inc
			long endAddress = address
					+ ((size - 1) / m_MPLABBytesPerWord + 1) * m_AddressInc;

			int diffToEnd = (int) (endAddress % m_AddressInc);
			if (diffToEnd != 0) {
				endAddress += m_AddressInc - diffToEnd;
			}

			// (0x106 - 0x100)/2 words * 2 bytes gives an aligned size of 6.
			alignedSize = ((endAddress - alignedAddress) / m_AddressInc)
					* m_MPLABBytesPerWord;
		}

		public long getAlignedAddress() {
			return alignedAddress;
		}

		public long getAlignedSize() {
			return alignedSize;
		}

		public int getHowManyBytesIsAlignedAddressBigger()
				throws PKException {
			// address is > alignedAddress
			return (int) alignedBytesDiffFromBeginning;
		}
	}

	Enums.MemObjType m_ObjType;
	FWScript.MemType m_MemType;
	long m_AddressEnd;
	/**
	 * This is the address step between consecutive words. Every address calculation here divides
	 * or steps by it.
	 */
	int m_AddressInc;
	long m_AddressStart;
	boolean m_Attached;

	int m_EraseVal;
	boolean m_MemChanged;
	/**
	 * Read, Write, Verify and BlankCheck only work when this value and m_PKBytesPerWord are equal.
	 */
	int m_MPLABBytesPerWord;

	int m_PKBytesPerWord;
	boolean m_Present;
	int m_WordMask;
	/**
	 * Measured in words; the write count and the block widening both use it.
	 */
	int m_WriteBlockSize;
	MCMemoryModel m_pHWMem;
}
