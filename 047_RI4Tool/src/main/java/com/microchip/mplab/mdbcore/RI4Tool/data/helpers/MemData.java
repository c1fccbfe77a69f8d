package com.microchip.mplab.mdbcore.RI4Tool.data.helpers;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Describes one memory area; addresses are inclusive and sizes scale by bytesPerAddr.
 */
public class MemData implements Cloneable {

    public long StartAddress; //start_address for this memory
    public long EndAddress; //end_address for this memory

    public long byteSize; //size of memory in bytes
    public byte bytesPerAddr = 1;//bytes per address
    public byte bytesPerWord;
    public int  AddrInc;
    public long originalEndAddress = Long.MAX_VALUE;

    public boolean MemSelected4Pgm; //this flag is true if we need to program memory.
    public boolean MemSelected4PgmSave; //copy
    public long SelectedPgmStartAddress; //start address of the programming range
    public long SelectedPgmEndAddress; //end address of programming range

    public boolean MemSelected4Read; //this flag is true if we need to read memory.
    public long SelectedReadStartAddress; //start address of the reading range
    public long SelectedReadEndAddress; //end address of reading range

    public long BlankValue; //value of erased memory

    public int PgmBoundary = 1;  //programming page size

    public RI4DataInterface.RI4MemTypes type = null; // enum RI4MemTypes
    public String FriendlyName = ""; // display name of this memory

    public long magicOffsetBeginAddr = Long.MAX_VALUE;

    public boolean isProgrammable = true;
    public boolean isBackup = false;
    public String regionId = "";

    /**
     * Copies every field into md except originalEndAddress.
     */
    public void copy(MemData md) {
        md.StartAddress = StartAddress;
        md.EndAddress = EndAddress;
        md.byteSize = byteSize;
        md.bytesPerAddr = bytesPerAddr;
        md.bytesPerWord = bytesPerWord;
        md.AddrInc = AddrInc;
        md.MemSelected4Pgm = MemSelected4Pgm;
        md.MemSelected4PgmSave = MemSelected4PgmSave;
        md.SelectedPgmStartAddress = SelectedPgmStartAddress;
        md.SelectedPgmEndAddress = SelectedPgmEndAddress;
        md.MemSelected4Read = MemSelected4Read;
        md.SelectedReadStartAddress = SelectedReadStartAddress;
        md.SelectedReadEndAddress = SelectedReadEndAddress;
        md.BlankValue = BlankValue;
        md.PgmBoundary = PgmBoundary;
        md.type = type;
        md.FriendlyName = FriendlyName;
        md.magicOffsetBeginAddr = magicOffsetBeginAddr;
        md.isProgrammable = isProgrammable;
        md.isBackup = isBackup;
        md.regionId = regionId;
    }

    public long TotalByteSize() {
        // Inclusive count times bytes per address, e.g. 0x0..0xFF with 2 bytes gives 512.
        return (this.EndAddress - this.StartAddress + 1) * this.bytesPerAddr;
    }

    public long PgmSelectedByteSize() {
        return (this.SelectedPgmEndAddress - this.SelectedPgmStartAddress + 1) * this.bytesPerAddr;
    }

    /**
     * Shallow copy; returns null only if cloning were unsupported.
     */
    public MemData Clone() {
        MemData ClonedData;

        try {
            ClonedData = (MemData) this.clone();
        } catch (CloneNotSupportedException ex) {
            ClonedData = null;
        }
        return ClonedData;
    }

    /**
     * An EndAddress of 0 means the memory is treated as absent.
     */
    public boolean Exists() {
        boolean RetVal = false;

        if (this.EndAddress != 0) {
            RetVal = true;
        }
        return RetVal;
    }

    public Collection<Pair<Long, Long>> getRanges() {
        return new ArrayList<Pair<Long, Long>>(Arrays.asList(new Pair<Long, Long>(this.StartAddress, this.EndAddress)));
    }
}
