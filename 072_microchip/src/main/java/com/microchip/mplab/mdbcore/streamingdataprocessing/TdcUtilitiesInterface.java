package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;

import java.util.ArrayList;

/**
 * This interface creates an interface to certain parts of MMDM. This is used by the Trace
 * and data capture system
 *
 */
public interface TdcUtilitiesInterface
{
   /**
    * Get the assembly listing that contains the assembly and lable info
    * @return Assembly map
    */
   public Assembly getAssembly();

   /**
    * Get the mediator to the control point (break-/watch-point) module
    * @return ControlPointMediator mediator
    */
   public ControlPointMediator getControlPointMediator();

   /**
    * Get the debug tool that the debugger is currently connected to
    * @return StreamingDataNotificationInterface debug tool
    */
   public StreamingDataNotificationInterface getDebugTool();
   
   /**
    * Get the debug tool that was previously connected to
    * @return StreamingDataNotificationInterface debug tool that was previously connected to
    */
   public StreamingDataNotificationInterface getDebugToolWhileRunning();

   /**
    * Get the address associated with an internal symbol
    * @param internalSymbolID specifies which internal symbol is desired
    * @return long address
    */
   public long getAddressFromInternalSymbolMap(int internalSymbolID);

   /**
    * Get the address for the specified symbol name.
    * @param symbolName the name being looked for
    * @param caseSensitive a flag (true/false) indicating the case-sensitivity of the
    *                   symbol to look for
    * @return The address of the symbol
    */
   public long getAddressFromSymbol(String symbolName, boolean caseSensitive);

   /**
    * Get the type map constants for the processor
    * @return TypeMapConstants type map constants
    */
   public TypeMapConstants getTypeMapConstants();

   /**
    * Get the data memory file registers
    * @return FileRegisters data memory file
    */
   public FileRegisters getDataMemory();

   /**
    * Get the device info to get the device capability
    * @return DeviceCapabilities device capability
    */
   public DeviceCapabilities getDeviceInfo();

   /**
    * Get the compiler capabilities if any
    * @return a list of compiler capabilities
    */
   public CompilerCapabilities getCompilerInfo();

   /**
    * Get the list of streaming data objects
    * @return ArrayList of TDC objects
    */
   public ArrayList<StreamingDataObject> getStreamingDataObjectList();

   /**
    * Get the list of streaming data objects for a specific streamType
    * @param streamType the specific streamType. If this value is SDC_STREAM_TYPE_GENERIC
    * then return all stream types.
    * @return ArrayList of TDC objects
    */
   public ArrayList<StreamingDataObject> getStreamingDataObjectList(int streamType);

   /**
    * Get the list of streaming data objects which describes the decoding scheme.
    * @param decodeScheme Streaming data object describing the decoding scheme.
    * @return ArrayList of TDC objects
    */
   public ArrayList<StreamingDataObject> getStreamingDataObjectListFromDecodeScheme(int decodeScheme);

   /**
    * Get the control point mediator data bp offset
    * @return offset in the bp channel that the data bp starts
    */
   public int getControlPointMediatorDataBPOffset();

   /**
    * Get the disassembler module
    * @return DisAsm disassembler module
    */
   public DisAsm getDisassebler();

   /**
    * Get the default trace file name
    * @return generated default trace file name
    */
   public String getDefaultTraceFileName();

   /**
    * Get the DMAConsumer
    * @param m_TdcUtils specifies the TdcUtilitiesInterface
    * @param create specifies a new DMAConsumer should be created if one doesn't exist
    * @return DefDMAConsumer
    */
   public DefDMAConsumer getDefDMAConsumer(TdcUtilitiesInterface m_TdcUtils,
                                            boolean create);
   
   /**
    * Same create contract as the other getDef consumer methods: with create false the result may
    * be null when none exists yet.
    */
   public DefGenericDMAConsumer getDefGenericDMAConsumer(TdcUtilitiesInterface m_TdcUtils,
                                            boolean create);   
   
   /**
    * With create false a null return means no data memory consumer exists yet.
    */
   public DefDataMemoryConsumer getDefDataMemoryConsumer(boolean create);


