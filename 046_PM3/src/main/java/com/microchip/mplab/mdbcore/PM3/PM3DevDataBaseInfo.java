/*
 * Holds a device's programming parameters (identity values, wait times, latch values, voltage
 * limits and memory layout) and flattens them into one byte array. Each group lives in an inner
 * class that implements MemberByteData with a fixed ByteSize and a GetMemberByteData that appends
 * its fields in a set order through the inherited AddToByteBuf, which returns the index for the
 * next write. The outer setters and getters reach straight into single shared instances of those
 * groups, so values may be set in any order before serializing. The outer ByteSize sums the group
 * sizes to size the buffer, and the outer GetMemberByteData writes the groups one after another
 * into that buffer.
 */
package com.microchip.mplab.mdbcore.PM3;

import com.microchip.mplab.open.util.binaryconversion.MemberByteData;
import com.microchip.mplab.mdbcore.PM3.utils.PM3ByteDataClass;

/**
 * This class contains the Device Database Information retrievable data 
 */
public class PM3DevDataBaseInfo extends PM3ByteDataClass implements MemberByteData
{
	/**
	 * Fixes the length of DeviceId.VersionIds and so 32 of DeviceId's 44 bytes; SetDevIdVersionIds
	 * ignores any array longer than this.
	 */
	public static final int MAXDEVICEIDS = 8;
	/**
	 * Length of the RequiredBitsMask and BlankValue arrays in MemGeneric; each is written as ten
	 * shorts, 20 bytes, and their setters ignore longer inputs.
	 */
	public static final int GENCFGSIZE = 10;

	/**
	 * Indices into MemGeneric.MemoryDescriptors, which the MemGeneric constructor fills slot by
	 * slot; a MemType given to the descriptor accessors must lie in 0..16 or the array access
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static final int		MemTypePGM = 0,
								MemTypeData = 1,
								MemTypeID = 2,
								MemTypeCFG = 3,
								MemTypeTEST = 4,
								MemTypeTESTAPP = 5,
								MemTypeCFGBOOT = 6,
								MemTypeAUX = 7,
								MemTypeCal = 8,
								MemTypeUpperBootAlias = 9,
								MemTypeBootFlash1 = 10,
								MemTypeBootFlash2 = 11,
								MemTypeLowerBootCfgAlt = 12,
								MemTypeBootFlash1Cfg = 13,
								MemTypeBootFlash1CfgAlt = 14,
								MemTypeBootFlash2Cfg = 15,
								MemTypeBootFlash2CfgAlt = 16;

	// bytes 0-1
	protected short				ProcId;
	// bytes 2-3
	protected short				OperationMode;
	// erase algorithm, written after the wait times
	protected short				EraseAlg;


	public void SetProcId(short Val)
	{
		ProcId = Val;
	}
	public short GetProcId()
	{
		return ProcId;
	}

	public void SetOperationMode(short Val)
	{
		OperationMode = Val;
	}

	public short GetOperationMode()
	{
		return OperationMode;
	}
	public void SetMemberByteData(byte[] Data) {
		throw new UnsupportedOperationException("Not supported yet.");
	}


	/**
	 * This class holds all the info relative to particular device id
	 */
	class DeviceId implements MemberByteData
	{
		/**
		 * Three ints plus MAXDEVICEIDS ints: 12 + 32 = 44 bytes, matching the writes in
		 * GetMemberByteData.
		 */
		public int ByteSize()
		{
			return 4+4+4 + (4*MAXDEVICEIDS);
		}

		public byte[] GetMemberByteData()
		{
			int Index = 0;
			int i = 0;
			byte[] Buf = new byte[ByteSize()];

			// Each AddToByteBuf call writes one value at Index and returns the position after it,
			// so the fields land back to back in the order listed.
			Index = AddToByteBuf(Buf, Address, Index);
			Index = AddToByteBuf(Buf, Mask, Index);
			Index = AddToByteBuf(Buf, Value, Index);
			for(i = 0; i < MAXDEVICEIDS; i++)
			{
				// All eight slots are written, including ones never set, which hold zero.
				Index = AddToByteBuf(Buf, VersionIds[i], Index);
			}

			return Buf;
		}

