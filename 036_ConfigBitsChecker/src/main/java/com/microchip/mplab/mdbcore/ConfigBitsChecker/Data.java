/*
 * Builds, from a device description (xPIC) and its configuration memory, a table of configuration
 * word addresses and a set of ConfigCheck objects that flag particular configuration field
 * settings. The constructor stores both inputs and runs Init, which first sizes and zero-fills
 * ConfigWords in GetDeviceInfo and then walks the DCR registers in GetConfigInfo. Each bitfield is
 * handed to ExtractCfgFieldInfo, or to extractAVRConfigInfo when the arch value is "avr8", and
 * these match option names or descriptions to fill the check fields. Callers then pick checks by
 * bit flags through GetConfigChecks and read the other results through the accessors.
 * GetDeviceInfo must run first because WordSize and AddrInc feed the partition read and the
 * register walk.
 */
package com.microchip.mplab.mdbcore.ConfigBitsChecker;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Bitfield;
import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.Option;
import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.crownkingx.xRegion;
import com.microchip.mplab.libs.Utils.XMLHelpers;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.open.util.binaryconversion.Converters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openide.util.NbBundle;
import org.w3c.dom.Node;

/**
 * Holds per-device results in package-visible fields that the extraction methods overwrite as
 * matching bitfields are found. A later bitfield with the same name replaces the earlier check.
 */
public class Data
{
        
    /**
     * Data's own field initializers run before this body, so the maps and lists exist when Init
     * runs. A subclass that overrides Init would run its override before the subclass's own field
     * initializers.
     */
    public Data(xPIC PICData, PhysicalMemory cfgMem)
    {
        Pic = PICData;
        configMem = cfgMem;
        Init();
    }

    protected void Init()
    {
        //Initialize everything, based on the PIC
        GetDeviceInfo();
    	//Do some more preparation for the use of this object
        try
        {
            // A null field name selects every bitfield, and null partitions lets getPartitions
            // choose them. Any exception is logged at fine level and swallowed, so the object
            // keeps whatever checks were built before the failure.
            GetConfigInfo(null, null);
        }
        catch(Exception ex)
        {
            MPLABLogger.mplog.fine("ConfigBitsChecker: " + 
            	"Exception thrown while getting config bits info");
        }
    }

    /**
     * Derives word geometry from the config fuse word traits. Example: word size 2 and address
     * increment 2 give BytesPerAddr 1. Devices with component configuration memory take their word
     * addresses from the memory model. All others step through the main partition's DCR range.
     */
    protected void GetDeviceInfo()
    {
        DevName = Pic.getName();
        Pair<Long, Long> range = Pic.getMainPartition().getDCRRange();

        xMemTraits MemT = Pic.getMemTraits();
        xMemTraits.WordTraits CFGTraits = MemT.getConfigFuseWordTraits();

        long StartAddr = range.first;
        long EndAddr = range.second;

        WordSize = (int) CFGTraits.getWordSize();
        BytesPerAddr = (int) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
        if (hasComponentConfigMemory(Pic)) {
        	getComponentMemoryConfigWords(CFGTraits);
        }
        else {
            // The range end is treated as exclusive. Example: range 0x300000 to 0x30000E with
            // BytesPerAddr 1 gives 14 bytes, so NumWords is 7 with word size 2. The loop then
            // stores addresses 0x300000, 0x300002 and so on up to 0x30000C.
            long ByteSize = (EndAddr - StartAddr) * BytesPerAddr;
            NumWords = ByteSize / WordSize;
            long Addr = StartAddr;
            long Inc = MemT.getConfigFuseWordTraits().getAddrInc();
            AddrInc = Inc;
            long Val = 0;
            for (int i = 0; i < NumWords; i++) {
                ConfigWords.put(Addr, Val);
                Addr += Inc;
            }
            // Only this branch calls findOTPConfigs. The component branch sets hasOTPConfigs
            // through gatherDCRRegions instead.
            findOTPConfigs();
        }
    }

	/**
	 * True when the device's "arch" value equals "avr8" or "arm32bit", ignoring case. Those
	 * devices take their configuration words from the memory model's component memories.
	 */
	private static boolean hasComponentConfigMemory(xPIC pic) {
		return pic.get("arch").equalsIgnoreCase("avr8")
				|| pic.get("arch").equalsIgnoreCase("arm32bit");
	}

	/**
	 * gatherDCRRegions runs first so that dcrRegions is filled for the later address conversion in
	 * extractAVRConfigInfo. NumWords is reset and then summed over every component. Example: base
	 * 0x1000, size 8, WordSize 4 and AddrInc 4 add two words, at 0x1000 and 0x1004. An address
	 * seen twice simply overwrites its map entry.
	 */
	private void getComponentMemoryConfigWords(xMemTraits.WordTraits configWordTraits) {
		gatherDCRRegions();
		Collection<ComponentMemory> componentMemories = configMem.GetMemoryModel().GetComponentMemories();
		NumWords = 0;
		for (ComponentMemory componentMemory : componentMemories) {
			long baseAddress = componentMemory.BaseAddress();
			long size = componentMemory.Size();
			AddrInc = configWordTraits.getAddrInc();
			long componentWords = size / WordSize;
			NumWords += componentWords;
			for (int i = 0; i < componentWords; i++) {
				ConfigWords.put(baseAddress + i * AddrInc, (long) 0);
			}
		}
	}

	/**
	 * Chooses the partitions whose DCRs GetConfigInfo will scan. It looks up the BTMODE field
	 * first, which can set FBoot, and then reads that field's current value from configuration
	 * memory. If the setting's name is "DUAL", only the partition keyed "first" is used. Otherwise
	 * the "only" partition is used, or the main partition when there is none.
	 */
	protected ArrayList<xMemoryPartition> getPartitions()
			throws Exception
	{ // Get the appropriate memory partitions
		boolean inDualBootMode = false;
		byte[] wordBytes = new byte[WordSize];

		// If WordSize is not 1, 2 or 4, Val keeps this starting value and only the mask below is
		// applied to it.
		int Val = 0x7FFFFFFF;
		long Addr, Mask;
		Converters converter = new Converters();
		FieldSetting fieldSetting = null;

		ArrayList<xMemoryPartition> partitions = new ArrayList<xMemoryPartition>();

		// look up the BTMODE field in the main partition
		GetConfigInfo("BTMODE", new ArrayList<xMemoryPartition>(
				Arrays.asList(Pic.getMainPartition())));

		// The BTMODE lookup above passes an explicit partition list, so it does not recurse back
		// into this method. FBoot stays null when no BTMODE field exists or when the device takes
		// the "avr8" path.
		try {
			if (FBoot != null)
			{
				Addr = FBoot.Addr;
				Mask = FBoot.Mask;

				// Reads WordSize bytes at the BTMODE word's address into wordBytes.
				configMem.Read(Addr, wordBytes.length, wordBytes);
				switch (WordSize)
				{
				case 1:
					// A byte widens to int with sign extension, so 0x80 becomes 0xFFFFFF80. The
					// mask applied below trims the value back to the field's bits.
					Val = wordBytes[0];
					break;
				case 2:
					Val = (int) converter.ShortFlipEndian(converter
							.BufToShort(wordBytes));
					break;
				case 4:
					Val = converter.IntFlipEndian(converter
							.BufToInt(wordBytes));
					break;
				}
				// Keeps only the field's bits, which are still at their place inside the word.
				Val = (int) (Val & Mask);

				// Shifts the field down to bit 0 so it can be compared with raw option values.
				// Example: Mask 0x30 and masked Val 0x20 become Mask 0x03 and Val 0x02 after four
				// shifts. The Mask != 0 test stops the loop when the mask is zero.
				while (Mask != 0 && (Mask & 1) != 1)
				{
					Mask = Mask >>> 1;
					Val = Val >> 1;
				}
				// Any exception from the read, the decoding or this lookup lands in the catch
				// below, which leaves single-partition mode.
				fieldSetting = FBoot.GetCurrentSetting(Val);
				if (fieldSetting.Name.equals("DUAL"))
					inDualBootMode = true;
			}
		}
		catch (Exception ex)
		{
			inDualBootMode = false;
		}

		// Dual boot mode scans only the "first" partition. Otherwise a single partition is chosen,
		// with the main partition as the fallback.
		if (inDualBootMode)
		{ // add the first partition only
			partitions.add((xMemoryPartition) Pic.getIDOntoPartition().get("first"));
		}
		else
		{ // use the "only" partition, falling back to the main partition
			xMemoryPartition partition = (xMemoryPartition) Pic.getIDOntoPartition().get("only");			
			if(partition==null)
				partition = Pic.getMainPartition();
			
			partitions.add(partition);
		}

		return partitions;
	}