   /**
    * Get the AppOutConsumer
    * @param create specifies a new AppOutConsumer should be created if one doesn't exist
    * @return DefAppOutConsumer
    */
   public DefAppOutConsumer getDefAppOutConsumer(boolean create);

   /**
    * Takes the same utilities object it is called on, matching the other consumer getters.
    */
   public DefICDV2Consumer getDefICDV2Consumer(TdcUtilitiesInterface m_TdcUtils,
                                           boolean create);
   
   public DefICDV3Consumer getDefICDV3Consumer(TdcUtilitiesInterface m_TdcUtils,
                                           boolean create);

   /**
    * Callers pass create false on removal paths and must handle a null result there.
    */
   public DefSSMConsumer getDefSSMConsumer(TdcUtilitiesInterface m_TdcUtils,
                                           boolean create);

   /**
    * Get the ME2 Real-time watch DCConsumer
    * @param m_TdcUtils specifies the TdcUtilitiesInterface
    * @param create specifies a new ME2 Real-time watch  DCConsumer should be created if one doesn't exist
    * @return DefME2RtwDcConsumer
    */
   public DefME2RtwDcConsumer getDefME2RtwDcConsumer(TdcUtilitiesInterface m_TdcUtils,
                                           boolean create);

   /**
    * Get the Instructed Trace Consumer
    * @param streamType specifies the type of stream
    * @param itSrcSelect specifies the source to get the instucted trace
    * @param m_TdcUtils specifies the TdcUtilitiesInterface
    * @param create specifies a new InstructedTraceConsumer should be created if one doesn't exist
    * @return the Instructed Trace consumer
    */
   public DefITConsumer getDefITConsumer(int streamType, int itSrcSelect,
                                              TdcUtilitiesInterface m_TdcUtils,
                                              boolean create);

   /**
    * Get the IFlowtraceConsumer
    * @param m_TdcUtils specifies the TdcUtilitiesInterface
    * @param create specifies a new IFlowtraceConsumer should be created if one doesn't exist
    * @return IFlowtraceConsumer
    */
   public DefIFlowtraceConsumer getDefIFlowtraceConsumer(TdcUtilitiesInterface m_TdcUtils,
                                                               boolean create);

   /**
    * Get the ME2TraceConsumer
    * @param m_TdcUtils specifies the TdcUtilitiesInterface
    * @param create specifies a new ME2TraceConsumer should be created if one doesn't exist
    * @return ME2TraceConsumer
    */
   public DefME2TraceConsumer getDefME2TraceConsumer(TdcUtilitiesInterface m_TdcUtils,
                                                               boolean create);

   /**
    * Get the TraceConsumer
    * @param create specifies a new TraceConsumer should be created if one doesn't exist
    * @return the trace consumer
    */
   public DefTraceConsumer getDefTraceConsumer(boolean create);

   /**
    * Get the Default Simulator Trace Consumer to add in new streams
    * @param m_TdcUtils specifies the TdcUtilitiesInterface
    * @param create create the def simulator consumer if is doesn't exist.
    * @return the trace consumer
    */
   public DefSimulatorTraceConsumer getDefSimulatorTraceConsumer(TdcUtilitiesInterface m_TdcUtils,
                                                                       boolean create);

   /**
    * Turns on/off the extra debugging information
    * @param debug - decides the debug value
    */
   public void debugSetDebugFlag(boolean debug);

   /**
    * Get the value of the debug flag
    * @return debug flag value
    */
   public boolean debugGetDebugFlag();

   /**
    * Set the primary debug consumer for the current stream
    * @param consumer - if non-null then the debug consumer for the resource
    */
   public void debugSetPrimaryConsumer(DataConsumerInterface consumer);

   /**
    * Get the primary debug consumer for the current stream
    * @return Debug consumer or null
    */
   public DataConsumerInterface debugGetPrimaryConsumer();

   /**
    * Sends data to the debugger like the ICD (HID), Streaming thread (Simulator), FC (GetNCRC)
    * @param data what should be sent
    * @param offset the start of the data
    * @param size number of bytes that should be sent
    */
   public void debugSendData(byte[] data, int offset, int size);
}
