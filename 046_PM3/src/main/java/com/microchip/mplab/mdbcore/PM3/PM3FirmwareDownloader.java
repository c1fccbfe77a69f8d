/*
 * Decides whether a programmer's firmware needs updating and loads the image bytes to send. The
 * constructor stores one path per firmware part and reads target versions from six hex digits at a
 * given offset in the OS, BIOS, DB, DUG and FPGA file names. SetCurrentFWVersions must then supply
 * the versions the tool reports, because the availability checks read CurrentVersions, which is
 * null until then. GetDownloadData fetches an image through the shared document locator, as hex
 * records or raw bytes depending on the part. IsBootLoaderLoaded and IsRsLoaded track the session:
 * SetCurrentFWVersions sets the first, RSIsLoaded sets the second and clears the first, and
 * DownloadFinished clears both.
 */
package com.microchip.mplab.mdbcore.PM3;

import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.mdbcore.RealICETool.utils.Converters;
import com.microchip.mplab.mdbcore.PM3.utils.PM3HexFileReader;
import com.microchip.mplab.mdbcore.PM3.utils.PM3UsefulFunctions;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.zip.DataFormatException;

public class PM3FirmwareDownloader
{
  String OSFilePath;
  String BIOSFilePath;
  String FPGAFilePath;
  String CPLDFilePath;
  String USBFilePath;
  String DBFilePath;
  String DUGFilePath;
  String PWMFilePath;
  /**
   * Null until SetCurrentFWVersions runs, so the availability checks throw NullPointerException if
   * called before it.
   */
  SysVersion CurrentVersions;
  SysVersion UpgradVersions = new SysVersion();
  int AlgorithmType;
  /**
   * Starts true, and the constructor body runs after this initializer, so the FPGA file name is
   * always parsed there. SetHasFPGA only affects later checks and loads.
   */
  boolean HasFPGA = true;
  boolean FPGAIsBinary = true;
  boolean IsBootLoaderLoaded = false;
  boolean IsRsLoaded = false;
  MPLABDocumentLocator Locator = null;
  public final static int RI_UNIVERSAL_FPGA_TYPE = 0;

  /** valid values poor mans enum, but arrays ok */
  public static int [] NO_BOOTLOADER_UPDATE_VERSION = {0,1,48} ;
  public static int BOOTLOADER_AP_TYPE = 0x99 ;
  public static short AP_BOOTLOADER_KEY = (short)0xA99A ;

  public enum FWType { OS, PWM, CPLD, USB, FPGA, DB, DUG, BIOS } ;