	/**
	 * 
	 * @param fieldToFind
	 *            if not null, only this field is processed
	 * @param partitions
	 *            partitions to scan, or null to determine them
	 * @throws Exception
	 */
	protected void GetConfigInfo(String fieldToFind, ArrayList<xMemoryPartition> partitions)
			throws Exception
	{
		// The flow is: resolve the partitions, iterate each partition's DCRs by address, run the
		// per-register hooks, and then hand each selected bitfield with its positioned mask to
		// ExtractCfgFieldInfo.
		long FieldMask;

		new XMLHelpers();
		// Increment is captured once from AddrInc, so GetDeviceInfo must already have set AddrInc.
		long nAddr, Increment = AddrInc;
		long LastAddr = 0;
		boolean FirstTime = true;
		long NumEntries;
		String fieldName;

		ArrayList<xMemoryPartition> partitionsToUse = null;

		// Only a null argument triggers getPartitions. getPartitions itself calls back here with
		// an explicit list, which keeps the recursion to one level.
		if (partitions == null)
		{ // Get the appropriate memory partitions
			partitionsToUse = this.getPartitions();
		}
		else
		{
			partitionsToUse = partitions;
		}

		NumEntries = 0;
		for (xMemoryPartition p : partitionsToUse)
		{
			Map<Long, DCR> dcrMap = p.getRegisterMap()
					.getDCRsByAddress();
			
			for(Map.Entry<Long, DCR> entry : dcrMap.entrySet())
			{
				DCR myDCR = entry.getValue();
				nAddr = entry.getKey();
				if (FirstTime)
				{
					LastAddr = nAddr - Increment;
					FirstTime = false;
				}

				String regName = myDCR.getName();
				// Registers whose name starts with "SUPC" are skipped entirely: no lock-bit entry,
				// no ARM tracking and no field extraction.
				if(regName.startsWith("SUPC"))
					continue;
				
				LastAddr = nAddr;

				// These per-register hooks run for every register that is not skipped, even when
				// fieldToFind limits which bitfields are extracted.
				addLockBitsToConfigBits(nAddr, myDCR);
				CheckForARMLockBits(myDCR.getName(), nAddr);
				CheckForARMGPNVMBits(myDCR.getName(),nAddr);
				
				
				for(Bitfield myBit : myDCR.getBitfields())
				{
					fieldName = myBit.getName();
	
					FieldMask = myBit.getMask();
					// Moves the bitfield's mask to its place in the word. Example: mask 0x3 at
					// place 4 gives 0x30. Every ConfigCheck therefore carries a word-positioned
					// mask.
					FieldMask = FieldMask << myBit.getPlace().longValue();
					
					fieldName = myBit.getName();
	
					// When a single field is requested, all other bitfields are skipped, but the
					// register hooks above have already run.
					if (fieldToFind != null && !fieldName.equals(fieldToFind))
						continue;
	
					ExtractCfgFieldInfo(myBit, nAddr, FieldMask);
	
				}
			}

		}

	}

	/**
	 * Records the address of any register whose name starts with "LOCKBIT_WORD".
	 * GetARMLockBitWordInfo returns these addresses.
	 */
	protected void CheckForARMLockBits(String Name, long Addr)
	{
		if(Name.startsWith("LOCKBIT_WORD")) //ARM
			ArmLockBitWords.add(Addr);
	}
	
	/**
	 * Records the address of any register whose name starts with "GPNVMBIT".
	 * GetARMBPNVMBitWordInfo returns these addresses.
	 */
	protected void CheckForARMGPNVMBits(String Name, long Addr)
	{
		if(Name.startsWith("GPNVMBIT")) // ARM
			ArmGPNVMBITWords.add(Addr);		
	}

	/**
	 * A DCR whose first peripheral ID is "LOCKBIT" gets a zero entry in ConfigWords, overwriting
	 * any entry already at that address. A null or empty ID list adds nothing.
	 */
	protected void addLockBitsToConfigBits(long address, DCR dcr) {
		List<String> peripheralIDs = dcr.getPeripheralIDs();
		if (peripheralIDs != null && peripheralIDs.size() > 0 
			&& peripheralIDs.get(0).equals("LOCKBIT")) {
			ConfigWords.put(address, (long) 0);
		}
	}
	
