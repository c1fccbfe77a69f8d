package com.microchip.mplab.mdbcore.PICKit3Tool;

import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.mdbcore.RealICETool.RIFirmwareDownloader;

import java.util.Arrays;

public class PK3FirmwareDownloader extends RIFirmwareDownloader {


	public PK3FirmwareDownloader(String APFile, int APVersionPos, String RSFile, int RSVersionPos, String FPGAFile, int FPGAVersionPos, String BootloaderFile, MPLABDocumentLocator DocLocator)
	{
		super(APFile, APVersionPos, RSFile, RSVersionPos, FPGAFile, FPGAVersionPos, BootloaderFile, DocLocator);
	}

	@Override
	protected int AdjustHexFileDataForSend(byte[] Buf, int Len) {

		//PK3 keeps only the first 3 bytes of every 4 byte word
		//Round up to whole words, 3 bytes each
		int NewSize = ((Len + 3)/4) * 3;
		NewSize = ((NewSize + 191)/192) * 192; //Round up to next multiple of 192
		byte[] NewBuf = new byte[NewSize];
		Arrays.fill(NewBuf, (byte)0xff);
		int i = 0, j = 0;

		// Reads Buf up to i + 2 for the last word, so Buf must reach past Len when Len is not a
		// multiple of 4.
		while(i < Len)
		{
			NewBuf[j] = Buf[i];
			NewBuf[j + 1]= Buf[i + 1];
			NewBuf[j + 2]= Buf[i + 2];

			i+=4;
			j += 3;
		}

		//Transfer the modified data back to original buffer
		System.arraycopy(NewBuf, 0, Buf, 0, NewSize);

		return NewSize;
	}

}