    /**
     * Each version is three pairs of hex digits starting at the given position. For a name whose
     * digits there read 01022F, Major is 1, Minor is 2 and Rev is 0x2F (47). A pair above 7F wraps
     * negative through the byte cast, so A5 becomes -91. A null name, a name too short for the
     * position plus 6, or non-hex digits makes the constructor throw.
     */
    public PM3FirmwareDownloader(String  OSFile, int OSVersionPos,
                                 String  PWMFile, int PWMVersionPos,
                                 String  CPLDFile, int CPLDVersionPos,
                                 String  USBFile, int USBVersionPos,
                                 String  FPGAFile, int FPGAVersionPos,
                                 String  DBFile, int DBVersionPos,
                                 String  DUGFile, int DUGVersionPos,
                                 String  BIOSFile, int BIOSVersionPos,
                                 MPLABDocumentLocator DocLocator)
     {
        int Val;

        String TempStr;

        OSFilePath = OSFile;
        PWMFilePath = PWMFile;
        FPGAFilePath = FPGAFile;
        CPLDFilePath = CPLDFile;
        USBFilePath = USBFile;
        DBFilePath = DBFile;
        DUGFilePath = DUGFile;
        BIOSFilePath = BIOSFile;
        Locator = DocLocator;

        // extract versions from file names and populate upgrade version objects.

        TempStr = OSFile.substring(OSVersionPos,OSVersionPos+2);
        Val = Integer.parseInt(TempStr,16);
        UpgradVersions.OSVer.Major = (byte)Val;

        TempStr = OSFile.substring(OSVersionPos+2,OSVersionPos+4);
        Val = Integer.parseInt(TempStr,16);
        UpgradVersions.OSVer.Minor = (byte)Val;

        TempStr = OSFile.substring(OSVersionPos+4,OSVersionPos+6);
        Val = Integer.parseInt(TempStr,16);
        UpgradVersions.OSVer.Rev = (byte)Val;

        TempStr = BIOSFile.substring(BIOSVersionPos,BIOSVersionPos+2);
        Val = Integer.parseInt(TempStr,16);
        UpgradVersions.BIOSVer.Major = (byte)Val;

        TempStr = BIOSFile.substring(BIOSVersionPos+2,BIOSVersionPos+4);
        Val = Integer.parseInt(TempStr,16);
        UpgradVersions.BIOSVer.Minor = (byte)Val;

        TempStr = BIOSFile.substring(BIOSVersionPos+4,BIOSVersionPos+6);
        Val = Integer.parseInt(TempStr,16);
        UpgradVersions.BIOSVer.Rev = (byte)Val;

        TempStr = DBFile.substring(DBVersionPos,DBVersionPos+2);
        Val = Integer.parseInt(TempStr,16);
        UpgradVersions.DBVer.Major = (byte)Val;

        TempStr = DBFile.substring(DBVersionPos+2,DBVersionPos+4);
        Val = Integer.parseInt(TempStr,16);
        UpgradVersions.DBVer.Minor = (byte)Val;

        TempStr = DBFile.substring(DBVersionPos+4,DBVersionPos+6);
        Val = Integer.parseInt(TempStr,16);
        UpgradVersions.DBVer.Rev = (byte)Val;

        TempStr = DUGFile.substring(DUGVersionPos,DUGVersionPos+2);
        Val = Integer.parseInt(TempStr,16);
        UpgradVersions.DUGVer.Major = (byte)Val;

        TempStr = DUGFile.substring(DUGVersionPos+2,DUGVersionPos+4);
        Val = Integer.parseInt(TempStr,16);
        UpgradVersions.DUGVer.Minor = (byte)Val;

        TempStr = DUGFile.substring(DUGVersionPos+4,DUGVersionPos+6);
        Val = Integer.parseInt(TempStr,16);
        UpgradVersions.DUGVer.Rev = (byte)Val;


        if (HasFPGA)
        {
            TempStr = FPGAFile.substring(FPGAVersionPos,FPGAVersionPos+2);
            Val = Integer.parseInt(TempStr,16);
            UpgradVersions.FPGAVer.Major = (byte)Val;

            TempStr = FPGAFile.substring(FPGAVersionPos+2,FPGAVersionPos+4);
            Val = Integer.parseInt(TempStr,16);
            UpgradVersions.FPGAVer.Minor = (byte)Val;

            TempStr = FPGAFile.substring(FPGAVersionPos+4,FPGAVersionPos+6);
            Val = Integer.parseInt(TempStr,16);
            UpgradVersions.FPGAVer.Rev = (byte)Val;
        }
     }

  public SysVersion GetUpgradeVersions(){return UpgradVersions;}
  public SysVersion GetCurrentVersions(){return CurrentVersions;}

  public void SetCurrentFWVersions(SysVersion Versions)
  {
    // A null argument is replaced by a default SysVersion, so later checks always have an object
    // to read.
    if (Versions == null)
      CurrentVersions = new SysVersion();
    else
      CurrentVersions = Versions;

      // Runs on both branches despite its indentation. Once set, IsBIOSDownloadAvailable returns 1
      // until RSIsLoaded or DownloadFinished clears it.
      IsBootLoaderLoaded = true;
  }

  public boolean IsDownloadAvailable()
  {
    boolean RetVal = false;

    // Each Upgrade flag starts false. The DUG part counts only when NewHwRev is set, through
    // SetHwRevisions or SetNewHwRev.
    if(UpgradeBIOS || UpgradeOS || UpgradeDB ||  UpgradeFPGA || UpgradePM || (UpgradeDUG && NewHwRev))
      RetVal = true;

    return RetVal;
  }

