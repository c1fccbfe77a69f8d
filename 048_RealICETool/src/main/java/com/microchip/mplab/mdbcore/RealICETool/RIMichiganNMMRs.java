/*
 * Packs, unpacks, prints and looks up by address one block of 32-bit register values that extends
 * a wrapped RIDaytonaNMMRs block with more registers. The wrapped block always comes first: its
 * bytes lead the byte image, its text leads the printout, and address lookups ask it before the
 * local map. Each added register is an IntVal field that is also stored in MZNMMRMap under its
 * address. Packing and unpacking reach it by name, and single-register reads and writes reach the
 * same object by address. The map's size drives ByteSize, so the map and both byte routines must
 * list the same registers in the same order.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.ObjectContents;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;
import com.microchip.mplab.open.util.binaryconversion.MemberByteData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The local registers take 4 bytes each, and the map has 38 entries, so this class adds 152 bytes
 * after the wrapped block's own ByteSize.
 */
public class RIMichiganNMMRs extends RIByteDataClass implements MemberByteData, ObjectContents {

    /**
     * Only the reference passed to the constructor is kept, so register changes made through this
     * object and through the caller's instance land in the same place.
     */
    protected RIDaytonaNMMRs MXNMMRs;

    /**
     * Field initializers run before this body, so every IntVal already exists when it is put in
     * the map.
     */
    public RIMichiganNMMRs(RIDaytonaNMMRs nmmrs)
    {
        MXNMMRs = nmmrs;
        // Keys must be distinct. A repeated key would replace the earlier entry and shrink
        // MZNMMRMap.size(), making ByteSize smaller than the 4 bytes per register that the byte
        // routines use. Lookups match keys exactly, so an address between two entries finds
        // nothing here.
        MZNMMRMap.put(0x80, Index);
        MZNMMRMap.put(0x84, Random);
        MZNMMRMap.put(0x88, EntryLo0);
        MZNMMRMap.put(0x8c, EntryLo1);
        MZNMMRMap.put(0x90, Context);
        MZNMMRMap.put(0x190, UserLocal);
        MZNMMRMap.put(0x94, PageMask);
        MZNMMRMap.put(0x114, PageGrain);
        MZNMMRMap.put(0x98, Wired);
        MZNMMRMap.put(0xa8, EntryHi);
        MZNMMRMap.put(0x2b0, View_IPL);
        MZNMMRMap.put(0x330, SRSMAP2);
        MZNMMRMap.put(0x2b4, View_RIPL);
        MZNMMRMap.put(0x334, NestedExc);
        MZNMMRMap.put(0x1b8, NestedEPc);
        MZNMMRMap.put(0x1bc, CDMMBase);
        MZNMMRMap.put(0x2c0, Config4);
        MZNMMRMap.put(0x340, Config5);
        MZNMMRMap.put(0x440, Config7);
        MZNMMRMap.put(0xc4, LLAddr);
        MZNMMRMap.put(0xc8, WatchLo);
        MZNMMRMap.put(0xcc, WatchHi);
        MZNMMRMap.put(0x160, UserTraceData2);
        MZNMMRMap.put(0xe4, PerfCtl0);
        MZNMMRMap.put(0x164, PerfCnt0);
        MZNMMRMap.put(0x1e4, PerfCtl1);
        MZNMMRMap.put(0x264, PerfCnt1);
        MZNMMRMap.put(0xe8, ErrCtl);
        MZNMMRMap.put(0xec, CacheErr);
        MZNMMRMap.put(0xf0, TagLo);
        MZNMMRMap.put(0x170, DataLo);
        //mz dsp
        MZNMMRMap.put(0x49d, DSPControl);
        MZNMMRMap.put(0x488, Lo1);
        MZNMMRMap.put(0x48c, Hi1);
        MZNMMRMap.put(0x490, Lo2);
        MZNMMRMap.put(0x494, Hi2);
        MZNMMRMap.put(0x498, Lo3);
        MZNMMRMap.put(0x49c, Hi3);
    }

