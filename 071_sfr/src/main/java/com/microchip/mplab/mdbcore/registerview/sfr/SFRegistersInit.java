/*
 * Builds a register table for a device. An InitializeRegisters overload reads the device's SFR and
 * NMMR description maps and wraps each node as a Register. InitFields turns each Register into an
 * SFRegisterDefault, stored in m_mapRegisters by name, with its bit fields taken from a fresh
 * SFRFieldsDefault. The device comes from the session given to the constructor and is released at
 * the end of either InitializeRegisters overload, so an instance is filled only once and later
 * calls return false. PIC32 devices place SFRs and NMMRs in separate peripheral and CPU memory
 * types, while other families put both in file-register memory.
 */
package com.microchip.mplab.mdbcore.registerview.sfr;

import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.edc.Register;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;

import java.util.Map;

import org.w3c.dom.Node;

/**
 * Initializes the SFR and NMMR registers of the device
 * and gets the list of bit fields for each register.
 */
public class SFRegistersInit extends SFRegistersDefault
{
	/**
	 * Static switch shared by all instances; when set, the init loops print each register's count,
	 * hex address and name, and the filter overload dumps the table at the end.
	 */
	static boolean DEBUG = false;
	/**
	 * When set together with USE_GET_SFR_FIELDS, InitFields prints the text GetFieldNames returns
	 * for each register, if it is non-empty.
	 */
	boolean DEBUG_TOOLTIP = false;
	/**
	 * When cleared, InitFields skips loading bit fields, so sfrBitField comes from whatever
	 * m_SFRFields already holds for that name.
	 */
	boolean USE_GET_SFR_FIELDS = true;
	boolean m_bHasNMMRs = false;

	/**
	 * Chooses which VarBits flag InitFields sets: eSFR sets the SFR flag and clears NMMR, eNMMR
	 * does the opposite.
	 */
	public static enum ERegisterType
	{
		eNMMR, // 0
		eSFR // 1
	}

	FamilyDefinitions.Family m_FDFamily;
	/**
	 * Device being read; null when the session was null or after either InitializeRegisters
	 * overload has run, which makes both overloads return false.
	 */
	xPIC m_pic;

	public SFRegistersInit(Assembly session)
	{
		if (session != null)
		{
			m_pic = session.GetDevice();
		}
	}

	/**
	 * Besides the inherited clearing, also empties the field table when it is an SFRFieldsDefault.
	 */
	public void ClearAll()
	{
		super.ClearAll();
		if (m_SFRFields instanceof SFRFieldsDefault)
		{
			m_SFRFields.ClearAll();
		}
	}

	public boolean InitializeRegisters(RegisterViewProvider.eRegisterMemFilter memFilter)
	{
		int countSFR = 0;
		int countNMMR = 0;
		int countShadow = 0;

		if (m_pic == null)
		{
			return false;
		}
		// A table filled earlier is cleared first, so the map holds only the registers loaded by
		// this call.
		if (!m_mapRegisters.isEmpty())
		{
			ClearAll();
		}
		m_SFRFields = new SFRFieldsDefault();

		// A device that reports no family is treated as PIC32 and so gets the peripheral and CPU
		// memory types below.
		m_FDFamily = m_pic.getFamily();
		if (m_FDFamily == null)
		{
			m_FDFamily = FamilyDefinitions.Family.PIC32; // default to PIC32 when the family is unknown
		}
		m_SFRFields.SetFamily(m_FDFamily);
		m_SFRFields.SetFileRegBitsPerWord(4);

		if (m_FDFamily == FamilyDefinitions.Family.PIC32)
		{
			// Example: eAllRegisters on a PIC32 with both kinds loads SFRs as ePeripheral and
			// NMMRs as eCPURegister, while eSFRegister alone leaves countNMMR at 0.
			switch (memFilter)
			{
				case eAllRegisters:
					if (m_pic.hasSFR())
					{
						countSFR = InitSFRRegisters(RegisterViewProvider.eRegisterMemType.ePeripheral);
					}
					if (m_pic.hasNMMR())
					{
						countNMMR = InitNMMRRegisters(RegisterViewProvider.eRegisterMemType.eCPURegister);
					}
					break;
				case eSFRegister:
					if (m_pic.hasSFR())
					{
						countSFR = InitSFRRegisters(RegisterViewProvider.eRegisterMemType.ePeripheral);
					}
					break;
				case eNMMR:
					if (m_pic.hasNMMR())
					{
						// CPURegisters
						countNMMR = InitNMMRRegisters(RegisterViewProvider.eRegisterMemType.eCPURegister);
					}
					break;
				default:
					break;
			}
		}
		else // other families
		{
			switch (memFilter)
			{
				case eAllRegisters:
					if (m_pic.hasSFR())
					{
						if (DEBUG)
						{
							System.out.println("Getting SFRs");
						}
						countSFR = InitSFRRegisters(RegisterViewProvider.eRegisterMemType.eFileRegister);
					}
					if (m_pic.hasNMMR())
					{
						if (DEBUG)
						{
							System.out.println("Getting NMMRs");
						}
						countNMMR = InitNMMRRegisters(RegisterViewProvider.eRegisterMemType.eFileRegister);
					}
					break;
				case eSFRegister:
					if (m_pic.hasSFR())
					{
						if (DEBUG)
						{
							System.out.println("Getting SFRs");
						}
						countSFR = InitSFRRegisters(RegisterViewProvider.eRegisterMemType.eFileRegister);
					}
					break;
				case eNMMR:
					if (m_pic.hasNMMR())
					{
						if (DEBUG)
						{
							System.out.println("Getting NMMRs");
						}
						countNMMR = InitNMMRRegisters(RegisterViewProvider.eRegisterMemType.eFileRegister);
					}
					break;
				default:
					break;
			}
		}

		if (DEBUG)
		{
			Dump();
		}
		m_pic = null;
		// True only if at least one register was added; a device reporting 0 SFRs and 0 NMMRs
		// gives false even though it was read.
		return (countSFR + countNMMR) > 0;
	}

