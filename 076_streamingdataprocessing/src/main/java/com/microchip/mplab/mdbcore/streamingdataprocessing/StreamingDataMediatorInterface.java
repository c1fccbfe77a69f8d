/*
 * Contract for the object that runs streaming data sessions. Callers register StreamingDataObject
 * instances with submit and drop them with remove or removeAll. They start and stop the session by
 * passing a StreamingDataNotificationInterface. The remaining methods cover sending data to the
 * target, memory reads and writes that report to a completion object, and trace file and buffer
 * settings chosen by a mode value. They also give read-only views of the trace options, handle
 * instrumented trace requests, and offer getErrorDescription to turn int result codes into text.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.crownking.opt.Option;
import com.microchip.mplab.mdbcore.common.debug.constants.EmbeddedMakeProjectConstants;
import com.microchip.mplab.mdbcore.common.streamingdata.MemoryRangeAccessor;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataFormatInfo;
import com.microchip.mplab.mdbcore.common.streamingdata.TraceRequest;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.MemoryRangeAccessCompletionInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public interface StreamingDataMediatorInterface
{

    public static final int SDM_REALICE_TRACE = 0;
    public static final int SDM_SIMULATOR_TRACE = 1;
    public static final int SDM_REALICE_POWER_MONITOR = 2;
    public static final int SDM_ICD3 = 3;
    /**
     * These are two type values, 0 and 1; setTraceFileResetType is the only method here with a
     * type parameter.
     */
    public static final int SDM_RESET_TRACE_NORMAL = 0;
    public static final int SDM_RESET_TRACE_ON_START = 1;

    /**
     * These return int status codes of the kind getErrorDescription takes.
     */
    public int submit(StreamingDataObject sdo);
    public int remove(StreamingDataObject sdo);
    public int removeAll();

    public int start(StreamingDataNotificationInterface sdn);
    public int stop(StreamingDataNotificationInterface sdn);

    /**
     * Same signature as StreamingDataNotificationInterface.sendDataToTarget: stream and resource
     * ids, an index, and length bytes from data.
     */
    public int sendDataToTarget(int stream, int resource, int index, byte data[], int length);

    // Read and write memory on target.
    public int readMemoryOnTarget(Collection<MemoryRangeAccessor> memoryRangesToRead, boolean fillUniqueMemory,
                                  MemoryRangeAccessCompletionInterface accessCompletionObject);
    /**
     * Like the read above, this reports to accessCompletionObject. Only the read takes the
     * fillUniqueMemory flag, which the read in the notification interface lacks.
     */
    public int writeMemoryOnTarget(Collection<MemoryRangeAccessor> memoryRangesToWrite,
                                  MemoryRangeAccessCompletionInterface accessCompletionObject);

    // Standard file access methods.
    public int openTraceFile(int mode);
    /**
     * Every trace file and trace buffer method takes the same leading mode argument.
     */
    public int closeTraceFile(int mode);
    public int resetTraceFile(int mode);
    public int getTraceFileEntrySize(int mode);
    public long getTraceFileEntryCount(int mode);
    public int getTraceFileEntry(int mode, byte buffer[], int offset, long entryNb, int nbToRead);
    public long getTraceFileEntryLimit(int mode);
    public long getTraceBufferEntryLimit(int mode);

    public int setTraceFileExtendedRecordInfo(int mode, int recordBlockBoundary, int recordFirstByteOffset, int recordBytesEachSide, int recordMaximumSize);
    public int setTraceFileName(int mode, String name);
    public String getTraceFileName(int mode);
    public int setTraceFileResetType(int mode, int type);
    /**
     * These size and limit setters return long, unlike the other setters here, which return int.
     */
    public long setTraceFileMaximumByteSize(int mode, long size);
    public long getTraceFileMaximumByteSize(int mode);
    public long setTraceFileEntryLimit(int mode, long size);
    public long setTraceBufferMaximumByteSize(int mode, long size);
    public long setTraceBufferEntryLimit(int mode, long size);

    public StreamingDataFormatInfo getStreamingDataFormatInfo(int stream);

    public StreamingDataCapabilities getStreamingDataCapabilities();
    public ArrayList<StreamingDataObject> getStreamingDataObjects(int stream, int resource);

    public List<Option> getOptions();
    public int getTraceSelect();
    public int getTraceSubselect();
    public boolean getDisableMacros();
    public int getTraceMediumSelect();
    public int getTracePortSelect();
    public int getTraceSPISelect();
    public boolean getTraceIncludeTimeStamp();


    public StreamingDataEnums.eSDStream getCurrentStream();
    public StreamingDataEnums.eSDResource getCurrentResource();
    public StreamingDataEnums.eSDInstrumentedTraceMediumSelect getITMediumSelect();
    public StreamingDataEnums.eSDInstrumentedTracePortSelect getITPortSelect();
    public StreamingDataEnums.eSDInstrumentedTraceSPISelect getITSPISelect();

    // PC sampling and power monitor utility functions.
    public int getPCSamplingTimerNumber();
    public int getPCSamplingTimerInterruptPriority();
    public int getPCSamplingTimerInterval();
    public int getPCSamplingTimerLoopCount();
    public boolean isPowerModuleDONull();

    //Instrumented Trace utility functions
    public void setProjectPath(String path);
    public void setProjectType(EmbeddedMakeProjectConstants.ProjectType type);

    //Instrumented Trace Utility functions.  Specify a set of trace requests, then enable macros to send the
    //trace requests to the target.
    public StreamingDataEnums.eSDResult submitTraceRequest(TraceRequest request);
    /**
     * These four methods return eSDResult instead of the int codes used elsewhere in the
     * interface.
     */
    public StreamingDataEnums.eSDResult removeTraceRequest(TraceRequest request);
    public StreamingDataEnums.eSDResult enableInstrumentedTraceMacros();
    public StreamingDataEnums.eSDResult disableInstrumentedTraceMacros();

    // Description of a mediator error code.
    public String getErrorDescription(int id);
}
;
