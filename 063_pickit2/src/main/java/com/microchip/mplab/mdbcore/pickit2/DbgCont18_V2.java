package com.microchip.mplab.mdbcore.pickit2;

import java.util.logging.Level;

import com.microchip.mplab.mdbcore.pickit2.Enums.FWCommands;
import com.microchip.mplab.mdbcore.pickit2.FWScript.ScriptID;
import com.microchip.mplab.mdbcore.pickit2.PKException.PKExceptionType;

/**
 * Debug controller for new debug engine
 */
class DbgCont18_V2 extends DbgCont18F {
  /**
   * DbgCont18_V2
   */
  public DbgCont18_V2() {
    super();
  }

  /**
   * ReadFileRegistersRaw
   *
   * @param StartAddress first word to read
   * @param NumWords     number of consecutive words to read
   * @param pBuffer      where data is to be stored
   * @throws PKException
   */
  @Override
  public void ReadFileRegistersRaw(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
      checkForHalt();
    final int MAX_WORDS_PER_READ = 50; // max bytes per transacion is 64
    int ComOff = 0;
    int W = 0;
    int WordsThisRead;
    final byte[] RBuf = new byte[64];
    final byte[] WBuf = new byte[64];

    if (!Halted()) {
      throw new PKException(PKExceptionType.IDS_STR_ERR0039_NOT_HALTED);
    }

    // Addresses with all of the 0xD0000000 bits set are read with the shadow bit set; all others
    // are read with it cleared.
    if ((StartAddress & 0xD0000000) == (long) 0xD0000000) // EEHRD0
    {
      if (!SetShadowBit(true, RBuf)) {
        throw new PKException(PKExceptionType.IDS_STR_ERR0030_FAILED_DEBUG_SYNC);

      }
    }
    else if (!SetShadowBit(false, RBuf)) {
      throw new PKException(PKExceptionType.IDS_STR_ERR0030_FAILED_DEBUG_SYNC);
    }

    while (W < NumWords) {
      // How many words to read this time...?
      WordsThisRead = NumWords - W;
      if (WordsThisRead > MAX_WORDS_PER_READ) {
        WordsThisRead = MAX_WORDS_PER_READ;
      }

      String OutStr = String.format("     -- Read File Register A=0x%X #W=0x%X--", StartAddress + W, WordsThisRead);
      logger.log(Level.FINE, OutStr);

      ComOff = 0;
      WBuf[ComOff++] = FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();           // Clear the uploadBuffer
      WBuf[ComOff++] = FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();         // Clear the downloadBuffer
      WBuf[ComOff++] = FWCommands.FWCMD_DOWNLOAD_DATA.getValue();               // DownloadDataToFW
      WBuf[ComOff++] = 6;                                                       // Length
      // Only the low 16 bits reach the target, so the 0xD0000000 marker bits are not sent.
      WBuf[ComOff++] = (byte) ((StartAddress + W) % 256);                          // Low byte
      WBuf[ComOff++] = (byte) ((StartAddress + W) / 256);                          // High byte
      WBuf[ComOff++] = (byte) (WordsThisRead);                                  // TxCount lo
      WBuf[ComOff++] = (byte) 0;                                                 // TxCount hi
      WBuf[ComOff++] = (byte) (WordsThisRead - 1);                              // RxCount
      WBuf[ComOff++] = 0;                                                       // RxCount
      WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();                  // RunScriptAtLoc
      WBuf[ComOff++] = (byte) commonController.getScriptLocation(ScriptID.SID_DEBUG_FILE_RD); // Script location
      WBuf[ComOff++] = 1;                                                       // Wait
      WBuf[ComOff++] = FWCommands.FWCMD_UPLOAD_DATA.getValue();                 // UploadDataFromFW

      api.customAlgorithm(WBuf, ComOff, RBuf);

      if ((((RBuf[0] & 0xFF) == ((WordsThisRead + 1) & 0xFF))) && ((RBuf[1] & 0xFF) == 3))                   // Added 1 PK2 cmd has 3 responce bytes (transcode transid and length) PIC
      {
        for (int I = 0; I < WordsThisRead; I++)  // Copy data data back
        {
          pBuffer[W + I] = RBuf[2 + I];  // Skip over transcode and id
        }
      }
      else {
        api.checkDebugErrorReturn(RBuf);// This may end here
        throw new PKException(PKExceptionType.IDS_STR_ERR0030_FAILED_DEBUG_SYNC); // If checkDebugErrorReturn didn't kick out

      }
      W += WordsThisRead;
    }
  }

