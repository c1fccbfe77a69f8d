/*
 * Holds one raw status packet from the tool and answers whether a given status bit is set. The bit
 * constants are absolute bit numbers across the packet. Each range of 32 bits (16 for the first
 * two words) falls in one status word, so 0x81 is bit 1 of WARN0 and 0xA3 is bit 3 of WARN1.
 * IsBitSet picks the word from the bit number, fetches it with the matching getter and tests the
 * bit. Callers fill the public RawData buffer, and every getter slices and converts it afresh, so
 * results follow its current contents.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.open.util.binaryconversion.Converters;

public class RIStatusData {

    /* #defines for the status bits. */
    // most of these are placeholders.

    //SSS_MAJOR bits from 0 to 8
    public static final int ssMAJInvalid = 0x20;
    /**
     * 0x20 to 0x28 are 32 to 40, which IsBitSet sends to the MAJOR word as bits 0 to 8.
     */
    public static final int ssMAJInitPass = 0x21;
    public static final int ssMAJTGTPgmReady = 0x22;
    public static final int ssMAJTGTDbgReady = 0x23;
    public static final int ssMAJExtnIRG = 0x24;
    public static final int ssMAJRun = 0x25;
    public static final int ssMAJDevOp = 0x26;
    public static final int ssMAJHWError = 0x27;
    public static final int ssMAJFWError = 0x28;

   // CROSS REF FW define names of INIT bits.
   public static final int ssInit = 0x40;
   /**
    * The INIT constants run from 0x40 (64) to 0x59 (89, bit 25), so all of them are read from
    * INIT0 and none from INIT1 (96 to 127).
    */
   public static final int ssNOTDEFINED1 = 0x41;
   public static final int ss17_5Fail = 0x42;
   public static final int ssMemFail = 0x43;
   public static final int ssFPGAFail = 0x44;
   public static final int ssNOTDEFINED2 = 0x45;  //placeholder
   public static final int ssAPNotFound = 0x47;
   public static final int ssAPOld = 0x48;
   public static final int ssRSOld = 0x49;
   public static final int ssFPGAOld = 0x4A;
   public static final int ssMainSerialFail = 0x4B;
   public static final int ssDrvrSerFail = 0x4C;
   public static final int ssDACFail = 0x4D;
   public static final int ssFailTrigger = 0x4E;
   public static final int ssClockSwitch = 0x4F;
   public static final int ssFailDrvrBoard = 0x50;
   public static final int ssFailHWRev = 0x51;
   public static final int ssFailDrvrBoardHWRev = 0x52;
   public static final int ssIOTestFailed = 0x53;
   public static final int ssDrvrIOExpander = 0x54;
   public static final int ssNoDbgComm = 0x55;
   public static final int ssSelfTestBoard = 0x56;
   public static final int ssDPRAMTestFail = 0x57;
   public static final int ssAdditionTest = 0x58;
   public static final int ssAlgBootloader = 0x59;
   //END INIT bits

   // CROSS REF FW define names here.
   // WARN0
    //Warnings//
    public static final int ssBadCmd = 0x80;
    /**
     * 0x80 to 0x86 are 128 to 134, bits 0 to 6 of the WARN0 word.
     */
    public static final int ssTargetVdd = 0x81;
    public static final int ssTargetConnected = 0x82;
    public static final int ssTargetWrong = 0x83;
    public static final int ssTargetResync = 0x84;
    public static final int ssTargetHeldReset = 0x85;
    public static final int ssPowerChanged = 0x86;

   // START WARN1 bits
   public static final int ssTriggerAssert = 0xA0;
   /**
    * 0xA0 to 0xBF are 160 to 191, bits 0 to 31 of WARN1; ssUnknownException at 0xBF is the top bit
    * of that word.
    */
   public static final int ssUserPushButton0 = 0xA1;
   public static final int ssUserPushButton1 = 0xA2;
   public static final int ssVDDOvercurrent = 0xA3;
   public static final int ssNoMemObject = 0xA4;
   public static final int ssMemObjectCorrupt = 0xA5;
   public static final int ssNoProgramExec = 0xA6;
   public static final int ssNoDebugExec = 0xA7;
   public static final int ssAbortReceived = 0xA8;
   public static final int ssVPPNotSetable = 0xA9;
   public static final int ssVDDNotSetable = 0xAA;
   public static final int ssCLKDATAOvrcurrent = 0xAB;
   public static final int ssVPPOverCurrent = 0xAC;
   public static final int ssNoDDS = 0xAD;
   public static final int ssResetReceived = 0xAE;  //if reset command from GUI received during pgm exec
   public static final int ssDMATest = 0xAF; //FW test
   public static final int ssSelfTestPass = 0xB0;   //self test

   public static final int ssVDDTargetNotReceived = 0xB2;
   public static final int ssInvalidVDDSrceSetting = 0xB3;

   public static final int ssUnknownException = 0xBF;   
   // END WARN1 bits

   // START MODE0 bits
   // placeholders
   public static final int ssProcessCmd= 0xC0;
   /**
    * 0xC0 to 0xCA are 192 to 202, the low bits of the MODE0 word.
    */
   public static final int ssEnteringDbg = 0xC1;
   public static final int ssDbgMode = 0xC2;
   public static final int ssHalted = 0xC3;
   public static final int ssRun = 0xC4;
   public static final int ssUsingPgmExec = 0xC9;
   public static final int ssAPPINFUL = 0xCA;

   // programming operations
   // these are listed below in rough order of chronology
   //placeholder
   public static final int ssProgramDbg = 0xDE;
   /**
    * 0xDE and 0xDF are 222 and 223, still below 224, so they are read from the top two bits of
    * MODE0, not MODE1.
    */
   public static final int ssProgramGoto = 0xDF;
   // START MODE1 bits
   public static final int ssStartDevOp = 0xE0;
   /**
    * 0xE0 to 0xFF are 224 to 255, bits 0 to 31 of the MODE1 word; 0xFF is the highest bit IsBitSet
    * can test.
    */
   public static final int ssEraseingProgram = 0xE1;  //FW name typo?
   public static final int ssEraseingDataEE = 0xE2;//FW name typo?
   public static final int ssErasingCfgs = 0xE3;
   public static final int ssErasingIds = 0xE4;
   public static final int ssErasingTest = 0xE5;
   public static final int ssErasingPgmExec = 0xE6;
   public static final int ssBlankProgram = 0xE7;
   public static final int ssBlankDataEE = 0xE8;
   public static final int ssBlankCfgs = 0xE9;
   public static final int ssBlankdIds = 0xEA; //FW name typo?
   public static final int ssBlankTest = 0xEB;
   public static final int ssBlankPgmExec = 0xEC;
   public static final int ssProgramProgram = 0xED;
   public static final int ssProgramDataEE = 0xEE;
   public static final int ssProgramCfgs = 0xEF;
   public static final int ssProgramIds = 0xF0;
   public static final int ssProgramTest = 0xF1;
   public static final int ssProgramPgmExec = 0xF2;
   public static final int ssVerifyProgram = 0xF3;
   public static final int ssVerifyDataEE = 0xF4;
   public static final int ssVerifyCfgs = 0xF5;
   public static final int ssVerifyIds = 0xF6;
   public static final int ssVerifyTest = 0xF7;
   public static final int ssVerifyPgmExec = 0xF8;
   public static final int ssReadProgram = 0xF9;
   public static final int ssReadDataEE = 0xFA;
   public static final int ssReadCfgs = 0xFB;
   public static final int ssReadIds = 0xFC;
   public static final int ssReadTest = 0xFD;
   public static final int ssReadPgmExec = 0xFE;
   public static final int ssCompDevOp = 0xFF; //placeholder.

   // END MODE1 bits

   // CROSS REF FW define names here; positions are in bits.
   protected static final int SSS_CMDStartPos   = 0;                           //2byte
   /**
    * Byte offsets are these positions divided by 8: CMD 0, VER 2, MAJOR 4, INIT0 8, INIT1 12,
    * WARN0 16, WARN1 20, MODE0 24 and MODE1 28. MODE1 ends at byte 32, which equals DataSize.
    */
   protected static final int SSS_VERStartPos   = 4 * 4;                       //2byte
   protected static final int SSS_MAJORStartPos = SSS_VERStartPos + (2  * 8);  //4byte
   protected static final int SSS_INIT0StartPos = SSS_MAJORStartPos + (4 * 8); //4byte
   protected static final int SSS_INIT1StartPos = SSS_INIT0StartPos + (4 * 8); //4byte
   protected static final int SSS_WARN0StartPos = SSS_INIT1StartPos + (4 * 8); //4byte
   protected static final int SSS_WARN1StartPos = SSS_WARN0StartPos + (4 * 8); //4byte
   protected static final int SSS_MODE0StartPos = SSS_WARN1StartPos + (4 * 8); //4byte
   protected static final int SSS_MODE1StartPos = SSS_MODE0StartPos + (4 * 8); //4byte
   // end of FW declarations.



    
    public byte[] RawData;
    
    /**
     * This is the size of the status words only; the checksum bytes added by the constructor are
     * not counted.
     */
    public int getDataSize(){
        return DataSize;
    }
    
    /**
     * Each field keeps the value its getter last decoded. The getters always re-read RawData, so
     * these fields can be stale between calls.
     */
    protected short SSS_CMD;
    protected short SSS_VER;
    protected int SSS_MAJOR;
    protected int SSS_INIT0;
    protected int SSS_INIT1;
    protected int SSS_WARN0;
    protected int SSS_WARN1;
    protected int SSS_MODE0;
    protected int SSS_MODE1;
    
    public short GetCMD(){
        // Two bytes at byte offset 0 are converted and then byte-swapped by the Converters helper.
        // The other getters follow the same pattern with their own offset and width.
        SSS_CMD = Converter.BufToShort(GetMemberData(SSS_CMDStartPos, 2));
        SSS_CMD = Converter.ShortFlipEndian(SSS_CMD);
        return SSS_CMD;
    }
    public short GetVER(){
        SSS_VER = Converter.BufToShort(GetMemberData(SSS_VERStartPos, 2));
        SSS_VER = Converter.ShortFlipEndian(SSS_VER);
        return SSS_VER;
    }
    public int GetMAJOR(){
        SSS_MAJOR = Converter.BufToInt(GetMemberData(SSS_MAJORStartPos, 4));
        SSS_MAJOR = Converter.IntFlipEndian(SSS_MAJOR);
        return SSS_MAJOR;
    }
    public int GetINIT0(){
        SSS_INIT0 = Converter.BufToInt(GetMemberData(SSS_INIT0StartPos, 4));
        SSS_INIT0 = Converter.IntFlipEndian(SSS_INIT0);
        return SSS_INIT0;
    }
    public int GetINIT1(){
        SSS_INIT1 = Converter.BufToInt(GetMemberData(SSS_INIT1StartPos, 4));
        SSS_INIT1 = Converter.IntFlipEndian(SSS_INIT1);
        return SSS_INIT1;
    }
    public int GetWARN0(){
        SSS_WARN0 = Converter.BufToInt(GetMemberData(SSS_WARN0StartPos, 4));
        SSS_WARN0 = Converter.IntFlipEndian(SSS_WARN0);
        return SSS_WARN0;
    }
    public int GetWARN1(){
        SSS_WARN1 = Converter.BufToInt(GetMemberData(SSS_WARN1StartPos, 4));
        SSS_WARN1 = Converter.IntFlipEndian(SSS_WARN1);
        return SSS_WARN1;
    }
    public int GetMODE0(){
        SSS_MODE0 = Converter.BufToInt(GetMemberData(SSS_MODE0StartPos, 4));
        SSS_MODE0 = Converter.IntFlipEndian(SSS_MODE0);
        return SSS_MODE0;
    }
    public int GetMODE1(){
        SSS_MODE1 = Converter.BufToInt(GetMemberData(SSS_MODE1StartPos, 4));
        SSS_MODE1 = Converter.IntFlipEndian(SSS_MODE1);
        return SSS_MODE1;
    }
    
    /**
     * The buffer holds the 32 status bytes followed by NumChecksumBytes more that no getter reads.
     * Converter must be created here because every getter uses it.
     */
    public RIStatusData(int NumChecksumBytes) {
       RawData = new byte[DataSize + NumChecksumBytes];
       Converter = new Converters();
    }

    /**
     * Any number from 0 to 255 maps to a word and a bit position; 256 or more leaves ActualBit at
     * -1 and gives false. Example: ssNoDDS is 0xAD, or 173, which is below 192, so WARN1 is read
     * and bit 173 % 160 = 13 is tested.
     */
    public boolean IsBitSet(int Bit) {
       boolean RetVal = false;
       int Num = 0;
       int ActualBit = -1;
       if (Bit < 16) {
          ActualBit = Bit;
          // The short is sign-extended to int, but bits 0 to 15 keep their values, and only those
          // are tested.
          Num = GetCMD();
       } else if (Bit < 32) {
          // Within each branch the modulo equals subtracting the range start, since the earlier
          // branches have already taken every smaller number.
          ActualBit = Bit % 16;
          Num = GetVER();
       } else if (Bit < 64) {
          ActualBit = Bit % 32;
          Num = GetMAJOR();
       } else if (Bit < 96) {
          ActualBit = Bit %  64;
          Num = GetINIT0();
       } else if (Bit < 128) {
          ActualBit = Bit % 96;
          Num = GetINIT1();
       } else if (Bit < 160) {
          ActualBit = Bit % 128;
          Num = GetWARN0();
       } else if (Bit < 192) {
          ActualBit = Bit % 160;
          Num = GetWARN1();
       } else if (Bit < 224) {
          ActualBit = Bit % 192;
          Num = GetMODE0();        
       } else if (Bit < 256) {
          ActualBit = Bit % 224;
          Num = GetMODE1();
       }
       if (ActualBit != -1) {
          // After the shift the tested bit sits at bit 0. An arithmetic shift may bring in ones
          // from the sign bit, but the mask below keeps only bit 0.
          Num = Num >> ActualBit;
          if ((Num & 1) == 1) {
             RetVal = true;
          }
       }
       return RetVal;
    }

    /**
     * Nine words, two shorts and seven ints: 2*2 + 7*4 = 32 bytes.
     */
    protected static final int DataSize = 32;
    
    /**
     * MemberPosition is in bits, like the StartPos constants, and is divided by 8 to get the byte
     * offset. RawData must reach that offset plus Size, or System.arraycopy throws.
     */
    protected byte[] GetMemberData(int MemberPosition, int Size){
        byte[] Buf2 = new byte[Size];
        System.arraycopy(RawData, MemberPosition/8, Buf2, 0, Size);
        return Buf2;
    }

    /**
     * Created by the constructor and used by every getter.
     */
    protected Converters Converter;

}