    @Override
    public byte[] GetMemberByteData()
    {
        // The size comes from the map count, not from the writes below, so a register written here
        // must also be entered in MZNMMRMap or the buffer is too short.
        int BufLen = ByteSize();
        byte[] Buf = new byte[BufLen];
        // i is the running write offset; each call's returned offset feeds the next call.
        int i = 0;
        // MX registers come first, followed by the MZ-specific ones
        i = AddToByteBuf(Buf, MXNMMRs, i);
        // This order sets the byte layout and must match SetMemberByteData. If the wrapped block
        // takes N bytes, Index lands at N, Random at N+4 and Hi3 at N+148.
        i = AddToByteBuf(Buf, Index.GetValue(), i);
        i = AddToByteBuf(Buf, Random.GetValue(), i);
        i = AddToByteBuf(Buf, EntryLo0.GetValue(), i);
        i = AddToByteBuf(Buf, EntryLo1.GetValue(), i);
        i = AddToByteBuf(Buf, Context.GetValue(), i);
        i = AddToByteBuf(Buf, UserLocal.GetValue(), i);
        i = AddToByteBuf(Buf, PageMask.GetValue(), i);
        i = AddToByteBuf(Buf, PageGrain.GetValue(), i);
        i = AddToByteBuf(Buf, Wired.GetValue(), i);
        i = AddToByteBuf(Buf, EntryHi.GetValue(), i);
        i = AddToByteBuf(Buf, View_IPL.GetValue(), i);
        i = AddToByteBuf(Buf, SRSMAP2.GetValue(), i);
        i = AddToByteBuf(Buf, View_RIPL.GetValue(), i);
        i = AddToByteBuf(Buf, NestedExc.GetValue(), i);
        i = AddToByteBuf(Buf, NestedEPc.GetValue(), i);
        i = AddToByteBuf(Buf, CDMMBase.GetValue(), i);
        i = AddToByteBuf(Buf, Config4.GetValue(), i);
        i = AddToByteBuf(Buf, Config5.GetValue(), i);
        i = AddToByteBuf(Buf, Config7.GetValue(), i);
        i = AddToByteBuf(Buf, LLAddr.GetValue(), i);
        i = AddToByteBuf(Buf, WatchLo.GetValue(), i);
        i = AddToByteBuf(Buf, WatchHi.GetValue(), i);
        i = AddToByteBuf(Buf, UserTraceData2.GetValue(), i);
        i = AddToByteBuf(Buf, PerfCtl0.GetValue(), i);
        i = AddToByteBuf(Buf, PerfCnt0.GetValue(), i);
        i = AddToByteBuf(Buf, PerfCtl1.GetValue(), i);
        i = AddToByteBuf(Buf, PerfCnt1.GetValue(), i);
        i = AddToByteBuf(Buf, ErrCtl.GetValue(), i);
        i = AddToByteBuf(Buf, CacheErr.GetValue(), i);
        i = AddToByteBuf(Buf, TagLo.GetValue(), i);
        i = AddToByteBuf(Buf, DataLo.GetValue(), i);
        //mz dsp
        i = AddToByteBuf(Buf, DSPControl.GetValue(), i);
        i = AddToByteBuf(Buf, Lo1.GetValue(), i);
        i = AddToByteBuf(Buf, Hi1.GetValue(), i);
        i = AddToByteBuf(Buf, Lo2.GetValue(), i);
        i = AddToByteBuf(Buf, Hi2.GetValue(), i);
        i = AddToByteBuf(Buf, Lo3.GetValue(), i);
        i = AddToByteBuf(Buf, Hi3.GetValue(), i);
        return Buf;
    }