	/**
	 * Dispatches on the device arch. For "avr8" the work goes to extractAVRConfigInfo. For every
	 * other arch, a chain of independent name tests each builds its own check. Most tests call
	 * GetSettingValue with candidate texts and store a ConfigCheck holding the matched option's
	 * raw value. Integer codes pushed onto Fields record which kinds of field were seen, for
	 * ContainsField.
	 */
	protected void ExtractCfgFieldInfo(Bitfield Field, long Address, long Mask)
	{
		String FieldName;
		String[] Descriptions = null;
		String OutputStr = null;
		ArrayList<String> Descriptions2;
		String Temp = null;

		FieldName = Field.getName();
		// The bundle is fetched for every bitfield. A missing key makes ResourceBundle.getString
		// throw MissingResourceException, which propagates up to Init's catch.
		ResourceBundle bundle = NbBundle.getBundle("com/microchip/mplab/mdbcore/ConfigBitsChecker/Bundle");

		if( Pic.get("arch").equalsIgnoreCase("avr8")) {
			extractAVRConfigInfo(Field, Address, Mask, bundle);
		}
		else { // non-AVR devices
			// BuckModeEnabledInHW is linked to PrimaryOscConf only when POSCMOD was processed
			// earlier. In that case PrimaryOscConf's GoodValue is also replaced. A POSCMOD seen
			// later does not set the link back.
			if (FieldName.equals("BUHSWEN")) {
				Fields.add(122);
				Descriptions2 = new ArrayList<String>();
				Descriptions2
					.add("Buck mode is switched in HW at POR before CPU is allowed to boot");
				Descriptions2.add("ON");
	
				// Err holds the matched candidate text and the option's unshifted value. A null
				// result means no option matched any candidate, so no check is built.
				StringAndLong Err = GetSettingValue(Descriptions2, Field);
				if (Err != null) {
					OutputStr = "BUHSWEN is set to ON. ";
					BuckModeEnabledInHW = new ConfigCheck(Address, Mask, Err.Val,
							OutputStr);
					BuckModeEnabledInHW.ChangeConfigs = false;
					if (PrimaryOscConf != null) {
						BuckModeEnabledInHW.Dependent = PrimaryOscConf;
						PrimaryOscConf.GoodValue = 0x200;
					}
				}
			}
	
			// The POSCMOD message combines a fixed prefix with a bundle explanation. The check
			// becomes the Dependent of a BUHSWEN check processed after it.
			if (FieldName.equals("POSCMOD")) {
				Fields.add(123);
				Descriptions2 = new ArrayList<String>();
				Descriptions2
					.add("Primary oscillator disabled");
				Descriptions2.add("OFF");
	
				StringAndLong Err = GetSettingValue(Descriptions2, Field);
				if (Err != null) {
					OutputStr = "POSCMOD is set to OFF. ";
					OutputStr += bundle.getString("BUHSW_WITH_POSCMOD");
					PrimaryOscConf = new ConfigCheck(Address, Mask, Err.Val,
							OutputStr);
				}
			}
	
			// The watchdog check covers four alternative field names. Any of the listed enabled
			// texts can match, either as an option description or as an option name.
			if (FieldName.equals("WDT") || FieldName.equals("FWDTEN")
					|| FieldName.equals("WDTEN") || FieldName.equals("WDTE")) {
				Fields.add(100);
				Descriptions2 = new ArrayList<String>();
				Descriptions2
					.add("Enabled");
				Descriptions2.add("On");
				Descriptions2.add("Enable");
				Descriptions2.add("WDT enabled");
				Descriptions2
					.add("Watchdog timer always enabled");
	
				StringAndLong Err = GetSettingValue(Descriptions2, Field);
				if (Err != null) {
					OutputStr = Field.getDesc();
					OutputStr += " = " + Err.Message;
					WatchdogEnabled = new ConfigCheck(Address, Mask, Err.Val,
							OutputStr);
				}
			}
	
			if (FieldName.equals("WDT") || FieldName.equals("FWDTEN")
					|| FieldName.equals("WDTEN") || FieldName.equals("WDTE")) {
				Fields.add(100);
				Descriptions2 = new ArrayList<String>();
				Descriptions2
					.add("Enabled");
				Descriptions2.add("On");
				Descriptions2.add("Enable");
				Descriptions2.add("WDT enabled");
				Descriptions2
					.add("Watchdog timer always enabled");
	
				StringAndLong Err = GetSettingValue(Descriptions2, Field);
				if (Err != null) {
					OutputStr = Field.getDesc();
					OutputStr += " = " + Err.Message;
					WatchdogEnabled = new ConfigCheck(Address, Mask, Err.Val,
							OutputStr);
				}
			}
	
			// JTAGEN adds no Fields code, so ContainsField never reports it.
			if (FieldName.equals("JTAGEN")) {
				Descriptions2 = new ArrayList<String>();
				Descriptions2.add("JTAG Disabled");
				Descriptions2.add("OFF");
	
				StringAndLong Err = GetSettingValue(Descriptions2, Field);
				if (Err != null) {
					OutputStr = Field.getDesc();
					OutputStr += " = " + Err.Message;
					JTagEnabled = new ConfigCheck(Address, Mask, Err.Val,
							OutputStr);
				}
			}
	
			// The message adds a newline and a bundle explanation after the matched setting. The
			// check's three flags are then overridden.
			if (FieldName.equals("CPUHALT")) {
				Fields.add(110);
				Descriptions2 = new ArrayList<String>();
				Descriptions2
					.add("CPUHALT Enabled");
				Descriptions2.add("ON");
	
				StringAndLong Err = GetSettingValue(Descriptions2, Field);
				if (Err != null) {
					OutputStr = Field.getDesc() + " = " + Err.Message;
					OutputStr += "\n"
						+ bundle.getString("CPUHALT_EXPLANATION");
					CpuHaltEnabled = new ConfigCheck(Address, Mask, Err.Val,
							OutputStr);
					CpuHaltEnabled.UserResponse = true;
					CpuHaltEnabled.ChangeConfigs = false;
					CpuHaltEnabled.CanContinue = false;
				}
			}
	
			if (FieldName.equals("PWRTE")) {
				Descriptions2 = new ArrayList<String>();
				Descriptions2.add("PWRT enabled");
				Descriptions2.add("ON");
				StringAndLong Err = GetSettingValue(Descriptions2, Field);
				if (Err != null) {
					OutputStr = Field.getDesc();
					OutputStr += " = " + Err.Message;
					PowerUpTimerEnabled = new ConfigCheck(Address, Mask, Err.Val,
							OutputStr);
				}
			}
			
			// The check is flagged onChip, and its address is recorded as a one-address range for
			// getOnChipReadRanges. Whichever of SAFLOCK and SAFSZ is seen second makes
			// saflockEnabled the Dependent of safsizeOff.
			if(FieldName.equals("SAFLOCK")) {	
				Descriptions2 = new ArrayList<String>();
				Descriptions2.add("ON");
				StringAndLong Err = GetSettingValue(Descriptions2, Field);
				if (Err != null) {
					OutputStr = Field.getDesc();
					OutputStr += " = " + Err.Message;
					saflockEnabled = new ConfigCheck(Address, Mask, Err.Val, OutputStr);
					saflockEnabled.onChip = true;
					onChipReadAddrs.add(new Pair<Long, Long>(Address,Address));
					if(safsizeOff != null)
						safsizeOff.Dependent = saflockEnabled;
				}
			}
			// Either "NONE" or "SAFSZ_NONE" can match. GetConfigChecks returns this check only
			// when saflockEnabled also exists.
			if(FieldName.equals("SAFSZ")) {	
				Descriptions2 = new ArrayList<String>();
				Descriptions2.add("NONE");
				Descriptions2.add("SAFSZ_NONE");
				StringAndLong Err = GetSettingValue(Descriptions2, Field);
				if (Err != null) {
					OutputStr = Field.getDesc();
					OutputStr += " = " + Err.Message;
					safsizeOff = new ConfigCheck(Address, Mask, Err.Val, OutputStr);
					if(saflockEnabled != null)
						safsizeOff.Dependent = saflockEnabled;
				}
			}
			
			// LVP and LPBOR link to each other in either order. Whichever is seen second makes
			// LVPEnabled the Dependent of LPBOREnabled.
			if (FieldName.equals("LVP")) {
				Fields.add(103);
				Descriptions2 = new ArrayList<String>();
				Descriptions2.add("Enabled");
				Descriptions2
					.add("RB3/PGM pin has PGM function, low voltage programming enabled");
				Descriptions2.add("Low Voltage ICSP enabled");
				Descriptions2.add("ON");
				StringAndLong Err = GetSettingValue(Descriptions2, Field);
				if (Err != null) {
					OutputStr = Field.getDesc();
					OutputStr += " = " + Err.Message;
					LVPEnabled = new ConfigCheck(Address, Mask, Err.Val, OutputStr);
					if (LPBOREnabled != null)
						LPBOREnabled.Dependent = LVPEnabled;
				}
			}

			// The stored value is the OFF option's, and the message reads "!=". The opposite flag
			// marks this inversion on the ConfigCheck.
			if (FieldName.equals("WRT")) {
				Fields.add(109);
				Descriptions2 = new ArrayList<String>();
				Descriptions2
					.add("OFF");
	
				StringAndLong Err = GetSettingValue(Descriptions2, Field);
				if (Err != null) {
					OutputStr = Field.getDesc();
					OutputStr += " != " + Err.Message;
					SelfWriteProtectionDisabled = new ConfigCheck(Address, Mask,
							Err.Val, OutputStr);
					SelfWriteProtectionDisabled.opposite = true;
				}
	
			}

			// The message comes entirely from the bundle, without the field's own description.
			if (FieldName.equals("LPBOR")) {
				Fields.add(104);
				Descriptions2 = new ArrayList<String>();
				Descriptions2.add("Low power brown-out is enabled");
				Descriptions2.add("ON");
				StringAndLong Err = GetSettingValue(Descriptions2, Field);
				if (Err != null) {
					OutputStr = bundle.getString("LVP_WITH_LPBOR");
					LPBOREnabled = new ConfigCheck(Address, Mask, Err.Val, OutputStr);
					if (LVPEnabled != null)
						LPBOREnabled.Dependent = LVPEnabled;
				}
			}
	
			if (FieldName.equals("XINST")) {
				Fields.add(102);
				Descriptions2 = new ArrayList<String>();
				Descriptions2
					.add("Enabled");
				Descriptions2
					.add("Instruction set extension and Indexed Addressing mode enabled");
				Descriptions2.add("ON");
	
				StringAndLong Err = GetSettingValue(Descriptions2, Field);
				if (Err != null) {
					OutputStr = Field.getDesc();
					OutputStr += " = " + Err.Message;
					ExInstEnabled = new ConfigCheck(Address, Mask, Err.Val, OutputStr);
				}
	
			}

			// For code-protect fields other than the listed exceptions, every unique option whose
			// raw value differs from the OFF value yields two checks: a plain one and one with a
			// permanence note. Example: options 0 "ON" and 1 "OFF" at place 3 give OffVal 1. Only
			// option 0 produces checks, and its normalized OFF value is 8.
			if (isCodeProtect(FieldName)) {
				if (!FieldName.equals("WRT") && !FieldName.equals("WRTLOCK")
						&& !FieldName.equals("WRT_ERR")
						&& !FieldName.equals("WRTEN")
						&& !FieldName.startsWith("CPR")
						&& !FieldName.equals("CPENFILT")
						&& !FieldName.equals("CPEN_DLY")) {
					// The unshifted OFF value is compared here with raw option values. The
					// normalized form, shifted to the field's place, is passed to each
					// ConfigCheck.
					long OffVal = GetCPOffValue(Field, Mask, false);
	
					for (Option Setting : Field.getUniqueOptions()) {
						if (Setting.getValue().longValue() != OffVal) {
							OutputStr = Field.getDesc() + " = "
									+ Setting.getDesc();
							CodeProtectEnabled.add(new ConfigCheck(Address, Mask,
									Setting.getValue(), OutputStr,
									GetCPOffValue(Field, Mask, true)));
	
							// Reuses the same description text and appends the bundle's permanence
							// note. The two lists therefore differ only in their message.
							OutputStr = OutputStr
									+ " "
									+ bundle.getString("CP_IS_PERMANENT");
							CodeProtectIsPermanent.add(new ConfigCheck(Address,
									Mask, Setting.getValue(), OutputStr,
									GetCPOffValue(Field, Mask, true)));
						}
					}
				}
			}

			// Raw values 2 and 3 go to ClockSwitchingDisabled and 0 and 1 go to
			// ClockSwitchingEnabled. A check is built only when the field defines that value. The
			// enabled checks carry a null message.
			if (FieldName.equals("FCKSM") || FieldName.equals("FCKSMEN")) {
				Fields.add(101);
				Temp = GetSettingDesc((long) 2, Field);
	
				if (Temp != null) {
					OutputStr = Field.getDesc() + " = " + Temp;
					ClockSwitchingDisabled.add(new ConfigCheck(Address, Mask,
							(long) 2, OutputStr));
				}
	
				Temp = GetSettingDesc((long) 3, Field);
				if (Temp != null) {
					OutputStr = Field.getDesc() + " = " + Temp;
					ClockSwitchingDisabled.add(new ConfigCheck(Address, Mask,
							(long) 3, OutputStr));
				}
	
				Temp = GetSettingDesc((long) 0, Field);
				if (Temp != null) {
					ClockSwitchingEnabled.add(new ConfigCheck(Address, Mask,
							(long) 0, null));
				}
	
				Temp = GetSettingDesc((long) 1, Field);
				if (Temp != null) {
					ClockSwitchingEnabled.add(new ConfigCheck(Address, Mask,
							(long) 1, null));
				}
			}
	
			// "Debug" is compared ignoring case, while the other three names must match exactly.
			// The check has a null message.
			if (FieldName.equals("BACKBUG")
					|| FieldName.equalsIgnoreCase("Debug")
					|| FieldName.equals("BKBUG") || FieldName.equals("FDEBUG")) {
				Descriptions2 = new ArrayList<String>();
				Descriptions2.add("Enabled");
				Descriptions2.add("REAL ICE / ICD2 Debugger Enabled");
	
				StringAndLong Err = GetSettingValue(Descriptions2, Field);
				if (Err != null) {
					BKBUGEnabled = new ConfigCheck(Address, Mask, Err.Val, null);
				}
			}

			// Any field name that starts with "S" and ends with "DEBUG", and has an "ON" option,
			// is recorded by name for GetSlaveDebugInfo. Several fields can accumulate here.
			if (FieldName.startsWith("S") && FieldName.endsWith("DEBUG")) {
				Descriptions2 = new ArrayList<String>();
				Descriptions2.add("ON");
	
				StringAndLong Err = GetSettingValue(Descriptions2, Field);
				if (Err != null) {
					SlaveDbgBits.add(new ConfigFieldInfo(Address, Mask, Err.Val,
							FieldName));
				}
			}

			// Raw value 0 of MCLRE is treated as disabled, but only when the field defines that
			// value.
			if (FieldName.equals("MCLRE")) {
				Fields.add(108);
				Temp = GetSettingDesc((long) 0, Field);
				if (Temp != null) {
					OutputStr = Field.getDesc() + " = " + Temp;
					MCLRDisabled = new ConfigCheck(Address, Mask, (long) 0,
							OutputStr);
				}
			}
	
			// The prefix test also matches "MCLRE", so that field produces both MCLRDisabled and
			// MCLREnabled. Any internal-oscillator checks built earlier are re-pointed at this new
			// check. Ones built later receive it directly through their constructor.
			if (FieldName.startsWith("MCLR")) {
				Temp = GetSettingDesc((long) 0, Field);
				if (Temp != null) {
					OutputStr = bundle.getString("INT_MCL_WITH_INT_OSC");
	
					MCLREnabled = new ConfigCheck(Address, Mask, (long) 0,
							OutputStr, null, true, false, true);
					if (InternalOSCEnabled != null) {
						for (ConfigCheck CC : InternalOSCEnabled) {
							CC.Dependent = MCLREnabled;
						}
					}
				}
			}
	
			// For two fixed sets of device names checked against DevName, the internal oscillator
			// options are looked up at different raw values: 5 and 4 for one set, 17 and 16 for
			// the other. The stored values 0x11 and 0x10 equal 17 and 16. For devices in neither
			// set, Temp stays null and no checks are added.
			if (FieldName.equals("FOSC")) {
				boolean OscAltValues = DevName.equals("PIC16F62") || DevName.equals("PIC16F648A") || DevName.equals("PIC16F81")
						|| DevName.equals("PIC16F87") || DevName.equals("PIC16F88");
				if (DevName.startsWith("PIC12F")
						|| DevName.equals("PIC16F630")
						|| DevName.equals("PIC16F636")
						|| DevName.equals("PIC16F639")
						|| DevName.equals("PIC16F676")) {
					Temp = GetSettingDesc((long) 5, Field);
				} else if (OscAltValues) {
					Temp = GetSettingDesc((long) 17, Field);
				}
	
				if (Temp != null)
					InternalOSCEnabled.add(new ConfigCheck(Address, Mask, OscAltValues ? 0x11L : 5L,
							"",
							MCLREnabled, true, false, true));
	
				if (DevName.startsWith("PIC12F")
						|| DevName.equals("PIC16F630")
						|| DevName.equals("PIC16F636")
						|| DevName.equals("PIC16F639")
						|| DevName.equals("PIC16F676")) {
					Temp = GetSettingDesc((long) 4, Field);
				} else if (OscAltValues) {
					Temp = GetSettingDesc((long) 16, Field);
				}
	
				if (Temp != null)
					InternalOSCEnabled.add(new ConfigCheck(Address, Mask, OscAltValues ? 0x10L : 4L,
							"",
							MCLREnabled, true, false, true));
	
			}
	
			// Stores every setting of the boot mode field. getPartitions decodes the current word
			// against these settings.
			if (FieldName.equals("BTMODE")) {
				Fields.add(105);
				FBoot = new FieldSettingsInfo(Address, Mask,
						GetFieldSettings(Field));
			}
	
		}
	}

