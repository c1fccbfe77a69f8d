/*
 * Reads and writes single words of a device's memory regions, packing little-endian bytes into an
 * int whose width depends on the family in the record passed in. The constructor looks up program,
 * user ID, configuration, boot, EEPROM and flash memory from the assembly data once. Program
 * memory is fetched again on each program read, and configuration memory on each fuse read; the
 * other calls use the fields as they stand. Boot, EEPROM and flash reads return 0 when their
 * region field is null. The write methods pack the low bytes of a result into a buffer and store
 * them in configuration or user ID memory.
 */
package com.microchip.mplab.mdbcore.checksum.memory;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.checksum.common.ChecksumData;
import com.microchip.mplab.mdbcore.checksum.common.CommonAssemblyData;
import com.microchip.mplab.mdbcore.checksum.common.HwenvWrite;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FlashData;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;

import java.util.logging.Level;

public class ChecksumMemoryImpl implements ChecksumMemory {
    private CommonAssemblyData assemblyData;
    /**
     * Memory regions looked up by class from the assembly; all stay null when the constructor
     * receives a null assembly.
     */
    private PhysicalMemory programmemory;
    private PhysicalMemory configurationbits;
    private PhysicalMemory userid;
    private ComponentMemory compmemory;
    private PhysicalMemory bootmemory;
    private ChecksumData checksumdata;
    private HwenvWrite part;
    private ChecksumData.InfoRec prgrec;
    private PhysicalMemory eMemory;
    private PhysicalMemory flashMemory;
    private MPLABLogger logger;


    /**
     * With a null assembly only an info message is logged and every region field stays null.
     */
    public ChecksumMemoryImpl(CommonAssemblyData assemblyData){
        logger = MPLABLogger.getLogger("com.microchip.mplab.mdbcore.checksum");

        this.assemblyData = assemblyData;
        if(assemblyData != null){
            programmemory = assemblyData.getMemory(ProgramMemory.class);
            userid =  assemblyData.getMemory(UserID.class);
            configurationbits = assemblyData.getMemory(ConfigurationBits.class);
            bootmemory = assemblyData.getMemory(BootMemory.class);
            eMemory = assemblyData.getMemory(EEData.class);
            flashMemory = assemblyData.getMemory(FlashData.class);
        }else {
            if(logger != null)
                logger.logp(Level.INFO, this.getClass().getName(), "ChecksumMemoryImpl()", "*** Failed Constructor - Assembly object is null! ");
        }
    }

    /**
     * Bytes are assembled little-endian: dsPIC30, PIC24 and dsPIC33 take three bytes, so
     * 0x56,0x34,0x12 at Index give 0x123456. PIC32 takes four bytes and PIC18 two, and NumWords
     * sets the read length only in the last two branches.
     */
    @Override
    public int memfuncs_ReadProgramMemory(int Index, int NumWords, ChecksumData.InfoRec prgrec) {

        byte[] buf = new byte[4];
        int MemoryWord = 0;
        // Re-fetched on every call, so the region currently held by the assembly is read rather
        // than the one stored by the constructor.
        programmemory = assemblyData.getMemory(ProgramMemory.class);
        if (prgrec.family == FamilyDefinitions.Family.DSPIC30 || prgrec.family == FamilyDefinitions.Family.PIC24 || prgrec.family == FamilyDefinitions.Family.DSPIC33) {
            programmemory.Read(Index, 3, buf);
            MemoryWord = (buf[2] & 0xFF);
            MemoryWord = (MemoryWord << 8) + (buf[1] & 0xFF);
            MemoryWord = (MemoryWord << 8) + (buf[0] & 0xFF);
        } else if (prgrec.family == FamilyDefinitions.Family.PIC32) {
            programmemory.Read(Index, 4, buf);
            // With four bytes, a top byte of 0x80 or more makes the returned int negative.
            MemoryWord = (buf[3] & 0xFF);
            MemoryWord = (MemoryWord << 8) + (buf[2] & 0xFF);
            MemoryWord = (MemoryWord << 8) + (buf[1] & 0xFF);
            MemoryWord = (MemoryWord << 8) + (buf[0] & 0xFF);
        } else if (prgrec.family == FamilyDefinitions.Family.PIC18) {
            programmemory.Read(Index, 2, buf);
            MemoryWord = (buf[1] & 0xFF);
            MemoryWord = (MemoryWord << 8) + (buf[0] & 0xFF);
        } else if (prgrec.family == FamilyDefinitions.Family.Baseline || prgrec.family == FamilyDefinitions.Family.Midrange) {
            // The loop assigns buf[1] on each pass, so the word is buf[1]*256 plus buf[0]; bytes
            // 0x3F,0x2A give 0x2A3F. With a word size of 0 the loop never runs and only buf[0]
            // remains.
            programmemory.Read(Index, NumWords * prgrec.ProgramMemWordSize, buf);
            for (int i = 0; i < prgrec.ProgramMemWordSize; i++) {
                MemoryWord = (buf[1] & 0xFF);
            }
            MemoryWord = (MemoryWord << 8) + (buf[0] & 0xFF);
        } else {
            // Other families add the unsigned bytes without shifting them, so bytes 0x01,0x02 give
            // 3.
            programmemory.Read(Index, NumWords * prgrec.ProgramMemWordSize, buf);
            for (int i = 0; i < prgrec.ProgramMemWordSize; i++) {
                MemoryWord += (buf[i] & 0xFF);
            }
        }
        return MemoryWord;
    }