    public void SetMemberByteData(byte[] Data)
    {
        // The wrapped block parses Data from offset 0 itself, so Data must hold the whole image
        // GetMemberByteData produces, not just the local part.
        MXNMMRs.SetMemberByteData(Data);
        // The local registers start right after the wrapped block, so any change in that block's
        // ByteSize shifts every read below.
        int i = MXNMMRs.ByteSize();
        // Registers are set one at a time, 4 bytes each. If a read fails on a short Data array,
        // the registers before it keep their new values.
        Index.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        Random.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        EntryLo0.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        EntryLo1.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        Context.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        UserLocal.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        PageMask.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        PageGrain.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        Wired.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        EntryHi.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        View_IPL.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        SRSMAP2.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        View_RIPL.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        NestedExc.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        NestedEPc.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        CDMMBase.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        Config4.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        Config5.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        Config7.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        LLAddr.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        WatchLo.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        WatchHi.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        UserTraceData2.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        PerfCtl0.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        PerfCnt0.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        PerfCtl1.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        PerfCnt1.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        ErrCtl.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        CacheErr.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        TagLo.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        DataLo.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        //mz dsp
        DSPControl.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        Lo1.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        Hi1.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        Lo2.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        Hi2.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        Lo3.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
        Hi3.SetValue(ExtractIntFromBuffer(Data, i, true)); i += 4;
    }

    @Override
    public String GetContentsString() {
        String ContentStr = "";
        // The wrapped block's lines come first, then one line per local register in byte-image
        // order. For example, a value of 255 prints as "Index = 0x000000ff".
        ContentStr += MXNMMRs.GetContentsString();

        ContentStr += "Index = " + String.format("0x%08x", Index.GetValue()) + "\n";
        ContentStr += "Random = " + String.format("0x%08x", Random.GetValue()) + "\n";
        ContentStr += "EntryLo0 = " + String.format("0x%08x", EntryLo0.GetValue()) + "\n";
        ContentStr += "EntryLo1 = " + String.format("0x%08x", EntryLo1.GetValue()) + "\n";
        ContentStr += "Context = " + String.format("0x%08x", Context.GetValue()) + "\n";
        ContentStr += "UserLocal = " + String.format("0x%08x", UserLocal.GetValue()) + "\n";
        ContentStr += "PageMask = " + String.format("0x%08x", PageMask.GetValue()) + "\n";
        ContentStr += "PageGrain = " + String.format("0x%08x", PageGrain.GetValue()) + "\n";
        ContentStr += "Wired = " + String.format("0x%08x", Wired.GetValue()) + "\n";
        ContentStr += "EntryHi = " + String.format("0x%08x", EntryHi.GetValue()) + "\n";
        ContentStr += "View_IPL = " + String.format("0x%08x", View_IPL.GetValue()) + "\n";
        ContentStr += "SRSMAP2 = " + String.format("0x%08x", SRSMAP2.GetValue()) + "\n";
        ContentStr += "View_RIPL = " + String.format("0x%08x", View_RIPL.GetValue()) + "\n";
        ContentStr += "NestedExc = " + String.format("0x%08x", NestedExc.GetValue()) + "\n";
        ContentStr += "NestedEPc = " + String.format("0x%08x", NestedEPc.GetValue()) + "\n";
        ContentStr += "CDMMBase = " + String.format("0x%08x", CDMMBase.GetValue()) + "\n";
        ContentStr += "Config4 = " + String.format("0x%08x", Config4.GetValue()) + "\n";
        ContentStr += "Config5 = " + String.format("0x%08x", Config5.GetValue()) + "\n";
        ContentStr += "Config7 = " + String.format("0x%08x", Config7.GetValue()) + "\n";
        ContentStr += "LLAddr = " + String.format("0x%08x", LLAddr.GetValue()) + "\n";
        ContentStr += "WatchLo = " + String.format("0x%08x", WatchLo.GetValue()) + "\n";
        ContentStr += "WatchHi = " + String.format("0x%08x", WatchHi.GetValue()) + "\n";
        ContentStr += "UserTraceData2 = " + String.format("0x%08x", UserTraceData2.GetValue()) + "\n";
        ContentStr += "PerfCtl0 = " + String.format("0x%08x", PerfCtl0.GetValue()) + "\n";
        ContentStr += "PerfCnt0 = " + String.format("0x%08x", PerfCnt0.GetValue()) + "\n";
        ContentStr += "PerfCtl1 = " + String.format("0x%08x", PerfCtl1.GetValue()) + "\n";
        ContentStr += "PerfCnt1 = " + String.format("0x%08x", PerfCnt1.GetValue()) + "\n";
        ContentStr += "ErrCtl = " + String.format("0x%08x", ErrCtl.GetValue()) + "\n";
        ContentStr += "CacheErr = " + String.format("0x%08x", CacheErr.GetValue()) + "\n";
        ContentStr += "TagLo = " + String.format("0x%08x", TagLo.GetValue()) + "\n";
        ContentStr += "DataLo = " + String.format("0x%08x", DataLo.GetValue()) + "\n";
        ContentStr += "DSPControl = " + String.format("0x%08x", DSPControl.GetValue()) + "\n";
        ContentStr += "Lo1 = " + String.format("0x%08x", Lo1.GetValue()) + "\n";
        ContentStr += "Hi1 = " + String.format("0x%08x", Hi1.GetValue()) + "\n";
        ContentStr += "Lo2 = " + String.format("0x%08x", Lo2.GetValue()) + "\n";
        ContentStr += "Hi2 = " + String.format("0x%08x", Hi2.GetValue()) + "\n";
        ContentStr += "Lo3 = " + String.format("0x%08x", Lo3.GetValue()) + "\n";
        ContentStr += "Hi3 = " + String.format("0x%08x", Hi3.GetValue()) + "\n";
        return ContentStr;
    }

