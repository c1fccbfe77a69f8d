package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.ObjectContents;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;
import com.microchip.mplab.open.util.binaryconversion.MemberByteData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/********************************************************************
 * 
 *                         RIChicagolandNMMRs.java
 * 
 * This class composes a Michigan NMMRs with the Chicagoland
 * specific NMMRs to form a single object.
 * 
 ********************************************************************/
public class RIChicagolandNMMRs extends RIByteDataClass implements MemberByteData, ObjectContents
{

	/**
	 * Wraps a Michigan NMMR block and adds the Chicagoland FP registers. The MZ block always comes
	 * first in the byte image, then the five 32-bit FP control words, one 32-bit pad, and the 32
	 * FP registers.
	 */
	public RIChicagolandNMMRs(RIMichiganNMMRs NMMRs)
	{
		MZNMMRs = NMMRs;	// MZ NMMRs

		// .
		// These are the Chicagoland specific NMMRs
		// .
		int FPAddr = 0x500;
		CLNMMRMap.put(0x600, FIR);
		FIR.IVal = 0x0;
		CLNMMRMap.put(0x664, FCCR);
		FCCR.IVal = 0x0;
		CLNMMRMap.put(0x668, FEXR);
		FEXR.IVal = 0x00000000;
		CLNMMRMap.put(0x670, FENR);
		FENR.IVal = 0x0;
		CLNMMRMap.put(0x67C, FCSR);
		FCSR.IVal = 0x0;

		// -1 is not a real NMMR address. It only gives the pad word a map entry so the size loop
		// counts its 4 bytes. GetValueAtAddr(-1) will return it.
		CLNMMRMap.put(-0x1, Padding);	// Placeholder at address -1
		Padding.IVal = 0x0;

		// Each FP register takes 8 bytes: fp0 is at 0x500 and fp31 at 0x500 + 31*8 = 0x5F8. That
		// stays below FIR at 0x600, so no key overwrites another.
		for( int i = 0 ; i < FPRegs.length ; ++i )
		{
			IntOrLongVal FPReg = new IntOrLongVal();
			CLNMMRMap.put(FPAddr, FPReg);
			FPReg.LVal = 0x0L;
			FPRegs[i] = FPReg;
			FPAddr += 0x8;
		}

		// .
		// Calculate the total byte size of the Chicagoland NMMRs including
		// the Michigan - MZ NMMRs
		// .
		CLNMMRMapByteSize = MZNMMRs.ByteSize();
		// The size is summed from the map rather than from the field list. Any entry added to the
		// map must also be written in GetMemberByteData and read in SetMemberByteData, or the
		// buffer and the size disagree. With 6 words of 4 bytes and 32 registers of 8 bytes, this
		// adds 24 + 256 = 280 bytes to the MZ size.
		Iterator it = CLNMMRMap.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry Pairs = (Map.Entry) it.next();
			IntOrLongVal ILV = (IntOrLongVal) Pairs.getValue();
			if(ILV.IsInt())
			{
				CLNMMRMapByteSize += 4;
			}
			else
			{ 
				CLNMMRMapByteSize += 8;
			}
		}
	}

	/**
	 * The order here is fixed by the code, not taken from the HashMap, whose iteration order is
	 * unspecified. SetMemberByteData must read the fields back in exactly this order.
	 */
	public byte[] GetMemberByteData()
	{
		int i = 0;
		byte Buf[] = new byte[ByteSize()];

		i = AddToByteBuf(Buf, MZNMMRs, i);												// MZ NMMRs
		i = AddToByteBuf(Buf, FIR.GetIntVal(), i);										// Add FIR
		i = AddToByteBuf(Buf, FCCR.GetIntVal(), i);										// Add FCCR
		i = AddToByteBuf(Buf, FEXR.GetIntVal(), i);										// Add FEXR
		i = AddToByteBuf(Buf, FENR.GetIntVal(), i);										// Add FENR
		i = AddToByteBuf(Buf, FCSR.GetIntVal(), i);										// Add FCSR
		i = AddToByteBuf(Buf, Padding.GetIntVal(), i);									// Add Padding
		for(IntOrLongVal Reg : FPRegs)
		{
			i = AddToByteBuf(Buf, Reg.GetLongVal(), i);									// Add register
		}

		return Buf;
	}

	// This is always little endian representation
	public void SetMemberByteData(byte[] Data)
	{
		// The MZ block must be consumed first, because the Chicagoland offsets start right after
		// its ByteSize().
		MZNMMRs.SetMemberByteData(Data);						// MZ NMMRs
		int i = MZNMMRs.ByteSize();

		FIR.IVal = ExtractIntFromBuffer(Data, i,true);
		i += 4;
		FCCR.IVal = ExtractIntFromBuffer(Data, i, true);
		i += 4;
		FEXR.IVal = ExtractIntFromBuffer(Data, i, true);
		i += 4;
		FENR.IVal = ExtractIntFromBuffer(Data, i, true);
		i += 4;
		FCSR.IVal = ExtractIntFromBuffer(Data, i, true);
		i += 4;
		// After the pad word, i points at fp0. Each register then advances by 8 bytes.
		Padding.IVal = ExtractIntFromBuffer(Data, i, true);

		i += 4;
		for(IntOrLongVal Reg : FPRegs)
		{
			Reg.LVal = ExtractLongFromBuffer(Data, i, true);
			i += 0x8;
		}

		return;
	}

	public int ByteSize()
	{
		return CLNMMRMapByteSize;
	}

	public String GetContentsString()
	{
		String ContentStr = "";
		ContentStr += MZNMMRs.GetContentsString();					// MZ NMMRs

		ContentStr += "FIR = " + String.format("0x%08x",FIR.GetIntVal()) +"\n"; 		// Add FIR
		ContentStr += "FCCR = " + String.format("0x%08x",FCCR.GetIntVal()) +"\n"; 		// Add FCCR
		ContentStr += "FEXR = " + String.format("0x%08x",FEXR.GetIntVal()) +"\n"; 		// Add FEXR
		ContentStr += "FENR = " + String.format("0x%08x",FENR.GetIntVal()) +"\n"; 		// Add FENR
		ContentStr += "FCSR = " + String.format("0x%08x",FCSR.GetIntVal()) +"\n"; 		// Add FCSR
		ContentStr += "Padding = " + String.format("0x%08x",Padding.GetIntVal()) +"\n"; // Add Padding

		int i = 0;
		for(IntOrLongVal Reg : FPRegs)
		{
			ContentStr += String.format("fp%d = ",i++) + String.format("0x%016x",Reg.GetIntVal()) +"\n"; 		// Add FPReg
		}

		return ContentStr;
	}

	/**
	 * This method will get the current value at the passed in address.
	 * It supports reading MZ NMMRs and Chicagoland NMMRs.
	 * 
	 * @param Address - Address of the MZ or Chicagoland NMMR in question.
	 * 
	 * @return - Returns the MZ NMMR and Chicagoland NMMR value at the passed in address.
	 */
	public IntOrLongVal GetValueAtAddr(int Address)
	{
		IntOrLongVal RetVal;

		// MZ addresses are checked first, so an address present in both maps resolves to the MZ
		// value. The MZ value is returned as a new object, so changing it does not write back. A
		// Chicagoland entry is the live map object. If neither map has the address, this returns
		// null.
		IntVal IVal = MZNMMRs.GetValueAtAddr(Address);			// MZ NMMRs
		if(IVal != null)
		{
			RetVal = new IntOrLongVal(IVal.GetValue());
		}
		else
		{
			RetVal = CLNMMRMap.get(Address);
		}

		return RetVal;		
	}

	/**
	 * This method will set the current value at the passed in address.
	 * It supports setting MZ NMMRs and Chicagoland NMMRs.
	 * 
	 * @param Address - Address of the MZ or Chicagoland NMMR in question.
	 * @param Value - Value to store into the MZ or Chicagoland NMMR location.
	 */
	public void SetValueAtAddr(int Address, long Value)
	{
		// .
		// Set the MZ NMMR value first
		// .
		IntVal IAddr = MZNMMRs.GetValueAtAddr(Address);
		if(IAddr != null)
		{
			// Only the low 32 bits are kept, so 0x100000002 stores 2.
			IAddr.Value = (int)Value;
		}
		else
		{
			// .
			// Chicagoland NMMR value to set next
			// .
			IntOrLongVal ILAddr = CLNMMRMap.get(Address);
			// An address in neither map is ignored without any error.
			if(ILAddr != null)
			{
				// 32-bit entries are truncated to the low word, while FP registers take the full
				// 64-bit value.
				if(ILAddr.IsInt())
				{
					ILAddr.IVal = (int)Value;
				}
				else
				{
					ILAddr.LVal = Value;
				}
			}
		}
	}

	/**
	 * This method will get the complete MZ and Chicagoland NMMRs Set.
	 * 
	 * @return Returns the complete MZ and Chicagoland NMMRs Set.
	 */
	public Set GetMapSet()
	{
		// MZ entries are rebuilt as IntOrLongVal copies. Editing values through this set changes
		// the Chicagoland registers but not the MZ ones.
		HashSet s = new HashSet();

		// .
		// Get the MZ NMMRs Set value first
		// .
		Set sIter;
		Map.Entry pair;
		sIter = MZNMMRs.GetMapSet();

		// .
		// Convert the MZ IntVal set to a Set of IntOrLongVal
		// .
		Map<Integer,IntOrLongVal> TempMap = new HashMap<Integer,IntOrLongVal>();

		if(sIter != null)
		{
			Iterator SetIter = sIter.iterator();
			while(SetIter.hasNext())
			{
				pair = (Map.Entry) SetIter.next();
				Integer Addr = (Integer) pair.getKey();
				Integer Value = ((IntVal) pair.getValue()).GetValue();
				IntOrLongVal ILV = new IntOrLongVal(Value);
				TempMap.put(Addr, ILV);
			}
		}

		// .
		// Add the Chicagoland NMMR value next
		// .
		if(TempMap.size() > 0)
		{
			s.addAll(TempMap.entrySet());
		}
		s.addAll(CLNMMRMap.entrySet());

		return s;
	}

	/**
	 * This method will get the number of MZ and Chicagoland NMMRs.
	 * 
	 * @return Returns the number of MZ and Chicagoland NMMRs.
	 */
	public int GetMapSize()
	{
		// This is a plain sum of both map sizes. An address present in both maps is counted twice,
		// and the -1 pad entry is counted too.
		return (MZNMMRs.GetMapSize() + CLNMMRMap.size());
	}

	/**
	 * Keyed by NMMR address. Besides the real registers it holds the padding word under -1 and the
	 * 32 FP registers at 0x500..0x5F8, so every entry counts toward the byte size.
	 */
	protected Map<Integer,IntOrLongVal> CLNMMRMap = new HashMap<Integer,IntOrLongVal>();

	protected RIMichiganNMMRs MZNMMRs;

	int CLNMMRMapByteSize = 0;
	
	// .
	// The Chicagoland specific NMMRs.
	// These are 32 bit (4 byte) wide.
	// .
	IntOrLongVal FIR = new IntOrLongVal(); // FIR
	IntOrLongVal FCCR = new IntOrLongVal(); // FP Condition Code Register
	IntOrLongVal FEXR = new IntOrLongVal(); // FP Exceptions Register 
	IntOrLongVal FENR = new IntOrLongVal(); // FP Enables Register 
	IntOrLongVal FCSR = new IntOrLongVal(); // FP Control/Status Register 
	IntOrLongVal Padding = new IntOrLongVal(); // 32-bit pad 

	// .
	// The floating point registers...
	// .
	IntOrLongVal[] FPRegs = new IntOrLongVal[32];

}