	/**
	 * Matches field names by prefix. "CP" counts only when the name does not start with "CPU" or
	 * "CPD". The caller excludes further exact names and the "CPR" prefix.
	 */
	private boolean isCodeProtect(String FieldName)
	{
		return (FieldName.startsWith("CP") && !FieldName.startsWith("CPU") && !FieldName.startsWith("CPD"))
				|| FieldName.startsWith("WRT") || FieldName.startsWith("EBT")
				|| FieldName.startsWith("GCP") || FieldName.startsWith("GSS")
				|| FieldName.startsWith("BWRP") || FieldName.startsWith("GWRP")
				|| FieldName.startsWith("AWRP") || FieldName.startsWith("APL") || FieldName.startsWith("APLK");
	}


    /**
     * Returns a new list, so a caller cannot change onChipReadAddrs. The Pair objects themselves
     * are shared.
     */
    public List<Pair<Long, Long>> getOnChipReadRanges() {
        ArrayList<Pair<Long,Long>> retVals = new ArrayList<Pair<Long,Long>>();
        retVals.addAll(onChipReadAddrs);
        return retVals;
    }
        
	/**
	 * Handles "avr8" bitfields. The DCR address is first mapped into the memory object's address
	 * space. Most fields yield a production check plus a debug variant made with Copy(), and the
	 * two differ in their ChangeConfigs flag. List-valued checks come from the pattern helpers
	 * near the end of the class.
	 */
	protected void extractAVRConfigInfo(Bitfield Field, long Address, long Mask, ResourceBundle bundle) 
	{
		String FieldName = Field.getName();
		String[] Descriptions = null;
		String OutputStr = null;
		ArrayList<String> Descriptions2;
		String Temp = null;
		
		// map the DCR address to the memory object's address
		Address = convertPicAddressToMemoryObjectAddress(Address);

		if (FieldName.equals("JTAGEN"))
		{
			Descriptions2 = new ArrayList<String>();
			Descriptions2.add("CLEAR");

			StringAndLong Err = GetSettingValue(Descriptions2, Field);
			if (Err != null)
			{
				OutputStr = Field.getDesc();
				OutputStr += " = " + Err.Message;
				OutputStr += " ("+bundle.getString("AVR_JTAGEN_EXPLANATION")+")";
				AvrJTagEnabledProduction = new ConfigCheck(Address, Mask, Err.Val,
						OutputStr);
				AvrJTagEnabledProduction.CanContinue = false;
				AvrJTagEnabledProduction.UserResponse = true;
				AvrJTagEnabledProduction.ChangeConfigs = false;
				AvrJTagEnabledDebug = AvrJTagEnabledProduction.Copy();
				AvrJTagEnabledDebug.CanContinue = false;
				AvrJTagEnabledDebug.UserResponse = true;
				AvrJTagEnabledDebug.ChangeConfigs = true;
			}
		}

		if (FieldName.equals("RSTDISBL"))
		{	
			Descriptions2 = new ArrayList<String>();
			Descriptions2.add("SET"); 

			StringAndLong Err = GetSettingValue(Descriptions2, Field);
			if (Err != null)
			{
				OutputStr = Field.getDesc();
				OutputStr += " = " + Err.Message;
				OutputStr += " ("+bundle.getString("AVR_RSTDISBL_EXPLANATION")+")";

				AvrResetDisProduction = new ConfigCheck(Address, Mask, Err.Val,
						OutputStr);
				AvrResetDisProduction.CanContinue = false;
				AvrResetDisProduction.UserResponse = true;
				AvrResetDisProduction.ChangeConfigs = false;
				AvrResetDisDebug = AvrResetDisProduction.Copy();
				AvrResetDisDebug.CanContinue = false;
				AvrResetDisDebug.UserResponse = true;
				AvrResetDisDebug.ChangeConfigs = true;
			}
		}
		
		
		if (FieldName.equals("SPIEN"))
		{	
			Descriptions2 = new ArrayList<String>();
			Descriptions2.add("CLEAR");

			StringAndLong Err = GetSettingValue(Descriptions2, Field);
			if (Err != null)
			{
				OutputStr = Field.getDesc();
				OutputStr += " = " + Err.Message;
				OutputStr += " ("+bundle.getString("AVR_SPIEN_EXPLANATION")+")";
				
				AvrSpiDisProduction = new ConfigCheck(Address, Mask, Err.Val,
						OutputStr);
				AvrSpiDisProduction.CanContinue = false;
				AvrSpiDisProduction.UserResponse = true;
				AvrSpiDisProduction.ChangeConfigs = false;
				AvrSpiDisDebug = AvrSpiDisProduction.Copy();
				AvrSpiDisDebug.CanContinue = false;
				AvrSpiDisDebug.UserResponse = true;
				AvrSpiDisDebug.ChangeConfigs = true;
			}
		}

		// EESAVE builds only a debug check. The AvrEESave field is not set here.
		if (FieldName.equals("EESAVE"))
		{
			Descriptions2 = new ArrayList<String>();
			Descriptions2.add("SET");

			StringAndLong Err = GetSettingValue(Descriptions2, Field);
			if (Err != null)
			{
				OutputStr = Field.getDesc();
				OutputStr += " = " + Err.Message;
				OutputStr += " ("+bundle.getString("AVR_EESAVE_EXPLANATION")+")";

				AvrEESaveDebug = new ConfigCheck(Address, Mask, Err.Val,OutputStr);
				AvrEESaveDebug.CanContinue = false;
				AvrEESaveDebug.UserResponse = true;
				AvrEESaveDebug.ChangeConfigs = true;
			}
		}

		// Builds two separately constructed checks with identical values and flags.
		if (FieldName.equals("BROWSAVE"))
		{
			Descriptions2 = new ArrayList<String>();
			Descriptions2.add("SET");

			StringAndLong Err = GetSettingValue(Descriptions2, Field);
			if (Err != null)
			{
				OutputStr = Field.getDesc();
				OutputStr += " = " + Err.Message;
				OutputStr += " ("+bundle.getString("AVR_BROWSAVE_EXPLANATION")+")";
				AvrBROWSaveDebug = new ConfigCheck(Address, Mask, Err.Val,
						OutputStr);
				AvrBROWSaveDebug.CanContinue = false;
				AvrBROWSaveDebug.UserResponse = true;
				AvrBROWSaveDebug.ChangeConfigs = true;
				AvrBROWSave= new ConfigCheck(Address, Mask, Err.Val,
						OutputStr);
				AvrBROWSave.CanContinue = false;
				AvrBROWSave.UserResponse = true;
				AvrBROWSave.ChangeConfigs = true;
			}
		}
		
		// The shared message is set on each production check before it is copied, so the debug
		// copies carry it too. The production flags are set afterward. When the field has no UPDI
		// option, both lists are empty, and GetConfigChecks skips empty lists.
		if (FieldName.equals("RSTPINCFG"))
		{
			AvrResetPinConfigProduction = getListConfigCheckForRSTPINGCFG(Address,Mask,Field);
				OutputStr = Field.getDesc();
				OutputStr += " ("+bundle.getString("AVR_RSTPINCFG_EXPLANATION")+")";
				AvrResetPinConfigDebug = new ArrayList<ConfigCheck>(AvrResetPinConfigProduction.size());
				for(ConfigCheck cc : AvrResetPinConfigProduction)
				{
					cc.Message = OutputStr;
					ConfigCheck debugCC = cc.Copy();
					debugCC.CanContinue = false;
					debugCC.UserResponse = true;
					debugCC.ChangeConfigs = true;
					AvrResetPinConfigDebug.add(debugCC);
				}
				for(ConfigCheck cc : AvrResetPinConfigProduction)
				{
					cc.CanContinue = false;
					cc.UserResponse = true;
					cc.ChangeConfigs = false;
				}
		}

		if (FieldName.equals("CRCSRC"))
		{
			// The CRCSRC checks keep the messages built by getListConfigCheckForCRCSRC.
			AvrCrcSrcDebug = getListConfigCheckForCRCSRC(Address,Mask,Field);
			OutputStr = Field.getDesc();
			OutputStr += " ("+bundle.getString("AVR_CRCSRC_DEBUG_EXPLANATION")+")";
		}
		
		// Lock-bit fields accumulate across calls: the new field's checks come first, followed by
		// those already gathered. Example: LB then BLB0 leaves the BLB0 checks ahead of the LB
		// checks.
		if(isAvrLockBitsField(FieldName))
		{
			List<ConfigCheck> before = AvrLockBitsDebug;
			AvrLockBitsDebug = getListConfigCheckForAvrLockBits(Address,Mask,Field);
			OutputStr = Field.getDesc();
			OutputStr += " ("+bundle.getString("AVR_LOCK_EXPLANATION")+")";

			for(ConfigCheck cc : AvrLockBitsDebug)
			{
				cc.Message = OutputStr;
			}
			
			if (before != null && before.size() > 0)
				AvrLockBitsDebug.addAll(before);
		}
	}

