/*
 * Builds a per-device list of freeze entries and lets callers read copies of it and write frozen
 * flags back. Engage stores the assembly, looks up the control point mediator and calls Init. Init
 * fills the shared Freezes list from the device's XML description: one entry per special function
 * register that has a FreezeBit child, then one catch-all entry for the other peripherals. Each
 * read through GetFreezes first applies the tool properties through HandleOptions and
 * CommitFreezeData, then returns filtered copies. The public accessors are synchronized on the
 * instance, but Engage and Init are not.
 */
package com.microchip.mplab.mdbcore.FreezeMediator;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.libs.Utils.XMLHelpers;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.memory.memorytypes.EmulationMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;

public class FreezeMediator implements Party, FreezeMediatorInterface
{
	@Override
	public void Engage(Assembly assembly)
	{
		// A null assembly leaves all fields unchanged, so nothing is rebuilt.
		if (assembly != null)
		{
			FrzAssembly = assembly;
			CPM = FrzAssembly.getLookup().lookup(ControlPointMediator.class);
			Init(FrzAssembly.GetDeviceName());
		}
	}

	protected void Init(String DevName)
	{
		// Clearing first means a repeated Engage rebuilds the list instead of adding duplicate
		// entries.
		if (Freezes != null)
			Freezes.clear();
		try
		{
			xPIC pic = FrzAssembly.GetDevice();
			// These are declared outside the loop, so a register without a freezeval or pos
			// attribute reuses the value from the previous register.
			long SetVal = 0, Pos = 0;
			boolean CanFreeze = true;
			if (pic != null)
			{
				FrzBundle = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/FreezeMediator/Bundle");
				Map<Long, Node> SFRMap = pic.getAddrOntoSFR();
				Iterator it = SFRMap.entrySet().iterator();
				XMLHelpers XMLH = new XMLHelpers();
				Node node = pic.walk(pic.getDoc(), "/PIC");
				String HasFreeze = XMLH.GetNodeAttributeText(node, "edc:hasfreeze");
				// Only the exact text "false" turns freezing off, and only the Midrange branch of
				// GetFreezeAllOthers reads this flag.
				if (HasFreeze != null && HasFreeze.equals("false"))
					CanFreeze = false;
				while (it.hasNext())
				{
					Map.Entry pairs = (Map.Entry)it.next();
					node = (Node)pairs.getValue();
					if (node != null && node instanceof Node)
						if ( (node = XMLH.GetChildNode(node, "edc:FreezeBit")) != null)
						{
							long Addr = (Long)pairs.getKey();
							String Desc = XMLH.GetNodeAttributeText(node, "edc:name");
							String Temp;
							if ( (Temp = XMLH.GetNodeAttributeText(node, "edc:freezeval")) != null)
								SetVal = Long.parseLong(Temp);
							// The position may be hex with a "0x" prefix or decimal: both "0x0A"
							// and "10" give 10.
							if ( (Temp = XMLH.GetNodeAttributeText(node, "edc:pos")) != null)
								if (Temp.startsWith("0x"))
									Pos = Long.parseLong(Temp.substring(2), 16);
								else
									Pos = Long.parseLong(Temp);
							// Any nonzero freezeval becomes the mask itself. For example,
							// freezeval 1 and pos 5 give Mask 0x20 and SetVal 0x20.
							long Mask = 1 << (int)Pos;
							if (SetVal != 0)
								SetVal = Mask;
							else
								SetVal = 0;
							Class Mem;
							// The memory class chosen here is the key that GetFreezeList(Class)
							// and GetNumPeripherals filter on.
							if (pic.getFamily() == FamilyDefinitions.Family.PIC32)
								Mem = PeripheralMemory.class;
							else
								Mem = FileRegisters.class;
							FreezeData Data = new FreezeData(Addr, Mask, Mem, Desc, SetVal);
							Data.SetInfoString(FrzBundle.getString("FREEZE_DESC"));
							Freezes.add(Data);
						}
				}
				FreezeData Data;
				if ((Data = GetFreezeAllOthers(CanFreeze)) != null)
				{
					// A NeverFreeze level that GetFreezeAllOthers already set is kept. Otherwise
					// the emulator's capability decides the level, and the ALWAYS and NEVER cases
					// also fix the frozen flag.
					if (CPM != null && Data.GetSupportLevel() != FreezeMediatorInterface.SupportLevel.NeverFreeze)
					{
						EmulationCapabilities.FreezeSupportLevel SL = CPM.getEmulationCapabilities().getFreezeSupportLevel();
						switch (SL)
						{
							case FULL:
								Data.SetSupportLevel(FreezeMediatorInterface.SupportLevel.Full);
								break;
							case ALWAYS_FREEZE:
								Data.SetSupportLevel(FreezeMediatorInterface.SupportLevel.AlwaysFreeze);
								Data.SetIsFrozen(true);
								break;
							case NEVER_FREEZE:
								Data.SetSupportLevel(FreezeMediatorInterface.SupportLevel.NeverFreeze);
								Data.SetIsFrozen(false);
								break;
						}
					}
					// The catch-all entry is always added last, after all register entries.
					Data.SetInfoString(FrzBundle.getString("FREEZE_DESC_OTHERS"));
					Freezes.add(Data);
				}
			}
		}
		catch (ParserConfigurationException p)
		{
			// Failures are only logged at fine level. Any entries added before the exception stay
			// in the list.
			MPLABLogger.mplog.fine("FreezeMediator.Init Failed (ParserConfigurationException Exception)");
		}
		catch (Exception Ex)
		{
			MPLABLogger.mplog.fine("FreezeMediator.Init Failed (Exception Exception)");
		}
	}