    public int ByteSize()
    {
        // Example: if the wrapped block reports N bytes, this returns 38 * 4 + N = N + 152.
        return (MZNMMRMap.size() * 4) + MXNMMRs.ByteSize();
    }

    public IntVal GetValueAtAddr(int Address)
    {
        IntVal RetVal;
        // The wrapped block is asked first, so if both sides used one address, its register would
        // win and the local one could not be reached by address.
        RetVal = MXNMMRs.GetValueAtAddr(Address);
        if (RetVal == null)
            RetVal = MZNMMRMap.get(Address);
        return RetVal;
    }
    
    public void SetValueAtAddr(int Address, int Val) {
        // Same lookup order as GetValueAtAddr, so a write reaches the register a read would.
        IntVal Addr = MXNMMRs.GetValueAtAddr(Address);
        if (Addr == null)
            Addr = MZNMMRMap.get(Address);
        // An unknown address is dropped with no error or return value, so callers cannot tell it
        // from a stored write.
        if (Addr != null)
            Addr.Value = Val;
    }
    
    public int GetMapSize()
    {
        // A plain sum of both counts.
        return (MXNMMRs.GetMapSize() + MZNMMRMap.size());
    }

    public Set GetMapSet()
    {
        // A raw HashSet: elements have no fixed order, and equal elements from the two sources
        // collapse into one.
        Set s = new HashSet();
        s.addAll(MXNMMRs.GetMapSet());
        // Adds Map.Entry objects, so each local register appears as its address paired with its
        // IntVal.
        s.addAll(MZNMMRMap.entrySet());
        return s;
    }

    /**
     * The values are the same IntVal objects as the named fields, so a change through the address
     * or through the field is seen by both.
     */
    protected Map<Integer, IntVal> MZNMMRMap = new HashMap<Integer, IntVal>();
    IntVal Index = new IntVal(), Random = new IntVal(), EntryLo0 = new IntVal(), EntryLo1 = new IntVal(), Context = new IntVal(), UserLocal = new IntVal(), PageMask = new IntVal(), PageGrain = new IntVal(), Wired = new IntVal()
        , EntryHi = new IntVal(),View_IPL = new IntVal(),SRSMAP2 = new IntVal(),View_RIPL = new IntVal(),NestedExc = new IntVal(), NestedEPc = new IntVal()
        ,CDMMBase = new IntVal(),Config4 = new IntVal(),Config5 = new IntVal(),Config7 = new IntVal(),LLAddr = new IntVal()
        , WatchLo = new IntVal(), WatchHi = new IntVal(), UserTraceData2 = new IntVal(), PerfCtl0 = new IntVal(), PerfCnt0 = new IntVal(), PerfCtl1 = new IntVal()
        , PerfCnt1 = new IntVal(), ErrCtl = new IntVal(), CacheErr = new IntVal(), TagLo = new IntVal(), DataLo = new IntVal(), DSPControl = new IntVal(), Lo1 = new IntVal(), Hi1 = new IntVal(), Lo2 = new IntVal(), Hi2 = new IntVal(), Lo3 = new IntVal(), Hi3 = new IntVal();
}
