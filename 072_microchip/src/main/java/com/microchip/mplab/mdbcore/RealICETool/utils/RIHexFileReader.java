package com.microchip.mplab.mdbcore.RealICETool.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;
import java.util.zip.DataFormatException;

/**
 * <b> NOTE: Only supports Intel Hex files</b>
 * This class will handle reading of the hex files
 */
public class RIHexFileReader
{
    /**
     * This constructor takes a String specifying path of a file
     * @param FileName The path of hex file
     * @throws FileNotFoundException
     */
    public RIHexFileReader(String FileName) throws FileNotFoundException
    {
        // When the file cannot be opened, the scanner is cleared and the exception is rethrown, so
        // no usable reader exists.
        try
        {
            HexScanner = new Scanner(new File(FileName)); // Initiating scanner for reading the file
            HexFileName = FileName;
        } catch (FileNotFoundException ex)
        {
            HexScanner = null;
            throw ex;
        }
    } //----------RIHexFileReader---------------------------------------------------

    /**
     * This constructor reads the hex data from a stream
     * @param Stream The stream to read from
     */
    public RIHexFileReader(InputStream Stream) throws FileNotFoundException
    {
        // A null stream is reported as FileNotFoundException so that both constructors fail the
        // same way.
        if(Stream == null)
            throw new FileNotFoundException();
        InStream = Stream;
        HexScanner = new Scanner(Stream);
    } // ---------RIHexFileReader-----------------------------------------------------

    /**
     * Close the stream or the file
     */
    public void Close()
    {
        if(HexScanner != null)
            HexScanner.close();
    } //----------Close------------------------------------------------------------------

    /**
     * The function will make the effort to reset the reader and make it available for
     * processing without requiring new instance of it.
     * @return true on success else false
     */
    public boolean Reset()
    {
        boolean RetVal = false;
        Close();
        try
        {
            // Only readers built from a file name can be rewound; a stream-based reader returns
            // false here.
            if(HexScanner != null && HexFileName != null)
            {
                // Close has already closed the old scanner, so it is replaced by a new one reading
                // from the start of the file.
                HexScanner = new Scanner(new File(HexFileName));
                RetVal = true;
            }
        } catch (FileNotFoundException ex)
        {
            RetVal = false;
            HexScanner = null;
        }
        catch (IOException ex)
        {
            RetVal = false;
            HexScanner = null;
        }
        return RetVal;
    } //-------Reset---------------------------------------------------------------------