	@Override
	public void Dismiss()
	{
		if (Freezes != null)
			Freezes.clear();
	}

	public synchronized ArrayList<FreezeData> GetFreezeList()
	{
		// A null memory type means no filtering.
		return GetFreezes(null);
	}
	public synchronized ArrayList<FreezeData> GetFreezeList(Class MemType)
	{
		return GetFreezes(MemType);
	}


	protected ArrayList<FreezeData> GetFreezes(Class MemType)
	{
		ArrayList<FreezeData> RetList = null;

		Properties Props;
		// Tool properties are applied again on every read, so their values overwrite frozen flags
		// from earlier commits each time the list is fetched.
		if (FrzAssembly != null && (Props = FrzAssembly.GetToolProperties()) != null)
		{
			HandleOptions(Props);
		}

		if (Freezes != null && Freezes.size() > 0)
		{
			// The method returns null when there are no entries, but an empty list when the filter
			// matches nothing.
			RetList = new ArrayList<FreezeData>(Freezes.size());
			for (FreezeData F : Freezes)
			{
				if (MemType != null && F.MemType != MemType)
					continue;
				// Callers get new FreezeData objects, so their edits reach the stored list only
				// through CommitFreezeData.
				FreezeData FD = new FreezeData(F.Address, F.Mask, F.MemType, F.Description.substring(0), F.SetVal);
				FD.SetIsFrozen(F.GetIsFrozen()); // copy it
				FD.SetSupportLevel(F.GetSupportLevel());
				FD.SetInfoString(F.GetInfoString());
				RetList.add(FD);
			}
		}
		return RetList;
	}

	public synchronized int CommitFreezeData(ArrayList<FreezeData> Data)
	{
		// Only the frozen flag is copied back. The return value counts the entries that were found
		// and updated.
		int NumCommitted = 0;
		FreezeData FD;
		try
		{
			if (Freezes.size() != 0)
				for (FreezeData F : Data)
					try
					{
						// Entries are matched through FreezeData.equals, because the items passed
						// in are copies. An item that is not found gives index -1; the get call
						// then throws, and that item is skipped.
						FD = Freezes.get(Freezes.indexOf(F));
						if (FD != null)
						{
							FD.SetIsFrozen(F.GetIsFrozen());
							++NumCommitted;
						}
					}
					catch (IndexOutOfBoundsException IEx)
					{
					}
		}
		catch (Exception Ex)
		{
			// A null Data list ends up here, and the method returns 0.
			MPLABLogger.mplog.fine("FreezeMediator.Commit Failed (IndexOutOfBoundsException Exception)");
		}
		return NumCommitted;
	}

	// Tool properties named after a freeze description set that freeze on ("true") or off.
	protected synchronized void HandleOptions(Properties Props)
	{
		Enumeration Enum = Props.propertyNames();
		String PropName, PropKey;
		Object Temp;
		FreezeData FrzData;
		ArrayList<FreezeData> FrzList = new ArrayList<FreezeData>(Freezes.size());
		try
		{
			// runs until the enumeration is exhausted
			while (true)
			{
				// The property enumeration signals its end by throwing NoSuchElementException.
				// Names that are not strings are skipped.
				if ( (Temp = Enum.nextElement()) instanceof String)
				{
					PropName = (String)Temp;
					// A property name must equal an entry's description exactly to match.
					if ( (FrzData = GetFreeze(PropName)) != null)
					{
						PropKey = Props.getProperty(PropName);
						// Any value other than "true", in any letter case, unfreezes the entry.
						// For example, "yes" unfreezes it.
						if (PropKey.equalsIgnoreCase("true"))
							FrzData.SetIsFrozen(true);
						else
							FrzData.SetIsFrozen(false);
						// GetFreeze returns clones, so the new flags take effect only through the
						// commit below.
						FrzList.add(FrzData);
					}
				}
			}
		}
		catch (NoSuchElementException Ex)
		{
		}
		if (FrzList != null && FrzList.size() > 0)
			CommitFreezeData(FrzList); // set it
	}


