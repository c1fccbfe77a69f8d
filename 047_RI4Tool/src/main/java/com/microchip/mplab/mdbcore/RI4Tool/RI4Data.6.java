package com.microchip.mplab.mdbcore.RI4Tool;

import static com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface.RI4MemTypes.*;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.MemData;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.RealICETool.utils.XMLHelpers;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Node;

/**
 * Holds the memory layout the tool works with. MemoryData is indexed by the ordinal of an
 * RI4MemTypes value, so that enum's order fixes the slot each region lands in.
 */
public class RI4Data implements RI4DataInterface
{

	protected RIMessagesInterface Msgs;
	protected MemData[] MemoryData;

	/*
	 * Reads the PIC32MZ boot and configuration regions from the device description
	 * and fills in the matching MemoryData entries and memory info entries.
	 */
	protected void GetPIC32MZBootAndConfigData(xPIC pic, xMemTraits.WordTraits CFGTraits, MemInfo[] MIs) throws RIExceptions, ParserConfigurationException
	{
		// Every branch that uses these two values sets both of them first, so the starting value
		// is never written into MemoryData.
		long MZStart = Long.MAX_VALUE;
		long MZEnd = Long.MAX_VALUE;
		XMLHelpers xmh = new XMLHelpers();

		// Each matched id writes only to its own slot, except "lowerbootaliasconfig" and "config",
		// which both write RI_CFG. When both appear, the one the map yields last wins, and that
		// order is whatever the returned map gives.
		for (Map.Entry<String, Node> entry : pic.getMainPartition().getIDOntoRegion().entrySet())
		{
			String regionid = entry.getKey();
			if (regionid.equals("lowerbootalias"))
			{
				Node MZNode = entry.getValue();
				// A value holding "0x" is read as hex after dropping its first two characters, so
				// the prefix has to lead the string. Any other value is read as decimal.
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}
				MemoryData[RI_LOWERBOOT_ALIAS.ordinal()].StartAddress = MZStart;

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}
				// The description's end address is one past the region, while EndAddress is
				// inclusive. For example, begin 0x1000 and end 0x2000 store 0x1000 through 0x1FFF.
				MemoryData[RI_LOWERBOOT_ALIAS.ordinal()].EndAddress = MZEnd - 1;

				// The alias region is written with program memory's geometry and blank value, so
				// reads and writes of it use the same word width and row boundary as RI_PGM.
				MemoryData[RI_LOWERBOOT_ALIAS.ordinal()].bytesPerAddr = MemoryData[RI_PGM.ordinal()].bytesPerAddr;
				MemoryData[RI_LOWERBOOT_ALIAS.ordinal()].BlankValue = MemoryData[RI_PGM.ordinal()].BlankValue;
				MemoryData[RI_LOWERBOOT_ALIAS.ordinal()].bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;
				MemoryData[RI_LOWERBOOT_ALIAS.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
				// The selected range starts as the whole region, so anything that honours the
				// selection covers all of it until the range is narrowed.
				MemoryData[RI_LOWERBOOT_ALIAS.ordinal()].SelectedPgmStartAddress = MemoryData[RI_LOWERBOOT_ALIAS.ordinal()].StartAddress;
				MemoryData[RI_LOWERBOOT_ALIAS.ordinal()].SelectedPgmEndAddress = MemoryData[RI_LOWERBOOT_ALIAS.ordinal()].EndAddress;
				MemoryData[RI_LOWERBOOT_ALIAS.ordinal()].FriendlyName = Msgs.GetString("BOOT_CONFIG_MEMORY");

				// Of the boot regions, only this one marks the BootFlash memory info as present.
				// The other boot and last-page regions fill MemoryData alone. All of its row size,
				// width and address step come from RI_PGM.
				MIs[MemoryTypes.Type.BootFlash.ordinal()].setExists(true);
				MIs[MemoryTypes.Type.BootFlash.ordinal()].setRowSize(MemoryData[RI_PGM.ordinal()].PgmBoundary);
				MIs[MemoryTypes.Type.BootFlash.ordinal()].setWidthProgram(MemoryData[RI_PGM.ordinal()].bytesPerWord);
				MIs[MemoryTypes.Type.BootFlash.ordinal()].setAddrInc(MemoryData[RI_PGM.ordinal()].AddrInc);
				// BlankValue is narrowed to int for the memory info entry.
				MIs[MemoryTypes.Type.BootFlash.ordinal()].setBlankValue((int) MemoryData[RI_LOWERBOOT_ALIAS.ordinal()].BlankValue);
			}
			// The last-page regions get the same treatment as their parent region, with an
			// inclusive end and program memory traits. Each one goes into its own _LP slot.
			if (regionid.equals("lowerbootaliaslastpage"))
			{
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}
				MemoryData[RI_LOWERBOOT_ALIAS_LP.ordinal()].StartAddress = MZStart;

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}
				// The end address is inclusive here too, one less than the description's endaddr.
				MemoryData[RI_LOWERBOOT_ALIAS_LP.ordinal()].EndAddress = MZEnd - 1;