		public void SetMemberByteData(byte[] Data) {
			throw new UnsupportedOperationException("Not supported yet.");
		}

		int		Address;
		int		Mask;
		int		Value;
		/**
		 * Allocated once at MAXDEVICEIDS entries; SetDevIdVersionIds copies into this array rather
		 * than replacing it.
		 */
		int[]		VersionIds  =  new int[MAXDEVICEIDS];
	}

	/**
	 * Created once with the outer object; the DevId setters, getters and the outer
	 * GetMemberByteData all work on this one instance.
	 */
	protected DeviceId deviceId = new DeviceId();

	public void SetDevIdAddress(int Val)
	{
		deviceId.Address = Val;
	}

	public void SetDevIdMask(int Val)
	{
		deviceId.Mask = Val;
	}

	public void SetDevIDValue(int Val)
	{
		deviceId.Value = Val;
	}

	/**
	 * Copies element by element into the fixed array. An input longer than MAXDEVICEIDS is dropped
	 * whole with no error, and a shorter one replaces only its leading slots, e.g. a 3-element
	 * array leaves slots 3..7 as they were; a null array throws NullPointerException.
	 */
	public void SetDevIdVersionIds(int[] Val)
	{
		if ( Val.length <= MAXDEVICEIDS)
		{
			for(int i = 0; i < Val.length; i++)
			{
				deviceId.VersionIds[i] = Val[i];
			}
		}
	}

	public int GetDevIdAddress()
	{
		return deviceId.Address;
	}
	public int GetDevIdMask()
	{
		return deviceId.Mask;
	}
	public int GetDevIdValue()
	{
		return deviceId.Value;
	}
	public int[] GetDevIdVersionIds()
	{
		// Returns a new copy so callers cannot alter the stored ids; as allocated the array holds
		// MAXDEVICEIDS entries, so the length check passes and eight values come back.
		int[] RetVals = null;
		if ( deviceId.VersionIds.length <= MAXDEVICEIDS)
		{
			RetVals = new int[deviceId.VersionIds.length];
			for(int i = 0; i < deviceId.VersionIds.length; i++)
			{
				RetVals[i] = deviceId.VersionIds[i];
			}
		}

		return RetVals;
	}


	/**
	 	* This class hold various members containing different programming times
	 	*/
	class WaitTimes implements MemberByteData
	{
		/**
		 * Seven shorts at two bytes each, 14 bytes.
		 */
		public int ByteSize()
		{
			return (2*7);
		}

		public byte[] GetMemberByteData()
		{
			int Index = 0;
			int i = 0;
			byte[] Buf = new byte[ByteSize()];

			// The call order fixes the layout of this block: PGMWAIT at offset 0 through
			// LVERASEWAIT at offset 12.
			Index = AddToByteBuf(Buf, PGMWAIT, Index);
			Index = AddToByteBuf(Buf, LVPGMWAIT, Index);
			Index = AddToByteBuf(Buf, EEDATAWAIT, Index);
			Index = AddToByteBuf(Buf, CFGWAIT, Index);
			Index = AddToByteBuf(Buf, IDWAIT, Index);
			Index = AddToByteBuf(Buf, ERASEWAIT, Index);
			Index = AddToByteBuf(Buf, LVERASEWAIT, Index);


			return Buf;
		}

		public void SetMemberByteData(byte[] Data) {
			throw new UnsupportedOperationException("Not supported yet.");
		}

		short		PGMWAIT;
		short		LVPGMWAIT;
		short		EEDATAWAIT;
		short		CFGWAIT;
		short		IDWAIT;
		short		ERASEWAIT;
		short		LVERASEWAIT;
	}

