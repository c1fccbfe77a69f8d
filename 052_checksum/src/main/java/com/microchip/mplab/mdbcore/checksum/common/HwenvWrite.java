/*
 * Holds one device's memory sizes and addresses, supply and programming voltages, and
 * configuration-fuse option tables as public fields that other code fills and reads; the class
 * itself computes nothing. Most configurable settings are a group of three members: an Option
 * array of name/value choices, a Bits field and an Addr field. The constructor fills every slot of
 * every Option array, so no array element is null after construction, although each Option's Name
 * still starts as null and its Value as 0.
 */
package com.microchip.mplab.mdbcore.checksum.common;

public class HwenvWrite {

	/**
	 * Option is a non-static inner class, so each instance is bound to an enclosing HwenvWrite and
	 * can only be created through one, as the constructor does. Its package-private constructor
	 * keeps creation inside this package.
	 */
	public class Option{

		/**
		 * Name stays null until a caller sets it, so code reading the tables must handle a null
		 * name in unused slots.
		 */
		public String Name = null;
		/**
		 * Value defaults to 0, so an unset slot is indistinguishable here from a choice whose
		 * value really is 0.
		 */
		public long Value;

		Option(){}
	}
	
	/**
	 * Fixed buffer of 24 chars, each starting as the zero character. A shorter title leaves
	 * trailing zero chars, and a longer one does not fit unless the array is replaced.
	 */
	public char ProcessorTitle[]= new char[24];
	
	public long MemAddr;
	public long MemSize;	
	public int MemWordSize;

	public short MemRequiredBitsMask;

	public long BootMemStartAddr;
	public long BootMemsize;

	public long AuxMemStartAddr;
	public long AuxMemsize;

	public float VddMaxDefault;
	public float VddMaxDefOrg;
	public float VddMinDefault;
	public float VddMinDefOrg;
	public float VddNominal;

	public float VddMax;
	public float VddMin;
	public float Vpp;	
	public float VppOrg;
	public float VppMax;
	public float VppMin;

	public char WPBlockPart;
	public char HEBlockPart;
	public char EEPart;

	/**
	 * Array lengths differ per setting (3, 5, 9 or 17 slots) and fix how many choices a setting
	 * can hold. Each length is repeated as a literal loop bound in the constructor, so both must
	 * change together.
	 */
	public Option[] Oscillator= new Option[9];
	public short OscillatorBits;
	public long OscillatorAddr;

	public Option[] WDT = new Option[17];
	public short WDTBits;
	public long WDTAddr;

	public Option[] WDTPostscale = new Option[17];
	public short WDTPostscaleBits;
	public long WDTPostscaleAddr;

	public Option[] PWRup = new Option[3];
	public short PWRupBits;
	public long PWRupAddr;

	public Option[] CodeWP = new Option[5];
	public short CodeWPBits;
	public long CodeWPAddr;
	public Option[] CodeWPRange = new Option[5];
	public Option[] CodeWPType = new Option[5];
	public long BlankCP;

	public Option[] Pmode = new Option[5];
	public short PmodeBits;
	public long PmodeAddr;

	public Option[] BODEN = new Option[5];
	public short BODENBits;
	public long BODENAddr;

	public Option[] BODENV = new Option[5];
	public short BODENVBits;
	public long BODENVAddr;

	public Option[] Parity = new Option[3];
	public short ParityBits;
	public long ParityAddr;

	public Option[] MasterClear = new Option[3];
	public short MasterClearBits;
	public long MasterClearAddr;

	public Option[] LowVoltage = new Option[3];
	public short LowVoltageBits;
	public long LowVoltageAddr;

	public Option[] DataProt = new Option[3];
	public short DataProtBits;
	public long DataProtAddr;

	public long BlankCPD;

	public Option[] FlashWrite = new Option[3];
	public short FlashWriteBits;
	public long FlashWriteAddr;

	public Option[] BackBug = new Option[3];
	public short BackBugBits;
	public long BackBugAddr;