				MemoryData[RI_LOWERBOOT_ALIAS_LP.ordinal()].bytesPerAddr = MemoryData[RI_PGM.ordinal()].bytesPerAddr;
				MemoryData[RI_LOWERBOOT_ALIAS_LP.ordinal()].BlankValue = MemoryData[RI_PGM.ordinal()].BlankValue;
				MemoryData[RI_LOWERBOOT_ALIAS_LP.ordinal()].bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;
				MemoryData[RI_LOWERBOOT_ALIAS_LP.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
				MemoryData[RI_LOWERBOOT_ALIAS_LP.ordinal()].SelectedPgmStartAddress = MemoryData[RI_LOWERBOOT_ALIAS_LP.ordinal()].StartAddress;
				MemoryData[RI_LOWERBOOT_ALIAS_LP.ordinal()].SelectedPgmEndAddress = MemoryData[RI_LOWERBOOT_ALIAS_LP.ordinal()].EndAddress;
				MemoryData[RI_LOWERBOOT_ALIAS_LP.ordinal()].FriendlyName = Msgs.GetString("BOOT_CONFIG_MEMORY");
			}
			else if (regionid.equals("upperbootalias"))
			{
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}
				MemoryData[RI_UPPERBOOT_ALIAS.ordinal()].StartAddress = MZStart;

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}
				// The end address is inclusive, one less than endaddr.
				MemoryData[RI_UPPERBOOT_ALIAS.ordinal()].EndAddress = MZEnd - 1;

				MemoryData[RI_UPPERBOOT_ALIAS.ordinal()].bytesPerAddr = MemoryData[RI_PGM.ordinal()].bytesPerAddr;
				MemoryData[RI_UPPERBOOT_ALIAS.ordinal()].BlankValue = MemoryData[RI_PGM.ordinal()].BlankValue;
				MemoryData[RI_UPPERBOOT_ALIAS.ordinal()].bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;
				MemoryData[RI_UPPERBOOT_ALIAS.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
				MemoryData[RI_UPPERBOOT_ALIAS.ordinal()].SelectedPgmStartAddress = MemoryData[RI_UPPERBOOT_ALIAS.ordinal()].StartAddress;
				MemoryData[RI_UPPERBOOT_ALIAS.ordinal()].SelectedPgmEndAddress = MemoryData[RI_UPPERBOOT_ALIAS.ordinal()].EndAddress;
				MemoryData[RI_UPPERBOOT_ALIAS.ordinal()].FriendlyName = Msgs.GetString("BOOT_CONFIG_MEMORY");
			}
			else if (regionid.equals("upperbootaliaslastpage"))
			{
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}
				MemoryData[RI_UPPERBOOT_ALIAS_LP.ordinal()].StartAddress = MZStart;

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}
				// The end address is inclusive, one less than endaddr.
				MemoryData[RI_UPPERBOOT_ALIAS_LP.ordinal()].EndAddress = MZEnd - 1;

				MemoryData[RI_UPPERBOOT_ALIAS_LP.ordinal()].bytesPerAddr = MemoryData[RI_PGM.ordinal()].bytesPerAddr;
				MemoryData[RI_UPPERBOOT_ALIAS_LP.ordinal()].BlankValue = MemoryData[RI_PGM.ordinal()].BlankValue;
				MemoryData[RI_UPPERBOOT_ALIAS_LP.ordinal()].bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;
				MemoryData[RI_UPPERBOOT_ALIAS_LP.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
				MemoryData[RI_UPPERBOOT_ALIAS_LP.ordinal()].SelectedPgmStartAddress = MemoryData[RI_UPPERBOOT_ALIAS_LP.ordinal()].StartAddress;
				MemoryData[RI_UPPERBOOT_ALIAS_LP.ordinal()].SelectedPgmEndAddress = MemoryData[RI_UPPERBOOT_ALIAS_LP.ordinal()].EndAddress;
				MemoryData[RI_UPPERBOOT_ALIAS_LP.ordinal()].FriendlyName = Msgs.GetString("BOOT_CONFIG_MEMORY");
			}

			else if (regionid.equals("boot1"))
			{
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}
				MemoryData[RI_BOOTFLASH1.ordinal()].StartAddress = MZStart;

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}
				// The end address is inclusive, one less than endaddr.
				MemoryData[RI_BOOTFLASH1.ordinal()].EndAddress = MZEnd - 1;

				MemoryData[RI_BOOTFLASH1.ordinal()].bytesPerAddr = MemoryData[RI_PGM.ordinal()].bytesPerAddr;
				MemoryData[RI_BOOTFLASH1.ordinal()].BlankValue = MemoryData[RI_PGM.ordinal()].BlankValue;
				MemoryData[RI_BOOTFLASH1.ordinal()].bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;
				MemoryData[RI_BOOTFLASH1.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
				MemoryData[RI_BOOTFLASH1.ordinal()].SelectedPgmStartAddress = MemoryData[RI_BOOTFLASH1.ordinal()].StartAddress;
				MemoryData[RI_BOOTFLASH1.ordinal()].SelectedPgmEndAddress = MemoryData[RI_BOOTFLASH1.ordinal()].EndAddress;
				MemoryData[RI_BOOTFLASH1.ordinal()].FriendlyName = Msgs.GetString("BOOT_CONFIG_MEMORY");
			}

			else if (regionid.equals("boot1lastpage"))
			{
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}
				MemoryData[RI_BOOTFLASH1_LP.ordinal()].StartAddress = MZStart;

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}
				// The end address is inclusive, one less than endaddr.
				MemoryData[RI_BOOTFLASH1_LP.ordinal()].EndAddress = MZEnd - 1;

				MemoryData[RI_BOOTFLASH1_LP.ordinal()].bytesPerAddr = MemoryData[RI_PGM.ordinal()].bytesPerAddr;
				MemoryData[RI_BOOTFLASH1_LP.ordinal()].BlankValue = MemoryData[RI_PGM.ordinal()].BlankValue;
				MemoryData[RI_BOOTFLASH1_LP.ordinal()].bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;
				MemoryData[RI_BOOTFLASH1_LP.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
				MemoryData[RI_BOOTFLASH1_LP.ordinal()].SelectedPgmStartAddress = MemoryData[RI_BOOTFLASH1_LP.ordinal()].StartAddress;
				MemoryData[RI_BOOTFLASH1_LP.ordinal()].SelectedPgmEndAddress = MemoryData[RI_BOOTFLASH1_LP.ordinal()].EndAddress;
				MemoryData[RI_BOOTFLASH1_LP.ordinal()].FriendlyName = Msgs.GetString("BOOT_CONFIG_MEMORY");
			}

			else if (regionid.equals("boot2"))
			{
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}
				MemoryData[RI_BOOTFLASH2.ordinal()].StartAddress = MZStart;

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}
				// The end address is inclusive, one less than endaddr.
				MemoryData[RI_BOOTFLASH2.ordinal()].EndAddress = MZEnd - 1;

				MemoryData[RI_BOOTFLASH2.ordinal()].bytesPerAddr = MemoryData[RI_PGM.ordinal()].bytesPerAddr;
				MemoryData[RI_BOOTFLASH2.ordinal()].BlankValue = MemoryData[RI_PGM.ordinal()].BlankValue;
				MemoryData[RI_BOOTFLASH2.ordinal()].bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;
				MemoryData[RI_BOOTFLASH2.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
				MemoryData[RI_BOOTFLASH2.ordinal()].SelectedPgmStartAddress = MemoryData[RI_BOOTFLASH2.ordinal()].StartAddress;
				MemoryData[RI_BOOTFLASH2.ordinal()].SelectedPgmEndAddress = MemoryData[RI_BOOTFLASH2.ordinal()].EndAddress;
				MemoryData[RI_BOOTFLASH2.ordinal()].FriendlyName = Msgs.GetString("BOOT_CONFIG_MEMORY");
			}
			else if (regionid.equals("boot2lastpage"))
			{
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}
				MemoryData[RI_BOOTFLASH2_LP.ordinal()].StartAddress = MZStart;

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}
				// The end address is inclusive, one less than endaddr.
				MemoryData[RI_BOOTFLASH2_LP.ordinal()].EndAddress = MZEnd - 1;

				MemoryData[RI_BOOTFLASH2_LP.ordinal()].bytesPerAddr = MemoryData[RI_PGM.ordinal()].bytesPerAddr;
				MemoryData[RI_BOOTFLASH2_LP.ordinal()].BlankValue = MemoryData[RI_PGM.ordinal()].BlankValue;
				MemoryData[RI_BOOTFLASH2_LP.ordinal()].bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;
				MemoryData[RI_BOOTFLASH2_LP.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
				MemoryData[RI_BOOTFLASH2_LP.ordinal()].SelectedPgmStartAddress = MemoryData[RI_BOOTFLASH2_LP.ordinal()].StartAddress;
				MemoryData[RI_BOOTFLASH2_LP.ordinal()].SelectedPgmEndAddress = MemoryData[RI_BOOTFLASH2_LP.ordinal()].EndAddress;
				MemoryData[RI_BOOTFLASH2_LP.ordinal()].FriendlyName = Msgs.GetString("BOOT_CONFIG_MEMORY");
			}

			else if (regionid.equals("lowerbootaliasconfig") || regionid.equals("config"))
			{
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}

				// The inclusive end is taken from the pair's second value minus one. For example,
				// a range of 0x100 to 0x110 stores an EndAddress of 0x10F.
				Pair<Long, Long> MZRange = new Pair<>(MZStart, MZEnd);
				MemoryData[RI_CFG.ordinal()].StartAddress = MZRange.first;
				MemoryData[RI_CFG.ordinal()].EndAddress = MZRange.second - 1;

				// Bytes per address is the word size divided by the address step, using integer
				// division. For example, a 4-byte word with an address step of 1 gives 4, and with
				// a step of 4 it gives 1. The result is then narrowed to a byte.
				MemoryData[RI_CFG.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
				MemoryData[RI_CFG.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();
				MemoryData[RI_CFG.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
				MemoryData[RI_CFG.ordinal()].SelectedPgmStartAddress = MemoryData[RI_CFG.ordinal()].StartAddress;
				MemoryData[RI_CFG.ordinal()].SelectedPgmEndAddress = MemoryData[RI_CFG.ordinal()].EndAddress;
				MemoryData[RI_CFG.ordinal()].FriendlyName = Msgs.GetString("CONIFGURATION_MEMORY");

				MIs[MemoryTypes.Type.Cfg.ordinal()].setExists(true);
				// RI_CFG's PgmBoundary is not assigned in this method, so the row size passed on
				// is whatever that slot already held.
				MIs[MemoryTypes.Type.Cfg.ordinal()].setRowSize(MemoryData[RI_CFG.ordinal()].PgmBoundary);
				MIs[MemoryTypes.Type.Cfg.ordinal()].setWidthProgram(MemoryData[RI_CFG.ordinal()].bytesPerWord);
				MIs[MemoryTypes.Type.Cfg.ordinal()].setAddrInc(MemoryData[RI_CFG.ordinal()].AddrInc);
			}
			else if (regionid.equals("lowerbootaliasaltconfig"))
			{
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}

				// The alternate configuration region uses the same configuration traits as RI_CFG
				// and the same inclusive-end rule. It does not touch the memory info array.
				Pair<Long, Long> MZRange = new Pair<>(MZStart, MZEnd);
				MemoryData[RI_LOWERBOOT_CFG_ALT.ordinal()].StartAddress = MZRange.first;
				MemoryData[RI_LOWERBOOT_CFG_ALT.ordinal()].EndAddress = MZRange.second - 1;

				MemoryData[RI_LOWERBOOT_CFG_ALT.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
				MemoryData[RI_LOWERBOOT_CFG_ALT.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();
				MemoryData[RI_LOWERBOOT_CFG_ALT.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
				MemoryData[RI_LOWERBOOT_CFG_ALT.ordinal()].SelectedPgmStartAddress = MemoryData[RI_LOWERBOOT_CFG_ALT.ordinal()].StartAddress;
				MemoryData[RI_LOWERBOOT_CFG_ALT.ordinal()].SelectedPgmEndAddress = MemoryData[RI_LOWERBOOT_CFG_ALT.ordinal()].EndAddress;
				MemoryData[RI_LOWERBOOT_CFG_ALT.ordinal()].FriendlyName = Msgs.GetString("CONIFGURATION_MEMORY");
			}
			else if (regionid.equals("boot1config"))
			{
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}

				// The configuration region for this boot panel uses the configuration traits, and
				// its end is endaddr minus one.
				Pair<Long, Long> MZRange = new Pair<>(MZStart, MZEnd);
				MemoryData[RI_BOOTFLASH1_CFG.ordinal()].StartAddress = MZRange.first;
				MemoryData[RI_BOOTFLASH1_CFG.ordinal()].EndAddress = MZRange.second - 1;

				MemoryData[RI_BOOTFLASH1_CFG.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
				MemoryData[RI_BOOTFLASH1_CFG.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();
				MemoryData[RI_BOOTFLASH1_CFG.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
				MemoryData[RI_BOOTFLASH1_CFG.ordinal()].SelectedPgmStartAddress = MemoryData[RI_BOOTFLASH1_CFG.ordinal()].StartAddress;
				MemoryData[RI_BOOTFLASH1_CFG.ordinal()].SelectedPgmEndAddress = MemoryData[RI_BOOTFLASH1_CFG.ordinal()].EndAddress;
				MemoryData[RI_BOOTFLASH1_CFG.ordinal()].FriendlyName = Msgs.GetString("CONIFGURATION_MEMORY");
			}
			else if (regionid.equals("altboot1config"))
			{
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}

				// The alternate configuration region for this boot panel is built the same way as
				// its primary counterpart, in a separate slot.
				Pair<Long, Long> MZRange = new Pair<>(MZStart, MZEnd);
				MemoryData[RI_BOOTFLASH1_CFG_ALT.ordinal()].StartAddress = MZRange.first;
				MemoryData[RI_BOOTFLASH1_CFG_ALT.ordinal()].EndAddress = MZRange.second - 1;

				MemoryData[RI_BOOTFLASH1_CFG_ALT.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
				MemoryData[RI_BOOTFLASH1_CFG_ALT.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();
				MemoryData[RI_BOOTFLASH1_CFG_ALT.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
				MemoryData[RI_BOOTFLASH1_CFG_ALT.ordinal()].SelectedPgmStartAddress = MemoryData[RI_BOOTFLASH1_CFG_ALT.ordinal()].StartAddress;
				MemoryData[RI_BOOTFLASH1_CFG_ALT.ordinal()].SelectedPgmEndAddress = MemoryData[RI_BOOTFLASH1_CFG_ALT.ordinal()].EndAddress;
				MemoryData[RI_BOOTFLASH1_CFG_ALT.ordinal()].FriendlyName = Msgs.GetString("CONIFGURATION_MEMORY");
			}

			else if (regionid.equals("boot2config"))
			{
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}

				// The configuration region for this boot panel uses the configuration traits, and
				// its end is endaddr minus one.
				Pair<Long, Long> MZRange = new Pair<>(MZStart, MZEnd);
				MemoryData[RI_BOOTFLASH2_CFG.ordinal()].StartAddress = MZRange.first;
				MemoryData[RI_BOOTFLASH2_CFG.ordinal()].EndAddress = MZRange.second - 1;

				MemoryData[RI_BOOTFLASH2_CFG.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
				MemoryData[RI_BOOTFLASH2_CFG.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();
				MemoryData[RI_BOOTFLASH2_CFG.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
				MemoryData[RI_BOOTFLASH2_CFG.ordinal()].SelectedPgmStartAddress = MemoryData[RI_BOOTFLASH2_CFG.ordinal()].StartAddress;
				MemoryData[RI_BOOTFLASH2_CFG.ordinal()].SelectedPgmEndAddress = MemoryData[RI_BOOTFLASH2_CFG.ordinal()].EndAddress;
				MemoryData[RI_BOOTFLASH2_CFG.ordinal()].FriendlyName = Msgs.GetString("CONIFGURATION_MEMORY");
			}
			else if (regionid.equals("altboot2config"))
			{
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}

				// The alternate configuration region for this boot panel is built the same way as
				// its primary counterpart, in a separate slot.
				Pair<Long, Long> MZRange = new Pair<>(MZStart, MZEnd);
				MemoryData[RI_BOOTFLASH2_CFG_ALT.ordinal()].StartAddress = MZRange.first;
				MemoryData[RI_BOOTFLASH2_CFG_ALT.ordinal()].EndAddress = MZRange.second - 1;

				MemoryData[RI_BOOTFLASH2_CFG_ALT.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
				MemoryData[RI_BOOTFLASH2_CFG_ALT.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();
				MemoryData[RI_BOOTFLASH2_CFG_ALT.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
				MemoryData[RI_BOOTFLASH2_CFG_ALT.ordinal()].SelectedPgmStartAddress = MemoryData[RI_BOOTFLASH2_CFG_ALT.ordinal()].StartAddress;
				MemoryData[RI_BOOTFLASH2_CFG_ALT.ordinal()].SelectedPgmEndAddress = MemoryData[RI_BOOTFLASH2_CFG_ALT.ordinal()].EndAddress;
				MemoryData[RI_BOOTFLASH2_CFG_ALT.ordinal()].FriendlyName = Msgs.GetString("CONIFGURATION_MEMORY");
			}
			else if (regionid.equals("boot_rom"))
			{
				// the boot ROM region is not recorded
			}
		}

	}

}