	/**
	 * Finds the first DCR region containing the address whose real begin address is non-zero, and
	 * clears that region's magic offset bits. Example: address 0x820000 with offset 0x800000 gives
	 * 0x20000. Without such a region, or when dcrRegions is empty, as it is for devices that never
	 * call gatherDCRRegions, the address is returned unchanged.
	 */
	protected long convertPicAddressToMemoryObjectAddress(long address) {
		long memoryObjectAddress = address;
		if(!dcrRegions.isEmpty()) {
			for(xRegion region : dcrRegions) {
				if(region.containsMagicAddr(address)) {
					if(region.getRealBeginAddr() != 0)
						return address & ~region.getMagicOffset();
				}					
			}
		}
		return memoryObjectAddress;
	}
	
	/**
	 * Rebuilds dcrRegions from the main partition's DCR region nodes. It also sets hasOTPConfigs
	 * when any region reports OTP, and never clears that flag.
	 */
	protected void gatherDCRRegions() {
		dcrRegions.clear();
		for(Node dcrNode : Pic.getMainPartition().getDCRRegions()) {
			xRegion dcrRegion = new xRegion(dcrNode);
			if(hasOTPConfigs == false && dcrRegion.isOTP())
				hasOTPConfigs = true;
			dcrRegions.add(dcrRegion);
		}
	}
	
