/*
 * Translates an offset into a fixed register map into a register name wrapped in NameRegInfo, or
 * null when the offset is not in the map. The whole map lives in one switch in GetFieldInfo, with
 * no state kept between calls, so moving an offset or adding a register means editing a case
 * there.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.mdbcore.RI4Tool.utils.NameRegInfo;

public class ARMCortexM7NMMRs
{	
	/**
	 * Returns a NameRegInfo for the register at Address, or null when no case matches. Example:
	 * 0x3c selects "PC" and yields NameRegInfo("PC", 4); 0x118 falls between D0 and D1, matches
	 * nothing and yields null.
	 */
	public NameRegInfo GetFieldInfo(long Address)
	{
		NameRegInfo NRI = null;
		// Stays empty when no case matches, which is how the check after the switch tells a miss
		// from a hit.
		String Name = "";

		// The cast keeps only the low 32 bits of Address, so a larger offset is compared by those
		// bits alone; for example 0x100000004 is treated as 0x4 and named R1.
		switch((int)Address)
		{
			// Core and special registers sit 4 bytes apart from 0x0 up to 0x110.
			case 0x0:
				Name = "R0";
				break;
			case 0x4:
				Name = "R1";
				break;
			case 0x8:
				Name = "R2";
				break;
			case 0xc:
				Name = "R3";
				break;
			case 0x10:
				Name = "R4";
				break;
			case 0x14:
				Name = "R5";
				break;
			case 0x18:
				Name = "R6";
				break;
			case 0x1c:
				Name = "R7";
				break;
			case 0x20:
				Name = "R8";
				break;
			case 0x24:
				Name = "R9";
				break;
			case 0x28:
				Name = "R10";
				break;
			case 0x2c:
				Name = "R11";
				break;
			case 0x30:
				Name = "R12";
				break;
			case 0x34:
				Name = "SP";
				break;
			case 0x38:
				Name = "LR";
				break;
			case 0x3c:
				Name = "PC";
				break;
			case 0x40:
				Name = "MSP";
				break;
			case 0x44:
				Name = "PSP";
				break;
			case 0x48:
				Name = "PSR";
				break;
			case 0x4c:
				Name = "APSR";
				break;
			case 0x50:
				Name = "IPSR";
				break;
			case 0x54:
				Name = "EPSR";
				break;
				
			case 0x58:
				Name = "PRIMASK";
				break;
			case 0x5c:
				Name = "FAULTMASK";
				break;
			case 0x60:
				Name = "BASEPRI";
				break;
			case 0x64:
				Name = "CONTROL";
				break;
				
			// The _NS and _S variants each get their own offset, and Java rejects duplicate case
			// labels, so each offset maps to exactly one name.
			case 0x68:
				Name = "MSP_NS";
				break;
			case 0x6C:
				Name = "PSP_NS";
				break;
			case 0x70:
				Name = "MSP_S";
				break;
			case 0x74:
				Name = "PSP_S";
				break;
				
			case 0x78:
				Name = "MSPLIM_NS";
				break;
			case 0x7C:
				Name = "PSPLIM_NS";
				break;
			case 0x80:
				Name = "MSPLIM_S";
				break;
			case 0x84:
				Name = "PSPLIM_S";
				break;
				
			case 0x88:
				Name = "CFBP_S";
				break;
			case 0x8C:
				Name = "CFBP_NS";
				break;
			case 0x90:
				Name = "FPSCR";
				break;
			case 0x94:
				Name = "S0";
				break;
			case 0x98:
				Name = "S1";
				break;
			case 0x9C:
				Name = "S2";
				break;
			case 0xA0:
				Name = "S3";
				break;
			case 0xA4:
				Name = "S4";
				break;
			case 0xA8:
				Name = "S5";
				break;
			case 0xAC:
				Name = "S6";
				break;
			case 0xB0:
				Name = "S7";
				break;
			case 0xB4:
				Name = "S8";
				break;
			case 0xB8:
				Name = "S9";
				break;
			case 0xBC:
				Name = "S10";
				break;
			case 0xC0:
				Name = "S11";
				break;
			case 0xC4:
				Name = "S12";
				break;
			case 0xC8:
				Name = "S13";
				break;
			case 0xCC:
				Name = "S14";
				break;
			case 0xD0:
				Name = "S15";
				break;
			case 0xD4:
				Name = "S16";
				break;
			case 0xD8:
				Name = "S17";
				break;
			case 0xDC:
				Name = "S18";
				break;
			case 0xE0:
				Name = "S19";
				break;
			case 0xE4:
				Name = "S20";
				break;
			case 0xE8:
				Name = "S21";
				break;
			case 0xEC:
				Name = "S22";
				break;
			case 0xF0:
				Name = "S23";
				break;
			case 0xF4:
				Name = "S24";
				break;
			case 0xF8:
				Name = "S25";
				break;
			case 0xFC:
				Name = "S26";
				break;
			case 0x100:
				Name = "S27";
				break;
			case 0x104:
				Name = "S28";
				break;
			case 0x108:
				Name = "S29";
				break;
			case 0x10C:
				Name = "S30";
				break;
			case 0x110:
				Name = "S31";
				break;
				
			// D registers are 8 bytes apart, so D15 at 0x18C spans up to 0x193 and the 4-byte
			// spacing resumes at 0x194.
			case 0x114:
				Name = "D0";
				break;
			case 0x11C:
				Name = "D1";
				break;
			case 0x124:
				Name = "D2";
				break;
			case 0x12C:
				Name = "D3";
				break;
			case 0x134:
				Name = "D4";
				break;
			case 0x13C:
				Name = "D5";
				break;
			case 0x144:
				Name = "D6";
				break;
			case 0x14C:
				Name = "D7";
				break;
			case 0x154:
				Name = "D8";
				break;
			case 0x15C:
				Name = "D9";
				break;
			case 0x164:
				Name = "D10";
				break;
			case 0x16C:
				Name = "D11";
				break;
			case 0x174:
				Name = "D12";
				break;
			case 0x17C:
				Name = "D13";
				break;
			case 0x184:
				Name = "D14";
				break;
			case 0x18C:
				Name = "D15";
				break;
				
			// From here up to 0x218, entries are again 4 bytes apart.
			case 0x194:
				Name = "SPSR";
				break;
			case 0x198:
				Name = "SPSR_FIQ";
				break;
			case 0x19C:
				Name = "SPSR_SVC";
				break;
			case 0x1A0:
				Name = "SPSR_ABT";
				break;
			case 0x1A4:
				Name = "SPSR_IRQ";
				break;
			case 0x1A8:
				Name = "SPSR_UND";
				break;
			case 0x1AC:
				Name = "R13_FIQ";
				break;
			case 0x1B0:
				Name = "R13_SVC";
				break;
			case 0x1B4:
				Name = "R13_ABT";
				break;
			case 0x1B8:
				Name = "R13_IRQ";
				break;
			case 0x1BC:
				Name = "R13_UND";
				break;
			case 0x1C0:
				Name = "R13_USR";
				break;
			case 0x1C4:
				Name = "R14_FIQ";
				break;
			case 0x1C8:
				Name = "R14_SVC";
				break;
			case 0x1CC:
				Name = "R14_ABT";
				break;
			case 0x1D0:
				Name = "R14_IRQ";
				break;
			case 0x1D4:
				Name = "R14_UND";
				break;
			case 0x1D8:
				Name = "R14_USR";
				break;
			case 0x1DC:
				Name = "R8_FIQ";
				break;
			case 0x1E0:
				Name = "R9_FIQ";
				break;
			case 0x1E4:
				Name = "R10_FIQ";
				break;
			case 0x1E8:
				Name = "R11_FIQ";
				break;
			case 0x1EC:
				Name = "R12_FIQ";
				break;
			case 0x1F0:
				Name = "CPSR";
				break;
			case 0x1F4:
				Name = "FPSID";
				break;
			case 0x1F8:
				Name = "FPEXC";
				break;
				
			case 0x1FC:
				Name = "PRIMASK_S";
				break;
			case 0x200:
				Name = "FAULTMASK_S";
				break;
			case 0x204:
				Name = "BASEPRI_S";
				break;
			case 0x208:
				Name = "CONTROL_S";
				break;
				
			case 0x20C:
				Name = "PRIMASK_NS";
				break;
			case 0x210:
				Name = "FAULTMASK_NS";
				break;
			case 0x214:
				Name = "BASEPRI_NS";
				break;
			case 0x218:
				Name = "CONTROL_NS";
				break;
				
			// 0x21C has no case and so returns null; the same holds for 0x234 before LR_SVC.
			case 0x220:
				Name = "SP_SVC";
				break;
			case 0x224:
				Name = "SP_ABT";
				break;
			case 0x228:
				Name = "SP_UND";
				break;
			case 0x22C:
				Name = "SP_IRQ";
				break;
			case 0x230:
				Name = "SP_FIQ";
				break;
				
			case 0x238:
				Name = "LR_SVC";
				break;
			case 0x23C:
				Name = "LR_ABT";
				break;
			case 0x240:
				Name = "LR_UND";
				break;
			case 0x244:
				Name = "LR_IRQ";
				break;
			case 0x248:
				Name = "LR_FIQ";
				break;

			
		}
		// Only a matched case builds a result, and the second argument is 4 for every name, D
		// registers included.
		if(!Name.isEmpty())
		{
			NRI = new NameRegInfo(Name, 4);
		}
		// Callers must handle null, which marks an offset outside the map.
		return NRI;
	}
}
