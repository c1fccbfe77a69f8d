/*
 * Converts program-memory buffers between a packed form, where two 3-byte words take 6 bytes, and
 * an unpacked form, where each word takes 4 bytes with a zero fourth byte. It also compares,
 * blank-checks and masks such buffers. The DeviceInfo given to the constructor supplies the width,
 * address increment, mask and address range for each memory type, looked up by the type's enum
 * ordinal. compare unpacks both sides when asked and keeps the first mismatch for getFirstFailure.
 * isBlank feeds makeBlankBuffer into compare.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;

import java.util.Arrays;

public class MemoryComparator {

    /**
     * Holds the word where compare found the first mismatch: its address, and the expected and
     * read values built low byte first from that word's bytes.
     */
    public class Failure {
        private final long address;
        private final int expected, actual;

        public Failure(int expected, int actual, long address) {
            this.expected = expected;
            this.actual = actual;
            this.address = address;
        }

        public long getAddress() {
            return address;
        }

        public int getExpected() {
            return expected;
        }

        public int getActual() {
            return actual;
        }
    }
    private boolean ok;
    /**
     * Each compare call sets this: null after a match, the first mismatching word after a
     * mismatch, so it only reflects the latest comparison.
     */
    private Failure firstFailure;
    /**
     * Per-memory-type layout data; every lookup below indexes it by MemoryTypes.Type ordinal.
     */
    private DeviceInfo devInfo;
    
    public MemoryComparator(DeviceInfo devInfo) {
        this.devInfo = devInfo;
        
    }        

    public Failure getFirstFailure() {
        return firstFailure;
    }

    /**
     * Packs 8 bytes into 6. In each group of two 4-byte words, the second word's third byte goes
     * into the first word's unused fourth byte, and the group's first 6 bytes are kept. For 16
     * input bytes, res has (17 * 3) / 4 = 12 bytes, exactly two groups.
     */
    public static byte[] pack(byte[] buf) {
        int index = 0;
        int numBytes = buf.length;
        // The 8 spare bytes let the last group read index i + 6 without leaving the array.
        byte[] tempBuf = new byte[numBytes + 8];
        System.arraycopy(buf, 0, tempBuf, 0, numBytes);
        byte[] res = new byte[(numBytes + 1) * 3 / 4];
        for (int i = 0; i < numBytes; i += 8) {
            // Gives the output order b0 b1 b2 c2 c0 c1 for words b and c.
            tempBuf[i + 3] = tempBuf[i + 6];
            System.arraycopy(tempBuf, i, res, index, 6);
            index += 6;

        }

        return res;
    }
    /**
     * Packs like pack, but first zero-pads the input to a multiple of 8, then zero-extends the
     * result to at least len bytes. For 10 input bytes, numBytes becomes 16 and res has 12 bytes;
     * with len 14, a 14-byte array ending in two zeros is returned.
     */
    public static byte[] packForMask(byte[] buf, int len) {
        int index = 0;
        int numBytes;
        byte[] memBufUnpacked;
        
        int leftOver = buf.length % 8; 
        
        if (leftOver != 0) { 
            int remainder = 8 - leftOver; // round the length up to a multiple of 8 bytes
            memBufUnpacked = new byte[buf.length + remainder + 8];         
            numBytes = buf.length + remainder;     
        } else {
            memBufUnpacked = new byte[buf.length + 8];
            numBytes = buf.length;
        }
        
        // pad with zeroes (note that the extra 8 bytes don't really need to be 0)
        Arrays.fill(memBufUnpacked, (byte)0);
        System.arraycopy(buf, 0, memBufUnpacked, 0, buf.length);
        
        byte[] res = new byte[(numBytes + 1) * 3 / 4];
        for (int i = 0; i < numBytes; i += 8) {           
            memBufUnpacked[i + 3] = memBufUnpacked[i + 6];       
            System.arraycopy(memBufUnpacked, i, res, index, 6);
            index += 6;
        }

        // A result as long as len or longer is returned as is, not cut down to len.
        if (res.length < len) {
            byte[] memBufPacked = new byte[len];
            Arrays.fill(memBufPacked, (byte)0);
            System.arraycopy(res, 0, memBufPacked, 0, res.length);         
            return memBufPacked;            
        } else {
            return res;
        }                               
    }

    /* Expands each 12 packed bytes into 16 unpacked bytes (four 3-byte words, each padded to 4 bytes).
    */  
    public static byte[] unpack(byte[] memBuf, int len) {

        // Each pass turns one 12-byte group, four packed words, into 16 bytes.
        int numberOfIterations = len / 12;
        byte[] memBufPacked; 
        byte[] memBufUnpacked;
        
        // A partial last group is zero-filled to 12 bytes, unpacked, then trimmed. For len 18, two
        // passes fill 32 bytes and the result keeps 18 / 3 * 4 = 24.
        int leftOver = len % 12; 
        if(leftOver != 0)
        {
            int remainder = 12 - leftOver; // round the length up to a multiple of 12 bytes
            memBufPacked = new byte[memBuf.length + remainder];
            memBufUnpacked = new byte[((len + remainder) / 3) * 4];
            numberOfIterations++;
        }
        else
        {
            memBufPacked = new byte[memBuf.length];
            memBufUnpacked = new byte[len / 3 * 4];
        }
        
        Arrays.fill(memBufPacked, (byte)0);
        System.arraycopy(memBuf, 0, memBufPacked, 0, memBuf.length);
        
        for(int i = 0; i < numberOfIterations; i++)
        {
            int packedIndex = i * 12;
            int unpackedIndex = i * 16;
            
           // Output offsets 3, 7, 11 and 15 are never written and stay zero, which makes them the
           // padding bytes.
           memBufUnpacked[0 +  unpackedIndex] = memBufPacked[0 + packedIndex];
           memBufUnpacked[1 +  unpackedIndex] = memBufPacked[1 + packedIndex];
           memBufUnpacked[2 +  unpackedIndex] = memBufPacked[2 + packedIndex];
           memBufUnpacked[4 +  unpackedIndex] = memBufPacked[4 + packedIndex];
           memBufUnpacked[5 +  unpackedIndex] = memBufPacked[5 + packedIndex];
           // Reverses pack: the first word's padding slot held the second word's top byte, so that
           // byte goes to offset 6.
           memBufUnpacked[6 +  unpackedIndex] = memBufPacked[3 + packedIndex]; 
           
           // The group's second 6-byte half has the same layout, 6 bytes further on in the input
           // and 8 bytes further on in the output.
           memBufUnpacked[8 +  unpackedIndex] = memBufPacked[6 + packedIndex];
           memBufUnpacked[9 +  unpackedIndex] = memBufPacked[7 + packedIndex];
           memBufUnpacked[10 + unpackedIndex] = memBufPacked[8 + packedIndex];
           memBufUnpacked[12 + unpackedIndex] = memBufPacked[10 + packedIndex];
           memBufUnpacked[13 + unpackedIndex] = memBufPacked[11 + packedIndex];
           memBufUnpacked[14 + unpackedIndex] = memBufPacked[9 + packedIndex]; 
        }
        
        // Dropping the zero words of the padded group keeps them out of a later comparison.
        if(leftOver != 0) // destroy padding for checking function
        {
            byte[] memBufUnpackedUnPadded = new byte[len / 3 * 4];
            System.arraycopy(memBufUnpacked, 0, memBufUnpackedUnPadded, 0, memBufUnpackedUnPadded.length);
            return memBufUnpackedUnPadded;
        }
        else
        {
            return memBufUnpacked;
        }
    }
    
    public static int calculateUnpackedSize(int packedLen)
    {
        return ((packedLen / 3) * 4);
    }
    
    public static byte[] unpack(byte[] buf) {
        return unpack(buf, buf.length); // Call the functions above to perform the unpacking of values
    }

    /**
     * Returns true when the first length bytes of both buffers match, else records the word
     * holding the first differing byte. With packed set, length counts packed bytes and both sides
     * are unpacked first, so each word is compared in its 4-byte layout. A buffer shorter than
     * length throws a fatal error.
     */
    public boolean compare(byte[] expectedData, byte[] actualData,
                           MemoryTypes.Type type, long address, int length,
                           boolean packed) throws RI4ControllerException {
       
       if (expectedData.length < length || actualData.length < length) {
                throw new RI4ControllerException(
                        RI4EnumExceptions.FatalError,
                        Errors.getString("FATAL_ERROR", "CompareMemory:compare"));
       }
       
       // Cropping keeps bytes past the compared range out of the result and gives unpack exactly
       // length bytes.
       byte[] expectedCropped = new byte[length];       
       System.arraycopy(expectedData, 0, expectedCropped, 0, length);
       byte[] actualCropped = new byte[length];             
       System.arraycopy(actualData, 0, actualCropped, 0, length);
       
       byte[] expected = expectedCropped;
       byte[] actual = actualCropped;
        
       if (packed) { // unpack all memory buffers       
            expected = unpack(expectedCropped);
            actual = unpack(actualCropped); 
        }

        boolean ok = false;
        if (Arrays.equals(actual, expected)) {
            this.firstFailure = null;
            ok = true;
        } else {  // on fail, find first byte that's not equal to help us generate first failure                    
            int index = 0;
            while (index < actual.length
                   && actual[index] == expected[index]) {
                ++index;
            }
            int addressInc = devInfo.getMemInfo()[type.ordinal()].getAddrInc();
            int width = devInfo.getMemInfo()[type.ordinal()].getWidthProgram();
            // Unpacked words carry one padding byte, so a width of 3 becomes 4.
            if (packed) {
                width++;
            }
            // Example: packed, width 3 so 4, addrInc 2, first difference at index 9. The word
            // number is 9 / 4 = 2, the address is address + 4, and bytes 8 to 11 form the values.
            long failedAddress = address + index / width * addressInc;
            index = index / width * width;
            int expectedValue = 0;
            int actualValue = 0;
            for (int i = index, shift = 0; i < index + width; i++, shift += 8) {
                expectedValue += (expected[i] & 0xFF) << shift;
                actualValue += (actual[i] & 0xFF) << shift;
            }
            firstFailure = new Failure(expectedValue, actualValue,
                                       failedAddress);
        }
        return ok;
    }

    public boolean compare(byte[] expected, byte[] actual,
                           MemoryTypes.Type type, long address, int length) throws RI4ControllerException {
        return compare(expected, actual, type, address, length, false);
    }

    // makes a blank buffer according to already packed program memory
    public byte[] makeBlankBuffer(int len, int widthProgram, int mask) 
            throws RI4ControllerException {
        
        byte[] buf = new byte[len];

        // Each word gets the mask, low byte first: width 3 with mask 0x123456 gives 56 34 12
        // repeated. Width 1 accepts any len, widths 2 to 4 need a whole number of words, and any
        // other width throws.
        switch (widthProgram) {
            case 1:
                byte m = (byte)(mask);
                Arrays.fill(buf, m);
                break;
            case 2:
                // length must be a whole number of words
                if (buf.length % 2 != 0) {
                    throw new RI4ControllerException(
                            RI4EnumExceptions.IncorrectParameterValue,
                            Errors.getString("WRONG_CODE_SIZE_ALIGNMENT", Integer.toString(widthProgram)));
                }

                for (int i = 0; i <= buf.length - 2; i += 2) {
                    buf[i] = (byte)(mask);
                    buf[i + 1] = (byte)(mask >>> 8);
                }

                break;
            case 3:
                // length must be a whole number of words
                if (buf.length % 3 != 0) {
                    throw new RI4ControllerException(
                            RI4EnumExceptions.IncorrectParameterValue,
                            Errors.getString("WRONG_CODE_SIZE_ALIGNMENT", Integer.toString(widthProgram)));
                }

                for (int i = 0; i <= buf.length - 3; i += 3) {
                    buf[i] = (byte)(mask);
                    buf[i + 1] = (byte)(mask >>> 8);
                    buf[i + 2] = (byte)(mask >>> 16);
                }

                break;
            case 4:
                 // length must be a whole number of words
                if (buf.length % 4 != 0) {
                    throw new RI4ControllerException(
                            RI4EnumExceptions.IncorrectParameterValue,
                            Errors.getString("WRONG_CODE_SIZE_ALIGNMENT", Integer.toString(widthProgram)));
                }
                
                for (int i = 0; i <= buf.length - 4; i += 4) {
                    buf[i] = (byte)(mask);
                    buf[i + 1] = (byte)(mask >>> 8);
                    buf[i + 2] = (byte)(mask >>> 16);
                    buf[i + 3] = (byte)(mask >>> 24);
                }
                break;
                
            default:
                throw new RI4ControllerException(
                        RI4EnumExceptions.IncorrectParameterValue,
                        Errors.getString("WRONG_CODE_SIZE_ALIGNMENT", Integer.toString(widthProgram)));

        }

        return buf;
    }

    /**
     * ANDs every word with the mask, low byte first, in place, and returns the same array, so the
     * caller's buffer changes. The width rules and exceptions match makeBlankBuffer.
     */
    public byte[] maskBuffer(byte[] buf, int widthProgram, int mask) 
            throws RI4ControllerException {
        
        switch (widthProgram) {
            case 1:
                for (int i = 0; i < buf.length; i++) {
                    // Compound &= narrows back to a byte, so only the mask's low 8 bits take
                    // effect.
                    buf[i] &= mask;
                }

                break;
            case 2:
                // length must be a whole number of words
                if (buf.length % 2 != 0) {
                    throw new RI4ControllerException(
                            RI4EnumExceptions.IncorrectParameterValue,
                            Errors.getString("WRONG_CODE_SIZE_ALIGNMENT", Integer.toString(widthProgram)));
                }

                for (int i = 0; i < buf.length; i += 2) {
                    buf[i] &= mask;
                    buf[i + 1] &= (byte)(mask >>> 8);
                }

                break;
            case 3:
                // length must be a whole number of words
                if (buf.length % 3 != 0) {
                    throw new RI4ControllerException(
                            RI4EnumExceptions.IncorrectParameterValue,
                            Errors.getString("WRONG_CODE_SIZE_ALIGNMENT", Integer.toString(widthProgram)));
                }

                for (int i = 0; i < buf.length; i += 3) {
                    buf[i] &= mask;
                    buf[i + 1] &= (byte)(mask >>> 8);
                    buf[i + 2] &= (byte)(mask >>> 16);
                }

                break;
            case 4:
                // length must be a whole number of words
                if (buf.length % 4 != 0) {
                    throw new RI4ControllerException(
                            RI4EnumExceptions.IncorrectParameterValue,
                            Errors.getString("WRONG_CODE_SIZE_ALIGNMENT", Integer.toString(widthProgram)));
                }

                for (int i = 0; i < buf.length; i += 4) {
                    buf[i] &= mask;
                    buf[i + 1] &= mask >>> 8;
                    buf[i + 2] &= mask >>> 16;
                    buf[i + 3] &= mask >>> 24;
                }

                break;
                
            default:
                throw new RI4ControllerException(
                        RI4EnumExceptions.IncorrectParameterValue,
                        Errors.getString("WRONG_CODE_SIZE_ALIGNMENT", Integer.toString(widthProgram)));

        }

        return buf;
    }

    /**
     * True when the first length bytes equal a buffer filled with the type's mask at the type's
     * width. As with any compare, a mismatch is left in firstFailure, and a length that is not a
     * whole number of words throws for widths 2 to 4.
     */
    public boolean isBlank(byte[] buf, MemoryTypes.Type type, long address,
                           int length, boolean packed) 
            throws RI4ControllerException {                  
        byte[] blanks = makeBlankBuffer(length, devInfo.getMemInfo()[type.ordinal()].getWidthProgram(), 
                devInfo.getMemInfo()[type.ordinal()].getMask());
        return compare(blanks, buf, type, address, length, packed);
    }

    /**
     * Appends zero bytes to each word. Example: bytesPerWord 3 and bytesToPadPerWord 1 turn 6
     * bytes into 8, with zeros at offsets 3 and 7. Bytes after the last whole word are dropped.
     */
    public byte[] addPaddedBytePerWord(byte[] beforePaddingBuf, int bytesPerWord, int bytesToPadPerWord)
            throws RI4ControllerException {
        int opcodeCount = beforePaddingBuf.length / bytesPerWord;
        int afterPaddingBufLen = opcodeCount * (bytesPerWord + bytesToPadPerWord);
        byte[] afterPaddingBuf = new byte[afterPaddingBufLen];
        int index = 0;
        for (int i = 0; i < opcodeCount; i++) {
            for (int j = 0; j < bytesPerWord ; j++){
                afterPaddingBuf[index] = beforePaddingBuf[i * bytesPerWord + j];
                index++;
            }
            for (int k = 0; k < bytesToPadPerWord; k++) {
                index++; // skip the padding bytes, which stay zero
            }
        }
        return afterPaddingBuf;
    }

    /**
     * Inverse of addPaddedBytePerWord: keeps the first bytesPerWord bytes of each wider word, so 8
     * bytes with 3 + 1 give 6. A trailing partial word is dropped.
     */
    public byte[] extractPaddedBytePerWord(byte[] beforeExtractingBuf, int bytesPerWord, int bytesToExtractPerWord) 
            throws RI4ControllerException {
        int beforeExtractWordWidth = bytesPerWord + bytesToExtractPerWord; 
        int opcodeCount = beforeExtractingBuf.length / beforeExtractWordWidth;
        byte[] afterExtractingBuf = new byte[opcodeCount * bytesPerWord] ;
        int index = 0;
        for (int i = 0; i < opcodeCount; i++) {
            for (int j = 0; j < bytesPerWord ; j++){
                afterExtractingBuf[index] = beforeExtractingBuf[i * beforeExtractWordWidth + j];
                index++;                          
            }                                      
        }
        return afterExtractingBuf;
    }

    /**
     * True when the memory's start or end address falls in the inclusive range. A range lying
     * wholly inside the memory and touching neither end gives false, and a memory that does not
     * exist gives false.
     */
    public boolean isMemWithinRange(MemoryTypes.Type memType, int rangeStartAddr, int rangeEndAddr) {
        boolean isMemWithinRange = false;
        MemInfo memInfo = devInfo.getMemInfo()[memType.ordinal()];
		if( memInfo.exists() ) {
            int memStartAddr = (int)(memInfo.getStartAddr());
            int memEndAddr = (int)(memInfo.getEndAddr());
            isMemWithinRange = 
                  ( (rangeStartAddr <= memStartAddr) && (memStartAddr <= rangeEndAddr) ) ||
                  ( (rangeStartAddr <= memEndAddr) && (memEndAddr <= rangeEndAddr) );
		}
		return isMemWithinRange;
    }

}