	/**
	 * Performs the same OTP detection as gatherDCRRegions without keeping the regions, and stops
	 * at the first OTP region.
	 */
	protected void findOTPConfigs() {
		if(hasOTPConfigs == false) {
			for(Node dcrNode : Pic.getMainPartition().getDCRRegions()) {
				xRegion dcrRegion = new xRegion(dcrNode);
				if(hasOTPConfigs == false && dcrRegion.isOTP()) {
					hasOTPConfigs = true;
					break;
				}
			}
		}
	}
	
	/**
	 * Looks for options whose upper-cased name contains "OFF" or "DISABLED". A later match
	 * replaces an earlier one. With no match, the positioned FieldMask itself is returned. With
	 * Normalize, the value is shifted left to the mask's lowest bit. Example: mask 0x8 and OFF
	 * value 1 return 8.
	 */
	protected long GetCPOffValue(Bitfield Field, long FieldMask, boolean Normalize)
	{
		long OffVal = FieldMask;

		for (Option Setting : Field.getUniqueOptions())
		{
			String Val1 = "OFF";
			String Val2 = "DISABLED";
			String CName = Setting.getName();
			CName = CName.toUpperCase();

			if (CName.contains(Val1) || CName.contains(Val2))
			{
				OffVal = Setting.getValue();
				if (Normalize)
				{
					while ((FieldMask & 1) != 1)
					{
						FieldMask = FieldMask >>> 1;
						OffVal = OffVal << 1;
					}
				}
			}
		}
		return OffVal;
	}

	/**
	 * Counts the consecutive 1 bits starting at bit 0 and returns 2 to that power. Example: 0x7
	 * gives 8. A mask that does not start at bit 0, such as 0x30, gives 0.
	 */
	protected int GetNumFieldSettings(long FieldMask)
	{
		int RetVal = 0;
		// Return the number of different settings a given mask
		// accomodates
		int NumBits = 0;

		while ((FieldMask & 1) == 1)
		{
			FieldMask = FieldMask >>> 1;
			NumBits++;
		}

		if (NumBits != 0)
		{
			RetVal = (int) Math.pow(2, NumBits);
		}

		return RetVal;

	}

	/**
	 * Returns one FieldSetting per unique option, holding its raw value, name and description in
	 * option order.
	 */
	protected Collection<FieldSetting> GetFieldSettings(Bitfield Field)
	{
		String SettingDesc;
		String CName;
		ArrayList<FieldSetting> FSettings = new ArrayList<FieldSetting>();
		long Val;

		for (Option Setting : Field.getUniqueOptions())
		{
			SettingDesc = Setting.getDesc();
			CName = Setting.getName();
			Val = Setting.getValue();
			FSettings.add(new FieldSetting(Val, CName, SettingDesc));
		}
		return FSettings;
	}

	/**
	 * Option order, not candidate order, decides the winner: the first option matching any
	 * candidate, by description or by name ignoring case, is returned. The matched candidate is
	 * removed from the caller's list. Message is the candidate text as written, so an option
	 * described "ENABLED" matching "Enabled" yields "Enabled". Returns null when nothing matches.
	 */
	protected StringAndLong GetSettingValue(ArrayList<String> Descriptions,
			Bitfield Field)
	{
		StringAndLong RetVal = null;
		int Index = 0;
		String SettingDesc;
		String CName;

		for (Option Setting : Field.getUniqueOptions())
		{
			Index = 0;
			SettingDesc = Setting.getDesc();
			CName = Setting.getName();
			for (String Str : Descriptions)
			{
				if (Str.equalsIgnoreCase(SettingDesc)
						|| Str.equalsIgnoreCase(CName))
				{
					RetVal = new StringAndLong(Str, Setting.getValue());
					Descriptions.remove(Index);
					return RetVal;
				}
				Index++;
			}
		}
		return RetVal;
	}

	/**
	 * Returns the description of the first option whose raw value equals Value, or null when the
	 * field defines no such value.
	 */
	protected String GetSettingDesc(long Value, Bitfield Field)
	{
		String RetVal = null;

		for (Option Setting : Field.getUniqueOptions())
		{
			if (Setting.getValue().longValue() == Value)
			{
				RetVal = Setting.getDesc();
				break;
			}
		}

		return RetVal;
	}

	/**
	 * Same lookup as GetSettingDesc, but it returns the option's name.
	 */
	protected String GetSettingName(long Value, Bitfield Field)
	{
		String RetVal = null;

		for (Option Setting : Field.getUniqueOptions())
		{
			if (Setting.getValue().longValue() == Value)
			{
				RetVal = Setting.getName();
				break;
			}
		}

		return RetVal;
	}

	public long GetNumWords()
	{
		return NumWords;
	}

	/**
	 * Returns the internal map itself, so caller changes are visible here. Every value this class
	 * stores in it is 0.
	 */
	public Map<Long, Long> GetConfigWords()
	{
		return ConfigWords;
	}

	public int getBytesPerAddr()
	{
		return BytesPerAddr;
	}

	public int GetWordSize()
	{
		return WordSize;
	}

