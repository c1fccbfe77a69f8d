package com.microchip.mplab.mdbcore.PICKit3Tool;

import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.mdbcore.RealICETool.RIFirmwareDownloader;

import java.util.Arrays;

public class PK3FirmwareDownloader extends RIFirmwareDownloader
{

  public PK3FirmwareDownloader(String APFile, int APVersionPos, String RSFile, int RSVersionPos, String FPGAFile, int FPGAVersionPos,
                               String BootloaderFile, MPLABDocumentLocator DocLocator, String PowerMonFile, int PowerMonPos, MPLABDocumentLocator BootDocLocator)
  {
    super(APFile, APVersionPos, RSFile, RSVersionPos, FPGAFile, FPGAVersionPos, BootloaderFile, DocLocator,PowerMonFile,PowerMonPos, BootDocLocator);
  }


  // Packs the data by keeping three bytes out of every four and dropping the fourth,
  // then rounds the size up to a multiple of 192 bytes, padding with 0xff.
  //
  @Override
  protected int AdjustHexFileDataForSend(byte [] Buf, int Len)
  {
    // Every 4 input bytes keep 3, rounded up: Len 10 gives 3 groups, so 9 bytes, then padded to
    // 192.
    int NewSize = (Len + 3) / 4 * 3;
    // Rounds up to a multiple of 192, e.g. 200 becomes 384.
    NewSize = (NewSize + 191) / 192 * 192;

    byte[] NewBuf = new byte[NewSize];
    Arrays.fill(NewBuf, (byte) 0xff);
    // Reads Buf[i+1] and Buf[i+2] in the last group, so Len must leave those indexes inside Buf.
    for(int i=0,j=0; i<Len; i+=4,j+=3)
    {
      NewBuf[j] = Buf[i];
      NewBuf[j+1] = Buf[i+1];
      NewBuf[j+2] = Buf[i+2];
    }
    // The packed result is written back into Buf, so Buf must be at least NewSize long.
    System.arraycopy(NewBuf, 0, Buf, 0, NewSize);
    return(NewSize);
  }
}
