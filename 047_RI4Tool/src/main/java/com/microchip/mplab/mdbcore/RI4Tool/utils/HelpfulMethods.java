/*
 * Helpers for memory-range and word-buffer handling. They align address ranges to boundaries,
 * convert words to and from byte buffers, mask and patch words inside memory images, and sort,
 * merge, split and partition address ranges. They also filter and reorder region lists, format
 * ranges and bytes as text, and compare two images to find the words that need writing. The
 * methods are independent entry points: no call order is needed, and the only shared state is the
 * converter and resource bundle fields. Some build on others, such as the boundary, word-size and
 * polarity helpers. Many methods change the lists or buffers passed to them in place.
 */
package com.microchip.mplab.mdbcore.RI4Tool.utils;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.RealICETool.utils.XMLHelpers;
import com.microchip.mplab.mdbcore.usedmemoryutil.MemoryRegion;
import com.microchip.mplab.open.util.binaryconversion.Converters;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.w3c.dom.Node;

/**
 * Holds no per-call state; every method works only on its arguments plus the shared converter and
 * bundle fields declared at the bottom.
 */
public class HelpfulMethods {

    /**
     * Selects which single-bit transition checkBitPolarityChange treats as a hit; none disables
     * the check entirely.
     */
    public enum PolarityCheck {
        none,
        OneToZero,
        ZeroToOne
    }

    /**
     * Aligns one range in place by wrapping it in a temporary list, so the caller's object
     * receives the new Start and End.
     */
    public void BoundaryAdjustRange(MemoryRange MR, int Boundary, boolean DecrementEndAddr) {
        ArrayList<MemoryRange> AMR = new ArrayList<MemoryRange>();
        AMR.add(MR);
        // Long.MAX_VALUE for both absolute bounds turns off the whole-span and clamping branches.
        // The final removal test then drops the range from the temporary list only, which does not
        // undo the fields already written to MR.
        BoundaryAdjustRanges(AMR, Boundary, DecrementEndAddr, Long.MAX_VALUE, Long.MAX_VALUE);
    }

    /**
     * Widens each range outward to whole Boundary blocks, optionally clamps it to [AbsBegin,
     * AbsEnd], and drops ranges that end up outside those bounds. Long.MAX_VALUE in AbsEnd or
     * AbsBegin means that bound is unset. Boundary must be nonzero because it is used as a
     * modulus.
     */
    public void BoundaryAdjustRanges(Collection<MemoryRange> MR, int Boundary, boolean DecrementEndAddr, long AbsEnd, long AbsBegin) {
        long Start, End, Offset;
        ArrayList<MemoryRange> Remove = new ArrayList<MemoryRange>();
        for (MemoryRange mr : MR) {
            Start = mr.Start;
            End = mr.End;

            // With DecrementEndAddr the incoming End is treated as exclusive, so 0x200 becomes
            // 0x1FF before rounding.
            if (DecrementEndAddr) {
                End -= 1;
            }
            // When the absolute span is exactly one boundary block, the range becomes that whole
            // span without any rounding.
            if (AbsEnd != Long.MAX_VALUE && (AbsEnd - AbsBegin + 1) == Boundary) {
                mr.End = AbsEnd;
                mr.Start = AbsBegin;
            } else {
                // Rounds Start down to a multiple of Boundary, since the expression reduces to
                // Start minus Offset. Example: Start 0x105 with Boundary 0x40 gives Offset 5 and
                // Start 0x100.
                if (Start != 0 && ((Offset = (Start) % Boundary) != 0)) {
                    Start = Start - (Boundary - (Boundary - Offset));
                }
                // Rounds End up so that End+1 is a multiple of Boundary. Example: End 130 with
                // Boundary 64 gives 131 % 64 = 3, so End becomes 130 + 61 = 191, and 192 is 3 ×
                // 64.
                if ((Offset = ((End + 1) % Boundary)) != 0) {
                    End += (Boundary - Offset);
                }

                // Clamps only when the rounded range straddles the bound. A range lying wholly on
                // one side keeps its rounded value and is handled by the removal test below.
                if (AbsBegin != Long.MAX_VALUE && (Start < AbsBegin && End > AbsBegin)) {
                    mr.Start = AbsBegin;
                } else {
                    mr.Start = Start;
                }
                if (AbsEnd != Long.MAX_VALUE && (Start < AbsEnd && End > AbsEnd)) {
                    mr.End = AbsEnd;
                } else {
                    mr.End = End;
                }
            }

            // Uses the rounded but unclamped Start and End, so a range is kept when any part of it
            // touches [AbsBegin, AbsEnd].
            if (!(Start > AbsEnd || End < AbsBegin)) { 

            } else {
                Remove.add(mr);
            }
        }

        // Removal happens in a second pass because removing from MR while iterating it would break
        // the for-each iterator.
        for (MemoryRange mr : Remove) {
            MR.remove(mr);
        }
    }

    /**
     * Rounds one address the same way BoundaryAdjustRanges does: down to a block start for a start
     * address, or up to a block's last address otherwise. Example with Boundary 16: start 0x23
     * becomes 0x20, and end 0x23 becomes 0x2F.
     */
    public long BoundaryAdjustAddr(long Addr, int Boundary, boolean StartAddress) {
        long Offset;
        long RetVal = Addr;

        if (StartAddress) {
            // Zero is already aligned, so it is skipped. Otherwise the expression subtracts
            // exactly Offset.
            if (RetVal != 0 && (Offset = (RetVal % Boundary)) != 0) {
                RetVal -= (Boundary - (Boundary - Offset));
            }
        } else {
            // Aligned end addresses are one less than a multiple of Boundary, which is why End+1
            // is tested.
            if ((Offset = ((RetVal + 1) % Boundary)) != 0) {
                RetVal += (Boundary - Offset);
            }
        }
        return RetVal;
    }

    /**
     * Encodes the low WordSize bytes of Value through the shared converter, optionally
     * byte-swapped first. Only sizes 1, 2 and 4 are handled; any other size returns null.
     */
    public byte[] GetWordsizeBuffer(int WordSize, long Value, boolean FlipEndian) {
        byte[] Buf = null;
        switch (WordSize) {
            case 1:
                Buf = new byte[1];
                Buf[0] = (byte) (Value);
                break;
            case 2:
                Buf = new byte[2];
                if (FlipEndian) {
                    Buf = Con.ShortToBuf(Con.ShortFlipEndian((short) (Value)));
                }
                else {
                    Buf = Con.ShortToBuf((short) Value);
                }
                break;
            case 4:
                if (FlipEndian) {
                    Buf = Con.IntToBuf(Con.IntFlipEndian((int) Value));
                }
                else {
                    Buf = Con.IntToBuf((int) Value);
                }
               
                break;
            default:
                break;
        }
        return Buf;
    }