	/**
	 * Each stored check or list is added only when it exists and its flag bit is set in
	 * CheckFlags. Checks are appended in the fixed order of the code below. The list is new, but
	 * its elements are the stored ConfigCheck objects, not copies.
	 */
	public ArrayList<ConfigCheck> GetConfigChecks(long CheckFlags)
	{
		ArrayList<ConfigCheck> Checks = new ArrayList<ConfigCheck>();

		if (WatchdogEnabled != null
				&& (CheckFlags & 0x1L) != 0)
			Checks.add(WatchdogEnabled);

		if (JTagEnabled != null && (CheckFlags & 0x200L) != 0)
			Checks.add(JTagEnabled);

		if (PowerUpTimerEnabled != null
				&& (CheckFlags & 0x2L) != 0)
			Checks.add(PowerUpTimerEnabled);

		if (LVPEnabled != null && (CheckFlags & 0x4L) != 0)
			Checks.add(LVPEnabled);

		if (SelfWriteProtectionDisabled != null
				&& (CheckFlags & 0x2000000L) != 0)
			Checks.add(SelfWriteProtectionDisabled);

		if (LPBOREnabled != null && (CheckFlags & 0x100L) != 0)
			Checks.add(LPBOREnabled);

		if (BKBUGEnabled != null
				&& (CheckFlags & 0x10000000000000L) != 0)
			Checks.add(BKBUGEnabled);

		if (MCLRDisabled != null && (CheckFlags & 0x40L) != 0)
			Checks.add(MCLRDisabled);

		if (ExInstEnabled != null
				&& (CheckFlags & 0x80L) != 0)
			Checks.add(ExInstEnabled);
		
		// safsizeOff is returned only when saflockEnabled was also found.
		if(safsizeOff != null && saflockEnabled != null && (CheckFlags & 0x4000000L) != 0)
			Checks.add(safsizeOff);

		if (CodeProtectEnabled != null
				&& (CheckFlags & 0x8L) != 0)
		{
			for (ConfigCheck CC : CodeProtectEnabled)
			{
				Checks.add(CC);
			}
		}

		if (CodeProtectIsPermanent != null
				&& (CheckFlags & 0x400L) != 0)
		{
			for (ConfigCheck CC : CodeProtectIsPermanent)
			{
				Checks.add(CC);
			}
		}

		if (ClockSwitchingDisabled != null
				&& (CheckFlags & 0x10L) != 0)
		{
			for (ConfigCheck CC : ClockSwitchingDisabled)
			{
				Checks.add(CC);
			}
		}

		if (ClockSwitchingEnabled != null
				&& (CheckFlags & 0x20000000000000L) != 0)
		{
			for (ConfigCheck CC : ClockSwitchingEnabled)
			{
				Checks.add(CC);
			}
		}

		if (InternalOSCEnabled != null
				&& (CheckFlags & 0x20L) != 0)
		{
			for (ConfigCheck CC : InternalOSCEnabled)
			{
				Checks.add(CC);
			}
		}
		
		if (BuckModeEnabledInHW != null
				&& (CheckFlags & 0x1000000L) != 0)
		{
			Checks.add(BuckModeEnabledInHW);
		}
		
	
		if(CpuHaltEnabled != null 
				&& (CheckFlags & 0x8000000L) !=0)
		{
			Checks.add(CpuHaltEnabled);
		}
		
		// AVR checks
		
		if(AvrJTagEnabledProduction != null
				&& (CheckFlags & 0x80000L)!=0){
			Checks.add(AvrJTagEnabledProduction);
		}

		if(AvrEESaveDebug != null
				&& (CheckFlags & 0x400000L)!=0){
			Checks.add(AvrEESaveDebug);
		}

		
		// This mask has two bits, and either one selects the check.
		if(AvrBROWSaveDebug != null
				&& (CheckFlags & 0xa00000L)!=0){
			Checks.add(AvrBROWSaveDebug);
		}
		
		if(AvrBROWSaveDebug != null
				&& (CheckFlags & 0x7aL)!=0){
			Checks.add(AvrBROWSave);
		}
		
		if(AvrJTagEnabledDebug != null
				&& (CheckFlags & 0x100000L)!=0){
			Checks.add(AvrJTagEnabledDebug);
		}
		
		if(AvrSpiDisProduction != null
				&& (CheckFlags & 0x2000L)!=0){
			Checks.add(AvrSpiDisProduction);
		}

		if(AvrSpiDisDebug != null
				&& (CheckFlags & 0x4000L)!=0){
			Checks.add(AvrSpiDisDebug);
		}

		if(AvrResetDisProduction != null
				&& (CheckFlags & 0x800L)!=0){
			Checks.add(AvrResetDisProduction);
		}

		if(AvrResetDisDebug != null
				&& (CheckFlags & 0x1000L)!=0){
			Checks.add(AvrResetDisDebug);
		}

		// The list checks also require a non-empty list, because the RSTPINCFG helper can return
		// an empty one.
		if(AvrResetPinConfigProduction != null 
				&& AvrResetPinConfigProduction.size() > 0
				&& (CheckFlags & 0x20000L)!=0){
			Checks.addAll(AvrResetPinConfigProduction);
		}

		if(AvrResetPinConfigDebug != null
				&& AvrResetPinConfigDebug.size() > 0
				&& (CheckFlags & 0x40000L)!=0){
			Checks.addAll(AvrResetPinConfigDebug);
		}


		if(AvrCrcSrcDebug != null
				&& AvrCrcSrcDebug.size() > 0
				&& (CheckFlags & 0x800000L)!=0){
			Checks.addAll(AvrCrcSrcDebug);
		}

		if(AvrLockBitsDebug != null
				&& AvrLockBitsDebug.size() > 0
				&& (CheckFlags & 0x200000L)!=0){
			Checks.addAll(AvrLockBitsDebug);
		}

		return Checks;
	}

	/**
	 * Reports whether ExtractCfgFieldInfo pushed this code. Codes can be pushed more than once,
	 * which does not affect the result.
	 */
	public boolean ContainsField(int Field)
	{
		boolean RetVal = false;
		if (Fields.contains(Field))
			RetVal = true;

		return RetVal;
	}

	/**
	 * Returns null, not an empty list, when no slave debug field was found. Otherwise it returns
	 * new ConfigFieldInfo objects built from each entry's address, mask, value and name.
	 */
	public ArrayList<ConfigFieldInfo> GetSlaveDebugInfo()
	{
		ArrayList<ConfigFieldInfo> Val = null;

		if (!SlaveDbgBits.isEmpty())
		{
			Val = new ArrayList<ConfigFieldInfo>();

			for (ConfigFieldInfo CFI : SlaveDbgBits)
			{
				Val.add(new ConfigFieldInfo(CFI.Addr, CFI.Mask, CFI.Val,
						CFI.Name));
			}
		}

		return Val;
	}

	/**
	 * Returns a copy of the recorded addresses in discovery order. Callers cannot change the
	 * stored list.
	 */
	public ArrayList<Long> GetARMLockBitWordInfo()
	{
		ArrayList<Long> RetVal = new ArrayList<Long>();
		RetVal.addAll(ArmLockBitWords);
		return RetVal;
	}
	
	public ArrayList<Long> GetARMBPNVMBitWordInfo()
	{
		ArrayList<Long> RetVal = new ArrayList<Long>();
		RetVal.addAll(ArmGPNVMBITWords);
		return RetVal;
	}

	/**
	 * Returns null when no LVP enabled option was found. Otherwise it returns a new
	 * ConfigFieldInfo built from the check's address, mask and set value.
	 */
	public ConfigFieldInfo GetLVPInfo()
	{
		ConfigFieldInfo RetVal = null;
		if (LVPEnabled != null)
		{
			RetVal = new ConfigFieldInfo(LVPEnabled.Addr, LVPEnabled.Mask,
					LVPEnabled.SetValue);
		}
		return RetVal;
	}

	// AVR specific protected functions
	
	private long adjustValueInField(long mask, long value)
	{
		// Shifts value left until it sits at the mask's lowest set bit. Example: mask 0x0C and
		// value 2 give 8. A zero mask returns value unchanged, which also keeps the loop from
		// running forever.
		if(0 != mask)
		while (0 == (mask & 1)) 
		{
			mask = mask >>> 1;
			value = value << 1;
		}
		return value;
	}
	
	/**
	 * Exact, case-sensitive names only. A name that merely starts with one of these is not a
	 * lock-bit field.
	 */
	private boolean isAvrLockBitsField(String fieldName)
	{
		return  Arrays.asList("AP","BLB0","BLB1","BLBA", "BLBAT", "BLBB", "BLP", "LB").contains(fieldName);
	}
	
	/**
	 * Pairs the candidate text that matched with the option's raw value, as returned by
	 * GetSettingValue.
	 */
	class StringAndLong
	{
		public String Message;
		public long Val;

		public StringAndLong(String Msg, long Value)
		{
			Message = Msg;
			Val = Value;
		}
	}
	
	/**
	 * Returns the value of the first option whose whole name matches the pattern, shifted to the
	 * mask's place. Returns Long.MAX_VALUE when no option matches, and callers use that as a
	 * sentinel.
	 */
	private long getGoodValueInSettings(Pattern pattern, long mask,
			Bitfield field)
	{
		long goodValue = Long.MAX_VALUE;
		Matcher matcher;
		for (Option setting : field.getUniqueOptions())
		{
			String name = setting.getName();
			matcher = pattern.matcher(name);
			if(matcher.matches())
			{
				goodValue = adjustValueInField(mask, setting.getValue());
				break;
			}
		}
		return goodValue;
	}
	