  // returns whether OS or BIOS or FPGA upgrade is mandatory
  public boolean IsDownloadMandatory()
  {
        boolean RetVal = false;

        // Of these three checks only IsBIOSDownloadAvailable ever returns 1; the other two give 0
        // or -1. So the result is true exactly when the bootloader is marked loaded or the OS
        // version is out of date against NO_BOOTLOADER_UPDATE_VERSION.
        if(IsOSDownloadAvailable() == 1 ||
                IsFPGADownlaodAvailable() == 1 ||
                IsBIOSDownloadAvailable() == 1)
                RetVal = true;
	return RetVal;
   }

  /**
   * Returns the image for one part as a byte array of even length. OS, PWM, DUG and BIOS, and FPGA
   * when not binary, are read as hex through PM3HexFileReader; DB and binary FPGA are read byte by
   * byte. CPLD and USB have no branch here, and neither has FPGA when HasFPGA is false, so those
   * return null.
   */
  public byte[] GetDownloadData(FWType type, int [] StartAddress) throws java.io.FileNotFoundException, DataFormatException
  {
                  byte[] Buf = null;
                  byte[] NewBuf = null;
                  Byte[] TempBytes = null;
                  byte test;

                  PM3HexFileReader HexReader = null;
                  String File = null;
                  RandomAccessFile BinFile = null;
                  InputStream BinaryData = null;

                  long FileLen = 0;
                  Converters Con = null;
                  int  i=0,j=0,FCount=0,Len=0, Remainder=0;
                  short Command = 0;
                  boolean StartData = false;

                  // This is only an initial capacity; the list grows past it for larger images.
                  ArrayList<Byte> BinaryBuf = new ArrayList<Byte>(850000);

                  test = 0;
                  try
                  {
                      // Locator is shared and renamed on each call, so its file name is left
                      // pointing at the last image requested.
                      if (type.ordinal() == FWType.OS.ordinal())
                      {
                                  File = OSFilePath;
                                  Locator.setFileName(OSFilePath);
                                  HexReader = new PM3HexFileReader(Locator.locateDoc());

                      }
                      else if(type.ordinal() == FWType.PWM.ordinal())
                      {
                                  File = PWMFilePath;
                                  Locator.setFileName(PWMFilePath);
                                  HexReader = new PM3HexFileReader(Locator.locateDoc());
                      }
                    else if(type.ordinal() == FWType.DUG.ordinal())
                      {
                                  File = DUGFilePath;
                                  Locator.setFileName(DUGFilePath);
                                  HexReader = new PM3HexFileReader(Locator.locateDoc());
                      }
                      else if (type.ordinal() == FWType.DB.ordinal())
                      {
                              File = DBFilePath;
                                  Locator.setFileName(DBFilePath);

                              BinaryData  = Locator.locateDoc();

                              int Temp;

                              while( (Temp=BinaryData.read()) != -1)    // stop at -1, EOF. Byte above 127 will appear as a negative int
                              {
                                      BinaryBuf.add( (byte)Temp);
                              }


                                   // An odd size gets one extra byte left at zero: 3 bytes read
                                   // give a 4-byte array ending in 0.
                                   if (BinaryBuf.size() > 0)
                                   {
                                          if ((BinaryBuf.size() % 2) != 0)
                                          {
                                            NewBuf = new byte[BinaryBuf.size()+1];
                                          }
                                          else
                                          {
                                            NewBuf = new byte[BinaryBuf.size()];
                                          }
                                          // i is the running write index. The FPGA branch below
                                          // reuses it as its scan variable.
                                          for (Byte b : BinaryBuf)
                                          {
                                            NewBuf[i++] = b ;
                                          }
                                    }

                           // An empty file leaves NewBuf null, so this line throws; that exception
                           // falls into the generic catch, which reports a format error.
                           Buf = new byte[NewBuf.length];

                           System.arraycopy(NewBuf,0,Buf,0,NewBuf.length);

                           // Returns here without reaching the hex path below.
                           return Buf;
                      }
                      else if (HasFPGA && type.ordinal() == FWType.FPGA.ordinal())
                      {
                              if (FPGAIsBinary)
                              {
                                   File = FPGAFilePath;
                                  Locator.setFileName(FPGAFilePath);

                                  BinaryData  = Locator.locateDoc();

                                           int Temp;

                                           while( (Temp=BinaryData.read()) != -1)    // stop at -1, EOF. Byte above 127 will appear as a negative int
                                           {
                                                   BinaryBuf.add( (byte)Temp);
                                           }

                                  // Uses the same even-length padding as the DB branch.
                                  if (BinaryBuf.size() > 0)
                                   {
                                          if ((BinaryBuf.size() % 2) != 0)
                                          {
                                            NewBuf = new byte[BinaryBuf.size()+1];
                                          }
                                          else
                                          {
                                            NewBuf = new byte[BinaryBuf.size()];
                                          }
                                          for (Byte b : BinaryBuf)
                                          {
                                            NewBuf[i++] = b ;
                                          }
                                    }

                                   // If no run of four 0xFF bytes appears, this full padded copy
                                   // is what gets returned.
                                   Buf = new byte[NewBuf.length];

                                   System.arraycopy(NewBuf,0,Buf,0,NewBuf.length);

                                  /*
                                  skip the preamble: data starts after 4 consecutive bytes of 0xFF,
                                  which are kept at the front of the result
                                  */

                                  for (i = 0; i < NewBuf.length; i++)
                                  {
                                     if (!StartData)
                                     {
                                         test = NewBuf[i];
                                         if (NewBuf[i] == (byte)0xFF )          // are we still in preamble?
                                         {
                                             FCount++;
                                             // Example: bytes 00 FF FF FF FF 11 22 are padded to
                                             // eight with a trailing 00, and FCount reaches 4 at i
                                             // = 4. Buf is then 8 - 4 + 3 = 7 bytes: FF FF FF FF
                                             // 11 22 00, with j left at 4 for the copy.
                                             if (FCount ==4)    // are we 4 bytes deep in preamble?
                                             {
                                                 StartData = true;
                                                 // Sized for the remaining data (length - i - 1)
                                                 // plus the 4 marker bytes.
                                                 Buf = new byte[NewBuf.length-i+3];
                                                 for(j=0;j<4;j++)
                                                   Buf[j] = (byte)0xFF;


                                             }
                                         }
                                         else
                                         {
                                             // Any non-0xFF byte before the marker restarts the
                                             // count, so only four consecutive 0xFF bytes start
                                             // the data.
                                             FCount = 0;
                                         }
                                     }
                                    else
                                     {
                                           // After the marker StartData stays true, so later runs
                                           // of 0xFF are copied as ordinary data.
                                           Buf[j] = NewBuf[i];
                                            j++;
                                     }
                                  }
                               } // is binary
                              else
                              {
                                  File = FPGAFilePath;
                                  Locator.setFileName(FPGAFilePath);
                                  HexReader = new PM3HexFileReader(Locator.locateDoc());
                              }
                      }
		      else if (type.ordinal() == FWType.BIOS.ordinal())
		      {
				  File = BIOSFilePath;
                                  Locator.setFileName(BIOSFilePath);
				  HexReader = new PM3HexFileReader(Locator.locateDoc());
		      }

                      // Binary FPGA results reach here with no reader and return directly. Types
                      // with no branch also arrive here, with Buf still null.
                      if (HexReader == null)
                          return Buf;

                      // StartAddress[0] is read only after this sizing call, and the range read is
                      // StartAddress[0] through StartAddress[0] + Len - 1 inclusive. A second
                      // reader on a freshly located stream performs the actual read.
                      Len = HexReader.GetByteSize(StartAddress);

                      Buf = new PM3HexFileReader(Locator.locateDoc()).ReadHexFile(StartAddress,StartAddress[0], StartAddress[0]+Len-1);

                    // An odd-length result is padded with a trailing zero byte, so 5 bytes become
                    // 6.
                    if (Buf.length % 2 != 0)
                    {
                        NewBuf = new byte[Buf.length+1];
                        System.arraycopy(Buf,0,NewBuf,0,Buf.length);

                         return NewBuf;
                    }

                    return Buf;


                  }
                  catch(java.io.FileNotFoundException Fex)
                  {
                          // Rethrown with only the image path as the message; the original
                          // exception is not attached.
                          throw new FileNotFoundException(File);
                  }
                  catch(Exception Ex)
                  {
                          // Format and read errors, and any other failure, are reported as a data
                          // format problem carrying the file path.
                          throw new DataFormatException(File);
                  }
  }