	protected WaitTimes waitTimes = new WaitTimes();

	public void SetPgmWait(short Val)
	{
		waitTimes.PGMWAIT = Val;
	}

	public void SetLVPPgmWait(short Val)
	{
		waitTimes.LVPGMWAIT = Val;
	}

	public void SetEedataWait(short Val)
	{
		waitTimes.EEDATAWAIT = Val;
	}

	public void SetCfgWait(short Val)
	{
		waitTimes.CFGWAIT = Val;
	}

	public void SetIdWait(short Val)
	{
		waitTimes.IDWAIT = Val;
	}

	public void SetEraseWait(short Val)
	{
		waitTimes.ERASEWAIT = Val;
	}

	public void SetLVEraseWait(short Val)
	{
		waitTimes.LVERASEWAIT = Val;
	}

	public short GetPgmWait()
	{
		return waitTimes.PGMWAIT;
	}

	public short GetLvpPgmWait()
	{
		return waitTimes.LVPGMWAIT;
	}

	public short GetEedataWait()
	{
		return waitTimes.EEDATAWAIT;
	}

	public short GetCfgWait()
	{
		return waitTimes.CFGWAIT;
	}

	public short GetIdWait()
	{
		return waitTimes.IDWAIT;
	}

	public short GetEraseWait()
	{
		return waitTimes.ERASEWAIT;
	}

	public short GetLVEraseWait()
	{
		return waitTimes.LVERASEWAIT;
	}


	/**
	 * Sets the outer EraseAlg, written between waitTimes and latches; memGeneric keeps a separate
	 * EraseAlg set through SetMemGenericEraseAlg, and both appear in the image.
	 */
	public void SetEraseAlg(short Val)
	{
		EraseAlg = Val;
	}

	public short GetEraseAlg()
	{
		return EraseAlg;
	}


	/**
	 * This class holds the latch values for the various Memory Types
	 */
	class Latches implements MemberByteData
	{
		/**
		 * One byte per field, stored into the buffer directly rather than through AddToByteBuf.
		 */
		public int ByteSize()
		{
			return 5;
		}

		public byte[] GetMemberByteData()
		{
			int Index = 0;
			int i = 0;
			byte[] Buf = new byte[ByteSize()];

			Buf[Index++] = PgmMem;
			Buf[Index++] = DataMem;
			Buf[Index++] = CfgMem;
			Buf[Index++] = Userid;
			Buf[Index++] = RowErase;

			return Buf;
		}

		public void SetMemberByteData(byte[] Data) {
			throw new UnsupportedOperationException("Not supported yet.");
		}

		public byte		PgmMem;
		public byte		DataMem;
		public byte		CfgMem;
		public byte		Userid;
		public byte		RowErase;
	}
	protected Latches latches = new Latches();

	public void SetPgmMem(byte Val)
	{
		latches.PgmMem = Val;
	}

	public void SetDataMem(byte Val)
	{
		latches.DataMem = Val;
	}

	public void SetCfgMem(byte Val)
	{
		latches.CfgMem = Val;
	}

	public void SetUserID(byte Val)
	{
		latches.Userid = Val;
	}

	public void SetRowErase(byte Val)
	{
		latches.RowErase = Val;
	}

	public byte  GetPgmMem()
	{
		return latches.PgmMem;
	}

	public byte GetDataMem()
	{
		return latches.DataMem;
	}

	public byte GetCfgMem()
	{
		return latches.CfgMem;
	}

	public byte GetUserID()
	{
		return latches.Userid ;
	}

	public byte GetRowErase()
	{
		return latches.RowErase ;
	}


	/**
	 * This class holds some voltage info
	 */
	class VoltagesMember implements MemberByteData
	{
		/**
		 * Three single bytes; Voltages embeds two of these blocks, one for VDD and one for VPP.
		 */
		public int ByteSize()
		{
			return 3;
		}