	/**
	 * Same setup as the filter overload, but mergeNMMRRegs decides whether NMMRs are loaded beside
	 * the SFRs; without it only SFRs load.
	 */
	public boolean InitializeRegisters(boolean mergeNMMRRegs)
	{
		int countSFR = 0;
		int countNMMR = 0;
		int countShadow = 0;

		if (m_pic == null)
		{
			return false;
		}
		if (!m_mapRegisters.isEmpty())
		{
			ClearAll();
		}
		m_SFRFields = new SFRFieldsDefault();

		m_FDFamily = m_pic.getFamily();
		if (m_FDFamily == null)
			m_FDFamily = FamilyDefinitions.Family.PIC32; // default to PIC32 when the family is unknown
		m_SFRFields.SetFamily(m_FDFamily);
		m_SFRFields.SetFileRegBitsPerWord(4);

		if (m_FDFamily == FamilyDefinitions.Family.PIC32)
		{
			if (mergeNMMRRegs)
			{
				if (m_pic.hasSFR())
				{
					// get Special Function Registers (SFRs)
					countSFR = InitSFRRegisters(RegisterViewProvider.eRegisterMemType.ePeripheral);
				}
				if (m_pic.hasNMMR())
				{
					// get NMMRs
					countNMMR = InitNMMRRegisters(RegisterViewProvider.eRegisterMemType.eCPURegister);
				}
			}
			else // do not merge NMMR and SFR
			{
				if (m_pic.hasSFR())
				{
					// get Special Function Registers (SFRs)
					countSFR = InitSFRRegisters(RegisterViewProvider.eRegisterMemType.ePeripheral);
				}
			}
		}
		else // other families
		{
			{
				if (m_pic.hasSFR())
				{
					if (DEBUG)
					{
						System.out.println("Getting SFRs");
					}
					countSFR = InitSFRRegisters(RegisterViewProvider.eRegisterMemType.eFileRegister);
				}
				if (mergeNMMRRegs)
				{
					if (m_pic.hasNMMR())
					{
						if (DEBUG)
						{
							System.out.println("Getting NMMRs");
						}
						countNMMR = InitNMMRRegisters(RegisterViewProvider.eRegisterMemType.eFileRegister);
					}
				}
			}
		}

		m_pic = null;
		// Returns true whenever a device was present, whatever the counts.
		return true;
	}

