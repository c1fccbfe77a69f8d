/*
 * Checks a device's configuration-bit fields against a table of checks and, if the user agrees,
 * rewrites fields that match a bad setting. Engage must run first: it looks up the message
 * mediator and, through Init, binds the configuration memory and the device's check data. Each
 * check entry point first refreshes ConfigVals by reading every tracked config word from memory.
 * It then compares each check's masked field with its SetValue. CheckConfigs follows dependent
 * chains, collects messages, asks the user through the mediator and calls ChangeConfigBits for
 * accepted fixes, while CheckField answers a yes/no query for one of four numeric field ids.
 */
package com.microchip.mplab.mdbcore.ConfigBitsChecker;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.open.util.binaryconversion.Converters;
import com.microchip.mplab.util.observers.Subject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import org.openide.util.Lookup;

public class DefaultConfigBitsChecker implements Party, ConfigBitsCheckerInterface
{
	public DefaultConfigBitsChecker () {}

	/**
	 * Stores the assembly before calling Init because Init reads the device from that field;
	 * without a mediator Init is skipped and the checker stays unbound. Any failure is rethrown as
	 * a PartyException carrying the original message.
	 */
	public void Engage (Assembly assembly) throws PartyException
	{
		try
		{
			CfgCheckAssembly = assembly;
			MsgMed = Lookup.getDefault ().lookup (MessageMediator.class);
			if (MsgMed != null)
				Init (assembly);
			else
				MPLABLogger.mplog.fine("ConfigBitsChecker: Unable to acquire MessageMediator");
		}

		catch (Exception Ex)
		{
			throw new PartyException (Ex.getMessage ());
		}
	}

	public void Dismiss() {}

	public void SetConfigChecks (long FieldFlags)
	{
		// A bitmask that selects which checks CheckConfigs requests from the check data.
		ConfigCheckFlags = FieldFlags;
	}

	public long GetConfigChecks ()
	{
		return ConfigCheckFlags;
	}

	/**
	 * Returns Continue true with an empty message when nothing blocks; otherwise Continue is false
	 * and the message is the collected text followed by the PLEASE_CHANGE line.
	 */
	public ConfigChecksResult CheckConfigs ()
	{
		boolean Ok = true;
		ConfigChecksResult CFR = new ConfigChecksResult (true, "");
		ArrayList<String> DlgMsgs = new ArrayList<String> ();
		ResourceBundle bundle = ResourceBundle.getBundle ("com/microchip/mplab/mdbcore/ConfigBitsChecker/Bundle");
		String OutputString = bundle.getString ("CANNOT_CONTINUE") + "\n";
		ConfigCheck Dependent = null;
		String DisplayString = "";
		String TempStr = null;
		ArrayList<ConfigCheck> ConfigChecks = CfgCheckData.GetConfigChecks (ConfigCheckFlags);
		ArrayList<ConfigCheck> BadConfigChecks = new ArrayList<ConfigCheck> ();
		if (bundle != null)
		{
			GetConfigValues ();
			for (int i = 0; i < ConfigChecks.size (); i++)
			{
				ConfigCheck CC = ConfigChecks.get (i);
				TempStr = null; // text held back by an earlier check's chain is not carried over
				// A matching check that has a Dependent moves on to that dependent; the chain
				// stops at the first non-matching check or at one with no dependent.
				do
				{
					if (Dependent != null)
						CC = Dependent;

					if (CheckConfigField (CC))
					{
						if (CC.Message != null) 
						{  
							if (! CC.UserResponse)
							{
								// Checks without UserResponse cannot be fixed here, so any such
								// check that matches blocks continuing.
								Ok = false;
							}

							if (null != (TempStr))
							{
								DisplayString += TempStr;
								TempStr = null;
							}

							if (! CC.UserResponse)
								DisplayString += "\n - ";

							DisplayString += CC.Message;
						}

						Dependent = CC.Dependent;
						if (Dependent != null)
							{
								// Holds the text so far and restarts with a newline; the next
								// matching check with a message appends the held text first,
								// keeping a chain's messages in order.
								TempStr = DisplayString;
								DisplayString = "\n";
							}
					}
					else
						Dependent = null;
				} while (Dependent != null);

				// CC is the last check reached in the chain; only when it asks for a user response
				// is it queued for a fix and its text sent to the dialog.
				if (CC.UserResponse && ! DisplayString.isEmpty ())
				{
					BadConfigChecks.add (CC);
					DlgMsgs.add (DisplayString);
					OutputString += DisplayString;
				}
				else
					OutputString += DisplayString;

				DisplayString = "";
			}

			// All fixable messages merge into one dialog string, which also replaces the output
			// text.
			if (! DlgMsgs.isEmpty ())
			{
				String DialogStr = bundle.getString ("CANNOT_CONTINUE") + "\n\n";
				for (String S : DlgMsgs)
					DialogStr += S + "\n";
				OutputString = DialogStr;
				DialogStr += "\n" + bundle.getString ("CHANGE_AND_CONTINUE");

				DlgMsgs.clear ();
				DlgMsgs.add (DialogStr);
			}

			for (String S : DlgMsgs)
			{
				// A reply of 1 refuses the change and blocks; any other reply applies every queued
				// fix.
				int Continue = MsgMed.handleMessage (new Message (S, "", "", 12), 12);
				
				if (Continue == 1)
					Ok = false;
			
				else //Any answer other than no applies the change
				{
					ChangeConfigBits (BadConfigChecks);
				}
			}

			if (! Ok)
			{
				OutputString += "\n" + bundle.getString ("PLEASE_CHANGE");
				CFR.Continue = false;
			}
			else
				OutputString = "";

			CFR.Message = OutputString;
		}

		return CFR;
	}

