/*
 * Reports which streaming features a target offers and returns the interface that drives several
 * of them. Several feature groups pair an is...Supported flag with a getter for their interface.
 * Data capture and run-time watch repeat the count and width queries of their own interfaces here,
 * and they also expose a default eSDResource. Memory access also exposes one.
 */
package com.microchip.mplab.mdbcore.common.streamingdata.interfaces;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;

public interface StreamingDataCapabilitiesInterface {

    public boolean isDataCaptureSupported ();
    public int getDataCaptureMaxCount(Class dataCaptureTypeReference);
    public int getDataCaptureNativeDataWidth(Class dataCaptureTypeReference);
    public boolean isDataCaptureDataWidthSupported(Class dataCaptureTypeReference, int dataWidth);
    /**
     * This overload takes the width as a String instead of an int.
     */
    public boolean isDataCaptureDataWidthSupported(Class dataCaptureTypeReference, String boundaryValueString);
    public StreamingDataEnums.eSDResource getDataCaptureDefaultResource();
    public DataCaptureInterface getDataCaptureInterface();

    public boolean isRunTimeWatchSupported();
    /**
     * Run-time watch limits take an eSDResource as well as the type, unlike the data capture
     * limits.
     */
    public int getRunTimeWatchMaxCount(Class runTimeWatchTypeReference, StreamingDataEnums.eSDResource runTimeWatchReference);
    public int getRunTimeWatchNativeDataWidth(Class runTimeWatchTypeReference);
    public boolean isRunTimeWatchDataWidthSupported(Class runTimeWatchTypeReference, int dataWidth, StreamingDataEnums.eSDResource runTimeWatchReference);
    public boolean isRunTimeWatchDataWidthSupported(Class runTimeWatchTypeReference, String boundaryValueString, StreamingDataEnums.eSDResource runTimeWatchReference);
    public StreamingDataEnums.eSDResource getRunTimeWatchDefaultResource();
    public RunTimeWatchInterface getRunTimeWatchInterface();

    /**
     * Trace is described by its current selection and subselection rather than by a support flag.
     */
    public StreamingDataEnums.eSDTraceSelect getCurrentTraceSelection();
    public StreamingDataEnums.eSDTraceSubselect getCurrentTraceSubSelection();

    public TraceDataInterface getTraceDataInterface();
    public TraceFileAccessInterface getTraceFileAccessInterface();

    /**
     * Instrumented trace reports its medium, port and SPI choices but returns no interface of its
     * own here.
     */
    public boolean isInstrumentedTraceSupported();
    public boolean areInstrumentedTraceMacrosDisabled();
    public StreamingDataEnums.eSDInstrumentedTraceMediumSelect getInstrumentedTraceMediumSelection();
    public StreamingDataEnums.eSDInstrumentedTracePortSelect getInstrumentedTracePortSelection();
    public StreamingDataEnums.eSDInstrumentedTraceSPISelect getInstrumentedTraceSPISelection();


    /**
     * Instruction trace pairs its flag with a file format from eSDTraceFileSourceSelect, which is
     * the same type that keys calls on TraceFileAccessInterface.
     */
    public boolean isInstructionTraceSupported();
    public StreamingDataEnums.eSDTraceFileSourceSelect getInstructionTraceFileFormat();

    public boolean isApplicationOutSupported();
    public boolean isApplicationInSupported();
    public AppInputOutputInterface getAppInputOutputInterface();

    public boolean isAnalyzerSupported();
    public AnalyzerDataInterface getAnalyzerDataInterface ();

    /**
     * Profiling has only support flags, with no interface getter.
     */
    public boolean isPCProfilingSupported();
    public boolean isFunctionProfilingSupported();

    public boolean isMemoryAccessSupported();
    public StreamingDataEnums.eSDResource getMemoryAccessDefaultResource ();
    public MemoryRangeAccessInterface getMemoryRangeAccessInterface();
}
