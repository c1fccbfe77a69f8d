package com.microchip.mplab.mdbcore.simulator;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.streamingdata.AnalyzerEntry;
import com.microchip.mplab.mdbcore.common.streamingdata.AnalyzerRequest;
import com.microchip.mplab.mdbcore.common.streamingdata.MemoryRangeAccessor;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.MemoryRangeAccessCompletionInterface;
import com.microchip.mplab.mdbcore.streamingdataprocessing.AnalyzerStreamingDataNotificationInterface;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataMediatorInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Streaming data mediator for the simulator
 */
public class SimulatorStreamingDataMediator implements AnalyzerStreamingDataNotificationInterface {

    public static final int SSD_SIMPLE_TRACE_ENABLED   = 0x01;
    private StreamingDataMediatorInterface cSDMI = null;

    // requests
    private Map<Integer, SSDRequest> cSSDRequestMap = null;
    private DataConsumerInterface cTraceConsumer = null;
    private boolean cTraceEnabled;

    private int analyzerTag = -1;
    private AnalyzerRequest analyzerRequest = null;
    private DataConsumerInterface analyzerConsumer = null;
    private boolean bAnalyzerEnabled = false;

    /**
     * ctor for the SMI
     */
    public SimulatorStreamingDataMediator() {
        // The map is always null at this point, so it is always created and trace starts disabled.
        if (cSSDRequestMap == null) {
            cSSDRequestMap = new HashMap<Integer, SSDRequest>();

            // set by default
            cTraceEnabled = false;
        }
    }

    /**
     * get a handle on the SSD module that has been created on the host
     * @param assembly
     * @return 0 on success, -16 if no StreamingDataMediator was found
     */
    public int initialize(Assembly assembly) {
        cSDMI = assembly.getLookup().lookup(StreamingDataMediatorInterface.class);
        if (cSDMI == null) {
            // could not locate StreamingDataMediator in host
            return -16;
        } else
            return 0;
    }

    /**
     * is the trace ssd functionality enabled
     */
    public boolean isTraceEnabled() {
        return cTraceEnabled;
    }

    /**
     * is the analyzer ssd functionality enabled
     */
    public boolean isAnalyzerEnabled() {
        return bAnalyzerEnabled;
    }

    /**
     * send the trace record to the trace consumer.  Do nothing if the trace is not enabled
     * @param traceEntry
     */
    public void sendTraceRecord(SimulatorTraceBufferEntry traceEntry) {
        if (cTraceEnabled && cTraceConsumer != null) {
            // A fixed length of 42 bytes is sent, which matches the entry size parsed in
            // SimulatorTraceBufferElements.
            cTraceConsumer.receive(0, 42, traceEntry.cData, null);
        }
    }

    public void sendTraceRecord(byte data[], int count) {
        if (cTraceEnabled && cTraceConsumer != null) {
            cTraceConsumer.receive(0, count, data, null);
        }
    }

    public AnalyzerRequest getAnalyzerRequest() {
        return analyzerRequest;
    }

    /**
     * send the current entry of the AnalyzerRequest to the analyzer consumer
     * Do nothing if the analyzer is not enabled
     */
    public void sendAnalyzerRecord() {
        if (bAnalyzerEnabled && analyzerConsumer != null) {
            // analyzerRequest is non-null whenever bAnalyzerEnabled is true, because both are set
            // together in submitRequest.
            AnalyzerEntry entry = analyzerRequest.getEntry();
            analyzerConsumer.receive(entry, this);
        }
    }

    /**
     * start the streaming data mediator
     * @return 1 if trace is enabled, 0 if not, -16 if there is no StreamingDataMediator
     */
    public int start() {
        int result = 0;
        if (cSDMI != null) {
            cSDMI.start(this);
            if (cTraceEnabled) {
                result = 1;
            }
        } else {
            // no StreamingDataMediator
            result = -16;
        }
        return result;
    }

    /**
     * called when we want to stop collecting trace data
     * @return 0 on success, -16 if there is no StreamingDataMediator
     */
    public int stop() {
        int result = 0;
        if (cSDMI != null) {
            cSDMI.stop(this);
        } else {
            // No StreamingDataMediator
            result = -16;
        }
        return result;
    }