		public byte[] GetMemberByteData()
		{
			int Index = 0;
			int i = 0;
			byte[] Buf = new byte[ByteSize()];

			Buf[Index++] = Min;
			Buf[Index++] = Max;
			Buf[Index++] = Def;

			return Buf;
		}

		public void SetMemberByteData(byte[] Data) {
			throw new UnsupportedOperationException("Not supported yet.");
		}

		byte		Min;
		byte		Max;
		byte		Def;
	}


	class Voltages implements MemberByteData
	{
		public int ByteSize()
		{
			// Two VoltagesMember blocks plus three single bytes: 2*3 + 3 = 9.
			return (2*VDD.ByteSize() + 3);
		}

		public byte[] GetMemberByteData()
		{
			int Index = 0;
			byte[] Buf = new byte[ByteSize()];

			// VDD fills bytes 0-2 and VPP bytes 3-5 of this group; VddMinDef, VddMaxDef and
			// LvThresh follow at 6, 7 and 8.
			Index = AddToByteBuf(Buf, VDD, Index);
			Index = AddToByteBuf(Buf, VPP, Index);
			Buf[Index++] = VddMinDef;
			Buf[Index++] = VddMaxDef;
			Buf[Index++] = LvThresh;


			return Buf;
		}

		public void SetMemberByteData(byte[] Data) {
			throw new UnsupportedOperationException("Not supported yet.");
		}

		public VoltagesMember VDD  = new VoltagesMember();
		public VoltagesMember VPP  = new VoltagesMember();
		public byte		VddMinDef;
		public byte		VddMaxDef;
    public byte   LvThresh;
	}
	protected Voltages voltages = new Voltages();

	/*
	 * With these methods you can set and get different voltage values
	 */
	public void SetVDDVoltageMin(byte Val)
	{
		voltages.VDD.Min = Val;
	}

	public void SetVDDVoltageMax(byte Val)
	{
		voltages.VDD.Max = Val;
	}

	public void SetVDDVoltageDef(byte Val)
	{
		voltages.VDD.Def = Val;
	}

	/**
	 * Reads the VddMinDef byte kept beside the VDD block, a separate value from VDD.Min returned
	 * by GetVDDVoltageMin.
	 */
	public byte GetVDDMinDefVoltage()
	{
		return voltages.VddMinDef;
	}

	public byte GetVDDMaxDefVoltage()
	{
		return voltages.VddMaxDef;
	}

	public byte GetVDDVoltageMin()
	{
		return voltages.VDD.Min;
	}

	public byte GetVDDVoltageMax()
	{
		return voltages.VDD.Max;
	}

	public byte GetVDDVoltageDef()
	{
		return voltages.VDD.Def;
	}

	public void SetVPPVoltageMin(byte Val)
	{
		voltages.VPP.Min = Val;
	}

	public void SetVPPVoltageMax(byte Val)
	{
		voltages.VPP.Max = Val;
	}

	public void SetVPPVoltageDef(byte Val)
	{
		voltages.VPP.Def = Val;
	}

	public byte GetVPPVoltageMin()
	{
		return voltages.VPP.Min;
	}

	public byte GetVPPVoltageMax()
	{
		return voltages.VPP.Max;
	}

	public byte GetVPPVoltageDef()
	{
		return voltages.VPP.Def;
	}

	class MemoryDesc implements MemberByteData
	{
		public int ByteSize()
		{
			// Two ints, start address then size, 8 bytes.
			return (4+4);
		}

		public byte[] GetMemberByteData()
		{
			int Index = 0;
			int i = 0;
			byte[] Buf = new byte[ByteSize()];

			Index = AddToByteBuf(Buf, StartAddress, Index);
			Index = AddToByteBuf(Buf, Size, Index);

			return Buf;
		}

		public void SetMemberByteData(byte[] Data) {
			throw new UnsupportedOperationException("Not supported yet.");
		}

		int		StartAddress;
		int		Size;
	}