    /**
     * Inverse of GetWordsizeBuffer: decodes a 1-, 2- or 4-byte word and returns it as an unsigned
     * value in a long. An unsupported size returns -1, and the 1-byte case reads only Buf[0].
     */
    public long GetWordsizeValue(int Wordsize, byte[] Buf, boolean FlipEndian) {
        short SVal;
        int IVal;
        long RetVal = -1;
        switch (Wordsize) {
            case 1:
                RetVal = (long) Buf[0];
                RetVal &= 0xFF;
                break;
            case 2:
                SVal = Con.BufToShort(Buf);
                if (FlipEndian) {
                    SVal = Con.ShortFlipEndian(SVal);
                }
                // The short is sign-extended on assignment, so the mask restores the unsigned
                // value. Example: a short of 0xFFFF becomes -1L, and -1L & 0xFFFF gives 65535.
                RetVal = SVal;
                RetVal &= 0xFFFF;
                break;
            case 4:
                IVal = Con.BufToInt(Buf);
                if (FlipEndian) {
                    IVal = Con.IntFlipEndian(IVal);
                }
                RetVal = (long) IVal;
                RetVal &= 0xFFFFFFFFL;
                break;
        }
        return RetVal;
    }

    /**
     * Returns a new list with the entries whose range type equals Type, in input order. The
     * entries themselves are the same objects as in Ranges.
     */
    public Collection<MemRegionAndData> GetRegionsForMemType(Collection<MemRegionAndData> Ranges,
            RI4DataInterface.RI4MemTypes Type) {
        ArrayList<MemRegionAndData> NewRanges = new ArrayList<MemRegionAndData>();

        for (MemRegionAndData MRAD : Ranges) {
            if (MRAD.range.Type.equals(Type)) {
                NewRanges.add(MRAD);
            }
        }

        return NewRanges;
    }

    /**
     * Builds a multi-line summary of which memories a set of regions covers. Every program-type
     * region gets its own line with start and end addresses. Each other listed type contributes a
     * single heading however many regions it has, and types not listed in the switch add nothing.
     */
    public String GetMemoryRangeDisplayString(Collection<MemRegionAndData> MRADs, RI4DataInterface data) {
        String RetStr, PgmMemStr, CfgStr, BootMemStr, EEStr, UserIDStr, DataFlashStr,
                FlashDataStr, UserOTPStr;
        RetStr = "";
        PgmMemStr = "";
        CfgStr = "";
        BootMemStr = "";
        EEStr = "";
        UserIDStr = "";
        DataFlashStr = "";
        FlashDataStr = "";
        UserOTPStr = "";
        long Start, End;
        for (MemRegionAndData MRAD : MRADs) {
            // The output order is fixed by the concatenation at the end, not by the order of
            // MRADs.
            switch (MRAD.getMemoryTypesType()) {
                case FileRegs:
                case RWW:
                case Pgm:
                    Start = MRAD.range.Start;
                    End = MRAD.range.End;
                    // Program addresses are passed through the data interface so the displayed
                    // values are in the form it returns, which may differ from the stored byte
                    // addresses.
                    Pair<Long, Long> range = data.byteToInstAddrIfNeeded(new Pair<Long, Long>(Start, End));
                    Start = range.first;
                    End = range.second;
                    PgmMemStr += (Bundle.getString("PROGRAM_MEMORY")
                            + ": " + String.format(Bundle.getString("START_AND_END_ADDR"),
                                    Start, End) + "\n");
                    break;

                case Cfg:
                case OTPConfig:
                    // The empty check keeps only the first heading per memory type, so ten
                    // configuration regions still yield one line.
                    if (CfgStr.isEmpty()) {
                        CfgStr = (Bundle.getString("CONIFGURATION_MEMORY") + "\n");
                    }
                    break;

                case BootFlash:
                    if (BootMemStr.isEmpty()) {
                        BootMemStr = (Bundle.getString("BOOT_CONFIG_MEMORY") + "\n");
                    }
                    break;

                case EEData:
                    if (EEStr.isEmpty()) {
                        EEStr = (Bundle.getString("EEDATA_MEMORY") + "\n");
                    }
                    break;

                case UserID:
                    if (UserIDStr.isEmpty()) {
                        UserIDStr = (Bundle.getString("USERID_MEMORY") + "\n");
                    }
                    break;

                case DataFlash:
                    if (DataFlashStr.isEmpty()) {
                        DataFlashStr = (Bundle.getString("DATA_FLASH_MEMORY") + "\n");
                    }
                    break;

                case FlashData:
                    if (FlashDataStr.isEmpty()) {
                        FlashDataStr = (Bundle.getString("FLASH_DATA_MEMORY") + "\n");
                    }
                    break;

                case UserOTP:
                    if (UserOTPStr.isEmpty()) {
                        UserOTPStr = (Bundle.getString("USER_OTP_MEMORY") + "\n");
                    }
                    break;
            }
        }

        // Program lines come first, then one heading per other memory type in this fixed order. An
        // empty input yields an empty string.
        RetStr += PgmMemStr + CfgStr + BootMemStr + EEStr + UserIDStr
                + DataFlashStr + FlashDataStr + UserOTPStr;

        return RetStr;
    }
    
    /**
     * Scans a text dump line by line and groups the start/end pairs found inside write operation
     * blocks by their type string. Groups keep first-seen order through the LinkedHashMap. Address
     * text is kept exactly as written, hex or decimal.
     */
    public String getProgramRangesString(String ptgdataPath) throws IOException {
        Map<String, List<String>> memoryMap = new LinkedHashMap<>();
        BufferedReader reader = new BufferedReader(new FileReader(ptgdataPath));
        
        boolean inWriteOp = false;
        // The value patterns accept either a 0x-prefixed hex literal or a plain decimal number
        // after optional spaces around '='.
        Pattern opWritePattern = Pattern.compile("Opinfo\\(\"write\"");
        Pattern tStartPattern = Pattern.compile("t\\.start\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)");
        Pattern tEndPattern = Pattern.compile("t\\.end\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)");
        Pattern tTypePattern = Pattern.compile("t\\.type\\s*=\\s*\"([^\"]+)\"");

        String line, currentStart = null, currentEnd = null, currentType = null;

        while ((line = reader.readLine()) != null) {
            line = line.trim();
            
            // A line containing Opinfo("write" opens a block. Lines outside a block are ignored.
            if (opWritePattern.matcher(line).find()) {
                inWriteOp = true;
                continue;
            }

            // The next header line that begins with this marker closes the block.
            if (line.startsWith("######################## Operation Info")) {
                inWriteOp = false;
                continue;
            }

            if (inWriteOp) {
                Matcher startMatcher = tStartPattern.matcher(line);
                Matcher endMatcher = tEndPattern.matcher(line);
                Matcher typeMatcher = tTypePattern.matcher(line);

                // Start, end and type are checked in that order, and each matching line sets only
                // one of them because of the continue statements.
                if (startMatcher.find()) {
                    currentStart = startMatcher.group(1);
                    continue;
                }
                if (endMatcher.find()) {
                    currentEnd = endMatcher.group(1);
                    continue;
                }
                // A range is recorded only when the type line arrives after both start and end
                // have been captured.
                if (typeMatcher.find()) {
                    currentType = typeMatcher.group(1);
                    if (currentStart != null && currentEnd != null && currentType != null) {
                        String range = currentStart + " - " + currentEnd;
                        List<String> ranges = memoryMap.get(currentType);
                        if (ranges == null) {
                            ranges = new ArrayList<>();
                            memoryMap.put(currentType, ranges);
                        }
                        ranges.add(range);
                        // Clearing all three after recording means the next range needs a fresh
                        // start, end and type.
                        currentStart = currentEnd = currentType = null;
                    }
                }
            }
        }

        reader.close();

        StringBuilder sb = new StringBuilder();
        // Output format example: "Pgm:\n    0x0 - 0x1FF\n", with one indented line per range under
        // each type.
        for (Map.Entry<String, List<String>> entry : memoryMap.entrySet()) {
            sb.append(entry.getKey()).append(":\n");
            for (String range : entry.getValue()) {
                sb.append("    ").append(range).append("\n");
            }
        }

        return sb.toString();
    }

