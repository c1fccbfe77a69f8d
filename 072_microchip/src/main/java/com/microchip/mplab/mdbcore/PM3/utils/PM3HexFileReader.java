package com.microchip.mplab.mdbcore.PM3.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;
import java.util.zip.DataFormatException;

//------------------------------------

/**
 *
 *The PM3HexFileReader class is used to parse
 *and read Intel hex files.
 *It first reads the hex file and determines
 *start address and length.  It then
 *parses out the hex file data into a byte
 *array.
 *
 */
public class PM3HexFileReader  {
    //Private vars
    File HexFile;
    String HexFileName;
    Scanner HexScanner;
    InputStream InStream;


	/**
	 *
	 * PM3HexFileReader Class Constructor.
	 *  Constructs a PM3HexFileReader class by opening the specified hex file.
     *  No hex parsing is done at this time.
	 *
	 * @param FileName The path to the hex file to open and read.
	 *
	 * <br>Throws FileNotFoundException if unable to open the specified file. </br>
	 */
	public PM3HexFileReader(String FileName) throws FileNotFoundException {
        //   Init Private Vars

        try {
            HexScanner = new Scanner(new File(FileName));
            HexFileName = FileName;
            HexFile = new File(FileName);
         } catch (FileNotFoundException ex) {
			  HexScanner = null;
			  throw ex;
		 }


	}


    /**
     *
     * PM3HexFileReader Class Constructor.  Constructs a PM3HexFileReader
     * class from the InputStream class.
     *
     *
     * @param Stream The input stream from which to pull the HEX file.
     * @throws CloneNotSupportedException
     * @throws FileNotFoundException
     */
    public PM3HexFileReader(InputStream Stream) throws CloneNotSupportedException, FileNotFoundException{
        
        if (Stream != null) {
            //   Init Private Vars
            
            InStream = Stream;
            HexScanner = new Scanner(Stream);
            
            
        } else {
            throw new FileNotFoundException();
        }
        
    }


	/**
	 *
	 * This method closes the currently open hex file.
	 */
	public void Close() {
		 if (HexScanner != null) {
			  HexScanner.close();
         }
    }


	/**
	 *
	 * This method resets the Reader class internal vars
     * by reopening the specified hex file. No hex file parsing
     * is done at this time.
	 *
	 * @return Boolean result of success(true) or failure(false)
     *         to reset the Scanner vars. If can't open file, or no
     *         Scanner or file, then success is false.
	 */
	 public boolean Reset(){
		  // This returns false unless a file-backed scanner already existed, so a reader built
		  // from a stream cannot be reset.
		  boolean RetVal = false;
            
		  //Close current file.
		  Close();
            
		  //Reset
		  try {
                
               if (HexScanner != null && HexFile != null) {
                    // The old scanner was closed above; on failure, the scanner is left null and
                    // later reads will fail.
                    HexScanner = new Scanner(new File(HexFileName));
                    RetVal = true;
		      }
            } catch (FileNotFoundException ex) {
                 RetVal = false;
                 HexScanner = null;
            } catch (IOException IEx) {
                 RetVal = false;
                 HexScanner = null;
            }
		  return RetVal;
     }

