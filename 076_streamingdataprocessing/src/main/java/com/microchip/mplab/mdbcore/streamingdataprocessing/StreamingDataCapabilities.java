/*
 * Works out once, at construction, which resources can serve which stream types, then answers
 * queries from that table. The constructor copies the profile name, stream list and per-stream
 * resource lists from DeviceCapabilities. It fills cSRCMatrix by calling
 * StreamingDataObject.CheckFeasibility for every stream row and resource column. Each query first
 * checks its ids with isValidStream and isValidResource and returns SDC_INVALID_PARAMETER if
 * either fails. SDC_RESOURCE_DEFAULT asks for any supported resource, found by scanning columns
 * from 0 upward, so the lowest feasible id wins.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import java.util.ArrayList;

public class StreamingDataCapabilities
{
    /**
     * The stream ids run from 0 to 11 but are not declared in numeric order; REGISTERTRACE is 11
     * and is the upper bound used by isValidStream.
     */
    public static final int SDC_STREAM_TYPE_DATA_CAPTURE       = 0;
    public static final int SDC_STREAM_TYPE_RUNTIME_WATCH      = 1;
    public static final int SDC_STREAM_TYPE_INSTRUMENTED_TRACE = 2;
    public static final int SDC_STREAM_TYPE_TRACE              = 3;
    public static final int SDC_STREAM_TYPE_APP_OUT            = 4;
    public static final int SDC_STREAM_TYPE_APP_IN             = 5;
    public static final int SDC_STREAM_TYPE_ANALYZER           = 6;
    public static final int SDC_STREAM_TYPE_REGISTERTRACE      = 11;
    public static final int SDC_STREAM_TYPE_PC_SAMPLE          = 7;
    public static final int SDC_STREAM_TYPE_FUNCTION_PROFILE   = 8;
    public static final int SDC_STREAM_TYPE_GENERIC            = 9;
    public static final int SDC_STREAM_TYPE_MEMORY_ACCESS      = 10;

    /**
     * isValidResource accepts -1 as a wildcard that the queries resolve to the lowest feasible
     * resource.
     */
    public static final int SDC_RESOURCE_DEFAULT                = -1;
    public static final int SDC_RESOURCE_START                  = 0;
    public static final int SDC_RESOURCE_DEBUGGER_DATACAPTURE   = 0;
    public static final int SDC_RESOURCE_DEBUGGER_APPOUT        = 1;
    public static final int SDC_RESOURCE_DEBUGGER_APPIN         = 2;
    public static final int SDC_RESOURCE_DMA                    = 3;
    public static final int SDC_RESOURCE_PORT                   = 4;
    public static final int SDC_RESOURCE_SPI                    = 5;
    public static final int SDC_RESOURCE_IFLOWTRACE             = 6;
    public static final int SDC_RESOURCE_SIMULATOR              = 7;
    public static final int SDC_RESOURCE_DEBUGGER_STREAMOUT     = 8;
    public static final int SDC_RESOURCE_ME2TRACE               = 9;
    public static final int SDC_RESOURCE_ETM_INSTRUCTION        = 10;
    public static final int SDC_RESOURCE_ITM_INSTRUCTION        = 11;
    /**
     * Shares the value 12 with SDC_RESOURCE_END, so the last matrix column belongs to this
     * resource.
     */
    public static final int SCD_RESOURCE_MEMORY_BUFFER          = 12;
    public static final int SDC_RESOURCE_END                    = 12;

    /**
     * The error codes are negative, and both support answers are positive, so callers must compare
     * with SDC_SUPPORTED_YES rather than test for non-zero.
     */
    public static final int SDC_INVALID_PARAMETER = -1;
    public static final int SDC_UNSUPPORTED_RESOURCE = -23;
    public static final int SDC_SUPPORTED_NO = 1;
    public static final int SDC_SUPPORTED_YES = 2;

    public static final int SDC_GENERIC_REQUEST_NONE        = -1;
    public static final int SDC_GENERIC_REQUEST_POWER_MONITOR = 0;
    public static final int SDC_GENERIC_REQUEST_JUMP_TRACE  = 1;

    /**
     * 13 rows cover stream ids 0 through 12, although isValidStream accepts only 0 through 11.
     */
    private static final int SDC_MAX_STREAMS                = 13;
    /**
     * Gives one column for each resource id from 0 through 12.
     */
    private static final int SDC_MAX_RESOURCES              = SDC_RESOURCE_END + 1;

    /**
     * After the constructor every cell holds SDC_SUPPORTED_YES or SDC_SUPPORTED_NO; no other value
     * is written.
     */
    private int cSRCMatrix[][] = new int[SDC_MAX_STREAMS][SDC_MAX_RESOURCES];
    private ArrayList<Integer> cStreamList;
    /**
     * A raw generic array with one list per stream row. Entries come straight from
     * devCap.getResources, and getResourcesSupported treats a null entry as having no list.
     */
    private ArrayList<Integer> cResourceList[];
    private String cProfileName;
    private DeviceCapabilities cDeviceCaps;
    private CompilerCapabilities cCompilerCaps;

    /**
     * devCap is dereferenced at once, so it must not be null. comCap is only passed on to
     * CheckFeasibility and kept for getCompilerCapabilities. Construction runs 13 x 13 = 169
     * feasibility checks.
     */
    public StreamingDataCapabilities(DeviceCapabilities devCap, CompilerCapabilities comCap)
    {
        cDeviceCaps = devCap;
        cCompilerCaps = comCap;
        cProfileName = devCap.getProfileName();
        cStreamList = devCap.getSupportedStreams();

        cResourceList = new ArrayList[SDC_MAX_STREAMS];
        for (int i = 0; i < SDC_MAX_STREAMS; ++i)
        {
            cResourceList[i] = new ArrayList<Integer>();
        }

        int s, r;
        for (s = 0; s < SDC_MAX_STREAMS; ++s)
        {
            // Replaces the empty list made above with the device's list for this stream.
            cResourceList[s] = devCap.getResources(s);

            for (r = 0; r < SDC_MAX_RESOURCES; ++r)
            {
                cSRCMatrix[s][r] = (StreamingDataObject.CheckFeasibility(s, r, devCap, comCap) ? SDC_SUPPORTED_YES : SDC_SUPPORTED_NO);
            }
        }
    }

    public int isStreamAndResouceSupported(int stream, int resource)
    {
        int i;

        if (isValidStream(stream) && isValidResource(resource))
        {
            if (resource == SDC_RESOURCE_DEFAULT)
            {
                // For example, if row 3 is NO in columns 0 to 5 and YES in column 6, the scan
                // stops at 6 and reports YES.
                for (i = 0; i <= SDC_RESOURCE_END; ++i)
                {
                    if (cSRCMatrix[stream][i] == SDC_SUPPORTED_YES)
                    {
                        return (SDC_SUPPORTED_YES);
                    }
                }
                return (SDC_SUPPORTED_NO);
            }
            return (cSRCMatrix[stream][resource]);
        }
        return (SDC_INVALID_PARAMETER);
    }

    public int isStreamResouceAndRequestSupported(int stream, int resource, int request)
    {
        int i;

        if (isValidStream(stream) && isValidResource(resource))
        {
            if (resource == SDC_RESOURCE_DEFAULT)
            {
                for (i = 0; i <= SDC_RESOURCE_END; ++i)
                {
                    if (cSRCMatrix[stream][i] == SDC_SUPPORTED_YES)
                    {
                        // A resource counts only if it is feasible and also reports the same
                        // request source. A feasible resource with a different source is skipped,
                        // and the scan goes on.
                        if (cDeviceCaps.getRequestSource(stream, i) == request)
                        {
                            return (SDC_SUPPORTED_YES);
                        }
                    }
                }
                return (SDC_SUPPORTED_NO);
            }
            if ((cSRCMatrix[stream][resource] == SDC_SUPPORTED_YES) &&
                    (cDeviceCaps.getRequestSource(stream, resource) == request))
            {
                return (SDC_SUPPORTED_YES);
            }
            return (SDC_SUPPORTED_NO);
        }
        return (SDC_INVALID_PARAMETER);
    }

    /**
     * Returns the resource id to use rather than a yes or no answer. That is the given id when it
     * is feasible, or with SDC_RESOURCE_DEFAULT the lowest feasible id, for example 0 when column
     * 0 is YES. SDC_UNSUPPORTED_RESOURCE means no resource qualifies.
     */
    public int getResourceFromStreamAndResouce(int stream, int resource)
    {
        int i;

        if (isValidStream(stream) && isValidResource(resource))
        {
            if (resource == SDC_RESOURCE_DEFAULT)
            {
                for (i = 0; i <= SDC_RESOURCE_END; ++i)
                {
                    if (cSRCMatrix[stream][i] == SDC_SUPPORTED_YES)
                    {
                        return (i);
                    }
                }
                return (SDC_UNSUPPORTED_RESOURCE);
            }
            return ((cSRCMatrix[stream][resource] == SDC_SUPPORTED_YES) ? resource : SDC_UNSUPPORTED_RESOURCE);
        }
        return (SDC_INVALID_PARAMETER);
    }

    public ArrayList<Integer> getStreamsSupported()
    {
        if (cStreamList == null)
        {
            return (null);
        }
        // Returns a copy of the device's list, so callers cannot change the cached one.
        ArrayList<Integer> a = new ArrayList<Integer>(cStreamList);
        return (a);
    }

    /**
     * Null covers both an out-of-range stream and a stream for which the device gave no list.
     */
    public ArrayList<Integer> getResourcesSupported(int stream)
    {
        if (isValidStream(stream))
        {
            if (cResourceList[stream] != null)
            {
                ArrayList<Integer> a = new ArrayList<Integer>(cResourceList[stream]);
                return (a);
            }
            return (null);
        }
        return (null);
    }

    public String getProfileName()
    {
        return (cProfileName);
    }

    public DeviceCapabilities getDeviceCapabilities()
    {
        return (cDeviceCaps);
    }

    public CompilerCapabilities getCompilerCapabilities()
    {
        return (cCompilerCaps);
    }

    private boolean isValidStream(int stream)
    {
        // Accepts 0 through 11, so REGISTERTRACE (11) is accepted along with the lower stream ids.
        if ((stream >= 0) && (stream <= SDC_STREAM_TYPE_REGISTERTRACE))
        {
            return (true);
        }
        return (false);
    }

    /**
     * Accepts 0 through 12, plus the -1 wildcard.
     */
    private boolean isValidResource(int resource)
    {
        if (((resource >= 0) && (resource <= SDC_RESOURCE_END)) || (resource == SDC_RESOURCE_DEFAULT))
        {
            return (true);
        }
        return (false);
    }
}
; // StreamingDataCapabilities class.