	public Option[] PLLConfig = new Option[5];
	public short PLLConfigBits;
	public long PLLConfigAddr;

	public Option[] LowPowerClock = new Option[3];
	public short LowPowerClockBits;
	public long LowPowerClockAddr;

	public Option[] CCP2Mux = new Option[3];
	public short CCP2MuxBits;
	public long CCP2MuxAddr;

	public Option[] LowVoltageOp =new Option[3];
	public short LowVoltageOpBits;
	public long LowVoltageOpAddr;

	public Option[] StackOVReset =new Option[3];
	public short StackOVResetBits;
	public long StackOVResetAddr;

	public Option[] CodeProtectBoot =new Option[3];
	/**
	 * From here on, several Bits and Addr fields are byte rather than short or long. A Java byte
	 * holds only -128 to 127, so a value above 127 stored in one reads back negative when widened.
	 */
	public byte CodeProtectBootBits;
	public byte CodeProtectBootAddr;

	public short BlankMemValue;

	public short FuseSize;
	public short BlankFuseValue;
 
	/**
	 * Both are arrays of 64 int masks, indexed 0 to 63; any index outside that range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int FuseRequiredBitsMask[] = new int[64];
	public int FuseUnusedBitsMask[] = new int[64];

	public short IDSize;
	public short IDRequiredBitsMask;
	public short IDUnusedBitsMask;
	public short BlankIDValue;

	public long OtherMemSize;
	public short OtherMemRequiredBitsMask;
	public short BlankOtherMemValue;

	public long DataMemSize;
	public short DataMemRequiredBitsMask;
	public short BlankDataMemValue;

	public long TestMemSize;
	public short TestMemRequiredBitsMask;
	public short BlankTestMemValue;

	public short CPDiffMask;
	public short SerialByte;

	public boolean ROMlessPart;

	public Option[] BusWidth = new Option[3];
	public byte BusWidthBits;
	public byte BusWidthAddr;

	public Option[] WDTLongDelay = new Option[17];
	public byte WDTLongDelayBits;
	public byte WDTLongDelayAddr;
	

	public Option[] TableReadProtect = new Option[5];
	public byte TableReadProtectBits;
	public byte TableReadProtectAddr;
	public Option[] TableWriteProtect = new Option[5];
	public byte TableWriteProtectBits;
	public byte TableWriteProtectAddr;
	public Option[] WriteProtectData = new Option[3];
	public byte WriteProtectDataBits;
	public byte WriteProtectDataAddr;
	public Option[] WriteProtectBoot = new Option[3];
	public byte WriteProtectBootBits;
	public byte WriteProtectBootAddr;
	public Option[] WriteProtectConfig = new Option[3];
	public byte WriteProtectConfigBits;
	public byte WriteProtectConfigAddr;
	public Option[] BootBlockSize = new Option[3];
	public short BootBlockSizeBits;
	public long BootBlockSizeAddr;
	public Option[] WriteProtectPanels = new Option[3];
	public byte WriteProtectPanelsBits;
	public byte WriteProtectPanelsAddr;
	public Option[] ReadProtectBoot = new Option[3];
	public byte ReadProtectBootBits;
	public byte ReadProtectBootAddr;
	public Option[] ReadProtectPanels = new Option[3];
	public byte ReadProtectPanelsBits;
	public byte ReadProtectPanelsAddr;
	public Option[] ExternalBusWait = new Option[3];
	public byte ExternalBusWaitBits;
	public byte ExternalBusWaitAddr;

	/**
	 * Code-guard state of 16-bit parts: code_guard is set when a boot or secure segment field is
	 * present, GSS_protected and Aux_protected are 1 when the general or auxiliary segment is
	 * code protected in the image, else 0.
	 */
	public boolean code_guard;
	public int GSS_protected;
	public int Aux_protected;

	/**
	 * dual_partition_device: the device has a partition map; dual_partition_mode: the image
	 * selects the dual-partition layout.
	 */
	public boolean dual_partition_device;
	public boolean dual_partition_mode;