	/**
	 * Example: Mask 0x30 and SetValue 1 shift four places to 0x10, which is inverted and masked to
	 * 0x20, so the field is written as 2, the complement of the matched value. A GoodValue other
	 * than Long.MAX_VALUE is ORed in unshifted instead.
	 */
	protected void ChangeConfigBits (Collection<ConfigCheck> Checks)
	{
		long CfgVal = 0;
		long SettingVal = 0;
		
		for (ConfigCheck CC : Checks)
		{
			SettingVal = CC.SetValue;
			long TempMask = CC.Mask;

			CfgVal = CfgMem.ReadWord (CC.Addr);
			// Clears the field so the new bits replace the old ones rather than merging with them.
			CfgVal = CfgVal & (~CC.Mask);

			// Shift the setting up to the position of the field's mask
			while ((TempMask & 1) == 0)
			{
				SettingVal <<= 1;
				TempMask >>= 1;
			}

			SettingVal = ~SettingVal;
			SettingVal &= CC.Mask;
			if (CC.GoodValue == Long.MAX_VALUE)
				CfgVal |= SettingVal;
			else
				CfgVal |= CC.GoodValue;

			// Writes back the whole word, then notifies the memory's observers so they read it
			// again.
			CfgMem.WriteWord (CC.Addr, CfgVal);
			//Force updating
   		((Subject)CfgMem).Notify (new MemoryEvent (MemoryEvent.EVENTS.MEMORY_CHANGED));
		}
	}

	/**
	 * Ids 100, 102 and 103 each select one check group and invert the answer when asked for clear,
	 * while 101 picks different groups for set and clear without inverting. The first matching
	 * check returns true, or false when inverted; with no match the result is the inverted answer,
	 * and an empty group gives false.
	 */
	public boolean CheckField (int Field, boolean Set) throws NoSuchFieldException
	{
		boolean RetVal = false;
		ArrayList<ConfigCheck> ConfigChecks = null;
		boolean Opposite = false;

		switch (Field)
		{
			case 100:
				ConfigChecks = CfgCheckData.GetConfigChecks (1L);
				if (! Set)
					Opposite = true;
				break;
			case 101:
				if (Set)
					ConfigChecks = CfgCheckData.GetConfigChecks (CSW_EN);
				else
					ConfigChecks = CfgCheckData.GetConfigChecks (16L);
				break;
			case 102:
				ConfigChecks = CfgCheckData.GetConfigChecks (128L);
				if (! Set)
					Opposite = true;
				break;
			case 103:
				ConfigChecks = CfgCheckData.GetConfigChecks (4L);
				if (! Set)
					Opposite = true;
				break;
			default:
				// Any id outside 100 to 103 throws.
				throw new NoSuchFieldException ();
		}

		GetConfigValues ();

		for (ConfigCheck CC : ConfigChecks)
		{
			if (! CheckConfigField (CC))
			{
				// A non-matching check reports the field as clear when it is asked for as clear.
				if (Opposite)
					RetVal = true;
			}
			else
			{
				if (Opposite)
					RetVal = false;
				else
					RetVal = true;

				break;
			}
		}

		return RetVal;
	}