	class FuseBitDef implements MemberByteData
	{
		public int ByteSize()
		{
			// Three ints, 12 bytes, written in Address, BitMask, BitTrueValue order.
			return (4+4+4);
		}

		public byte[] GetMemberByteData()
		{
			int Index = 0;
			byte[] Buf = new byte[ByteSize()];

			Index = AddToByteBuf(Buf, Address, Index);
			Index = AddToByteBuf(Buf, BitMask, Index);
			Index = AddToByteBuf(Buf, BitTrueValue, Index);

			return Buf;
		}

		public void SetMemberByteData(byte[] Data) {
			throw new UnsupportedOperationException("Not supported yet.");
		}

		int		Address;
		int		BitMask;
		int		BitTrueValue;
	}


	class DevHdr implements MemberByteData
	{
		public int ByteSize()
		{
			// One short and six ints: 2 + 24 = 26 bytes, with HeaderOnly first.
			return (2+ (4* 6));
		}

		public byte[] GetMemberByteData()
		{
			int Index = 0;
			byte[] Buf = new byte[ByteSize()];

			Index = AddToByteBuf(Buf, HeaderOnly, Index);
			Index = AddToByteBuf(Buf, HeaderDevId, Index);
			Index = AddToByteBuf(Buf, DevSelAdr, Index);
			Index = AddToByteBuf(Buf, DevSelVal, Index);
			Index = AddToByteBuf(Buf, CfgAddr, Index);
			Index = AddToByteBuf(Buf, CalAddr, Index);
			Index = AddToByteBuf(Buf, DeAddr, Index);

			return Buf;
		}

		public void SetMemberByteData(byte[] Data) {
			throw new UnsupportedOperationException("Not supported yet.");
		}

		short		HeaderOnly;
		int		HeaderDevId;
		int		DevSelAdr;
		int		DevSelVal;
		int		CfgAddr;
		int		CalAddr;
		int		DeAddr;               // DataEeprom address.
	}

	class MemGeneric implements MemberByteData
	{
		/**
		 * Java runs the field initializers before this body, so every named MemoryDesc already
		 * exists here; the slots then refer to those same objects, and a write through
		 * MemoryDescriptors[MemTypePGM] changes ProgramMemory itself.
		 */
		public MemGeneric()
		{
			MemoryDescriptors[MemTypePGM] = ProgramMemory;
			MemoryDescriptors[MemTypeData] = DataMemory;
			MemoryDescriptors[MemTypeID] = IDMemory;
			MemoryDescriptors[MemTypeCFG] = ConfigMemory;
			MemoryDescriptors[MemTypeTEST] = TestMemory;
			MemoryDescriptors[MemTypeTESTAPP] = TestAppMemory;
			MemoryDescriptors[MemTypeCFGBOOT] = ConfigBootMemory;
			MemoryDescriptors[MemTypeAUX] = AuxMemory;
			MemoryDescriptors[MemTypeCal] = CalibrationMemory;
			MemoryDescriptors[MemTypeUpperBootAlias] = UpperBootAliasMemory;
			MemoryDescriptors[MemTypeBootFlash1] = BootFlash1Memory;
			MemoryDescriptors[MemTypeBootFlash2] = BootFlash2Memory;
			MemoryDescriptors[MemTypeLowerBootCfgAlt] = LowerBootCfgAltMemory;
			MemoryDescriptors[MemTypeBootFlash1Cfg] = BootFlash1CfgMemory;
			MemoryDescriptors[MemTypeBootFlash1CfgAlt] = BootFlash1CfgAltMemory;
			MemoryDescriptors[MemTypeBootFlash2Cfg] = BootFlash2Cfgmemory;
			MemoryDescriptors[MemTypeBootFlash2CfgAlt] = BootFlash2CfgAltmemory;
		}


    public int ByteSize()
    {
      // Fixed at 256 bytes. Counting 2 bytes per short and 4 per int as the ByteSize methods do,
      // the writes below fill 148 of them, and the remaining bytes keep the zeros of the new
      // array.
      return 256;
    }