	/**
	 * Package-private, so only code in this package creates the record. Scalar fields keep the
	 * Java defaults of 0, 0.0 or false, and only the Option arrays are populated here.
	 */
	HwenvWrite(){
		int iIndex = 0;
		for (iIndex = 0; iIndex < 9; iIndex++)
			Oscillator[iIndex] = new Option();
		for (iIndex = 0; iIndex < 17; iIndex++)
			WDT[iIndex] = new Option();
		for (iIndex = 0; iIndex < 17; iIndex++)
			WDTPostscale[iIndex] = new Option();
		for (iIndex = 0; iIndex < 3; iIndex++)
			PWRup[iIndex] = new Option();
		// CodeWP, CodeWPRange and CodeWPType share one loop because all three arrays have 5 slots.
		for (iIndex = 0; iIndex < 5; iIndex++){
			CodeWP[iIndex] = new Option();
			CodeWPRange[iIndex] = new Option();
			CodeWPType[iIndex] = new Option();
		}
		for (iIndex = 0; iIndex < 5; iIndex++)
			Pmode[iIndex] = new Option();
		for (iIndex = 0; iIndex < 5; iIndex++)
			BODEN[iIndex] = new Option();
		for (iIndex = 0; iIndex < 5; iIndex++)
			BODENV[iIndex] = new Option();
		for (iIndex = 0; iIndex < 3; iIndex++)
			Parity[iIndex] = new Option();
		for (iIndex = 0; iIndex < 3; iIndex++)
			MasterClear[iIndex] = new Option();
		for (iIndex = 0; iIndex < 3; iIndex++)
			LowVoltage[iIndex] = new Option();
		for (iIndex = 0; iIndex < 3; iIndex++)
			DataProt[iIndex] = new Option();
		for (iIndex = 0; iIndex < 3; iIndex++)
			FlashWrite[iIndex] = new Option();
		for (iIndex = 0; iIndex < 3; iIndex++)
			BackBug[iIndex] = new Option();
		for (iIndex = 0; iIndex < 5; iIndex++)
			PLLConfig[iIndex] = new Option();
		for (iIndex = 0; iIndex < 3; iIndex++)
			LowPowerClock[iIndex] = new Option();
		for (iIndex = 0; iIndex < 3; iIndex++)
			CCP2Mux[iIndex] = new Option();	
		for (iIndex = 0; iIndex < 3; iIndex++)
			LowVoltageOp[iIndex] = new Option();	
		for (iIndex = 0; iIndex < 3; iIndex++)
			StackOVReset[iIndex] = new Option();	
		// One loop serves these eight arrays because each has exactly 3 slots. A differently sized
		// array added here would either keep null slots or throw ArrayIndexOutOfBoundsException.
		for (iIndex = 0; iIndex < 3; iIndex++){
			CodeProtectBoot[iIndex] = new Option();	
			WriteProtectData[iIndex] = new Option();
			WriteProtectBoot[iIndex] = new Option();
			WriteProtectConfig[iIndex] = new Option();
			BootBlockSize[iIndex] = new Option();
			WriteProtectPanels[iIndex] = new Option();
			ReadProtectBoot[iIndex] = new Option();
			ReadProtectPanels[iIndex] = new Option();
		}

		for (iIndex = 0; iIndex < 3; iIndex++)
			BusWidth[iIndex] = new Option();
		
		for (iIndex = 0; iIndex < 17; iIndex++)
			WDTLongDelay[iIndex] = new Option();
		
		// TableReadProtect and TableWriteProtect share a loop because both arrays have 5 slots.
		for (iIndex = 0; iIndex < 5; iIndex++) {
			TableReadProtect[iIndex] = new Option();
			TableWriteProtect[iIndex] = new Option();
		}
		
		for (iIndex = 0; iIndex < 3; iIndex++){
			ExternalBusWait[iIndex] = new Option();
		}
	}
}