	/**
	 *
     *
     * This method is used to parse the specified hex file into its
     * scanned output: a start address and the hex data array. The parse
     * strips out the hex data checksum, intel extended bytes, and colons
     * to get the hex data and start address.
	 *
     *
     *@param StartAddr The start address of the hex file is [0].
     *       If 'Start' does not = -1, and 'End' is > 'Start', then StartAddr[0]
     *       is left as the value passed in by the caller to ReadHexFile()
     *       and not filled from values from the hex file itself.
     *
     * @param Start The starting PIC byte address of the range.
     * @param End The ending PIC byte address(good for range. -1 for both on whole file).
     *
	 * @return Byte array of Hex data parsed from the specific memory range.
     *
     *
     * <br>Throws DataFormatException. Check checksum bytes and data if throws.</br>
     *       
	 */
	public byte[] ReadHexFile(int[] StartAddr, int Start, int End) throws DataFormatException {
		int NumBytes = 0;
          int HiAddr=0;
		  byte[] RetBuf=null;
		  int BufSize;
          //Flag to determine if want to return a range
          boolean ReadRange = false;

		//Return range of data?
		if (Start != -1 && End != -1 && End > Start) {
			 ReadRange = true;
			 // Both ends are inclusive: Start 0x100 and End 0x1FF give a 256-byte buffer.
			 BufSize = ((End - Start) + 1);
        } else {
			 //First find buffer size
			 BufSize = GetByteSize(StartAddr);
			 // A reader that could not be rewound has no records left to read.
			 if (HexFile == null || HexScanner == null)
				  BufSize = 0;
			 // When no valid range is given, Start becomes the lowest data address found, so
			 // buffer index 0 maps to that address.
			 Start = StartAddr[0];
        }

		//Make buffer to store data
		  if (BufSize > 0) {
			    //Read file
			    RetBuf = new byte[BufSize];
			    // Bytes that no record covers read back as 0xFF.
			    Arrays.fill(RetBuf, (byte) -1);

                // Relies on GetByteSize having reopened the file through Reset; a stream-built
                // reader cannot be reopened, so a whole-file read of one was left out above.
                while(HexScanner.hasNextLine()) {
					 String Line = HexScanner.nextLine();

					 //Parse ByteCount
					 int ByteCount = Integer.parseInt(Line.substring(1,3), 16);

					 //Parse Address
					 int Addr = Integer.parseInt(Line.substring(3,7), 16);

					 //Parse Record Type
					 int RecType = Integer.parseInt(Line.substring(7,9), 16);

					 //Update number of records read
					 NumBytes++;

					 // A type 4 record sets the upper 16 bits for all later data records until the
					 // next type 4 record.
					 if (RecType == 4) { //Find Extended Address Marker
						      HiAddr = Integer.parseInt(Line.substring(9,13), 16);
						      continue;
					 } else if (RecType != 0) { //End of file or other non-data record
						      continue;
				    }

					 //Start address calculation with correct word byte address
					 Addr = (HiAddr << 16) + Addr;

					 //Read data
					 byte LineChecksum = 0;
					 // The sum takes only the low byte of each term, so overflow wraps and still
					 // matches the two's complement rule.
					 LineChecksum += ByteCount;
					 // Only the low 16 bits of Addr belong to the record's address field; the
					 // HiAddr bits drop out when cast to byte. The record type is not added, which
					 // only works for type 0 records.
					 LineChecksum += (byte)(Addr >> 8);
					 LineChecksum += (byte)(Addr);

					 byte NextDataByte;
					 int i;
					 int NextDataByteIndex = 9;
					
					 for (i=0; i<ByteCount; i++) {
						      NextDataByteIndex = (9 + i * 2);
						      NextDataByte = (byte)Integer.parseInt(Line.substring(NextDataByteIndex, (NextDataByteIndex + 2)),16);

						      //Get data
						      if (ReadRange == false || (Addr + i >= Start &&
								     	                     Addr + i <= End)) {
						             //Buffer index relative to Start, since a range
                                 // may not begin at index 0.
								   RetBuf[Addr - Start + i] = NextDataByte;
                            }

						      //Accumulate data checksum
					         LineChecksum += NextDataByte;
					 }
					
		           //Compare Checksum
					 if (((Addr + i) % 256) == 0) {
						      //Increment and decrement cancel out; checksum unchanged
						      LineChecksum++;
						      LineChecksum--;
                    }
					 // Negating the sum gives the value that makes all the record bytes add up to
					 // zero mod 256. A sum of 0x3C gives 0xC4.
					 LineChecksum = (byte)~LineChecksum;
					 LineChecksum++;
					 //Read received checksum byte from line to compare.
					 byte FileChecksum = (byte)Integer.parseInt(Line.substring((NextDataByteIndex + 2),
								                                 (NextDataByteIndex + 2) + 2),16);

					 // One bad record aborts the whole read, and no partial buffer is returned.
					 if (LineChecksum != FileChecksum) {
					 	      throw new DataFormatException();
					 }

		     }
        }

		  return RetBuf;
    }

	/**
	 *
	 * This method computes the size(in bytes) of the hex
     *  file's parsed hex data.
	 *
	 * @param StartAddress Receives the lowest data address found in [0].
	 * @return The size in bytes of the hex file's hex data.
     *          * <br>Returns 0 for no bytes read.</br>
	 */
     public int GetByteSize(int[] StartAddress) {
		   int Size=0;
		   int HiAddr=0;

		   // The start values are sentinels; if no data record is found, Size stays 0 and
		   // StartAddress[0] is left unchanged.
		   int startAddr=Integer.MAX_VALUE;
		   int EndAddr=0;

		   while(HexScanner.hasNextLine()) {

		        String Line = HexScanner.nextLine();

	      	   //Parse ByteCount
		        int ByteCount = Integer.parseInt(Line.substring(1,3), 16);

			     //Parse Address
			     int Addr = Integer.parseInt(Line.substring(3,7), 16);

			     //Parse Record Type
		        int RecType = Integer.parseInt(Line.substring(7, 9), 16);

		        if (RecType == 4) { //Find Extended Address Marker
				         HiAddr = Integer.parseInt(Line.substring(9,13), 16);
						    continue;
            } else if (RecType != 0) { //End of file or other non-data record
				         continue;
				 	   }

				   //Start address calculation
			      Addr = (HiAddr << 16) + Addr;
				   //Find min start address
			  	   if (Addr < startAddr) {
				         startAddr = Addr;
		        	}
				   //Find size of address range
		  		   int TempEndAddr = (Addr + ByteCount) - 1;
		  		   if (TempEndAddr > EndAddr) {
				         EndAddr = TempEndAddr;
				       }
			}

			   // Data that ends only at address 0 is still counted as empty.
			   if (EndAddr != 0 && startAddr != Integer.MAX_VALUE) {
				     Size = EndAddr - startAddr + 1;
				     StartAddress[0] = startAddr;
			   }

		      //Reset file for reading from the start
                 Reset();
            
        
        

			   return Size;
 }

}