		public byte[] GetMemberByteData()
		{
			int Index = 0;
			int i = 0;
			byte[] Buf = new byte[ByteSize()];

			// only the first six descriptors go here; ConfigBootMemory is written further below
			for(i = 0; i < 6; i++)
			{
				// Slots 0-5 hold program, data, ID, config, test and test-app memory, taking 6 * 8
				// = 48 bytes.
				Index = AddToByteBuf(Buf, MemoryDescriptors[i], Index);
			}

			// The panel values start at offset 48 in this block, followed by the two GENCFGSIZE
			// arrays at 52 and 72.
			Index = AddToByteBuf(Buf, PanelNumber, Index);
			Index = AddToByteBuf(Buf, PanelSize, Index);

			for(i = 0; i < GENCFGSIZE; i++)
			{
				Index = AddToByteBuf(Buf, RequiredBitsMask[i], Index);
			}

			for(i = 0; i < GENCFGSIZE; i++)
			{
				Index = AddToByteBuf(Buf, BlankValue[i], Index);
			}

			// Offsets continue from 92: CalibrationAddress at 92, BKBugBit at 96, MinorAlg at 108,
			// ConfigBootMemory at 110, DebugAlg at 118, devHdr at 120 and EraseAlg at 146.
			Index = AddToByteBuf(Buf, CalibrationAddress, Index);
			Index = AddToByteBuf(Buf, BKBugBit, Index);
			Index = AddToByteBuf(Buf, MinorAlg, Index);
			Index = AddToByteBuf(Buf, ConfigBootMemory, Index);
			Index = AddToByteBuf(Buf, DebugAlg, Index);
			Index = AddToByteBuf(Buf, devHdr, Index);
			Index = AddToByteBuf(Buf, EraseAlg, Index);
			return Buf;
		}

		public void SetMemberByteData(byte[] Data) {
			throw new UnsupportedOperationException("Not supported yet.");
		}

		public MemoryDesc ProgramMemory  = new MemoryDesc();
		public MemoryDesc DataMemory  = new MemoryDesc();
		public MemoryDesc IDMemory  = new MemoryDesc();
		public MemoryDesc ConfigMemory  = new MemoryDesc();
		public MemoryDesc TestMemory  = new MemoryDesc();
		public MemoryDesc TestAppMemory  = new MemoryDesc();
		public short					PanelNumber;
		public short					PanelSize;
		public short[]					RequiredBitsMask = new short[GENCFGSIZE];
		public short[]					BlankValue = new short[GENCFGSIZE];
		public int   CalibrationAddress;
		public FuseBitDef BKBugBit = new FuseBitDef();
		public short				  MinorAlg;
		public MemoryDesc ConfigBootMemory =  new MemoryDesc();
		public MemoryDesc AuxMemory  = new MemoryDesc();
		public MemoryDesc CalibrationMemory  = new MemoryDesc();
		public short					DebugAlg;
		public DevHdr devHdr  =  new DevHdr();

		public short					EraseAlg;
		public MemoryDesc UpperBootAliasMemory  = new MemoryDesc();
		public MemoryDesc BootFlash1Memory  = new MemoryDesc();
		public MemoryDesc BootFlash2Memory  = new MemoryDesc();
		public MemoryDesc LowerBootCfgAltMemory  = new MemoryDesc();
		public MemoryDesc BootFlash1CfgMemory  = new MemoryDesc();
		public MemoryDesc BootFlash1CfgAltMemory  = new MemoryDesc();
		public MemoryDesc BootFlash2Cfgmemory  = new MemoryDesc();
		public MemoryDesc BootFlash2CfgAltmemory  = new MemoryDesc();
		/**
		 * Seventeen slots, one per MemType constant; after construction they hold the same objects
		 * as the named fields above, not copies.
		 */
		public MemoryDesc[]						MemoryDescriptors  = new MemoryDesc[17];
	}
	protected MemGeneric memGeneric = new MemGeneric();

