/*
 * Read-only getters describing the trace setup: whether it is enabled, plus its selection, stream,
 * resource, macro state and medium, port and SPI choices. It also reports PC sampling support and
 * the timer settings for PC sampling.
 */
package com.microchip.mplab.mdbcore.common.streamingdata.interfaces;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;

public interface TraceSetupInformationInterface {
    public boolean isTraceEnabled();
    public StreamingDataEnums.eSDTraceSelect getTraceSelect();
    public StreamingDataEnums.eSDStream getTraceStream();
    public StreamingDataEnums.eSDResource getTraceResource();
    public boolean areTraceMacrosDisabled();
    public StreamingDataEnums.eSDInstrumentedTraceMediumSelect getTraceMediumSelection();
    public StreamingDataEnums.eSDInstrumentedTracePortSelect getTracePortSelection();
    public StreamingDataEnums.eSDInstrumentedTraceSPISelect getTraceSPISelection();

    public boolean isPCSamplingSupported();

    /**
     * The four PC sampling timer values are plain ints with no unit or range given here.
     */
    public int getPCSamplingTimerNumber();
    public int getPCSamplingTimerInterruptPriority();
    public int getPCSamplingTimerInterval();
    public int getPCSamplingTimerLoopCount();
}
