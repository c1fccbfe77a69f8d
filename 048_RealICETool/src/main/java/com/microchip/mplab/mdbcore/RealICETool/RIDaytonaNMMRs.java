/*
 * Models a register set of 32 general-purpose registers plus 27 named registers, each held in an
 * IntVal, and converts it to and from a flat byte buffer and a readable text dump. The boolean
 * constructor with true also fills an address map whose entries are the same IntVal objects as the
 * fields, so a write through an address, a register index or a named setter changes one shared
 * value. GetMemberByteData and SetMemberByteData walk the registers in one fixed order at 4 bytes
 * each, for ByteSize() = 236 bytes, and the two orders must stay identical. Address lookups find
 * nothing unless the map was filled by that constructor.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.ObjectContents;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;
import com.microchip.mplab.open.util.binaryconversion.MemberByteData;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RIDaytonaNMMRs 
extends RIByteDataClass 
implements MemberByteData,
			ObjectContents
{
	/**
	 * Count of 4-byte registers in the serialized block: the 32 entries of Regs plus the 27 named
	 * registers (NumCP0regs is not counted), so ByteSize() returns 59 * 4 = 236.
	 */
	static final int NumRegs = 59;

	/**
	 * Constructor allocates the general purpose registers
	 */
	public RIDaytonaNMMRs()
	{
		int i=0;

		// Only the array slots are filled here; NMMRMap stays empty, so GetValueAtAddr returns
		// null and SetValueAtAddr does nothing on any address for objects built this way.
		for(i=0; i<32; i++)  
		{
			Regs[i] = new IntVal();
		}
	}

	/**
	 * Constructor sets up Register Map
	 */
	public RIDaytonaNMMRs(boolean UseDefaults)
	{
		int i=0;

		// With false, no IntVal is placed in Regs and nothing is mapped; the Regs slots stay null
		// while the named fields still hold the IntVal objects from their initializers.
		if (UseDefaults)
		{
			for(i=0; i<32; i++)  
			{
				Regs[i] = new IntVal();
				// Each general register is keyed by its index times 4, so Regs[0] sits at 0x000
				// and Regs[31] at 0x07C, below every named address used here.
				NMMRMap.put( i*4, Regs[i]);
			}
			// The named registers are mapped to the very field objects, not to copies, so after
			// setStatus(5) a lookup of 0x0B0 returns an IntVal whose value is 5. Map insertion
			// order has no effect, because HashMap does not keep it.
			NMMRMap.put(0x480, Mdlo);
			NMMRMap.put(0x484, Mdhi);
			NMMRMap.put(0x09C, HWREna);
			NMMRMap.put(0x0A0, BadVaddr);
			NMMRMap.put(0x0A4, Count);
			NMMRMap.put(0x0AC, Compare);
			NMMRMap.put(0x0B0, Status);
			NMMRMap.put(0x130, IntCtl);
			NMMRMap.put(0x1B0, SRSCtl);
			NMMRMap.put(0x230, SRSMap);
			NMMRMap.put(0x0B4, Cause);
			NMMRMap.put(0x0B8, EPC);
			NMMRMap.put(0x0BC, PRId);
			NMMRMap.put(0x13C, EBase);
			NMMRMap.put(0x0C0, Config);
			NMMRMap.put(0x140, Config1);
			NMMRMap.put(0x1C0, Config2);
			NMMRMap.put(0x240, Config3);
			NMMRMap.put(0x0DC, Debug);
			NMMRMap.put(0x15C, TraceControl);
			NMMRMap.put(0x1DC, TraceControl2);
			NMMRMap.put(0x25C, UserTraceData);
			NMMRMap.put(0x2DC, TraceBPC);
			NMMRMap.put(0x35C, Debug2);
			NMMRMap.put(0x0E0, DEPC);
			NMMRMap.put(0x0F8, ErrorEPC);
			NMMRMap.put(0x0FC, DeSAVE);
		}
	}

	/**
	 * Gets IntVal Object for passed in Address
	 * 
	 * @param Address	IN: 	SFR Address to access
	 * @return 		 	OUT: 	The IntVal Object to manipulate
	 */
	public IntVal GetValueAtAddr(
									int Address)
	{
		// Keys must match exactly: 0x0A4 gives the Count object, while 0x0A2 or any other unmapped
		// value gives null, which callers must check for.
		return NMMRMap.get(Address);
	}

	/**
	 * Sets the Int value of the SFR at the passed Address
	 * 
	 * @param Address			IN: 	SFR Address to access
	 * @param Val	 			IN:     Int to set
	 */
	public void SetValueAtAddr(
									int Address,
									int Val)
	{
		IntVal Addr;
		// An unmapped address is ignored without any error, so a mistyped address leaves every
		// register unchanged.
		if ((Addr = NMMRMap.get(Address)) != null)
		{
			// The value is stored straight into the shared object's Value field, so the named
			// getter for the same register reads it back.
			Addr.Value = Val;
		}
	}

	/**
	 * Gets Integer value of the register at the passed Index
	 * 
	 * @param Index		IN: 	Register Index
	 * @return 		 	OUT: 	The register value
	 */
	public int GetRegs(int Index)
	{
		// Index must be 0 to 31; anything else throws ArrayIndexOutOfBoundsException from the
		// array access.
		return Regs[Index].GetValue();
	}	

	/**
	 * Sets the Int value of the register at the passed Index
	 * 
	 * @param Index		IN: 	Register Index
	 * @param Value	 	IN:     Int to set
	 */
	public void SetRegs(int Index, int Value)
	{
		Regs[Index].SetValue(Value);
	}	
	 
	/**
	 * Each named getter and setter below reads or writes the field's shared IntVal, so it agrees
	 * with the address map and with the byte buffer built later.
	 */
	public int getBadVaddr() {
		return BadVaddr.GetValue();
	}
	public void setBadVaddr(int BadVaddr) {
		this.BadVaddr.SetValue(BadVaddr);
	}
	 
	public int getCause() {
		return Cause.GetValue();
	}
	public void setCause(int Cause) {
		this.Cause.SetValue(Cause);
	}
	 
	public int getCompare() {
		return Compare.GetValue();
	}
	public void setCompare(int Compare) {
		this.Compare.SetValue(Compare);
	}
	 
	public int getConfig() {
		return Config.GetValue();
	}
	public void setConfig(int Config) {
		this.Config.SetValue(Config);
	}
	 
	public int getConfig1() {
		return Config1.GetValue();
	}
	public void setConfig1(int Config1) {
		this.Config1.SetValue(Config1);
	}
	 
	public int getConfig2() {
		return Config2.GetValue();
	}
	public void setConfig2(int Config2) {
		this.Config2.SetValue(Config2);
	}
	 
	public int getConfig3() {
		return Config3.GetValue();
	}
	public void setConfig3(int Config3) {
		this.Config3.SetValue(Config3);
	}
	 
	public int getCount() {
		return Count.GetValue();
	}
	public void setCount(int Count) {
		this.Count.SetValue(Count);
	}
	 
	public int getDEPC() {
		return DEPC.GetValue();
	}
	public void setDEPC(int DEPC) {
		this.DEPC.SetValue(DEPC);
	}
	 
	public int getDeSAVE() {
		return DeSAVE.GetValue();
	}
	public void setDeSAVE(int DeSAVE) {
		this.DeSAVE.SetValue(DeSAVE);
	}
	 
	public int getDebug() {
		return Debug.GetValue();
	}
	public void setDebug(int Debug) {
		this.Debug.SetValue(Debug);
	}

	public int getDebug2() {
		return Debug2.GetValue();
	}
	public void setDebug2(int Debug2) {
		this.Debug2.SetValue(Debug2);
	}
	 
	/**
	 * EBase is mapped at 0x13C and is written to the buffer at byte offset 184, after PRId.
	 */
	public int getEBase() {
		return EBase.GetValue();
	}

	public void setEBase(int EBase) {
		this.EBase.SetValue(EBase);
	}
 
	public int getEPC() {
		return EPC.GetValue();
	}
	public void setEPC(int EPC) {
		 this.EPC.SetValue(EPC);
	}

	public int getErrorEPC() {
		return ErrorEPC.GetValue();
	}
	public void setErrorEPC(int ErrorEPC) {
		this.ErrorEPC.SetValue(ErrorEPC);
	}
 
	public int getHWREna() {
		return HWREna.GetValue();
	}
	public void setHWREna(int HWREna) {
		this.HWREna.SetValue(HWREna);
	}
 
	public int getIntCtl() {
		return IntCtl.GetValue();
	}
	public void setIntCtl(int IntCtl) {
		this.IntCtl.SetValue(IntCtl);
	}
 
	/**
	 * Mdhi and Mdlo have the highest map addresses (0x484 and 0x480), yet Mdlo is the first named
	 * register in the byte buffer.
	 */
	public int getMdhi() {
		return Mdhi.GetValue();
	}
	public void setMdhi(int Mdhi) {
		this.Mdhi.SetValue(Mdhi);
	}
 
	public int getMdlo() {
		return Mdlo.GetValue();
	}
	public void setMdlo(int Mdlo) {
		this.Mdlo.SetValue(Mdlo);
	}
 
	public int getPRId() {
		return PRId.GetValue();
	}
	public void setPRId(int PRId) {
		this.PRId.SetValue(PRId);
	}
 
	public int getSRSCtl() {
		return SRSCtl.GetValue();
	}
	public void setSRSCtl(int SRSCtl) {
		this.SRSCtl.SetValue(SRSCtl);
	}
 
	public int getSRSMap() {
		return SRSMap.GetValue();
	}
	public void setSRSMap(int SRSMap) {
		this.SRSMap.SetValue(SRSMap);
	}
 
	public int getStatus() {
		return Status.GetValue();
	}

	public void setStatus(int Status) {
		this.Status.SetValue(Status);
	}
 
	public int getTraceBPC() {
		return TraceBPC.GetValue();
	}
	public void setTraceBPC(int TraceBPC) {
		this.TraceBPC.SetValue(TraceBPC);
	}
 
	/**
	 * TraceControl, TraceControl2, UserTraceData, TraceBPC and Debug2 are mapped at addresses 0x80
	 * apart, from 0x15C up to 0x35C.
	 */
	public int getTraceControl() {
		return TraceControl.GetValue();
	}

	public void setTraceControl(int TraceControl) {
		this.TraceControl.SetValue(TraceControl);
	}
 
	public int getTraceControl2() {
		return TraceControl2.GetValue();
	}
	public void setTraceControl2(int TraceControl2) {
		this.TraceControl2.SetValue(TraceControl2);
	}
 
	public int getUserTraceData() {
		return UserTraceData.GetValue();
	}
	public void setUserTraceData(int UserTraceData) {
		this.UserTraceData.SetValue(UserTraceData);
	}
 
	/**
	 * Get ByteData for members in a data buffer.
	 * 
	 * @return ByteData
	 */
	public byte[] GetMemberByteData()
	{
		int Index=0;
		// The buffer is sized from ByteSize(), so adding a register means raising NumRegs as well
		// as adding a write here and a read in SetMemberByteData.
		byte[] Buf = new byte[ByteSize()];

		for(int i=0; i<32; i++)
		{
			// Each call writes one register and returns the offset for the next one; general
			// registers fill offsets 0 to 127.
			Index = AddToByteBuf(Buf, Regs[i].GetValue(),Index);
		}
		// Named registers follow in this fixed order, which is not address order: Mdlo at offset
		// 128, Mdhi at 132, on to DeSAVE at 232, ending exactly at 236.
		Index = AddToByteBuf(Buf, Mdlo.GetValue(),Index);
		Index = AddToByteBuf(Buf, Mdhi.GetValue(),Index);
		Index = AddToByteBuf(Buf, HWREna.GetValue(),Index);
		Index = AddToByteBuf(Buf, BadVaddr.GetValue(),Index);
		Index = AddToByteBuf(Buf, Count.GetValue(),Index);
		Index = AddToByteBuf(Buf, Compare.GetValue(),Index);
		Index = AddToByteBuf(Buf, Status.GetValue(),Index);
		Index = AddToByteBuf(Buf, IntCtl.GetValue(),Index);
		Index = AddToByteBuf(Buf, SRSCtl.GetValue(),Index);
		Index = AddToByteBuf(Buf, SRSMap.GetValue(),Index);
		Index = AddToByteBuf(Buf, Cause.GetValue(),Index);
		Index = AddToByteBuf(Buf, EPC.GetValue(),Index);
		Index = AddToByteBuf(Buf, PRId.GetValue(),Index);
		Index = AddToByteBuf(Buf, EBase.GetValue(),Index);
		Index = AddToByteBuf(Buf, Config.GetValue(),Index);
		Index = AddToByteBuf(Buf, Config1.GetValue(),Index);
		Index = AddToByteBuf(Buf, Config2.GetValue(),Index);
		Index = AddToByteBuf(Buf, Config3.GetValue(),Index);
		Index = AddToByteBuf(Buf, Debug.GetValue(),Index);
		Index = AddToByteBuf(Buf, TraceControl.GetValue(),Index);
		Index = AddToByteBuf(Buf, TraceControl2.GetValue(),Index);
		Index = AddToByteBuf(Buf, UserTraceData.GetValue(),Index);
		Index = AddToByteBuf(Buf, TraceBPC.GetValue(),Index);
		Index = AddToByteBuf(Buf, Debug2.GetValue(),Index);
		Index = AddToByteBuf(Buf, DEPC.GetValue(),Index);
		Index = AddToByteBuf(Buf, ErrorEPC.GetValue(),Index);
		Index = AddToByteBuf(Buf, DeSAVE.GetValue(),Index);

		return Buf;
	}

	/**
	 * Set Object Contents for data buffer
	 * 
	 * @param Data	ByteData to set into this object
	 */
	public void SetMemberByteData(byte[] Data)
	{
		int Index = 0;

		// A buffer shorter than 236 bytes is ignored and every register keeps its old value; bytes
		// past 236 are never read.
		if (Data.length >= ByteSize())
		{
			for (int i=0; i<32; i++)
			{
				// The offset is advanced by hand in steps of 4, and the read order must match the
				// write order in GetMemberByteData or values land in the wrong registers.
				Regs[i].SetValue(ExtractIntFromBuffer(Data, Index,true));
				Index += 4;
			}
			Mdlo.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			Mdhi.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			HWREna.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			BadVaddr.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			Count.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			Compare.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			Status.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			IntCtl.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			SRSCtl.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			SRSMap.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			Cause.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			EPC.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			PRId.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			EBase.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			Config.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			Config1.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			Config2.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			Config3.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			Debug.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			TraceControl.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			TraceControl2.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			UserTraceData.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			TraceBPC.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			Debug2.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			DEPC.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			ErrorEPC.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
			// The final read starts at offset 232 and uses bytes 232 to 235, the last ones covered
			// by the length check.
			DeSAVE.SetValue(ExtractIntFromBuffer(Data, Index,true));
			Index += 4;
		}
	}

	public String GetContentsString()
	{
		String ContentStr = "";
		for (int i=0; i<32; i++)
		{
			// Each line is a name and its value as 8 lowercase hex digits with a 0x prefix;
			// negative ints show in two's complement, so -1 prints as 0xffffffff.
			ContentStr = ContentStr + String.format("Regs%d = ",i) + String.format("0x%08x",Regs[i].GetValue()) + "\n";
		}
			// Named registers follow the same order as the byte buffer, giving 59 lines in all,
			// each ending in a newline.
			ContentStr = ContentStr + "Mdlo = " + String.format("0x%08x",Mdlo.GetValue()) + "\n";
			ContentStr = ContentStr + "Mdhi = " + String.format("0x%08x",Mdhi.GetValue()) + "\n";
			ContentStr = ContentStr + "HWREna = " + String.format("0x%08x",HWREna.GetValue()) + "\n";
			ContentStr = ContentStr + "BadVaddr = " + String.format("0x%08x",BadVaddr.GetValue()) + "\n";
			ContentStr = ContentStr + "Count = " + String.format("0x%08x",Count.GetValue()) + "\n";
			ContentStr = ContentStr + "Compare = " + String.format("0x%08x",Compare.GetValue()) + "\n";
			ContentStr = ContentStr + "Status = " + String.format("0x%08x",Status.GetValue()) + "\n";
			ContentStr = ContentStr + "IntCtl = " + String.format("0x%08x",IntCtl.GetValue()) + "\n";
			ContentStr = ContentStr + "SRSCtl = " + String.format("0x%08x",SRSCtl.GetValue()) + "\n";
			ContentStr = ContentStr + "SRSMap = " + String.format("0x%08x",SRSMap.GetValue()) + "\n";
			ContentStr = ContentStr + "Cause = " + String.format("0x%08x",Cause.GetValue()) + "\n";
			ContentStr = ContentStr + "EPC = " + String.format("0x%08x",EPC.GetValue()) + "\n";
			ContentStr = ContentStr + "PRId = " + String.format("0x%08x",PRId.GetValue()) + "\n";
			ContentStr = ContentStr += "EBase = " + String.format("0x%08x",EBase.GetValue()) + "\n";
			ContentStr = ContentStr + "Config = " + String.format("0x%08x",Config.GetValue()) + "\n";
			ContentStr = ContentStr + "Config1 = " + String.format("0x%08x",Config1.GetValue()) + "\n";
			ContentStr = ContentStr + "Config2 = " + String.format("0x%08x",Config2.GetValue()) + "\n";
			ContentStr = ContentStr + "Config3 = " + String.format("0x%08x",Config3.GetValue()) + "\n";
			ContentStr = ContentStr + "Debug = " + String.format("0x%08x",Debug.GetValue()) + "\n";
			ContentStr = ContentStr + "TraceControl = " + String.format("0x%08x",TraceControl.GetValue()) + "\n";
			ContentStr = ContentStr + "TraceControl2 = " + String.format("0x%08x",TraceControl2.GetValue()) + "\n";
			ContentStr = ContentStr + "UserTraceData = " + String.format("0x%08x",UserTraceData.GetValue()) + "\n";
			ContentStr = ContentStr + "TraceBPC = " + String.format("0x%08x",TraceBPC.GetValue()) + "\n";
			ContentStr = ContentStr + "Debug2 = " + String.format("0x%08x",Debug2.GetValue()) + "\n";
			ContentStr = ContentStr + "DEPC = " + String.format("0x%08x",DEPC.GetValue()) + "\n";
			ContentStr = ContentStr + "ErrorEPC = " + String.format("0x%08x",ErrorEPC.GetValue()) + "\n";
			ContentStr = ContentStr + "DeSAVE = " + String.format("0x%08x",DeSAVE.GetValue()) + "\n";

		return ContentStr;
	}

	public int ByteSize()
	{
		// Fixed at 236 bytes and independent of how many entries the map holds.
		return NumRegs*4;
	}

	public int GetMapSize()
	{
		// Returns 59 after the boolean constructor with true and 0 after the other constructors.
		return NMMRMap.size();
	}
	
	public Collection GetMapCollection()
	{
		// Returns the map's live value view, whose IntVal objects are the register fields
		// themselves, so changing one changes the register.
		return NMMRMap.values();
	}
	
	public Set GetMapSet()
	{
		// Entries pair each Integer address with its IntVal in HashMap iteration order, not sorted
		// by address.
		return NMMRMap.entrySet();
	}
	
	/**
	 * Keyed by register address; filled only by the boolean constructor with true and left
	 * unchanged by all other methods shown.
	 */
	protected Map<Integer, IntVal> NMMRMap = new HashMap<Integer, IntVal>(); 

	/** 
	 * Register Map 
	 */
	IntVal  Regs[] = new IntVal[32];
	/**
	 * Each named register is created here once and the same object is shared with NMMRMap, so
	 * these fields should not be replaced with new IntVal objects after construction.
	 */
	IntVal 	Mdlo = new IntVal();
	IntVal 	Mdhi = new IntVal();
	IntVal 	HWREna = new IntVal();
	IntVal 	BadVaddr = new IntVal();
	IntVal 	Count = new IntVal();
	IntVal 	Compare = new IntVal();
	IntVal 	Status = new IntVal();
	IntVal 	IntCtl = new IntVal();
	IntVal 	SRSCtl = new IntVal();
	IntVal 	SRSMap = new IntVal();
	IntVal 	Cause = new IntVal();
	IntVal 	EPC = new IntVal();
	IntVal 	PRId = new IntVal();
	IntVal  EBase = new IntVal();
	IntVal 	Config = new IntVal();
	IntVal 	Config1 = new IntVal();
	IntVal 	Config2 = new IntVal();
	IntVal 	Config3 = new IntVal();
	IntVal 	Debug = new IntVal();
	IntVal 	TraceControl = new IntVal();
	IntVal 	TraceControl2 = new IntVal();
	IntVal 	UserTraceData = new IntVal();
	IntVal 	TraceBPC = new IntVal();
	IntVal 	Debug2 = new IntVal();
	IntVal 	DEPC = new IntVal();
	IntVal 	ErrorEPC = new IntVal();
	IntVal 	DeSAVE = new IntVal();
	/**
	 * Not in the address map, the byte buffer, the text dump or the NumRegs count.
	 */
	IntVal  NumCP0regs = new IntVal();

};