  /**
   * Loads an image the user picked by its full path rather than the one of this type found in the
   * tool's firmware folder. The path and locator of that type are restored afterwards.
   */
  public byte[] GetDownloadData(FWType type, String FilePath, int [] StartAddress) throws java.io.FileNotFoundException, DataFormatException
  {
      MPLABDocumentLocator SavedLocator = Locator;
      String SavedOS = OSFilePath, SavedBIOS = BIOSFilePath, SavedDB = DBFilePath;
      String SavedPWM = PWMFilePath, SavedDUG = DUGFilePath, SavedFPGA = FPGAFilePath;

      // Every path is pointed at FilePath, so whichever branch the type selects opens the chosen
      // file. A PM3DocLocator replaces the stored locator for this call only.
      OSFilePath = BIOSFilePath = DBFilePath = PWMFilePath = DUGFilePath = FPGAFilePath = FilePath;
      Locator = new PM3DocLocator();
      try
      {
          return GetDownloadData(type, StartAddress);
      }
      finally
      {
          // Restored in finally, so the stored paths and locator come back even when the load
          // throws.
          Locator = SavedLocator;
          OSFilePath = SavedOS;
          BIOSFilePath = SavedBIOS;
          DBFilePath = SavedDB;
          PWMFilePath = SavedPWM;
          DUGFilePath = SavedDUG;
          FPGAFilePath = SavedFPGA;
      }
  }