	public boolean HasField (int Field)
	{
		boolean RetVal = false;
		
		if (CfgCheckData.ContainsField (Field))
			RetVal = true;

		return RetVal;
	}

	public ConfigFieldInfo GetBackbugInfo ()
	{
		return null;
	}

	/**
	 * Example: word 0x2A with Mask 0x30 gives 0x20, which shifts down four places to 2 and so
	 * matches a SetValue of 2. Field.Addr must be a key of ConfigVals, and Mask must be nonzero
	 * for the loop to end.
	 */
	protected boolean CheckConfigField (ConfigCheck Field)
	{
		boolean RetVal = false;

		GetConfigValues ();
		long Mask = Field.Mask;
		long CfgVal = ConfigVals.get (Field.Addr) & Mask;

		// Shift the masked field down to bit 0
		while ((Mask & 1) == 0)
		{
			Mask >>= 1;
			CfgVal >>= 1;
		}

		if (CfgVal == Field.SetValue)
			RetVal = true;

		return RetVal;
	}

	/**
	 * Leaves CfgMem null when the assembly has no ConfigurationBits model and leaves the check
	 * data unset when no device name is known; any failure is rethrown with a fixed message.
	 */
	protected void Init (Assembly assembly) throws Exception
	{
		try
		{
			MemoryModel Mem = assembly.getLookup ().lookup (ConfigurationBits.class);
			if (Mem != null)
				CfgMem = Mem.GetPhysicalMemory ();

			String DevName = assembly.GetDeviceName ();

			if (DevName != null)
			{
				CfgCheckData = new Data (CfgCheckAssembly.GetDevice ());
				ConfigVals = CfgCheckData.GetConfigWords ();
			}
		}
		
		catch (Exception Ex)
		{
			throw new Exception ("Unable to create ConfigChecker");
		}
	}

	/**
	 * Only overwrites the values of addresses already in ConfigVals and never adds keys, so the
	 * put inside the loop leaves the map's structure unchanged. Words of 2 or 4 bytes are
	 * converted from the buffer and endian-flipped, and sizes other than 1, 2 or 4 reuse the
	 * previous value.
	 */
	protected void GetConfigValues ()
	{
		Long Val = 0L;
		Iterator it = ConfigVals.entrySet ().iterator ();
		int NumBytes = CfgCheckData.GetWordSize ();
		byte[] Buf = new byte[NumBytes];
		Converters Con = new Converters ();

		while (it.hasNext ())
		{
			Map.Entry pairs = (Map.Entry)it.next ();
			Long Addr = (Long)pairs.getKey ();
			CfgMem.Read (Addr, NumBytes, Buf);

			switch (NumBytes)
			{
				case 1:
					Val = (long)Buf[0];
					break;
				case 2:
					Val = (long)Con.ShortFlipEndian (Con.BufToShort (Buf));
					break;
				case 4:
					Val = (long)Con.IntFlipEndian (Con.BufToInt (Buf));
					break;
				default:
					break;
			}

			ConfigVals.put (Addr, Val);
		}
	}

	PhysicalMemory CfgMem = null;
	Data CfgCheckData;
	Map< Long, Long > ConfigVals;
	long ConfigCheckFlags = 0L;
	MessageMediator MsgMed;
	Assembly CfgCheckAssembly = null;
	
	/**
	 * High bits of the flag mask passed to GetConfigChecks; CheckField uses CSW_EN for field 101
	 * when asked for set.
	 */
	protected static final long BKBUG_EN = 1L << 52;
	protected static final long CSW_EN = 1L << 53;
}