  /**
   * WriteFileRegistersRaw
   *
   * @param StartAddress first word to write
   * @param NumWords     number of consecutive words to write
   * @param pBuffer      where data to be written is stored
   * @throws PKException
   */
  @Override
  public void WriteFileRegistersRaw(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
    final int MAX_WORDS_PER_READ = 50; // max bytes per transacion is 64
    int ComOff = 0;
    int W = 0;
    int W2 = 0;
    int WordsThisWrite;
    final byte[] RBuf = new byte[64];
    final byte[] WBuf = new byte[64];

    // The target is halted, or the call throws, before any register is written.
    EnterDebugMode(true);

    if ((StartAddress & 0xD0000000) == (long) 0xD0000000) // EEHRD0
    {
      if (!SetShadowBit(true, RBuf)) {
        throw new PKException(PKExceptionType.IDS_STR_ERR0030_FAILED_DEBUG_SYNC);
      }
    }
    else if (!SetShadowBit(false, RBuf)) {
      throw new PKException(PKExceptionType.IDS_STR_ERR0030_FAILED_DEBUG_SYNC);
    }

    while (W < NumWords) {
      ComOff = 0;
      // How many words to write this time...?
      WordsThisWrite = NumWords - W;
      if (WordsThisWrite > MAX_WORDS_PER_READ) {
        WordsThisWrite = MAX_WORDS_PER_READ;
      }

      logger.log(Level.FINE, "     -- Write File Registers --");

      WBuf[ComOff++] = FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();           // Clear the uploadBuffer
      WBuf[ComOff++] = FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();         // Clear the downloadBuffer
      WBuf[ComOff++] = FWCommands.FWCMD_DOWNLOAD_DATA.getValue();               // DownloadDataToFW
      // Length
      WBuf[ComOff++] = (byte) (WordsThisWrite + 6);

      // Start Address
      WBuf[ComOff++] = (byte) ((StartAddress + W) % 256);
      WBuf[ComOff++] = (byte) ((StartAddress + W) / 256);

      // Num bytes to Send
      WBuf[ComOff++] = (byte) (WordsThisWrite & 0xFF);
      WBuf[ComOff++] = 0;

      // First data byte
      WBuf[ComOff++] = pBuffer[W];

      // RxCount
      WBuf[ComOff++] = (byte) (((WordsThisWrite - 1) & 0xFF));
      WBuf[ComOff++] = 0;


      // Remaining data bytes
      for (W2 = 1; W2 < WordsThisWrite; W2++) {
        WBuf[ComOff++] = pBuffer[W + W2];
      }


      WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();                  // RunScriptAtLoc
      WBuf[ComOff++] = (byte) commonController.getScriptLocation(ScriptID.SID_DEBUG_FILE_WR); // Script location

      WBuf[ComOff++] = 1;                                                       // Wait

      // Receive response
      WBuf[ComOff++] = FWCommands.FWCMD_UPLOAD_DATA.getValue();                 // UploadDataFromFW

      api.customAlgorithm(WBuf, ComOff, RBuf);

      // Every chunk must return the one-byte write reply with code 4, or the write stops with a
      // sync error.
      if (((RBuf[0] & 0xFF) == 1) && ((RBuf[1] & 0xFF) == 4)) {
        // File register write OK.
      }
      else {
        api.checkDebugErrorReturn(RBuf);
        throw new PKException(PKExceptionType.IDS_STR_ERR0030_FAILED_DEBUG_SYNC);
      }
      W += WordsThisWrite;
    }
  }
}