  public void SetHasFPGA(boolean hasFPGA){HasFPGA = hasFPGA;}
  public void SetFPGAIsBinary(boolean isBinary){}

  /**
   * Sets both revision flags to the same value; SetBiosRev4 and SetNewHwRev set them one at a
   * time.
   */
  public void SetHwRevisions(boolean flag)
  {
    NewHwRev = flag;
    BiosRev4 = flag;
  }

  public short GetHWVersion(){return HWVer;}
  public boolean GetNewHwRev(){return NewHwRev;}
  public boolean GetBiosRev4(){return BiosRev4;}

  public void SetBiosRev4(boolean flag)
  {
    BiosRev4 = flag;
  }

  public void SetNewHwRev(boolean flag)
  {
    NewHwRev = flag;
  }

  int NumUpgrade = 0;

  /**
   * Gates the DUG part in IsDownloadAvailable.
   */
  protected boolean NewHwRev = false;
  protected boolean BiosRev4 = false;
  protected boolean OSMode = false;
  protected boolean BIOSMode = false;
  protected boolean BiosCorrupted = false;

  protected boolean UpgradeBIOS = false;
  protected boolean UpgradeOS   = false;
  protected boolean UpgradeFPGA = false;
  protected boolean UpgradePM   = false;
  protected boolean UpgradeCPLD = false;
  protected boolean UpgradeDB   = false;
  protected boolean UpgradeDUG  = false;
  protected boolean UpgradeUSB  = false;
  protected short HWVer;



  public boolean InBIOSMode(){return BIOSMode;}

  /**
   * Returns 0 when the current OS version is out of date against the upgrade version, and -1
   * otherwise.
   */
  protected int IsOSDownloadAvailable()
  {
          int RetVal = -1;

          if (IsOutOfDate(CurrentVersions.OSVer, UpgradVersions.OSVer) == true)
          {
                  RetVal = 0;
          }

          return RetVal;
  }

  /**
   * Returns 1 when the bootloader is marked loaded or the current OS version is out of date
   * against NO_BOOTLOADER_UPDATE_VERSION. Otherwise it returns 0 when the BIOS is behind its
   * upgrade version, and -1 when it is not. The first condition takes precedence, so a loaded
   * bootloader yields 1 whatever the BIOS version is.
   */
  protected int IsBIOSDownloadAvailable()
  {
      int RetVal = -1;

      if (IsBootLoaderLoaded || IsOutOfDate(CurrentVersions.OSVer, NO_BOOTLOADER_UPDATE_VERSION))
      {
          RetVal =  1;
      }
      else if (IsOutOfDate(CurrentVersions.BIOSVer, UpgradVersions.BIOSVer) == true)
      {
          RetVal = 0;
      }

      return RetVal;
   }