    /**
     * add the trace request
     * @param aTag
     * @param aStream
     * @param aResource
     * @param aAddress
     * @param aCount
     * @param aConsumer
     * @param aClockConnection
     * @return 0 on success, -2 if the tag is already in use
     */
    public int submitRequest(int aTag, int aStream, int aResource,
            long aAddress, int aCount, DataConsumerInterface aConsumer,
            int aClockConnection) {
        int result = -2;
        // A duplicate tag is rejected with -2 and does not replace the existing request.
        if (!cSSDRequestMap.containsKey(aTag)) {
            SSDRequest req = new SSDRequest(aTag, aStream, aResource, aAddress, aCount, aConsumer, aClockConnection);
            cSSDRequestMap.put(aTag, req);
            // Only stream 3 enables trace; a later stream-3 request replaces the trace consumer.
            switch (aStream) {
                case 3:
                    cTraceEnabled = true;
                    cTraceConsumer = aConsumer;
                    break;
                default:
                    break;
            }
            result = 0;
        }
        return result;
    }

    public int submitRequest(int aTag, int aStream, int aResource,
            DataConsumerInterface aConsumer, int aClockConnection) {
        int result = -2;
        if (!cSSDRequestMap.containsKey(aTag)) {
            SSDRequest req = new SSDRequest(aTag, aStream, aResource, aConsumer, aClockConnection);
            cSSDRequestMap.put(aTag, req);
            switch (aStream) {
                case 3:
                    cTraceEnabled = true;
                    cTraceConsumer = aConsumer;
                    break;
                default:
                    break;
            }
            result = 0;
        }
        return result;
    }

    public int submitRequest(int tag, AnalyzerRequest analyzerRequest, DataConsumerInterface consumer) {
        // This returns -20 when either argument is null, and a new request silently replaces any
        // earlier analyzer request.
        int result = ASDNI_INVALID_REQUEST;
        if (analyzerRequest != null && consumer != null) {
            // The analyzer is enabled only when at least one digital or analog pin is requested.
            bAnalyzerEnabled = !analyzerRequest.getDigitalPinNames().isEmpty() || !analyzerRequest.getAnalogPinNames().isEmpty();
            analyzerTag = tag;
            analyzerConsumer = consumer;
            this.analyzerRequest = analyzerRequest;
            result = 0;
        }

        return result;
    }

    /**
     * remove the sdrequests from the map for this tag
     * See if there is an analyze request that needs to be removed
     * @param tag
     * @return 0
     */
    public int removeRequest(int tag) {
        int result = -5;
        if (cSSDRequestMap.containsKey(tag)) {
            cSSDRequestMap.remove(tag);
            // Trace is switched off only when no requests of any stream remain, not when the
            // stream-3 request alone is removed.
            if (cSSDRequestMap.isEmpty()) {
                cTraceEnabled = false;
                cTraceConsumer = null;
            }
            result = 0;
        } else {
            //See if there is an analyze request that needs to be removed
            if (analyzerTag == tag) {
                bAnalyzerEnabled = false;
                analyzerTag = -1;
                analyzerConsumer = null;
                analyzerRequest = null;
            }
            result = 0;
        }
        return result;
    }

    /**
     * clear all of the maps for this ssdmediator
     * @return 0
     */
    public int removeAllRequests() {
        // This swaps in a new map rather than clearing it in place.
        cSSDRequestMap = new HashMap<Integer, SSDRequest>();
        cTraceEnabled = false;
        cTraceConsumer = null;

        // make sure the AnalyzerRequest is cleared as well
        bAnalyzerEnabled = false;
        analyzerTag = -1;
        analyzerConsumer = null;
        analyzerRequest = null;

        return 0;
    }

      public int setLimits(int stream, int resource, int connection, Object limits) {
        // -4 is the not-supported result used by every unimplemented operation here.
        return SDNI_NOT_IMPLEMENTED;
    }
      public Object getLimits(int stream, int resource, int connection) {
        return null;
    }
      public boolean process(int eventSelect) {
        boolean result = false;
        // Only event 1 is reported as processed.
        if (eventSelect == 1) {
          result = true;
        }
        return result;
    }
      public int sendDataToTarget(int stream, int resource, int connection, byte[] data, int count) {
        return SDNI_NOT_IMPLEMENTED;
    }

    public int readMemoryOnTarget(Collection<MemoryRangeAccessor> memoryRanges, MemoryRangeAccessCompletionInterface completionHandler) {
        return SDNI_NOT_IMPLEMENTED;
    }

    public int writeMemoryOnTarget(Collection<MemoryRangeAccessor> memoryRanges, MemoryRangeAccessCompletionInterface completionHandler) {
        return SDNI_NOT_IMPLEMENTED;
    }

    @Override
    public int eventCause(int eventSelect) {
        return 0;
    }

    @Override
    public int setLimits(AnalyzerRequest request, Object limits) {
        return ASDNI_NOT_IMPLEMENTED;
    }

    @Override
    public Object getLimits(AnalyzerRequest request) {
        return ASDNI_NOT_IMPLEMENTED;
    }
}
