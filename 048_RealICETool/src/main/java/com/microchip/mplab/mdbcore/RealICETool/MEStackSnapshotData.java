/*
 * Holds a stack snapshot decoded from a fixed 134-byte buffer: 32 four-byte stack levels, a
 * four-byte program counter, then one byte each for the stack pointer and a snapshot counter.
 * SetMemberByteData fills the fields, GetStackLevels returns the first StackSize levels, and
 * GetContentsString prints all of them in hex.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.ObjectContents;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;
import com.microchip.mplab.open.util.binaryconversion.MemberByteData;

import java.util.ArrayList;
import java.util.Collection;

/**********************************************************************
 * Implements Stack Snapshot Data
 **********************************************************************/
public class MEStackSnapshotData extends RIByteDataClass implements MemberByteData,ObjectContents {
    /**
     * Levels sets how many entries GetStackLevels returns, so it can be at most 32.
     */
    public MEStackSnapshotData(int Levels) {
        StackSize=Levels;
    }
    public Collection<Integer> GetStackLevels() {
        ArrayList<Integer> Levels = new ArrayList<>(StackSize);
        for(int I=0;I<StackSize;I++) {Levels.add(StackLevels[I]);}
        return Levels;
    }
    public byte[] GetMemberByteData()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    /**
     * Reads offsets 0-127 as the levels, offset 128 as the program counter, and offsets 132 and
     * 133 as the two single bytes, so Buf must hold at least 134 bytes.
     */
    public void SetMemberByteData(byte[] Buf) {
        int Index=0;
        for(int I=0;I<32;I++) {
            StackLevels[I]=ExtractIntFromBuffer(Buf,Index,true); Index+=4;
        }
        ProgramCounter=ExtractIntFromBuffer(Buf,Index,true); Index+=4;
        StackPointer=Buf[Index++];
        StackSnapshotCounter=Buf[Index];
    }

    @Override
    public String GetContentsString() {
        String ContentStr="";
        for(int I=0;I<32;I++) {
            ContentStr += String.format("StackLevels%d = ",I)+String.format("0x%08x",StackLevels[I])+"\n";
        }
        ContentStr += "ProgramCounter = "+String.format("0x%08x",ProgramCounter)+"\n";
        ContentStr += "StackPointer = "+String.format("0x%02x",StackPointer)+"\n";
        ContentStr += "StackSnapshotCounter = "+String.format("0x%02x",StackSnapshotCounter);
        return ContentStr;
    }



    /**
     * 32*4 + 4 + 1 + 1 = 134, which matches the layout SetMemberByteData reads.
     */
    public int ByteSize() {
        return 32*4+4+1+1;
    }



    protected int StackSize;

    int[] StackLevels=new int[32];
    int  ProgramCounter;
    byte StackPointer;
    byte StackSnapshotCounter;
}