    /**
     *
     * The function reads hex file and generates buffer from it.
     * If a valid Start and End are passed, the buffer covers Start to End and only
     * data in that range is read. Otherwise the whole file is read and StartAddr[0]
     * receives the start address of the file. Regions not covered by the file are
     * filled with 0xFF.
     *
     * @param StartAddr  Receives the start address of the file when no range is given
     * @param Start The user start address (in case of partial flash data required)
     * @param End   The user end address
     * @return non Null on success else null on failure
     * @throws java.util.zip.DataFormatException
     */
    public byte[] ReadHexFile(int StartAddr[], int Start, int End) throws DataFormatException
    {
        int NumBytes = 0;
        int HiAddr = 0;
        byte RetBuf[] = null;
        boolean ReadRange = false;
        int BufSize;

        // A range is used only when both bounds are set, neither is -1, and End is greater than
        // Start; for example 0x100 to 0x1FF gives a 256-byte buffer.
        if(Start != -1 && End != -1 && End > Start)
        {
            ReadRange = true;
            BufSize = (End - Start +1);
        }
        else
        {
            // GetByteSize reads the whole file and then calls Reset, so the loop below scans the
            // file again from the first line.
            BufSize = GetByteSize(StartAddr);
            // A reader that could not be rewound has no records left to read.
            if(HexFileName == null || HexScanner == null)
                BufSize = 0;
            // With no range, buffer index 0 is the lowest data address in the file.
            Start = StartAddr[0];
        }

        // If the file has no data, or Reset fails, the method returns null.
        if(BufSize > 0)
        {
            RetBuf = new byte[BufSize];
            // Bytes that no data record covers keep the value 0xFF.
            Arrays.fill(RetBuf, (byte)0xFF);

            while (HexScanner.hasNextLine()) // If there is atleast one line left in the file
            {
                String Line = HexScanner.nextLine(); // Capture its contents to String

                // Each line is read as fixed-position Intel Hex fields after the leading colon:
                // count, 16-bit offset, record type, then data.
                int ByteCount = Integer.parseInt(Line.substring(1, 3), 16); // The number of data to follow
                int Addr = Integer.parseInt(Line.substring(3, 7), 16);  // The offset address
                int RecType = Integer.parseInt(Line.substring(7, 9), 16);  // The type of record
                NumBytes++;

                // If the type is extended linear address
                if (RecType == 4) {
                    // A type 4 record sets the upper 16 bits for all following data records; for
                    // example 0x0001 plus offset 0x0010 gives 0x00010010.
                    HiAddr = Integer.parseInt(Line.substring(9, 13), 16);
                }
                else if (RecType == 0) // If the type is data(All ok till now)
                {
                    Addr = (HiAddr<<16) + Addr;

                    // Calulate the checksum on the fly
                    byte LineChecksum = 0;
                    LineChecksum += (byte)ByteCount;
                    // Only the low 16 bits of the combined address are summed, which equals the
                    // offset bytes in the record, since the upper part shifted out.
                    LineChecksum += (byte)(Addr >> 8);
                    LineChecksum += (byte)Addr;

                    byte NextDataByte;
                    int NextDataByteIndex = 9;
                    // Extract data
                    int i;
                    for (i = 0; i < ByteCount; i++) {
                        NextDataByteIndex = 9 + i * 2;// Offset for breaking data into integers
                        NextDataByte = (byte) Integer.parseInt(Line.substring(NextDataByteIndex, NextDataByteIndex + 2), 16);
                        if (!ReadRange || (ReadRange && ((Addr+i) >= Start && (Addr+i) <= End)))
                            RetBuf[Addr-Start+i] = NextDataByte;
                        LineChecksum += NextDataByte;
                    }

                    // If there is roll-over
                    if ((Addr+i)%256 == 0) {
                        LineChecksum++;
                        LineChecksum--;
                    }

                    // Get 2's complement for the record
                    LineChecksum = (byte) (~LineChecksum + 1);

                    // Now get the checksum of the flie
                    byte FileChecksum = (byte) Integer.parseInt(Line.substring(NextDataByteIndex + 2, NextDataByteIndex + 4), 16);

                    // If calculated checkum and file checksum does not match
                    if (LineChecksum != FileChecksum) {
                        // Any checksum mismatch stops the whole read, and data already copied into
                        // the buffer is discarded.
                        throw new DataFormatException();
                    }
                }
            }
        }
        return RetBuf;
    } // ---------ReadHexFile----------------------------------------------------------

    /**
     * The function gets the size of the program data from the file and sets the start address of the
     * file in the address passed as reference.
     * @param StartAddress Receives the start address of the file
     * @return the size in bytes, 0 if the file holds no data
     */
    public int GetByteSize(int[] StartAddress)
    {
        int Size = 0;
        int HiAddr = 0;
        // MAX_VALUE is a marker meaning no data record has been seen yet.
        int startAddr = Integer.MAX_VALUE;
        int EndAddr = 0;

        while (HexScanner.hasNextLine()) // If there is atleast one line left in the file
        {
            String Line = HexScanner.nextLine(); // Capture its contents to String

            int ByteCount = Integer.parseInt(Line.substring(1, 3), 16); // The number of data to follow
            int Addr = Integer.parseInt(Line.substring(3, 7), 16); // The offset address
            int RecType = Integer.parseInt(Line.substring(7, 9), 16); // The type of record

            // If the type is extended linear address
            if (RecType == 4)
                HiAddr = Integer.parseInt(Line.substring(9, 13), 16);
            
            else if (RecType == 0) // If the type is data(All ok till now)
            {
                Addr = (HiAddr<<16) + Addr;

                if(Addr < startAddr)
                    startAddr = Addr;

                // For example, 16 bytes at 0x1000 end at 0x100F.
                int TempEndAddr = Addr + ByteCount - 1;
                if(TempEndAddr > EndAddr)
                    EndAddr = TempEndAddr;                
            }
        }
        // A file whose only data is a single byte at address 0 gives EndAddr 0, and is reported as
        // size 0.
        if(EndAddr != 0 && startAddr != Integer.MAX_VALUE)
        {
            Size = (EndAddr - startAddr + 1) ; // add 1 to include end addr
            StartAddress[0] = startAddr;
        }
        // The scanner has been consumed, so it must be rewound before ReadHexFile reads the
        // records again.
        Reset(); // Must do this
        return Size;
    } // -------------GetByteSize----------------------------------------------------

    String HexFileName = null;
    File HexFile; // The file to read from
    Scanner HexScanner; // Scanner for reading in the file
    InputStream InStream; // Stream to read from
    //************************************END**************************************//
}