    /**
     * Counts how many chunks of MaxChunkSize bytes are needed to carry every region's buffer. An
     * empty collection gives 0, and a MaxChunkSize of 0 throws ArithmeticException.
     */
    public int GetNumChunks(long MaxChunkSize, Collection<MemRegionAndData> MRADs) {
        long TotalSize = 0;
        for (MemRegionAndData MRAD : MRADs) {
            TotalSize += MRAD.Buffer.length;
        }

        // Ceiling division: 1000 bytes with a chunk size of 256 gives 3 full chunks plus a
        // remainder of 232, so 4.
        int NumChunks = (int) (TotalSize / MaxChunkSize);
        if ((TotalSize % MaxChunkSize) != 0) {
            ++NumChunks;
        }
        return NumChunks;
    }

    /**
     * Sorts the list by end address and then merges ranges that overlap or touch, replacing the
     * list's contents in place. An empty list is left unchanged.
     */
    public void OrderMemRegions(List<MemoryRange> MRs) {
        int Size = MRs.size();

        ArrayList<MemoryRange> NewMRs = new ArrayList<MemoryRange>();

        if (Size > 0) {
            MemoryRange[] MRa = new MemoryRange[Size];
            MRs.toArray(MRa);

            // Sort by end address
            for (int x = 0; x < Size; ++x) {
                // A bubble sort with Size passes over the array copy. The caller's list is not
                // touched until the merged result is ready.
                for (int i = 0; i < Size - 1; ++i) {
                    if (MRa[i].End > MRa[i + 1].End) {
                        MemoryRange MR = MRa[i + 1];
                        MRa[i + 1] = MRa[i];
                        MRa[i] = MR;
                    }
                }
            }

            // Merge adjacent and overlapping ranges
            long Start = MRa[0].Start;
            long End = MRa[0].End;
            // While merging, End always equals MRa[i].End because both branches set it to the next
            // element's End, and Start tracks the lowest start in the current group.
            boolean InProgress = false;

            int i = 0;
            for (; i < MRa.length - 1; ++i) {
                // A new group starts only when the next range begins more than one address past
                // the current end. Example: [0-9], [10-19], [30-39] becomes [0-19] and [30-39].
                if (MRa[i].End != (MRa[i + 1].Start - 1) && MRa[i].End < MRa[i + 1].Start) {
                    // The merged range takes its type and flags from the last range of its group,
                    // the one at index i.
                    NewMRs.add(new MemoryRange(Start, End, MRa[i].Type, MRa[i].isExternal, MRa[i].isWritable, MRa[i].isBackup));
                    Start = MRa[i + 1].Start;
                    End = MRa[i + 1].End;
                }
                else {
                    // Sorting by end does not order the starts, so a later range may begin below
                    // the group's start and pull Start down.
                    End = MRa[i + 1].End;
                    if (MRa[i + 1].Start < Start) {
                        Start = MRa[i + 1].Start;
                    }
                }
            }
            // After the loop, i is the last index, which closes the final group.
            NewMRs.add(new MemoryRange(Start, End, MRa[i].Type, MRa[i].isExternal, MRa[i].isWritable, MRa[i].isBackup));

            if (!NewMRs.isEmpty()) {
                MRs.clear();
                for (MemoryRange M : NewMRs) {
                    MRs.add(M);
                }
            }
        }
    }

    /**
     * ANDs every complete word of buf with mask in place. A trailing partial word is left
     * untouched, and sizes other than 1, 2 or 4 change nothing.
     */
    public void applyMaskToEntireBuf(byte[] buf, int bytesPerWord, long mask) {
        short Word;
        int intWord;
        for (int index = 0; index < buf.length; index += bytesPerWord) {
            if ((index + bytesPerWord) <= buf.length) {
                switch (bytesPerWord) {
                    case 1:
                        buf[index] = (byte) (buf[index] & mask);
                        break;

                    case 2:
                        // The word is swapped after decoding and swapped back before storing, so
                        // the mask applies in the opposite byte order from the converter's plain
                        // decoding.
                        Word = Con.BufToShort(Arrays.copyOfRange(buf, index, index + 2));
                        Word = Con.ShortFlipEndian(Word);
                        Word = (short) (Word & mask);
                        Word = Con.ShortFlipEndian(Word);
                        System.arraycopy(Con.ShortToBuf(Word), 0, buf, index, bytesPerWord);
                        break;
                        
                    case 4:
                        intWord = Con.BufToInt(Arrays.copyOfRange(buf, index, index + 4));
                        intWord = Con.IntFlipEndian(intWord);
                        intWord = (int) (intWord & mask);
                        intWord = Con.IntFlipEndian(intWord);
                        System.arraycopy(Con.IntToBuf(intWord), 0, buf, index, bytesPerWord);
                        break;
                }
            }
        }
    }

    /**
     * Patches the one word at FV.address inside a buffer that starts at StartAddr. It clears the
     * bits in FV.mask and then ORs in FV.value. Addresses below StartAddr or past the buffer are
     * ignored.
     */
    public void ApplyMaskToMemoryBuf(long StartAddr, byte[] Buf, int BytesPerAddr, int BytesPerWord, FieldVal FV) {
        long Offset;
        int Index;
        short Word;
        if (FV.address >= StartAddr) { 
            Offset = (FV.address - StartAddr);
            // BytesPerAddr converts the address offset to a byte index. Example: address 0x104 in
            // a buffer starting at 0x100 with 2 bytes per address gives index 8.
            Index = (int) (Offset * BytesPerAddr); if (Index < Buf.length) {
                if (BytesPerWord == 1) {
                    // Example: word 0x1234 with mask 0x00F0 and value 0x0050 gives (0x1234 &
                    // ~0x00F0) = 0x1204, then 0x1204 | 0x0050 = 0x1254. The value is ORed as
                    // given, not masked first.
                    Buf[Index] = (byte) (Buf[Index] & (~FV.mask));
                    Buf[Index] = (byte) (Buf[Index] | (FV.value));
                }
                else if (BytesPerWord == 2) {
                    // The same swap, modify, swap sequence as applyMaskToEntireBuf keeps mask and
                    // value in the same byte order that SetWordValueInBuffer uses.
                    Word = Con.BufToShort(Arrays.copyOfRange(Buf, Index, Index + 2));
                    Word = Con.ShortFlipEndian(Word);
                    Word = (short) (Word & (~FV.mask));
                    Word = (short) (Word | (FV.value));
                    Word = Con.ShortFlipEndian(Word);
                    System.arraycopy(Con.ShortToBuf(Word), 0, Buf, Index, BytesPerWord);
                }
                else if (BytesPerWord == 4) {
                    int intWord = Con.BufToInt(Arrays.copyOfRange(Buf, Index, Index + 4));
                    intWord = Con.IntFlipEndian(intWord);
                    intWord = (int) (intWord & (~FV.mask));
                    intWord = (int) (intWord | (FV.value));
                    intWord = Con.IntFlipEndian(intWord);
                    System.arraycopy(Con.IntToBuf(intWord), 0, Buf, Index, BytesPerWord);
                }
            }
        }
    }

