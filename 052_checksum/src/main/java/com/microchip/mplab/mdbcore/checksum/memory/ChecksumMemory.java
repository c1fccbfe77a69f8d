/*
 * Contract for reading and writing single device memory words. Each read takes a location index, a
 * word count and the device record, and returns one word packed into an int. The two write methods
 * take a result value and store it at such a location instead.
 */
package com.microchip.mplab.mdbcore.checksum.memory;

import com.microchip.mplab.mdbcore.checksum.common.ChecksumData;

public interface ChecksumMemory {

    public int memfuncs_ReadProgramMemory(int Index, int NumWords, ChecksumData.InfoRec prgrec);
    public int memfuncs_ReadBootMemory(int Index, int NumWords, ChecksumData.InfoRec prgrec);
    public int memfuncs_ReadFuses(int Index, int NumWords, ChecksumData.InfoRec prgrec);
    public int memfuncs_ReadID(int Index, int NumWords, ChecksumData.InfoRec prgrec);
    public void memfuncs_WriteFuses(int Index, int NumWords, int Result, ChecksumData.InfoRec prgrec);
    public void memfuncs_WriteID(int Index, int NumWords, int Result, ChecksumData.InfoRec prgrec);
    public int memfuncs_ReadEEMemory(int Index, int NumWords, ChecksumData.InfoRec prgrec);
    public int memfuncs_ReadFlashMemory(int Index, int NumWords, ChecksumData.InfoRec prgrec);
}