   /**
    * Returns 0 only when the tool has an FPGA and its version is out of date; otherwise it returns
    * -1.
    */
   protected int IsFPGADownlaodAvailable()
   {
           int RetVal = -1;

           if (HasFPGA && IsOutOfDate(CurrentVersions.FPGAVer, UpgradVersions.FPGAVer) == true)
           {
                   RetVal = 0;
           }

           return RetVal;
   }
  /**
   * Copies each part into an int, so a part stored negative by the byte cast (A5 as -91) compares
   * as a negative number. The result is true whenever PM3UsefulFunctions.CompareVersions returns
   * false for the current and upgrade triples.
   */
  protected boolean IsOutOfDate(PM3Ver CurrentVer, PM3Ver UpgradeVer)
  {
    boolean RetVal = false;
    int[] CurVals = new int[3];
    int[] UpgradeVals = new int[3];

    CurVals[0] = CurrentVer.Major;
    CurVals[1] = CurrentVer.Minor;
    CurVals[2] = CurrentVer.Rev;

    UpgradeVals[0] = UpgradeVer.Major;
    UpgradeVals[1] = UpgradeVer.Minor;
    UpgradeVals[2] = UpgradeVer.Rev;

    if( !PM3UsefulFunctions.CompareVersions(CurVals,UpgradeVals) )
    {
      RetVal = true;
    }

    return RetVal;
  }

  /**
   * Applies the same rule, but the target triple is given as an int array such as
   * NO_BOOTLOADER_UPDATE_VERSION.
   */
  protected boolean IsOutOfDate(PM3Ver CurrentVer, int[] UpgradeVersion)
  {
    boolean RetVal = true;
    int[] CurVals = new int[3];

    CurVals[0] = CurrentVer.Major;
    CurVals[1] = CurrentVer.Minor;
    CurVals[2] = CurrentVer.Rev;

    if( PM3UsefulFunctions.CompareVersions(CurVals,UpgradeVersion) )
      RetVal = false;

    return RetVal;
  }
  public boolean GetIsBootloaderLoaded()
  {
      return IsBootLoaderLoaded;
  }
  /**
   * Sets IsRsLoaded and clears IsBootLoaderLoaded. IsBIOSDownloadAvailable then returns 1 only if
   * the OS version check calls for it.
   */
  public void RSIsLoaded()
  {
     IsRsLoaded = true;
     IsBootLoaderLoaded = false;
  }

    /**
     * Clears both session flags, returning the availability checks to version comparison alone.
     */
    public void DownloadFinished()
  {
    IsBootLoaderLoaded = false;
    IsRsLoaded = false;
  }

    //* packs 8-byte groups into 6-byte words in place, moving byte 6 into position 3
    //* returns the number of bytes written back into Buf

   protected int AdjustHexFileDataForSend(byte[] Buf, int Len)
   {
      // Works from a copy padded with 8 zero bytes, so a final group shorter than 8 reads zeros
      // instead of running past the input. Because it reads from the copy, writes into Buf never
      // disturb groups not yet processed. For Len 16, Buf receives b0 b1 b2 b6 b4 b5 b8 b9 b10 b14
      // b12 b13, and 12 is returned.
      int i=0, BufIndex = 0;
      byte[] NewBuf = new byte[Len+8];
      System.arraycopy(Buf,0,NewBuf,0,Len);

      try
      {
        // Each group writes 6 bytes at BufIndex, which never passes i. If Buf is too short,
        // arraycopy throws, the catch ends the loop, and the count written so far is returned.
        for(i=0;i<Len;i+=8)
        {   NewBuf[i + 3] = NewBuf[i + 6]; // move phantom byte(6 bytes per word)
            System.arraycopy(NewBuf, i, Buf,BufIndex,6);
            BufIndex+=6;
        }
      }
      catch(Exception  Ex)
      {
          Ex.getMessage();
      }

      return BufIndex;
   }

}