	// functions needed to set values of various MemGeneric values //
	public void SetMemDescAddr(int MemType, int Addr)
	{
		// Writes through the shared descriptor, so it changes the matching named field too. Only
		// slots 0-5 and MemTypeCFGBOOT are written by GetMemberByteData; values stored for other
		// types are reachable only through GetMemDescAddr and GetMemDescSize.
		memGeneric.MemoryDescriptors[MemType].StartAddress = Addr;
	}

	public void SetMemDescSize(int MemType, int Size)
	{
		memGeneric.MemoryDescriptors[MemType].Size = Size;
	}

	public void SetPanelNumber(short Val)
	{
		memGeneric.PanelNumber = Val;
	}

	public void SetPanelSize(short Val)
	{
		memGeneric.PanelSize = Val;
	}

	/**
	 * Same rule as SetDevIdVersionIds: more than GENCFGSIZE values are ignored entirely, fewer
	 * overwrite only the leading entries, and null throws NullPointerException.
	 */
	public void SetRequiredBitsmasks(short[] Vals)
	{
		int i = 0;
		if(  Vals.length <= GENCFGSIZE)
		{
			for(i = 0; i < Vals.length; i++)
			{
				memGeneric.RequiredBitsMask[i] = Vals[i];
			}
		}
	}

	/**
	 * Follows SetRequiredBitsmasks: more than ten values are dropped, fewer update only the front
	 * of the array.
	 */
	public void SetBlankVals(short[] Vals)
	{
		int i = 0;
		if(  Vals.length <= GENCFGSIZE)
		{
			for(i = 0; i < Vals.length; i++)
			{
				memGeneric.BlankValue[i] = Vals[i];
			}
		}
	}

  public void SetCalibrationAddr(int Val)
	{
		memGeneric.CalibrationAddress = Val;
	}

	/**
	 * Only the Address of BKBugBit is reached by these accessors.
	 */
	public void SetBKBugBitAddr(int Val)
	{
		memGeneric.BKBugBit.Address = Val;
	}

	public void SetMinorAlg(short Val)
	{
		memGeneric.MinorAlg = Val;
	}

	public void SetDebugAlg(short Val)
	{
		memGeneric.DebugAlg = Val;
	}

 	public void SetDevHdrHeaderOnly(short Val)
	{
		memGeneric.devHdr.HeaderOnly = Val;
	}

	public void SetDevHdrHeaderDevId(int Val)
	{
		memGeneric.devHdr.HeaderDevId = Val;
	}

	public void SetDevHdrDevSelAddr(int Val)
	{
		memGeneric.devHdr.DevSelAdr = Val;
	}

	public void SetDevHdrDevSelVal(int Val)
	{
		memGeneric.devHdr.DevSelVal = Val;
	}


	public void SetDevHdrCfgAddr(int Val)
	{
		memGeneric.devHdr.CfgAddr = Val;
	}

  public void  SetDevHdrCalAddr(int Val)
	{
		memGeneric.devHdr.CalAddr = Val;
	}

  public void SetDevHdrDeAddr(int Val)
	{
		memGeneric.devHdr.DeAddr = Val;
	}

	public void SetMemGenericEraseAlg(short Val)
	{
		// Sets the EraseAlg written at the end of the MemGeneric block, not the outer EraseAlg
		// used by SetEraseAlg.
		memGeneric.EraseAlg = Val;
	}
	// GET //


	public int GetMemDescAddr(int MemType)
	{
		return memGeneric.MemoryDescriptors[MemType].StartAddress;
	}

	public int GetMemDescSize(int MemType)
	{
		return memGeneric.MemoryDescriptors[MemType].Size;
	}

	public short GetPanelNumber()
	{
		return memGeneric.PanelNumber;
	}

	public short GetPanelSize()
	{
		return memGeneric.PanelSize;
	}