	protected synchronized FreezeData GetFreeze(String Description) // on nothing but the description
	{
		FreezeData RetData = null;
		// If two entries share a description, the first one wins. A null description throws
		// NullPointerException.
		for (FreezeData F : Freezes)
			if (Description.equals(F.Description))
			{
				RetData = F.clone();
				break;
			}
		return RetData;
	}


	public synchronized int GetNumPeripherals(Class MemType)
	{
		int RetVal = 0;
		// The catch-all entry uses EmulationMemory, so it is counted only for a null filter or for
		// that class.
		for (FreezeData F : Freezes)
			if (MemType == null || F.MemType == MemType)
				++RetVal;
		return RetVal;
	}



	// Builds the catch-all freeze entry for the device's subfamily, or null if none applies.
	protected FreezeData GetFreezeAllOthers(boolean CanFreeze)
	{
		FamilyDefinitions.SubFamily family = FrzAssembly.GetDevice().getSubFamily();
		String DevName = FrzAssembly.GetDevice().getName();
		FreezeData Data = null;
		// The label depends on whether any register entries were found before this call.
		String Desc = FrzBundle.getString("FREEZE_PERIPHERALS");
		if (Freezes.size() > 0)
			Desc = FrzBundle.getString("FREEZE_OTHERS");
		// There is no default case, so any subfamily not listed here gets no catch-all entry. In
		// every branch the mask is also the set value, so freezing sets that single bit.
		switch (family)
		{
			case PIC32:
				Data = new FreezeData(0xBF880130L, 0x4000, EmulationMemory.class, Desc, 0x4000);
				break;
			case Midrange:
				// These named devices use a different register address from the rest of the
				// Midrange subfamily.
				if (DevName.equalsIgnoreCase("PIC16F716") ||
						DevName.equalsIgnoreCase("MCV18E") ||
						DevName.equalsIgnoreCase("PIC12F609") ||
						DevName.equalsIgnoreCase("PIC12F615") ||
						DevName.equalsIgnoreCase("PIC16F610") ||
						DevName.equalsIgnoreCase("PIC16F616") ||
						DevName.equalsIgnoreCase("PIC12HV609") ||
						DevName.equalsIgnoreCase("PIC12HV615") ||
						DevName.equalsIgnoreCase("PIC16HV610") ||
						DevName.equalsIgnoreCase("PIC16HV616") ||
						DevName.equalsIgnoreCase("PIC12F617"))
					Data = new FreezeData(0x0097, 0x40, EmulationMemory.class, Desc, 0x40);
				else
					Data = new FreezeData(0x018e, 0x40, EmulationMemory.class, Desc, 0x40);
				if (!CanFreeze)
				{
					Data.SetSupportLevel(FreezeMediatorInterface.SupportLevel.NeverFreeze);
					Data.SetIsFrozen(false);
				}
				break;
			case MidrangeEnh:
				// This branch matches any device name that contains one of these digit strings.
				if (DevName.contains("1933") || DevName.contains("1934") || DevName.contains("1936") || DevName.contains("1937"))
					Data = new FreezeData(0x0f8e, 0x40, EmulationMemory.class, Desc, 0x40);
				else
					Data = new FreezeData(0x0f8d, 0x40, EmulationMemory.class, Desc, 0x40);
				break;
			case PIC18:
			case PIC18EGG:
			case PIC18J:
			case PIC18K:
				Data = new FreezeData(4052, 0x40, EmulationMemory.class, Desc, 0x40);
				break;
			case PIC24F_EDS:
			case PIC24F:
			case PIC24H:
			case DSPIC33:
				Data = new FreezeData(0xFD0036, 0x01, EmulationMemory.class, Desc, 0x01); 
				break;
		}
		return Data;
	}



	protected Assembly FrzAssembly;

	/**
	 * Holds the entries the mediator owns. Readers receive only copies of them.
	 */
	protected ArrayList<FreezeData> Freezes = new ArrayList<FreezeData>();

	/**
	 * This is loaded in Init only when the assembly returns a device.
	 */
	protected ResourceBundle FrzBundle = null;

	/**
	 * This may be null; in that case Init leaves the catch-all entry's support level as
	 * GetFreezeAllOthers set it.
	 */
	protected ControlPointMediator CPM = null;

}