    /**
     * Writes value into every word of buf. The byte index is converted to the word address with a
     * start of 0.
     */
    public void fillMemBufWithValue(byte[] buf, long value, int BytesPerAddr, int BytesPerWord) {
        // i steps one word at a time, and dividing by BytesPerAddr turns it back into an address
        // that SetWordValueInBuffer multiplies again. Example: 2 bytes per address and 4 per word,
        // i = 4 gives address 2, which maps back to index 4. buf's length must be a multiple of
        // BytesPerWord, or the last copy runs past the end.
        for (int i = 0; i < buf.length; i += BytesPerWord) {
            SetWordValueInBuffer(buf, 0, 0 + (i / BytesPerAddr), value, BytesPerAddr, BytesPerWord);
        }
    }

    /**
     * Writes Value as the word at WordAddress and returns the word that was there before.
     * Unsupported word sizes change nothing and return Long.MAX_VALUE.
     */
    public long SetWordValueInBuffer(byte[] Buf, long StartAddr, long WordAddress, long Value, int BytesPerAddr, int BytesPerWord) {
        long Offset;
        int Index;
        long RetVal = Long.MAX_VALUE;
        // The address offset times BytesPerAddr gives the byte index, so WordAddress must not be
        // below StartAddr.
        Offset = (WordAddress - StartAddr);
        Index = (int) (Offset * BytesPerAddr);
        byte[] TempBuf = new byte[BytesPerWord];
        switch (BytesPerWord) {
            case 1:
                // The old byte is returned sign-extended, so a stored 0xFF comes back as -1. The
                // 2- and 4-byte cases are likewise signed short and int values.
                RetVal = (long) Buf[Index];
                Buf[Index] = (byte) Value;
                break;
            case 2:
                TempBuf = Arrays.copyOfRange(Buf, Index, Index + 2);
                // Reading and writing both pass through the endian flip, so a value written here
                // reads back unchanged through this method.
                RetVal = (long) Con.ShortFlipEndian(Con.BufToShort(TempBuf));
                TempBuf = Con.ShortToBuf(Con.ShortFlipEndian((short) Value));
                System.arraycopy(TempBuf, 0, Buf, Index, 2);
                break;
            case 4:
                TempBuf = Arrays.copyOfRange(Buf, Index, Index + 4);
                RetVal = (long) Con.IntFlipEndian(Con.BufToInt(TempBuf));
                TempBuf = Con.IntToBuf(Con.IntFlipEndian((int) Value));
                System.arraycopy(TempBuf, 0, Buf, Index, 4);
                break;
        }
        return RetVal;
    }

    /**
     * Returns clones of MRADs arranged so that position k holds a region of type Types[k]. The
     * result always has exactly Types.size() entries, with null where no region of that type is
     * left. The input list and its objects are not modified.
     */
    public ArrayList<MemRegionAndData> SetMemRegionOrder(ArrayList<RI4DataInterface.RI4MemTypes> Types,
            ArrayList<MemRegionAndData> MRADs) {
        int i = 0;
        MemRegionAndData Temp = null;

        ArrayList<MemRegionAndData> MRADz = new ArrayList<MemRegionAndData>();

        for (MemRegionAndData MRAD : MRADs) {
            // Working on deep clones lets matched entries be removed below without touching the
            // caller's list.
            MRADz.add(MRAD.DeepClone());
        }

        MemRegionAndData[] NewMRADs = new MemRegionAndData[Types.size()];
        for (RI4DataInterface.RI4MemTypes T : Types) {
            Temp = null;
            for (MemRegionAndData MRAD : MRADz) {
                // Only the first remaining region of each type is taken. Removing it lets a type
                // repeated in Types pick up the next region of that type.
                if (MRAD.range.Type.equals(T)) {
                    Temp = MRAD;
                    NewMRADs[i] = MRAD;
                    break;
                }
            }

            if (Temp != null) {
                MRADz.remove(Temp);
            }
            ++i;
        }

        // Clones whose type is not in Types are dropped.
        return new ArrayList<MemRegionAndData>(Arrays.asList(NewMRADs));
    }

    /**
     * Finds the lowest start and highest end among regions whose memory class maps to Type.
     * Returns null when no region matches or when any exception is thrown during the scan.
     */
    public Pair<Long, Long> GetFirstAndLastAddress(ArrayList<MemoryRegion> MRs, RI4DataInterface.RI4MemTypes Type) {
        Pair<Long, Long> P = null;
        long Start = Long.MAX_VALUE;
        long End = Long.MIN_VALUE;
        boolean IsUserOTP = false;
        try {
            for (MemoryRegion MR : MRs) {
                IsUserOTP = false;
                // The USEROTP flag depends only on Type, so it is the same for every region. It
                // changes how a memory class is mapped to an RI4 type.
                if (Type.equals(RI4DataInterface.RI4MemTypes.RI_USEROTP)) {
                    IsUserOTP = true;
                }
                if (MemoryHandler.MPLABMemClass2RI4MemType(MR.getMemoryClass(), IsUserOTP).equals(Type)) {
                    if (MR.getAddressStart() < Start) {
                        Start = MR.getAddressStart();
                    }
                    if (MR.getAddressEnd() > End) {
                        End = MR.getAddressEnd();
                    }
                }
            }

            // The sentinels stay unchanged only when nothing matched, which is the signal for
            // null.
            if (Start != Long.MAX_VALUE && End != Long.MIN_VALUE) {
                P = new Pair(Start, End);
            }
            else {
                P = null;
            }
        }
        catch (Exception Ex) {
            P = null;
        }

        return P;
    }

    /**
     * Returns a new list holding the result of Clone() on each element, in the same order.
     */
    public ArrayList<TransferInfo> cloneTransferInfos(ArrayList<TransferInfo> Ts) {
        ArrayList<TransferInfo> NewTs = new ArrayList<TransferInfo>();
        Ts.forEach((T) -> {
            NewTs.add(T.Clone());
        });
        return NewTs;
    }

    /**
     * Cuts one transfer into two at address Start. The first part gets StartAddr to Start-1 and
     * the second gets Start to EndAddr, with the data bytes divided to match.
     */
    public ArrayList<TransferInfo> SplitTransferInfo(TransferInfo TI, long Start, int BytesPerAddr)
            throws IllegalArgumentException {
        // Start must lie strictly inside the transfer. A split at either end would leave an empty
        // part, so it throws instead.
        if (!(TI.StartAddr < Start && TI.EndAddr > Start)) {
            throw new IllegalArgumentException();
        }

        ArrayList<TransferInfo> RetInfo = new ArrayList<TransferInfo>();
        // Example: StartAddr 0x100, EndAddr 0x1FF, Start 0x180 and 2 bytes per address give
        // SplitIndex 256. The parts are 0x100-0x17F with 256 bytes and 0x180-0x1FF with the rest.
        int SplitIndex = (int) ((Start - TI.StartAddr) * BytesPerAddr);
        byte[] Buf = new byte[SplitIndex];
        
        System.arraycopy(TI.Data, 0, Buf, 0, Buf.length);
        RetInfo.add(new TransferInfo(TI.StartAddr, Start - 1, TI.Type, Buf));
        
        Buf = new byte[TI.Data.length - (SplitIndex)];
        System.arraycopy(TI.Data, SplitIndex, Buf, 0, Buf.length);
        RetInfo.add(new TransferInfo(Start, TI.EndAddr, TI.Type, Buf));

        return RetInfo;
    }

