/*
 * Specializes the midrange family for enhanced midrange devices with fixed DMA and streaming
 * limits, a one-time DMA read id and special remaps for one header. Replies from a one-time DMA
 * read and extra error lookups both decode error codes through one BDMErrors instance. That
 * instance is created on first use by whichever method meets an error first and is then shared.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.Converters;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * This class used for EnhancedMidrange family devices.
 *
 * If derivative devices need special containers, add them at this position.
 * Otherwise, add them to the appropriate parent class.
 *
 */
public class EnhancedMidrange_Family extends Midrange_Family {

    /**
     * Maximum DMA Read size for enhanced Midrange family devices.
     */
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
        Converters con = new Converters();
        // The first two bytes of the reply are a status word, and zero means success. On failure
        // the method returns null and prints the error text if BDMErrors knows the code.
        short PassFail = con.ShortFlipEndian(con.BufToShort(Buf));
        byte RawDataBuf[] = null;
        String ErrorMsg = null;

        if (PassFail != 0) {
            if (bdmErrors == null) {
                bdmErrors = new BDMErrors(Msgs);
            }
            if ((ErrorMsg = bdmErrors.GetError(PassFail)) != null) {
                Msgs.OutputMessage(ErrorMsg, false);
            }
        } else {
            // On success the payload is everything after the 2-byte status, so a 10-byte reply
            // yields 8 data bytes.
            RawDataBuf = Arrays.copyOfRange(Buf, 2, Buf.length);
        }
        return RawDataBuf;
    }

    @Override
    public MemoryTransfer[] GetSpecialRemaps(String DeviceName, String HeaderName) {
        // Any header other than AC244055 gets null.
        MemoryTransfer[] Transfers = null;
        if (HeaderName.equals("AC244055")) {
            ArrayList<MemoryTransfer> MTs = new ArrayList<MemoryTransfer>();
            long Addr = 0x2000;
            // Each 128-address block from 0x2000 to 0x2FFF adds transfers for its first two
            // addresses only. For example, 0x2000 and 0x2001 are added, then Addr jumps to 0x2080.
            // That gives 32 blocks and 64 transfers in all.
            while (Addr < 0x3000) {
                if ((Addr % 128) == 0) {
                    long Temp = ConvertLinearToBanked(Addr);
                    MTs.add(new MemoryTransfer(FileRegisters.class, Addr, Addr, Temp, 1, 0));
                    Addr++;
                }
                if ((Addr % 128) == 1) {
                    long Temp = ConvertLinearToBanked(Addr);
                    MTs.add(new MemoryTransfer(FileRegisters.class, Addr, Addr, Temp, 1, 0));
                    Addr += 127;
                }
            }
            if (MTs.size() > 0) {
                Transfers = new MemoryTransfer[MTs.size()];
                MTs.toArray(Transfers);
            }
        }
        return Transfers;
    }

    /**
     * Maps a linear address to a banked one. Each bank holds 80 linear bytes, placed at offset
     * 0x20 within a 128-address bank. For example, 0x2081 gives offset 129, which is bank 1 offset
     * 49, so the result is 128 + 32 + 49 = 0xD1.
     */
    protected long ConvertLinearToBanked(long LinearAddr) {
        long RetVal = LinearAddr;
        // first make it an offset.
        RetVal -= 0x2000;
        long Bank = RetVal / 80;
        long Offset = RetVal - (Bank * 80);
        RetVal = (Bank * 128) + 0x20 + Offset;
        return RetVal;
    }

    @Override
    public Collection<String> GetAdditionalErrorInfo(short Operation, long ErrorCode, RIMessagesInterface Msgs, boolean DisplayMessage) {
        String Msg;
        Collection<String> Errors = new ArrayList<String>();

        // Only operation 100 is looked up. For any other operation, or an unknown code, the
        // returned collection is empty.
        switch (Operation) {
            case 100:
                if (bdmErrors == null) {
                    bdmErrors = new BDMErrors(Msgs);
                }
                if ((Msg = bdmErrors.GetError((int) ErrorCode)) != null) {
                    if (DisplayMessage) {
                        Msgs.OutputMessage(Msg, false);
                    }
                    Errors.add(Msg);
                }
                break;
            default:
                break;
        }
        return Errors;
    }

    @Override
    public int GetMaxStreamingDataSize() {
        return 0x8000;
    }
    protected BDMErrors bdmErrors = null;
}
