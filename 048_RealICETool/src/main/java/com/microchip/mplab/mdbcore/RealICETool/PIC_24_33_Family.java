package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.crownking.edc.Bitfield;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import org.openide.util.Exceptions;

/** PIC24/dsPIC33 Instruction Family Class.
 *
 ****************************************************************************/
public class PIC_24_33_Family extends RIFamilyBase {

  @Override
  public boolean AllowChunkification() {
    return true;
  }

  @Override
  public int AdjPgmMemByteOrderForSend(byte[] buf, int BytesRead) {
    // Packs the 8-byte groups into 6-byte groups and returns the packed length, e.g. 16 bytes in
    // gives 12 bytes out.
    int i=0, BufIndex = 0;
    // Eight spare bytes let the last group be read in full when BytesRead is not a multiple of 8.
    byte NewBuf[] = new byte[BytesRead + 8];     // Add 8 just so we know we won't fail due to mismatch
    int test = 0;

    System.arraycopy(buf, 0, NewBuf, 0, BytesRead);
    
    try {
      for (i = 0; i < BytesRead; i += 8) {
        if (i == 2744)
          test++;
        // Byte 6 of each group replaces byte 3 before the first six bytes are copied out.
        NewBuf[i + 3] = NewBuf[i + 6];
        System.arraycopy(NewBuf, i, buf, BufIndex, 6);
        BufIndex += 6;
      }
    } catch (Exception Ex) {
      int j =0;
    }

    return BufIndex;
  }

  @Override
  public byte[] AdjPgmMemByteOrderAfterReceive(long StartAddress, byte[] buf, long BytesRead) {
    // Room for the expanded data: each 6-byte group grows to 8, about four thirds of the input.
    byte NewBuf[] = new byte[(((int) BytesRead + 1) * 4) / 3];
    byte RetBuf[] = null;
    byte Temp; 
    int Index = 0;

    // Each 6-byte group becomes 8 bytes: byte 3 moves to position 6, a zero fills the old slot 3
    // and position 7.
    for (int i = 0; i < BytesRead; i += 6) {
      Temp = buf[i + 3];
      buf[i + 3] = 0x00;
      System.arraycopy(buf, i, NewBuf, i + Index, 6);
      NewBuf[i + 6 + Index] = Temp;
      NewBuf[i + 7 + Index] = 0x00;
      Index += 2;
    }

    // For 12 bytes read, Index ends at 4, so 16 bytes are returned.
    RetBuf = new byte[(int) BytesRead + Index];    // 'Index' is the number of bytes added to the byte stream from the previous bytes read
    System.arraycopy(NewBuf, 0, RetBuf, 0, RetBuf.length);

    return RetBuf;
  }

  @Override
  public int GetActualMemByteSize(int MemType, int OriginalBytes) {
    int Size = OriginalBytes;

    switch (MemType) {
      case 0:
      case 4:
        /* The assumption is OriginalBytes is an address count and we want to 
         * return bytes.  Since there are three bytes per address,
         * we actually have OriginalBytes * 3/4 bytes.
         */
        Size = (Size * 3) / 4;
        break;
    }

    return Size;
  }

  @Override
  public RIDevDataBaseInfo GetDDS(RIDevDataBaseInfo Data) {
    return new dsPIC33FJ256GP710DDSData(Data);
  }

  @Override
  public int GetSoftwareBPInstruction(ITranslator translator, long Address, VATT vatt) {
    return 0xDA4000;
  }

  @Override
  public long GetNumBytesForPgmMemReceive(long StartAddr, long EndAddr, int BytesPerAddr) {
    long NumBytes = super.GetNumBytesForPgmMemReceive(StartAddr, EndAddr, BytesPerAddr);

    // Three of every four bytes carry data, so 400 bytes become 300.
    NumBytes = (NumBytes * 3) / 4;

    return NumBytes;
  }

  @Override
  public int GetProgramBoundary() {
    return 256;
  }

  @Override
  public boolean SupportsRunTimeRead() {
    return true;        // The debug runtime read command is supported
  }

  @Override
  public boolean SupportsDebugClockSwitching() {
    return true;
  }

  @Override
  public int GetDefaultTargetInstructionSpeed() {
    return 40000000;
  }

  @Override
  public void DelayBetweenPgmAndPostPgm(FamilyDefinitions.SubFamily SFamily) {
    // Only dsPIC30 SMPS parts get a pause here
    if (SFamily == FamilyDefinitions.SubFamily.DSPIC30SMPS) {
      try {
        System.out.println("DelayBetweenPgmAndPostPgm");
        Thread.sleep(500);
      } catch (InterruptedException ex) {
        Exceptions.printStackTrace(ex);
      }
    }
  }

  @Override
  public boolean SerialNumInTestMem() {
    return false;
  }

  @Override
  public boolean UnpackConfigReads(int BytesPerWord) {
    return false;
  }

  @Override
  public boolean ExludeFromCfgMask(Bitfield field) {
    boolean RetVal = false;
    String Name = field.getName();
    
    // Leave out bitfields named like "S1DEBUG" and "S2DEBUG"
    if ((Name.startsWith("S")) && (Name.endsWith("DEBUG"))) {
      RetVal = true;
    }
    
    return RetVal;
  }
  
}