    /**
     * Partitions MasterRange into consecutive pieces that alternate between gaps and the given
     * sub-ranges, covering it from its start to its end. Sub-ranges are expected in ascending
     * order.
     */
    public ArrayList<Pair<Long, Long>> CreateContainedRanges(Pair<Long, Long> MasterRange,
            ArrayList<Pair<Long, Long>> SubRanges) {
        ArrayList<Pair<Long, Long>> NewSubRanges = new ArrayList<Pair<Long, Long>>();
        ArrayList<Pair<Long, Long>> RetRanges = new ArrayList<Pair<Long, Long>>();

        long MStart = (long) MasterRange.first;
        long MEnd = (long) MasterRange.second;
        for (Pair<Long, Long> SR : SubRanges) {
            // Only sub-ranges whose start falls inside the master are used. One that begins
            // earlier is dropped even if it overlaps.
            if (SR.first >= MStart && SR.first <= MEnd) {
                // Copying into new pairs keeps the clipping below from changing the caller's
                // SubRanges.
                NewSubRanges.add(new Pair(SR.first, SR.second));
            }
        }

        // The loop runs until a piece reaches MEnd. Because LastEnd starts at 0, a master ending
        // at 0 or below produces an empty list.
        long LastStart = MStart;
        long LastEnd = 0;
        Pair<Long, Long> NextRange;
        // Example: master 0-99 with subs [10-19] and [50-59] yields [0-9], [10-19], [20-49],
        // [50-59], [60-99].
        for (int i = 0; LastEnd < MEnd; ) { if (i < NewSubRanges.size()) {
                NextRange = NewSubRanges.get(i);
            
                // A sub-range that overlaps the previous piece is trimmed to begin where that
                // piece ended.
                if (NextRange.first < LastStart) {
                    NextRange.first = LastStart;
                }

                // If the next sub-range starts later, a gap piece up to just before it is emitted
                // first and i stays put, so the sub-range itself is emitted on the next pass.
                if (NextRange.first != LastStart) {
                    LastEnd = NextRange.first - 1;
                } else {
                    LastEnd = NextRange.second;

                    if (NextRange.second > MEnd) {
                        LastEnd = MEnd;
                    }
                    ++i;
                }
            
                RetRanges.add(new Pair(LastStart, LastEnd));
                LastStart = LastEnd + 1;
            } else {
                // Once the sub-ranges run out, a single final piece fills the rest of the master
                // and ends the loop.
                LastEnd = MEnd;
                RetRanges.add(new Pair(LastStart, LastEnd));
            }
        }

        return RetRanges;
    }