	public short[] GetRequiredBitsMasks()
	{
		// Returns a copy; the array is created with GENCFGSIZE entries, so as allocated the Length
		// check passes and ten values come back.
		short[] RetVals = null;
    int Length = memGeneric.RequiredBitsMask.length;

		if( Length > 0)
		{
			RetVals = new short[Length];
			for(int i = 0; i < Length; i++)
			{
				RetVals[i] = memGeneric.RequiredBitsMask[i];
			}
		}
		return RetVals;
	}

	public short[] GetBlankValues()
	{
		// Same copying as GetRequiredBitsMasks, so changes to the returned array do not reach
		// memGeneric.
		short[] RetVals = null;
		int Length = memGeneric.BlankValue.length;
		if( Length > 0)
		{
			RetVals = new short[Length];
			for(int i = 0; i < Length; i++)
			{
				RetVals[i] = memGeneric.BlankValue[i];
			}
		}
		return RetVals;
	}

	public int GetCalibrationAddr()
	{
		return memGeneric.CalibrationAddress;
	}

	public int GetBKBugBitAddr()
	{
		return memGeneric.BKBugBit.Address;
	}

	public short GetMinorAlg()
	{
		return memGeneric.MinorAlg;
	}

	public short GetDebugAlg()
	{
		return memGeneric.DebugAlg;
	}

	public short GetDevHdrHeaderOnly()
	{
		return memGeneric.devHdr.HeaderOnly;
	}

	public int GetDevHdrHeaderDevId()
	{
		return memGeneric.devHdr.HeaderDevId;
	}

	public int  GetDevHdrDevSelAddr()
	{
		return memGeneric.devHdr.DevSelAdr;
	}

  public int  GetDevHdrDevSelVal()
	{
		return memGeneric.devHdr.DevSelVal;
	}

  public int  GetDevHdrCfgAddr()
	{
		return memGeneric.devHdr.CfgAddr;
	}

  public int  GetDevHdrCalAddr()
	{
		return memGeneric.devHdr.CalAddr;
	}

  public int  GetDevHdrDeAddr()
	{
		return memGeneric.devHdr.DeAddr;
	}

  public short GetMemGenericEraseAlg()
	{
		return memGeneric.EraseAlg;
	}

	public int ByteSize()
	{
		// Adds the fixed group sizes: 2 + 2 + 44 + 14 + 2 + 5 + 9 + 256 = 334 bytes. Any change to
		// a group's ByteSize or to the writes in GetMemberByteData must keep this sum in step.
		int Size = 0;

		Size += 2;
		Size += 2;
		Size += deviceId.ByteSize();
		Size += waitTimes.ByteSize();
		Size += 2;
		Size += latches.ByteSize();
		Size += voltages.ByteSize();
		Size += memGeneric.ByteSize();
		return Size;
	}

	public byte[] GetMemberByteData()
	{
		int Index = 0;
		byte[] Buf = new byte[ByteSize()];

		// Groups are written back to back. By the ByteSize counts, deviceId starts at offset 4,
		// waitTimes at 48, EraseAlg at 62, latches at 64, voltages at 69 and memGeneric at 78,
		// ending at 334.
		Index = AddToByteBuf(Buf, ProcId, Index);
		Index = AddToByteBuf(Buf, OperationMode, Index);
		Index = AddToByteBuf(Buf, deviceId, Index);
		Index = AddToByteBuf(Buf, waitTimes, Index);
		Index = AddToByteBuf(Buf, EraseAlg, Index);
		Index = AddToByteBuf(Buf, latches, Index);
		Index = AddToByteBuf(Buf, voltages, Index);
		Index = AddToByteBuf(Buf, memGeneric, Index);

		return Buf;
		}


	/**
	 * Named operation mode values; SetOperationMode stores any short without comparing it to
	 * these.
	 */
	public static final int					opmodDEBUG = 1,
											opmodePROGRAM = 2;

}