    @Override
    public int memfuncs_ReadBootMemory(int Index, int NumWords, ChecksumData.InfoRec prgrec) {
        byte[] buf = new byte[4];
        int MemoryWord = 0;
        // Only a PIC32 part with a boot region reads anything; every other case returns 0. Bytes
        // 0x78,0x56,0x34,0x12 give 0x12345678.
        if (prgrec.family == FamilyDefinitions.Family.PIC32 && bootmemory != null) {
            bootmemory.Read(Index, 4, buf);
            MemoryWord = (buf[3] & 0xFF);
            MemoryWord = (MemoryWord << 8) + (buf[2] & 0xFF);
            MemoryWord = (MemoryWord << 8) + (buf[1] & 0xFF);
            MemoryWord = (MemoryWord << 8) + (buf[0] & 0xFF);
        }
        return MemoryWord;
    }

    @Override
    public int memfuncs_ReadEEMemory(int Index, int NumWords, ChecksumData.InfoRec prgrec){
        // The result is the one unsigned byte at Index, in the range 0 to 255, or 0 when the
        // device has no EEPROM data region.
        byte[] buf = new byte[1];
        int MemoryWord = 0;
        if(eMemory != null){
            eMemory.Read(Index,1,buf);
            MemoryWord = (buf[0] & 0xFF);
        }
        return MemoryWord;
    }

    @Override
    public int memfuncs_ReadFlashMemory(int Index, int NumWords, ChecksumData.InfoRec prgrec){
        // Same as the EEPROM read but over the flash data region: one unsigned byte at Index, or 0
        // when that region is absent.
        byte[] buf = new byte[1];
        int MemoryWord = 0;
        if(flashMemory != null){
            flashMemory.Read(Index,1,buf);
            MemoryWord = (buf[0] & 0xFF);
        }
        return MemoryWord;
    }