    /**
     * Looks up the code region whose edc:regionid equals RegionId and returns its begin and end
     * addresses parsed as hex. Returns null when the region is absent, lacks either address, or
     * anything throws.
     */
    public Pair<Long, Long> GetCodeRegionRange(xMemoryPartition XM, String RegionId) {
        Pair<Long, Long> Range = null; 
        try {
            XMLHelpers xmh = new XMLHelpers();

            List<Node> Regions = XM.getCodeRegions();
            if (Regions != null) {
                for (Node N : Regions) {
                    Node CS;
                    // Nodes with no regionid attribute are skipped.
                    if ((CS = N.getAttributes().getNamedItem("edc:regionid")) != null) {
                        if (CS.getNodeValue().equals(RegionId)) {

                            String StartStr = xmh.GetNodeAttributeText(N, "edc:beginaddr");
                            String EndStr = xmh.GetNodeAttributeText(N, "edc:endaddr");
                            if (StartStr != null && EndStr != null) {

                                // Removing 0x lets both "0x1000" and "1000" parse as base 16.
                                StartStr = StartStr.replace("0x", "");
                                EndStr = EndStr.replace("0x", "");

                                Long Start = Long.parseLong(StartStr, 16);
                                Long End = Long.parseLong(EndStr, 16);
                                Range = new Pair(Start, End);
                            }

                            // The search stops at the first matching id, even when its addresses
                            // were missing.
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception Ex) {
            Range = null;
        }
        
        return Range;
    }

    /**
     * Logs Data as hex text in pieces of at most MaxStringSize bytes, one log record each with
     * Prefix prepended. MaxStringSize must be positive, or the index never advances.
     */
    public void LogLargeByteArrays(byte[] Data, Logger Log, int MaxStringSize, Level L, String Prefix) {
        int LeftOver;
        String s;

        int x = 0;
        // Example: 40 bytes with a limit of 16 are logged as pieces of 16, 16 and 8 bytes.
        for (int i = 0; i < Data.length; i += MaxStringSize) {
            LeftOver = Data.length - i;
            if (LeftOver > MaxStringSize) {
                LeftOver = MaxStringSize;
            }
            s = GetDataBufString(Arrays.copyOfRange(Data, i, i + LeftOver));
            
            Log.log(L, Prefix + s);
        }
    }
    
    /**
     * Formats each byte as two lowercase hex digits followed by a space. For example, {0x0A, 0xFF}
     * gives "0a ff ". Any exception, including a null array, yields an empty string.
     */
    public String GetDataBufString(byte[] Data) {
        String RetStr = "";
        try {
            for (int i = 0; i < Data.length; ++i) {
                // %02x on a byte prints it unsigned, so -1 appears as ff.
                RetStr += String.format("%02x ", Data[i]);
            }
        }
        catch (Exception ex) {
            RetStr = "";
        }
        return RetStr;
    }
    
    // Shifts Val left by the number of trailing zero bits in Mask, then masks it
    public long GetValueUnderMask(long Val, long Mask) {
        // Example: Val 0x3 with Mask 0x30 shifts left four times to 0x30, and 0x30 & 0x30 gives
        // 0x30. A zero mask skips the loop and returns 0.
        long OriginalMask = Mask;
        // The Mask != 0 test stops the loop on an all-zero mask, which has no set bit to reach.
        while (((Mask & 1) == 0) && (Mask != 0)) {
            Mask >>= 1;
            Val <<= 1;
        }
           
        Val = (Val & OriginalMask);
        
        return Val;
    }
    
    /**
     * Turns a list of required word addresses into aligned areas that cover them. Runs of
     * consecutive addresses become ranges clamped to memRD. Each range is widened to pgmBoundary,
     * and ranges that then touch are merged. Every result is typed RI_CFG, writable and not
     * external, and keeps memRD's backup flag and bytes per address.
     */
    public ArrayList<MemRegionAndData> breakIntoRequiredAreasOnly(
            MemRegionAndData memRD, int addressInc, int pgmBoundary, ArrayList<Long> requiredAddrs) {
        ArrayList<MemRegionAndData> requiredAreas = new ArrayList<MemRegionAndData>();
        ArrayList<Pair<Long, Long>> newRanges = new ArrayList<Pair<Long, Long>>();
        ArrayList<Pair<Long, Long>> newRanges2 = new ArrayList<Pair<Long, Long>>();
        // With no required addresses the whole region is needed, so memRD itself is returned
        // unchanged.
        if (requiredAddrs == null || requiredAddrs.isEmpty()) {
            requiredAreas.add(memRD);
            return requiredAreas;
        }
        
        int inc = addressInc;
        // Sorts the caller's list in place; the run detection below relies on ascending order.
        Collections.sort(requiredAddrs);

        boolean addLastRange = false; 
        long start;
        long end;
        long absStart = memRD.range.Start;
        long absEnd = memRD.range.End;
        for (int i = 0; i < requiredAddrs.size() - 1; ) {
            start = requiredAddrs.get(i);
            end = start;
            // Extends the run while each next address is exactly inc past the current end. The
            // pre-increment leaves i on the first address that breaks the run.
            while (i < requiredAddrs.size() - 1 && (end + inc == requiredAddrs.get(++i))) {
                end += inc;
            }
            // Turns the run's last word address into its last byte address. Example with inc 2:
            // addresses 0, 2, 4 give end 5.
            end += (inc - 1);

            // At the final address, a separate trailing address sets addLastRange so it is emitted
            // as its own one-word range. Example with inc 2: [0, 2, 4, 10] yields [0-5] and
            // [10-11].
            if (i == requiredAddrs.size() - 1) {
                if (end + inc - 1 == requiredAddrs.get(i)) {
                    end = requiredAddrs.get(i) + inc - 1;
                }
                else if (end < requiredAddrs.get(i)) {
                    addLastRange = true;
                }

                ++i;
            }

            // Each run is clipped to memRD's own range.
            if (start < absStart) {
                start = absStart;
            }
            if (end > absEnd) {
                end = absEnd;
            }

            // A run is kept only if at least one whole word of inc addresses still fits after
            // clipping. A single required address never enters the first loop, so it produces an
            // empty result.
            if (start + inc - 1 <= end) {
                if (addLastRange) {
                    newRanges.add(new Pair(start, end));
                    newRanges.add(new Pair(requiredAddrs.get(i - 1), requiredAddrs.get(i - 1) + inc - 1));
                }
                else {
                    newRanges.add(new Pair(start, end));
                }
            }
        }

        boolean rangeAdded;
        Pair<Long, Long> nextRange;
        Pair<Long, Long> range;
        MemoryRange tempRegion;
        int i = 0;
        // No usable run means no area is returned.
        if (newRanges.isEmpty()) {
            return requiredAreas;
        }
        range = newRanges.get(i);
        
        // A single range needs no merging and goes straight to the final boundary adjustment.
        if (newRanges.size() == 1) {
            tempRegion = new MemoryRange(
                    range.first, range.second, RI4DataInterface.RI4MemTypes.RI_CFG, false, true, memRD.range.isBackup);
        }
        else {
            // Each pass aligns the current range to pgmBoundary. It then either absorbs the next
            // range when the aligned end reaches it, or emits the aligned range and moves on.
            do {
                rangeAdded = false;
                nextRange = newRanges.get(i + 1);     
                tempRegion = new MemoryRange(
                        range.first, range.second, RI4DataInterface.RI4MemTypes.RI_CFG, false, true, memRD.range.isBackup);
                BoundaryAdjustRange(tempRegion, pgmBoundary, false);
                range = new Pair(tempRegion.Start, tempRegion.End);

                // Example with boundary 64: [0-5] aligns to [0-63], which reaches [10-11], so the
                // two combine as [0-11] and are aligned again later to [0-63].
                if (range.second >= nextRange.first) {
                    range = new Pair(range.first, nextRange.second);
                    ++i;
                }
                else {
                    rangeAdded = true;                     
                    newRanges2.add(range);
                    range = newRanges.get(++i);
                }
                
            } while (i < newRanges.size() - 1);

            // After the loop, range holds the last, not yet emitted, range; it is turned into
            // tempRegion here.
            if (rangeAdded == false) {
                tempRegion = new MemoryRange(
                        range.first, range.second, RI4DataInterface.RI4MemTypes.RI_CFG, false, true, memRD.range.isBackup);
            }
            else if (range.first <= newRanges2.get(newRanges2.size() - 1).first) {
                nextRange = newRanges2.get(newRanges2.size() - 1);
                tempRegion = new MemoryRange(
                        nextRange.first, range.second, RI4DataInterface.RI4MemTypes.RI_CFG, false, true, memRD.range.isBackup);
                newRanges2.remove(i - 1);
            }
            else {
                tempRegion = new MemoryRange(
                        range.first, range.second, RI4DataInterface.RI4MemTypes.RI_CFG, false, true, memRD.range.isBackup);
            }
        }
    
        // The last range is aligned like the others before being appended.
        BoundaryAdjustRange(tempRegion, pgmBoundary, false);
        range = new Pair(tempRegion.Start, tempRegion.End);
        newRanges2.add(range);
        // Every output area is built with RI_CFG as its type, whatever type memRD had.
        for (Pair<Long, Long> r : newRanges2) {
            requiredAreas.add(new MemRegionAndData(new MemoryRange(
                    r.first, r.second, RI4DataInterface.RI4MemTypes.RI_CFG, false, true, memRD.range.isBackup), memRD.BytesPerAddr));
        }

        return requiredAreas;
    }
    
    /**
     * Removes every range of type t from mRegs in place and reports whether any was removed.
     */
    public boolean removeMemoryRange(RI4DataInterface.RI4MemTypes t, ArrayList<MemoryRange> mRegs) {
        ArrayList<Integer> Indecies = new ArrayList<Integer>();
        int i = 0;
        int x = 0;
        for (MemoryRange mReg : mRegs) {
            if (mReg.Type.equals(t)) {
                Indecies.add(i);
            }
            ++i;
        }
        
        // The indices were gathered in ascending order, which removeArrayIndecies requires.
        removeArrayIndecies(mRegs, Indecies);
        
        return !Indecies.isEmpty();
    }
    
    /**
     * Same as removeMemoryRange but matches MemRegionAndData entries by their MemoryTypes type.
     */
    public boolean removeMemRegionAndData(MemoryTypes.Type type, ArrayList<MemRegionAndData> MRADs) {
        ArrayList<Integer> Indecies = new ArrayList<Integer>();
        int i = 0;
        int x = 0;
        for (MemRegionAndData MRAD : MRADs) {
            if (MRAD.getMemoryTypesType().equals(type)) {
                Indecies.add(i);
            }
            ++i;
        }
        
        removeArrayIndecies(MRADs, Indecies);
        
        return !Indecies.isEmpty();
    }
    
    /**
     * Combines ranges that share at least one address into single ranges and returns them. The
     * input collection is copied and left unchanged.
     */
    public Collection<Pair<Long, Long>> getOverlappingRanges(Collection<Pair<Long, Long>> ranges) {
        ArrayList<Pair<Long, Long>> originalRanges = new ArrayList<Pair<Long, Long>>(ranges);
        ArrayList<Pair<Long, Long>> newRanges = new ArrayList<Pair<Long, Long>>();
        ArrayList<Pair<Long, Long>> removeRanges = new ArrayList<Pair<Long, Long>>();
        Pair<Long, Long> currentRange, nextRange;

        // Each round takes the first remaining range, folds in every later range that overlaps it
        // as it grows, and then drops all the consumed ranges.
        while (originalRanges.size() > 0) {       
            removeRanges.clear();

            currentRange = originalRanges.get(0);
            removeRanges.add(currentRange);

            Pair<Long, Long> tempRange;
            for (int i = 1; i < originalRanges.size(); ++i) {
                nextRange = originalRanges.get(i);
                // getCombinedRange returns null for ranges with no common address, so those are
                // left for a later round.
                if ((tempRange = getCombinedRange(currentRange, new Pair<Long, Long>(nextRange))) != null) {
                    currentRange = new Pair<Long, Long>(tempRange);
                    removeRanges.add(nextRange);
                }
            }

            // The grown range is output once per round, so the result has one entry per round.
            newRanges.add(currentRange);
            
            for (Pair<Long, Long> r : removeRanges) {
                originalRanges.remove(r);
            }
        }

        return newRanges;
    }
    
    /**
     * Compares two images word by word and returns the runs of words in proposed that differ from
     * original and pass the polarity filter. Each run holds the proposed bytes and its start
     * address. original's length sets how many words are compared, so proposed must be at least as
     * long.
     */
    public List<RI4MemoryWriteInfo> getNonMatchingWordRanges(long startAddr, int bytesPerAddress, int wordSize, 
            byte[] original, byte[] proposed, PolarityCheck polarity) {
        long nextAddr = Long.MAX_VALUE;
        ArrayList<Byte> nextRange = new ArrayList<Byte>();
        ArrayList<RI4MemoryWriteInfo> retList = new ArrayList<>();
        byte[] data;
        long originalWord;
        long proposedWord;
        
        // Words are decoded and re-encoded without byte swapping, so the returned bytes equal
        // proposed's bytes for each word.
        for (int i = 0; i < original.length; i += wordSize) {
            originalWord = GetWordsizeValue(wordSize, 
                    Arrays.copyOfRange(original, i, i + wordSize), false);
            proposedWord = GetWordsizeValue(wordSize, 
                    Arrays.copyOfRange(proposed, i, i + wordSize), false);
            // A word that differs but needs a forbidden bit transition is treated like a matching
            // word: it is left out and ends the current run.
            if (originalWord != proposedWord && 
                    !checkBitPolarityChange(originalWord, proposedWord, polarity)) {
                if (nextAddr == Long.MAX_VALUE) {
                    // The run's address is taken from its first differing word. Example: startAddr
                    // 0x100 with 2 bytes per address and a first difference at byte 4 gives 0x102.
                    nextAddr = startAddr + (i / bytesPerAddress);
                }
                
                for (byte b : GetWordsizeBuffer(wordSize, proposedWord, false)) {
                    nextRange.add(b);
                }
            }
            else {
                // Reaching a matching or filtered word closes any open run and resets the address
                // sentinel for the next one.
                if (!nextRange.isEmpty()) {
                    Byte[] data1 = nextRange.toArray(new Byte[nextRange.size()]);
                    data = new byte[data1.length];
                    for (int x = 0; x < nextRange.size(); ++x) {
                        data[x] = data1[x];
                    }
                    
                    retList.add(new RI4MemoryWriteInfo(data, null, nextAddr));
                    
                    nextAddr = Long.MAX_VALUE;
                    nextRange.clear();
                }
            }
        }

        // A run still open at the end of the buffer is emitted here.
        if (!nextRange.isEmpty()) {
            Byte[] data1 = nextRange.toArray(new Byte[nextRange.size()]);
            data = new byte[data1.length];
            for (int x = 0; x < nextRange.size(); ++x) {
                data[x] = data1[x];
            }
            
            retList.add(new RI4MemoryWriteInfo(data, null, nextAddr));
        }
        
        return retList;
    }
    
    /**
     * Reports whether changing original to proposed would move any bit in the direction that
     * polarity names. Example: OneToZero with 0xF0 to 0x70 is true, because bit 7 goes from 1 to
     * 0. Equal values and none both give false.
     */
    public boolean checkBitPolarityChange(long original, long proposed, PolarityCheck polarity) {
        long originalBit;
        long proposedBit;
        boolean retVal = false;     
        
        if (original != proposed && !polarity.equals(PolarityCheck.none)) {
            // All 64 bit positions are tested, so every bit of a long is covered, and the loop
            // stops at the first hit.
            for (int i = 0; i < 64; ++i) {
                originalBit = (original >> i) & 1;
                proposedBit = (proposed >> i) & 1;
                
                if (polarity.equals(PolarityCheck.OneToZero)) {
                    if (originalBit == 1 && proposedBit == 0) {
                        retVal = true;
                        break;
                    }
                }
                else if (polarity.equals(PolarityCheck.ZeroToOne)) {
                    if (originalBit == 0 && proposedBit == 1) {
                        retVal = true;
                        break;
                    }
                }
            }
        }
        
        return retVal;
    }

    /**
     * Extracts, from a buffer that begins at encompassingStartAddr, the bytes for each inclusive
     * address pair. Each result pairs the byte index with a copy of the bytes. Pairs that start
     * past the buffer are skipped, and pairs that run past its end are cut short.
     */
    public List<Pair<Integer, byte[]>> getDataAtAddresses(long encompassingStartAddr,
            byte[] encompassingBuf, List<Pair<Long, Long>> addrs, int bytesPerAddr) {
        List<Pair<Integer, byte[]>> retRanges = new ArrayList<Pair<Integer, byte[]>>();
        int index;
        int endIndex = encompassingBuf.length - 1;
        int numBytes = 0;
        for (Pair<Long, Long> addr : addrs) {
            // Each pair must start at or after encompassingStartAddr, or the index is negative and
            // the copy throws.
            index = (int) ((addr.first - encompassingStartAddr) * bytesPerAddr);
            if (index <= endIndex) {
                numBytes = (int) (((addr.second + 1) - addr.first) * bytesPerAddr);
                // Example: a 16-byte buffer at 0x100 with 2 bytes per address and pair (0x104,
                // 0x10A) gives index 8 and 14 wanted bytes, trimmed to 8.
                if (index + numBytes > endIndex + 1) {
                    numBytes = endIndex - index + 1;
                }

                retRanges.add(new Pair(index, Arrays.copyOfRange(encompassingBuf, index, index + numBytes)));
            }
        }
        
        return retRanges;
    }

    /**
     * Dumps the program-memory transfers that fall inside two fixed address windows as hex text to
     * a fixed file path, sixteen bytes per line. It then checks that every byte outside those
     * windows is 0xFF. Errors are reported as RIExceptions.
     */
    public void printPgmOpInfoDataToFile(OperationInfo opInfo, int bytesPerAddr) throws RIExceptions {
        FileWriter fw = null;
        try {
            fw = new FileWriter("C:/temp/pgmByteData.txt");
            Collection<TransferInfo> transfers = opInfo.GetTransfers(MemoryTypes.Type.Pgm);
            // The windows must be in ascending, non-overlapping order, because the blank check
            // walks them in sequence.
            List<Pair<Long, Long>> addrRanges = Stream.of(
                    new Pair<Long, Long>(0L, 511L),
                    new Pair<Long, Long>(0xFE00L, 0x119FFL)).collect(Collectors.toList());
            
            int fileLineLength = 16;
            long offset;
            int bufferStart, bufferEnd;
            List<Pair<Integer, Integer>> usedRangesIndecies = new ArrayList<Pair<Integer, Integer>>();

            for (TransferInfo t : transfers) {
                for (Pair<Long, Long> range : addrRanges) {
                    offset = range.first - t.StartAddr;
                    // A window is dumped only when its first address lies within the transfer.
                    if (offset >= 0 && range.first <= t.EndAddr) {
                        bufferStart = (int) (offset * bytesPerAddr);
                        if (range.second >= t.EndAddr) {
                            bufferEnd = t.Data.length - 1;
                        }
                        else {
                            // Example: a transfer from 0 to 0x3FF at 2 bytes per address holds
                            // 2048 bytes. For window 0-511, bufferEnd is 2047 - (1023 - 511) × 2 =
                            // 1023.
                            bufferEnd = (int) (t.Data.length - 1 - (t.EndAddr - range.second) * bytesPerAddr);
                        }
                        
                        int count = 0;
                        String fileLine = "";
                        usedRangesIndecies.add(
                                new Pair<Integer, Integer>(bufferStart, bufferEnd));
                        for (int i = bufferStart; i < bufferEnd + 1; ++i) {           
                            fileLine += String.format("%02x ", t.Data[i]);
                            ++count;
                            if (count == fileLineLength) {
                                if (fileLine.endsWith(" ")) {
                                }
                                // Drops the trailing space that %02x followed by a space leaves at
                                // the end of each line.
                                fileLine = fileLine.substring(0, fileLine.length() - 1);
                                fileLine += "\n";
                                fw.write(fileLine);
                                fileLine = "";
                                count = 0;
                            }
                        }

                        if (!fileLine.isEmpty()) {
                            if (fileLine.endsWith(" ")) {
                            }
                            fileLine = fileLine.substring(0, fileLine.length() - 1);
                            fileLine += "\n";
                            fw.write(fileLine);
                            fileLine = "";   
                        }
                    }
                }
                
                // Everything outside the written ranges must be blank (0xFF)
                int currentIndex = 0;
                // A transfer that covers neither window is reported as an error below instead of
                // being checked.
                if (!usedRangesIndecies.isEmpty()) {
                    // Walks every byte of the transfer. Bytes inside the current window are
                    // skipped, and any other byte must read -1, which is 0xFF as a signed byte.
                    for (int i = 0; currentIndex < t.Data.length; ++currentIndex) {
                        if (!(currentIndex < usedRangesIndecies.get(i).first || 
                                currentIndex > usedRangesIndecies.get(i).second)) {
                        }
                        else if (t.Data[currentIndex] != -1) {
                            // The reported address turns the byte index back into an address using
                            // bytesPerAddr.
                            int address = (int)(t.StartAddr + (currentIndex / bytesPerAddr));
                            throw new RIExceptions("printPgmOpInfoDataToFile: left over datat at address " + 
                                    String.format("0x%x", address) + " is not blank", RIExceptions.Type.MAJOR);
                        }

                        // Moves on to the next window once the index is past the current one's
                        // end.
                        if (currentIndex > usedRangesIndecies.get(i).second 
                                && i < usedRangesIndecies.size() - 1) {
                            ++i;
                        }
                    }
                    usedRangesIndecies.clear();
                }
                else {
                    // This check runs per transfer after its windows are dumped, and the window
                    // list is cleared after each transfer.
                    throw new RIExceptions(String.format("printPgmOpInfoDataToFile: " +
                            "programming a range (0x%x - 0x%x) that does not encompass any specified ranges", t.StartAddr, t.EndAddr),
                                RIExceptions.Type.MAJOR);
                }
            }
            
            fw.close();
        }
        catch (IOException ex) {
            // An IOException is printed, and the method returns without an exception.
            Exceptions.printStackTrace(ex);
        }
        catch (RIExceptions riex) {
            // A blank-check or coverage error is rethrown as a MAJOR exception carrying its
            // message.
            throw new RIExceptions(riex.GetMajorException(), RIExceptions.Type.MAJOR);
        }
        catch (Exception generalEx) { 
            if (fw != null) {
                try {
                    fw.close();
                }
                catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
            // Any other failure closes the writer and is reported as MINOR.
            throw new RIExceptions("Unable to complete writing of program memory transfers to file", 
                    RIExceptions.Type.MINOR);
        }
    }

    /**
     * Returns each region's start and end as a pair, in list order.
     */
    public List<Pair<Long, Long>> getAddressRanges(List<MemRegionAndData> mrds) {
        List<Pair<Long, Long>> addrs = new ArrayList<Pair<Long, Long>>();

        // The adds happen inside map as a side effect; collect is the terminal step that makes the
        // lazy stream run them.
        mrds.stream().map((x) -> addrs.add(new Pair(x.range.Start,x.range.End)))
                .collect(Collectors.toList());
        
        return addrs;
    }
    
    /**
     * Returns the union of two ranges when they share at least one address. It starts at the lower
     * start and ends at the higher end. Otherwise it returns null.
     */
    private Pair<Long, Long> getCombinedRange(Pair<Long, Long> range1, Pair<Long, Long> range2) {
        Pair<Long, Long> combinedRange = new Pair<Long, Long>(0L, 0L); 
        Pair<Long, Long> retVal = null;
        // Covers range2 starting within range1. Example: [0-10] and [5-20] give [0-20].
        if (range1.first <= range2.first && range1.second >= range2.first) {
            combinedRange.first = range1.first; 
            if (range1.second < range2.second) {
                combinedRange.second = range2.second;
            }
            else {
                combinedRange.second = range1.second;
            }
            
            retVal = combinedRange;
        }
        else if (range2.first < range1.first && range2.second >= range1.first) {
            combinedRange.first = range2.first;
            if (range2.second < range1.second) {
                combinedRange.second = range1.second;
            }
            else {
                combinedRange.second = range2.second;
            }
            
            retVal = combinedRange;
        }
        else if (range1.second == range2.first - 1) {
            combinedRange.first = range1.first;
            combinedRange.second = range2.second;
        }
        else if (range2.second == range1.first - 1) {
            combinedRange.first = range2.first;
            combinedRange.second = range1.second;
        }
        
        return retVal;
    }

    /**
     * Reads the word at wordStartAddr from a buffer that begins at bufStartAddr. The byte index
     * treats each address as one whole word.
     */
    public long getWordFromBuf(byte[] buf, long bufStartAddr, long wordStartAddr, int bytesPerWord, boolean FlipEndian) {
        // Example: buffer start 0x100, word address 0x102 and 4 bytes per word give index 8.
        int index = (int) ((wordStartAddr - bufStartAddr) * bytesPerWord);
        
        return GetWordsizeValue(bytesPerWord, Arrays.copyOfRange(buf, index, index + bytesPerWord), FlipEndian);
    }
    
    /**
     * Removes items at the given positions. The positions must be ascending, because each is
     * shifted down by the number of items already removed.
     */
    private <T> void removeArrayIndecies(ArrayList<T> list, ArrayList<Integer> i) {
        int x = 0;
        for (Integer Index : i) {
            // Index - x is an int, so this calls the positional remove(int), not remove(Object).
            // Example: positions [1, 3] remove index 1 and then index 2.
            list.remove(Index - x);
            ++x;
        }
    }

    /**
     * Shared byte and word converter used by every encoding, decoding and endian swap in this
     * class.
     */
    Converters Con = new Converters(); 
    /**
     * Localized label source for GetMemoryRangeDisplayString.
     */
    ResourceBundle Bundle = NbBundle.getBundle("com/microchip/mplab/mdbcore/RI4Tool/Bundle");
}