	/**
	 * Builds one check for each option whose name does not fully match a no-lock pattern, with
	 * that option as the set value. All checks share the no-lock value as GoodValue. When no
	 * option matches, GoodValue stays Long.MAX_VALUE, and extractAVRConfigInfo later replaces the
	 * messages.
	 */
	protected ArrayList<ConfigCheck> getListConfigCheckForAvrLockBits(
			long address, long mask, Bitfield field)
	{
		ArrayList<ConfigCheck> result = new ArrayList<ConfigCheck>();
		Pattern pattern = Pattern.compile("(NOLOCK.*|NO_LOCK.*)");
		Matcher matcher;
		long goodValue = getGoodValueInSettings(pattern, mask, field);
		for (Option setting : field.getUniqueOptions())
		{
			String name = setting.getName();
			matcher = pattern.matcher(name);
			if(!matcher.matches())
			{
				String outputStr = field.getDesc();
				outputStr += " = " + setting.getDesc();
				ConfigCheck configCheck = new ConfigCheck(address, mask, setting.getValue(), outputStr);
				configCheck.GoodValue = goodValue;
				result.add(configCheck);
			}
		}
		return result;
	}
	
	/**
	 * Returns an empty list when no option name contains "UPDI". Otherwise every other option
	 * becomes a check with the UPDI value as GoodValue. The messages use the option name rather
	 * than its description.
	 */
	protected ArrayList<ConfigCheck> getListConfigCheckForRSTPINGCFG(
			long address, long mask, Bitfield field)
	{
		ArrayList<ConfigCheck> result = new ArrayList<ConfigCheck>();
		Pattern pattern = Pattern.compile(".*UPDI.*");
		Matcher matcher;
		long goodValue = getGoodValueInSettings(pattern, mask, field);
		
		// no UPDI setting: nothing to check
		if(goodValue == Long.MAX_VALUE)
			return result;
		
		for (Option setting : field.getUniqueOptions())
		{
			String name = setting.getName();
			matcher = pattern.matcher(name);
			if(!matcher.matches())
			{
				String outputStr = field.getDesc();
				outputStr += " = " + setting.getName();
				ConfigCheck configCheck = new ConfigCheck(address, mask, 
						setting.getValue(), outputStr);
				configCheck.GoodValue = goodValue;
				result.add(configCheck);
			}
		}
		return result;
	}
	
	/**
	 * Works like the lock-bit helper with a ".*NOCRC.*" pattern and option names in the messages.
	 * There is no early return, so GoodValue can stay Long.MAX_VALUE.
	 */
	protected ArrayList<ConfigCheck> getListConfigCheckForCRCSRC(long address,
			long mask, Bitfield field)
	{
		ArrayList<ConfigCheck> result = new ArrayList<ConfigCheck>();
		Pattern pattern = Pattern.compile(".*NOCRC.*");
		Matcher matcher;
		long goodValue = getGoodValueInSettings(pattern, mask, field);
		for (Option setting : field.getUniqueOptions())
		{
			String name = setting.getName();
			matcher = pattern.matcher(name);
			if(!matcher.matches())
			{
				String outputStr = field.getDesc();
				outputStr += " = " + setting.getName();
				ConfigCheck configCheck = new ConfigCheck(address, mask, 
						setting.getValue(), outputStr);
				configCheck.GoodValue = goodValue;
				result.add(configCheck);
			}
		}
		return result;
	}

	/**
	 * @return true if this device has One-Time-Programmable configs
	 */
	public boolean doesDeviceHaveOTPConfigs() {
		return hasOTPConfigs;
	}

	
	/**
	 * These are set by GetDeviceInfo. In the component path, AddrInc is set only when at least one
	 * component memory exists.
	 */
	protected int BytesPerAddr = 0;
	protected long NumWords = 0;
	protected int WordSize = 0;
	protected long AddrInc = 0;

	/**
	 * Keys are configuration word addresses from GetDeviceInfo, plus any LOCKBIT register
	 * addresses added during the DCR walk.
	 */
	Map<Long, Long> ConfigWords = new HashMap<Long, Long>();
	/**
	 * Single-address ranges, one per SAFLOCK check built.
	 */
	protected List<Pair<Long, Long>> onChipReadAddrs = new ArrayList<Pair<Long,Long>>();
	
	ConfigCheck WatchdogEnabled = null;
	ConfigCheck PowerUpTimerEnabled = null;
	ConfigCheck LVPEnabled = null;
	ConfigCheck BKBUGEnabled = null;
	ConfigCheck MCLRWIntOscEn = null;
	ConfigCheck MCLREnabled = null;
	ConfigCheck MCLRDisabled = null;
	ConfigCheck LPBOREnabled = null;
	ConfigCheck ExInstEnabled = null;
	ConfigCheck JTagEnabled = null;
	ConfigCheck CpuHaltEnabled = null;
	ConfigCheck SelfWriteProtectionDisabled = null;

	// AVR
	
	ConfigCheck AvrResetDisProduction = null;
	ConfigCheck AvrResetDisDebug = null;
	ConfigCheck AvrSpiDisProduction = null;
	ConfigCheck AvrSpiDisDebug = null;
	ConfigCheck AvrDebugWireEnProduction = null;
	ConfigCheck AvrDebugWireEnDebug = null;
	
	/**
	 * These stay null until an "avr8" RSTPINCFG or lock-bit field is processed.
	 */
	ArrayList<ConfigCheck> AvrResetPinConfigProduction = null;
	ArrayList<ConfigCheck> AvrResetPinConfigDebug = null;
	ArrayList<ConfigCheck> AvrLockBitsDebug = null;
	
	ConfigCheck AvrJTagEnabledProduction = null;	
	ConfigCheck AvrJTagEnabledDebug = null;
	
	ConfigCheck AvrEESaveDebug = null;
	ConfigCheck AvrEESave = null;

	ConfigCheck AvrBROWSaveDebug = null;
	ConfigCheck AvrBROWSave = null;
	
	/**
	 * Set only by a BTMODE field on the non-"avr8" path, and read by getPartitions.
	 */
	FieldSettingsInfo FBoot = null;
	/**
	 * These lists start empty, never null, so their null tests in GetConfigChecks always pass.
	 * AvrCrcSrcDebug is replaced by the CRCSRC helper's list.
	 */
	ArrayList<ConfigCheck> CodeProtectEnabled = new ArrayList<ConfigCheck>();
	ArrayList<ConfigCheck> CodeProtectIsPermanent = new ArrayList<ConfigCheck>();
	ArrayList<ConfigCheck> ClockSwitchingDisabled = new ArrayList<ConfigCheck>();
	ArrayList<ConfigCheck> ClockSwitchingEnabled = new ArrayList<ConfigCheck>();
	ArrayList<ConfigCheck> InternalOSCEnabled = new ArrayList<ConfigCheck>();
	ArrayList<ConfigCheck> AvrCrcSrcDebug = new ArrayList<ConfigCheck>();

																	
	/**
	 * Integer codes pushed by ExtractCfgFieldInfo and queried by ContainsField.
	 */
	ArrayList<Integer> Fields = new ArrayList<Integer>();
	ArrayList<ConfigFieldInfo> SlaveDbgBits = new ArrayList<ConfigFieldInfo>();
	ArrayList<Long> ArmLockBitWords = new ArrayList<Long>();
	ArrayList<Long> ArmGPNVMBITWords = new ArrayList<Long>();
	ConfigCheck BuckModeEnabledInHW = null;
	ConfigCheck PrimaryOscConf = null;
	
    protected xPIC Pic;
    protected String DevName;
    PhysicalMemory configMem = null;
    
    /**
     * Filled only on the component-memory path. When it is empty, address conversion leaves
     * addresses unchanged.
     */
    ArrayList<xRegion> dcrRegions = new ArrayList<xRegion>();
    
    ConfigCheck saflockEnabled = null;    
    ConfigCheck safsizeOff = null; 
    
    /**
     * Set to true by either OTP scan and never reset. Reported by doesDeviceHaveOTPConfigs.
     */
    protected boolean hasOTPConfigs = false;
	
}
