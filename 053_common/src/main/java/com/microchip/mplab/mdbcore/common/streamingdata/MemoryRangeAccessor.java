/*
 * Describes one memory range access: the memory type class, physical or virtual addressing, start
 * address, byte length and a data buffer. It also carries a result that starts as no error. After
 * construction only the result can change, set either as an enum or as an integer mapped through
 * eSDResult.getEnum.
 */
package com.microchip.mplab.mdbcore.common.streamingdata;

public class MemoryRangeAccessor{
    private Class cMemoryType;
    private eMemoryReference cMemoryReference;
    private long cAddress;
    private int cByteLength;
    private byte[] cDataBuffer;
    private StreamingDataEnums.eSDResult cResult;

    public enum eMemoryReference {
        MRA_MEMORY_REFERENCE_PHYSICAL,
        MRA_MEMORY_REFERENCE_VIRTUAL
    }

    public MemoryRangeAccessor(Class memoryType, eMemoryReference memoryReference, long address, int byteLength, byte[] dataBuffer) {
        cMemoryType = memoryType;
        cMemoryReference = memoryReference;
        cAddress = address;
        cByteLength = byteLength;
        // The array is kept as given, so data moves through the caller's own buffer. Its length is
        // not checked against byteLength.
        cDataBuffer = dataBuffer;
        cResult = StreamingDataEnums.eSDResult.SD_RESULT_NO_ERROR;
    }

    public Class getMemoryType() {
        return cMemoryType;
    }
    public eMemoryReference getMemoryReference() { return cMemoryReference; }
    public long getAddress() {
        return(cAddress);
    }
    public int getLength() {
        return(cByteLength);
    }
    public byte[] getDataBuffer() {
        return(cDataBuffer);
    }
    public StreamingDataEnums.eSDResult getResult() {
        return(cResult);
    }

    public void setResult(StreamingDataEnums.eSDResult eResult) {
        cResult = eResult;
    }
    /**
     * Overload for callers that hold a numeric status code instead of the enum.
     */
    public void setResult(int result) {
        cResult = StreamingDataEnums.eSDResult.getEnum(result);
    }
}