    /**
     * Branch order decides the read: PIC32 is tested before the dual-partition and SABC checks, so
     * a PIC32 part always reads four bytes. The dual-partition and SABC branches therefore receive
     * only the other families.
     */
    @Override
    public int memfuncs_ReadFuses(int Index, int NumWords, ChecksumData.InfoRec prgrec) {
        int MemoryWord = 0;
        byte[] buf = new byte[20];
        // in some cases configuration memory is different from ProgramMemory,
        // so we use the Configuration memory object here.
        configurationbits = assemblyData.getMemory(ConfigurationBits.class);
        // A device without a masksetid entry compares as an empty maskset, so it takes none of the
        // value returned by get.
        if ((prgrec.family == FamilyDefinitions.Family.PIC18 || prgrec.family == FamilyDefinitions.Family.DSPIC30 || prgrec.family == FamilyDefinitions.Family.DSPIC33 ||
                prgrec.family == FamilyDefinitions.Family.PIC24) && (prgrec.Part.dual_partition_device == false) && (assemblyData.getDevice().getElse("masksetid", "").equals("SABC") == false)) {
            // Two bytes at ConfigBaseAddress plus Index, little-endian; bytes 0xFF,0xF8 give
            // 0xF8FF.
            configurationbits.Read(prgrec.ConfigBaseAddress + Index, 2, buf);
            MemoryWord = (buf[1] & 0xFF);
            MemoryWord = (MemoryWord << 8) + (buf[0] & 0xFF);
        } else if (prgrec.family == FamilyDefinitions.Family.PIC32) {
            configurationbits.Read(prgrec.ConfigBaseAddress + Index, 4, buf);
            MemoryWord = (buf[3] & 0xFF);
            MemoryWord = (MemoryWord << 8) + (buf[2] & 0xFF);
            MemoryWord = (MemoryWord << 8) + (buf[1] & 0xFF);
            MemoryWord = (MemoryWord << 8) + (buf[0] & 0xFF);
        } else if (prgrec.Part.dual_partition_device == true) {
            // Dual-partition parts read one word at Index straight from the physical memory behind
            // the model, without ConfigBaseAddress, and set bits 16 to 23. A word 0x12CF becomes
            // 0xFF12CF.
            MemoryWord =  0xFF0000 | (int) configurationbits.GetMemoryModel().GetPhysicalMemory().ReadWord(Index);
        } else if (assemblyData.getDevice().getElse("masksetid", "").equals("SABC")) {
            // Parts with maskset SABC that are neither PIC32 nor dual-partition read four bytes,
            // like PIC32.
            configurationbits.Read(prgrec.ConfigBaseAddress + Index, 4, buf);
            MemoryWord = (buf[3] & 0xFF);
            MemoryWord = (MemoryWord << 8) + (buf[2] & 0xFF);
            MemoryWord = (MemoryWord << 8) + (buf[1] & 0xFF);
            MemoryWord = (MemoryWord << 8) + (buf[0] & 0xFF);
        } else {
            // Each byte is shifted into place little-endian over ProgramMemWordSize bytes; a word
            // size of 2 with bytes 0xFF,0x3F gives 0x3FFF.
            configurationbits.Read(prgrec.ConfigBaseAddress + Index, (NumWords * prgrec.ProgramMemWordSize), buf);
            MemoryWord = 0;
            for (int i = 0; i < prgrec.ProgramMemWordSize; i++)
                MemoryWord += (buf[i] & 0xFF) << (8 * i);
        }
        return MemoryWord;
    }

    /**
     * The configurationbits field used by the PIC32 branch holds the constructor's lookup, or the
     * one refreshed by the most recent fuse read.
     */
    @Override
    public int memfuncs_ReadID(int Index, int NumWords, ChecksumData.InfoRec prgrec) {
        int MemoryWord = 0;


        byte[] buf = new byte[2];
        if (prgrec.family == FamilyDefinitions.Family.PIC32) {
            // PIC32 reads at ConfigBaseAddress alone, so every Index returns the same two-byte
            // value.
            configurationbits.Read(prgrec.ConfigBaseAddress, 2, buf);
            MemoryWord = (buf[1] & 0xFF);
            MemoryWord = (MemoryWord << 8) + (buf[0] & 0xFF);
        } else if (prgrec.family == FamilyDefinitions.Family.PIC18) {
            userid.Read(prgrec.UserIDBaseAddress + Index, 2, buf);
            MemoryWord = (buf[1] & 0xFF);
            MemoryWord = (MemoryWord << 8) + (buf[0] & 0xFF);
        } else {
            userid.Read(prgrec.UserIDBaseAddress + Index, (NumWords * prgrec.ProgramMemWordSize), buf);


            // The loop starts from the highest byte of the word; with word size 2, bytes 0x34,0x12
            // give 0x1234.
            for (int i = 0; i < prgrec.ProgramMemWordSize; i++)
                MemoryWord = (MemoryWord << (8 * i)) + (buf[ (int) (prgrec.ProgramMemWordSize - 1 - i) ] & 0xFF);

        }
        return MemoryWord;
    }

