/*
 * Enhanced midrange overrides: larger DMA read and streaming sizes, a fixed Id for one-time DMA
 * reads, and BDM status handling. ProcessOneTimeDMARead and GetAdditionalErrorInfo share one
 * lazily built BDMErrors, so whichever runs first fetches the message map from Msgs, once per
 * object. GetSpecialRemaps adds address remaps for one header only.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class EnhancedMidrange_Family extends Midrange_Family {
	@Override
	public int MaxDMAReadSize() {
		return 940;
	}

	@Override
    public void AdjustOneTimeDMARead(RIOneTimeDMARead Read) {
		Read.Id = 12;
	}

	@Override
	public byte[] ProcessOneTimeDMARead(byte[] Buf, RIMessagesInterface Msgs) {
		// The first two bytes carry a status, where zero means success. Example: a 10-byte reply
		// with status 0 returns its last 8 bytes. A nonzero status prints its message if the code
		// is known and returns null, so callers must check for null.
		short PassFail = convert.ShortFlipEndian(convert.BufToShort(Buf));
		String ErrorMsg = null;

		if(PassFail != 0) {
			if(bdmErrors == null) {
				bdmErrors = new BDMErrors(Msgs);
			}
			if((ErrorMsg = bdmErrors.GetError(PassFail)) != null)
				Msgs.OutputMessage(ErrorMsg, false);

			return null;
		}

		return Arrays.copyOfRange(Buf, 2, Buf.length);
	}

    @Override
	public MemoryTransfer[] GetSpecialRemaps(String DeviceName, String HeaderName) {
		MemoryTransfer[] Transfers = null;

		// Any other header returns null, not an empty array.
		if(HeaderName.equals("AC244055")) {
			ArrayList<MemoryTransfer> MTs = new ArrayList<MemoryTransfer>();
			// Map the first two addresses of each 0x80 block of linear data memory to their banked addresses
			long Addr = 0x2000;
			// Walks 0x2000 to 0x2FFF as 32 blocks of 0x80. In each block the first if handles
			// offset 0 and steps to offset 1, and the second if handles offset 1 and jumps 0x7F to
			// the next block start. This visits 0x2000, 0x2001, 0x2080 and so on, giving 64
			// transfers in all.
			while(Addr < 0x3000) {
				if(Addr % 0x80 == 0) {
					long Temp = ConvertLinearToBanked(Addr);
					MTs.add(new MemoryTransfer(FileRegisters.class, Addr, Addr, Temp, 1, 0));
					Addr += 1;
				}
				if(Addr % 0x80 == 1) {
					long Temp = ConvertLinearToBanked(Addr);
					MTs.add(new MemoryTransfer(FileRegisters.class, Addr, Addr, Temp, 1, 0));
					Addr += 0x7F;
				}
			}
			if(MTs.size() > 0) {
				Transfers = new MemoryTransfer[MTs.size()];
				MTs.toArray(Transfers);
			}
		}

		return Transfers;
	}

	protected long ConvertLinearToBanked(long LinearAddr) {
		long RetVal = LinearAddr;

		RetVal -= 0x2000;
		long Bank = RetVal/80;
		long Offset = RetVal - (Bank*80);
		RetVal = (Bank*128) + 0x20 + Offset;

		return RetVal;
	}

    @Override
	public Collection<String> GetAdditionalErrorInfo(short Operation, long ErrorCode, RIMessagesInterface Msgs, boolean DisplayMessage) {
		Collection<String> Errors = new ArrayList<String>();

		// Only operation 100 is decoded; any other value returns an empty collection. The long
		// code is cast to int before the lookup, so only its low 32 bits count.
		switch(Operation) {
			case 100:
				String Msg;

				if(bdmErrors == null) {
					bdmErrors = new BDMErrors(Msgs);
				}
				if((Msg = bdmErrors.GetError((int)ErrorCode)) != null) {
					if(DisplayMessage)
						Msgs.OutputMessage(Msg, false);
					Errors.add(Msg);
				}
				break;
		}
		return Errors;
	}

	@Override
	public int GetMaxStreamingDataSize() {
		// 32 * 1024 = 32768.
		return 32*1024;
	}

	/**
	 * Shared by both error paths and null until one of them first needs it.
	 */
	protected BDMErrors bdmErrors = null;
}