	/**
	 * Builds one register entry and stores it in m_mapRegisters under the register's name, so a
	 * later register with the same name replaces the earlier one; always returns true.
	 */
	boolean InitFields(ERegisterType eRegisterType, Register reg, long nAddr, RegisterViewProvider.eRegisterMemType memType)
	{
		boolean bSFR = (eRegisterType == ERegisterType.eSFR);
		String sSFR = "SFR";
		if (!bSFR)
			sSFR = "NMMR";

		SFRegisterDefault sfrReg = new SFRegisterDefault();
		sfrReg.m_strVarName = reg.getName();

		sfrReg.m_ulAddress = nAddr;
		sfrReg.m_RegMemType = memType;
		sfrReg.m_VarBits.zSFR(bSFR); // set or clear bit
		sfrReg.m_VarBits.zNMMR(!bSFR); // set or clear bit

		// Byte length comes from the register description's size.
		sfrReg.m_nByteLength = (int) reg.getSize();

		int bits = (int) reg.getWidth();
		sfrReg.m_VarFormat = SFRegister.regFormat.eFmtHex;

		if (USE_GET_SFR_FIELDS)
		{
			// Loads this register's fields into m_SFRFields, and the lookup below reads them back
			// by register name.
			m_SFRFields.GetSFRFields(reg); // get the bit fields of the register
			if (DEBUG_TOOLTIP)
			{
				String tooltiptext = m_SFRFields.GetFieldNames(sfrReg, 80);
				if (tooltiptext.length() > 0)
				{
					System.out.println(tooltiptext);
				}
			}
		}

		if (m_SFRFields != null)
		{
			// Null when no fields were recorded under this name.
			sfrReg.sfrBitField = m_SFRFields.m_mapFields.get(sfrReg.m_strVarName);
		}

		// add a new register
		m_mapRegisters.put(sfrReg.m_strVarName, sfrReg);

		return true;
	}

	// initialize the NMMRs of the device
	int InitNMMRRegisters(RegisterViewProvider.eRegisterMemType memType)
	{
		int countNMMR = 0;

		// Devices that are not a PIC yield no registers and a count of 0.
		if ((Object) m_pic instanceof PIC)
		{
			ERegisterType eRegisterType = ERegisterType.eNMMR;
			// Each key of the core NMMR map is taken as the register's address, and each value is
			// the node that describes it.
			for (Map.Entry<Long, Node> entry : m_pic.getIDOntoCoreNMMR().entrySet())
			{
				long nAddr = entry.getKey();
				Node node_reg = entry.getValue();
				Register reg = new Register(node_reg);
				if (reg instanceof Register)
				{
					countNMMR++;
					if (DEBUG)
					{
						String name = reg.getName();
						// Debug line pads the count to width 4 in decimal and the address to width
						// 4 in hex, followed by the name.
						String dbgStr = String.format("%4d %4X %s", countNMMR, nAddr, name);
						System.out.println(dbgStr);
					}
					InitFields(eRegisterType, reg, nAddr, memType);
				}
			}
		}
		return countNMMR;
	}
	// Init SFR's
	int InitSFRRegisters(RegisterViewProvider.eRegisterMemType memType)
	{
		int countSFR = 0;
		if ((Object) m_pic instanceof PIC)
		{
			ERegisterType eRegisterType = ERegisterType.eSFR;
			// SFRs come from the address-to-SFR map, so each entry's key is the address stored
			// with the register.
			for (Map.Entry<Long, Node> entry : m_pic.getAddrOntoSFR().entrySet())
			{
				long nAddr = entry.getKey();
				Node node_reg = entry.getValue();

				Register reg = new Register(node_reg);
				if (reg instanceof Register)
				{
					countSFR++;
					if (DEBUG)
					{
						String name = reg.getName();
						String dbgStr = String.format("%4d %4X %s", countSFR, nAddr, name);
						System.out.println(dbgStr);
					}
					InitFields(eRegisterType, reg, nAddr, memType);
				}
			}
		}
		return countSFR;
	}

	// Init Shadow Registers
	int InitShadowRegisters()
	{
		int countShadow = 0;
		if ((Object) m_pic instanceof PIC)
		{
			// Shadow registers are flagged as NMMRs and are always placed in file-register memory,
			// whatever the family.
			ERegisterType eRegisterType = ERegisterType.eNMMR;
			for (Map.Entry<Long, Node> entry : m_pic.getAddrOntoShadowSFR().entrySet())
			{
				Node node = entry.getValue();
				long nAddr = entry.getKey();
				Register reg = new Register(node);
				if (reg instanceof Register)
				{
					countShadow++;
					if (DEBUG)
					{
						String name = reg.getName();
						String dbgStr = String.format("%4d %4X %s", countShadow, nAddr, name);
						System.out.println(dbgStr);
					}
					InitFields(eRegisterType, reg, nAddr, RegisterViewProvider.eRegisterMemType.eFileRegister);
				}
			}
		}
		return countShadow;
	}
}
