package com.microchip.mplab.mdbcore.ToolExecMediator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Scanner;
import java.util.Vector;

/** Process hex file
 *
 */
public class HexLoader
    {
    protected static final String MEMORY_CLASS_QUALIFIED_NAME_OFFSET = "com.microchip.mplab.mdbcore.memory.memorytypes.";

    /**
     * Shared by all callers; it is set by Init and otherwise unused by the parsing below.
     */
    protected static DataStore dataStore = null;

    /**
     * Sets the data store used by the loader
     */
    public static void Init(DataStore store)
        {
        dataStore = store;
        }


    /**
     * Read a HEX stream and add its load records to loadedRecords.
     */
    public static void readHexFile(InputStream inStream, Vector<LoadRecord> loadedRecords)
        {
        readHexFile(new Scanner(inStream), loadedRecords);
        }

    // add the loaded records to loadedRecords vector
    public static void readHexFile(String filename, Vector<LoadRecord> loadedRecords)
        {
        try
            {
            readHexFile(new Scanner(new File(filename)), loadedRecords);
            }
        catch (FileNotFoundException e)
            {
            throw(new TEMException(TEMException.FailType.FAILED_TO_OPEN_FILE, filename, e));
            }
        }

    /** parse a hex scanner object into its constituent records, make sure they
     * are sorted and collapsed as much as possible then enter them in loadedRecords
     */
    public static void readHexFile(Scanner hexScanner, Vector<LoadRecord> loadedRecords)
        {
        long address = 0;
        int byteCount = 0;
        int calcChecksum = 0;
        int checksum = 0;
        String fileLine = null;
        long hiAddress = 0;
        int lineLen = 0;
        int lineNum = 0;
        int recordType = 0;
        
        try
            {
            // for each line in the file
            while(hexScanner.hasNextLine())
                {
                fileLine = hexScanner.nextLine();
		lineLen = fileLine.length();
                lineNum++;

                // validate the line, abort out of the load on error
                if ((lineLen < (1+2+4+2+2)) || (fileLine.charAt(0) != ':'))
                    throw(new TEMException(TEMException.FailType.INVALID_HEX_LINE, hexScanner.toString() + "." + lineNum + ":" + fileLine));

                byteCount = Integer.parseInt(fileLine.substring(1, 3), 16);
                recordType = Integer.parseInt(fileLine.substring(7, 9), 16);
                checksum = Integer.parseInt(fileLine.substring(lineLen-2, lineLen), 16);
                address = Long.parseLong(fileLine.substring(3, 7), 16);
                // The upper 16 bits come from the last type 4 record; for example upper 0x0001 and
                // 0x2000 give 0x12000.
                address = (hiAddress << 16) | address;

                // The length must equal the header plus two hex digits per data byte exactly, so
                // trailing whitespace fails the line.
                if (lineLen != (1+2+4+2+2+(2*byteCount)))
                    throw(new TEMException(TEMException.FailType.INVALID_HEX_LINE, hexScanner.toString() + "." + lineNum + ":" + fileLine));

                calcChecksum = 0;
                for (int i = 1; i < lineLen - 2; i += 2)
                    calcChecksum += Integer.parseInt(fileLine.substring(i, i+2), 16);

                // Two's complement of the byte sum: a sum of 0x1F4 gives 0x0C, which must equal
                // the final byte.
                calcChecksum = ((~calcChecksum + 1) & 0xFF);
                if (calcChecksum != checksum)
                    throw(new TEMException(TEMException.FailType.INVALID_HEX_LINE, hexScanner.toString() + "." + lineNum + ":" + fileLine));

                LoadRecord newLoadRecord = new LoadRecord(address, byteCount);
                // For different record types
                switch(recordType)
                    {
                    // data record
                    case 0:
                        {
                        for (int byteIndex = 0; byteIndex < byteCount; byteIndex++)
                            {
                            int offset = 1+2+4+2+(byteIndex*2);
                            byte b = (byte) Integer.parseInt(fileLine.substring(offset, offset+2), 16);
                            newLoadRecord.setByte(byteIndex, b);
                            }

                        loadedRecords.add(newLoadRecord);
                        break;
                        }

                    // EOF
                    case 1:
                        // Lines after an EOF record are still parsed, not ignored.
                        break;

                    // Hi Address
                    case 4:
                        // This reads the first two data bytes; the type 4 record carries the upper
                        // 16 address bits.
                        hiAddress = Long.parseLong(fileLine.substring(9, 13), 16);
                        break;

                    // Uknown record type
                    default:
                        throw(new TEMException(TEMException.FailType.INVALID_HEX_LINE, hexScanner.toString() + "." + lineNum + ":" + fileLine));
                    }
                }
            
            hexScanner.close();
            // Nulling the reference stops the finally block from closing the scanner a second
            // time.
            hexScanner = null;  // already closed, skip the close in finally
            
            // sort in address order, then combine adjacent records
            Collections.sort(loadedRecords);
            
            mergeAdjacentRecords(loadedRecords);
            }
        finally
            {
            if (hexScanner != null)
                hexScanner.close();
            }
        }
    
    /** combine adjacent records in the vector into the first one
     */
    protected static void mergeAdjacentRecords(Vector<LoadRecord> loadedRecords)
        {
        LoadRecord curRec;
        LoadRecord nextRec;
        
        // recNo advances only when no merge happens, so a chain of adjacent records keeps
        // collapsing into the same record.
        for (int recNo=0; recNo < loadedRecords.size()-1; )
            {
            curRec = loadedRecords.elementAt(recNo);
            nextRec = loadedRecords.elementAt(recNo+1);
            
            if (curRec.adjacent(nextRec))
                {
                curRec.append(nextRec);
                loadedRecords.remove(recNo+1);
                }
            else
                recNo++;
            }
        }
    }