    @Override
    public void memfuncs_WriteFuses(int Index, int NumWords, int Result, ChecksumData.InfoRec prgrec) {
        // i stays 0 throughout this method, so every branch writes at ConfigBaseAddress plus
        // Index.
        int i = 0;
        byte[] buf = new byte[4];
        // dsPIC30, PIC32 and PIC18 each write two bytes little-endian; Result 0x1F3A stores 0x3A
        // then 0x1F.
        if (prgrec.family == FamilyDefinitions.Family.DSPIC30) {
            buf[1] = (byte) ((Result >> 8) & 0xff);
            buf[0] = (byte) (Result & 0xff);
            configurationbits.Write(prgrec.ConfigBaseAddress + Index + i, 2, buf);
        } else if (prgrec.family == FamilyDefinitions.Family.PIC32) {
            buf[1] = (byte) ((Result >> 8) & 0xff);
            buf[0] = (byte) (Result & 0xff);
            configurationbits.Write(prgrec.ConfigBaseAddress + Index + i, 2, buf);
        } else if (prgrec.family == FamilyDefinitions.Family.PIC18) {
            buf[1] = (byte) ((Result >> 8) & 0xff);
            buf[0] = (byte) (Result & 0xff);
            configurationbits.Write(prgrec.ConfigBaseAddress + Index + i * 2, 2, buf);
        } else {
            // Only the low 16 bits of Result are stored, and the write goes to the config base
            // plus Index.
            buf[1] = (byte) ((Result >> 8) & 0xff);
            buf[0] = (byte) (Result & 0xff);
            // The length NumWords times ProgramMemWordSize decides how many of the four buffer
            // bytes are written; bytes 2 and 3 are always 0.
            configurationbits.Write(prgrec.ConfigBaseAddress + Index + i, (NumWords * prgrec.ProgramMemWordSize), buf);
        }
    }

    @Override
    public void memfuncs_WriteID(int Index, int NumWords, int Result, ChecksumData.InfoRec prgrec) {
        byte[] buf = new byte[4];
        int i = 0;
        if (prgrec.family == FamilyDefinitions.Family.PIC18) {
            i = 0;
            buf[1] = (byte) ((Result >> 8) & 0xff);
            buf[0] = (byte) (Result & 0xff);
            // PIC18 and the default branch skip the write when no user ID region exists.
            if (userid != null){
                userid.Write(prgrec.UserIDBaseAddress + Index + i * 2, 2, buf);
            }
        } else if (prgrec.family == FamilyDefinitions.Family.DSPIC30) {
            // dsPIC30 writes three bytes with the low byte at offset 1 and the high byte at offset
            // 2; Result 0xAB12 stores 0x00,0x12,0xAB.
            buf[2] = (byte) ((Result >> 8) & 0xff);
            buf[1] = (byte) (Result & 0xff);
            buf[3] = (byte) 0;
            buf[0] = (byte) 0;
            userid.Write(prgrec.UserIDBaseAddress + Index + i * 4, 3, buf);
        } else if (prgrec.family == FamilyDefinitions.Family.DSPIC33 || prgrec.family == FamilyDefinitions.Family.PIC24) {
            // dsPIC33 and PIC24 put the high byte first and the low byte at offset 2; Result
            // 0xAB12 stores 0xAB,0x00,0x12.
            buf[0] = (byte) ((Result >> 8) & 0xff);
            buf[1] = (byte) 0;
            buf[2] = (byte) (Result & 0xff);
            buf[3] = (byte) 0;
            userid.Write(prgrec.UserIDBaseAddress + Index + i * 4, 3, buf);
        } else {
            // Result is spread little-endian over ProgramMemWordSize bytes; a word size of 2 and
            // Result 0x0ABC gives 0xBC,0x0A.
            for (i = 0; i < prgrec.ProgramMemWordSize; i++)
                buf[i] = (byte) ((Result >> (8 * i)) & 0xff);

            if (userid != null){
                // The write length is NumWords times ProgramMemWordSize bytes, taken from the
                // start of the four-byte buffer.
                userid.Write(prgrec.UserIDBaseAddress + Index, NumWords * prgrec.ProgramMemWordSize, buf);
            }
        }
    }
}
